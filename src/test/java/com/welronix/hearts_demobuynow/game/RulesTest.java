/*
 * Checks Player.getPlayableCards on an EasyPlayer whose hand is replaced for each case, with cards
 * written by short names. A card is numbered suit times 13 plus the face's index, with suits
 * ordered H, D, S, C and faces 2 to A, and names reverses this. The last test places a HardPlayer
 * in a game and calls ComputerPlayer.playCard by reflection with a chosen set of playable cards.
 */
package com.welronix.hearts_demobuynow.game;

import static org.junit.Assert.assertEquals;

import com.welronix.hearts_demobuynow.game.players.ComputerPlayer;
import com.welronix.hearts_demobuynow.game.players.EasyPlayer;
import com.welronix.hearts_demobuynow.game.players.HardPlayer;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The cards a player may play (Player.getPlayableCards): the first lead, hearts led only once
 * broken, following suit, and no points on the first trick unless the hand holds nothing else;
 * and the hard player's defence when the one player with points is taking the trick.
 */
public class RulesTest {
	private static final String FACES = "23456789TJQKA", SUITS = "HDSC";
	private final Player player = new EasyPlayer();

	/** Cards by short names such as "2C" or "QS". */
	static CardVector cards(String names) {
		CardVector cards = new CardVector();
		for (String n : names.split(" ")) {
			// Example: "QS" is suit index 2 and face index 10, so card 2*13+10 = 36.
			cards.add(new Card(SUITS.indexOf(n.charAt(1)) * 13 + FACES.indexOf(n.charAt(0))));
		}
		return cards;
	}

	static String names(CardVector cards) {
		StringBuilder s = new StringBuilder();
		for (Card c : cards) {
			// Faces start at 2, so face - 2 indexes FACES.
			s.append(s.length() > 0 ? " " : "").append(FACES.charAt(c.face - 2)).append(SUITS.charAt(c.suit));
		}
		return s.toString();
	}

	private String playable(String hand, boolean firstTrick, int ledSuit, boolean heartsBroken) {
		// The shared player's hand is cleared first, so each call sees only the given cards.
		player.getHand().getCards().clear();
		player.getHand().getCards().addAll(cards(hand));
		return names(player.getPlayableCards(firstTrick, (byte) ledSuit, heartsBroken));
	}

	@Test
	public void theFirstTrickIsLedWithTheTwoOfClubs() {
		assertEquals("2C", playable("AC 5H 2C 3C", true, -1, false));
	}

	@Test
	public void heartsAreLedOnlyOnceBrokenOrWhenNothingElseIsLeft() {
		assertEquals("9D 4S", playable("3H 9D 4S", false, -1, false));
		assertEquals("3H KH", playable("3H KH", false, -1, false));
		assertEquals("3H 9D 4S", playable("3H 9D 4S", false, -1, true));
	}

	@Test
	public void theLedSuitIsFollowedAndAVoidPlaysAnything() {
		// With diamonds led, a hand holding diamonds may play only those; a hand holding none may
		// play any card.
		assertEquals("9D 4D", playable("3H 9D QS 4D", false, Card.SUIT_DIAMOND, true));
		assertEquals("3H QS 5C", playable("3H QS 5C", false, Card.SUIT_DIAMOND, false));
	}

	@Test
	public void theFirstTrickTakesNoPointsUnlessTheHandHasNothingElse() {
		// On the first trick with clubs led and no clubs held, hearts and QS are barred while
		// diamonds remain, and all of them are allowed when the hand holds only points.
		assertEquals("5D JD", playable("3H QS 5D JD", true, Card.SUIT_CLUB, false));
		assertEquals("3H QS KH", playable("3H QS KH", true, Card.SUIT_CLUB, false));
	}

	@Test
	public void theHardPlayerStopsAMoonShotByTheSeatAfterTheLeader() throws Exception {
		PlayerVector players = new PlayerVector();
		players.add(new HardPlayer());
		for (int i = 1; i < 4; i++) {
			players.add(new EasyPlayer());
		}
		HeartsGame game = new HeartsGame(players, 100, true, 1, false);
		for (Player p : players) {
			// gameStart ties each player to the game before any tricks or hand cards are set.
			p.gameStart(game);
		}
		// Seat 2 led; seat 3, holding every point so far (16), is winning the trick; seat 0 plays.
		players.get(3).takeTrick(cards("QS 2H 3H 4H"));
		// The trick so far is 5H then KH, so seat 0 is the third to play.
		game.getTrick().addAll(cards("5H KH"));
		players.get(0).getHand().getCards().addAll(cards("AH 2H 9D"));
		Method playCard = ComputerPlayer.class.getDeclaredMethod("playCard", CardVector.class);
		playCard.setAccessible(true);
		CardVector played = new CardVector();
		// Offered AH and 2H, the player must choose AH, which beats seat 3's KH and takes the
		// trick from it.
		played.add((Card) playCard.invoke(players.get(0), cards("AH 2H")));
		assertEquals("AH", names(played));
	}
}
