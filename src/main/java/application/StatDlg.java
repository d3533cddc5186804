/*
 * Builds the statistics window from fixed grid rows and fills it by pushing values in, not by
 * binding. The STAT icon calls setValues before each show, and MainPane.gameOver calls it after
 * every game once the window exists, so an open window follows play. The captions come from T at
 * construction and are held in fields. reset asks for confirmation, then zeroes the Game counters
 * and redisplays them.
 */
package application;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Stage;

// ------------------------------------------------------------------------

//	the statistics window: scores, streaks, totals and trend,
//	made on first opening and kept

public class StatDlg extends Stage {

	MainPane M;
	Game G;
	Texts T;

	//	captions, relabeled by BoardPane.changeLang

	Label lblA, lblS, lblH, lblT;
	Label a1Label, a2Label, s1Label, s2Label, s3Label, h1Label, h2Label, h3Label;
	Button resetBtn;

	//	values, filled by setValues

	Label a1 = new Label(), a2 = new Label();
	Label s1 = new Label(), s2 = new Label(), s3 = new Label();
	Label h1 = new Label(), h2 = new Label(), h3 = new Label();
	Label trend = new Label();

	Font bold = Font.font(null, FontWeight.BOLD, 13);

	// ------------------------------------------------------------------------
	//
	//	constructor
	//
	// ------------------------------------------------------------------------

	public StatDlg(MainPane m) {

		M = m;
		G = M.G;
		T = M.T;
		initOwner(M.stage);
		setTitle(T.get(2));

		GridPane grid = new GridPane();
		grid.setHgap(12);
		grid.setVgap(4);
		grid.setPadding(new Insets(12));

		// Each section header spans both columns and is followed by caption and value pairs; the
		// trend sits at row 12 and the reset button at row 13.
		lblA = header(grid, 44, 0);
		a1Label = line(grid, 45, a1, 1);
		a2Label = line(grid, 46, a2, 2);
		lblS = header(grid, 47, 3);
		s1Label = line(grid, 48, s1, 4);
		s2Label = line(grid, 49, s2, 5);
		s3Label = line(grid, 50, s3, 6);
		lblH = header(grid, 51, 7);
		h1Label = line(grid, 52, h1, 8);
		h2Label = line(grid, 53, h2, 9);
		h3Label = line(grid, 54, h3, 10);
		lblT = header(grid, 55, 11);
		// A monospaced font keeps the 0 and 1 digits in even columns when the 260-pixel width
		// wraps them.
		trend.setFont(Font.font("Monospaced", 12));
		trend.setWrapText(true);
		trend.setMaxWidth(260);
		grid.add(trend, 0, 12, 2, 1);

		resetBtn = new Button(T.get(56));
		resetBtn.setOnAction(e -> reset());
		grid.add(resetBtn, 0, 13);

		setScene(new Scene(grid));
		setResizable(false);
	}

	/**
	 * Spans two columns so the header lies across both the caption column and the value column.
	 */
	Label header(GridPane grid, int text, int row) {
		Label l = new Label(T.get(text));
		l.setFont(bold);
		l.setPadding(new Insets(6, 0, 0, 0));
		grid.add(l, 0, row, 2, 1);
		return l;
	}

	/**
	 * addRow puts the caption in column 0 and the value label in column 1 of the given row.
	 */
	Label line(GridPane grid, int text, Label value, int row) {
		Label l = new Label(T.get(text));
		grid.addRow(row, l, value);
		return l;
	}

	// ------------------------------------------------------------------------
	//
	//	fill the values from the game
	//
	// ------------------------------------------------------------------------

	public void setValues() {
		a1.setText(Integer.toString(G.lastScore));
		// While newHigh holds, a marker text follows the score, e.g. highScore 1500 shows 1500
		// followed by T.get(57).
		a2.setText(G.highScore + (G.newHigh ? T.get(57) : ""));
		s1.setText(Integer.toString(G.winStreak));
		s2.setText(Integer.toString(G.lossStreak));
		// below zero the present streak counts losses
		s3.setText(Integer.toString(G.currStreak));
		h1.setText(Integer.toString(G.wins));
		h2.setText(Integer.toString(G.losses));
		// Integer division truncates: 2 wins in 3 games gives 200 / 3 = 66 %. With no games played
		// it shows 0 % rather than dividing by zero.
		int games = G.wins + G.losses;
		h3.setText((games == 0 ? 0 : G.wins * 100 / games) + " %");
		// the last 100 results, 1 a win and 0 a loss
		trend.setText(G.wlTrend);
	}

	// ------------------------------------------------------------------------
	//
	//	clear the figures after a confirmation
	//
	// ------------------------------------------------------------------------

	void reset() {
		// Any answer but Yes, including closing the dialog, which ask reports as CANCEL_CLOSE,
		// leaves the figures untouched.
		if (M.ask(T.get(68), T.get(14), false) != ButtonData.YES) return;
		G.lastScore = 0;
		G.highScore = 0;
		G.newHigh = false;
		G.wins = 0;
		G.losses = 0;
		G.winStreak = 0;
		G.lossStreak = 0;
		G.currStreak = 0;
		G.wlTrend = "";
		// Refreshes the labels so the zeros show at once.
		setValues();
	}
}
