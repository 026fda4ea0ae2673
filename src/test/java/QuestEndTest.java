/*
 * Plays a quest from its start at the school through the mall shop, the miniquiz, the bonus sniper
 * after the dinner, the end screen and the hall of fame, and checks scores, spending points and
 * record-store contents along the way. Each test is built from the private helpers. They chain
 * waits on FSM states and on fields read by reflection, such as animation frames, soft-key texts
 * and key blocking, so a key is pressed only once the screen it targets is ready. All helpers
 * share the driver in g, which stop() ends after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/** The quest after the school: shops, miniquiz, bonus sniper, end screen, hall of fame, save and continue. */
public class QuestEndTest {
	private static final int FIRE = GameDriver.FIRE, RIGHT = GameDriver.RIGHT, UP = GameDriver.UP, DOWN = GameDriver.DOWN,
			OK = GameDriver.LEFT_SOFT, MENU = GameDriver.RIGHT_SOFT;
	/**
	 * Set by a test or by toMallShop, which creates a default driver only when the test has not
	 * already started one (for example with a file record store).
	 */
	private GameDriver g;

	@After
	public void stop() {
		// Null when a test fails before any driver was started.
		if (g != null)
			g.stop();
	}

	@Test
	public void theMallShopSellsAnItemForItsPriceRefusesOneTooDearAndTheWardrobeOffersIt() {
		toMallShop();
		assertEquals("250% of the school's 16 points", 40, points());
		// The id of the item at the shop's current position, read before buying so the wardrobe
		// can be searched for it at the end.
		int top = ((int[][]) g.get("CGame", "shopAvailable"))[0][g.getInt("CGame", "crtShopItem")];
		int price = Integer.parseInt(text(g.star(44, 1)));
		// FIRE is repeated until the keys are blocked, meaning the purchase has started, and
		// shopReady then waits for it to finish.
		g.pressUntil(FIRE, g.flag("CWindowManager", "blockKeys"));
		g.waitFor("the purchase", shopReady());
		assertEquals("the price is paid", 40 - price, points());
		assertEquals("Punkte: " + points(), text(g.star(44, 2)));
		// Row 0 of the girl's availableItems now flags the bought top, which is what makes the
		// wardrobe offer it.
		assertTrue(((boolean[][]) GameDriver.of(g.get("CGirl", "theGirl"), "availableItems"))[0][top]);
		assertTrue("the next item costs more than is left", Integer.parseInt(text(g.star(44, 1))) > points());
		// Trying to buy the dearer item leads to state 30 with text 76 and back to the shop, and
		// the points stay as they were after the first purchase.
		g.leave(FIRE, 20);
		g.waitState(30);
		assertEquals("not enough points", 76, g.getInt("CFlags", "popupText"));
		waitIn(20);
		assertEquals(40 - price, points());
		g.leave(MENU, 20);
		g.waitState(8);
		// Leaving the shop after buying something shows popup 20, whose closing leads to the
		// wardrobe in state 39.
		assertEquals("after a purchase", 20, g.getInt("CFlags", "popupID"));
		closePopup(39);
		g.waitState(39);
		// At most ten RIGHT presses cycle the tops until the bought one is worn, so a missing item
		// cannot loop forever and the assertion below fails instead.
		for (int i = 0; i < 10 && ids()[3] != top; i++)
			g.press(RIGHT);
		assertEquals("the wardrobe has the bought top", top, ids()[3]);
	}

	@Test
	public void theMiniquizAfterTheMallPaysThreePointsForEachRightAnswerThenGoesOnToTheParty() {
		toMiniquiz();
		int score = g.getInt("CGame", "totalScore");
		// The first five answers are right and the last two are one answer off, giving five quiz
		// points and 5 * 3 = 15 added to the total score.
		for (int q = 0; q < 7; q++)
			answer(q, q < 5 ? 0 : 1);
		g.waitState(8);
		assertEquals("the miniquiz's end", 15, g.getInt("CFlags", "popupID"));
		assertEquals("five right answers", 5, g.getInt("CGame", "quizPoints"));
		assertEquals(score + 15, g.getInt("CGame", "totalScore"));
		closePopup(9);
		assertEquals("the party is next", 3, g.getInt("CFlags", "questDestination"));
	}

