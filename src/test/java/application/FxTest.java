/*
 * Base class for UI tests: it runs the real program on the JavaFX thread in a temporary working
 * folder and drives it with mouse events and button fires. Each test gets a fresh folder whose
 * res/ entries are symbolic links to the project's, and user.dir points at it before start(), so
 * MainPane reads and writes its files there. Each helper that touches the scene goes through call,
 * which blocks the test thread until the JavaFX thread has run the code; waitFor polls a condition
 * the same way. After each test the timers are stopped, the windows hidden and the folder deleted.
 */
package application;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Test helper: starts the program as Main does, in a folder of its own whose res/ links to the
 * project's, and drives it with mouse events on the JavaFX thread.
 */
abstract class FxTest {

	/**
	 * Read once at class load, before any test changes user.dir, so it stays the project folder.
	 */
	static final Path ROOT = Path.of(System.getProperty("user.dir")).toAbsolutePath();
	Path dir;
	Stage stage;
	MainPane M;
	Game G;

	@BeforeAll
	static void startFx() {
		try {
			// startup throws IllegalStateException when the toolkit is already up, as after an
			// earlier test class.
			Platform.startup(() -> {});
		} catch (IllegalStateException e) {
			// already running
		}
		// Otherwise hiding the last window in cleanUp would end the JavaFX platform, and later
		// tests could not run.
		Platform.setImplicitExit(false);
	}

	@BeforeEach
	void makeDir() throws IOException {
		dir = Files.createTempDirectory("thieves");
		Files.createDirectory(dir.resolve("res"));
		try (Stream<Path> s = Files.list(ROOT.resolve("res"))) {
			for (Path p : (Iterable<Path>) s::iterator) {
				// Each entry of the project's res/ becomes a link of the same name, so paths like
				// res/help.txt and res/glib/ resolve as in the project.
				Files.createSymbolicLink(dir.resolve("res").resolve(p.getFileName()), p);
			}
		}
		// MainPane reads user.dir in its constructor, so this must come before start().
		System.setProperty("user.dir", dir.toString());
	}

	@AfterEach
	void cleanUp() throws IOException {
		run(() -> {
			if (G != null) {
				// Stops each listed game timer so no animation fires into the next test's program.
				for (Timeline t : new Timeline[] {G.eTimer, G.goTimer, G.homeTimer, G.dealTimer,
						G.restartTimer, G.dropTimer, G.dumpTimer, G.mTimer, G.moveTimer}) {
					t.stop();
				}
			}
			// Copied first, because hiding a window removes it from Window.getWindows while the
			// loop runs.
			for (Window w : new ArrayList<>(Window.getWindows())) {
				w.hide();
			}
		});
		System.setProperty("user.dir", ROOT.toString());
		try (Stream<Path> s = Files.walk(dir)) {
			// Reverse order visits children before their folders, so each folder is empty when it
			// is deleted; Files.walk does not follow the links, and deleting one removes only the
			// link.
			for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		}
	}

	// ------------------------------------------------------------------------
	//	start, deal

	MainPane start() {
		run(() -> {
			stage = new Stage();
			// Runs Main.start on the JavaFX thread with a fresh Stage, as the launcher would.
			new Main().start(stage);
		});
		M = (MainPane) stage.getScene().getRoot();
		G = M.G;
		// Start-up ends with the opening fan: either the New button appears or a saved game
		// resumes into play.
		waitFor(() -> M.newBtn.isVisible() || G.game_state == Game.PLAYING);
		return M;
	}

	void deal() {
		press(M.newBtn);
		waitFor(() -> G.game_state == Game.PLAYING);
	}

	// ------------------------------------------------------------------------
	//	the JavaFX thread

	static void run(Runnable r) {
		call(() -> {
			r.run();
			return null;
		});
	}

