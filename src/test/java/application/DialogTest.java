/*
 * Tests the statistics, about and help windows by starting the full program through FxTest and
 * pressing its icon bar. endGame deals, forces a win or a loss, plays goTimer as the Quit icon
 * does, answers the game-over alert and then waits for the New button. Each call therefore adds
 * one more recorded result. The checks cover the figures after a win and then a loss, reset
 * answered No and then Yes, and relabeling after a language switch.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import javafx.application.Platform;

/**
 * The statistics window and the help and about window with its help window.
 */
class DialogTest extends FxTest {

	void endGame(int state) {
		deal();
		run(() -> {
			G.game_state = state;
			G.goTimer.play();
		});
		answer("OK");
		waitFor(() -> M.newBtn.isVisible());
	}

	@Test
	void statisticsShowWhatRecordStateLeft() {
		start();
		endGame(Game.WIN);
		int high = G.highScore;
		press(M.statBtn);
		StatDlg d = M.statDlg;
		assertTrue(d.isShowing());
		assertEquals(M.T.get(2), d.getTitle());
		// One win out of one game.
		assertEquals("100 %", d.h3.getText());
		// the open window follows the next game
		endGame(Game.LOSS);
		// After the loss: last score 0, one win streak and one loss streak, current streak -1, and
		// trend 10, the win followed by the loss.
		assertEquals("0", d.a1.getText());
		assertEquals(Integer.toString(high), d.a2.getText());
		assertEquals("1", d.s1.getText());
		assertEquals("1", d.s2.getText());
		assertEquals("-1", d.s3.getText());
		assertEquals("1", d.h1.getText());
		assertEquals("1", d.h2.getText());
		assertEquals("50 %", d.h3.getText());
		assertEquals("10", d.trend.getText());
	}

	@Test
	void resetClearsTheFiguresOnlyWhenConfirmed() {
		start();
		run(() -> {
			G.wins = 2;
			G.losses = 1;
			G.highScore = 1500;
			G.newHigh = true;
			G.currStreak = 2;
			G.wlTrend = "011";
		});
		press(M.statBtn);
		StatDlg d = M.statDlg;
		assertEquals("1500" + M.T.get(57), d.a2.getText());
		// Fired through runLater because ask blocks in showAndWait; answer then presses the
		// alert's button.
		Platform.runLater(() -> d.resetBtn.fire());
		// The alert has no header, so the returned text begins with null. No keeps the figures: 2
		// of 3 games still reads 66 %.
		assertEquals("null " + M.T.get(68), answer(M.T.get(18)));
		assertEquals("66 %", d.h3.getText());
		assertEquals(2, G.wins);
		Platform.runLater(() -> d.resetBtn.fire());
		answer(M.T.get(17));
		// Yes takes effect only after the alert closes, so the check polls rather than reading at
		// once.
		waitFor(() -> G.wins == 0);
		assertEquals(0, G.losses + G.highScore + G.currStreak + G.lastScore);
		assertEquals("", G.wlTrend);
		assertEquals("0", d.h1.getText());
		assertEquals("0 %", d.h3.getText());
		assertEquals("", d.trend.getText());
	}

	@Test
	void aboutOpensHelpAndBothFollowTheLanguage() {
		start();
		press(M.aboutBtn);
		AboutDlg a = M.aboutDlg;
		assertTrue(a.isShowing());
		assertTrue(a.label1.getText().contains(Game.VERSION));
		assertTrue(a.label1.getText().contains(Game.DATE));
		assertEquals(M.T.get(41), a.label2.getText());
		run(() -> a.helpBtn.fire());
		HelpDlg h = M.help;
		assertTrue(h.isShowing());
		assertEquals("ThievesFX Help", h.getTitle());
		assertTrue(h.text.getText().contains("SCORING"));

		press(M.statBtn);
		run(() -> M.B.changeLang(1));
		// changeLang(1) relabels windows already built, including the help title that HelpDlg set
		// in its constructor.
		assertEquals("Hjälp", a.helpBtn.getText());
		assertEquals(M.T.get(41), a.label2.getText());
		assertEquals("ThievesFX Hjälp", h.getTitle());
		assertEquals("Statistik", M.statDlg.getTitle());
		assertEquals("Poäng", M.statDlg.lblA.getText());
		assertEquals("Vinstandel:", M.statDlg.h3Label.getText());
	}
}
