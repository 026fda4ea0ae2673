/*
 * Checks the shell around the game from the main menu: help and about texts, exit, options with
 * sound level and reset, the features menu's hints and locked extras, the quick menu and pausing
 * when another screen is shown. Each test starts its own GameDriver in g, and end() stops it
 * unless the MIDlet has already ended.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The game's shell as a player meets it from the main menu. */
public class ShellTest {
	static final int UP = GameDriver.UP, DOWN = GameDriver.DOWN, FIRE = GameDriver.FIRE, STAR = GameDriver.STAR;
	static final int LEFT = GameDriver.LEFT, YES = GameDriver.LEFT_SOFT, NO = GameDriver.RIGHT_SOFT;

	GameDriver g;

	@After
	public void end() {
		// Every test sets g first, and a MIDlet that ended through Exit (midletState 2) needs no
		// stop.
		if (g.getInt("CMIDlet", "midletState") != 2)
			g.stop();
	}

	@Test
	public void helpAndAboutShowTheirTextScrollAndGoBack() {
		g = GameDriver.toMainMenu();
		g.press(DOWN, DOWN, FIRE);
		g.waitState(5);
		assertEquals(146, g.getInt("CFlags", "textScreenTextId"));
		// The help opens at its top without an up arrow; one DOWN moves yOffset below 0 and shows
		// the arrow.
		assertEquals(Boolean.FALSE, GameDriver.of(g.star(3, 0), "upArrow"));
		g.press(DOWN);
		assertTrue("DOWN scrolls the help", ((Number) GameDriver.of(g.star(3, 0), "yOffset")).intValue() < 0);
		assertEquals(Boolean.TRUE, GameDriver.of(g.star(3, 0), "upArrow"));
		g.press(NO);
		g.waitState(4);
		g.press(DOWN, FIRE);
		g.waitState(5);
		assertEquals(147, g.getInt("CFlags", "textScreenTextId"));
		g.press(NO);
		g.waitState(4);
	}

	@Test
	public void exitAsksFirstAndYesEndsTheMidlet() {
		g = GameDriver.toMainMenu();
		g.press(UP);
		// UP from the main menu's first item moves to index 4, the exit.
		assertEquals(4, g.getInt("CFlags", "menuIDX"));
		g.press(FIRE);
		g.waitState(8);
		assertEquals(65, g.getInt("CFlags", "popupText"));
		// No goes back to the main menu; Yes is then chosen on the same popup.
		g.press(NO);
		g.waitState(4);
		g.press(FIRE);
		g.waitState(8);
		g.press(YES);
		g.waitFor("the end of the MIDlet", new GameDriver.Condition() {
			public boolean holds() {
				return g.getInt("CMIDlet", "midletState") == 2;
			}
		});
	}

	@Test
	public void optionsSoundLevelIsAppliedAndKeptAfterARestart() {
		g = GameDriver.toMainMenu("--rms", "file");
		g.press(DOWN, FIRE);
		g.waitState(24);
		g.press(FIRE, LEFT, LEFT);
		// Moving the slider alone leaves volIndex at 3; only YES applies the new level.
		assertEquals("not applied before Apply", 3, g.getInt("CSoundManager", "volIndex"));
		g.press(YES);
		assertEquals(1, g.getInt("CSoundManager", "volIndex"));
		g.press(NO, NO);
		g.waitState(4);
		g.stop();
		// A restart with the same file record store reads the saved level back, both into the
		// record and into the sound manager.
		g = GameDriver.start("--rms", "file");
		g.waitState(26);
		assertEquals(1, g.getInt("CRMSManager", "rmsSoundsLevel"));
		assertEquals(1, g.getInt("CSoundManager", "volIndex"));
	}

