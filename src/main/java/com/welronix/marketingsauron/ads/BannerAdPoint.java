/*
 * Keeps an Android banner lined up with an engine View. setViewOnScreen records whether the point
 * shows, starts or refreshes a load, and posts place; adapterLoaded places a new banner at once,
 * and adapterFailed drops the view of a failed adapter that is not the loaded one. place converts
 * the engine rect into the layout's pixels by the ratio of layout size to Director.screenSize, so
 * the layout must be measured when it runs.
 */
package com.welronix.marketingsauron.ads;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welronix.hearts_demobuynow.R;
import com.welronix.system.AnchorAlignment;
import com.welronix.system.ConcreteApplication;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.util.Point;
import com.welronix.util.Size;

/**
 * An AdPoint for banners. Its engine View marks the banner's rect; while the point is on screen,
 * the loaded adapter's Android view lies over that rect in the activity's adwhirl_layout, placed
 * in it by the ad alignment (AnchorAlignment flags).
 */
public class BannerAdPoint extends AdPoint {
	/**
	 * Its size is set in the constructor, in engine screen units; place and getMaxBannerSize scale
	 * it to pixels.
	 */
	private final View view = new View();
	/**
	 * 0, the default, puts the banner at the rect's top-left.
	 */
	private int alignment;
	/**
	 * Volatile because setViewOnScreen may write it off the main thread while place reads it
	 * there.
	 */
	private volatile boolean onScreen;
	/** The Android view in the layout (main thread). */
	private android.view.View shown;

	public BannerAdPoint(String name, int width, int height) {
		super(name);
		view.setSize(width, height);
	}

	public View getView() {
		return view;
	}

	public void setAdAlignment(int alignment) {
		this.alignment = alignment;
	}

	/** The rect's size in screen pixels (main thread). */
	public Size getMaxBannerSize() {
		ViewGroup layout = layout();
		// Example: a 320×50 rect, with Director.screenSize 480 wide and the layout 960 pixels
		// wide, gives a width of 640.
		return new Size.Int(Math.round(view.getWidth() * scaleX(layout)), Math.round(view.getHeight() * scaleY(layout)));
	}

	/**
	 * On screen, the point loads a banner (a fresh one when it has one) and shows it; off screen,
	 * the banner leaves the layout.
	 */
	public void setViewOnScreen(boolean onScreen) {
		this.onScreen = onScreen;
		// Read once so the posted refresh works on the adapter loaded at this call, even if
		// another loads before it runs.
		final AdAdapter a = loaded;
		if (onScreen && a != null) {
			main.post(new Runnable() {
				public void run() {
					((BannerAdAdapter) a).loadFreshBannerAd();
				}
			});
		} else if (onScreen) {
			// With nothing loaded yet a load starts here; adapterLoaded places its banner when it
			// arrives.
			loadAd();
		}
		// Posted in every case: off screen it removes the shown banner, on screen it places the
		// loaded one.
		main.post(place);
	}

	/**
	 * place runs directly here rather than posted, so this is expected on the main thread; it
	 * follows super so it reads the point's state as the base class leaves it.
	 */
	@Override
	void adapterLoaded(AdAdapter adapter) {
		super.adapterLoaded(adapter);
		place.run();
	}

	/** A banner adapter that failed drops its view, unless it still shows an ad. */
	@Override
	void adapterFailed(AdAdapter adapter, Object error) {
		// Checked before super, against loaded as it is on entry, so the adapter whose view is in
		// the layout keeps it.
		if (adapter != loaded) {
			((BannerAdAdapter) adapter).unloadAd();
		}
		super.adapterFailed(adapter, error);
	}

	private static ViewGroup layout() {
		return (ViewGroup) ConcreteApplication.getConcreteApplication().findViewById(R.id.adwhirl_layout);
	}

	private static float scaleX(ViewGroup layout) {
		// Layout pixels per engine screen unit; before the layout is measured its size, and so
		// both scales, are 0.
		return layout.getWidth() / (float) Director.screenSize.width;
	}

	private static float scaleY(ViewGroup layout) {
		return layout.getHeight() / (float) Director.screenSize.height;
	}

	/** Puts the loaded banner in the layout over the rect, or takes it away (main thread). */
	private final Runnable place = new Runnable() {
		public void run() {
			ViewGroup layout = layout();
			BannerAdAdapter a = (BannerAdAdapter) loaded;
			android.view.View v = onScreen && a != null ? a.getView() : null;
			// Removes the old view when the point went off screen, lost its view or switched to
			// another adapter's view; an unchanged view stays and is only moved.
			if (shown != null && shown != v) {
				layout.removeView(shown);
			}
			shown = v;
			if (v == null) {
				return;
			}
			Point corner;
			// Director.getLock() is the lock AlertNumber also holds while it changes engine views,
			// so the view tree is read consistently.
			synchronized (Director.getLock()) {
				corner = View.convertPoint(view, null, new Point.Float(0, 0), new Point.Float());
			}
			float sx = scaleX(layout), sy = scaleY(layout);
			int w = a.getDesiredAdWidth(), h = a.getDesiredAdHeight();
			// Example: a 320×50 banner in a 640×100 rect with alignment 34 gives in = (160, 25).
			Point in = AnchorAlignment.align(w, h, Math.round(view.getWidth() * sx), Math.round(view.getHeight() * sy), alignment, new Point.Int());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
			// Continuing: a corner at (10, 200) with sx = sy = 2 gives margins 20 + 160 = 180 and
			// 400 + 25 = 425.
			params.leftMargin = Math.round(corner.getXf() * sx) + in.getX();
			params.topMargin = Math.round(corner.getYf() * sy) + in.getY();
			v.setLayoutParams(params);
			// A view already in the layout only takes the new params; adding a view that already
			// has a parent throws.
			if (v.getParent() == null) {
				layout.addView(v);
			}
		}
	};
}
