/*
 * Draws a full-screen overlay on top of a background image shifted by this scene's grid position
 * (x, y in screen widths and heights), so scenes at different positions show different parts of
 * the same tiling. Animated appear and disappear steps hide both images and clear no GL buffers.
 * When the transition finishes, the images and the color and depth clear return.
 */
package com.welronix.hearts_demobuynow.scene;

import com.welronix.system.Image;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.node.ExpandingImageView;
import javax.microedition.khronos.opengles.GL10;

public class BackgroundScene extends Scene implements ScenePosition {

	private int offX;
	private int offY;
	private ExpandingImageView backgroundImage;
	private ExpandingImageView lighting;
	
	public BackgroundScene(int x, int y) {
		setupBackground(x, y);
	}
	
	public BackgroundScene(String style, int x, int y) {
		super(style);
		setupBackground(x, y);
	}
	
	public boolean popScene() {
		Director.popScene(new MoveToSceneTransition());
		return true;
	}
	
	private void setupBackground(int x, int y) {
		offX = x;
		offY = y;

		lighting = new ExpandingImageView();
		lighting.setImage(Image.getImage("overlay.ctx"));
		lighting.setRect(0, 0, Director.screenSize.width, Director.screenSize.height);
		lighting.setFillMode(0);
		// Both images are inserted at index 0, so the background added later ends up underneath
		// the overlay.
		insertChild(lighting, 0);

		backgroundImage = new ExpandingImageView();
		Image image = Image.getImage("background.ctx");
		backgroundImage.setImage(image);
		insertChild(backgroundImage, 0);
		backgroundImage.setFillMode(1);
		int offsetX = -Director.screenSize.width * x;
		int offsetY = -Director.screenSize.height * y;
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		// Java's % keeps the dividend's sign, which keeps the start in (−imageWidth, 0]. For a 480
		// px screen, x = 1 and a 256 px image: −480 % 256 = −224, −224 − 256 = −480, and −480 %
		// 256 = −224. For x = 0 the result is 0.
		int backgroundX = (offsetX % imageWidth - imageWidth) % imageWidth;
		int backgroundY = (offsetY % imageHeight - imageHeight) % imageHeight;
		// The rect is widened by the negative start so it still reaches the right and bottom
		// screen edges; the 480 px example gives 480 + 224 = 704.
		int totalWidth = Director.screenSize.width - backgroundX;
		int totalHeight = Director.screenSize.height - backgroundY;
		
		backgroundImage.setRect(backgroundX, backgroundY, totalWidth, totalHeight);
	}
	
	public int getSceneX() {
		return offX;
	}

	public int getSceneY() {
		return offY;
	}

	void resetClearBits() {
		// With no bits set, nothing is cleared before this scene draws.
		clearBits = 0;
	}
	
	void restoreClearBits() {
		clearBits = GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT;
	}

	public void sceneWillAppear(boolean animated) {
		super.sceneWillAppear(animated);
		// Only animated transitions hide the images and stop clearing; both come back in
		// sceneDidAppear or sceneDidDisappear.
		if(animated) {
			resetClearBits();
			lighting.setVisible(false);
			backgroundImage.setVisible(false);
		}
	}
	
	public void sceneDidDisappear(boolean animated) {
		super.sceneDidDisappear(animated);
		if(animated) {
			restoreClearBits();
			lighting.setVisible(true);
			backgroundImage.setVisible(true);
		}
	}
	public void sceneDidAppear(boolean animated) {
		super.sceneDidAppear(animated);
		if(animated) {
			restoreClearBits();
			lighting.setVisible(true);
			backgroundImage.setVisible(true);
		}
	}
	public void sceneWillDisappear(boolean animated) {
		super.sceneWillDisappear(animated);
		if(animated) {
			resetClearBits();
			lighting.setVisible(false);
			backgroundImage.setVisible(false);
		}
	}
}