	@Test
	public void theEighthMiniquizOfASessionStillAsksSevenDifferentMiniquizQuestions() {
		g = GameDriver.toMainMenu();
		// Ids 436 + 7k for k = 0..48 run from 436 to 772, 49 ids; the range checked below ends at
		// 779 = 436 + 7 * 49, so it holds 50 ids and only 779 is unused.
		short[] used = new short[49];
		for (int k = 0; k < used.length; k++)
			used[k] = (short) (436 + 7 * k);
		// seven miniquizzes of this session have used 49 of the 50 questions: each would take a quest to play
		g.set("CGame", "usedMiniQuestions", used);
		toMiniquiz();
		Set<Integer> asked = new HashSet<Integer>();
		for (int q = 0; q < 7; q++) {
			int id = g.getInt("CGame", "quizQuestions", q);
			// Every miniquiz id has the form 436 + 7k and lies within the 50 questions; the set
			// then proves that the seven are distinct.
			assertTrue("question id " + id, id >= 436 && id <= 779 && (id - 436) % 7 == 0);
			asked.add(id);
		}
		assertEquals(7, asked.size());
	}

	@Test
	public void aQuestSavedAtTheMallWardrobeContinuesThereWithItsScoresAfterARestart() {
		// With a file record store, the save made below is still there for the second driver
		// started after g.stop().
		g = GameDriver.toMainMenu("--rms", "file");
		toMallShop();
		g.leave(MENU, 20);
		g.waitState(39);
		// Score and spending points are taken in the wardrobe (state 39), the screen the saved
		// quest should come back to.
		int score = g.getInt("CGame", "totalScore"), points = points();
		// MENU in the wardrobe opens popup 14, save and quit; closing it lands in state 6.
		g.leave(MENU, 39);
		g.waitState(8);
		assertEquals("save and quit", 14, g.getInt("CFlags", "popupID"));
		closePopup(6);
		g.stop();
		g = GameDriver.toMainMenu("--rms", "file");
		g.leave(FIRE, 4);
		continueQuest();
		g.waitState(39);
		assertEquals("the mall", 2, g.getInt("CFlags", "questDestination"));
		assertEquals(score, g.getInt("CGame", "totalScore"));
		assertEquals(points, points());
		// Only the school stage has been played, so its entry 0 in destinationsScore equals the
		// whole total.
		assertEquals(score, g.getInt("CGame", "destinationsScore", 0));
	}

	@Test
	public void aQuestSavedOnAMiniquizFeedbackContinuesWithTheFeedbackOfTheAnswerChosen() {
		toMiniquiz();
		// k is the question's index within the miniquiz questions, since their ids step by 7 from
		// 436.
		int k = (g.getInt("CGame", "quizQuestions", 0) - 436) / 7;
		choose(0, 2);
		waitForNext();
		// The feedback texts come three per question from 786; for k = 4 the third answer's
		// feedback is 786 + 12 + 2 = 800.
		assertEquals("the third answer's feedback", 786 + 3 * k + 2, feedback());
		int points = g.getInt("CGame", "quizPoints");
		// STAR leaves the miniquiz (17) for the quick menu (16).
		g.leave(GameDriver.STAR, 17);
		g.waitState(16);
		// UP is repeated until label 3 of animation 34 has font 6; FIRE on it then brings popup
		// 14, the same save-and-quit popup as in the wardrobe test.
		g.pressUntil(UP, new GameDriver.Condition() {
			public boolean holds() {
				return ((Number) GameDriver.of(g.star(34, 3), "font")).intValue() == 6;
			}
		});
		g.leave(FIRE, 16);
		g.waitState(8);
		assertEquals(14, g.getInt("CFlags", "popupID"));
		closePopup(6);
		// The same driver continues from the features menu, so the save is read back without a
		// restart.
		continueQuest();
		g.waitState(17);
		// Both the shown feedback of the chosen answer and the points earned so far are restored.
		assertEquals(786 + 3 * k + 2, feedback());
		assertEquals(points, g.getInt("CGame", "quizPoints"));
	}

