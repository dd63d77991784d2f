/*
 * Holds a tree of rectangular views, each with an anchor-based 2D transform. The same transform is
 * used to draw with GL (render) and to map points (toParent/toLocal), which convertPoint, hitTest
 * and touch routing all rely on. Each frame, tick() advances actions and update() depth-first, and
 * render() draws parents before children. While drawing, the static inherited array carries the
 * tint and the opacity so far down the tree. Touches are routed from the root: a beginning touch
 * goes to the frontmost child under it, and the view that keeps it is stored in the touch's owner,
 * which later states follow back down.
 */
package com.welronix.ui;

import com.welronix.ui.action.Action;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.interfaces.Colorable;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * A rectangle of the screen with children, drawn with GL. Coordinates are layout pixels, y down.
 * The position is where the anchor point (fractions of the size) lies in the parent; rotation
 * (radians) and scale turn about the anchor. The colour tints the view's own drawing; the
 * opacity multiplies down the tree. A new View is as large as the screen.
 */
public class View extends Node implements Colorable {
	protected View parent;
	/**
	 * Set when a resize happens under a parent; render() clears it and calls layout() before
	 * drawing.
	 */
	private boolean layoutPending;
	protected boolean interactionEnabled = true;
	/** Bound before doRender when set; texture drawing is off otherwise. */
	protected Texture2D texture;
	public int tag;
	public boolean visible = true;

	/**
	 * x and y are the anchor point's place in the parent, not the top-left corner; anchorX and
	 * anchorY are fractions of the size.
	 */
	private float x, y, width, height, anchorX, anchorY, rotation, scaleX = 1, scaleY = 1;
	private float red = 1, green = 1, blue = 1, alpha = 1, opacity = 1;
	private RGBAColor backgroundColor;
	private boolean clipping, focusable, updates;
	private final Insets.Int clickAreaPadding = new Insets.Int(0, 0, 0, 0);
	private final Vector<Action> actions = new Vector<Action>();

	/** The tint (r, g, b, from 3D groups) and alpha (opacities above) the view being drawn gets. */
	static final float[] inherited = { 1, 1, 1, 1 };

	public View() {
		// Before the screen size is known a view starts at 0 by 0.
		if (Director.screenSize != null) {
			width = Director.screenSize.width;
			height = Director.screenSize.height;
		}
	}

	// ---- geometry

	public int getX() {
		return (int) x;
	}

	public int getY() {
		return (int) y;
	}

	public float getXf() {
		return x;
	}

	public float getYf() {
		return y;
	}

