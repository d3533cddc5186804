/*
 * Builds and lays out the solitaire board: placer images, drop markers, the dump button and all
 * 104 cards, which it adds as children of this pane. Every position comes from setCoords, which
 * scales fixed base offsets by the window's extra size (M.diffW, M.diffH), so init and resizeBoard
 * both call it before placing anything. While a card is dragged, setTargets reads the game's
 * last-card tables (lastcs/lastcv for columns, lastds/lastdv for dumps) to show markers and fill
 * droppable. adjustCardSpace squeezes each column so its cards fit above the bottom edge.
 * changeDeck, changeBack and changeLang reapply images and texts.
 */
package application;

import java.util.ArrayList;

import javafx.scene.Cursor;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

public class BoardPane extends Pane {
	MainPane M;
	Game G;
	Texts T;
	
	double bWidth = 700;  //sceneW
	double bHeight = 460; //sceneH - iconsH
	double cardY = 37;
	double bankX = 52;
	double dumpX = 367;
	double colX = 157;
	double colY = 205;
	double dX = 105;
	double dY = 25;
	double defdY = 25;
	/**
	 * X position of each column's cards, recomputed from colX and dX in init and resizeBoard.
	 */
	double mx[] = new double[10];		// x for columns
	double[] coldY = new double[10];	// distance between cards in all columns
	double spreadX = 275;
	double spreadY = 465;
	
	double cardSpace; 		//space for cards per column
	
	ImageView bankFlip;
	ImageView pPlacer;
	ImageView dPlacers[] = new ImageView[8];
	ImageView cPlacers[] = new ImageView[10];
	ImageView pMarker;
	ImageView dMarkers[] = new ImageView[8];
	ImageView cMarkers[] = new ImageView[10];
	ImageView btnDump; //dump button
	
	Cursor hand = Cursor.HAND;

	ArrayList<Card> dealHeap;
	boolean faceup;
	int dealcol;
	boolean dealing;
	
	/**
	 * Set by setTargets for each column that accepts a single dragged card, and reset by
	 * clearMarkers.
	 */
	boolean[] droppable = new boolean[10];

	public BoardPane(MainPane m) {
		
		M = m;
		
		G = M.G;
		// Registers this board with the game, which keeps the reference in G.B.
		G.B = this;
		T = M.T;
		
		// An exception from init is printed and not rethrown, so construction still returns.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void init() throws Exception {
		
		// Must run first: it overwrites the default coordinates in the field initialisers with
		// values sized to the current window.
		setCoords();
		
		Image picon1 =  new Image(M.glib + "placer1.png");
		Image picon2 =  new Image(M.glib + "placer2.png");
		Image markerImage = new Image(M.glib + "markerB.jpg");
	
		bankFlip = new ImageView(picon1);
		// The -6/-5 offset puts each placer slightly up and left of the card position it frames.
		bankFlip.relocate(bankX - 6, cardY - 5);
		Tooltip.install(bankFlip, new Tooltip(T.get(94)));
		bankFlip.setId("FLIP");
		bankFlip.setCursor(hand); 
		bankFlip.addEventFilter(MouseEvent.MOUSE_PRESSED, M.pressedHandler);
		getChildren().add(bankFlip);
		
		pPlacer = new ImageView(picon2);
		pPlacer.relocate(colX - 6, cardY - 5);
		getChildren().add(pPlacer);
		
		for (int i=0; i<8; i++) {
			ImageView m = new ImageView(picon2);
			m.relocate(i*dX+dumpX - 6, cardY - 5);
			getChildren().add(m);
			dPlacers[i] = m;
		}
		
		// mx is filled here, and the column markers below are placed from it, so this loop must
		// run first.
		for (int col=0; col<10; col++) {
			mx[col] = col * dX + colX;
			coldY[col] = dY;   //card-spacing
			
			ImageView m = new ImageView(picon2);
			m.relocate(mx[col] - 6, colY - 5);
			getChildren().add(m);
			cPlacers[col] = m;
		}
		
		btnDump = new ImageView(new Image(M.glib + "btndump2.png"));
		btnDump.relocate(dumpX - 75, cardY + 35);
		
		btnDump.setId("DUMP");
		btnDump.setCursor(hand); 
		btnDump.setVisible(true);
		btnDump.addEventFilter(MouseEvent.MOUSE_PRESSED, M.pressedHandler);
		Tooltip.install(btnDump, new Tooltip(T.get(93)));
		getChildren().add(btnDump);
		
		pMarker = new ImageView(markerImage);
		pMarker.relocate(colX + 31, cardY - 21);
		pMarker.setVisible(false);
		getChildren().add(pMarker);
		
		for (int col=0; col<8; col++) {
			ImageView m = new ImageView(markerImage);
			m.relocate(col * dX + dumpX + 31, cardY - 16);
			m.setVisible(false);
			dMarkers[col] = m;
			getChildren().add(m);
		}
		
		for (int col=0; col<10; col++) {
			ImageView m = new ImageView(markerImage);
			m.relocate(mx[col] + 33, colY - 16);
			m.setVisible(false);
			cMarkers[col] = m;
			getChildren().add(m);
		}
			
		// Two passes of 4 suits by 13 values make 104 cards, numbered 0 to 103 in that order; each
		// starts face down at the spread point.
		int nr = 0;
		for (int n=0; n<2; n++) {
			for (int i=0; i<4; i++) {
				for (int j=0; j<13; j++) {
					Card card = new Card(this, nr, G.cardsuit[i], G.cardvalue[j]);
					G.origdeck.add(card);
					card.turn(false, true);
					card.cX = spreadX;
					card.cY = spreadY;
					card.relocate(spreadX, spreadY);
					getChildren().add(card);
					nr++;
				}
			}
		}
	}
	
