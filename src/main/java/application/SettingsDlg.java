/*
 * Builds the settings window and writes each choice straight into Game fields or into board calls,
 * so changes take effect at once with no OK step. Captions are not set as the controls are made:
 * caption() stores a text index as each Labeled's user data and collects the control, and
 * setTexts() looks every one of them up again. That lets a language change relabel the open window
 * in place. The thumbnail rows come from whatever files in res/ match the given patterns.
 */
package application;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Stage;

// ------------------------------------------------------------------------

//	the settings window: language, bank flips, markers, auto-remove,
//	sound, card deck, card back, background and window resizing

public class SettingsDlg extends Stage {

	MainPane M;
	Game G;
	Texts T;

	/**
	 * Each Labeled whose text comes from T; its user data holds the text index as an Integer.
	 */
	ArrayList<Labeled> captions = new ArrayList<>();
	ChoiceBox<String> langBox = new ChoiceBox<>();
	ChoiceBox<Integer> flipsBox = new ChoiceBox<>();
	CheckBox markBox, dumpBox, soundBox, resizeBox;
	Font bold = Font.font(null, FontWeight.BOLD, 13);

	// ------------------------------------------------------------------------
	//
	//	constructor
	//
	// ------------------------------------------------------------------------

	public SettingsDlg(MainPane m) {

		M = m;
		G = M.G;
		T = M.T;
		initOwner(M.stage);

		langBox.getItems().addAll("English", "Svenska");
		// G.lang is used as the item index, and the selected index goes back to changeLang, so the
		// item order is tied to the language numbers.
		langBox.getSelectionModel().select(G.lang);
		langBox.setOnAction(e -> {
			M.B.changeLang(langBox.getSelectionModel().getSelectedIndex());
			// Runs after changeLang so the lookups in setTexts see the language it has just put in
			// force.
			setTexts();
		});

		flipsBox.getItems().addAll(0, 1, 2, 3);
		flipsBox.setValue(G.maxFlips);
		flipsBox.setOnAction(e -> {
			// Applies at once; during play the score panel also refreshes its flip display so the
			// new limit shows.
			G.maxFlips = flipsBox.getValue();
			if (G.game_state == Game.PLAYING) M.scorePanel.setFlips();
		});

		markBox = check(29, G.markSw, () -> {
			G.markSw = markBox.isSelected();
			// Clears the markers already on the board, so none stay from before the change.
			M.B.clearMarkers();
		});
		dumpBox = check(30, G.autoDump, () -> G.autoDump = dumpBox.isSelected());
		soundBox = check(32, G.soundsw, () -> {
			G.soundsw = soundBox.isSelected();
			G.playSound(Game.S_TEST, false);
		});
		resizeBox = check(99, G.resizeSw, () -> {
			G.resizeSw = resizeBox.isSelected();
			// Applies to the running stage too; Main reads the same flag at start-up.
			M.stage.setResizable(G.resizeSw);
		});

		//	a picture of each deck folder, card back and background

		FlowPane decks = new FlowPane(6, 6);
		// Deck folders are named deck_ plus digits; each thumbnail is that deck's H01.png, and a
		// click hands the folder name to changeDeck.
		for (String name : list("", "deck_\\d+")) {
			decks.getChildren().add(thumb(name + "/H01.png", name, () -> M.B.changeDeck(name)));
		}
		FlowPane backs = new FlowPane(6, 6);
		for (String name : list("backs", ".+\\.png")) {
			// Drops the .png extension, so x.png is passed on as x.
			String back = name.substring(0, name.length() - 4);
			backs.getChildren().add(thumb("backs/" + name, back, () -> M.B.changeBack(back)));
		}
		FlowPane bgs = new FlowPane(6, 6);
		for (String name : list("backgrounds", "bg\\d+\\.png")) {
			// Removing every non-digit leaves the number, e.g. bg12.png gives 12; the regex
			// guarantees at least one digit for parseInt.
			int nr = Integer.parseInt(name.replaceAll("\\D", ""));
			bgs.getChildren().add(thumb("backgrounds/" + name, "bg" + nr, () -> {
				// showBackground loads a new image only when newbgnr differs from bgnr, so
				// clicking the background already shown changes nothing.
				G.newbgnr = nr;
				M.showBackground();
			}));
		}

		Button closeBtn = new Button();
		closeBtn.setOnAction(e -> close());

		// The captions are attached empty here; setTexts fills them all in a single pass.
		VBox box = new VBox(6,
				new HBox(8, caption(new Label(), 27), langBox),
				new HBox(8, caption(new Label(), 28), flipsBox),
				markBox, dumpBox, resizeBox,
				new HBox(8, header(31), soundBox),
				header(33), caption(new Label(), 35), caption(new Label(), 39), decks,
				header(36), caption(new Label(), 37), caption(new Label(), 39), backs,
				header(34), caption(new Label(), 38), caption(new Label(), 39), bgs,
				caption(closeBtn, 40));
		box.setPadding(new Insets(12));
		box.setPrefWidth(460);
		// Must come after every caption() call above, since it labels only what captions holds by
		// then.
		setTexts();
		setScene(new Scene(box));
		setResizable(false);
	}

	/**
	 * Returns its argument so it can be used inline in the layout; text is the index passed to T.
	 */
	Labeled caption(Labeled l, int text) {
		l.setUserData(text);
		captions.add(l);
		return l;
	}

	Label header(int text) {
		Label l = new Label();
		l.setFont(bold);
		l.setPadding(new Insets(6, 0, 0, 0));
		caption(l, text);
		return l;
	}

	CheckBox check(int text, boolean value, Runnable action) {
		CheckBox c = new CheckBox();
		c.setSelected(value);
		c.setOnAction(e -> action.run());
		caption(c, text);
		return c;
	}

	// the names in res/dir that match regex, sorted
	String[] list(String dir, String regex) {
		// File.list returns null when the folder is missing or unreadable, hence the empty array;
		// the names are sorted because File.list gives no order.
		String[] names = new File(M.cDir + "res/" + dir).list((d, n) -> n.matches(regex));
		if (names == null) return new String[0];
		Arrays.sort(names);
		return names;
	}

	ImageView thumb(String file, String id, Runnable action) {
		// Loaded 60 pixels high with width 0 and preserveRatio true, so the width follows the
		// image's aspect; smooth scaling is on.
		ImageView iv = new ImageView(new Image("file:" + M.cDir + "res/" + file, 0, 60, true, true));
		iv.setId(id);
		iv.setCursor(M.hand);
		iv.setOnMouseClicked(e -> action.run());
		return iv;
	}

	// ------------------------------------------------------------------------
	//
	//	captions in the language in force
	//
	// ------------------------------------------------------------------------

	void setTexts() {
		setTitle(T.get(26));
		for (Labeled l : captions) {
			// Each entry got an Integer user data in caption(), which is unboxed here.
			l.setText(T.get((Integer) l.getUserData()));
		}
	}
}
