/*
 * Tests resizing: columns and placers move with the wider scene, a long column is squeezed to fit,
 * and the window size is kept across restarts.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ResizeTest extends FxTest {

	/**
	 * Sets the stage size, then waits until M reports the same scene size.
	 */
	void resize(double w, double h) {
		run(() -> {
			stage.setWidth(w);
			stage.setHeight(h);
		});
		waitFor(() -> M.sceneW == w && M.sceneH == h);
	}

	@Test
	void aCardDropsOnColumnNineOfAWiderBoard() {
		start();
		deal();
		resize(1400, 700);
		BoardPane B = M.B;
		assertEquals(300, M.diffW, 0.01);
		double x9 = B.colX + 9 * B.dX;
		// For 300 extra pixels, colX is 300 / 4.12 + 106 ≈ 178.8 and dX is 300 / 14 + 90 ≈ 111.4,
		// so column 9 is at about 1181.7.
		assertEquals(300 / 4.12 + 106 + 9 * (300 / 14.0 + 90), x9, 0.01);
		assertEquals(x9 - 6, B.cPlacers[9].getLayoutX(), 0.01);
		assertEquals(x9, last(9).getLayoutX(), 0.01);
		assertEquals(10, M.scorePanel.getLayoutX(), 0.01);

		toColumn(find('H', 9), 9);
		Card y = find('H', 8);
		toColumn(y, 4);
		press(y);
		// The drop lands 20 pixels inside column 9, proving that the widened column still accepts
		// drops.
		drag(y, x9 + 20, B.colY + 100);
		assertSame(y, last(9));
	}

	@Test
	void aLongColumnSqueezesToTheNewHeight() {
		start();
		deal();
		run(() -> {
			while (G.cols.get(0).size() < 20) {
				Card c = G.bank.remove(G.bank.size() - 1);
				c.col = 0;
				G.cardToColumn(c, false);
			}
			M.B.adjustCardSpace(0);
		});
		resize(1100, 620);
		ArrayList<Card> col = G.cols.get(0);
		// With 20 cards, each card gets cardSpace / 20 of vertical space, and the last card's
		// bottom, 135 pixels below its top, stays within bHeight.
		double dy = M.B.cardSpace / 20;
		assertEquals(dy, M.B.coldY[0], 0.01);
		assertEquals(M.B.colY + 19 * dy, col.get(19).getLayoutY(), 0.01);
		assertTrue(col.get(19).getLayoutY() + 135 <= M.B.bHeight);
	}

	@Test
	void theSizeIsKeptInThievesCfg() {
		start();
		resize(1300, 800);
		run(() -> G.endCleanup());
		start();
		assertEquals(1300, stage.getScene().getWidth(), 0.5);
		assertEquals(800, stage.getScene().getHeight(), 0.5);
		assertEquals(200, M.diffW, 0.01);
		// An 800-high scene gives 100 extra pixels, so colY is 100 / 3.43 + 170 ≈ 199.2.
		assertEquals(100 / 3.43 + 170, M.B.colY, 0.01);
	}
}
