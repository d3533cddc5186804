/*
 * Shows a game's status as a JavaFX overlay: a background image, five fixed caption labels, and
 * five value labels placed beside them at absolute pixel positions. The constructor takes the Game
 * from the main pane and builds every node once. Afterwards, callers refresh the values through
 * setAll or the single setters, which read the Game's fields at call time, and blank them with
 * clearAll. Captions are looked up by index in the main pane's text table, so they show whichever
 * language that table holds when init runs.
 */
package application;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

// ------------------------------------------------------------------------

public class ScorePanel extends Pane {

	//	allocate the background image and its
	//	labels and values, to be added

	MainPane mainPane;
	/**
	 * Assigned once in the constructor; the setters read its score, cardsLeft, flips, maxFlips,
	 * elapsedTime and gamenr fields.
	 */
	Game game;
	ImageView panel;
	Label topLeftLabel = new Label();
	Label topRightLabel = new Label();
	Label bottomLeftLabel = new Label();
	Label bottomRightLabel = new Label();
	Label bottomLabel = new Label();
	Label flips = new Label("");
	Label score = new Label("");
	Label cleft = new Label("");
	Label etime = new Label("");
	Label gamenr = new Label("");

	//	declare fonts and colors

	Font font10 = Font.font("Comic Sans MS", FontWeight.NORMAL, 10);
	Font font14 = Font.font("Comic Sans MS", FontWeight.NORMAL, 14);
	Color colTxt = Color.web("#404040");
	Color colVal = Color.BLUE;

	// ------------------------------------------------------------------------
	//
	//	constructor
	//
	// ------------------------------------------------------------------------

	public ScorePanel(MainPane m) {

		//	save mainpane referesnce, and game object ptr

		mainPane = m;
		game = mainPane.G;
		// init must run after mainPane and game are assigned, because it reads mainPane.glib and
		// mainPane.T.
		init();
	}
	
	// ------------------------------------------------------------------------
	//
	//	initialize
	//
	// ------------------------------------------------------------------------

	void init() {

		//	add score panel and add all fields

		panel = new ImageView(new Image(mainPane.glib + "scorepanel.png"));
		// The image is added first so that every label added after it is drawn on top of it.
		getChildren().add(panel);
		// Captions are set here, and again by BoardPane.changeLang when the language changes.
		// Index 69 is the "Flips left:" text.
		topLeftLabel.setText(mainPane.T.get(69));
		topLeftLabel.relocate(30,30);
		topLeftLabel.setPrefWidth(75);
		topLeftLabel.setAlignment(Pos.CENTER_RIGHT);
		topLeftLabel.setFont(font14);
		topLeftLabel.setTextFill(colTxt);
		getChildren().add(topLeftLabel);
		// In the English table, index 65 is "Score:", 64 is "Cards left:", 66 is "Time:" and 67 is
		// "Game nr: ". Each caption is right-aligned within its preferred width so its text ends
		// just before its value label.
		topRightLabel.setText(mainPane.T.get(65));
		topRightLabel.relocate(145,30);
		topRightLabel.setPrefWidth(45);
		topRightLabel.setAlignment(Pos.CENTER_RIGHT);
		topRightLabel.setFont(font14);
		topRightLabel.setTextFill(colTxt);
		getChildren().add(topRightLabel);
		bottomLeftLabel.setText(mainPane.T.get(64));
		bottomLeftLabel.relocate(30,55);
		bottomLeftLabel.setPrefWidth(75);
		bottomLeftLabel.setAlignment(Pos.CENTER_RIGHT);
		bottomLeftLabel.setFont(font14);
		bottomLeftLabel.setTextFill(colTxt);
		getChildren().add(bottomLeftLabel);
		bottomRightLabel.setText(mainPane.T.get(66));
		bottomRightLabel.relocate(145,55);
		bottomRightLabel.setPrefWidth(45);
		bottomRightLabel.setAlignment(Pos.CENTER_RIGHT);
		bottomRightLabel.setFont(font14);
		bottomRightLabel.setTextFill(colTxt);
		getChildren().add(bottomRightLabel);
		bottomLabel.setText(mainPane.T.get(67));
		bottomLabel.relocate(30,80);
		bottomLabel.setPrefWidth(100);
		bottomLabel.setAlignment(Pos.CENTER_RIGHT);
		bottomLabel.setFont(font10);
		bottomLabel.setTextFill(colTxt);
		getChildren().add(bottomLabel);

		//	add empty texts for now
		
		flips.setFont(font14);
		flips.setTextFill(colVal);
		flips.relocate(110,30);
		getChildren().add(flips);
		score.setFont(font14);
		score.setTextFill(colVal);
		score.relocate(193,30);
		getChildren().add(score);
		cleft.setFont(font14);
		cleft.setTextFill(colVal);
		cleft.relocate(110,55);
		getChildren().add(cleft);
		etime.setFont(font14);
		etime.setTextFill(colVal);
		etime.relocate(193,55);
		getChildren().add(etime);
		gamenr.setFont(font10);
		gamenr.setTextFill(colVal);
		gamenr.relocate(130,80);
		getChildren().add(gamenr);
	}

	// ------------------------------------------------------------------------
	//
	//	clear all data
	//
	// ------------------------------------------------------------------------

	public void clearAll() {
		// Only the value labels are blanked; the captions stay visible.
		score.setText("");
		cleft.setText("");
		flips.setText("");
		etime.setText("");
		gamenr.setText("");
	}

	// ------------------------------------------------------------------------
	//
	//	set all data
	//
	// ------------------------------------------------------------------------

	public void setAll() {
		setScore();
		setCleft();
		setFlips();
		setTime();
		gamenr.setText(Integer.toString(game.gamenr));
	}

	// ------------------------------------------------------------------------
	//
	//	set new score
	//
	// ------------------------------------------------------------------------

	public void setScore() {
		// The card count is refreshed along with the score, so calling setScore alone also updates
		// cleft.
		score.setText(Integer.toString(game.score));
		cleft.setText(Integer.toString(game.cardsLeft));
	}

	// ------------------------------------------------------------------------
	//
	//	set card count
	//
	// ------------------------------------------------------------------------

	public void setCleft() {
		cleft.setText(Integer.toString(game.cardsLeft));
	}

	// ------------------------------------------------------------------------
	//
	//	set flips
	//
	// ------------------------------------------------------------------------

	public void setFlips() {
		// Shows remaining flips over allowed flips: with maxFlips 3 and flips 1, this reads "2/3".
		flips.setText(String.format("%d/%d",game.maxFlips-game.flips,game.maxFlips));
	}

	// ------------------------------------------------------------------------
	//
	//	set elapsed time
	//
	// ------------------------------------------------------------------------

	public void setTime() {
		// Converts seconds to m:ss with zero-padded seconds, so 125 gives "2:05". Minutes are not
		// wrapped into hours, so 3700 gives "61:40".
		int secs = game.elapsedTime;
		int mins = secs / 60;
		secs %= 60;
		etime.setText(String.format("%d:%02d",mins,secs));
	}

}