	public void setCoords() {
		
		bWidth = M.sceneW;
		bHeight = M.sceneH - M.iconsHeight;
		setPrefSize(bWidth, bHeight);
		
		// Each coordinate is a base offset plus a share of the extra window size; with diffW 412,
		// colX = 412/4.12 + 106 = 206, and with diffW 0 it is just 106.
		cardY = (M.diffH /10.0) + 25;
		colX  = (M.diffW /4.12) + 106;
		colY  = (M.diffH /3.43) + 170;
		bankX = (M.diffW /5.83) + 16;
		dumpX = (M.diffW /2.59) + 286;
		dX    = (M.diffW /14.0) + 90;
		
		spreadX = (M.diffW /3.5) + 215;
		spreadY = (M.diffH /2.0) + 405;
		
		//space from the top of the columns down to the bottom of the pane
		cardSpace = bHeight - colY - 135;
	}
	
	/**
	 * Recomputes positions after a window resize. Cards only move to their piles while a game is
	 * running (PLAYING). Otherwise an unspread deck is laid out again.
	 */
	public void resizeBoard() {
		
		// Placers and markers are moved with the new coordinates before any cards, and mx must be
		// refreshed before the column cards use it.
		setCoords();
		
		bankFlip.relocate(bankX - 6, cardY - 5);
		pPlacer.relocate(colX - 6, cardY - 5);
		
		for (int i=0; i<8; i++) {
			double x = i * dX + dumpX;
			dPlacers[i].relocate(x - 6, cardY - 5);
			dMarkers[i].relocate(x + 31, cardY - 16);
		}
		
		for (int i=0; i<10; i++) {
			mx[i] = i * dX + colX;
			cPlacers[i].relocate(mx[i] - 6, colY - 5);
			cMarkers[i].relocate(mx[i] + 31, colY - 16);
		}
		
		btnDump.relocate(dumpX - 75, cardY + 35);
		
		// Bank and preview cards all stack at one point, each dump pile stacks at its own x, and
		// column cards step down by that column's current spacing.
		if (G.game_state == Game.PLAYING) {
			
			for (int i=0; i<G.bank.size(); i++) {
				Card c = G.bank.get(i);
				c.cX = bankX;
				c.cY = cardY;
				c.relocate(c.cX, c.cY);
			}
				
			for (int i=0; i<G.preview.size(); i++) {
				Card c = G.preview.get(i);
				c.cX = colX;
				c.cY = cardY;
				c.relocate(c.cX, c.cY);
			}
			
			for (int d=0; d<8; d++) {
				ArrayList<Card> al = G.dump.get(d);
				double x = d * dX + dumpX;
				for (int i=0; i<al.size(); i++) {
					Card c = al.get(i);
					c.cX = x;
					c.cY = cardY;
					c.relocate(c.cX, c.cY);
				}
			}
			
			for (int col=0; col<10; col++) {
				ArrayList<Card> al = G.cols.get(col);
				double y = 0;
				for (int i=0; i<al.size(); i++) {
					Card c = al.get(i);
					c.cX = mx[col];
					c.cY = colY + y;
					c.relocate(c.cX, c.cY);
					// Spacing is read from coldY of the card's own col value, and adjustCardSpace
					// then re-squeezes the column if the new cardSpace needs a different spacing.
					y += coldY[c.col];
				}
				adjustCardSpace(col);
			}
		}
		else if (!G.spreadSw) {
			// The deck is laid out again without animation.
			spreadCards(false);
		}
	}
	
	
	public void spreadCards(boolean sw) {
		
		double x = spreadX;
		double y = spreadY;
		// The spread is a shallow V: each card moves 6 px right and 2 px up until card 52, then 2
		// px down. Card 52 sits at (spreadX+312, spreadY-104) and card 103 at (spreadX+618,
		// spreadY-2).
		int dy = -2;
		
		if (sw) {  //animate
			
			// Animated path: cards only get target positions and are queued in G.cardsToMove, and
			// the game's moveTimer moves them. toFront keeps later cards drawn above earlier ones.
			for (int i=0; i<104; i++) {
				Card card = G.origdeck.get(i);
				card.turn(false, false);
				card.tX = x;
				card.tY = y;
				card.toFront();
				G.cardsToMove.add(card);
				if (i == 52) dy = 2;
				x += 6;
				y += dy;
			}
			G.mCard = null;
			G.mCount = 20;
			// Setting spreadSw here stops resizeBoard from laying out the deck again with
			// spreadCards(false).
			G.spreadSw = true;
			G.moveTimer.setDelay(Duration.millis(70));
			G.moveTimer.play();
			return;
		}
		
		// Immediate path: the same V shape, placed at once.
		for (int i=0; i<104; i++) {
			Card card = G.origdeck.get(i);
			card.cX = x;
			card.cY = y;
			card.relocate(x, y);
			
			if (i == 52) dy = 2;
			x += 6;
			y += dy;
		}
	}
	
	
	public void changeDeck(String newDeck) {
		
		G.deckName = newDeck;
		
		G.loadCardImages();
		
		for (int i=0; i<104; i++) {
			Card card = G.origdeck.get(i);
			card.setFront();
			// Only face-up cards show the new front now. Face-down cards keep the back image and
			// pick up the new icon when they are turned.
			if (card.turned) card.turn(true, true);
		}
	}
	
	
	public void changeBack(String newBack) {
		
		G.backName = newBack;
		
		G.loadBackImage();
		
		for (int i=0; i<104; i++) {
			Card card = G.origdeck.get(i);
			// Face-down cards are forced to redraw so they show the newly loaded back, while
			// face-up cards are left alone.
			if (!card.turned) card.turn(false, true);
		}
	}

	
	public boolean setTargets() {
		
		boolean candrop = false;
		
		// Markers and droppable from the previous drag are cleared first, so only targets for the
		// current draglist show.
		clearMarkers();
		
		Card card = G.draglist.get(0);
		// Column targets are offered only when a single card is dragged. The column must be empty,
		// or its last card must be exactly one higher in the same suit. For example, a 5 is
		// accepted on a 6 of the same suit.
		if (G.draglist.size() == 1) {
			for (int dcol = 0; dcol < 10; dcol++) {
				
				// don't grab card from same column to put in same column
				if (card.heap == 'C' && dcol == card.col) continue;
				
				// empty column, or one lower in the same suit
				if ((G.lastcs[dcol] == Game.NOSUIT) || ((card.value + 1 == G.lastcv[dcol]) 
						&& (card.suit == G.lastcs[dcol])) ) {
					// Markers and candrop are set only when G.markSw is on, so with marking off
					// this method returns false.
					if (G.markSw) {
						cMarkers[dcol].setVisible(true);
						droppable[dcol] = true;
						candrop = true;
					}
				}
			}
		}
		
		// Dump targets test the last card of the draglist. The card must be one above the pile's
		// top value in the same suit; an empty pile has lastdv 0, so it takes an ace of any suit.
		card = G.draglist.get(G.draglist.size() - 1);
		for (int dcol = 0; dcol < 8; dcol++) {
			if (card.value == G.lastdv[dcol] + 1 && (card.suit==G.lastds[dcol] || G.lastdv[dcol]==0)) {
				if (G.markSw) {
					dMarkers[dcol].setVisible(true);
					candrop = true;
					// Only the first matching dump is marked.
					break;
				}
			}
		}
		
		return candrop;
	}
	
	
	public void clearMarkers() {
		
		
		pMarker.setVisible(false);
		for (int col=0; col<10; col++) {
			cMarkers[col].setVisible(false);
			droppable[col] = false;
			if (col<8) { 
				dMarkers[col].setVisible(false);
			}
		}
	}
	
	
	public void adjustColumns() {
		for (int col=0; col<10; col++) {
			adjustCardSpace(col);
		}
	}

	
	/**
	 * Fits a column into cardSpace: spacing is cardSpace divided by the card count, capped at
	 * defdY. For example, cardSpace 250 with 20 cards gives 12.5, and with 5 cards 50 is capped to
	 * 25.
	 */
	public void adjustCardSpace(int col) {
		
		ArrayList<Card> al = G.cols.get(col);
		int antal = al.size();
		
		// An empty column returns before the division and keeps its previous coldY.
		if (antal == 0) return;
		
		//scaling down so all cards in the column fit in the remaining board space
		double dY = cardSpace / antal; 
		
		//never wider than the default spacing
		if (dY > defdY) dY = defdY; 
		
		// When the spacing is unchanged the cards are not moved, so repeated calls cost nothing.
		if (dY == coldY[col]) return;
		
		coldY[col] = dY;
		
		double y = colY;
		
		for (int i=0; i<antal; i++) {
			Card card = al.get(i);
			// X is computed from colX and dX rather than read from mx, and it gives the same value
			// mx holds.
			card.cX = col * dX + colX;
			card.cY = y;
			card.relocate(card.cX, card.cY);
			y += dY;
		}	
	}
	
