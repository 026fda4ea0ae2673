/*
 * Plays the Extras mini-games through GameDriver after setting their unlock fields: a sniper level
 * whose record is checked in the record store and after a restart, the second sniper ending once
 * every target is hit, the puzzle solved by swaps and then lost on time, and the hall of fame fed
 * with two written rows. Each test keeps its driver in g, so the @After method stops the MIDlet
 * even when an assertion fails. Key presses wait for CWindowManager.blockKeys to clear first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ExtrasTest {
	static final int UP = GameDriver.UP, DOWN = GameDriver.DOWN, RIGHT = GameDriver.RIGHT, FIRE = GameDriver.FIRE;

	GameDriver g;

	@After
	public void stop() {
		// g stays null when a test fails before starting the MIDlet.
		if (g != null)
			g.stop();
	}

	/** From the start to the Extras menu, unlocked as the record store keeps it once the quest's sniper is played. */
	void toExtras(String... extra) {
		g = GameDriver.toMainMenu(extra);
		g.set("CRMSManager", "rmsGeneralSettings", (byte) 1);
		g.set("CFlags", "isMinigameUnLocked", true);
		g.leave(FIRE, 4);
		g.waitState(6);
		keys(g, UP, FIRE);
		g.waitState(35);
	}

	/** Presses each key once the running animation has freed the keys. */
	static void keys(final GameDriver g, int... keys) {
		for (int k : keys) {
			// Waits for blockKeys to be exactly FALSE, so a null field still counts as blocked,
			// unlike GameDriver.press.
			g.waitFor("the keys", new GameDriver.Condition() {
				public boolean holds() {
					return Boolean.FALSE.equals(g.get("CWindowManager", "blockKeys"));
				}
			});
			g.press(k);
		}
	}

	/** Waits until state s is current again, also when an overlay returns to it (which prints nothing). */
	static void in(final GameDriver g, final int s) {
		g.waitFor("state " + s, new GameDriver.Condition() {
			public boolean holds() {
				return g.getInt("CFSM", "currentState") == s;
			}
		});
		// The pause lets the state settle before the test reads or presses, as waitState also
		// does.
		GameDriver.sleep(300);
	}

	static void firesUntil(GameDriver g, String what, GameDriver.Condition c) {
		for (int i = 0; !c.holds(); i++) {
			// At most 400 FIRE presses, each after blockKeys clears, before the test fails.
			assertTrue("fired in vain for " + what, i < 400);
			keys(g, FIRE);
		}
	}

	/** A level's record as the record store keeps it (CGame.getLevelScore). */
	static int record(GameDriver g, String scores, int level) {
		// Two bytes per level, low byte first, each masked because Java bytes are signed: bytes 44
		// and 1 give 44 + 256 = 300.
		return (g.getInt("CRMSManager", scores, level * 2) & 0xff) + ((g.getInt("CRMSManager", scores, level * 2 + 1) & 0xff) << 8);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void sniper1HitScoresAndItsRecordOffersTheNextLevelAndOutlastsARestart() {
		toExtras("--rms", "file");
		keys(g, FIRE);
		g.waitState(34);
		keys(g, FIRE, FIRE);
		g.waitState(8);
		assertEquals("popup 32 explains", 32, g.getInt("CFlags", "popupID"));
		keys(g, FIRE);
		in(g, 32);
		// The int arguments widen to the double overload, so 2 is a tolerance and any time from 38
		// to 42 passes while the clock runs.
		assertEquals("level 1 plays 40 s", 40, g.getInt("CGame", "sniperTime"), 2);
		firesUntil(g, "a hit", new GameDriver.Condition() {
			public boolean holds() {
				return g.getInt("CGame", "sniperPoints") > 0;
			}
		});
		// stands in for the rest of the 40 s
		g.set("CGame", "sniperTime", 1);
		g.waitState(8);
		int points = g.getInt("CGame", "sniperPoints");
		assertEquals("a new record", 27, g.getInt("CFlags", "popupID"));
		assertEquals(points, record(g, "rmsSniper1Scores", 0));
		GameDriver.sleep(2000);
		keys(g, FIRE);
		in(g, 32);
		assertEquals("Yes goes on at level 2", 1, g.getInt("CGame", "sniper1Level"));
		assertEquals(30, g.getInt("CGame", "sniperTime"), 2);

		g.stop();
		// start instead of toMainMenu: the record is read in state 26 of a new run that uses the
		// same file store.
		g = GameDriver.start("--rms", "file");
		g.waitState(26);
		assertEquals("the record is kept", points, record(g, "rmsSniper1Scores", 0));
	}

	@Test
	public void sniper2EndsWhenEveryTargetIsHitAndKeepsItsTime() {
		toExtras();
		keys(g, FIRE);
		g.waitState(34);
		keys(g, DOWN);
		// DOWN on the sniper menu selects the second sniper.
		assertEquals(Boolean.FALSE, g.get("CFlags", "isInFirstSniper"));
		keys(g, FIRE, FIRE);
		g.waitState(32);
		firesUntil(g, "the last target", new GameDriver.Condition() {
			public boolean holds() {
				return g.getInt("CFSM", "currentState") == 8;
			}
		});
		assertEquals(0, g.getInt("CGame", "unhitTargets"));
		assertEquals("the first time is a record", 27, g.getInt("CFlags", "popupID"));
		int time = g.getInt("CGame", "sniperTime");
		// The second sniper's clock counts up, and its time is the record kept.
		assertTrue("the clock rose", time > 0);
		assertEquals(time, record(g, "rmsSniper2Scores", 0));
	}

	/** Waits until the picture shown is cut into pieces, and returns the puzzle. */
	static Object cut(final GameDriver g) {
		// The puzzle is read once from extraList, so the wait below polls that same object.
		final Object puzzle = Array.get(g.get("CWindowManager", "extraList"), 0);
		g.waitFor("the pieces cut", new GameDriver.Condition() {
			public boolean holds() {
				try {
					return ((Number) field(puzzle, "puzzleState")).intValue() == 1 && g.getInt("CFSM", "currentState") == 33;
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		});
		return puzzle;
	}

	@Test
	public void puzzleSwappedBackIsSolvedAndTimeOutIsLost() throws Exception {
		toExtras();
		keys(g, DOWN, FIRE);
		g.waitState(34);
		keys(g, FIRE);
		g.waitState(33);
		int[][] a = (int[][]) field(cut(g), "currentPuzzleArray");
		assertEquals("3x3 at level 1", 3, a.length);
		int cursor = 0;
		// Sorts by swaps: for each place p it finds piece p at a later place q and presses FIRE on
		// p and then on q. The cursor only moves DOWN, wrapping from the last row to the first,
		// and RIGHT, wrapping within a row: from 7 to 2 it goes DOWN to 1, then RIGHT to 2.
		for (int p = 0; p < 9; p++) {
			int q = p;
			// Places before p already hold their pieces, so the search starts at p.
			while (a[q / 3][q % 3] != p)
				q++;
			if (q == p)
				continue;
			for (int to : new int[] { p, q }) {
				while (cursor / 3 != to / 3) {
					keys(g, DOWN);
					cursor = (cursor + 3) % 9;
				}
				while (cursor != to) {
					keys(g, RIGHT);
					cursor = cursor / 3 * 3 + (cursor + 1) % 3;
				}
				keys(g, FIRE);
			}
		}
		g.waitState(8);
		assertEquals("solved below level 3", 24, g.getInt("CFlags", "popupID"));
		keys(g, FIRE);
		g.waitState(33);
		// The next level cuts the picture 4x4.
		assertEquals("Yes: the next level", 4, ((Number) field(cut(g), "SIZE")).intValue());
		// stands in for the 90 s
		g.set("CGame", "puzzleTime", 1);
		g.waitState(8);
		assertEquals("time out", 26, g.getInt("CFlags", "popupID"));
		keys(g, GameDriver.RIGHT_SOFT);
		g.waitState(35);
	}

	@Test
	public void hallOfFameShowsTheSavedNamesAndTheEmptyRows() throws Exception {
		toExtras();
		// two rows as the quest's end saves them (CGame.insertNewFamous, then the typed name)
		byte[][] famous = (byte[][]) g.get("CRMSManager", "rmsFamous");
		// Each row is 8 name bytes, then the score low byte and high byte: 44, 1 is 300 and 120, 0
		// is 120.
		System.arraycopy(new byte[] { 'A', 'n', 'n', 'a', '.', '.', '.', '.', 44, 1 }, 0, famous[0], 0, 10);
		System.arraycopy(new byte[] { 'B', 'e', 'a', '.', '.', '.', '.', '.', 120, 0 }, 0, famous[1], 0, 10);
		keys(g, UP, FIRE);
		g.waitState(29);
		List<String> rows = new ArrayList<String>();
		Object[] controls = (Object[]) Array.get(g.get("CWindowManager", "aniList"), 0);
		// Only the first tops[0] controls of the first running animation are read; the CLabel ones
		// are collected in order.
		for (int i = 0; i < g.getInt("CWindowManager", "tops", 0); i++)
			if (controls[i].getClass().getSimpleName().equals("CLabel"))
				rows.add(new String((byte[]) field(controls[i], "text")));
		// As the assertions read them, names come first, scores from index 5 and ranks from index
		// 10.
		assertEquals(15, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("Anna....."));
		assertTrue(rows.get(1), rows.get(1).startsWith("Bea......"));
		assertEquals("300", rows.get(5));
		assertEquals("120", rows.get(6));
		assertEquals("an empty row", "0", rows.get(7));
		assertEquals("1.", rows.get(10));
		assertEquals("no name to type in Extras", -1, g.getInt("CFlags", "newFamousPos"));
		keys(g, GameDriver.RIGHT_SOFT);
		g.waitState(35);
	}
}