	@Test
	public void resetAsksThenWipesTheRecordStore() {
		g = GameDriver.toMainMenu();
		g.press(DOWN, FIRE);
		g.waitState(24);
		g.press(DOWN, FIRE);
		g.waitState(8);
		assertEquals(67, g.getInt("CFlags", "popupText"));
		g.press(NO);
		g.waitState(24);
		// No leaves the level at 3, while Yes resets it to 2.
		assertEquals("No keeps the level", 3, g.getInt("CRMSManager", "rmsSoundsLevel"));
		g.press(FIRE);
		g.waitState(8);
		g.press(YES);
		g.waitFor("popup 12", new GameDriver.Condition() {
			public boolean holds() {
				return g.getInt("CFlags", "popupText") == 54;
			}
		});
		g.waitState(8);
		assertEquals("the default level", 2, g.getInt("CRMSManager", "rmsSoundsLevel"));
		g.press(NO);
		g.waitState(24);
	}

	GameDriver.Condition hintShown(final String hint) {
		return new GameDriver.Condition() {
			public boolean holds() {
				// A hint counts as shown once animation 64 has a slot, has reached frame 3 and
				// carries the expected text.
				return g.poz(64) >= 0 && g.getInt("CAnimation", "currentFrames", g.poz(64)) == 3 && hint.equals(g.label(64));
			}
		};
	}

	@Test
	public void featuresMenuShowsHintsAndExtrasStayLocked() {
		g = GameDriver.toMainMenu();
		g.press(FIRE);
		g.waitState(6);
		g.waitFor("the quest's hint", hintShown("Werde in vier Runden zum Topmodel."));
		g.press(UP);
		assertEquals(4, g.getInt("CFlags", "menuIDX"));
		g.waitFor("the extras' hint", hintShown("Minispiele und Ruhmeshalle."));
		g.press(FIRE);
		g.waitState(8);
		// The extras stay locked: choosing them gives popup text 84 and returns to the features
		// menu, whose hint then shows again.
		assertEquals(84, g.getInt("CFlags", "popupText"));
		g.press(NO);
		g.waitState(6);
		g.waitFor("the hint again", hintShown("Minispiele und Ruhmeshalle."));
		g.press(GameDriver.RIGHT_SOFT);
		g.waitState(4);
	}

	void backInQuiz() {
		g.waitFor("the quiz again", new GameDriver.Condition() {
			public boolean holds() {
				// Back in the quiz state 7, with the quick menu's animation 34 gone.
				return g.getInt("CFSM", "currentState") == 7 && g.poz(34) < 0;
			}
		});
	}

	@Test
	public void quickMenuResumesHelpsSetsSoundAndLeaves() {
		g = QuizTest.toQuiz();
		g.press(STAR);
		g.waitState(16);
		assertEquals("Weiter", g.label(34));
		g.press(FIRE);
		backInQuiz();
		g.press(STAR, DOWN, FIRE);
		g.waitState(8);
		assertEquals("the quiz's help", 18, g.getInt("CFlags", "popupID"));
		g.press(NO);
		g.waitState(16);
		g.press(DOWN, FIRE);
		// The sound item opens the slider as animation 51; LEFT then YES sets volIndex to 2, and
		// NO closes the slider.
		assertTrue("the slider", g.poz(51) >= 0);
		g.press(LEFT, YES);
		assertEquals(2, g.getInt("CSoundManager", "volIndex"));
		g.press(NO);
		assertTrue(g.poz(51) < 0);
		g.press(DOWN, FIRE);
		g.waitState(8);
		// The last quick menu item leaves the quiz after popup 4, and YES goes to the features
		// menu.
		assertEquals("leave without saving", 4, g.getInt("CFlags", "popupID"));
		g.press(YES);
		g.waitState(6);
	}

	@Test
	public void hidingTheGamePausesItInTheQuickMenu() {
		g = QuizTest.toQuiz();
		Display d = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		Displayable game = d.getCurrent();
		// Another Displayable on the same Display hides the game canvas, and 500 ms later the
		// window manager is paused.
		d.setCurrent(new Form("call"));
		GameDriver.sleep(500);
		assertEquals(Boolean.TRUE, g.get("CWindowManager", "paused"));
		d.setCurrent(game);
		// Showing the game again opens the quick menu in state 16, and FIRE there resumes the quiz
		// and clears the pause.
		g.waitState(16);
		g.press(FIRE);
		backInQuiz();
		assertFalse((Boolean) g.get("CWindowManager", "paused"));
	}
}
