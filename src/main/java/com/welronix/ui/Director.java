/*
 * Static controller shared by the GL thread and the input threads: onDrawFrame advances and draws
 * the scene stack, any running transition and the overlay scene, while touch and D-pad events from
 * the view are queued and dispatched by the newest input thread. Scene changes go through
 * change(), which sends the will and did callbacks at once or, with a transition, leaves the did
 * callbacks to endTransition. Frames and dispatches both hold lock, so the scenes never change in
 * the middle of a frame; the surface size from onSurfaceChanged scales touches and clip boxes
 * between window pixels and layout units.
 */
package com.welronix.ui;

import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welronix.system.ConcreteApplication;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.transition.Transition;
import com.welronix.util.Size;

import java.util.LinkedList;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the game: the GLSurfaceView's renderer, the stack of scenes with their transitions, the
 * overlay views drawn over them, and the input queue with its handler threads. Every frame and
 * every input dispatch holds getLock().
 */
public class Director implements GLSurfaceView.Renderer {
	/** The layout size: the screen in the coordinates views use. */
	public static Size.Int screenSize;
	/**
	 * Window pixel size of the GL surface, 0 until onSurfaceChanged runs.
	 */
	static int surfaceWidth, surfaceHeight;
	/** The scissor box in force (window pixels x, y, w, h), or null. */
	static int[] clip;

	private static final Object lock = new Object();
	private static Stack<Scene> stack = new Stack<Scene>();
	/**
	 * Non-null only while an animated scene change runs; its scenes' did callbacks are still
	 * pending.
	 */
	private static Transition transition;
	/**
	 * A Scene with clearBits 0, drawn after everything else, so its views appear on top without
	 * wiping the frame.
	 */
	private static Scene overlay;
	/** As ScoresView leaves them when it closes: the scenes run, the overlay only draws. */
	private static boolean mainUpdates = true, mainInput = true, overlayUpdates, overlayInput;
	private static final Vector<Runnable> pauseRunnables = new Vector<Runnable>(), resumeRunnables = new Vector<Runnable>();
	/**
	 * Holds copied MotionEvents and TrackballEvents in arrival order until an input thread takes
	 * them.
	 */
	private static final LinkedList<Object> queue = new LinkedList<Object>();
	/**
	 * Only the last element takes events from the queue; earlier threads wait.
	 */
	private static final Vector<InputThread> handlers = new Vector<InputThread>();
	private static ConcreteApplication app;
	private static GLSurfaceView view;
	/**
	 * -1 makes the next frame use a dt of 0.
	 */
	private static long lastFrame = -1;
	/**
	 * Set by unhandled; once true, frames and dispatches return at once.
	 */
	private static boolean halted;

	/**
	 * Sets the Director up for the application: layoutSize becomes screenSize, the Director
	 * becomes the view's renderer and takes its touch and key events, the back key goes to the
	 * top scene's escapePressed, and rendering pauses and resumes with the activity.
	 */
	public static void init(ConcreteApplication application, GLSurfaceView glView, Size.Int layoutSize) {
		app = application;
		view = glView;
		screenSize = layoutSize;
		overlay = new Scene();
		overlay.clearBits = 0;
		view.setRenderer(new Director());
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnTouchListener(new android.view.View.OnTouchListener() {
			public boolean onTouch(android.view.View v, MotionEvent event) {
				// The framework may reuse the event after onTouch returns, so a copy is queued;
				// dispatch recycles it.
				enqueue(MotionEvent.obtain(event));
				return true;
			}
		});
		view.setOnKeyListener(new android.view.View.OnKeyListener() {
			public boolean onKey(android.view.View v, int keyCode, android.view.KeyEvent event) {
				return key(keyCode, event);
			}
		});
		app.addBackInterrupter(new ConcreteApplication.BackPressedInterruptionListener() {
			public boolean shouldInterruptOnBackPressed() {
				return dispatchKey(android.view.KeyEvent.KEYCODE_BACK);
			}
		});
		app.runBeforePause(new Runnable() {
			public void run() {
				// Runs over a snapshot, so a runnable may add or remove runnables during the loop.
				for (Object r : pauseRunnables.toArray()) {
					((Runnable) r).run();
				}
				view.onPause();
			}
		});
		app.runBeforeResume(new Runnable() {
			public void run() {
				view.onResume();
				// Resetting here keeps the time spent paused out of the first dt after resume.
				lastFrame = -1;
				for (Object r : resumeRunnables.toArray()) {
					((Runnable) r).run();
				}
			}
		});
	}

