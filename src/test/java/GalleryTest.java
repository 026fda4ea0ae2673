import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GalleryTest {
	static final int UP = GameDriver.UP, DOWN = GameDriver.DOWN, LEFT = GameDriver.LEFT, RIGHT = GameDriver.RIGHT,
			FIRE = GameDriver.FIRE, OK = GameDriver.LEFT_SOFT, BACK = GameDriver.RIGHT_SOFT;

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
		AdvisorTest.press(g, OK);
		g.waitState(27);
		assertTrue("the school", AdvisorTest.playing(g, 29));
		AdvisorTest.press(g, RIGHT);
		picture(g, 1);
		assertTrue("the mall", AdvisorTest.playing(g, 30));
		AdvisorTest.press(g, LEFT, LEFT);
		picture(g, 3);

		AdvisorTest.press(g, OK);
		assertTrue(g.getInt("CFlags", "gallerySlideShowTimer") >= 0);
		picture(g, 0);
		picture(g, 1);
		AdvisorTest.press(g, OK);
		assertEquals("stopped", -1, g.getInt("CFlags", "gallerySlideShowTimer"));
		GameDriver.sleep(3500);
		assertEquals(1, g.getInt("CFlags", "selectedPicture"));

		AdvisorTest.press(g, GameDriver.STAR);
		g.waitState(16);
		AdvisorTest.press(g, DOWN, FIRE);
		g.waitState(8);
		assertEquals("help", 6, g.getInt("CFlags", "popupID"));
		AdvisorTest.press(g, BACK);
		AdvisorTest.back(g, 16);
		AdvisorTest.press(g, DOWN, DOWN, FIRE);
		g.waitState(8);
		assertEquals("leave?", 33, g.getInt("CFlags", "popupID"));
		AdvisorTest.press(g, BACK);
		AdvisorTest.back(g, 16);
		AdvisorTest.press(g, UP, UP, UP, FIRE);
		AdvisorTest.back(g, 27);
		assertFalse("the quick menu is gone", AdvisorTest.playing(g, 34));
		assertFalse("no menu tooltip", AdvisorTest.playing(g, 64));

		AdvisorTest.press(g, GameDriver.STAR, UP, FIRE);
		g.waitState(8);
		AdvisorTest.press(g, OK);
		g.waitState(6);
	}
}
