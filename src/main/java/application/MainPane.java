package application;

import java.awt.Point;
import java.io.File;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Stage;

// ------------------------------------------------------------------------

//	the main window: background, icon bar, board, score panel,
//	navigation panel and message line

public class MainPane extends Pane {

	// scene size at which the board's offsets (diffW, diffH) are zero
	static final double baseW = 1100;
	static final double baseH = 700;

	Stage stage;
	Texts T;
	Game G;
	BoardPane B;
	ScorePanel scorePanel;
	NavPanel navPanel;
	StatDlg statDlg;
	AboutDlg aboutDlg;
	HelpDlg help;
	SettingsDlg settingsDlg;

	String cDir;						// folder of Thieves.cfg, Thieves.game and res/
	String glib;
	String slib;
	double sceneW = baseW;
	double sceneH = baseH;
	double iconsHeight = 50;
	double diffW, diffH;
	Point wPos = new Point(40, 40);

	Cursor hand = Cursor.HAND;
	Cursor nohand = Cursor.DEFAULT;

	ImageView background = new ImageView();
	ImageView newBtn, quitBtn, statBtn, settingsBtn, aboutBtn, exitBtn;
	Image[] quitImg = new Image[2];
	Label message = new Label();

	// ------------------------------------------------------------------------
	//
	//	constructor
	//
	// ------------------------------------------------------------------------

	public MainPane(Stage s) {

		stage = s;
		// The working directory is used, with a trailing separator. FxTest points user.dir at a
		// temporary folder before a start, so each run reads and writes its own files.
		cDir = System.getProperty("user.dir") + File.separator;
		// glib is a file: URL for Image, while slib is a plain path for java.io.File.
		glib = "file:" + cDir + "res/glib/";
		slib = cDir + "res/sounds/";

		//	texts first, then the game (reads Thieves.cfg, sets the language),
		//	then the panels, and the board last

		T = new Texts();
		G = new Game(this);
		// These are worked out after Game is built and are zero at the base size. A 1300 by 800
		// scene gives diffW 200 and diffH 100.
		diffW = sceneW - baseW;
		diffH = sceneH - baseH;

		// Binding the background to the pane's size makes it stretch with the window.
		background.fitWidthProperty().bind(widthProperty());
		background.fitHeightProperty().bind(heightProperty());

		// Both images of the quit icon are loaded here. The button starts with quit_en.png.
		quitImg[0] = new Image(glib + "quit_en.png");
		quitImg[1] = new Image(glib + "quit_sv.png");
		// Each id must match a case label in pressedHandler. The index sets x as 10 + 48 * i, so
		// index 5 is at 250.
		newBtn = iconButton("new.png", "NEW", 0);
		quitBtn = iconButton("quit_en.png", "QUIT", 1);
		statBtn = iconButton("stat.png", "STAT", 2);
		settingsBtn = iconButton("settings.png", "SETTINGS", 3);
		aboutBtn = iconButton("about.png", "ABOUT", 4);
		exitBtn = iconButton("exit.png", "EXIT", 5);
		newBtn.setVisible(false);

		message.relocate(310, 15);
		message.setFont(Font.font("Comic Sans MS", FontWeight.BOLD, 14));
		message.setTextFill(Color.WHITE);

		scorePanel = new ScorePanel(this);
		scorePanel.relocate(10, 0);
		// The panel stays 120 px above the pane's bottom as the window's height changes.
		scorePanel.layoutYProperty().bind(heightProperty().subtract(120));
		// a right-click takes the panel out of the way until the next game
		scorePanel.setOnMousePressed(e -> {
			if (e.getButton() == MouseButton.SECONDARY) scorePanel.setVisible(false);
		});

		navPanel = new NavPanel(this);
		navPanel.relocate(760, 7);

		B = new BoardPane(this);
		B.relocate(0, iconsHeight);

		// The order of the children is the paint order, so the background is at the back and the
		// message line is on top.
		getChildren().addAll(background, B, scorePanel, navPanel, newBtn, quitBtn, statBtn,
				settingsBtn, aboutBtn, exitBtn, message);
		showBackground();
		// installs the tooltips and captions of the language in force
		B.changeLang(G.lang);
	}

	/**
	 * The handler is added as a filter, so it runs in the capture phase, before any handler on the
	 * node itself.
	 */
	ImageView iconButton(String img, String id, int i) {
		ImageView btn = new ImageView(new Image(glib + img));
		btn.setId(id);
		btn.relocate(10 + i * 48, 5);
		btn.setCursor(hand);
		btn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		return btn;
	}

