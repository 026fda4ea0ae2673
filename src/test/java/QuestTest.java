/*
 * Starts new quests through the GameDriver and checks the school stage: the choice of avatar and
 * hair, the wardrobe's items, the beauty screens and the scoring. A test moves through the screens
 * by keys and asserts on the girl's content arrays and on the game's score fields, read by
 * reflection. The helpers toAvatar and toWardrobe each reach a start screen, and g is stopped
 * after each test.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class QuestTest {
	private static final int FIRE = GameDriver.FIRE, LEFT = GameDriver.LEFT, RIGHT = GameDriver.RIGHT, UP = GameDriver.UP,
			DOWN = GameDriver.DOWN;
	private GameDriver g;

	@After
	public void stop() {
		if (g != null)
			g.stop();
	}

	@Test
	public void newQuestGoesFromTheMapThroughTheSchoolToItsStatusAndOnToTheMallMap() {
		toAvatar();
		g.press(RIGHT);
		// The girl's far content holds her avatar at index 0, her hair at 1, her top at 3 and her
		// skirt at 4.
		assertEquals("RIGHT picks the asian girl", 2, ids(false)[0]);
		assertEquals("with her own hair", 12, ids(false)[1]);
		g.press(FIRE);
		g.waitState(11);
		g.press(RIGHT, RIGHT);
		// From hair 12, RIGHT twice wraps to hair 0.
		assertEquals("past the last hair comes the funky one", 0, ids(false)[1]);
		g.press(FIRE);
		closePopup(39);
		g.press(FIRE);
		g.waitState(13);
		g.press(FIRE, FIRE);
		g.waitState(14);
		g.press(FIRE);
		g.waitState(15);
		// school outfit: top 13 (5) + skirt 2 (5) + shoes 1 (4), accessory 1 unsuitable, funky hair scores nothing
		assertEquals(14, g.getInt("CGame", "bufferScore"));
		// The stage's 14 points are divided between the two juries.
		assertEquals("the juries share the score", 14, g.getInt("CGame", "juryScore1") + g.getInt("CGame", "juryScore2"));
		assertEquals("the school jury shows the first", "" + g.getInt("CGame", "juryScore1"), g.label(36));
		g.press(FIRE);
		g.waitState(18);
		g.pressUntil(FIRE, g.in(19));
		g.waitState(19);
		g.waitFor("the count-up", g.flag("CFlags", "isScoreFinished"));
		assertEquals(14, g.getInt("CGame", "totalScore"));
		// Spending points are 250% of the total: 14 * 2.5 = 35.
		assertEquals("250% of the score to spend", 35, g.getInt("CGame", "spendingPoints"));
		assertEquals(14, g.getInt("CGame", "destinationsScore", 0));
		assertEquals("shown", "14", new String((byte[]) GameDriver.of(g.star(39, 0), "text")));
		assertEquals("35", new String((byte[]) GameDriver.of(g.star(39, 1), "text")));
		g.leave(FIRE, 19);
		g.waitState(9);
		assertEquals("the mall is next", 2, g.getInt("CFlags", "questDestination"));
		List<Integer> s = g.states();
		// The states from the first 6 onward, with 31 between most screens and 8 for each popup.
		assertEquals(Arrays.asList(6, 31, 9, 8, 31, 10, 8, 31, 11, 31, 9, 31, 39, 8, 31, 13, 31, 14, 15, 18, 19, 31, 9),
				s.subList(s.indexOf(6), s.size()));
	}

	@Test
	public void wardrobeOffersOnlyTheGirlsItemsAndKeepsThemAcrossCategories() {
		toWardrobe();
		assertEquals(13, ids(false)[3]);
		g.press(RIGHT);
		// RIGHT skips tops 14 and 15, which are not hers.
		assertEquals("tops 14 and 15 are not hers", 16, ids(false)[3]);
		g.press(RIGHT);
		// Past her last top, RIGHT wraps to her first one, 8.
		assertEquals("round to her first top", 8, ids(false)[3]);
		g.press(DOWN);
		g.waitState(40);
		g.press(LEFT);
		// DOWN moves to the skirts (state 40), and changing the skirt keeps the top.
		assertEquals("skirt 2 back to 0", 0, ids(false)[4]);
		assertEquals(8, ids(false)[3]);
		g.press(UP);
		g.waitState(39);
		assertEquals(0, ids(false)[4]);
	}

	@Test
	public void beautyChoicesReachTheGirlAndHerHairTheDestination() {
		toWardrobe();
		g.press(FIRE);
		g.waitState(13);
		assertEquals("no lipstick yet", -1, ids(true)[3]);
		g.press(RIGHT);
		assertEquals(0, ids(true)[3]);
		// Each part packs its sprite into the upper 16 bits and its image into the lower ones: 1
		// << 16 | 58 = 65594.
		assertEquals("the caucasian block's first lips: image 58 sprite 1", 1 << 16 | 58, parts(true)[3][0]);
		g.press(DOWN, RIGHT, RIGHT);
		assertEquals("blush 1 of her block, table frame 4", 2 << 16 | 61, parts(true)[4][0]);
		g.press(FIRE, RIGHT);
		assertEquals("the hair screen", 4, ids(true)[1]);
		g.press(FIRE);
		g.waitState(14);
		assertEquals("and the far view wears it", 4, ids(false)[1]);
		assertEquals("image 46 sprite 5", 5 << 16 | 46, parts(false)[1][0]);
	}

	private void toAvatar() {
		g = GameDriver.toMainMenu();
		g.leave(FIRE, 4);
		g.waitState(6);
		g.leave(FIRE, 6);
		closePopup(9);
		closePopup(10);
	}

	private void toWardrobe() {
		toAvatar();
		g.press(FIRE);
		g.waitState(11);
		g.press(FIRE);
		closePopup(39);
	}

	/** Waits for the popup over state under, closes it and waits to be back. */
	private void closePopup(int under) {
		// Every popup in these tests shows as state 8, and FIRE closes it.
		g.waitState(8);
		g.press(FIRE);
		waitIn(under);
	}

	private void waitIn(final int s) {
		g.waitFor("back in state " + s, new GameDriver.Condition() {
			public boolean holds() {
				return g.getInt("CFSM", "currentState") == s;
			}
		});
	}

	private byte[] ids(boolean close) {
		return (byte[]) girl(close ? "girlContentIDClose" : "girlContentIDFar");
	}

	private int[][] parts(boolean close) {
		return (int[][]) girl(close ? "girlContentClose" : "girlContentFar");
	}

	private Object girl(String field) {
		return GameDriver.of(g.get("CGirl", "theGirl"), field);
	}
}