	static <T> T call(Supplier<T> s) {
		CompletableFuture<T> f = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				f.complete(s.get());
			} catch (Throwable t) {
				f.completeExceptionally(t);
			}
		});
		try {
			// Waits at most 20 seconds; an exception thrown by the code comes back as an
			// AssertionError carrying its cause, so the test fails with it.
			return f.get(20, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			throw new AssertionError(e.getCause());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(BooleanSupplier c) {
		long end = System.currentTimeMillis() + 20000;
		// The condition is evaluated on the JavaFX thread every 40 ms, up to 20 seconds in all.
		while (!call(c::getAsBoolean)) {
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				fail(e);
			}
		}
	}

	// ------------------------------------------------------------------------
	//	mouse

	static MouseEvent mouse(EventType<MouseEvent> type, Node n, double dx, double dy, MouseButton b,
			int clicks) {
		// Aims 10 pixels in from the node's top left, plus the offset, in scene coordinates; the
		// screen coordinates get the same values.
		Point2D p = n.localToScene(10, 10).add(dx, dy);
		// primaryButtonDown and secondaryButtonDown follow the chosen button, and stillSincePress
		// is true.
		return new MouseEvent(type, p.getX(), p.getY(), p.getX(), p.getY(), b, clicks, false, false,
				false, false, b == MouseButton.PRIMARY, false, b == MouseButton.SECONDARY, false,
				false, true, null);
	}

	static void fire(Node n, EventType<MouseEvent> type, MouseButton b, int clicks) {
		// fireEvent delivers straight to the node, so event filters such as MainPane's icon
		// handler see it with no hit testing.
		run(() -> Event.fireEvent(n, mouse(type, n, 0, 0, b, clicks)));
	}

	static void press(Node n) {
		fire(n, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 1);
	}

	// a press that opens a dialog: it returns while the dialog waits
	static void pressLater(Node n) {
		// Not waited for: run would time out, since the handler stays in showAndWait until answer
		// presses a button.
		Platform.runLater(() -> Event.fireEvent(n, mouse(MouseEvent.MOUSE_PRESSED, n, 0, 0,
				MouseButton.PRIMARY, 1)));
	}

	static void click(Node n, int clicks) {
		fire(n, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, clicks);
		fire(n, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, clicks);
	}

	// drags a card so that its top left corner lands at (x, y) on the board
	static void drag(Card c, double x, double y) {
		run(() -> {
			// The offset is the distance from the card's layout position to the target; e.g. a
			// card at (100, 40) sent to (300, 40) gets dx 200 and dy 0.
			double dx = x - c.getLayoutX(), dy = y - c.getLayoutY();
			Event.fireEvent(c, mouse(MouseEvent.MOUSE_DRAGGED, c, dx, dy, MouseButton.PRIMARY, 1));
			Event.fireEvent(c, mouse(MouseEvent.MOUSE_RELEASED, c, dx, dy, MouseButton.PRIMARY, 1));
		});
	}

	// ------------------------------------------------------------------------
	//	dialogs

	static DialogPane dialog() {
		for (Window w : Window.getWindows()) {
			// Alerts have a DialogPane as their scene root, which tells them apart from the
			// program's own stages.
			if (w.isShowing() && w.getScene().getRoot() instanceof DialogPane) {
				return (DialogPane) w.getScene().getRoot();
			}
		}
		return null;
	}

	// presses the button of that text in the open dialog; returns the dialog's header and text
	static String answer(String button) {
		waitFor(() -> dialog() != null);
		return call(() -> {
			DialogPane d = dialog();
			// Read before the fire, since the dialog closes with it; if no button has that text,
			// nothing is pressed.
			String text = d.getHeaderText() + " " + d.getContentText();
			for (ButtonType bt : d.getButtonTypes()) {
				if (bt.getText().equals(button)) ((Button) d.lookupButton(bt)).fire();
			}
			return text;
		});
	}

	// ------------------------------------------------------------------------
	//	board set-up through the game's own pile methods

	// a card of that suit and value, from the bank where one lies there
	Card find(char suit, int value) {
		Card found = null;
		for (Card c : G.origdeck) {
			// A later copy replaces the first one found only if it lies in the bank, so the last
			// bank copy wins, else the first copy found.
			if (c.suit == suit && c.value == value && (found == null || c.heap == 'B')) found = c;
		}
		return found;
	}

	// takes the card from its pile and puts it at the end of column col
	void toColumn(Card c, int col) {
		run(() -> {
			take(c);
			c.col = col;
			G.cardToColumn(c, false);
			// Re-evaluates the board as after a move made in play.
			G.checkAll();
		});
	}

	void take(Card c) {
		// The heap letter picks the pile to remove from; a card with any other letter is not
		// removed.
		if (c.heap == 'B') G.bank.remove(c);
		if (c.heap == 'P') G.preview.remove(c);
		if (c.heap == 'C') G.cardFromColumn(c);
		if (c.heap == 'D') G.cardFromDump(c);
	}

	Card last(int col) {
		// The last card of column col; an empty column fails the test with an AssertionError
		// through call.
		return call(() -> G.cols.get(col).get(G.cols.get(col).size() - 1));
	}
}
