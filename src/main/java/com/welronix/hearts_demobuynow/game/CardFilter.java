package com.welronix.hearts_demobuynow.game;

/**
 * Returning true means reject. Filters keep the cards for which filterCard returns false.
 */
public abstract class CardFilter {
	/**
	 * 
	 * @param c
	 *            the Card to filter
	 * @return true if the card should not be used, false if the card is OK
	 */
	public abstract boolean filterCard(Card c);

	/**
	 * Filters out every card that is not of a given suit.
	 * 
	 */
	public static class SuitFilter extends CardFilter {

		public static final SuitFilter ClubFilter = new SuitFilter(Card.SUIT_CLUB);
		public static final SuitFilter HeartFilter = new SuitFilter(Card.SUIT_HEART);
		public static final SuitFilter SpadeFilter = new SuitFilter(Card.SUIT_SPADE);
		public static final SuitFilter DiamondFilter = new SuitFilter(Card.SUIT_DIAMOND);

		private final byte suit;

		private SuitFilter(byte suit) {
			this.suit = suit;
		}

		public boolean filterCard(Card c) {
			// Any other suit is rejected, so only this filter's suit is kept.
			return c.suit != suit;
		}

		public static SuitFilter FilterByCard(Card c) {
			return FilterBySuit(c.suit);
		}

		/**
		 * This returns one of the shared instances, or null for a suit outside 0..3.
		 */
		public static SuitFilter FilterBySuit(byte s) {
			SuitFilter result;
			switch (s) {
			case Card.SUIT_CLUB:
				result = ClubFilter;
				break;
			case Card.SUIT_HEART:
				result = HeartFilter;
				break;
			case Card.SUIT_SPADE:
				result = SpadeFilter;
				break;
			case Card.SUIT_DIAMOND:
				result = DiamondFilter;
				break;
			default:
				result = null;
			}
			return result;
		}

	}

	public static class PointFilter extends CardFilter {
		/**
		 * This is a filter that will disqualify every card that is not a point
		 * card (a Heart or the QS).
		 */
		public static final CardFilter PointFilter = new PointFilter();
		/**
		 * This is a filter that will disqualify all point cards. One use for it
		 * might be when finding no-point cards to give up to a pass.
		 */
		public static final CardFilter PointlessFilter = new OppositeFilter(PointFilter);
		/**
		 * Like PointFilter, but also lets the JD through.
		 */
		public static final CardFilter AnyPointFilter = new PointFilter() {
			public boolean filterCard(Card c) {
				// A card is rejected only when the base filter rejects it and it is not the JD, so
				// hearts, the QS and the JD all pass.
				return super.filterCard(c) && (c.suit != Card.SUIT_DIAMOND || c.face != Card.FACE_JACK);
			};
		};

		public boolean filterCard(Card c) {
			// Every card is rejected except hearts and the queen of spades.
			return c.suit != Card.SUIT_HEART && (c.suit != Card.SUIT_SPADE || c.face != Card.FACE_QUEEN);
		}
	}

	/**
	 * This CardFilter uses another CardFilter to filter out a card. In other
	 * words, this filter returns the opposite of what another filter returns.
	 * 
	 */
	public static class OppositeFilter extends CardFilter {

		private CardFilter filter;

		public OppositeFilter(CardFilter filter) {
			this.filter = filter;
		}

		public boolean filterCard(Card c) {
			// Wrapping PointFilter, for example, keeps only the cards with no points.
			return !filter.filterCard(c);
		}

	}

	public static class RangeFilter extends CardFilter {

		int min, max;

		public RangeFilter(int minAllowedFace, int maxAllowedFace) {
			this.min = minAllowedFace;
			this.max = maxAllowedFace;
		}

		public boolean filterCard(Card c) {
			// Both bounds are inclusive. RangeFilter(2, 10) keeps 2 through 10 and drops face
			// cards and aces.
			return c.face < min || c.face > max;
		}

	}

}
