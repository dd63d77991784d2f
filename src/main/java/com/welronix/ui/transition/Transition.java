package com.welronix.ui.transition;

import com.welronix.ui.Scene;

import javax.microedition.khronos.opengles.GL10;

/**
 * Takes the Director from one scene to the next over a duration; done once that much time has
 * been given to update. While it runs the Director updates it, updates the scenes that
 * shouldUpdate… allow, and calls render instead of drawing the top scene.
 */
public class Transition {
	protected boolean done;
	protected float duration;
	protected Scene inScene, outScene;
	private float elapsed;

	public Transition(float duration) {
		this.duration = duration;
	}

	public void setInScene(Scene scene) {
		inScene = scene;
	}

	public void setOutScene(Scene scene) {
		outScene = scene;
	}

	public Scene getInScene() {
		return inScene;
	}

	public Scene getOutScene() {
		return outScene;
	}

	public boolean isDone() {
		return done;
	}

	public boolean shouldUpdateInScene() {
		return true;
	}

	public boolean shouldUpdateOutScene() {
		return true;
	}

	public void update(float dt) {
		elapsed += dt;
		done = elapsed >= duration;
	}

	/** Draws the outgoing scene, then the incoming one over it. */
	public void render(GL10 gl) {
		outScene.render(gl);
		inScene.render(gl);
	}
}
