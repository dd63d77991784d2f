/*
 * Batches an atlas's sprites. When not individually coloured, doRender walks the children and has
 * each visible AtlasSprite draw its quad under the group's own transform and colour, while the
 * sprites' own render calls skip drawing.
 */
package com.welronix.ui.node;

import com.welronix.ui.Node;
import com.welronix.ui.TextureAtlas;
import com.welronix.ui.View;

import javax.microedition.khronos.opengles.GL10;

/**
 * A view holding AtlasSprites cut from one texture atlas. Unless it is individually coloured, the
 * group draws its visible sprites itself in its own colour (their own colours and opacities are
 * not used); individually coloured sprites draw themselves, each in its own colour under the
 * group's.
 */
public class AtlasSpriteGroup extends View {
	final TextureAtlas atlas;
	/**
	 * AtlasSprite.render reads this on every frame, so a change takes effect at the next draw.
	 */
	boolean individuallyColored;

	/** The group of an atlas file such as "card.atlas". */
	public AtlasSpriteGroup(String atlasName) {
		this(TextureAtlas.getAtlas(atlasName));
	}

	public AtlasSpriteGroup(TextureAtlas atlas) {
		this.atlas = atlas;
	}

	public void setIndividuallyColored(boolean individuallyColored) {
		this.individuallyColored = individuallyColored;
	}

	protected void doRender(GL10 gl) {
		if (!individuallyColored) {
			for (Node n : getChildrenNodes()) {
				// Sprites are drawn in child order, so later children cover earlier ones.
				if (n instanceof AtlasSprite && ((View) n).isVisible()) {
					((AtlasSprite) n).renderInGroup(gl);
				}
			}
		}
	}
}
