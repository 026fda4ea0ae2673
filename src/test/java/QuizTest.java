/*
 * Drives the quiz (state 7) from the main menu and checks how its answers add up to a result and
 * how the back key undoes an answer. toQuiz and at are static so that ShellTest can also use them
 * to reach a quiz. answer finds the answer worth the wanted points from the question's id.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuizTest {
	/** Main menu, Spielen, Quiz, past popup 7: the question frame of the first question. */
	static GameDriver toQuiz() {
		GameDriver g = GameDriver.toMainMenu();
		g.press(GameDriver.FIRE);
		g.waitState(6);
		g.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
		g.waitState(8);
		assertEquals("popup 7 on the first visit", 7, g.getInt("CFlags", "popupID"));
		g.press(GameDriver.FIRE);
		at(g, 0, 5);
		return g;
	}

	/** Waits for question q (0-based) on frame f of animation 4 (5 the question, 6 the answers). */
	static void at(final GameDriver g, final int q, final int f) {
		g.waitFor("question " + q + ", frame " + f, new GameDriver.Condition() {
			public boolean holds() {
				// The question shows in the animation slot 0 as animation 4, with frame 5 for the
				// question and 6 for its answers.
				return g.getInt("CFSM", "currentState") == 7 && g.getInt("CGame", "quizCrtQuestionId") == q
						&& g.getInt("CAnimation", "aniIndexes", 0) == 4 && g.getInt("CAnimation", "currentFrames", 0) == f;
			}
		});
	}

	/** Answers the current question with the answer worth the given points (txt.txt: in question k, answer k%4 is worth 2, (k+1)%4 1). */
	static void answer(GameDriver g, int points) {
		int q = g.getInt("CGame", "quizCrtQuestionId");
		// Quiz question ids step by 9 from 163, so k is the question's index in the text.
		int k = (g.getInt("CGame", "quizQuestions", q) - 163) / 9;
		g.press(GameDriver.DOWN);
		// The number of RIGHT presses is (k + 2 - points) % 4: for k = 5 that is 1 for 2 points, 2
		// for 1 point and 3 for none, which matches the rule above; the sum is never negative
		// because points is at most 2.
		for (int a = (k + 2 - points) % 4; a > 0; a--)
			g.press(GameDriver.RIGHT);
		g.press(GameDriver.FIRE);
	}

	@Test
	public void fifteenAnswersAddTheirPointsAndShowTheResultTheyEarned() {
		GameDriver g = toQuiz();
		for (int q = 0; q < 15; q++) {
			// Nine answers worth 2, two worth 1 and four worth nothing: 18 + 2 = 20 points.
			answer(g, q < 9 ? 2 : q < 11 ? 1 : 0);
			// After the fifteenth answer no question follows, and the result text screen appears
			// in state 5.
			if (q < 14)
				at(g, q + 1, 5);
		}
		g.waitState(5);
		assertEquals(20, g.getInt("CGame", "quizPoints"));
		assertEquals("20 points are below 21: text 434", 434, g.getInt("CFlags", "textScreenTextId"));
		g.press(GameDriver.RIGHT_SOFT);
		g.waitState(6);
	}

	@Test
	public void backUndoesTheLastAnswerAndItsPointsOnceThenMenuLeaves() {
		GameDriver g = toQuiz();
		answer(g, 2);
		at(g, 1, 5);
		assertEquals(2, g.getInt("CGame", "quizPoints"));
		// The right soft key returns to the question before and subtracts the points of its
		// answer.
		g.press(GameDriver.RIGHT_SOFT);
		at(g, 0, 5);
		assertEquals(0, g.getInt("CGame", "quizPoints"));
		answer(g, 1);
		at(g, 1, 5);
		assertEquals(1, g.getInt("CGame", "quizPoints"));
		g.press(GameDriver.DOWN);
		at(g, 1, 6);
		g.press(GameDriver.RIGHT_SOFT);
		at(g, 0, 5);
		assertEquals("undone from the answers too", 0, g.getInt("CGame", "quizPoints"));
		// A second undo is refused: the right soft key then brings popup 4, and FIRE leaves the
		// quiz to the features menu.
		g.press(GameDriver.RIGHT_SOFT);
		g.waitState(8);
		assertEquals("only one undo: then Menu asks to leave", 4, g.getInt("CFlags", "popupID"));
		g.press(GameDriver.FIRE);
		g.waitState(6);
	}
}
