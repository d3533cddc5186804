/*
 * Tests the whole application from the window: every test begins with start(), and most then
 * deal() and drive play through fire, press and answer. After each action they read the state of G
 * and the widgets of M. The exit and endCleanup tests also check what is written to Thieves.game
 * and Thieves.cfg under dir, and that a second start() reads it back.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import javafx.event.Event;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

class MainTest extends FxTest {

	@Test
	void startFansTheDeckAndShowsPlay() {
		start();
		assertTrue(M.newBtn.isVisible());
		assertEquals(M.T.get(7), M.message.getText());
		assertEquals(0, G.game_state);
		// Before the deal each of the 104 cards lies face down, fanned 6 pixels apart from
		// spreadX, so card 10 sits at spreadX + 60.
		for (int i = 0; i < 104; i++) {
			Card c = G.origdeck.get(i);
			assertFalse(c.turned);
			assertEquals(M.B.spreadX + 6 * i, c.getLayoutX(), 0.5);
		}
		assertEquals(M.B.spreadY, G.origdeck.get(0).getLayoutY(), 0.5);
		// Card 52 lies 104 pixels above card 0.
		assertEquals(M.B.spreadY - 104, G.origdeck.get(52).getLayoutY(), 0.5);
	}

	@Test
	void playDealsAndFillsTheScorePanel() {
		start();
		deal();
		assertFalse(M.newBtn.isVisible());
		for (int col = 0; col < 10; col++) {
			// Ten columns of 4 cards use 40 of the 104 cards, which leaves the 64 in the bank
			// checked next.
			assertEquals(4, G.cols.get(col).size());
		}
		assertEquals(64, G.bank.size());
		assertEquals("2/2", M.scorePanel.flips.getText());
		assertEquals("1000", M.scorePanel.score.getText());
		assertEquals("104", M.scorePanel.cleft.getText());
		assertEquals(Integer.toString(G.gamenr), M.scorePanel.gamenr.getText());
		assertTrue(M.navPanel.isVisible());
		// the clock ticks
		waitFor(() -> M.scorePanel.etime.getText().equals("0:01"));
	}

	@Test
	void rightClickHidesTheScorePanelUntilTheNextGame() {
		start();
		// A secondary-button press on the score panel hides it, and the next deal() must show it
		// again.
		fire(M.scorePanel, MouseEvent.MOUSE_PRESSED, MouseButton.SECONDARY, 1);
		assertFalse(M.scorePanel.isVisible());
		deal();
		assertTrue(M.scorePanel.isVisible());
	}

	@Test
	void quitCountsALoss() {
		start();
		deal();
		pressLater(M.quitBtn);
		// The quit confirmation is answered with M.T entry 17, the same caption that confirms exit
		// below.
		answer(M.T.get(17));
		waitFor(() -> G.game_state == Game.GAMEOVER);
		// On a loss the game-over text begins with M.T entry 9; a win in PlayTest expects entry 8.
		assertTrue(answer("OK").startsWith(M.T.get(9)));
		assertEquals(1, G.losses);
		assertEquals(-1, G.currStreak);
		assertEquals("0", G.wlTrend);
		assertFalse(M.navPanel.isVisible());
		waitFor(() -> M.newBtn.isVisible());
	}

	@Test
	void exitWithYesSavesAndTheNextStartResumes() throws Exception {
		start();
		deal();
		// Stopping the timer pins elapsedTime at 95. Three bank cards are dealt and one is undone,
		// so moveNr sits below the end of moveList. Flips is set to 1 so that the restored "1/2"
		// differs from the "2/2" of a fresh deal.
		run(() -> {
			G.eTimer.stop();
			G.elapsedTime = 95;
			G.getOneCard();
			G.getOneCard();
			G.getOneCard();
			G.undoMove();
			G.flips = 1;
		});
		// These snapshots from before exit are compared with the game resumed after the second
		// start().
		String before = call(this::board);
		ArrayList<String> moves = call(this::moves);
		int nr = G.gamenr;
		pressLater(M.exitBtn);
		answer(M.T.get(17));
		waitFor(() -> !stage.isShowing());
		assertTrue(Files.exists(dir.resolve("Thieves.game")));

		start();
		// The resumed game can start its clock, so the timer is stopped as soon as the state is
		// PLAYING; otherwise elapsedTime would move away from 95 and the board comparison would
		// fail.
		waitFor(() -> {
			boolean on = G.game_state == Game.PLAYING;
			if (on) G.eTimer.stop();
			return on;
		});
		assertEquals(nr, G.gamenr);
		assertEquals(before, call(this::board));
		assertEquals(moves, call(this::moves));
		assertEquals("1/2", M.scorePanel.flips.getText());
		// The save file is gone once the game has been resumed.
		assertFalse(Files.exists(dir.resolve("Thieves.game")));
		// Undoing every move returns the two previewed cards to the bank, which shows that the
		// undo history survived the save.
		run(() -> G.undoAllMoves());
		assertEquals(64, G.bank.size());
		assertTrue(G.preview.isEmpty());
	}

	@Test
	void exitWithCancelKeepsPlaying() {
		start();
		deal();
		pressLater(M.exitBtn);
		answer(M.T.get(19));
		assertTrue(call(() -> stage.isShowing()));
		assertFalse(Files.exists(dir.resolve("Thieves.game")));
	}

	/**
	 * Flattens score, elapsed time, flips and cards left, then the card numbers of bank, preview,
	 * the 10 columns and the 8 dump piles, each pile introduced by '|'; indexes 10 to 17 map to
	 * dump 0 to 7.
	 */
	String board() {
		StringBuilder s = new StringBuilder();
		s.append(G.score).append(' ').append(G.elapsedTime).append(' ').append(G.flips);
		s.append(' ').append(G.cardsLeft);
		for (ArrayList<Card> al : java.util.List.of(G.bank, G.preview)) {
			s.append('|');
			for (Card c : al) s.append(c.nr).append(',');
		}
		for (int i = 0; i < 18; i++) {
			s.append('|');
			for (Card c : i < 10 ? G.cols.get(i) : G.dump.get(i - 10)) s.append(c.nr).append(',');
		}
		return s.toString();
	}

	/**
	 * Lists each move up to and including moveNr, then "at" and moveNr; with moveNr at -1,
	 * subList(0, 0) gives only the "at -1" line.
	 */
	ArrayList<String> moves() {
		ArrayList<String> l = new ArrayList<>();
		for (Game.Move m : G.moveList.subList(0, G.moveNr + 1)) {
			l.add("" + m.fromHeap + m.toHeap + m.fromCol + m.toCol + ' ' + m.cnr + m.prev + m.next);
		}
		l.add("at " + G.moveNr);
		return l;
	}

	@Test
	void configWrittenAtExitIsReadBack() {
		start();
		run(() -> {
			G.wins = 3;
			G.losses = 4;
			G.wlTrend = "1011";
			stage.setX(123);
			G.endCleanup();		// what the shutdown hook runs at exit
		});
		assertTrue(Files.exists(dir.resolve("Thieves.cfg")));
		start();
		assertEquals(3, G.wins);
		assertEquals(4, G.losses);
		assertEquals("1011", G.wlTrend);
		assertEquals(123, stage.getX(), 0.5);
		assertEquals(1100, stage.getScene().getWidth(), 0.5);
	}

	@Test
	void soundPlaysOrStaysSilent() {
		start();
		run(() -> G.playSound(Game.S_WIN, true));
		// Only requires sthread to have ended by the time run returns, whether or not a sound
		// could be played.
		assertFalse(G.sthread.isAlive());
	}

	@Test
	void debugKeysPrintTheBoardAndTheMoves() {
		start();
		deal();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is captured so the F2 and F3 output can be read; the finally block restores
		// it even if firing a key fails.
		System.setOut(new PrintStream(buf, true));
		try {
			for (KeyCode k : new KeyCode[] {KeyCode.F2, KeyCode.F3}) {
				run(() -> Event.fireEvent(stage.getScene(),
						new KeyEvent(KeyEvent.KEY_PRESSED, "", "", k, false, false, false, false)));
			}
		} finally {
			System.setOut(out);
		}
		// After a fresh deal with no moves the bank holds 64 cards and moveNr is -1.
		assertTrue(buf.toString().contains("Bank size: 64"));
		assertTrue(buf.toString().contains("move nr=-1 moves=0"));
	}
}
