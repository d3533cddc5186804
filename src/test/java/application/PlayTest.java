/*
 * Tests single moves on a dealt game: bank clicks, peeking, dragging, double clicks, the dump
 * button, bank flips, automatic dumping and the end of a game. Cards are placed with find and
 * toColumn, and the result is read from G's piles and the text of M.message.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

class PlayTest extends FxTest {

	@BeforeEach
	void dealt() {
		start();
		deal();
	}

	// the hearts 9 at the end of column 0 and the hearts 8 at the end of column 2
	Card eightUnderNine() {
		toColumn(find('H', 9), 0);
		Card y = find('H', 8);
		toColumn(y, 2);
		return y;
	}

	@Test
	void clickOnTheBankDealsOneCard() {
		// Index 63 is the last card of the 64-card bank; one click moves it face up to preview
		// index 0 at colX.
		Card top = call(() -> G.bank.get(63));
		click(top, 1);
		assertEquals(63, G.bank.size());
		assertSame(top, G.preview.get(0));
		assertTrue(top.turned);
		assertEquals(M.B.colX, top.getLayoutX(), 0.5);
	}

	@Test
	void peekShowsTheBankCardWhileHeld() {
		Card top = call(() -> G.bank.get(63));
		// A secondary press turns the bank card face up only while it is held; the release turns
		// it back and the bank keeps all 64.
		fire(top, MouseEvent.MOUSE_PRESSED, MouseButton.SECONDARY, 1);
		assertTrue(top.turned);
		fire(top, MouseEvent.MOUSE_RELEASED, MouseButton.SECONDARY, 1);
		assertFalse(top.turned);
		assertEquals(64, G.bank.size());
	}

	@Test
	void dragOntoAColumnThatTakesItOrNot() {
		Card y = eightUnderNine();
		double sx = y.getLayoutX(), sy = y.getLayoutY();
		int other = 3;
		while (G.lastcs[other] == 'H' && G.lastcv[other] == 9) other++;
		press(y);
		drag(y, other * M.B.dX + M.B.colX + 3, M.B.colY + 80);
		assertEquals("Not a legal move!", M.message.getText());
		assertSame(y, last(2));
		// After the illegal drop the card returns to its original position.
		assertEquals(sx, y.getLayoutX(), 0.5);
		assertEquals(sy, y.getLayoutY(), 0.5);

		int size = G.cols.get(0).size();
		press(y);
		drag(y, M.B.colX + 3, M.B.colY + 80);
		assertEquals(size + 1, G.cols.get(0).size());
		assertSame(y, last(0));
		// Only the legal drop was recorded as a move.
		assertEquals(1, G.moveList.size());
	}

	@Test
	void aceDraggedToADumpPileLightsItsMarker() {
		// again with resizing off, so that no resize at the start lays the markers out anew
		run(() -> {
			G.eTimer.stop();
			G.resizeSw = false;
			// endCleanup is followed by start(), so the game restarts with resizeSw false.
			G.endCleanup();
		});
		start();
		deal();
		Card ace = find('S', 1);
		toColumn(ace, 3);
		press(ace);
		assertTrue(M.B.dMarkers[0].isVisible());
		// The marker for dump pile 0 sits 31 pixels right of dumpX and 16 above cardY.
		assertEquals(M.B.dumpX + 31, M.B.dMarkers[0].getLayoutX(), 0.5);
		assertEquals(M.B.cardY - 16, M.B.dMarkers[0].getLayoutY(), 0.5);
		drag(ace, M.B.dumpX + 2 * M.B.dX, M.B.cardY);
		waitFor(() -> G.dump.get(0).contains(ace));
		// One card moved to a dump pile lowers cardsLeft from 104 to 103.
		assertEquals(103, G.cardsLeft);
	}

	@Test
	void doubleClickSendsAFittingCardToItsPileElseBack() {
		Card y = eightUnderNine();
		click(y, 1);
		click(y, 2);
		assertEquals("Not a legal move!", M.message.getText());
		assertSame(y, last(2));

		Card ace = find('H', 1);
		toColumn(ace, 4);
		click(ace, 1);
		click(ace, 2);
		waitFor(() -> G.dump.get(0).contains(ace));
	}

	@Test
	void dumpButtonSendsWhatFits() {
		Card ace = find('C', 1), two = find('C', 2);
		toColumn(ace, 5);
		toColumn(two, 6);
		press(M.B.btnDump);
		// the ace goes, and the two, or its twin, follows onto one of the clubs aces
		waitFor(() -> ace.heap == 'D' && G.dump.stream()
				.anyMatch(d -> d.size() > 1 && d.get(1).suit == 'C' && d.get(1).value == 2));
	}

	@Test
	void bankFlipUpToTheAllowedFlips() {
		// With the default of 2 flips, the first two flips return the whole preview to the bank,
		// with the first preview card on top at index 63, and the label goes to "1/2" then "0/2".
		// The third flip is refused, so the bank stays empty and M.T entry 98 is shown.
		for (int flip = 1; flip <= 3; flip++) {
			run(() -> {
				while (G.bank.size() > 0) G.getOneCard();
			});
			Card first = G.preview.get(0);
			press(M.B.bankFlip);
			if (flip <= 2) {
				assertEquals(64, G.bank.size());
				assertTrue(G.preview.isEmpty());
				assertSame(first, G.bank.get(63));
				assertEquals(M.T.get(96), M.message.getText());
				assertEquals((2 - flip) + "/2", M.scorePanel.flips.getText());
			} else {
				assertEquals(0, G.bank.size());
				assertEquals(M.T.get(98), M.message.getText());
			}
		}
	}

	@Test
	void autoRemoveSendsAFittingCardAndEnds() {
		Card ace = find('D', 1);
		// With autoDump on, placing the ace in column 7 is enough for it to reach a dump pile; the
		// test waits until toDump is empty.
		run(() -> G.autoDump = true);
		toColumn(ace, 7);
		waitFor(() -> ace.heap == 'D' && G.toDump.isEmpty());
		run(() -> G.checkAll());
		assertFalse(G.cols.get(7).contains(ace));
	}

	@Test
	void aSecondGameStartsWithAnEmptyPreview() {
		// One card is dealt to the preview before quitting, so the check after the new deal shows
		// the preview was cleared.
		click(call(() -> G.bank.get(63)), 1);
		pressLater(M.quitBtn);
		answer(M.T.get(17));
		answer("OK");
		waitFor(() -> M.newBtn.isVisible());
		deal();
		assertTrue(G.preview.isEmpty());
		assertEquals(64, G.bank.size());
	}

	@Test
	void aWinEndsTheGameOnce() {
		// Every card except origdeck index 12 goes to a dump pile: nr / 52 * 4 + si picks pile 0
		// to 3 for the first 52 cards and 4 to 7 for the rest, e.g. nr 60 with si 2 gives 1 * 4 +
		// 2 = 6. Values are sent in rising order so each pile builds from ace upward.
		Card king = G.origdeck.get(12);
		run(() -> {
			G.bank.clear();
			for (int col = 0; col < 10; col++) G.cols.get(col).clear();
			for (Card c : G.origdeck) {
				if (c != king) {
					c.col = c.nr / 52 * 4 + c.si;
				}
			}
			for (int v = 1; v <= 13; v++) {
				for (Card c : G.origdeck) {
					if (c != king && c.value == v) G.cardToDump(c);
				}
			}
			king.col = 0;
			G.cardToColumn(king, false);
			G.checkAll();
		});
		click(king, 1);
		click(king, 2);
		waitFor(() -> G.game_state == Game.GAMEOVER);
		// A win gives text starting with M.T entry 8 and is counted exactly once.
		assertTrue(answer("OK").startsWith(M.T.get(8)));
		waitFor(() -> M.newBtn.isVisible());
		assertEquals(1, G.wins);
		assertEquals("1", G.wlTrend);
		assertEquals(0, G.losses);
	}
}