	/** Shows the first scene and starts the first input handler thread. */
	public static void start(Scene first) {
		// With no transition and an empty stack, the first scene gets sceneWillAppear and
		// sceneDidAppear(false) at once.
		pushScene(first, null);
		startRunningInputHandlerThread();
	}

	/** The one object that frames and input dispatches hold. */
	public static Object getLock() {
		return lock;
	}

	public static boolean isTouchScreen() {
		return app == null || app.getResources().getConfiguration().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH;
	}

	public static void runBeforeRenderPause(Runnable r) {
		pauseRunnables.add(r);
	}

	public static void runBeforeRenderResume(Runnable r) {
		resumeRunnables.add(r);
	}

	// ---- scenes

	private static Scene top() {
		return stack.isEmpty() ? null : stack.peek();
	}

	public static void pushScene(Scene scene, Transition t) {
		synchronized (lock) {
			// A transition still running is completed first, so at most one exists and its scenes
			// get their did callbacks before the next change starts.
			finishTransition();
			Scene old = top();
			stack.push(scene);
			change(old, scene, t);
		}
	}

	/** Pops the top scene unless it is the root. */
	public static void popScene(Transition t) {
		synchronized (lock) {
			finishTransition();
			if (stack.size() > 1) {
				Scene old = stack.pop();
				change(old, stack.peek(), t);
			}
		}
	}

	public static void popToRootScene() {
		popToRootScene(null);
	}

	/** Goes back to the first scene; the scenes between are dropped without calls. */
	public static void popToRootScene(Transition t) {
		synchronized (lock) {
			finishTransition();
			if (stack.size() > 1) {
				Scene old = stack.peek();
				// Drops everything above index 0 in one step.
				stack.setSize(1);
				change(old, stack.peek(), t);
			}
		}
	}

	public static void replaceScene(Scene scene, Transition t) {
		synchronized (lock) {
			finishTransition();
			Scene old = stack.isEmpty() ? null : stack.pop();
			stack.push(scene);
			change(old, scene, t);
		}
	}

	/** A copy of the stack, root first. */
	public static Stack<Scene> getSceneStack() {
		synchronized (lock) {
			Stack<Scene> s = new Stack<Scene>();
			s.addAll(stack);
			return s;
		}
	}

	/** Replaces the stack; when the top changes the two scenes are told without a transition. */
	public static void setSceneStack(Stack<Scene> scenes) {
		synchronized (lock) {
			finishTransition();
			Scene old = top();
			stack = new Stack<Scene>();
			stack.addAll(scenes);
			// An empty new stack sends no callbacks, not even to the old top.
			if (top() != old && top() != null) {
				change(old, top(), null);
			}
		}
	}

	private static void change(Scene out, Scene in, Transition t) {
		// With no outgoing scene, as for the first push, a given transition is ignored.
		boolean animated = t != null && out != null;
		if (out != null) {
			out.sceneWillDisappear(animated);
		}
		in.sceneWillAppear(animated);
		if (animated) {
			t.setOutScene(out);
			t.setInScene(in);
			transition = t;
		} else {
			if (out != null) {
				out.sceneDidDisappear(false);
			}
			in.sceneDidAppear(false);
		}
	}

	/** Runs a transition still going to its end, so that the next change starts clean. */
	private static void finishTransition() {
		if (transition != null) {
			// Feeds a million-second step whatever the transition's length, then ends it.
			transition.update(1e6f);
			endTransition();
		}
	}

	private static void endTransition() {
		Transition t = transition;
		// Cleared before the callbacks, so a callback that changes scenes finds no transition to
		// finish.
		transition = null;
		t.getOutScene().sceneDidDisappear(true);
		t.getInScene().sceneDidAppear(true);
	}

	// ---- overlay

	/** Shows a view over the scenes; it belongs to the overlay scene (its getScene()). */
	public static void addOverlayView(View v) {
		synchronized (lock) {
			overlay.addChild(v);
		}
	}

	public static void removeOverlayView(View v) {
		synchronized (lock) {
			if (v.getSuperView() == overlay) {
				v.removeFromParent();
			}
		}
	}

	/**
	 * Whether the scenes are updated and take input, and whether the overlay views are updated
	 * and take input.
	 */
	public static void setMainAndOverlaySceneStatus(boolean mainUpdate, boolean mainTouch, boolean overlayUpdate, boolean overlayTouch) {
		synchronized (lock) {
			mainUpdates = mainUpdate;
			mainInput = mainTouch;
			overlayUpdates = overlayUpdate;
			overlayInput = overlayTouch;
		}
	}