	@Test
	public void aWholeQuestEndsWithTheBonusSniperUnlockingExtrasTheEndScreenAndItsNameInTheHallOfFame() {
		toMiniquiz();
		// wrong = 0 picks the right answer for all seven questions.
		for (int q = 0; q < 7; q++)
			answer(q, 0);
		closePopup(9);
		// The two remaining destinations are played, each one after its shop is left at once.
		for (int i = 0; i < 2; i++) {
			shop();
			g.leave(MENU, 20);
			g.waitState(39);
			stage();
		}
		g.waitState(8);
		assertEquals("the bonus sniper after the dinner", 32, g.getInt("CFlags", "popupID"));
		closePopup(32);
		// Extras are still locked before the sniper; Boolean.TRUE.equals also treats a null field
		// as locked.
		assertFalse(Boolean.TRUE.equals(g.get("CFlags", "isMinigameUnLocked")));
		int score = g.getInt("CGame", "totalScore");
		// Five shots, then a sleep of sniperTime seconds so the round runs out and popup 22
		// follows.
		for (int i = 0; i < 5; i++)
			g.press(FIRE);
		GameDriver.sleep(g.getInt("CGame", "sniperTime") * 1000L);
		g.waitFor("popup 22", new GameDriver.Condition() {
			public boolean holds() {
				return g.getInt("CFSM", "currentState") == 8 && g.getInt("CFlags", "popupID") == 22;
			}
		});
		assertTrue("Extras unlocked", Boolean.TRUE.equals(g.get("CFlags", "isMinigameUnLocked")));
		// The unlock is written to rmsGeneralSettings as 1, so it outlasts the session.
		assertEquals("and kept", 1, g.getInt("CRMSManager", "rmsGeneralSettings"));
		waitForNext();
		closePopup(28);
		g.waitState(28);
		score += g.getInt("CGame", "sniperPoints");
		assertEquals("the sniper's points count", score, g.getInt("CGame", "totalScore"));
		g.waitFor("the end screen's effects", new GameDriver.Condition() {
			public boolean holds() {
				// The end screen's effects are up once animation 56 has a slot.
				return g.poz(56) >= 0;
			}
		});
		g.leave(FIRE, 28);
		g.waitState(29);
		assertEquals("first in an empty hall of fame", 0, g.getInt("CFlags", "newFamousPos"));
		g.leave(OK, 29);
		g.waitState(30);
		// OK with no name typed gives text 62 in state 30, and the screen goes back to 29.
		assertEquals("empty name", 62, g.getInt("CFlags", "popupText"));
		waitIn(29);
		// Each digit key typed once gives its key's first letter, so 7, 2 and 6 type pam;
		// pressUntil stops as soon as the entry grows by one, so no digit is typed twice.
		for (final char c : "726".toCharArray())
			g.pressUntil(c, new GameDriver.Condition() {
				// Read when the Condition is created, before the first press, so holds compares
				// against the length before this key.
				final int typed = typed();

				public boolean holds() {
					return typed() > typed;
				}
			});
		g.pressUntil(OK, new GameDriver.Condition() {
			public boolean holds() {
				return Boolean.FALSE.equals(g.get("CFlags", "isInEditMode"));
			}
		});
		assertTrue(text(g.star(54, 0)).startsWith("pam."));
		byte[] row = ((byte[][]) g.get("CRMSManager", "rmsFamous"))[0];
		assertEquals("pam", new String(row, 0, 3));
		// The score is kept in bytes 8 and 9, low byte first: a score of 300 is stored as 44 and
		// 1, and 44 + (1 << 8) = 300.
		assertEquals(score, (row[8] & 0xff) + ((row[9] & 0xff) << 8));
		g.leave(MENU, 29);
		g.waitState(6);
		// Byte 0 of the quest record is -1 once the quest has ended, so no saved quest is left to
		// continue.
		assertEquals("the quest is over", -1, ((byte[]) g.get("CRMSManager", "rmsQuest"))[0]);
		// DOWN moves one menu item at a time through indexes 1 to 4; FIRE on item 4 then leads to
		// state 35.
		for (int i = 1; i <= 4; i++)
			g.pressUntil(DOWN, menuItem(i));
		g.leave(FIRE, 6);
		g.waitState(35);
	}

