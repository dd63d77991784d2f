/*
 * saveState stores an object's fields under string keys; initWithStateLoader reads the same keys
 * back into a fresh instance.
 */
package com.welronix.system.saving.propertylist;

import com.welronix.system.saving.StateSaverException;

/**
 * An object that PLStateSaver can save and PLStateLoader restore. Implementations need a public
 * no-argument constructor; the loader calls it, then initWithStateLoader.
 */
public interface PLSavable {
	void saveState(PLStateSaver saver);

	void initWithStateLoader(PLStateLoader loader) throws StateSaverException;
}
