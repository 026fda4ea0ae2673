/*
 * Plays the advisor feature end to end: dresses the girl in the mall, is refused a built-in slot,
 * names an empty slot by keypad typing and checks the saved bytes. It then restarts with the file
 * record store and checks that the gallery shows the same picture and dresses the girl in it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.util.Arrays;

import org.junit.Test;

public class AdvisorTest {
	static final int DOWN = GameDriver.DOWN, LEFT = GameDriver.LEFT, RIGHT = GameDriver.RIGHT,
			FIRE = GameDriver.FIRE, OK = GameDriver.LEFT_SOFT, BACK = GameDriver.RIGHT_SOFT;

	/** From the main menu, features item i. */
	static void features(GameDriver g, int item, int state) {
		// leave retries FIRE until state 4 is left, because a key can be lost to a timer tick.
		g.leave(FIRE, 4);
		g.waitState(6);
		for (int i = 0; i < item; i++)
			g.press(DOWN);
		g.press(FIRE);
		g.waitState(state);
	}

	/**
	 * A space pauses 1.2 s between two presses; other characters are pressed as their char value,
	 * which for a digit is the MIDP key code of that number key.
	 */
	static void type(GameDriver g, String keys) {
		for (char c : keys.toCharArray())
			if (c == ' ')
				GameDriver.sleep(1200);
			else
				g.press(c);
	}

	static byte[] picture(GameDriver g, int slot) {
		return (byte[]) Array.get(g.get("CRMSManager", "rmsPictures"), slot);
	}

	static byte[] girl(GameDriver g) {
		Object girl = g.get("CGirl", "theGirl");
		try {
			// save is called by reflection, as CGirl comes from the MIDlet's class loader.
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
		g.press(OK);
		g.waitState(21);
		g.press(RIGHT, OK);
		g.waitState(43);
		g.press(RIGHT, DOWN);
		g.waitState(44);
		g.press(OK);
		g.waitState(22);
		g.press(OK, OK);
		g.waitState(23);
		g.press(RIGHT, OK);
		g.waitState(48);
		assertTrue("the mall scene", g.poz(30) >= 0);
		g.press(OK);
		g.waitState(25);

		g.press(OK);
		g.waitState(8);
		assertEquals("a built-in slot asks first", 10, g.getInt("CFlags", "popupID"));
		g.press(BACK);
		g.waitState(25);
		// A null isInEditMode counts as false.
		assertFalse(Boolean.TRUE.equals(g.get("CFlags", "isInEditMode")));
		g.press(DOWN, DOWN, DOWN, DOWN, OK);
		assertTrue("an empty slot opens the name box", Boolean.TRUE.equals(g.get("CFlags", "isInEditMode")));
		g.press(OK);
		g.waitState(30);
		assertEquals("empty name", 62, g.getInt("CFlags", "popupText"));
		g.waitState(25);
		type(g, "62555 555");
		g.press(OK);
		g.waitState(30);
		assertEquals("the name of built-in picture 1", 63, g.getInt("CFlags", "popupText"));
		g.waitState(25);
		g.press(LEFT, LEFT);
		type(g, "999 2");
		g.press(OK);
		g.waitState(30);
		assertEquals("saved", 56, g.getInt("CFlags", "popupText"));
		g.waitState(6);
		// Slot 4 holds 8 name bytes padded with spaces, the scene at byte 8, and from byte 9 the
		// 30 bytes that the girl's save returns.
		byte[] saved = picture(g, 4);
		assertEquals("maya    ", new String(saved, 0, 8));
		assertEquals("the mall", 2, saved[8]);
		assertEquals("the next top after 13", 14, saved[9 + 10]);

		g.stop();
		// The same --rms file option reloads the record store written by the first run.
		g = GameDriver.toMainMenu("--rms", "file");
		features(g, 3, 12);
		g.press(DOWN, DOWN, DOWN, DOWN, OK);
		g.waitState(27);
		assertEquals(4, g.getInt("CFlags", "selectedPicture"));
		assertTrue("in the mall", g.poz(30) >= 0);
		assertTrue("kept", Arrays.equals(saved, picture(g, 4)));
		// Loading the picture puts its clothes on the girl, so save returns exactly bytes 9..38 of
		// the slot.
		assertTrue("the girl wears it", Arrays.equals(Arrays.copyOfRange(saved, 9, 39), girl(g)));
		g.press(RIGHT);
		GalleryTest.picture(g, 0);
	}
}
