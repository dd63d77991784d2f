package com.welronix.ui.control;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welronix.system.ConcreteApplication;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.util.Point;
import com.welronix.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Taps on a menu's buttons, through the Director's input thread: the click reaches
 * clickedMenuButton with the tag, behaviour 1 toggles, behaviour 2 selects like tabs, and
 * DialogView.ask returns the flag of the button pressed while input goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuButtonsTest {
	public static class App extends ConcreteApplication {
	}

	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class }, (p, m, a) -> null);
	private final Vector<String> clicks = new Vector<String>();
	private GLSurfaceView glView;

	private void tapAndWait(View v, int clickCount) throws InterruptedException {
		Point p = View.convertPoint(v, null, new Point.Float(v.getWidth() / 2f, v.getHeight() / 2f), new Point.Float());
		long t = SystemClock.uptimeMillis();
		glView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.getXf(), p.getYf(), 0));
		glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.getXf(), p.getYf(), 0));
		for (int i = 0; i < 300 && clicks.size() < clickCount; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
			Director.getRenderer().onDrawFrame(gl);
		}
		assertEquals(clicks.toString(), clickCount, clicks.size());
	}

	@Test
	public void tapsReachTheMenuAndTheDialog() throws InterruptedException {
		App app = Robolectric.buildActivity(App.class).setup().get();
		glView = new GLSurfaceView(app);
		Director.init(app, glView, new Size.Int(1280, 720));
		Scene scene = new Scene();
		MenuView menuView = new MenuView();
		scene.addChild(menuView);
		Menu menu = new Menu(menuView) {
			protected void clickedMenuButton(int tag, Button button) {
				clicks.add("tag " + tag);
				if (tag == 9) {
					clicks.add("answer " + DialogView.ask("Sure?", 6));
				}
			}
		};
		Button ask = menu.addButton("Ask", 9), toggle = menu.addButton("Sound", 3);
		Button daily = menu.addButton("Daily", 1), weekly = menu.addButton("Weekly", 2);
		toggle.setBehavior(1);
		daily.setBehavior(2);
		weekly.setBehavior(2);
		weekly.setSelected(true);
		menuView.pushMenu(menu, false);
		View marker = new View();
		marker.setInteractionEnabled(false);
		Director.addOverlayView(marker);
		Scene overlay = marker.getScene();
		Director.start(scene);
		Director.getRenderer().onSurfaceCreated(gl, null);
		Director.getRenderer().onSurfaceChanged(gl, 1280, 720);

		tapAndWait(toggle, 1);
		assertEquals("tag 3", clicks.get(0));
		assertTrue(toggle.isSelected());
		tapAndWait(toggle, 2);
		assertFalse(toggle.isSelected());

		tapAndWait(daily, 3);
		assertTrue(daily.isSelected());
		assertFalse(weekly.isSelected());
		tapAndWait(daily, 4);
		assertTrue(daily.isSelected());

		tapAndWait(ask, 5);
		assertEquals("tag 9", clicks.get(4));
		DialogView dialog;
		synchronized (Director.getLock()) {
			dialog = (DialogView) overlay.getChildAt(1);
		}
		View no = dialog.getChildAt(0).getChildAt(2);
		assertEquals(4, no.tag);
		tapAndWait(no, 6);
		assertEquals("answer 4", clicks.get(5));
		assertEquals(1, overlay.getNumberOfChildren());
		tapAndWait(weekly, 7);
		assertTrue(weekly.isSelected());
		assertFalse(daily.isSelected());
	}
}
