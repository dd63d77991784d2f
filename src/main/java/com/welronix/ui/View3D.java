/*
 * Renders Group3D objects in place of 2D content, inside View's draw pass. doRender swaps in a
 * perspective projection and a look-at camera built from eye, target and up, in place of the
 * view's own 2D transform, then applies the listed GL state changes around the groups. Everything
 * it changes is pushed or reset afterwards, so render() can go on with the view's children and pop
 * its own matrix.
 */
package com.welronix.ui;

import com.welronix.ui.objects.Group3D;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * A view that draws 3D groups through a perspective camera. The 3D world uses the screen's
 * coordinates (layout pixels, y down) wherever the view sits; a face is front-facing when its
 * corners run clockwise as seen on the screen. Starts with the depth test on and blending off.
 */
public class View3D extends View {
	private final Vector<Group3D> groups = new Vector<Group3D>();
	private final Vector<OpenGLState> states = new Vector<OpenGLState>();
	/**
	 * By default the camera sits one unit in front of the origin looking toward +z, with up along
	 * -y to match the y-down screen.
	 */
	private final float[] eye = { 0, 0, -1 }, target = new float[3], up = { 0, -1, 0 };
	private float fieldOfView = 60, far = 1000;

	public View3D() {
		addStateChange(new OpenGLState.DepthTestChanger(true));
		addStateChange(new OpenGLState.BlendingChanger(false));
	}

	public void addChild(Group3D child) {
		groups.add(child);
	}

	public void removeChild(Group3D child) {
		groups.remove(child);
	}

	/** Adds a state change, replacing one of the same name. */
	public void addStateChange(OpenGLState change) {
		// The name acts as a key, so at most one change per name is kept.
		removeStateChangeNamed(change.getName());
		states.add(change);
	}

	public void removeStateChangeNamed(int name) {
		// Iterates a copy because matching entries are removed inside the loop.
		for (Object s : states.toArray()) {
			if (((OpenGLState) s).getName() == name) {
				states.remove(s);
			}
		}
	}

	public void setCameraLocation(float x, float y, float z) {
		eye[0] = x;
		eye[1] = y;
		eye[2] = z;
	}

	/** The point the camera looks at; relative: given from the camera's location. */
	public void setCameraTarget(float x, float y, float z, boolean relative) {
		// A relative target uses the current eye, so the location must be set first.
		target[0] = relative ? eye[0] + x : x;
		target[1] = relative ? eye[1] + y : y;
		target[2] = relative ? eye[2] + z : z;
	}

	public void setUp(float x, float y, float z) {
		up[0] = x;
		up[1] = y;
		up[2] = z;
	}

	/** The vertical field of view in degrees. */
	public void setFieldOfViewAngle(float degrees) {
		fieldOfView = degrees;
	}

	public void setFarClippingPlane(float distance) {
		far = distance;
	}

	protected void doRender(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// The near plane is at 1, so top is tan(fov/2): 60 degrees gives about 0.577.
		float near = 1, top = near * (float) Math.tan(Math.toRadians(fieldOfView) / 2);
		// The aspect ratio comes from the screen, not from the view: on 480 by 800 the right edge
		// is 0.577*0.6 ≈ 0.346.
		float right = top * Director.screenSize.width / Director.screenSize.height;
		gl.glFrustumf(-right, right, -top, top, near, far);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		// Loading identity discards the view's own position, rotation and scale, which is why the
		// world keeps the screen's coordinates.
		gl.glLoadIdentity();
		lookAt(gl);
		// GL's default is counter-clockwise, which is restored after drawing.
		gl.glFrontFace(GL10.GL_CW);
		// States are applied and then restored in the same list order.
		for (OpenGLState s : states) {
			s.apply(gl);
		}
		for (Object g : groups.toArray()) {
			((Group3D) g).render(gl, inherited[0], inherited[1], inherited[2], inherited[3]);
		}
		for (OpenGLState s : states) {
			s.restore(gl);
		}
		gl.glFrontFace(GL10.GL_CCW);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		// Ends in model-view mode, which render() needs for its own glPopMatrix.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	/** Multiplies the camera's view matrix (as gluLookAt) onto the model-view matrix. */
	private void lookAt(GL10 gl) {
		// f is the viewing direction, s = f × up and u = s × f. With the defaults, f is (0, 0, 1),
		// s is (1, 0, 0) and u is (0, -1, 0).
		float[] f = normalize(target[0] - eye[0], target[1] - eye[1], target[2] - eye[2]);
		float[] s = normalize(f[1] * up[2] - f[2] * up[1], f[2] * up[0] - f[0] * up[2], f[0] * up[1] - f[1] * up[0]);
		float[] u = { s[1] * f[2] - s[2] * f[1], s[2] * f[0] - s[0] * f[2], s[0] * f[1] - s[1] * f[0] };
		// GL takes the array column by column, so the matrix rows are s, u and -f.
		gl.glMultMatrixf(new float[] { s[0], u[0], -f[0], 0, s[1], u[1], -f[1], 0, s[2], u[2], -f[2], 0, 0, 0, 0, 1 }, 0);
		gl.glTranslatef(-eye[0], -eye[1], -eye[2]);
	}

	private static float[] normalize(float x, float y, float z) {
		// Scales to unit length by dividing each component by the Euclidean length.
		float l = (float) Math.sqrt(x * x + y * y + z * z);
		return new float[] { x / l, y / l, z / l };
	}
}
