/*
 * Represents one playing card as an image node that handles its own mouse input. A press records
 * the drag start, asks the game to build G.draglist and shows drop targets through
 * BoardPane.setTargets. A drag moves the card and the rest of the list with it. A release drops
 * the cards, deals from the bank or sends a double-clicked card to a dump. Game state lives in the
 * shared Game object, and each handler does nothing unless the game is PLAYING.
 */
package application;

import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class Card extends ImageView {

	MainPane M;
	Game G;
	BoardPane  B;
	
	Image icon;
	/**
	 * Lets the anonymous handlers reach the card, since this inside them refers to the handler.
	 */
	Card card = this;
	
	int nr;       // initial nr: 0-103
	char suit;
	int si;       // si: suit index 0-3
	int value;    // value: 1-13
	String sval;  // sval: suit char followed by value
	int col;
	/**
	 * Which pile the card is in; the code tests 'B' for the bank and 'C' for a column, and a new
	 * card starts as '_'.
	 */
	char heap;
	boolean turned;
	boolean moveable = true;
	boolean sneaking = false;
	
	double cX, cY;
	double sX, sY, oX, oY;
	double tX, tY;   //toX, toY
	
	public Card(BoardPane b, int nr, char cs, String cv) {
		
		B = b;
		G = B.G;
		M = B.M;
		
		this.nr = nr;
		suit = cs;
		
		// Looks up the suit's position in G.cardsuit to get si.
		for (si=0; si < 4 && suit != G.cardsuit[si]; si++);
		
		value = Integer.parseInt(cv);
		sval = cs + cv;
		
		setFront();
		heap = '_';
		turn(false, true);
		
		addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		addEventFilter(MouseEvent.MOUSE_DRAGGED, draggedHandler);
		addEventFilter(MouseEvent.MOUSE_RELEASED, releasedHandler);
	}
	
	
	public void setFront() {
		// Fronts are ordered by suit and then value. For example, si 2 with value 13 uses index
		// 2*13+12 = 38.
		icon = G.fronts.get(si * 13 + value - 1);
	}
	
	public void turn(boolean up, boolean always) {
		
		// With always set, the image is reapplied even when the side is unchanged, which is needed
		// after new images are loaded.
		if (up == turned && !always) return;
		
		if (up) {
			setImage(icon);
			turned = true;
		}  
		else { 
			setImage(G.backside);
			turned = false;
		}
	}

	
	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		
		@Override
		public void handle(MouseEvent e) {
			
			if (G.game_state != Game.PLAYING) return;
			
			// A right press on a bank card shows its face only until the right button is released.
			if (e.getButton() == MouseButton.SECONDARY) { //right-click
				if (heap == 'B') {
					sneaking = true;
					card.turn(true, true);
				}
				return;
			}

			if (!moveable) return;
			
			if (heap == 'B') return; 
			
			// A double click sets d_clicked and makes no drag list; the release handler then acts
			// on it.
			if (e.getClickCount() == 2 && !e.isConsumed()) {
				e.consume();
				G.d_clicked = true;
				return;
			}
			
			G.d_clicked = false;
			
			// sX/sY keep the start position, and oX/oY keep the grab point inside the card for the
			// drag handler.
			cX = (int) getLayoutX();
			cY = (int) getLayoutY();
			
			sX = cX;
			sY = cY;
			oX = e.getX();
			oY = e.getY();
			
			G.dragHeap = heap;
			G.dragCol = col;
			G.createDragList(card); //draglist is later used for checking
			if (G.draglist.size() > 0) {
				B.setTargets();
			}
		}
	};
	
	
	EventHandler<MouseEvent> draggedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent e) {
			
			if (e.getButton() == MouseButton.SECONDARY) return; 
			if (G.game_state != Game.PLAYING) return; 
			if (!moveable) return;
			
			G.dragging = true;
			// The card moves by the pointer's offset from the grab point, measured within the
			// card, so the card stays under the cursor.
			cX += e.getX() - oX;
			cY += e.getY() - oY;
			relocate(cX, cY);
			
			for (int i=1; i<G.draglist.size(); i++) {		
				Card dc = G.draglist.get(i);
				// The other dragged cards trail below at the spacing of the column they came from.
				dc.relocate(cX, cY + i * B.coldY[G.dragCol]);
			}
		}
	};
	
	
	EventHandler<MouseEvent> releasedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent e) {
			
			if (G.game_state != Game.PLAYING) return;
			
			if (e.getButton() == MouseButton.SECONDARY) { //right-click
				if (sneaking) {
					sneaking = false;
					card.turn(false, false);
				}
				return;
			}
			
			if (!moveable) return;
				
			// A release on a bank card, without a drag, deals one card.
			if (heap == 'B') {   //releasing on a bank card deals one card
				G.getOneCard();
				return;
			}
			
			// A drag ends with dropCards at the card's current position. A double click tries the
			// dump, and if that fails the cards return. A plain click just runs checkAll.
			if (G.dragging) {
				G.dragging = false;
				if (G.draglist.size() > 0 && G.dropCards(cX, cY)) {
					G.checkAll();
				}
			}
			else if (G.d_clicked) {
				
				if (G.dropInDump()) {
					G.checkAll();
				}
				else G.returnCards();
				
				G.d_clicked = false;
			}
			else G.checkAll();
		}
	};
}
