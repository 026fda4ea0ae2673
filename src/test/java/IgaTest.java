/*
 * Checks the More Games entries that a JAD descriptor brings: with the descriptor's game links,
 * the main menu gains exactly one row whose first value is 155, and without them it has none.
 * Choosing a game sends the host a request to open that game's link, which the test finds in the
 * emulator's output.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IgaTest {
	static final String URL = "MIDlet requests that the device handle the following URL: http://localhost/games/";

	static int moreGamesItems(GameDriver g) {
		int n = 0;
		// Counts the rows of the first menu in IConstants.MENU whose first value is 155.
		for (int[] item : ((int[][][]) g.get("IConstants", "MENU"))[0])
			if (item[0] == 155)
				n++;
		return n;
	}

	@Test
	public void moreGamesGoesThroughTheDescriptorsGamesAndOpensTheChosenOnesLink() {
		final GameDriver g = GameDriver.toMainMenu("--propertiesjad", "src/main/res/fashion.jad");
		assertEquals(1, moreGamesItems(g));
		g.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
		g.waitState(51);
		g.press(GameDriver.RIGHT);
		assertEquals(1, g.getInt("CFlags", "igaCurrentItem"));
		g.press(GameDriver.LEFT, GameDriver.LEFT);
		// From game 1, LEFT goes to 0 and then wraps to 2, so the list holds three games, and
		// index 2 is the one whose link ends in 3.
		assertEquals("LEFT wraps to the last game", 2, g.getInt("CFlags", "igaCurrentItem"));
		g.press(GameDriver.LEFT_SOFT);
		g.waitState(8);
		assertEquals("the browser warning", 37, g.getInt("CFlags", "popupID"));
		g.press(GameDriver.FIRE);
		g.waitFor("the host asked to open game 3's link", new GameDriver.Condition() {
			public boolean holds() {
				return g.output().contains(URL + "3\n");
			}
		});
		g.press(GameDriver.RIGHT_SOFT);
		g.waitState(4);
	}

	@Test
	public void withoutLinksTheMenuHasNoMoreGames() {
		GameDriver g = GameDriver.toMainMenu();
		assertEquals(0, moreGamesItems(g));
	}
}