	public Point getPosition() {
		return new Point.Float(x, y);
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setPosition(Point p) {
		setPosition(p.getXf(), p.getYf());
	}

	public void setX(float x) {
		setPosition(x, y);
	}

	public void setY(float y) {
		setPosition(x, y);
	}

	public int getWidth() {
		return (int) width;
	}

	public int getHeight() {
		return (int) height;
	}

	public float getWidthf() {
		return width;
	}

	public float getHeightf() {
		return height;
	}

	public Size getSize() {
		return new Size.Int(getWidth(), getHeight());
	}

	/** The top-left corner in the parent, before rotation and scale. */
	public int getRectX() {
		// Example: x 100, anchorX 0.5 and width 40 give a left edge of 80.
		return (int) (x - anchorX * width);
	}

	public int getRectY() {
		return (int) (y - anchorY * height);
	}

	public Rect getRect() {
		return new Rect.Int(getRectX(), getRectY(), getWidth(), getHeight());
	}

	/** The rect in the parent widened by the click-area padding. */
	public void getTouchRect(Rect out) {
		Insets p = clickAreaPadding;
		out.set(getRectX() - p.getLeft(), getRectY() - p.getTop(), getWidth() + p.getLeft() + p.getRight(),
				getHeight() + p.getTop() + p.getBottom());
	}

	/**
	 * Sets the top-left corner and the size; the anchor keeps its fractions. A change of size
	 * calls layout(): at once for a view without a parent, else before the view next draws, so
	 * that a view resizing itself (TitleBracket.setFixedWidth) is not fitted again halfway.
	 */
	public void setRect(int x, int y, int width, int height) {
		applyRect(x, y, width, height);
	}

	public void setRect(float x, float y, float width, float height) {
		applyRect(x, y, width, height);
	}

	public void setRect(Rect rect) {
		setRect((float) rect.getX(), (float) rect.getY(), (float) rect.getWidth(), (float) rect.getHeight());
	}

	private void applyRect(float x, float y, float w, float h) {
		// Takes the top-left corner and stores the anchor point: rect (10, 20, 100, 50) with
		// anchor (0.5, 0.5) gives x 60 and y 45.
		boolean resized = w != width || h != height;
		width = w;
		height = h;
		this.x = x + anchorX * w;
		this.y = y + anchorY * h;
		// Only a change of size triggers layout; a pure move never does.
		if (resized && parent == null) {
			layout();
		} else if (resized) {
			layoutPending = true;
		}
	}

	/** Size changes keep the anchor point where it is (through setRect(float…)). */
	public void setSize(float width, float height) {
		// The corner is worked out with the new size so that applyRect returns the anchor to the
		// same spot: x 60, anchor 0.5, new width 200 gives a corner at -40, and x goes back to 60.
		setRect(x - anchorX * width, y - anchorY * height, width, height);
	}

	public void setSize(Size size) {
		setSize(size.getWidth(), size.getHeight());
	}

	public void setWidth(float width) {
		setSize(width, height);
	}

	public void setHeight(float height) {
		setSize(width, height);
	}

	/** Sets the size to reach the right and bottom edges of the children as they are drawn. */
	public void sizeToFit() {
		float w = 0, h = 0;
		float[] p = new float[2];
		// Every child must be a View, since each is cast. Sizes start at 0, so parts of children
		// at negative coordinates add nothing.
		for (Node n : children) {
			View c = (View) n;
			for (int i = 0; i < 4; i++) {
				p[0] = i % 2 == 0 ? 0 : c.width;
				p[1] = i < 2 ? 0 : c.height;
				// All four corners are mapped, so rotated or scaled children are measured by their
				// actual extent in this view.
				c.toParent(p);
				w = Math.max(w, p[0]);
				h = Math.max(h, p[1]);
			}
		}
		setSize(w, h);
	}

	public float getAnchorX() {
		return anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}

	/** Changes the anchor without moving the view, so getX/getY then report the new anchor. */
	public void setAnchorPoint(float ax, float ay) {
		// The new anchor's local spot is mapped with the old anchor before the fields change.
		// Example: width 100, no rotation or scale, x 10 at anchor 0; moving to anchor 0.5 maps 50
		// to 60, so x becomes 60 and nothing moves.
		float[] p = { ax * width, ay * height };
		toParent(p);
		anchorX = ax;
		anchorY = ay;
		x = p[0];
		y = p[1];
	}

	public void setAnchorPoint(Point anchor) {
		setAnchorPoint(anchor.getXf(), anchor.getYf());
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float radians) {
		rotation = radians;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScale(float scale) {
		setScale(scale, scale);
	}

	public void setScale(float sx, float sy) {
		scaleX = sx;
		scaleY = sy;
	}

	public void setScaleX(float sx) {
		scaleX = sx;
	}

	/** Turns a point of this view's coordinates into its parent's, in place. */
	void toParent(float[] p) {
		// Applies the steps in the same order as render's GL calls: offset from the anchor, scale,
		// rotate, then translate to x, y.
		float lx = (p[0] - anchorX * width) * scaleX, ly = (p[1] - anchorY * height) * scaleY;
		float c = (float) Math.cos(rotation), s = (float) Math.sin(rotation);
		p[0] = x + c * lx - s * ly;
		p[1] = y + s * lx + c * ly;
	}

	/** Turns a point of the parent's coordinates into this view's, in place. */
	void toLocal(float[] p) {
		// Exact inverse of toParent: remove the translation, rotate by -rotation, undo the scale,
		// then add the anchor back.
		float dx = p[0] - x, dy = p[1] - y;
		float c = (float) Math.cos(rotation), s = (float) Math.sin(rotation);
		p[0] = (c * dx + s * dy) / scaleX + anchorX * width;
		p[1] = (c * dy - s * dx) / scaleY + anchorY * height;
	}

	private static void fromScreen(View v, float[] p) {
		if (v != null) {
			// Recurses to the root first, so the point descends from screen coordinates level by
			// level.
			fromScreen(v.parent, p);
			v.toLocal(p);
		}
	}

	/**
	 * Converts in from the coordinates of one view to another's and writes it to out, which it
	 * returns; a null view stands for the screen (the coordinates the root of the tree lies in).
	 */
	public static Point convertPoint(View from, View to, Point in, Point out) {
		float[] p = { in.getXf(), in.getYf() };
		// Climbs from the source view to the screen; fromScreen then descends to the target.
		for (View v = from; v != null; v = v.parent) {
			v.toParent(p);
		}
		fromScreen(to, p);
		out.set(p[0], p[1]);
		return out;
	}

	/**
	 * Hook for arranging children after a size change; it is called from applyRect or render.
	 */
	protected void layout() {
	}

	// ---- tree

	public View getSuperView() {
		return parent;
	}

	public View getParentNode() {
		return parent;
	}

	/** The scene at the root of this view's tree, or null. */
	public Scene getScene() {
		View v = this;
		while (v.parent != null) {
			v = v.parent;
		}
		return v instanceof Scene ? (Scene) v : null;
	}

	public boolean isDescendentOf(View view) {
		for (View v = this; v != null; v = v.parent) {
			if (v == view) {
				return true;
			}
		}
		return false;
	}

	public void addChild(View child) {
		insertChild(child, children.size());
	}

	public void insertChild(View child, int index) {
		// Removing first means adding a child again only moves it. For the same parent its old
		// slot is gone before the clamped index is used.
		child.removeFromParent();
		children.insertElementAt(child, Math.min(index, children.size()));
		child.parent = this;
	}

	public void removeChildAt(int index) {
		((View) children.get(index)).removeFromParent();
	}

	public void removeFromParent() {
		if (parent != null) {
			parent.children.remove(this);
			parent = null;
		}
	}

	public View getChildAt(int index) {
		return (View) children.get(index);
	}

	public int getNumberOfChildren() {
		return children.size();
	}

	public int indexOfChild(View child) {
		return children.indexOf(child);
	}

	/** Moves the child to the end of the list, where it is drawn last and touched first. */
	public void bringChildToFront(View child) {
		// Does nothing if the view is not a child.
		if (children.remove(child)) {
			children.add(child);
		}
	}

	public void sendChildToBack(View child) {
		if (children.remove(child)) {
			children.insertElementAt(child, 0);
		}
	}

	// ---- state

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isInteractionEnabled() {
		return interactionEnabled;
	}

	/** A view that is not interaction-enabled takes no touches, nor do its descendants. */
	public void setInteractionEnabled(boolean enabled) {
		interactionEnabled = enabled;
	}

	/** Padding around the rect that still counts as touching the view (negative shrinks it). */
	public void setClickAreaPadding(int top, int bottom, int left, int right) {
		clickAreaPadding.top = top;
		clickAreaPadding.bottom = bottom;
		clickAreaPadding.left = left;
		clickAreaPadding.right = right;
	}

	public Insets.Int getClickAreaPadding() {
		return clickAreaPadding;
	}

	/** Clips the drawing of the view and its descendants to its rect. */
	public void setClippingEnabled(boolean enabled) {
		clipping = enabled;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public boolean isFocusable() {
		return focusable;
	}

	public boolean isFocused() {
		// A view outside a scene is never focused.
		Scene s = getScene();
		return s != null && s.getFocusedView() == this;
	}

	/** Told when the scene's focus comes to (true) or leaves (false) this view. */
	protected void focusChanged(boolean gotFocus) {
	}

	// ---- colour

	public void setColor(float r, float g, float b, float a) {
		red = r;
		green = g;
		blue = b;
		alpha = a;
	}

	public void setColor(RGBAColor color) {
		setColor(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
	}

	public void setBlue(float b) {
		blue = b;
	}

	public float getRed() {
		return red;
	}

	public float getGreen() {
		return green;
	}

	public float getBlue() {
		return blue;
	}

	public float getAlpha() {
		return alpha;
	}

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	/** Fills the rect with the colour under the view's own drawing; null for none. */
	public void setBackgroundColor(RGBAColor color) {
		backgroundColor = color;
	}

	// ---- actions and updates

	public void addAction(Action action) {
		actions.add(action);
	}

	public void removeAction(Action action) {
		actions.remove(action);
	}

	/** Drops this view's actions where they are. */
	public void removeAllActions() {
		actions.clear();
	}

	/** Drops the actions of this view and its descendants where they are. */
	public void cancelAllActions() {
		actions.clear();
		for (Node n : children) {
			((View) n).cancelAllActions();
		}
	}

	/** Jumps this view's actions to their ends and drops them. */
	public void finishActions() {
		// Iterates a copy because entries are removed inside the loop.
		for (Object a : actions.toArray()) {
			((Action) a).finish();
			actions.remove(a);
		}
	}

	/** Jumps the actions of this view and its descendants to their ends and drops them. */
	public void finishAllActions() {
		finishActions();
		for (Object n : children.toArray()) {
			((View) n).finishAllActions();
		}
	}

	/** While true, update(dt) is called every frame (besides whenever needsUpdates() says so). */
	public void setNeedsUpdates(boolean needsUpdates) {
		updates = needsUpdates;
	}

	/** Whether update(dt) must run this frame: by default while the view has actions. */
	protected boolean needsUpdates() {
		return !actions.isEmpty();
	}

	/** Called each frame it is needed with the seconds since the last; advances the actions. */
	protected void update(float dt) {
		// Works on a copy so that actions added during the loop wait a frame. The contains check
		// skips an action that an earlier one removed in this pass.
		for (Object o : actions.toArray()) {
			Action a = (Action) o;
			if (actions.contains(a)) {
				a.update(dt);
				if (a.isDone()) {
					actions.remove(a);
				}
			}
		}
	}

	/** Updates this view if it needs it, then its children. */
	void tick(float dt) {
		if (updates || needsUpdates()) {
			update(dt);
		}
		// A copy lets updates change the child list; the parent check skips children that were
		// moved elsewhere during this tick.
		for (Object n : children.toArray()) {
			View c = (View) n;
			if (c.parent == this) {
				c.tick(dt);
			}
		}
	}

	// ---- input

	/**
	 * The deepest visible, interaction-enabled view under a point of the parent's coordinates
	 * (each level must contain it, padding included), children first, front to back; or null.
	 */
	public View hitTest(float x, float y) {
		if (!visible || !interactionEnabled) {
			return null;
		}
		// x and y are in the parent's coordinates, so the point is made local before the bounds
		// test; a point outside this view ends the search, even over children that extend beyond
		// it.
		float[] p = { x, y };
		toLocal(p);
		if (!contains(p)) {
			return null;
		}
		// The last child is drawn last, on top, so it is tested first.
		for (int i = children.size() - 1; i >= 0; i--) {
			View hit = ((View) children.get(i)).hitTest(p[0], p[1]);
			if (hit != null) {
				return hit;
			}
		}
		return this;
	}

	private boolean contains(float[] p) {
		Insets pad = clickAreaPadding;
		// The bounds are half-open and widened by padding: width 100 with left 10 and right 5
		// accepts -10 <= x < 105.
		return p[0] >= -pad.getLeft() && p[1] >= -pad.getTop() && p[0] < width + pad.getRight()
				&& p[1] < height + pad.getBottom();
	}

	/**
	 * Takes touches of one state. A touch that begins is offered to the children under it, front
	 * to back (visible, interaction-enabled, containing the point with padding), through their
	 * touchEvent; the first that returns true keeps it. If none does, touchDown decides whether
	 * this view keeps it (by default, yes). Later states go to the keeper's touchMove/touchUp/touchCancel along the
	 * same path. Returns whether any touch was taken.
	 */
	public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event) {
		boolean taken = false;
		for (TouchEvent.Touch t : touches) {
			// States: 0 begins, 1 ends (touchUp), 2 moves, any other value cancels.
			if (t.getState() == 0) {
				taken |= begin(t, event);
			} else if (t.owner == this) {
				switch (t.getState()) {
				case 1:
					taken |= touchUp(t, event);
					break;
				case 2:
					taken |= touchMove(t, event);
					break;
				default:
					taken |= touchCancel(t, event);
				}
			} else {
				View c = t.owner;
				// Walks up from the owner to find which of this view's children lies on its path;
				// a touch whose owner is not below this view is ignored.
				while (c != null && c.parent != this) {
					c = c.parent;
				}
				if (c != null) {
					taken |= c.touchEvent(new TouchEvent.Touch[] { t }, event);
				}
			}
		}
		return taken;
	}

	private boolean begin(TouchEvent.Touch t, TouchEvent event) {
		float[] p = new float[2];
		for (int i = children.size() - 1; i >= 0; i--) {
			View c = (View) children.get(i);
			p[0] = t.getLocation().getXf();
			p[1] = t.getLocation().getYf();
			// Touch locations are screen coordinates, so the point is mapped through the child's
			// whole ancestry, not only this level.
			fromScreen(c, p);
			if (c.visible && c.interactionEnabled && c.contains(p) && c.touchEvent(new TouchEvent.Touch[] { t }, event)) {
				// A deeper view that kept the touch has already set owner; the child is recorded
				// only if none did.
				if (t.owner == null) {
					t.owner = c;
				}
				return true;
			}
		}
		// Reached only when no child took the touch.
		if (touchDown(t, event)) {
			t.owner = this;
			return true;
		}
		return false;
	}

	/** Whether the view keeps a touch that begins on it and no child took: by default it does. */
	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
		return true;
	}

	public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
		return false;
	}

	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
		return false;
	}

