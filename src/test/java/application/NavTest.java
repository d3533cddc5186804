/*
 * Tests the navigation buttons of M.navPanel: play() makes three recorded moves and keeps a board
 * snapshot before and after each one. The tests then press back, forward, reset, resume, mark and
 * go-to-mark and compare the board with those snapshots. A dealt game is set up before each test.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javafx.scene.control.Button;

class NavTest extends FxTest {

	NavPanel N;

	@BeforeEach
	void dealt() {
		start();
		deal();
		N = M.navPanel;
		run(() -> G.eTimer.stop());
	}

	/**
	 * Snapshot of score, cards left and flips, then every pile in the order columns, dump, bank,
	 * preview, each card given as its number plus '+' if turned or '-' if not. The flips label
	 * text is appended, so label and counter are checked together.
	 */
	String board() {
		return call(() -> {
			StringBuilder s = new StringBuilder(G.score + " " + G.cardsLeft + " " + G.flips);
			ArrayList<ArrayList<Card>> piles = new ArrayList<>(G.cols);
			piles.addAll(G.dump);
			piles.add(G.bank);
			piles.add(G.preview);
			for (ArrayList<Card> al : piles) {
				s.append('|');
				for (Card c : al) s.append(c.nr).append(c.turned ? '+' : '-').append(',');
			}
			return s.toString() + " " + M.scorePanel.flips.getText();
		});
	}

	void push(Button b) {
		run(() -> b.fire());
	}

	// three moves: a bank card to the preview, an ace to a dump pile, a card to a column
	ArrayList<String> play() {
		Card ace = find('S', 1);
		toColumn(ace, 3);
		toColumn(find('H', 9), 0);
		Card eight = find('H', 8);
		toColumn(eight, 2);
		ArrayList<String> states = new ArrayList<>();
		states.add(board());
		// The bank's last element is the card a click deals.
		click(call(() -> G.bank.get(G.bank.size() - 1)), 1);
		states.add(board());
		click(ace, 1);
		// A single click followed by a click with count 2 sends the ace to a dump pile; the test
		// waits until its heap is 'D'.
		click(ace, 2);
		waitFor(() -> ace.heap == 'D');
		states.add(board());
		press(eight);
		// The drop point lies inside column 0, where the hearts 9 was placed, so the hearts 8
		// lands on it.
		drag(eight, M.B.colX + 3, M.B.colY + 80);
		states.add(board());
		assertEquals(3, G.moveList.size());
		return states;
	}

	@Test
	void backAndForwardRestoreThePilesAndScore() {
		ArrayList<String> s = play();
		// Each back steps one snapshot earlier and each forward one later, e.g. from state 3 back
		// twice reaches state 1.
		push(N.backBtn);
		assertEquals(s.get(2), board());
		push(N.backBtn);
		assertEquals(s.get(1), board());
		push(N.forwardBtn);
		assertEquals(s.get(2), board());
		push(N.forwardBtn);
		assertEquals(s.get(3), board());
	}

	@Test
	void resetAndToLastState() {
		ArrayList<String> s = play();
		// Reset goes to state 0 before any move; resume jumps to the last state, 3.
		push(N.resetBtn);
		assertEquals(s.get(0), board());
		push(N.resumeBtn);
		assertEquals(s.get(3), board());
	}

	@Test
	void markAndReturnToMark() {
		ArrayList<String> s = play();
		push(N.backBtn);
		push(N.backBtn);
		// The mark is set at state 1. Go-to-mark is disabled while the game sits at the mark and
		// is enabled once resume moves away, so pressing it returns to state 1.
		push(N.markBtn);
		assertTrue(N.gomarkBtn.isDisabled());
		push(N.resumeBtn);
		assertFalse(N.gomarkBtn.isDisabled());
		push(N.gomarkBtn);
		assertEquals(s.get(1), board());
	}

	@Test
	void bankFlipUndoneAndRedone() {
		// Empties the bank into the preview so that pressing bankFlip turns the cards over; undo
		// must restore "2/2" and redo "1/2".
		run(() -> {
			while (G.bank.size() > 0) G.getOneCard();
		});
		String before = board();
		press(M.B.bankFlip);
		String after = board();
		push(N.backBtn);
		assertEquals(before, board());
		assertEquals("2/2", M.scorePanel.flips.getText());
		push(N.forwardBtn);
		assertEquals(after, board());
		assertEquals("1/2", M.scorePanel.flips.getText());
	}

	@Test
	void dumpToColumnUndoneAndRedone() {
		Card ace = find('H', 1);
		toColumn(find('H', 2), 5);
		// Puts the hearts ace onto dump pile 0 directly from code, with col 0, so that it can then
		// be dragged to column 5 onto the hearts 2.
		run(() -> {
			take(ace);
			ace.col = 0;
			G.cardToDump(ace);
			G.checkAll();
		});
		press(ace);
		// Column 5 begins at 5 * dX + colX; the extra 3 pixels and the y offset keep the drop
		// inside that column.
		drag(ace, 5 * M.B.dX + M.B.colX + 3, M.B.colY + 120);
		String after = board();
		assertEquals(ace, last(5));
		push(N.backBtn);
		assertTrue(G.dump.get(0).contains(ace));
		push(N.forwardBtn);
		assertEquals(after, board());
		assertTrue(G.dump.get(0).isEmpty());
	}

	@Test
	void buttonsFollowTheMoveList() {
		// With an empty move list all six buttons start disabled.
		Button[] all = {N.resetBtn, N.backBtn, N.markBtn, N.gomarkBtn, N.forwardBtn, N.resumeBtn};
		for (Button b : all) assertTrue(b.isDisabled());
		click(call(() -> G.bank.get(G.bank.size() - 1)), 1);
		click(call(() -> G.bank.get(G.bank.size() - 1)), 1);
		assertFalse(N.backBtn.isDisabled());
		assertFalse(N.resetBtn.isDisabled());
		assertTrue(N.forwardBtn.isDisabled());
		push(N.backBtn);
		push(N.backBtn);
		// Two backs after two moves reach the start, so back is disabled and forward enabled.
		assertTrue(N.backBtn.isDisabled());
		assertFalse(N.forwardBtn.isDisabled());
		push(N.forwardBtn);
		assertFalse(N.resumeBtn.isDisabled());
		// a new move ends the list again
		click(call(() -> G.bank.get(G.bank.size() - 1)), 1);
		assertTrue(N.forwardBtn.isDisabled());
		assertTrue(N.resumeBtn.isDisabled());
	}
}
