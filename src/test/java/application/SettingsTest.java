/*
 * Tests the settings dialog opened from M.settingsBtn: language, deck, card back, background,
 * markers, flips and the switches. Choices are made through the dialog's controls or by clicking
 * nodes by id, then checked on the main window. The last test restarts to confirm they were read
 * back from Thieves.cfg.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;

import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

class SettingsTest extends FxTest {

	SettingsDlg open() {
		press(M.settingsBtn);
		assertTrue(M.settingsDlg.isShowing());
		return M.settingsDlg;
	}

	void pick(String id) {
		// Finds the node with the given id in the dialog's scene and clicks it with the primary
		// button.
		Node n = call(() -> M.settingsDlg.getScene().lookup("#" + id));
		fire(n, MouseEvent.MOUSE_CLICKED, MouseButton.PRIMARY, 1);
	}

	/**
	 * Reads the Tooltip from the node property under which it is stored.
	 */
	static String tip(Node n) {
		return ((Tooltip) n.getProperties().get("javafx.scene.control.Tooltip")).getText();
	}

	@Test
	void swedishRelabelsTheMainWindow() {
		start();
		SettingsDlg d = open();
		assertEquals("Game settings", d.getTitle());
		// Language index 1 relabels the dialog and the main window in Swedish.
		run(() -> d.langBox.getSelectionModel().select(1));
		assertEquals(1, G.lang);
		assertEquals("Spelet", d.getTitle());
		assertEquals("Stäng", d.captions.get(d.captions.size() - 1).getText());
		assertEquals("Flips kvar:", M.scorePanel.topLeftLabel.getText());
		assertEquals("Spel nr: ", M.scorePanel.bottomLabel.getText());
		assertEquals("Starta ett nytt spel", tip(M.newBtn));
		assertEquals("Bakåt", tip(M.navPanel.backBtn));
		assertSame(M.quitImg[1], M.quitBtn.getImage());
	}

	@Test
	void deckBackAndBackgroundChangeWhatIsShown() throws Exception {
		Path res = dir.resolve("res");
		// Adds a deck_02 copied from deck_01 and replaces the backs folder with B12 and a copy
		// named B07, giving the dialog a second deck and back to pick.
		Files.createDirectory(res.resolve("deck_02"));
		for (Path p : (Iterable<Path>) Files.list(ROOT.resolve("res/deck_01"))::iterator) {
			Files.copy(p, res.resolve("deck_02").resolve(p.getFileName()));
		}
		Files.delete(res.resolve("backs"));
		Files.createDirectory(res.resolve("backs"));
		Files.copy(ROOT.resolve("res/backs/B12.png"), res.resolve("backs/B12.png"));
		Files.copy(ROOT.resolve("res/backs/B12.png"), res.resolve("backs/B07.png"),
				StandardCopyOption.REPLACE_EXISTING);
		start();
		deal();
		open();
		pick("deck_02");
		assertEquals("deck_02", G.deckName);
		assertTrue(last(0).getImage().getUrl().contains("deck_02/"));
		pick("B07");
		assertEquals("B07", G.backName);
		assertTrue(G.bank.get(0).getImage().getUrl().endsWith("backs/B07.png"));
		// Changing the back alters only the face-down bank card; the column faces still use
		// deck_02.
		assertTrue(last(0).getImage().getUrl().contains("deck_02/"));
		pick("bg1");
		assertEquals(1, G.bgnr);
		assertTrue(M.background.getImage().getUrl().endsWith("backgrounds/bg1.png"));
	}

	@Test
	void markersOffLightNoMarkerAndFlipsFollow() {
		start();
		deal();
		SettingsDlg d = open();
		run(() -> d.markBox.fire());
		assertFalse(G.markSw);
		// With markers off, a flips value of 3 shows "3/3", and pressing an ace lights none of the
		// 8 dump or 10 column markers.
		run(() -> d.flipsBox.setValue(3));
		assertEquals("3/3", M.scorePanel.flips.getText());
		Card ace = find('S', 1);
		toColumn(ace, 3);
		press(ace);
		for (int i = 0; i < 8; i++) assertFalse(M.B.dMarkers[i].isVisible());
		for (int i = 0; i < 10; i++) assertFalse(M.B.cMarkers[i].isVisible());
	}

	@Test
	void settingsAreKeptInThievesCfg() {
		start();
		SettingsDlg d = open();
		run(() -> {
			d.langBox.getSelectionModel().select(1);
			d.flipsBox.setValue(0);
			// Each checkbox fires once, flipping its default; turning resize off also makes the
			// stage non-resizable, and all of these must survive endCleanup and start.
			d.markBox.fire();
			d.dumpBox.fire();
			d.soundBox.fire();
			d.resizeBox.fire();
		});
		pick("bg1");
		assertFalse(stage.isResizable());
		run(() -> G.endCleanup());
		start();
		assertEquals(1, G.lang);
		assertEquals("Flips kvar:", M.scorePanel.topLeftLabel.getText());
		assertEquals(0, G.maxFlips);
		assertFalse(G.markSw);
		assertTrue(G.autoDump);
		assertFalse(G.soundsw);
		assertFalse(G.resizeSw);
		assertFalse(stage.isResizable());
		assertEquals(1, G.bgnr);
		assertTrue(M.background.getImage().getUrl().endsWith("bg1.png"));
	}
}
