/*
 * Checks that toMainMenu passes states 1, 26, 3, 31 and 4, that its RIGHT press raised the sound
 * level from 2 to 3 and stored it, and that DOWN moves the menu cursor.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class BootTest {
	@Test
	public void bootsThroughLoadingLogoSoundLevelAndSplashToTheMainMenu() {
		GameDriver g = GameDriver.toMainMenu();
		assertEquals(Arrays.asList(1, 26, 3, 31, 4), g.states());
		assertEquals("RIGHT raised the sound level from 2", 3, g.getInt("CSoundManager", "volIndex"));
		assertEquals("the level is kept", 3, g.getInt("CRMSManager", "rmsSoundsLevel"));
		assertEquals("the menu shows its first item", 0, g.getInt("CFlags", "menuIDX"));
		g.press(GameDriver.DOWN);
		assertEquals(1, g.getInt("CFlags", "menuIDX"));
	}
}
