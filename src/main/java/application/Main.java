package application;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

// ------------------------------------------------------------------------

//	the program's start: the main window, then the opening fan of cards

public class Main extends Application {

	@Override
	public void start(Stage stage) {

		MainPane M = new MainPane(stage);
		Scene scene = new Scene(M, M.sceneW, M.sceneH);
		scene.setOnKeyPressed(M::keyPressed);
		// Both listeners pass the current width and height, so a change in either one gives
		// sceneResized the full size.
		scene.widthProperty().addListener(o -> M.sceneResized(scene.getWidth(), scene.getHeight()));
		scene.heightProperty().addListener(o -> M.sceneResized(scene.getWidth(), scene.getHeight()));
		stage.setScene(scene);
		stage.setTitle("ThievesFX");
		stage.setX(M.wPos.x);
		stage.setY(M.wPos.y);
		// The window can be resized only when the setting allows it. SettingsDlg changes this
		// while the program runs.
		stage.setResizable(M.G.resizeSw);
		// the close box asks to save a game being played, as the exit button does
		stage.setOnCloseRequest(e -> {
			// Consuming the request keeps the window open when the answer was Cancel or the
			// question was closed.
			if (!M.mayExit()) e.consume();
		});
		stage.show();

		//	a saved game is resumed when the fan ends, else the Play button shows
		M.G.checkSaved();
		M.B.spreadCards(true);
	}

	public static void main(String[] args) {
		launch(args);
	}
}
