/*
 * Maps progress to a frame index and changes the sprite's image only when that index changes.
 */
package com.welronix.ui.action;

import com.welronix.ui.node.Sprite;

import java.util.Vector;

/** Shows images on a sprite one after another, each for frameTime seconds. */
public class SpriteAnimation extends Action {
	private final Sprite target;
	private final Vector<String> frames;
	private int shown;

	public SpriteAnimation(float frameTime, Sprite target, Vector<String> frameImageNames) {
		super(frameTime * frameImageNames.size());
		this.target = target;
		this.frames = frameImageNames;
	}

	@Override
	public void prepareForFirstUpdate() {
		// -1 matches no frame, so the first step always sets an image.
		shown = -1;
	}

	@Override
	void apply(float t) {
		// E.g. with 4 frames, t 0.6 gives frame 2, and t 1 gives 4, which is clamped to the last
		// frame, 3.
		int frame = Math.min((int) (t * frames.size()), frames.size() - 1);
		if (frame != shown) {
			shown = frame;
			target.setImageName(frames.get(frame));
		}
	}

	@Override
	public Action deepCopy() {
		// The frame time is recovered from the duration, and the copy shares the same frame list.
		return new SpriteAnimation(duration / frames.size(), target, frames);
	}
}