	// ------------------------------------------------------------------------
	//
	//	the mouse handler of the icon bar and the board's FLIP and DUMP images
	//
	// ------------------------------------------------------------------------

	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent e) {

			// Presses with the right and middle buttons are ignored.
			if (e.getButton() != MouseButton.PRIMARY) return;
			boolean playing = G.game_state == Game.PLAYING;

			// The action is picked by the source node's id. An id with no matching case does
			// nothing.
			switch (((Node) e.getSource()).getId()) {
				case "FLIP":
					// Flipping acts only during play, and the flip count shown is refreshed
					// afterwards.
					if (playing) {
						G.flipBank();
						scorePanel.setFlips();
					}
					break;
				case "DUMP":
					G.sendToDump();
					break;
				case "NEW":
					newGame();
					break;
				case "QUIT":
					// Quitting is offered only during play. The game then ends as a loss through
					// goTimer, the same way DialogTest ends a game.
					if (playing && ask(T.get(13), T.get(14), false) == ButtonData.YES) {
						G.game_state = Game.LOSS;
						G.goTimer.play();
					}
					break;
				case "STAT":
					// Each window is made on first use and then reused. The statistics are
					// refilled at every opening.
					if (statDlg == null) statDlg = new StatDlg(MainPane.this);
					statDlg.setValues();
					statDlg.show();
					break;
				case "SETTINGS":
					if (settingsDlg == null) settingsDlg = new SettingsDlg(MainPane.this);
					settingsDlg.show();
					break;
				case "ABOUT":
					if (aboutDlg == null) aboutDlg = new AboutDlg(MainPane.this);
					aboutDlg.show();
					break;
				case "EXIT":
					if (mayExit()) stage.close();
					break;
			}
		}
	};

	// debug dumps of the board and the move list
	public void keyPressed(KeyEvent e) {
		if (e.getCode() == KeyCode.F2) G.testFunc1();
		if (e.getCode() == KeyCode.F3) G.listMoves();
	}

	/**
	 * Asks a question with Yes and No (and Cancel) in the language in force, and returns the
	 * answer's ButtonData. Closing the dialog counts as No, or Cancel where there is one.
	 */
	public ButtonData ask(String text, String title, boolean cancel) {
		// The captions of Yes, No and Cancel come from the texts of the language in force, while
		// the ButtonData stays fixed.
		Alert a = new Alert(Alert.AlertType.CONFIRMATION, text,
				new ButtonType(T.get(17), ButtonData.YES), new ButtonType(T.get(18), ButtonData.NO));
		if (cancel) a.getButtonTypes().add(new ButtonType(T.get(19), ButtonData.CANCEL_CLOSE));
		a.initOwner(stage);
		a.setTitle(title);
		a.setHeaderText(null);
		// An empty result becomes CANCEL_CLOSE. Callers testing for YES take that as No, and
		// mayExit takes it as staying.
		return a.showAndWait().map(ButtonType::getButtonData).orElse(ButtonData.CANCEL_CLOSE);
	}

	// ------------------------------------------------------------------------
	//
	//	game start and end
	//
	// ------------------------------------------------------------------------

	public void newGame() {
		newBtn.setVisible(false);
		scorePanel.setVisible(true);
		showMessage("");
		G.initGame();
	}

	public void gameOver() {

		// The state is recorded first, so the currStreak tested below and the statistics refreshed
		// below already include this game.
		G.recordState();
		boolean won = G.game_state == Game.WIN;
		Alert a = new Alert(Alert.AlertType.INFORMATION);
		a.initOwner(stage);
		a.setTitle(stage.getTitle());
		a.setHeaderText(T.get(won ? 8 : 9));
		// Header 8 or 9 is shown, with one of ten texts at random: 70 to 79 after a win, 80 to 89
		// after a loss.
		a.setContentText(T.get((won ? 70 : 80) + G.rn.nextInt(10)));
		if (won) {
			G.playSound(Game.S_WIN, false);
		} else {
			// Because recordState has run, a streak of -2 or less means at least the second loss
			// in a row.
			G.playSound(G.currStreak < -1 ? Game.S_LOSSMORE : Game.S_LOSS, false);
		}
		// Once the state is no longer PLAYING, the QUIT and FLIP presses and the navigation
		// buttons stop acting.
		G.game_state = Game.GAMEOVER;
		navPanel.setVisible(false);
		B.clearMarkers();
		if (statDlg != null) statDlg.setValues();
		B.spreadCards(true);
		// show does not block, so the fan of cards runs while the alert is open.
		a.show();
	}

	/**
	 * Asks whether to save a game being played: Yes saves it, Cancel keeps playing. Returns
	 * whether the program may end.
	 */
	public boolean mayExit() {
		if (G.game_state == Game.PLAYING) {
			ButtonData r = ask(T.get(16), T.get(15), true);
			// CANCEL_CLOSE covers both the Cancel button and closing the question. No goes on to
			// exit without saving.
			if (r == ButtonData.CANCEL_CLOSE) return false;
			if (r == ButtonData.YES) G.saveGame();
		}
		return true;
	}

	// ------------------------------------------------------------------------
	//
	//	message line, background and window size
	//
	// ------------------------------------------------------------------------

	public void showMessage(String s) {
		message.setText(s);
	}

	public void showBackground() {
		// The image is loaded only when the number has changed. bgnr then records it, so calling
		// again with the same number loads nothing.
		if (G.newbgnr != G.bgnr) {
			background.setImage(new Image("file:" + cDir + "res/backgrounds/bg" + G.newbgnr + ".png"));
			G.bgnr = G.newbgnr;
		}
	}

	public void sceneResized(double w, double h) {
		// While resizing is off, size changes are ignored and diffW and diffH keep their last
		// values.
		if (!G.resizeSw) return;
		sceneW = w;
		sceneH = h;
		diffW = w - baseW;
		diffH = h - baseH;
		B.resizeBoard();
	}
}
