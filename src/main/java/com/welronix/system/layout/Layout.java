/*
 * Loads the layout and build property lists from raw resources once each, converting their dicts
 * into LayoutDictionaries, and exposes the top-level sections through static getters. openFile and
 * parseFile resolve a requested name through the file map to a raw resource, so every data file
 * goes through the map. Both lazy singletons are built under the class lock, and
 * ConcreteApplication must exist before the first call.
 */
package com.welronix.system.layout;

import android.content.res.Resources;

import com.welronix.hearts_demobuynow.R;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.PropertyListFetcher;
import com.welronix.util.Size;

import java.io.IOException;
import java.io.InputStream;

/**
 * The layout data of res/raw/layout, read on first use: the universal file map ("files"), the one
 * layout size ("layoutSize"), the styles ("styles") and the fonts ("fonts"). Also reads the build
 * settings of res/raw/build.
 */
public class Layout {
	private static Layout defaultLayout;
	private static LayoutDictionary build;
	private final LayoutDictionary root;

	private Layout(LayoutDictionary root) {
		this.root = root;
	}

	private static LayoutDictionary read(int resourceId, String name) {
		try (InputStream in = resources().openRawResource(resourceId)) {
			// The resource name becomes the root dictionary's name, so errors read as paths such
			// as "layout.styles…".
			return (LayoutDictionary) LayoutDictionary.convert(PropertyListFetcher.parse(in), name);
		} catch (IOException e) {
			throw new RuntimeException("Cannot read " + name, e);
		}
	}

	private static Resources resources() {
		return ConcreteApplication.getConcreteApplication().getResources();
	}

	public static synchronized Layout getDefaultLayout() {
		if (defaultLayout == null) {
			defaultLayout = new Layout(read(R.raw.layout, "layout"));
		}
		return defaultLayout;
	}

	/**
	 * The styles: their names are dotted paths into this dictionary.
	 */
	public static LayoutDictionary getDefaultProperties() {
		return getTopLevelDictionary("styles");
	}

	/**
	 * The map from a requested file name to the raw file's name with its extension.
	 */
	public static LayoutDictionary getUniversalFileMap() {
		return getTopLevelDictionary("files");
	}

	public static LayoutDictionary getTopLevelDictionary(String key) {
		// Top-level sections do not inherit; a missing section throws with the layout's name.
		return getDefaultLayout().root.getDictionary(key);
	}

	/**
	 * The raw resource that the file map gives for requestedName (its file name without extension).
	 */
	public static InputStream openFile(String requestedName) {
		String file = getUniversalFileMap().getString(requestedName);
		// Android raw resources are named without extension, so "name.png" is looked up as "name".
		int dot = file.lastIndexOf('.');
		ConcreteApplication app = ConcreteApplication.getConcreteApplication();
		int id = resources().getIdentifier(dot < 0 ? file : file.substring(0, dot), "raw", app.getPackageName());
		// getIdentifier returns 0 when no such resource exists.
		if (id == 0) {
			throw new RuntimeException("No raw resource " + file + " for " + requestedName);
		}
		return resources().openRawResource(id);
	}

	/**
	 * The property list in the file that the file map gives for requestedName.
	 */
	public static Object parseFile(String requestedName) {
		// The stream is closed here; openFile's other callers must close theirs.
		try (InputStream in = openFile(requestedName)) {
			return PropertyListFetcher.parse(in);
		} catch (IOException e) {
			throw new RuntimeException("Cannot read " + requestedName, e);
		}
	}

	public static synchronized LayoutDictionary getBuild() {
		if (build == null) {
			build = read(R.raw.build, "build");
		}
		return build;
	}

	public static String getBuildName(String defaultName) {
		return getBuild().getString("buildname", defaultName);
	}

	/**
	 * The data has one layout size, which serves every screen.
	 */
	public Size nearestLayoutForScreenSize(Size.Int screenSize) {
		return root.getSize("layoutSize");
	}

	/**
	 * The dictionary of style merged over that of defaultStyle; defaultStyle's alone when style is
	 * null.
	 */
	public LayoutDictionary getMergedChildDictionary(String style, String defaultStyle) {
		// Both style dictionaries inherit along their dotted paths up to the styles dictionary.
		LayoutDictionary defaults = root.getDictionary("styles").getChildDictionary(defaultStyle, true);
		// In the merge, style's keys and those inherited on its path, up to the styles dictionary,
		// win over defaultStyle's; keys absent from all of them come from defaultStyle and its
		// path.
		return style == null ? defaults : defaults.getMergedDictionary(root.getDictionary("styles").getChildDictionary(style, true));
	}
}
