/*
 * Comparators that order cards. compare delegates to a subclass's doCompare and negates the result
 * for a sorter built as backwards. byRank and backwardsByRank create their face-only sorter on
 * first call, keep it in a static field and return that same instance afterwards. HandCardSorter
 * groups cards by where their suit sits in a four-suit order, and by face within a suit.
 */
package com.welronix.hearts_demobuynow.game;

import java.util.Comparator;
import java.util.Vector;

public abstract class CardSorter implements Comparator<Card> {

	private final boolean backwards;
	private static RankCardSorter rankSorter = null;
	private static RankCardSorter backwardsRankSorter = null;

	public int compare(Card o1, Card o2) {
		int ret = doCompare(o1, o2);
		if (backwards) {
			// Negating reverses the order: comparing faces 3 and 10 gives -7, and backwards turns
			// it into 7, so the 10 sorts first.
			ret = -ret;
		}

		return ret;
	}

	protected abstract int doCompare(Card o1, Card o2);

	public CardSorter(boolean backwards) {
		this.backwards = backwards;
	}

	public static CardSorter byRank() {
		if (rankSorter == null) {
			rankSorter = new RankCardSorter(false);
		}
		return rankSorter;
	}

	public static CardSorter backwardsByRank() {
		if (backwardsRankSorter == null) {
			backwardsRankSorter = new RankCardSorter(true);
		}
		return backwardsRankSorter;
	}

	private static class RankCardSorter extends CardSorter {
		public RankCardSorter(boolean backwards) {
			super(backwards);
		}

		protected int doCompare(Card o1, Card o2) {
			// Faces run from 2 to 14, so this difference stays between -12 and 12 and cannot
			// overflow.
			return o1.face - o2.face;
		}
	}

	public static class HandCardSorter extends CardSorter {
		private final Vector<Byte> suitOrder;

		public HandCardSorter(byte suit1, byte suit2, byte suit3, byte suit4) {
			super(false);
			byte[] tmp = { suit1, suit2, suit3, suit4 };
			suitOrder = new Vector<Byte>();
			for (int i = 0; i < 4; i++) {
				// Each suit must be one of the four suit constants (0 to 3), or the constructor
				// throws.
				if (tmp[i] < Card.SUIT_HEART || tmp[i] > Card.SUIT_CLUB)
					throw new IllegalArgumentException();
				suitOrder.addElement(tmp[i]);
			}
		}

		public HandCardSorter() {
			this(Card.SUIT_CLUB, Card.SUIT_DIAMOND, Card.SUIT_SPADE, Card.SUIT_HEART);
		}

		protected int doCompare(Card o1, Card o2) {
			int i;

			if (o1.suit == o2.suit) {
				i = o1.face - o2.face;
			} else if (suitOrder != null) {
				// The position in suitOrder decides the order. With the default order (clubs,
				// diamonds, spades, hearts), a club at index 0 against a heart at index 3 gives
				// -3, so the club sorts first.
				int s1 = suitOrder.indexOf(Byte.valueOf(o1.suit));
				int s2 = suitOrder.indexOf(Byte.valueOf(o2.suit));
				i = s1 - s2;
			} else {
				i = 0;
			}

			return i;
		}
	}
}
