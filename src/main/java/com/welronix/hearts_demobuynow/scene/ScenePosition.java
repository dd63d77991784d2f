/*
 * Gives a position as separate X and Y scene coordinates.
 */
package com.welronix.hearts_demobuynow.scene;

public interface ScenePosition {
	public int getSceneX();
	public int getSceneY();
}
