/*
 * Saves a small graph of Item objects with PLStateSaver and loads it back with PLStateLoader.
 * Objects reached more than once, or through a cycle, must come back as one instance each, and
 * nulls, a boxed integer, a negative int and the flag must survive. Item always writes value,
 * writes flag only when true, and writes its three references; loading reads them back by the same
 * keys. The second test shows that a missing required key in a nested object makes the whole load
 * throw.
 */
package com.welronix.system.saving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welronix.system.saving.propertylist.PLSavable;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Vector;

/**
 * The property-list saver on a graph shaped like a saved game: a game holding players in an array,
 * players pointing back at the game, hands pointing at their player.
 */
@RunWith(RobolectricTestRunner.class)
public class PLStateSaverTest {
	public static class Item implements PLSavable {
		public int value;
		public boolean flag;
		public Item link;
		public Item[] items;
		public Vector<?> list;

		public void saveState(PLStateSaver saver) {
			saver.set("value", value);
			// Written only when true; loadedGame.flag still loads as false, so getBoolean reads an
			// absent key as false, unlike getInt.
			if (flag) {
				saver.set("flag", flag);
			}
			saver.set("link", link);
			saver.set("items", items);
			saver.set("list", list);
		}

		public void initWithStateLoader(PLStateLoader loader) throws StateSaverException {
			value = loader.getInt("value");
			flag = loader.getBoolean("flag");
			link = (Item) loader.getObject("link");
			// The array loads as Object[], so it is copied into a new Item[] of the same length; a
			// null array leaves items null.
			Object[] saved = (Object[]) loader.getArray("items");
			if (saved != null) {
				items = new Item[saved.length];
				System.arraycopy(saved, 0, items, 0, saved.length);
			}
			list = loader.getVector("list");
		}
	}

	/** Saves without its "value", as an older or damaged save would. */
	public static class Incomplete extends Item {
		public void saveState(PLStateSaver saver) {
		}
	}

	@Test
	public void sharedAndCircularReferencesComeBackAsTheSameObjects() throws StateSaverException {
		Item game = new Item(), player = new Item(), hand = new Item();
		// The null slot must load back as null.
		game.items = new Item[] { player, null };
		player.link = game;
		player.value = -5;
		player.flag = true;
		hand.link = player;
		// hand is reached twice through the list and once more as the target of its own link, and
		// player links back to game, forming a cycle.
		player.list = new Vector<Object>(Arrays.asList(hand, 42, hand));

		Item loadedGame = (Item) PLStateLoader.load(PLStateSaver.save(game));
		Item loadedPlayer = loadedGame.items[0];
		Item loadedHand = (Item) loadedPlayer.list.get(0);

		assertSame(loadedGame, loadedPlayer.link);
		assertSame(loadedPlayer, loadedHand.link);
		assertSame(loadedHand, loadedPlayer.list.get(2));
		assertEquals(42, loadedPlayer.list.get(1));
		assertNull(loadedGame.items[1]);
		assertNull(loadedGame.link);
		assertNull(loadedGame.list);
		assertEquals(-5, loadedPlayer.value);
		assertTrue(loadedPlayer.flag);
		assertFalse(loadedGame.flag);
	}

	@Test(expected = StateSaverException.class)
	public void aMissingKeyIsAnError() throws StateSaverException {
		Item game = new Item();
		game.link = new Incomplete();
		// Incomplete writes nothing, so the nested getInt("value") fails and the error reaches the
		// top-level load.
		PLStateLoader.load(PLStateSaver.save(game));
	}
}
