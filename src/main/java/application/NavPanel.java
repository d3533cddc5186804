package application;

import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

// ------------------------------------------------------------------------

//	the navigation panel: reset, back, mark, return to mark,
//	forward and to last state over the game's move list

public class NavPanel extends HBox {

	MainPane M;
	Game G;
	Button resetBtn, backBtn, markBtn, gomarkBtn, forwardBtn, resumeBtn;

	// ------------------------------------------------------------------------
	//
	//	constructor
	//
	// ------------------------------------------------------------------------

	public NavPanel(MainPane m) {

		M = m;
		G = M.G;
		setSpacing(4);

		resetBtn = button("nav_reset.png", () -> G.undoAllMoves());
		backBtn = button("nav_back.png", () -> G.undoMove());
		// The mark is the current position in the move list.
		markBtn = button("nav_mark.png", () -> G.markNr = G.moveNr);
		gomarkBtn = button("nav_gomark.png", () -> G.returnMark());
		forwardBtn = button("nav_forward.png", () -> G.redoMove());
		resumeBtn = button("nav_resume.png", () -> G.redoAllMoves());

		// hidden until a deal ends
		setVisible(false);
	}

	/**
	 * A button acts only while a game is played. After it the board is checked again and the
	 * score panel refreshed.
	 */
	Button button(String img, Runnable action) {
		Button btn = new Button(null, new ImageView(new Image(M.glib + img)));
		btn.setOnAction(e -> {
			// Presses are ignored outside play, so the board is checked only after a move-list
			// action has really run.
			if (G.game_state != Game.PLAYING) return;
			action.run();
			G.checkAll();
			M.scorePanel.setAll();
			setButtons();
		});
		getChildren().add(btn);
		return btn;
	}

	// ------------------------------------------------------------------------
	//
	//	enable the buttons the move list allows
	//
	// ------------------------------------------------------------------------

	public void setButtons() {
		// A moveNr of -1 means no move has been made. With three moves, a moveNr of 2 enables back
		// and disables forward.
		boolean back = G.moveNr >= 0;
		boolean forward = G.moveNr < G.moveList.size() - 1;
		resetBtn.setDisable(!back);
		backBtn.setDisable(!back);
		markBtn.setDisable(!back);
		// Going to the mark is disabled when no mark is set (-1), when the mark lies beyond the
		// list, and when play already stands at the mark.
		gomarkBtn.setDisable(G.markNr < 0 || G.markNr >= G.moveList.size() || G.markNr == G.moveNr);
		forwardBtn.setDisable(!forward);
		resumeBtn.setDisable(!forward);
	}
}
