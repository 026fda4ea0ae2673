/*
 * Browses the built-in gallery pictures with RIGHT and LEFT, runs and stops the slideshow, and
 * walks the quick menu opened with STAR through its help and leave popups before leaving to the
 * menu state 6.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GalleryTest {
	static final int UP = GameDriver.UP, DOWN = GameDriver.DOWN, LEFT = GameDriver.LEFT, RIGHT = GameDriver.RIGHT,
			FIRE = GameDriver.FIRE, OK = GameDriver.LEFT_SOFT, BACK = GameDriver.RIGHT_SOFT;

	/**
	 * Waits, within waitFor's 30 s limit, until selectedPicture becomes p; the slideshow checks
	 * use it to see the timer advance.
	 */
	static void picture(final GameDriver g, final int p) {
		g.waitFor("picture " + p, new GameDriver.Condition() {
			public boolean holds() {
				return g.getInt("CFlags", "selectedPicture") == p;
			}
		});
	}

	@Test
	public void theBuiltInPicturesAreBrowsedAndShownAsASlideshow() {
		GameDriver g = GameDriver.toMainMenu();
		AdvisorTest.features(g, 3, 12);
		g.press(OK);
		g.waitState(27);
		assertTrue("the school", g.poz(29) >= 0);
		g.press(RIGHT);
		picture(g, 1);
		assertTrue("the mall", g.poz(30) >= 0);
		// Two LEFT presses from picture 1 give picture 3, wrapping past 0.
		g.press(LEFT, LEFT);
		picture(g, 3);

		g.press(OK);
		assertTrue(g.getInt("CFlags", "gallerySlideShowTimer") >= 0);
		picture(g, 0);
		picture(g, 1);
		g.press(OK);
		assertEquals("stopped", -1, g.getInt("CFlags", "gallerySlideShowTimer"));
		// After 3.5 s with no change, the slideshow is known to have stopped.
		GameDriver.sleep(3500);
		assertEquals(1, g.getInt("CFlags", "selectedPicture"));

		g.press(GameDriver.STAR);
		g.waitState(16);
		g.press(DOWN, FIRE);
		g.waitState(8);
		assertEquals("help", 6, g.getInt("CFlags", "popupID"));
		g.press(BACK);
		g.waitState(16);
		g.press(DOWN, DOWN, FIRE);
		g.waitState(8);
		assertEquals("leave?", 33, g.getInt("CFlags", "popupID"));
		g.press(BACK);
		g.waitState(16);
		// UP three times from the help item reaches the item that closes the quick menu.
		g.press(UP, UP, UP, FIRE);
		g.waitState(27);
		assertFalse("the quick menu is gone", g.poz(34) >= 0);
		assertFalse("no menu tooltip", g.poz(64) >= 0);

		g.press(GameDriver.STAR, UP, FIRE);
		g.waitState(8);
		g.press(OK);
		g.waitState(6);
	}
}
