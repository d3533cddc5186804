/*
 * Shows res/help.txt, read from the program folder cDir, in a read-only wrapping text area, titled
 * with the main title and the help caption.
 */
package application;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

// ------------------------------------------------------------------------

//	the help window: the rules and the scoring, from res/help.txt

public class HelpDlg extends Stage {

	TextArea text = new TextArea();

	public HelpDlg(MainPane m) {

		initOwner(m.stage);
		setTitle(m.stage.getTitle() + " " + m.T.get(43));
		text.setEditable(false);
		text.setWrapText(true);
		try {
			// A missing or unreadable file is not fatal: the exception's text is shown in place of
			// the help.
			text.setText(Files.readString(Path.of(m.cDir + "res/help.txt")));
		} catch (IOException e) {
			text.setText(e.toString());
		}
		setScene(new Scene(text, 560, 520));
	}
}