	/**
	 * Switches the language in T and G, then reinstalls every tooltip and label text. Dialogs that
	 * have not been created yet are null and are skipped.
	 */
	public void changeLang(int l) {
		
		T.setLang(l);
		G.lang = l;
	
	    M.quitBtn.setImage(M.quitImg[l]);	    
	    
	    Tooltip.install(M.newBtn, new Tooltip(T.get(0)));
	    Tooltip.install(M.quitBtn, new Tooltip(T.get(1)));
	    Tooltip.install(M.statBtn, new Tooltip(T.get(2)));
	    Tooltip.install(M.settingsBtn, new Tooltip(T.get(3)));
	    Tooltip.install(M.aboutBtn, new Tooltip(T.get(4)));
	    Tooltip.install(M.exitBtn, new Tooltip(T.get(5)));
	    Tooltip.install(M.scorePanel, new Tooltip(T.get(100)));
	    
	    Tooltip.install(M.navPanel.resetBtn, new Tooltip(T.get(58)));
	    Tooltip.install(M.navPanel.backBtn, new Tooltip(T.get(59)));
	    Tooltip.install(M.navPanel.markBtn, new Tooltip(T.get(60)));
	    Tooltip.install(M.navPanel.gomarkBtn, new Tooltip(T.get(61)));
	    Tooltip.install(M.navPanel.forwardBtn, new Tooltip(T.get(62)));
	    Tooltip.install(M.navPanel.resumeBtn, new Tooltip(T.get(63)));
	    
	    M.scorePanel.topLeftLabel.setText(T.get(69));
	    M.scorePanel.topRightLabel.setText(T.get(65));
	    M.scorePanel.bottomLeftLabel.setText(T.get(64));
	    M.scorePanel.bottomRightLabel.setText(T.get(66));
	    M.scorePanel.bottomLabel.setText(T.get(67));
	  
	    Tooltip.install(btnDump, new Tooltip(T.get(93)));
		Tooltip.install(bankFlip, new Tooltip(T.get(94)));
	   
		if (M.statDlg != null) {
			M.statDlg.setTitle(T.get(2));
			M.statDlg.lblA.setText(T.get(44));
			M.statDlg.lblS.setText(T.get(47));
			M.statDlg.lblH.setText(T.get(51));
			M.statDlg.lblT.setText(T.get(55));
			M.statDlg.a1Label.setText(T.get(45));
			M.statDlg.a2Label.setText(T.get(46));
			M.statDlg.s1Label.setText(T.get(48));
			M.statDlg.s2Label.setText(T.get(49));
			M.statDlg.s3Label.setText(T.get(50));
			M.statDlg.h1Label.setText(T.get(52));
			M.statDlg.h2Label.setText(T.get(53));
			M.statDlg.h3Label.setText(T.get(54));
			M.statDlg.resetBtn.setText(T.get(56));
		}
		
		if (M.aboutDlg != null) {
			M.aboutDlg.label2.setText(T.get(41));
			M.aboutDlg.helpBtn.setText(T.get(43));
		}
		
		if (M.help != null) M.help.setTitle("ThievesFX " + T.get(43));
	    
	}
}
