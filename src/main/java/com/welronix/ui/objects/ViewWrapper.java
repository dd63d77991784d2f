package com.welronix.ui.objects;

import com.welronix.ui.Node;
import com.welronix.ui.View;

import javax.microedition.khronos.opengles.GL10;

/**
 * A 2D view as a child of a Group3D: turned about an axis and scaled around its anchor (in the
 * view's pixels), then placed at its position. The view's y axis counts upward here, as 3D
 * objects' do, so a y scale of -1 shows it upright.
 */
public class ViewWrapper extends Node {
	private View view;
	private float anchorX, anchorY, anchorZ, x, y, z, angle, axisX, axisY, axisZ = 1, scaleX = 1, scaleY = 1, scaleZ = 1;

	public ViewWrapper(View view) {
		this.view = view;
	}

	public View getWrappedView() {
		return view;
	}

	public void setWrappedView(View view) {
		this.view = view;
	}

	public void setAnchorPoint(float x, float y, float z) {
		anchorX = x;
		anchorY = y;
		anchorZ = z;
	}

	public void setPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setRotateRad(float angle, float x, float y, float z) {
		this.angle = angle;
		axisX = x;
		axisY = y;
		axisZ = z;
	}

	public void setScale(float x, float y, float z) {
		scaleX = x;
		scaleY = y;
		scaleZ = z;
	}

	public void setScaleY(float sy) {
		scaleY = sy;
	}

	void render(GL10 gl, float r, float g, float b, float a) {
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		gl.glRotatef((float) Math.toDegrees(angle), axisX, axisY, axisZ);
		gl.glScalef(scaleX, -scaleY, scaleZ);
		gl.glTranslatef(-anchorX, -anchorY, -anchorZ);
		view.renderTinted(gl, r, g, b, a);
		gl.glPopMatrix();
	}
}
