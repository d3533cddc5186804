/*
 * Builds the about window, owned by the main stage: the window title with Game.VERSION and
 * Game.DATE in bold, a text line from T, and a button that opens the help window. The HelpDlg is
 * made on the first press and stored in M.help, so later presses show that same window again
 * instead of building a new one.
 */
package application;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Stage;

// ------------------------------------------------------------------------

//	the help and about window: name, version and date, and the Help button

public class AboutDlg extends Stage {

	MainPane M;
	Label label1;
	Label label2;
	Button helpBtn;

	public AboutDlg(MainPane m) {

		M = m;
		initOwner(M.stage);
		setTitle(M.stage.getTitle());

		label1 = new Label(M.stage.getTitle() + "  " + Game.VERSION + "  " + Game.DATE);
		label1.setFont(Font.font(null, FontWeight.BOLD, 16));
		// Kept as fields so a language change can relabel them; after changeLang(1) helpBtn reads
		// Hjälp.
		label2 = new Label(M.T.get(41));
		helpBtn = new Button(M.T.get(43));
		helpBtn.setOnAction(e -> {
			if (M.help == null) M.help = new HelpDlg(M);
			M.help.show();
		});

		VBox box = new VBox(12, label1, label2, helpBtn);
		box.setAlignment(Pos.CENTER);
		box.setPadding(new Insets(20));
		setScene(new Scene(box, 320, 160));
		setResizable(false);
	}
}
