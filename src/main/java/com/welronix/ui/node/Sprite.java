package com.welronix.ui.node;

import com.welronix.system.Image;
import com.welronix.ui.View;

import javax.microedition.khronos.opengles.GL10;

/**
 * An image by its file name, as large as the image. It takes no touches unless interaction is
 * enabled on it.
 */
public class Sprite extends View {
	private Image image;

	public Sprite(String imageName) {
		setInteractionEnabled(false);
		setImageName(imageName);
	}

	/** Shows another image and takes its size. */
	public void setImageName(String imageName) {
		image = Image.getImage(imageName);
		setSize(image.getWidth(), image.getHeight());
	}

	protected void doRender(GL10 gl) {
		image.draw(gl, 0, 0, getWidthf(), getHeightf());
	}
}
