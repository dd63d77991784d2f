/*
 * Draws one sub-rectangle of a texture atlas, either as an ordinary view or through renderInGroup
 * when its group draws for it. The group's atlas supplies the size and texture coordinates at
 * construction. Which path is used is decided on each render from the group's colouring flag and
 * the sprite's current parent.
 */
package com.welronix.ui.node;

import com.welronix.ui.TextureAtlas;
import com.welronix.ui.View;

import javax.microedition.khronos.opengles.GL10;

/**
 * A named part of its group's atlas, as large as that part. The constructor adds the sprite to
 * the group, which is its only link to it.
 */
public class AtlasSprite extends View {
	private final AtlasSpriteGroup group;
	private final TextureAtlas.SubtextureInfo info;

	/** name may be null for atlases that ignore names. */
	public AtlasSprite(String name, AtlasSpriteGroup group) {
		this.group = group;
		info = group.atlas.getInfoForSprite(name);
		setInteractionEnabled(false);
		setSize(info.width, info.height);
		// Added last, so the size is already set when the group receives the sprite.
		group.addChild(this);
	}

	/** Draws the sprite, unless its group draws it (a group that is not individually coloured). */
	public void render(GL10 gl) {
		// A sprite moved out of its group always draws itself, since the group draws only its own
		// children.
		if (group.individuallyColored || getSuperView() != group) {
			super.render(gl);
		}
	}

	/** Draws the sprite in the GL colour of the group, with the sprite's own transform. */
	void renderInGroup(GL10 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(getXf(), getYf(), 0);
		gl.glRotatef((float) Math.toDegrees(getRotation()), 0, 0, 1);
		gl.glScalef(getScaleX(), getScaleY(), 1);
		// Position is the anchor point, so after the translate, rotate and scale the quad is moved
		// back by anchor times size, and rotation happens about the anchor; anchor 0.5 on a
		// 40-wide sprite shifts it 20 left.
		gl.glTranslatef(-getAnchorX() * getWidthf(), -getAnchorY() * getHeightf(), 0);
		doRender(gl);
		gl.glPopMatrix();
	}

	protected void doRender(GL10 gl) {
		group.atlas.getTexture().draw(gl, 0, 0, getWidthf(), getHeightf(), info.texMinX, info.texMinY, info.texMaxX, info.texMaxY);
	}
}
