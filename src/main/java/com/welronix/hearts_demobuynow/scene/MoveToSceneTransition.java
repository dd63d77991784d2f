package com.welronix.hearts_demobuynow.scene;

import com.welronix.hearts_demobuynow.Sound;
import com.welronix.system.Image;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.transition.Transition;
import com.welronix.util.Point;

import javax.microedition.khronos.opengles.GL10;

public class MoveToSceneTransition extends Transition {
	private boolean initialized;
	private int dx, dy;
	private ExpandingImageView backgroundImage;
	private ExpandingImageView lighting;
	private Action backgroundMoveAction;
	private Action foregroundMoveAction;

	/**
	 * Creates a transition that moves between different sides of the graph paper edges. Both the in and out scenes must implement
	 * ScenePosition.
	 */
	public MoveToSceneTransition() {
		super(0.5f);
	}

	@Override
	public void setInScene(Scene scene) {
		super.setInScene(scene);
		scene.setInteractionEnabled(false);
		if (outScene != null)
			setupBackground();
	}

	@Override
	public void setOutScene(Scene scene) {
		super.setOutScene(scene);
		scene.setInteractionEnabled(false);
		if (inScene != null)
			setupBackground();
	}

	private void setupBackground() {
		// Both scenes must implement ScenePosition, or these casts throw.
		ScenePosition fromScene = ((ScenePosition)outScene);
		ScenePosition toScene = ((ScenePosition)inScene);

		int fromX = fromScene.getSceneX();
		int fromY = fromScene.getSceneY();
		int toX = toScene.getSceneX();
		int toY = toScene.getSceneY();

		backgroundImage = new ExpandingImageView();
		Image image = Image.getImage("background.ctx");
		backgroundImage.setImage(image);

		// The shift between scenes in pixels, e.g. moving from x 0 to x 1 on a 480-wide screen
		// gives dx = -480.
		dx = (fromX - toX) * Director.screenSize.width;
		dy = (fromY - toY) * Director.screenSize.height;

		int imageHeight = image.getHeight();
		int imageWidth = image.getWidth();

		int fromBackgroundX, fromBackgroundY;
		int toBackgroundX, toBackgroundY;

		// The effective background will be the area between y = -2 and y = 2, for example if in is 0,-2 and out is 0,2. Then it will be split by the jump. We can use the
		// same technique that patterns use to determine where the base of a pattern would be.
		int fromOffsetX = -Director.screenSize.width * fromX;
		int fromOffsetY = -Director.screenSize.height * fromY;
		int toOffsetX = -Director.screenSize.width * toX;
		int toOffsetY = -Director.screenSize.height * toY;

		// We're going to have to render one image in a static position and trust that one image offset with the dx and dy will work.
		fromBackgroundX = (fromOffsetX % imageWidth - imageWidth) % imageWidth;
		fromBackgroundY = (fromOffsetY % imageHeight - imageHeight) % imageHeight;

		toBackgroundX = (toOffsetX % imageWidth - imageWidth) % imageWidth;
		toBackgroundY = (toOffsetY % imageHeight - imageHeight) % imageHeight;

		int left = fromX < toX ? fromBackgroundX : toBackgroundX;
		int top = fromY < toY ? fromBackgroundY : toBackgroundY;
		// Spans both screens plus the part shifted left of zero.
		int width = (Math.abs(fromX - toX) + 1) * Director.screenSize.width - left;
		int height = (Math.abs(fromY - toY) + 1) * Director.screenSize.height - top;

		if (fromX > toX)
			left = left - dx;
		if (fromY > toY)
			top = top - dy;

		backgroundImage.setRect(left, top, width, height);
		backgroundImage.setFillMode(1);

		lighting = new ExpandingImageView();
		lighting.setImage(Image.getImage("overlay.ctx"));
		lighting.setRect(0, 0, Director.screenSize.width, Director.screenSize.height);
		lighting.setFillMode(0);

		float backgroundAmount = .6f;
		float bounce = 1 / 8f;

		Point.Int endPoint = new Point.Int(dx, dy);
		// The background moves for 60% of the time, e.g. 0.3 s of 0.5. The foreground then uses
		// the remaining 0.2 s to settle from an eighth of the distance back to zero.
		backgroundMoveAction = new MoveAction(duration * backgroundAmount, backgroundImage, endPoint, true);
		foregroundMoveAction = new SequenceAction(new MoveAction(duration * backgroundAmount, outScene, endPoint, true), new MoveAction(duration * (1 - backgroundAmount),
				outScene, new Point.Float(dx * bounce, dy * bounce), Point.POINT_ZERO, true));
	}

	@Override
	public boolean shouldUpdateOutScene() {
		return false;
	}

	@Override
	public boolean shouldUpdateInScene() {
		return false;
	}

	@Override
	public void update(float dt) {
		if (!initialized) {
			initialized = true;
			Sound.getSoundNamed("scene_transition.ogg").play();
		}

		backgroundMoveAction.update(dt);
		foregroundMoveAction.update(dt);
		// The incoming scene follows the outgoing one, one full shift behind.
		inScene.setPosition(outScene.getX() - dx, outScene.getY() - dy);

		super.update(dt);
		// When finished, both scenes are put back at the origin and can take input again.
		if (done) {
			inScene.setInteractionEnabled(true);
			outScene.setInteractionEnabled(true);
			inScene.setPosition(0, 0);
			outScene.setPosition(0, 0);
		}
	}

	@Override
	public void render(GL10 gl) {
		// Draw order matters: background, then lighting, then both scenes on top.
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		backgroundImage.render(gl);
		lighting.render(gl);

		outScene.render(gl);
		inScene.render(gl);
	}
}