	// ---- input

	private static class InputThread extends Thread {
		boolean stopped;

		public void run() {
			while (true) {
				Object event;
				synchronized (queue) {
					// Sleeps while there is nothing to take or a newer thread exists; notifyAll
					// wakes every handler, and each checks again whether it is the newest.
					while (!stopped && (queue.isEmpty() || handlers.lastElement() != this)) {
						try {
							queue.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					if (stopped) {
						return;
					}
					// The event is taken under the queue lock but dispatched outside it, so
					// enqueue and other handlers are not blocked while dispatch holds the Director
					// lock.
					event = queue.removeFirst();
				}
				dispatch(event);
			}
		}
	}

	/**
	 * Starts one more input handler thread; only the newest one takes events from the queue, so
	 * input goes on while an older one waits (as in DialogView.ask).
	 */
	public static void startRunningInputHandlerThread() {
		synchronized (queue) {
			InputThread t = new InputThread();
			// Daemon, so a waiting handler does not keep the process alive.
			t.setDaemon(true);
			handlers.add(t);
			t.start();
			// Wakes the older handlers too, so they see they are no longer newest and go back to
			// waiting.
			queue.notifyAll();
		}
	}

	/** Ends the newest input handler thread. */
	public static void stopRunningInputHandlerThread() {
		synchronized (queue) {
			if (!handlers.isEmpty()) {
				// The stopped thread exits when next woken, after any dispatch it is in; the
				// thread before it becomes newest and resumes taking events.
				handlers.remove(handlers.size() - 1).stopped = true;
				queue.notifyAll();
			}
		}
	}

	private static void enqueue(Object event) {
		synchronized (queue) {
			queue.add(event);
			queue.notifyAll();
		}
	}

	private static boolean key(int keyCode, android.view.KeyEvent event) {
		boolean down = event.getAction() == android.view.KeyEvent.ACTION_DOWN;
		switch (keyCode) {
		case android.view.KeyEvent.KEYCODE_MENU:
			// Menu down is consumed without action; menu up calls dispatchKey.
			return down || dispatchKey(keyCode);
		case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
		case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
		case android.view.KeyEvent.KEYCODE_DPAD_UP:
		case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
		case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
		case android.view.KeyEvent.KEYCODE_ENTER:
			if (down) {
				// DPAD_LEFT gives dx -1, dy 0 and no click; DPAD_CENTER and ENTER give 0, 0 and a
				// click.
				int dx = keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT ? -1 : keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : 0;
				int dy = keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP ? -1 : keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN ? 1 : 0;
				enqueue(new TrackballEvent(dx, dy, dx == 0 && dy == 0));
			}
			// Key-up of these keys is consumed without an event.
			return true;
		default:
			// Other keys are left to the view's own handling.
			return false;
		}
	}

	/**
	 * Gives the back key to the top scene's escapePressed, or the menu key to its menuPressed, at
	 * once; returns whether the scene took it. While the scenes take no input the key is dropped
	 * (and counts as taken).
	 */
	public static boolean dispatchKey(int keyCode) {
		synchronized (lock) {
			Scene s = top();
			// Back and menu run at once on the caller's thread, not through the queue.
			if (!mainInput) {
				return true;
			}
			try {
				KeyEvent e = new KeyEvent(keyCode);
				return s != null && (keyCode == android.view.KeyEvent.KEYCODE_MENU ? s.menuPressed(e) : s.escapePressed(e));
			} catch (Throwable t) {
				unhandled(t);
				return true;
			}
		}
	}

	private static void dispatch(Object event) {
		synchronized (lock) {
			if (halted) {
				return;
			}
			try {
				Scene s = top();
				boolean sceneInput = mainInput && s != null && s.isVisible() && s.isInteractionEnabled();
				if (event instanceof MotionEvent) {
					MotionEvent m = (MotionEvent) event;
					// Before onSurfaceChanged the view's size stands in; a size of zero gives a
					// scale of 1.
					int w = surfaceWidth > 0 ? surfaceWidth : view.getWidth(), h = surfaceHeight > 0 ? surfaceHeight : view.getHeight();
					// Scales window pixels to layout units: a 960-pixel-wide surface with a
					// 480-wide layout gives 0.5.
					TouchEvent e = TouchEvent.fromMotionEvent(m, w > 0 ? (float) screenSize.width / w : 1, h > 0 ? (float) screenSize.height / h : 1);
					// Recycles the copy made in the touch listener once it is converted.
					m.recycle();
					if (e != null) {
						boolean taken = overlayInput && overlay.touchEvent(e.getTouches(), e);
						// The overlay sees the touch first; if it takes it, only events whose type
						// is not 0 still reach the scene.
						if ((!taken || e.getType() != 0) && sceneInput) {
							e.dispatch(s);
						}
					}
				} else if (sceneInput) {
					s.trackballEvent((TrackballEvent) event);
				}
			} catch (Throwable t) {
				unhandled(t);
			}
		}
	}

	/** Hands a throwable to the application; unless it may continue, the Director stops. */
	private static void unhandled(Throwable t) {
		// Without an application the Director always halts.
		if (app == null || !app.shouldContinueAfterUnhandledException(t)) {
			halted = true;
			if (app != null) {
				app.exitNoCleanup();
			}
		}
	}

	// ---- frames

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Texture2D.contextCreated();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
	}