	/** A new quest through the school stage to the mall shop, its intro played. */
	private void toMallShop() {
		// Tests that need a particular record store start g themselves before calling this.
		if (g == null)
			g = GameDriver.toMainMenu();
		g.leave(FIRE, 4);
		g.waitState(6);
		g.leave(FIRE, 6);
		g.waitState(8);
		// The popups over states 9 and 10 are closed in turn, then the choices in 10 and 11 lead
		// to the wardrobe's popup over 39.
		closePopup(9);
		g.waitState(8);
		closePopup(10);
		g.leave(FIRE, 10);
		g.waitState(11);
		g.leave(FIRE, 11);
		g.waitState(8);
		closePopup(39);
		// The school stage is played, which ends in the mall's shop.
		stage();
		shop();
	}

	/** On through the mall (the shop left at once) to the miniquiz's first question, past popup 8. */
	private void toMiniquiz() {
		toMallShop();
		g.leave(MENU, 20);
		g.waitState(39);
		stage();
		g.waitState(8);
		// Popup 8 appears only on the miniquiz's first visit; closing it enters the miniquiz in
		// state 17.
		assertEquals("the miniquiz's first visit", 8, g.getInt("CFlags", "popupID"));
		closePopup(17);
		at(0, 5);
	}

	/** From the wardrobe through beauty, destination, jury and feedback to the status, and on with OK. */
	private void stage() {
		g.leave(FIRE, 39);
		g.waitState(13);
		// In state 13, FIRE is repeated until isSecondScreen is set, and only then is state 13
		// left with FIRE.
		g.pressUntil(FIRE, g.flag("CFlags", "isSecondScreen"));
		g.leave(FIRE, 13);
		g.waitState(14);
		g.leave(FIRE, 14);
		g.waitState(15);
		g.leave(FIRE, 15);
		g.waitState(18);
		// In state 18, FIRE is repeated until the left soft key's event is 66, and only then is
		// the state left.
		g.pressUntil(FIRE, new GameDriver.Condition() {
			public boolean holds() {
				return soft("softLeftEvent") == 66;
			}
		});
		g.leave(FIRE, 18);
		g.waitState(19);
		// State 19 is left only after the score's count-up has finished.
		g.waitFor("the count-up", g.flag("CFlags", "isScoreFinished"));
		g.leave(FIRE, 19);
	}

	private void shop() {
		g.waitState(20);
		g.waitFor("the shop", shopReady());
	}

	/** The shop's intro is over (animation 44 at frame 9) and no purchase plays. */
	private GameDriver.Condition shopReady() {
		return new GameDriver.Condition() {
			public boolean holds() {
				// The shop is ready once animation 44 is at frame 9, animation 45 has no slot and
				// the keys are not blocked; Boolean.FALSE.equals also treats a null blockKeys as
				// not ready.
				return g.poz(44) >= 0 && g.getInt("CAnimation", "currentFrames", g.poz(44)) == 9 && g.poz(45) < 0
						&& Boolean.FALSE.equals(g.get("CWindowManager", "blockKeys"));
			}
		};
	}

	/** Answers question q with the right answer plus wrong (txt.txt: answer k%3 of question k is right), then Next. */
	private void answer(final int q, int wrong) {
		// Example: id 450 gives k = 2, so answer 2 is right, and with wrong = 1 answer (2 + 1) % 3
		// = 0 is chosen.
		choose(q, ((g.getInt("CGame", "quizQuestions", q) - 436) / 7 + wrong) % 3);
		waitForNext();
		// FIRE is repeated until the question index has moved past q, rather than relying on a
		// single press.
		g.pressUntil(FIRE, new GameDriver.Condition() {
			public boolean holds() {
				return g.getInt("CGame", "quizCrtQuestionId") > q;
			}
		});
	}

