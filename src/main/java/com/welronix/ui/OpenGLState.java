/*
 * Pairs apply and restore calls for one GL setting, where restore always returns to the state
 * Director.draw sets for 2D drawing: blending on, depth test and face culling off. A View3D calls
 * apply before its 3D drawing and restore after it.
 */
package com.welronix.ui;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL setting a View3D applies while it draws and then puts back to the 2D default; its name
 * says which setting it is (View3D keeps one change per name).
 */
public abstract class OpenGLState {
	public static final int BLENDING = 3, CULL_FACE_MODE = 4, DEPTH_TEST = 9;
	private final int name;

	protected OpenGLState(int name) {
		this.name = name;
	}

	public int getName() {
		return name;
	}

	public abstract void apply(GL10 gl);

	public abstract void restore(GL10 gl);

	/** A GL capability on or off, put back to its 2D setting afterwards. */
	private static class CapabilityChanger extends OpenGLState {
		private final int capability;
		/**
		 * enabled is the state apply sets; in2D is the state restore puts back.
		 */
		private final boolean enabled, in2D;

		CapabilityChanger(int name, int capability, boolean enabled, boolean in2D) {
			super(name);
			this.capability = capability;
			this.enabled = enabled;
			this.in2D = in2D;
		}

		private void set(GL10 gl, boolean on) {
			if (on) {
				gl.glEnable(capability);
			} else {
				gl.glDisable(capability);
			}
		}

		public void apply(GL10 gl) {
			set(gl, enabled);
		}

		public void restore(GL10 gl) {
			set(gl, in2D);
		}
	}

	/** Blending on or off (2D drawing blends). */
	public static class BlendingChanger extends CapabilityChanger {
		public BlendingChanger(boolean enabled) {
			// in2D is true because 2D drawing keeps blending on.
			super(BLENDING, GL10.GL_BLEND, enabled, true);
		}
	}

	/** The depth test on or off (2D drawing has it off). */
	public static class DepthTestChanger extends CapabilityChanger {
		public DepthTestChanger(boolean enabled) {
			super(DEPTH_TEST, GL10.GL_DEPTH_TEST, enabled, false);
		}
	}

	/** Culls the faces of the given mode (GL_FRONT, GL_BACK); 2D drawing culls nothing. */
	public static class CullFaceModeChanger extends OpenGLState {
		private final int mode;

		public CullFaceModeChanger(int mode) {
			super(CULL_FACE_MODE);
			this.mode = mode;
		}

		public void apply(GL10 gl) {
			gl.glEnable(GL10.GL_CULL_FACE);
			// Sets which faces are culled once culling is on; restore only turns culling off and
			// leaves the mode as set.
			gl.glCullFace(mode);
		}

		public void restore(GL10 gl) {
			gl.glDisable(GL10.GL_CULL_FACE);
		}
	}
}