	/**
	 * Advances the transition or the top scene, and the overlay, by the time since the last
	 * frame; then draws them.
	 */
	public void onDrawFrame(GL10 gl) {
		synchronized (lock) {
			if (halted) {
				return;
			}
			try {
				long now = SystemClock.uptimeMillis();
				// dt is in seconds: 16 ms between frames gives 0.016.
				float dt = lastFrame < 0 ? 0 : (now - lastFrame) / 1000f;
				lastFrame = now;
				Texture2D.deleteDisposed(gl);
				Transition t = transition;
				if (t != null) {
					// The transition decides whether each of its scenes is ticked; mainUpdates
					// does not apply while it runs.
					t.update(dt);
					if (t.shouldUpdateOutScene()) {
						t.getOutScene().tick(dt);
					}
					if (t.shouldUpdateInScene()) {
						t.getInScene().tick(dt);
					}
					if (t.isDone()) {
						// Ends in the frame it finishes, so draw below already renders the new top
						// scene alone.
						endTransition();
					}
				} else if (mainUpdates && top() != null) {
					top().tick(dt);
				}
				if (overlayUpdates) {
					overlay.tick(dt);
				}
				draw(gl);
			} catch (Throwable t) {
				unhandled(t);
			}
		}
	}

	private static void draw(GL10 gl) {
		gl.glViewport(0, 0, surfaceWidth, surfaceHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Layout coordinates with y growing downward: top edge 0, bottom edge screenSize.height.
		gl.glOrthof(0, screenSize.width, screenSize.height, 0, -1000, 1000);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_BLEND);
		// The source colour is added unscaled: premultiplied-alpha blending.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		// Each frame starts with no scissor box.
		setClip(gl, null);
		java.util.Arrays.fill(View.inherited, 1);
		if (transition != null) {
			transition.render(gl);
		} else if (top() != null) {
			top().render(gl);
		} else {
			// With no scene at all the frame is cleared to opaque black.
			gl.glClearColor(0, 0, 0, 1);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		}
		// Drawn last, after either branch, so overlay views are always on top.
		overlay.render(gl);
	}

	/** The window-pixel box of a rect of screen coordinates, within the clip in force. */
	static int[] intersectClip(float minX, float minY, float maxX, float maxY) {
		// Pixels per layout unit on each axis.
		float sx = (float) surfaceWidth / screenSize.width, sy = (float) surfaceHeight / screenSize.height;
		int x0 = (int) Math.floor(minX * sx), x1 = (int) Math.ceil(maxX * sx);
		// GL window y starts at the bottom, so the box is flipped, and floor and ceil widen it to
		// whole pixels: layout 480x320 on a 960x640 surface turns rect (10,20)-(110,70) into {20,
		// 500, 200, 100}.
		int y0 = surfaceHeight - (int) Math.ceil(maxY * sy), y1 = surfaceHeight - (int) Math.floor(minY * sy);
		if (clip != null) {
			x0 = Math.max(x0, clip[0]);
			y0 = Math.max(y0, clip[1]);
			x1 = Math.min(x1, clip[0] + clip[2]);
			y1 = Math.min(y1, clip[1] + clip[3]);
		}
		// Rects that do not overlap the clip give a width or height of zero rather than a negative
		// one.
		return new int[] { x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0) };
	}

	static void setClip(GL10 gl, int[] box) {
		// Recorded so that later intersectClip calls intersect with it.
		clip = box;
		if (box == null) {
			gl.glDisable(GL10.GL_SCISSOR_TEST);
		} else {
			gl.glEnable(GL10.GL_SCISSOR_TEST);
			gl.glScissor(box[0], box[1], box[2], box[3]);
		}
	}
}