	/** Shows the answers of question q and selects answer a. */
	private void choose(final int q, final int a) {
		at(q, 5);
		// DOWN is repeated until the answers frame 6 of the same question shows.
		g.pressUntil(DOWN, frame(q, 6));
		for (int i = 1; i <= a; i++) {
			final int n = i;
			// The selection moves one RIGHT at a time, each waiting until quizCrtAnswer is i, so
			// answer a is reached without overshooting.
			g.pressUntil(RIGHT, new GameDriver.Condition() {
				public boolean holds() {
					return g.getInt("CGame", "quizCrtAnswer") == n;
				}
			});
		}
		// FIRE is repeated until the left soft key no longer shows text 37, which marks the answer
		// as taken.
		g.pressUntil(FIRE, new GameDriver.Condition() {
			public boolean holds() {
				return soft("softLeft") != 37;
			}
		});
	}

	/** Waits for question q (0-based) of the miniquiz on frame f of animation 4 (5 the question, 6 the answers). */
	private void at(int q, int f) {
		g.waitFor("question " + q + ", frame " + f, frame(q, f));
	}

	private GameDriver.Condition frame(final int q, final int f) {
		return new GameDriver.Condition() {
			public boolean holds() {
				// The miniquiz runs in state 17, and poz(4) gives the slot whose frame is read.
				return g.getInt("CFSM", "currentState") == 17 && g.getInt("CGame", "quizCrtQuestionId") == q
						&& g.getInt("CAnimation", "currentFrames", g.poz(4)) == f;
			}
		};
	}

	/** Waits for the left soft key OK (text 30). */
	private void waitForNext() {
		g.waitFor("OK", new GameDriver.Condition() {
			public boolean holds() {
				return soft("softLeft") == 30;
			}
		});
	}

	/** Quest in the features menu, and Yes on popup 13. */
	private void continueQuest() {
		g.waitState(6);
		g.leave(FIRE, 6);
		g.waitState(8);
		assertEquals("continue?", 13, g.getInt("CFlags", "popupID"));
		// FIRE is repeated until the popup closes, which starts the saved quest.
		g.pressUntil(FIRE, closing());
	}

	private GameDriver.Condition menuItem(final int i) {
		return new GameDriver.Condition() {
			public boolean holds() {
				return g.getInt("CFlags", "menuIDX") == i;
			}
		};
	}

	/** Closes the popup, waits to be in state s. */
	private void closePopup(int s) {
		g.pressUntil(FIRE, closing());
		waitIn(s);
	}

	/** The popup plays backwards (it blocks the keys) or is gone. */
	private GameDriver.Condition closing() {
		return new GameDriver.Condition() {
			public boolean holds() {
				// The condition holds once state 8 is left or the keys are blocked, so FIRE is not
				// pressed again while the popup plays backwards.
				return g.getInt("CFSM", "currentState") != 8 || Boolean.TRUE.equals(g.get("CWindowManager", "blockKeys"));
			}
		};
	}

	private void waitIn(final int s) {
		g.waitFor("state " + s, new GameDriver.Condition() {
			public boolean holds() {
				return g.getInt("CFSM", "currentState") == s;
			}
		});
		// A further 300 ms lets the new screen settle before the next key.
		GameDriver.sleep(300);
	}

	private int soft(String field) {
		// Reads a numeric field of the window manager's soft-key bar, such as its text or its
		// event.
		return ((Number) GameDriver.of(g.get("CWindowManager", "softKeyBar"), field)).intValue();
	}

	private int feedback() {
		return ((Number) GameDriver.of(g.star(4, 0), "txtIndex")).intValue();
	}

	private int typed() {
		// The length of the entry typed in the first element of the window manager's extraList.
		return ((Number) GameDriver.of(Array.get(g.get("CWindowManager", "extraList"), 0), "entryLength")).intValue();
	}

	private int points() {
		return g.getInt("CGame", "spendingPoints");
	}

	private byte[] ids() {
		return (byte[]) GameDriver.of(g.get("CGirl", "theGirl"), "girlContentIDFar");
	}

	private static String text(Object label) {
		// The label's bytes are decoded with the platform's default charset.
		return new String((byte[]) GameDriver.of(label, "text"));
	}
}