	public boolean touchCancel(TouchEvent.Touch touch, TouchEvent event) {
		return false;
	}

	public boolean trackballEvent(TrackballEvent event) {
		return false;
	}

	/** A click while this view has the scene's focus. */
	public boolean trackballClick(TrackballEvent event) {
		return false;
	}

	// ---- drawing

	/**
	 * Draws the view and its children: applies the transform, sets the GL colour to this view's
	 * colour times the inherited tint, with alpha times the opacity of the view and its ancestors
	 * (premultiplied), binds texture, calls doRender, then draws the children. The colour is the
	 * view's own; the opacity multiplies down the tree.
	 */
	public void render(GL10 gl) {
		// Deferred layout runs before the visibility check, so a hidden view is still laid out.
		if (layoutPending) {
			layoutPending = false;
			layout();
		}
		float[] in = inherited;
		// Example: inherited alpha 1, opacity 0.5 and alpha 0.8 give treeAlpha 0.5 for the
		// children and a 0.4 for this view's own drawing.
		float a0 = in[3], treeAlpha = a0 * opacity, a = treeAlpha * alpha;
		// Returns before glPushMatrix, so no matching pop is needed; a hidden or fully faded view
		// also skips its children.
		if (!visible || treeAlpha <= 0) {
			return;
		}
		float r = in[0] * red, g = in[1] * green, b = in[2] * blue;
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		if (rotation != 0) {
			gl.glRotatef((float) Math.toDegrees(rotation), 0, 0, 1);
		}
		gl.glScalef(scaleX, scaleY, 1);
		gl.glTranslatef(-anchorX * width, -anchorY * height, 0);
		// The clip in force is saved before this view narrows it and restored after the children.
		int[] oldClip = Director.clip;
		if (clipping) {
			clip(gl);
		}
		if (backgroundColor != null) {
			// The background is premultiplied like the textures: every channel is scaled by its
			// alpha.
			float ba = a * backgroundColor.getAlpha();
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glColor4f(r * backgroundColor.getRed() * ba, g * backgroundColor.getGreen() * ba, b * backgroundColor.getBlue() * ba, ba);
			// Texturing is off here, so the texture coordinates are unused.
			Texture2D.drawQuad(gl, 0, 0, width, height, 0, 0, 0, 0);
		}
		if (texture != null) {
			texture.bind(gl);
		} else {
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		// Premultiplied colour, matching the premultiplied pixels of Texture2D.
		gl.glColor4f(r * a, g * a, b * a, a);
		// Children inherit the tree opacity without this view's alpha, which stays the view's own.
		in[3] = treeAlpha;
		doRender(gl);
		for (Object n : children.toArray()) {
			((View) n).render(gl);
		}
		in[3] = a0;
		if (clipping) {
			Director.setClip(gl, oldClip);
		}
		gl.glPopMatrix();
	}

	/** Draws the view under a tint (r, g, b) and alpha from outside (views inside 3D groups). */
	public void renderTinted(GL10 gl, float r, float g, float b, float a) {
		float[] in = inherited, old = in.clone();
		in[0] = r;
		in[1] = g;
		in[2] = b;
		in[3] = a;
		render(gl);
		System.arraycopy(old, 0, in, 0, 4);
	}

	/** Narrows the scissor box to the screen bounds of this view's rect. */
	private void clip(GL10 gl) {
		// The box is axis-aligned on the screen, so a rotated view clips to the bounds of its
		// corners, not to the rotated rect itself.
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		float[] p = new float[2];
		for (int i = 0; i < 4; i++) {
			p[0] = i % 2 == 0 ? 0 : width;
			p[1] = i < 2 ? 0 : height;
			for (View v = this; v != null; v = v.parent) {
				// Maps each corner through every ancestor up to screen coordinates, where the
				// scissor box lives.
				v.toParent(p);
			}
			minX = Math.min(minX, p[0]);
			maxX = Math.max(maxX, p[0]);
			minY = Math.min(minY, p[1]);
			maxY = Math.max(maxY, p[1]);
		}
		Director.setClip(gl, Director.intersectClip(minX, minY, maxX, maxY));
	}

	/**
	 * Draws the view's own content in its coordinates ((0,0) to (width,height)) before its
	 * children. The GL colour is already set and texture bound.
	 */
	protected void doRender(GL10 gl) {
	}
}
