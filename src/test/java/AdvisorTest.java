import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.util.Arrays;

import org.junit.Test;

public class AdvisorTest {
	static final int DOWN = GameDriver.DOWN, LEFT = GameDriver.LEFT, RIGHT = GameDriver.RIGHT,
			FIRE = GameDriver.FIRE, OK = GameDriver.LEFT_SOFT, BACK = GameDriver.RIGHT_SOFT;

	/** Presses each key once the game takes keys again (a playing screen blocks them). */
	static void press(final GameDriver g, int... keys) {
		for (int k : keys) {
			g.waitFor("free keys", new GameDriver.Condition() {
				public boolean holds() {
					return Boolean.FALSE.equals(g.get("CWindowManager", "blockKeys"));
				}
			});
			g.press(k);
		}
	}

	/** Waits until the game is back in state s (closing an overlay prints no state). */
	static void back(final GameDriver g, final int s) {
		g.waitFor("back in " + s, new GameDriver.Condition() {
			public boolean holds() {
				return g.getInt("CFSM", "currentState") == s;
			}
		});
		GameDriver.sleep(300);
	}

	/** From the main menu, features item i. */
	static void features(GameDriver g, int item, int state) {
		press(g, FIRE);
		g.waitState(6);
		for (int i = 0; i < item; i++)
			press(g, DOWN);
		press(g, FIRE);
		g.waitState(state);
	}

	static void type(GameDriver g, String keys) {
		for (char c : keys.toCharArray())
			if (c == ' ')
				GameDriver.sleep(1200);
			else
				press(g, c);
	}

	static boolean playing(GameDriver g, int ani) {
		for (int i = 0; i < 10; i++)
			if (g.getInt("CAnimation", "aniIndexes", i) == ani)
				return true;
		return false;
	}

	static byte[] picture(GameDriver g, int slot) {
		return (byte[]) Array.get(g.get("CRMSManager", "rmsPictures"), slot);
	}

	static byte[] girl(GameDriver g) {
		Object girl = g.get("CGirl", "theGirl");
		try {
			return (byte[]) girl.getClass().getMethod("save").invoke(girl);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aDressedGirlInTheMallIsSavedUnderANewNameAndKeptInTheGallery() {
		GameDriver g = GameDriver.toMainMenu("--rms", "file");
		features(g, 1, 21);
		g.waitState(8);
		assertEquals("first visit explains the advisor", 9, g.getInt("CFlags", "popupID"));
		press(g, OK);
		back(g, 21);
		press(g, RIGHT, OK);
		g.waitState(43);
		press(g, RIGHT, DOWN);
		g.waitState(44);
		press(g, OK);
		g.waitState(22);
		press(g, OK, OK);
		g.waitState(23);
		press(g, RIGHT, OK);
		g.waitState(48);
		assertTrue("the mall scene", playing(g, 30));
		press(g, OK);
		g.waitState(25);

		press(g, OK);
		g.waitState(8);
		assertEquals("a built-in slot asks first", 10, g.getInt("CFlags", "popupID"));
		press(g, BACK);
		back(g, 25);
		assertFalse(Boolean.TRUE.equals(g.get("CFlags", "isInEditMode")));
		press(g, DOWN, DOWN, DOWN, DOWN, OK);
		assertTrue("an empty slot opens the name box", Boolean.TRUE.equals(g.get("CFlags", "isInEditMode")));
		press(g, OK);
		g.waitState(30);
		assertEquals("empty name", 62, g.getInt("CFlags", "popupText"));
		back(g, 25);
		type(g, "62555 555");
		press(g, OK);
		g.waitState(30);
		assertEquals("the name of built-in picture 1", 63, g.getInt("CFlags", "popupText"));
		back(g, 25);
		press(g, LEFT, LEFT);
		type(g, "999 2");
		press(g, OK);
		g.waitState(30);
		assertEquals("saved", 56, g.getInt("CFlags", "popupText"));
		g.waitState(6);
		byte[] saved = picture(g, 4);
		assertEquals("maya    ", new String(saved, 0, 8));
		assertEquals("the mall", 2, saved[8]);
		assertEquals("the next top after 13", 14, saved[9 + 10]);

		g.stop();
		g = GameDriver.toMainMenu("--rms", "file");
		features(g, 3, 12);
		press(g, DOWN, DOWN, DOWN, DOWN, OK);
		g.waitState(27);
		assertEquals(4, g.getInt("CFlags", "selectedPicture"));
		assertTrue("in the mall", playing(g, 30));
		assertTrue("kept", Arrays.equals(saved, picture(g, 4)));
		assertTrue("the girl wears it", Arrays.equals(Arrays.copyOfRange(saved, 9, 39), girl(g)));
		press(g, RIGHT);
		GalleryTest.picture(g, 0);
	}
}
