/*
 * Runs a two-deck, 104-card patience game and keeps all of its state: a bank, a preview pile fed
 * from it, ten columns that build down in suit, and eight dump piles that build up in suit from
 * the ace. A new game shuffles by game number, gathers the cards with homeTimer and deals 40 of
 * them with dealTimer; a saved game is read back and laid out by restartTimer instead. Player
 * drags go through createDragList, dropCards and then dropInDump or dropInColumn, which update the
 * piles and the lastcs/lastcv and lastds/lastdv top-card mirrors, record each card in moveList for
 * undo, redo and marks, and call checkAll to mark what can move next. Settings and statistics are
 * kept in one text file, and an unfinished game in another.
 */
package application;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.util.Duration;

/**
 * The methods and the timer handlers below share all game state through these fields rather than
 * through parameters; several handlers pause their own timeline while they work and play it again
 * to continue.
 */
public class Game {
    MainPane M;
    BoardPane B;
    Texts T;
    static final String VERSION = "1.6";
    static final String DATE = "Dec 2024";

    // Game states
    static final int NOT_STARTED = 0;
    static final int PLAYING = 1;
    static final int LOSS = 2;
    static final int WIN = 3;
    static final int QUIT = 4;
    static final int GAMEOVER = 9;
    /**
     * Set to PLAYING when a deal or a restart finishes, and to WIN by checkForWin or by the dump
     * timer when no cards are left; sendToDump does nothing unless the state is PLAYING.
     */
    int game_state = NOT_STARTED;

    // Suit characters
    static final char NOSUIT = '-';
    static final char HEARTS = 'H';
    static final char SPADES = 'S';
    static final char CLUBS = 'C';
    static final char DIAMONDS = 'D';

    // File names
    static final String cfgFileName = "Thieves.cfg";
    static final String gameFileName = "Thieves.game";

    // Cards related
    char[] cardsuit = {HEARTS,SPADES,CLUBS,DIAMONDS};
    /**
     * The suit order above and this value order fix the order in which loadCardImages loads the
     * card fronts.
     */
    String[] cardvalue = {"01","02","03","04","05","06","07","08","09","10","11","12","13"};

    // Card images and pane
    public String deckName = "deck_01";
    public String backName = "B12";
    /**
     * Filled suit by suit with thirteen images each, so a front sits at suit index * 13 + value -
     * 1; for CLUBS, suit index 2, with value 5 that is 2 * 13 + 4 = 30.
     */
    ArrayList<Image> fronts = new ArrayList<>();
    Image backside;
    /**
     * Indexed by card number 0 to 103: loadGame, undoMove, redoMove and listMoves look cards up
     * here by the number stored in the save file or in a Move.
     */
    ArrayList<Card> origdeck = new ArrayList<>();
    /**
     * Shuffled order of the current deal; homeTiming sends its first 64 cards to the bank and
     * deals the last 40.
     */
    ArrayList<Card> deck = new ArrayList<>();
    /**
     * bank and preview are stacks whose last element is the top card, the one taken by getOneCard
     * and by flipBank.
     */
    ArrayList<Card> bank = new ArrayList<>();
    ArrayList<Card> preview = new ArrayList<>();
    /**
     * Ten column lists and eight dump-pile lists, created once in the constructor and afterwards
     * only cleared, so the outer lists keep these sizes.
     */
    ArrayList<ArrayList<Card>> cols = new ArrayList<>();
    ArrayList<ArrayList<Card>> dump = new ArrayList<>();

    // timelines
    Timeline dealTimer, restartTimer, eTimer, homeTimer, dropTimer, dumpTimer,
            goTimer, moveTimer, mTimer;
    /**
     * Reseeded in shuffleDeck, first from the clock to draw a game number and then with that
     * number, so a given gamenr reproduces the same deal.
     */
    Random rn = new Random();
    /**
     * Chooses between Collections.shuffle and the draw-at-random loop in shuffleDeck; both use rn
     * after it has been seeded with gamenr.
     */
    Boolean javaShuffle = false;
    /**
     * Game number in the range 0 to 99999998; it is shown in the score panel and saved with the
     * game.
     */
    int gamenr;
    File gameFile;
    /**
     * Set by checkSaved when a saved game file exists, which makes initGame load that game instead
     * of dealing; restartTiming clears it once the columns are laid out.
     */
    boolean restart = false;

    // misc variables
    int cardnr;
    int dealcount;
    int dealRow, dealCol;

    // Config variable initialization
    int bgnr = -1;                      // selected background
    int newbgnr = 27;                   // to check if changed backgr.
    int lang = 0;                       // default language
    boolean markSw = true;              // mark cards that can be moved
    boolean autoDump = false;           // auto dump cards to home
    boolean resizeSw = true;            // if true, resize with window
    /**
     * Number of times flipBank may turn the preview back into the bank; flips counts the flips
     * already used.
     */
    int maxFlips = 2;                   // deck flips
    /**
     * Within this class this value is only read by readConfig and written back by writeConfig.
     */
    int config3 = 0;
	boolean soundsw = true;             // sound on/off
	float volume = -15.0f;              // default volume

    // game related variables
    int flips = 0;                      // # of bank flips
    /**
     * Starts at 104; cardToDump lowers it and cardFromDump raises it, and updateScore turns the
     * number of dumped cards into points.
     */
    int cardsLeft = 0;                  // # of cards left in game
    /**
     * Suit and value of each column's top card, NOSUIT and 0 when the column is empty; checkCard
     * and dropInColumn test against these instead of reading the lists.
     */
    char[] lastcs = new char[10];       // here we keep current
    int[] lastcv = new int[10];         // values and suits of columns
    boolean d_clicked = false;          // double click happened
    boolean dragging = false;           // card to be dragged?
    int dragCol;                        // column of card being dragged
    int dropCol;                        // where to drop
    /**
     * Set by checkAll when any column is empty; checkCard then counts every card it checks as
     * moveable.
     */
    Boolean emptyCol;                   // an empty column?
    Card aCard;

    // Score variables
    int lastScore = 0;
    int highScore = 0;
    int wins = 0, losses = 0, winStreak = 0, lossStreak = 0;
    int currStreak = 0;
    String wlTrend = "";                // win-loss trend
    int startScore = 1000;
    int score;

    // Timing and move related
    int elapsedTime;                    // game elapsed time
    boolean newHigh;                    // set if basic score exceeded
    ArrayList<Card> draglist = new ArrayList<>();
    /**
     * For 'C', createDragList takes the picked card and the rest of its column; for any other heap
     * it takes only the one card.
     */
    char dragHeap;                      // heap dragged card comes from
    /**
     * Moves are recorded in order, one entry per card; moveNr is the index of the last move in
     * effect, -1 when there is none, and entries past it are undone moves kept for redo.
     */
    ArrayList<Move> moveList = new ArrayList<>();
    int moveNr;                         // index in move list
    Move lastMove;                      // needed for undo
    /**
     * Move index that returnMark brings the board back to; -1 disables it.
     */
    int markNr;                         // board marked at move nr
    /**
     * Mirrors of each dump pile's top card, set as soon as a card is queued for that pile, before
     * the dump animation lands it.
     */
    char[] lastds = new char[8];        // top card suits of dump piles
    int[] lastdv = new int[8];          // top card values of dump piles

    // Cards to dump, step values
    ArrayList<Card> toDump = new ArrayList<>();
    /**
     * toDump is the queue of cards waiting to fly to a dump pile, taken from the front by
     * dumpTiming; stepCount counts the frames left for the card in flight, and stepMax is the
     * frames per card: 5 normally, 3 when more than five cards are queued.
     */
    int stepCount = 0;
    int stepMax = 5;
    /**
     * Target spot of the card in flight, computed for each card by dumpTiming from its pile index.
     */
    double dpX = 475, dpY = 15;         // dump pile postion
    double ddistX, ddistY;              // vector to move card
    Card dCard = null;

    // Cards to drop and move
    ArrayList<Card> toDrop = new ArrayList<>();
    char dropArea;
    /**
     * Index 0 to 7 of the pile found by checkForDump; 8 means no pile, and checkCard resets it to
     * 8 before each check.
     */
    int dumpTarget;                     // target dump pile to move to
    /**
     * Frames left in the current animation; each frame moves a card by 1/mCount of its remaining
     * distance, so the card arrives exactly when mCount reaches zero.
     */
    int mCount;
    Card mCard;
    double mpX, mpY;                    // default move positions
    /**
     * Cards on their way to a target: filled by homeTiming, dealColumns and loadGame, and emptied
     * by the deal, restart, move and spread handlers.
     */
    ArrayList<Card> cardsToMove = new ArrayList<>();
    /**
     * True until the first spread animation ends; moveCollTiming then either starts a new game or
     * shows the new-game button, and after it is cleared a finished spread only ends a won game.
     */
    boolean spreadSw = true;

    // Sound
    SoundPlayer sound;
    Thread sthread;

    // Sound types
    static final int S_TEST = 0;        // test sound
    static final int S_SHUFFLE = 1;     // shuffle, new game
    static final int S_DEAL = 2;        // deal cards
    static final int S_CARD = 3;        // card move
    static final int S_DUMP = 4;        // auto dump
    static final int S_ATTENTION = 5;   // attention, disappointment
    static final int S_WIN = 6;         // auto home
    static final int S_LOSS = 7;        // game lost
    static final int S_LOSSMORE = 8;    // game lost
    static final int S_LOAD = 9;        // restart
    /**
     * Indexed by the S_ constants above, so the two must stay in the same order; the array is
     * handed to the SoundPlayer in the constructor.
     */
    final String[] sTypes = {"T", "S", "D", "C", "dump", "A", "W", "L0", "LM", "load"};
    Boolean testsw = false;

    /**
     * Builds the timers and the empty piles, then reads the config before setting the language and
     * loading images, because lang, deckName and backName come from that file.
     */
    public Game(MainPane m) {
        M = m;
        T = M.T;
        // Writes the config when the JVM shuts down, so settings, statistics and window geometry
        // are saved on exit.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                endCleanup();
            }
        });

        // Init timelines
        eTimer = new Timeline(new KeyFrame(Duration.millis(1000), elapsedTiming));
        // Each repeating timer keeps firing until its handler calls stop().
        eTimer.setCycleCount(Animation.INDEFINITE);
        // Runs once, 300 ms after play, to end the game; unlike the other timers it has no
        // INDEFINITE cycle count.
        goTimer = new Timeline(new KeyFrame(Duration.millis(300), gameoverTiming));
        // Tick lengths set the pace of the animations: 120 ms per gather step, 200 ms per deal
        // step, 50 ms per restored card, 60 ms per drop, move or spread step, and 20 ms per dump
        // frame.
        homeTimer = new Timeline(new KeyFrame(Duration.millis(120), homeTiming));
        homeTimer.setCycleCount(Animation.INDEFINITE);
        dealTimer = new Timeline(new KeyFrame(Duration.millis(200), dealTiming));
        dealTimer.setCycleCount(Animation.INDEFINITE);
        restartTimer = new Timeline(new KeyFrame(Duration.millis(50), restartTiming));
        restartTimer.setCycleCount(Animation.INDEFINITE);
        dropTimer = new Timeline(new KeyFrame(Duration.millis(60), dropTiming));
        dropTimer.setCycleCount(Animation.INDEFINITE);
        dumpTimer = new Timeline(new KeyFrame(Duration.millis(20), dumpTiming));
        dumpTimer.setCycleCount(Animation.INDEFINITE);
        mTimer = new Timeline(new KeyFrame(Duration.millis(60), moveTiming));
        mTimer.setCycleCount(Animation.INDEFINITE);
        moveTimer = new Timeline(new KeyFrame(Duration.millis(60), moveCollTiming));
        moveTimer.setCycleCount(Animation.INDEFINITE);

        // Init game and dump columns
        for (int col = 0; col < 10; col++) {
            ArrayList<Card> al = new ArrayList<>();
            cols.add(al);
            // Every column and every dump pile starts with an empty list and an empty top-card
            // mirror.
            lastcs[col] = NOSUIT;
            lastcv[col] = 0;
        }
        for (int col = 0; col < 8; col++) {
            ArrayList<Card> al = new ArrayList<>();
            dump.add(al);
            lastds[col] = NOSUIT;
            lastdv[col] = 0;
        }

        // Must come before setLang and the image loads, which use the language, deck and back
        // names read here.
        readConfig();
        T.setLang(lang);
        loadCardImages();
        loadBackImage();
        // playSound relies on this player, so it is created before any sound is played.
        sound = new SoundPlayer(M.slib, sTypes);
    }  // Game

    public void loadCardImages() {
        // Images come from res/<deckName>/ under M.cDir, with one file per card named by suit
        // letter and two-digit value, such as H01.png.
        String dirname = "file:" + M.cDir + "res/";
        fronts.clear();
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 13; j++) {
                String filename = dirname + deckName + "/" + cardsuit[i] + cardvalue[j] + ".png";
                Image icon = new Image(filename);
                fronts.add(icon);
            }
        }
    }  // loadCardImages

    public void loadBackImage() {
        // The card back is one image shared by all cards, named by backName.
        String filename = "file:" + M.cDir + "res/backs/" + backName + ".png";
        backside = new Image(filename);
    }  // loadBackImage

    // Read game configuration
    public void readConfig() {
        BufferedReader in;
        String line;
        String[] wpos;
        
        // A missing file is not an error: on the first run the field defaults stay in force.
        try {
            in = new BufferedReader(new FileReader(M.cDir + cfgFileName));
        } catch (FileNotFoundException ex1) {
            return;     // not there yet? stay with defaults
        }
        // Lines are read in the fixed order in which writeConfig writes them, so adding or moving
        // a setting needs the same change in both methods.
        try (in) {
            line = in.readLine();
            lang = Integer.parseInt(line);
            line = in.readLine();   // score2;score;wins;losses;s1;s2;streak
            wpos = line.split(";");
            // A statistics line without exactly seven fields leaves all seven counters at their
            // defaults.
            if (wpos.length == 7) {
                lastScore = Integer.parseInt(wpos[0]);
                highScore = Integer.parseInt(wpos[1]);
                wins = Integer.parseInt(wpos[2]);
                losses = Integer.parseInt(wpos[3]);
                winStreak = Integer.parseInt(wpos[4]);
                lossStreak = Integer.parseInt(wpos[5]);
                currStreak = Integer.parseInt(wpos[6]);
            }

            // sound, background
            line = in.readLine();            
            soundsw = Boolean.parseBoolean(line);
            line = in.readLine();
            volume = Float.parseFloat(line);
            line = in.readLine();
            // Written from bgnr but read back into newbgnr.
            newbgnr = Integer.parseInt(line);
            line = in.readLine();
            config3 = Integer.parseInt(line);

            // Options
            line = in.readLine();
            markSw = Boolean.parseBoolean(line);
            line = in.readLine();
            maxFlips = Integer.parseInt(line);
            line = in.readLine();
            autoDump = Boolean.parseBoolean(line);
            line = in.readLine();
            deckName = line;
            line = in.readLine();
            backName = line;
            
            // window position and size
            line = in.readLine();
            // Window position as x;y and, on the next line, the resize switch with scene width and
            // height; a line with the wrong field count leaves those values unchanged.
            wpos = line.split(";");
            if (wpos.length == 2) {
                M.wPos.x = Integer.parseInt(wpos[0]);
                M.wPos.y = Integer.parseInt(wpos[1]);
            }
            line = in.readLine();
            wpos = line.split(";");
            if (wpos.length == 3) {
                resizeSw = Boolean.parseBoolean(wpos[0]);
                M.sceneW = Integer.parseInt(wpos[1]);
                M.sceneH = Integer.parseInt(wpos[2]);
            }
            // The last line is the win-loss trend string, which can be empty.
            wlTrend = in.readLine();
        } catch (IOException ex) {
            // A read error resets the statistics; settings parsed before the failure keep their
            // values.
            highScore = 0;
            wins = 0;
            losses = 0;
            winStreak = 0;
            lossStreak = 0;
            currStreak = 0;
        }
    }  // readConfig

    // write configuration file when closing the game
    public void writeConfig() {
        File sf = new File(M.cDir + cfgFileName);
        // The stage position is taken now so that the window reopens where it was closed.
        M.wPos.x = (int) M.stage.getX();
        M.wPos.y = (int) M.stage.getY();
        try {
            // One value per line, in the order readConfig expects; the scene size is written
            // without decimals.
            PrintWriter out = new PrintWriter(sf);
            out.println(Integer.toString(lang));
            out.println(String.format("%d;%d;%d;%d;%d;%d;%d", 
                        lastScore, highScore, wins, losses, winStreak, lossStreak, currStreak));
            out.println(Boolean.toString(soundsw));
            out.println(Float.toString(volume));
            out.println(Integer.toString(bgnr));
            out.println(Integer.toString(config3));
            out.println(Boolean.toString(markSw));
            out.println(Integer.toString(maxFlips));
            out.println(Boolean.toString(autoDump));
            out.println(deckName);
            out.println(backName);
            out.println(M.wPos.x + ";" + M.wPos.y);            
            out.println(String.format("%s;%.0f;%.0f", 
                        Boolean.toString(resizeSw), M.sceneW, M.sceneH));
            out.println(wlTrend);
            out.close();
        } catch (IOException e) {
        }
    }  // writeConfig

    // Does a saved game exist ?
    public void checkSaved() {
        // Only sets restart; nothing is read until initGame calls loadGame.
        gameFile = new File(M.cDir + gameFileName);
        if (gameFile.exists()) {
            restart = true;
        }
    }  // checkSaved

    // load saved game
    public void loadGame() {
        String line;
        String[] sa;
        int nr;

        M.showMessage(T.get(20));
        try (BufferedReader in = new BufferedReader(new FileReader(gameFile))) {
            // The header holds the game number, score, flips, elapsed seconds and the count of
            // move lines at the end of the file.
            gamenr = Integer.parseInt(in.readLine());
            score = Integer.parseInt(in.readLine());
            flips = Integer.parseInt(in.readLine());
            elapsedTime = Integer.parseInt(in.readLine());
            int nMoves = Integer.parseInt(in.readLine());
            
            // bank
            line = in.readLine();
            // Each pile line is count;nr;nr... in list order: sa[0] holds the count and is
            // skipped, and a line of just 0 adds no cards.
            sa = line.split(";");
            for (int i = 1; i < sa.length; i++) {
                nr = Integer.parseInt(sa[i]);
                // Card numbers index origdeck, so the same Card objects are reused rather than
                // created.
                Card card = origdeck.get(nr);
                cardToBank(card);
            }
            
            // preview
            line = in.readLine();
            sa = line.split(";");
            for (int i = 1; i < sa.length; i++) {
                nr = Integer.parseInt(sa[i]);
                Card card = origdeck.get(nr);
                cardToPreview(card);
            }
            
            // dump piles
            for (int col = 0; col < 8; col++) {
                line = in.readLine();
                sa = line.split(";");
                for (int i = 1; i < sa.length; i++) {
                    nr = Integer.parseInt(sa[i]);
                    Card card = origdeck.get(nr);
                    // cardToDump places the card by card.col; dumpTarget is set to the same pile.
                    dumpTarget = col;
                    card.turn(true, false);
                    card.col = col;
                    // Each restored dump card goes through cardToDump, which lowers cardsLeft from
                    // the 104 set by initGame and recomputes score, replacing the score read from
                    // the header.
                    cardToDump(card);
                }
            }
            
            // columns to move
            for (int col = 0; col < 10; col++) {
                line = in.readLine();
                sa = line.split(";");
                for (int i = 1; i < sa.length; i++) {
                    nr = Integer.parseInt(sa[i]);
                    Card card = origdeck.get(nr);
                    card.col = col;
                    card.turn(true, false);
                    // Column cards are not placed here but queued together with their column, so
                    // that restartTiming lays them out one at a time in file order.
                    cardsToMove.add(card);
                }
            }

            // moves
            for (; nMoves > 0; nMoves--) {
                line = in.readLine();
                sa = line.split(";");
                char fromHeap = sa[0].charAt(0);
                char toHeap = sa[1].charAt(0);
                int fromCol = Integer.parseInt(sa[2]);
                int toCol = Integer.parseInt(sa[3]);
                int cnr = Integer.parseInt(sa[4]);
                int n = Integer.parseInt(sa[5]);
                // Each line is fromHeap;toHeap;fromCol;toCol;cardNr;n. Because lastMove is
                // assigned on every line, a line with n of 2 marks the move before it as having a
                // next card, which rebuilds the multi-card groups.
                lastMove = addMove(fromHeap, toHeap, fromCol, toCol, cnr, n);
            }
            in.close();
            // The file is deleted once it has been read, so the next start deals a new game unless
            // the game is saved again.
            if (!gameFile.delete()) {
                System.out.println("Delete failed");
            }
            gameFile = null;
        } catch (IOException ex) {
            M.showMessage("Cannot read saved game file!");
        }
    }  // loadGame

    // save current game
    public void saveGame() {
        String line;
        ArrayList<Card> al;

        try {
            // Stored in gameFile so that loadGame reads the same file on the next start.
            gameFile = new File(M.cDir + gameFileName);
            PrintWriter out = new PrintWriter(gameFile);

            // game variables
            out.println(gamenr);
            out.println(score);
            out.println(flips);
            out.println(elapsedTime);
            // Moves past moveNr were undone and are not part of the saved board.
            while (moveList.size() > moveNr + 1) {
                moveList.remove(moveList.size() - 1);
            }
            // After trimming, this count matches the move lines written at the end.
            out.println(moveList.size());
            
            // bank
            line = Integer.toString(bank.size());
            // Example: a bank of three cards numbered 17, 80 and 5 is written as 3;17;80;5.
            for (int i = 0; i < bank.size(); i++) {
                Card card = bank.get(i);
                line += ";" + card.nr;
            }
            out.println(line);
            
            // preview
            line = Integer.toString(preview.size());
            for (int i = 0; i < preview.size(); i++) {
                Card card = preview.get(i);
                line += ";" + card.nr;
            }
            out.println(line);
            
            // dump
            for (int d = 0; d < 8; d++) {
                al = dump.get(d);
                line = Integer.toString(al.size());
                for (int i = 0; i < al.size(); i++) {
                    Card card = al.get(i);
                    line += ";" + card.nr;
                }
                out.println(line);
            }
            
            // columns
            for (int d = 0; d < 10; d++) {
                al = cols.get(d);
                line = Integer.toString(al.size());
                for (int i = 0; i < al.size(); i++) {
                    Card card = al.get(i);
                    line += ";" + card.nr;
                }
                out.println(line);
            }
            
            // moves
            while (moveList.size() > 0) {
                // Moves are written from the front and removed as they are written, so moveList is
                // empty afterwards.
                Move m = moveList.remove(0);
                int n;
                // Only whether a move continues a group is kept: 2 for any later card of a group,
                // 1 for a single or first card, which is all addMove needs to rebuild the prev and
                // next flags.
                if (m.prev) {
                    n = 2;
                } else {
                    n = 1;
                }
                line = String.format("%c;%c;%d;%d;%d;%d", m.fromHeap,
                            m.toHeap, m.fromCol, m.toCol, m.cnr, n);
                out.println(line);
            }
            out.close();
        } catch (IOException e) {
        }
    }  // saveGame

    // Start a new game
    public void initGame() {

        // variables
        score = startScore;
        // cardsLeft, moveNr and markNr are reset before boardInit and loadGame, because loadGame
        // counts dumped cards down from 104 and numbers moves up from -1.
        cardsLeft = 104;
        lastMove = null;
        flips = 0;
        elapsedTime = 0;
        moveNr = -1;
        markNr = -1;
        boardInit();

        // decide on "restart" (saved game) or not
        if (restart) {
            loadGame();
            shuffleDeck();
            restartTimer.play();
        } else {

            // start new game with shuffle, zoom, deal
            shuffleDeck();
            // homeTiming gathers the shuffled cards in eight steps and then hands over to
            // dealTiming.
            mCount = 8;
            homeTimer.play();
        }
    }  // initGame

    public void boardInit() {

        // bank and preview
        bank.clear();
        preview.clear();
        
        // columns
        for (int col = 0; col < 10; col++) {
            cols.get(col).clear();
            B.coldY[col] = B.dY;    // adjusted to card space
        }
        B.btnDump.setVisible(true);
        
        // dump
        for (int col = 0; col < 8; col++) {
            // The dump mirrors are reset here; the column mirrors are refreshed by cardToColumn,
            // cardFromColumn and checkAll.
            dump.get(col).clear();
            lastds[col] = NOSUIT;
            lastdv[col] = 0;
        }
        // Recomputes the score from the reset cardsLeft and elapsedTime, so the panel shows the
        // starting value.
        updateScore();
        
        // marker
        if (markSw) {
            B.clearMarkers();
        }
    }  // boardInit

    public void shuffleDeck() {
        deck.clear();
        
        // new game nr
        if (!restart) {
            // A new game drops the old move history and draws a fresh game number from a clock
            // seed.
            moveList.clear();
            rn.setSeed(System.currentTimeMillis());
            gamenr = rn.nextInt(99999999);
        }
        // Reseeding with gamenr makes the shuffle depend only on the game number, so a restarted
        // game gets the same order.
        rn.setSeed(gamenr);
        
        // shuffle
        if (javaShuffle ){
            cardnr = 0;
            while (cardnr < 104) {
                deck.add(origdeck.get(cardnr));
                cardnr = cardnr + 1;
            }
            Collections.shuffle(deck, rn);
        } else {
            ArrayList<Card> myDeck = new ArrayList<>();
            cardnr = 0;
            while (cardnr < 104) {
                myDeck.add(origdeck.get(cardnr));
                cardnr = cardnr + 1;
            }
            // Draws a random remaining card each time until the copy is empty, so every card ends
            // up in deck exactly once.
            while (myDeck.size() > 0) {
                int n = rn.nextInt(myDeck.size());
                deck.add(myDeck.remove(n));
            }
        }
        M.scorePanel.gamenr.setText(Integer.toString(gamenr));
    }  // shuffleDeck

    // Create the draglist with cards to be moved
    public void createDragList(Card card) {
        draglist.clear();
        // From a column, the picked card and every card after it in the list travel together; if
        // the card is no longer in that column, nothing is dragged.
        if (dragHeap == 'C') {
            ArrayList<Card> al = cols.get(dragCol);
            int i = al.indexOf(card);
            if (i < 0) {
                return;     // card not in column
            }
            while (i < al.size()) {
                Card dc = al.get(i);
                // Start positions are kept so that returnCards can snap the cards back after a
                // refused drop.
                dc.sX = (int) dc.getLayoutX();
                dc.sY = (int) dc.getLayoutY();
                draglist.add(dc);
                // Bringing the cards to the front in list order keeps the dragged run stacked as
                // it was.
                dc.toFront();
                i++;
            }
        } else {
            card.sX = (int) card.getLayoutX();
            card.sY = (int) card.getLayoutY();
            draglist.add(card);
            card.toFront();
        }
    }  // createDragList

    // Move card to bank
    public void cardToBank(Card c) {
        // All bank cards sit at B.bankX, B.cardY; the last one added is drawn on top and is the
        // one getOneCard takes next.
        bank.add(c);
        c.heap = 'B';
        c.turn(false, false);
        c.moveable = true;
        c.setCursor(M.hand);
        c.cX = B.bankX;
        c.cY = B.cardY;
        c.relocate(c.cX, c.cY);
        c.toFront();
    }  // cardToBank

    // Move card to bank preview
    public void cardToPreview(Card c) {
        // With col at 99, outside 0-9, checkCard compares the preview card against all ten
        // columns.
        preview.add(c);
        c.heap = 'P';
        c.col = 99;                 // index of preview column
        c.turn(true, false);
        c.moveable = true;
        c.setCursor(M.hand);
        c.cX = B.colX;
        c.cY = B.cardY;
        c.relocate(c.cX, c.cY);
        c.toFront();
    }  // cardToPreview

    // Move card to a column
    public void cardToColumn(Card c, Boolean sw) {
        // Appends to the column named by c.col, so the caller sets col first; the y position
        // follows from the new list size.
        ArrayList<Card> al = cols.get(c.col);
        al.add(c);
        c.turn(true, false);
        c.heap = 'C';
        c.cX = c.col * B.dX + B.colX;
        // Example: the third card of a column, at list size 3, lands at colY + 2 * dY, and column
        // 4 is at colX + 4 * dX.
        c.cY = (al.size() - 1) * B.dY + B.colY;
        c.relocate(c.cX, c.cY);
        c.toFront();
        // Only the newest card stays draggable; the card below it loses the hand cursor until
        // checkColumn marks runs again.
        if ( al.size() > 1) {
            // make previous card not moveable
            Card cp = al.get(al.size() - 2);
            cp.moveable = false;
            cp.setCursor(M.nohand);
        }
        lastcs[c.col] = c.suit;
        lastcv[c.col] = c.value;
    }  // cardToColumn

    // Move card to a dump pile
    public void cardToDump(Card c) {
        // Requires c.col to hold a pile index from 0 to 7. Every call lowers cardsLeft by one and
        // refreshes the score, including during loadGame, undo and redo.
        ArrayList<Card> al = dump.get(c.col);
        al.add(c);
        c.heap = 'D';
        c.moveable = false;
        c.setCursor(M.nohand);
        c.cX = (B.dX * c.col) + B.dumpX;
        c.cY = B.cardY;
        c.relocate(c.cX, c.cY);
        c.toFront();
        lastds[c.col] = c.suit;
        lastdv[c.col] = c.value;
        cardsLeft--;
        updateScore();
    }  // cardToDump

    // Remove card from preview column
    public void cardFromPreview(Card c) {
        preview.remove(c);
    }  // cardFromPreview

    // Remove card from a column
    public void cardFromColumn(Card c) {
        ArrayList<Card> al = cols.get(c.col);
        al.remove(c);
        c.toFront();
        // The column mirror falls back to the new top card, or to NOSUIT and 0 when the column
        // becomes empty.
        if (al.size() > 0) {
            Card cp = al.get(al.size() - 1);
            lastcs[c.col] = cp.suit;
            lastcv[c.col] = cp.value;
        } else {
            lastcs[c.col] = NOSUIT;
            lastcv[c.col] = 0;
        }
    }  // cardFromColumn

    // Remove card from a dump pile
    public void cardFromDump(Card c) {
        ArrayList<Card> al = dump.get(c.col);
        al.remove(c);
        c.toFront();
        if (al.size() > 0) {
            // Piles grow one value at a time in one suit, so after a removal the new top is one
            // lower and the suit mirror stays; an emptied pile is cleared.
            lastdv[c.col]--;
        } else {
            lastds[c.col] = NOSUIT;
            lastdv[c.col] = 0;
        }
        cardsLeft++;
        updateScore();
    }  // cardFromDump
    
    /**
     * Sets one shared target for every queued card and starts the spread timer with cnt frames;
     * the first frame waits tint ms, and moveCollTiming sets 80 ms for the later ones.
     */
    public void moveCards(int x, int y, int cnt, int tint) {
        for (int i = 0; i < cardsToMove.size(); i++) {
            Card card = cardsToMove.get(i);
            card.tX = x;
            card.tY = y;
        }
        mCard = null;
        mCount = cnt;
        moveTimer.setDelay(Duration.millis(tint));
        moveTimer.play();
    }  // moveCards

    public void getOneCard() {
        // Takes the top card of the bank; the bank must not be empty, since remove(-1) throws.
        Card card = bank.remove(bank.size() - 1);
        playSound(S_CARD, false);
        cardToPreview(card);
        // Recorded as a single move from bank to preview, which undo reverses by putting the card
        // back on the bank.
        lastMove = addMove('B', 'P', 0, 0, card.nr, 1);
        checkAll();
    }  // getOneCard

    // Flip all cards back into the bank
    public void flipBank() {
        // Only possible once the bank is used up and fewer than maxFlips flips have been made.
        if (bank.size() > 0) {
            return;
        }
        if (flips == maxFlips) {
            M.showMessage(T.get(98));
            return;
        }
        // Popping from the preview top onto the bank reverses the order, so the first card that
        // went to the preview becomes the next card drawn.
        while (preview.size() > 0) {
            Card card = preview.remove(preview.size() - 1);
            cardToBank(card);
        }
        flips++;
        M.showMessage(T.get(96));
        // Recorded with card number 0 as one move. The cards themselves are not listed: undoMove
        // turns the bank back into the preview, and redoMove flips it again.
        lastMove = addMove('P', 'B', 0, 0, 0, 1);
        checkAll();
    }  // flipBank

    // Deal from bank into columns
    public void dealColumns() {
        // Takes 40 cards from the top of the bank, row by row across all ten columns, and sets
        // their targets; dealTiming then animates and places them.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 10; col++) {
                mCard = bank.remove(bank.size() - 1);
                mCard.heap = 'C';
                mCard.col = col;
                mCard.tX = col * B.dX + B.colX;
                mCard.tY = row * B.dY + B.cardY;
                cardsToMove.add(mCard);
            }
        }
        mCard = null;
        dealTimer.play();
    }  // dealColumns

    // Mark all movable cards
    public Boolean checkAll() {
        // Refreshes markers and moveability for the preview top, the dump tops and all columns,
        // and returns true when at least one of them has a legal move.
        Boolean rc = false;
        Card card;

        // clear markers first
        B.clearMarkers();
        // With autoDump on, fitting cards are queued for the dump piles first; they are already
        // taken out of their columns and the preview, so the checks below see the new tops.
        if (autoDump) {
            sendToDump();
        }

        // make sure we have current column info
        emptyCol = false;
        // The mirrors are rebuilt from the lists, because cards queued by sendToDump have already
        // left their columns.
        for (int col = 0; col < 10; col++) {
            ArrayList<Card> al = cols.get(col);
            if (al.size() == 0) {
                lastcv[col] = 0;
                lastcs[col] = NOSUIT;
                emptyCol = true;
            } else {
                card = al.get(al.size() - 1);
                lastcv[col] = card.value;
                lastcs[col] = card.suit;
            }
        }

        // Check preview column
        if (preview.size() > 0) {
            // Only the top preview card is checked; the preview never moves as a run.
            card = preview.get(preview.size() - 1);
            if (checkCard(card)) {
                card.moveable = true;
                card.setCursor(M.hand);
                B.pMarker.setVisible(true);
                rc = true;
            } else {
                card.moveable = false;
                card.setCursor(M.nohand);
                rc = rc | false;
            }
        }

        // check dump piles
        for (int i = 0; i < 8; i++) {
            // Top cards of dump piles can move back to columns; checkCard skips the dump test for
            // them.
            ArrayList<Card> al = dump.get(i);
            if (al.size() == 0) {
                continue;
            }
            card = al.get(al.size() - 1);
            if (checkCard(card)) {
                card.moveable = true;
                card.setCursor(M.hand);
                B.pMarker.setVisible(true);
                rc = true;
            } else {
                card.moveable = false;
                card.setCursor(M.nohand);
                rc = rc | false;
            }
        }

        // check columns for cards to move
        for (int col = 0; col < 10; col++) {
            // Column markers are shown or hidden only when markSw is on, but moveability is
            // updated either way.
            if (checkColumn(col)) {
                if (markSw) {
                    B.cMarkers[col].setVisible(true);
                }
                rc = true;
            } else {
                if (markSw) {
                    B.cMarkers[col].setVisible(false);
                }
                rc = rc | false;
            }
        }
        return rc;      // return - are there cards to move?
    }  // checkAll
    
    /**
     * Marks the top card through checkCard and the cards above it through the walk below, and
     * returns whether the top card itself can move.
     */
    public Boolean checkColumn(int col) {
        Boolean rc = false;
        Boolean hasMove = false;
        Card card;
        ArrayList<Card> al = cols.get(col);
        if (al.size() == 0) {
            return false;
        }
        int row = al.size() - 1;
        card = al.get(row);
        int val = card.value;
        char suit = card.suit;
        rc = checkCard(card);
        if (rc) {
            card.moveable = true;
            card.setCursor(M.hand);
            hasMove = true;
        } else {
            card.moveable = false;
            card.setCursor(M.nohand);
        }

        // traverse the column
        while (row > 0) {
            // The walk goes from the top card toward the start of the column. Example: a column
            // S9, H7, H6, H5 with H5 on top and dumpTarget naming a pile leaves H6 and H7 moveable
            // and locks S9, because S9 is not the next value in suit.
            val = val + 1;
            row--;
            card = al.get(row);
            // Setting dumpTarget to 8 at the first break keeps every card before it locked as
            // well.
            if ( (dumpTarget == 8) || (card.suit != suit) || (card.value != val) ) {
                dumpTarget = 8;
                card.moveable = false;
                card.setCursor(M.nohand);
            } else {
                card.moveable = true;
                card.setCursor(M.hand);
            }
        }
        return hasMove;
    }  // checkColumn

    /**
     * True when any column is empty, when a card not on a dump pile fits a dump pile, or when the
     * card is one below the top of another column in the same suit; dumpTarget is set as a side
     * effect.
     */
    public Boolean checkCard(Card card) {
        boolean rc = false;
        dumpTarget = 8;
        if (emptyCol) {
            rc = true;
        }
        if (card.heap != 'D') {
            rc |= checkForDump(card);
        }
        // Example: an S7 fits any other column whose mirrors show S and 8.
        for (int col = 0; col < 10; col++) {
            if ((col != card.col) && (card.value == lastcv[col] - 1)
                    && (card.suit == lastcs[col])) {
                rc = true;
                break;
            }
        }
        return rc;
    }  // checkCard

    /**
     * Board areas, from B's coordinates so that they follow a resized board: y < cardY + 60 at
     * the right is the dump row, and y > colY - 7 between colX - 26 and the right edge of the
     * columns, colX + 10 * dX, is the columns. The column index is (cX - colX - 1) / dX
     * truncated. With colX = 106 and dX = 90, an x of 377 gives column 3. Any failed drop snaps
     * the cards back.
     */
    public boolean dropCards(double cX, double cY) {
        Boolean rc = false;
        if ((cY < B.cardY + 60) && (cX > B.dumpX - 25)) {
            rc = dropInDump();
        } else if ((cY > B.colY - 7) && (cX > B.colX - 26) && (cX < B.colX + 10 * B.dX)) {
            dropCol = (int) ((cX - B.colX - 1) / B.dX);
            rc = dropInColumn();
        }
        if (!rc) {
            returnCards();
        }
        return rc;
    }  // dropCards

    /**
     * Accepts the drop only when the last dragged card fits a dump pile; every dragged card is
     * then queued for that same pile.
     */
    public boolean dropInDump() {
        if (draglist.size() == 0) {
            return false;
        }
        // The last card of the drag list is the exposed card, the lowest one of a column run.
        Card c = draglist.get(draglist.size() - 1);
        int col = c.col;
        if (c.heap == 'D') {
            return false;       // no possible dump pile
        }
        if (!checkForDump(c)) {
            return false;
        }
        // The score is refreshed now; the dumped cards only change cardsLeft when the dump timer
        // lands them.
        updateScore();
        int n = 0;
        // Cards leave the drag list from its end, the exposed card first, and the pile mirror
        // advances with each card so that the next check sees the new top.
        while (draglist.size() > 0) {
            c = draglist.remove(draglist.size() - 1);
            c.col = dumpTarget;
            lastds[dumpTarget] = c.suit;
            lastdv[dumpTarget] = c.value;
            toDump.add(c);
            if (c.heap == 'C') {
                ArrayList<Card> al = cols.get(col);
                al.remove(c);
            } else if (c.heap == 'P') {
                preview.remove(c);
            }
            n++;
            // n counts the cards, so every card after the first is chained to the card before it
            // as one undo group.
            lastMove = addMove(c.heap, 'D', col, dumpTarget, c.nr, n);
        }
        // c is the last card taken, and its heap is still the source heap because cardToDump only
        // runs when the dump timer lands it.
        if (c.heap == 'C') {
            B.adjustCardSpace(col);
        }
        dropArea = 'D';
        // If the dump timer is already running, it picks up the new cards from toDump by itself.
        if ((dumpTimer.getStatus() != Animation.Status.RUNNING) && (toDump.size() > 0)) {
            dumpTimer.play();
        }
        return true;
    }  // dropInDump

    /**
     * The base card of the drag must fit the top of the target column, or the target column must
     * be empty.
     */
    public boolean dropInColumn() {
        Card card = draglist.get(0);
        // Example: a column whose top is S8 takes a run that starts with S7, and an empty column,
        // with lastcv 0, takes any run.
        if ((lastcv[dropCol] != 0) && ((card.value != lastcv[dropCol] - 1)
                 || (card.suit != lastcs[dropCol]))) {
            return false;
        }
        updateScore();
        // All dragged cards come from one heap, so the heap and source column are read from the
        // first card.
        int col = card.col;
        char heap = card.heap;
        int n = 0;
        while (draglist.size() > 0) {
            // Cards leave from the front, base card first, and are appended in that order, which
            // keeps the run's order in the new column.
            card = draglist.remove(0);
             
            // remove card from it's heap
            switch (heap) {
                case 'C':
                    ArrayList<Card> al = cols.get(col);
                    al.remove(card);
                    break;
                case 'D':
                    cardFromDump(card);
                    break;
                case 'P':
                    preview.remove(card);
                    break;
            }
            card.col = dropCol;
            // cardToColumn also updates the target column's mirror and locks the card below each
            // new one.
            cardToColumn(card, false);
            n++;
            lastMove = addMove(heap, 'C', col, dropCol, card.nr, n);

        }
        // Both the source and the target column get their card spacing recomputed.
        if (heap == 'C') {
            B.adjustCardSpace(col);
        }
        B.adjustCardSpace(dropCol);
        playSound(S_CARD, false);
        M.showMessage("");
        // A win stops here; otherwise the markers are refreshed for the new board.
        if (!checkForWin()) {
            checkAll();
        }
        return true;
    }  // dropInColumn

    /**
     * Puts each dragged card back at the position saved by createDragList and rechecks the board.
     */
    public void returnCards() {
        while (draglist.size() > 0) {
            Card card = draglist.remove(0);
            card.cX = card.sX;
            card.cY = card.sY;
            card.relocate(card.cX, card.cY);
        }
        M.showMessage("Not a legal move!");
        checkAll();
    }  // returnCards

    // Check auto send card to a dump pile
    public void sendToDump() {
        // Queues every card that can go to a dump pile, checking column tops first and the preview
        // top last, until no card fits any more.
        boolean found;
        Card card = null;
        ArrayList<Card> al = null;
        int col, pSize;

        // Must be in game play
        if (game_state != PLAYING) {
            return;
        }
        // Each pass queues at most one card and removes it from its heap while updating the pile
        // mirrors, so a newly exposed card, or the next value of the same suit, is found on the
        // following pass.
        do {
            found = false;
            // Bottom columns for next dump card
            for (col = 0; col < 10; col++) {
                al = cols.get(col);
                pSize = al.size();
                if (pSize == 0) {
                    continue;  // empty column, continue search
                }
                card = al.get(pSize - 1);
                found = checkForDump(card);
                if (found) {
                    break;  // found next card
                }
            }

            // Check for auto dump from preview columns
            if (!found) {
                al = preview;
                pSize = al.size();
                if (pSize > 0) {
                    card = al.get(pSize - 1);
                    // Preview cards are recorded with source column 0.
                    col= 0;
                    found = checkForDump(card);
                }
            }

            // Have card to send
            if (found) {
                card.col = dumpTarget;
                lastds[dumpTarget] = card.suit;
                lastdv[dumpTarget] = card.value;
                toDump.add(card);
                al.remove(card);
                // Each auto-dumped card is its own undo step, because n is always 1 here.
                addMove(card.heap, 'D', col, card.col, card.nr, 1);
            }
        } while (found);
        // If the dump timer is already running, it takes the new cards and calls checkAll itself
        // when its queue empties.
        if ((dumpTimer.getStatus() != Animation.Status.RUNNING) && (toDump.size() > 0)) {
            dumpTimer.play();
        }
    }  // sendToDump

    /**
     * Returns the first pile in index order that takes the card: an empty pile for an ace, or a
     * pile of the same suit whose top is one lower. Example: with pile 2 at S4, an S5 sets
     * dumpTarget to 2. Two piles can hold the same suit, and then the lower index wins.
     */
    public boolean checkForDump(Card card) {
        for (int i = 0; i < 8; i++) {
            if ((lastds[i] == NOSUIT) && (card.value == 1)) {
                dumpTarget = i;
                return true;
            }
            if ((card.suit == lastds[i]) && (card.value == lastdv[i] + 1)) {
                dumpTarget = i;
                return true;
            }
        }
        return false;
    }  // checkForDump

    // update score
    public void updateScore() {
        // Example: 30 cards dumped (cardsLeft 74) after 90 seconds gives 1000 + 30 * 20 - 30 =
        // 1570; time counts only in whole thirds because of integer division.
        score = startScore + (104 - cardsLeft) * 20 - elapsedTime/3;
        M.scorePanel.setScore();        
    }  // updateScore

    /**
     * Won when all eight dump mirrors show a top value of 13 or more; the game-over timer then
     * runs once.
     */
    public boolean checkForWin() {
        int d;
        for (d = 0; d < 8; d++) {
            if (lastdv[d] < 13) {
                break;
            }
        }
        if (d == 8) {
            game_state = WIN;
            goTimer.play();
            return true;
        }
        return false;
    }  // checkForWin

    // Record game state in config 
    public void recordState() {
        // Updates the statistics for the game just ended: a win raises the win count, the high
        // score and the streak, and anything else counts as a loss with score 0.
        if (game_state == WIN) {
            wins++;
            wlTrend = wlTrend + "1";
            newHigh = false;
            if (score > highScore) {
                // The first recorded high score does not set the new-high flag.
                if (highScore > 0) {
                    newHigh = true;
                }
                highScore = score;
            }
            // currStreak is positive for wins in a row and negative for losses: -3 followed by a
            // win becomes 1, and 2 followed by a loss becomes -1.
            if (currStreak >= 0) {
                currStreak++;
            } else {
                currStreak = 1;
            }
            if (currStreak > winStreak) {
                winStreak = currStreak;
            }
        } else {
            losses++;
            score = 0;
            wlTrend = wlTrend + "0";
            if (currStreak <= 0) {
                currStreak--;
            } else {
                currStreak = -1;
            }
            // lossStreak keeps the longest run of losses as a positive number.
            if ((0 - currStreak) > lossStreak) {
                lossStreak = 0 - currStreak;
            }
        }
        // Keeps only the latest 100 results by dropping the oldest character.
        if (wlTrend.length() > 100) {
             wlTrend = wlTrend.substring(1);
        }
        lastScore = score;
    }  // recordState
    
    // Sound
    public void playSound(int type, boolean wait) {
        // The returned thread is kept in sthread; nothing plays while the sound switch is off.
        if (soundsw) {
            sthread = sound.play(type, wait, volume);
        }
    }  // playSound   

    /**
     * Called by the shutdown hook registered in the constructor.
     */
    public void endCleanup() {
        writeConfig();
    }  // endCleanup
    
    /**
     * Prints the bank size, preview size and mirror values to standard output.
     */
    public void testFunc1() {
        System.out.println("\nBank size: " + bank.size());
        System.out.println("Preview size: " + preview.size());
        String s = "Dump values: ";
        for (int n = 0; n < 8; n++) {
            s += (" " + lastds[n] + lastdv[n]);
        }
        System.out.println(s);
        System.out.println("\nColumns:");
        if (cols.size() > 0) {
            for (int col = 0; col < 10; col++) {
                System.out.println(String.format("  %d: lastcs=%c lastcv=%02d", col, lastcs[col], lastcv[col]));
            }
        }
    }  // TestFunc1    

    // Handler for the home timer
    EventHandler<ActionEvent> homeTiming = new EventHandler<ActionEvent>() {
        public void handle(ActionEvent e) {
            homeTimer.pause();
            // Each step moves every card 1/mCount of the way to the bank: a card 80 px away with
            // mCount 8 moves 10 px, then 70 / 7 = 10 px, and so on, arriving after eight even
            // steps.
            for (int i = 0; i < 104; i++) {
                mCard = deck.get(i);
                mCard.cX += (B.bankX - mCard.cX) / mCount;
                mCard.cY -= (mCard.cY - B.cardY) / mCount;
                mCard.relocate(mCard.cX, mCard.cY);
            }
            mCount -= 1;
            if (mCount <= 0) {
                homeTimer.stop();
                // Deck positions 0 to 63 become the bank, so deck index 63 ends up on top.
                for (int i = 0; i < 64; i++) {
                    mCard = deck.get(i);
                    cardToBank(mCard);
                }
                // Positions 64 to 103 are dealt row by row: i = 23 goes to column 3, row 2.
                for (int i = 0; i < 40; i++) {
                    mCard = deck.get(i+64);
                    int col = i % 10;
                    int row = i / 10;
                    mCard.col = col;
                    mCard.tX = col * B.dX + B.colX;
                    mCard.tY = row * B.dY + B.colY;
                    cardsToMove.add(mCard);
                }
                // dealTiming uses mCount 10 both as its step count and to recognise its first
                // frame.
                mCount = 10;
                dealTimer.play();
                return;
            }
            homeTimer.play();
        }
    };
    
    // Handler for the dealing timer
    EventHandler<ActionEvent> dealTiming = new EventHandler<ActionEvent>() {
        // Animates the queued cards toward their columns and, after the last step, places them and
        // starts play.
        public void handle(ActionEvent e) {
            dealTimer.pause();
            // The shuffle sound and the turning of the cards happen only on the first frame.
            if (mCount == 10) {
                playSound(S_SHUFFLE, false);
            }
            for (int i = 0; i < cardsToMove.size(); i++) {
                mCard = cardsToMove.get(i);
                if (mCount == 10) {
                    mCard.turn(true, true);
                }
                mCard.toFront();
                mCard.cX -= (mCard.cX - mCard.tX) / mCount;
                mCard.cY -= (mCard.cY - mCard.tY) / mCount;
                mCard.relocate(mCard.cX, mCard.cY);
            }
            mCount -= 1;
            if (mCount == 0) {
                dealTimer.stop();
                // Cards are placed in queue order, row by row, because cardToColumn takes each
                // card's row from the column's current size.
                for (int i = 0; i < 40; i++) {
                    mCard = cardsToMove.remove(0);
                    cardToColumn(mCard, false);
                }
                
                // init the game dynamics
                elapsedTime = 0;
                game_state = PLAYING;
                M.navPanel.setButtons();
                M.navPanel.setVisible(true);
                M.scorePanel.setAll();
                checkAll();
                // The game clock starts only after the deal has landed.
                eTimer.play();
                return;
            }
            dealTimer.play();
        }
    };
    
    // Handler for the restart timer
    EventHandler<ActionEvent> restartTiming = new EventHandler<ActionEvent>() {
        // Restores a saved game one card per tick and then resumes play with the loaded clock and
        // flips.
        public void handle(ActionEvent e) {
            restartTimer.pause();
            if (cardsToMove.size() > 0) {
                // Cards go into their columns in file order, so each column is rebuilt from its
                // first card to its last.
                Card c = cardsToMove.remove(0);
                playSound(S_LOAD, false);
                cardToColumn(c, false);
                restartTimer.play();
            } else {
                restartTimer.stop();
                // Clearing restart here lets the next new game draw a fresh game number in
                // shuffleDeck.
                restart = false;
                B.adjustColumns();
                game_state = PLAYING;
                M.navPanel.setButtons();
                M.navPanel.setVisible(true);
                // The flip control is shown again only while flips remain.
                if (flips < maxFlips) {
                    B.bankFlip.setVisible(true);
                }
                M.scorePanel.setAll();
                M.showMessage("");
                eTimer.play();
                checkAll();
            }
        }
    };
    
    // Handler for the win spread timer
    EventHandler<ActionEvent> moveCollTiming = new EventHandler<ActionEvent>() {
        // Moves all queued cards together toward the target set by moveCards, one share of the
        // distance per frame.
        public void handle(ActionEvent e) {
            moveTimer.pause();
            // The shuffle sound plays only when the spread was started with 20 frames.
            if (mCount == 20) {
                playSound(S_SHUFFLE, false);
            }
            for (int i = 0; i < cardsToMove.size(); i++) {
                mCard = cardsToMove.get(i);
                mCard.cX -= (mCard.cX - mCard.tX) / mCount;
                mCard.cY -= (mCard.cY - mCard.tY) / mCount;
                mCard.relocate(mCard.cX, mCard.cY);
            }
            mCount -= 1;
            if (mCount == 0) {
                moveTimer.stop();
                cardsToMove.clear();
                // What follows the spread depends on spreadSw, restart and the game state.
                if (spreadSw) {
                    spreadSw = false;
                    
                    if (restart) {
                        M.newGame();
                    } else {
                        M.newBtn.setVisible(true);
                        M.showMessage(T.get(7));
                    }
                } else if (game_state == WIN) {
                    M.gameOver();
                }
            } else {
                // Frames after the first one wait 80 ms, whatever delay moveCards set.
                moveTimer.setDelay(Duration.millis(80));
                moveTimer.play();
            }
        }
    };
    
    // Handler for the move timer
    EventHandler<ActionEvent> moveTiming = new EventHandler<ActionEvent>() {
        // Moves queued cards one at a time and places each on the heap named by its own heap
        // letter.
        public void handle(ActionEvent e) {
            // A null mCard means the previous card has arrived, so the next one is taken from the
            // queue.
            if (mCard == null) {
                mCard = cardsToMove.remove(0);
                mCard.turn(true, false);
                mCard.toFront();
                // Five frames per card, moving it a fifth, a quarter, a third, a half, and then
                // all of the remaining distance.
                mCount = 5;
                mpX = mCard.tX;
                mpY = mCard.tY;
            }
            mCard.cX -= (mCard.cX - mpX) / mCount;
            mCard.cY -= (mCard.cY - mpY) / mCount;
            mCard.relocate(mCard.cX, mCard.cY);
            mCount--;
            if (mCount == 0) {
                // The heap letter was set by whoever queued the card; other letters only end the
                // card's move.
                switch (mCard.heap) {
                    case 'B':
                        cardToBank(mCard);
                        playSound(S_CARD, false);
                        break;
                    case 'C':
                        cardToColumn(mCard, false);
                        playSound(S_CARD, false);
                        break;
                    case 'D':
                        cardToDump(mCard);
                        playSound(S_CARD, false);
                        // Only arrivals on a dump pile are recorded here, as a single move from a
                        // column.
                        lastMove = addMove('C', 'D', mCard.col, 0, mCard.nr, 1);
                        break;
                }
                mCard = null;

                // When the queue is empty, mTimer stops and the board is rechecked.
                if (cardsToMove.size() == 0) {
                    mTimer.stop();
                    checkAll();
                }
            }
        }
    };
    
    // Handler for the drop timer
    EventHandler<ActionEvent> dropTiming = new EventHandler<ActionEvent>() {
        // Lands one queued card per tick on the area in dropArea, using dropCol for columns.
        public void handle(ActionEvent e) {
            Card card = toDrop.remove(0);
            
            switch (dropArea) {
                case 'C':
                    card.col = dropCol;
                    cardToColumn(card, false); // positions, adds to col
                    break;
                case 'D':
                    card.cX = card.tX;
                    card.cY = card.tY;
                    cardToDump(card);
                    M.scorePanel.setCleft();
                    break;
                default:
                    break;
            }
            // The last landed card ends the drop: sound, cleared message, then a win check or a
            // board recheck.
            if (toDrop.size() == 0) {
                dropTimer.stop();
                playSound(S_CARD, false);
                M.showMessage("");
                if (!checkForWin()) {
                    checkAll();
                }
            }
        }
    };
    
    // Handler for the dump timer
    EventHandler<ActionEvent> dumpTiming = new EventHandler<ActionEvent>() {
        // Flies queued cards to their dump piles one at a time, stepMax frames each.
        public void handle(ActionEvent e) {
            dumpTimer.pause();
            // stepCount 0 means the card in flight, if any, has arrived; it is put on its pile
            // before the next card is taken.
            if (stepCount == 0) {
                if (dCard != null) {
                    cardToDump(dCard);
                }
                // An empty queue ends the animation: all 104 cards dumped counts as a win,
                // otherwise the board is rechecked.
                if (toDump.size() == 0) {
                    dumpTimer.stop();
                    dCard = null;
                    M.scorePanel.setCleft();
                    if (cardsLeft == 0) {
                        game_state = WIN;
                        goTimer.play();
                    } else {
                        checkAll();
                    }
                    return;
                }
                // Long queues fly faster, with three frames per card instead of five.
                if (toDump.size() > 5) {
                    stepMax = 3;
                } else {
                    stepMax = 5;
                }
                playSound(S_DUMP, false);
                dCard = toDump.remove(0);
                dpX = (dCard.col * B.dX) + B.dumpX;
                dpY = B.cardY;
                // The flight path is the vector from the card's current position to its pile spot,
                // computed once per card.
                ddistX = dpX - dCard.cX;
                ddistY = dpY - dCard.cY;
                stepCount = stepMax;
            }
            stepCount--;
            // Position is the target minus the remaining share of the path: with stepMax 5,
            // stepCount 4 puts the card one fifth of the way along, and stepCount 0 puts it
            // exactly on the pile.
            dCard.relocate(dpX - ((ddistX * stepCount) / stepMax),
                    dpY - ((ddistY * stepCount) / stepMax));
            dumpTimer.play();
        }
    };
    
    // Handler for the elapsed time
    EventHandler<ActionEvent> elapsedTiming = new EventHandler<ActionEvent>() {
        // Each tick adds a second, and updateScore subtracts a point for every three of them.
        public void handle(ActionEvent e) {
            elapsedTime++;
            M.scorePanel.setTime();
        }
    };
    
    // Handler for game over or auto win
    EventHandler<ActionEvent> gameoverTiming = new EventHandler<ActionEvent>() {
        // One-shot: stops the game clock, then ends a won or lost game, or only sounds an alert
        // while play goes on.
        public void handle(ActionEvent e) {
            goTimer.stop();
            eTimer.stop();
            switch (game_state) {
                case PLAYING:
                    playSound(S_ATTENTION, false);
                    break;
                case LOSS:
                    M.gameOver();
                    break;
                case WIN:
                    M.gameOver();
                    break;
            }
            M.scorePanel.clearAll();
        }
    };
    
    // Moves
    public class Move {

        /**
         * One Move is one card changing heaps; turning the whole preview into the bank is a single
         * Move recorded with card number 0.
         */
        int nr;                 // move number
        int cnr;                // card nr 0-103
        char fromHeap;
        char toHeap;
        int fromCol;
        int toCol;
        /**
         * prev marks a card recorded after another card of the same drag, and next marks the card
         * before it; undo follows prev backwards and redo follows next forwards.
         */
        boolean next, prev;     // next-prev multi-card move

        public Move(char fh, char th, int fc, int tc, int cnr, int n) {
            // addMove raises moveNr before building the Move, so nr equals the Move's index in
            // moveList.
            nr = moveNr;
            this.cnr = cnr;
            this.fromHeap = fh;
            this.toHeap = th;
            this.fromCol = fc;
            this.toCol = tc;
            // Chaining relies on lastMove being the previous card of the same group, which callers
            // keep by assigning the result of addMove to lastMove.
            if (n > 1) {
                prev = true;
                lastMove.next = true;
            } else {
                prev = false;
            }
            next = false;
        }
    }
    
    // Add move
    public Move addMove(char fh, char th, int fc, int tc, int cnr, int n) {
        // A new move discards any undone moves past the new position. Example: 5 moves with 2
        // undone leave moveNr at 2, so the new move becomes index 3 and the list ends with 4
        // entries.
        moveNr++;
        while (moveList.size() > moveNr) {
            moveList.remove(moveList.size() - 1);
        }
        Move move = new Move(fh, th, fc, tc, cnr, n);
        moveList.add(move);
        M.navPanel.setButtons();            // enable undo, disable redo etc.
        return move;
    }  // addMove
    
    /**
     * Undoes group by group until moveNr is -1, then rechecks the board once.
     */
    public void undoAllMoves() {
        while (moveNr >= 0) {
            undoMove();
        }
        lastMove = null;
        checkAll();
    }  // undoAllMoves

    // Undo move
    public void undoMove() {
        // Undoes the whole group that ends at moveNr.
        ArrayList<Move> undoList = new ArrayList<>();
        Boolean toDump = false;
        if (moveNr < 0) {
            return;
        }

        undoList.clear();
        boolean bsw;

        // Check for multi-card move
        do {
            // Gathers moves backwards from moveNr while each one continues a group, stopping after
            // the group's first card, whose prev is false.
            Move move = moveList.get(moveNr);
            undoList.add(move);
            bsw = move.prev;
            moveNr--;
        } while (bsw);

        Move move = undoList.get(0);
        // undoList[0] is the latest card of the group. Dump groups are undone latest first, so
        // each card comes off the top of its pile and the highest card goes back to the column
        // first; other groups are undone earliest first, so cardToColumn rebuilds the run in
        // order.
        if (move.toHeap == 'D') {
            toDump = true;
        }
        do {
            if (toDump) {
                move = undoList.remove(0);
            } else {
                move = undoList.remove(undoList.size() - 1);
            }

            // Undoing a bank flip pops the bank back onto the preview, which restores the
            // preview's former order, and gives the flip back.
            if ((move.fromHeap == 'P') && (move.toHeap == 'B')) {
                // bank flip: the flipped cards go back on the preview in their order
                while (bank.size() > 0) {
                    cardToPreview(bank.remove(bank.size() - 1));
                }
                flips--;
                continue;
            }
            // The card is found by number, then taken off the heap it went to and put back on the
            // heap it came from.
            Card card = origdeck.get(move.cnr);
            switch (move.toHeap) {
                case 'B':
                    bank.remove(card);
                    break;
                case 'C':
                    cardFromColumn(card);
                    break;
                case 'D':
                    cardFromDump(card);
                    break;
                case 'P':
                    preview.remove(card);
                    break;
            }
            switch (move.fromHeap) {
                case 'B':
                    cardToBank(card);
                    break;
                case 'C':
                    card.col = move.fromCol;
                    cardToColumn(card, false);
                    break;
                case 'D':
                    card.col = move.fromCol;
                    cardToDump(card);
                    break;
                case 'P':
                    cardToPreview(card);
                    break;
            }
        } while (undoList.size() > 0);
        // Spacing is recomputed from the last move handled, since all cards of a group share its
        // columns.
        if (move.fromHeap == 'C') {
            B.adjustCardSpace(move.fromCol);
        }
        if (move.toHeap == 'C') {
            B.adjustCardSpace(move.toCol);
        }
        // The score is recomputed once after the group, because cardFromDump and cardToDump have
        // changed cardsLeft.
        updateScore();
    }  // undoMove
    
    public void redoAllMoves() {
        // Redoes group by group until moveNr reaches the last recorded move.
        while ( moveNr < moveList.size() - 1 ) {
            redoMove();
        }
    }  // redoAllMoves
    
    // Redo move
    public void redoMove() {
        ArrayList<Move> redoList = new ArrayList<>();
        // There is nothing to redo when moveNr is already the last entry.
        if ( moveNr == moveList.size() - 1 ) {
            return;
        }
        Move move;

        boolean bsw;
        // Check for multi-card move
        do {
            // Collects the group forwards while each move has a following card, then replays it in
            // recorded order.
            moveNr++;
            move = moveList.get(moveNr);
            redoList.add(move);
            bsw = move.next;
        } while (bsw);
        do {
            move = redoList.remove(0);
            Card card;
            // Card numbers below zero give no card; a flip is caught by the check below before any
            // card is used.
            if (move.cnr < 0) {
                card = null;
            } else {
                card = origdeck.get(move.cnr);
            }
            // Redoing a flip repeats flipBank's pop from the preview onto the bank and counts the
            // flip again.
            if ((move.fromHeap == 'P') && (move.toHeap == 'B')) {
                // bank flip again
                while (preview.size() > 0) {
                    cardToBank(preview.remove(preview.size() - 1));
                }
                flips++;
                continue;
            }
            switch (move.fromHeap) {
                case 'B':
                    bank.remove(card);
                    break;
                case 'C':
                    cardFromColumn(card);
                    break;
                case 'D':
                    cardFromDump(card);
                    break;
                case 'P':
                    preview.remove(card);
                    break;
            }

            switch (move.toHeap) {
                case 'B':
                    cardToBank(card);
                    break;
                case 'C':
                    card.col = move.toCol;
                    cardToColumn(card, false);
                    break;
                case 'D':
                    card.col = move.toCol;
                    cardToDump(card);
                    break;
                case 'P':
                    cardToPreview(card);
                    break;
            }
        } while (redoList.size() > 0);
        if (move.fromHeap == 'C') {
            B.adjustCardSpace(move.fromCol);
        }
        if (move.toHeap == 'C') {
            B.adjustCardSpace(move.toCol);
        }
        updateScore();
    } // redoMove
    
    // Return the board to the marked move
    public void returnMark() {
        // Does nothing when no mark is set or when the mark lies past the recorded moves.
        if ((markNr < 0) || (markNr >= moveList.size())) {
            return;
        }
        // Undoes or redoes whole groups until moveNr reaches markNr.
        if (markNr < moveNr) {
            while (markNr < moveNr) {
                undoMove();
            }
        } else {
            while (moveNr < markNr) {
                redoMove();
            }
        }
    }  // returnMark
    
    public void listMoves() {
        // Prints the move history to standard output, with each card's suit and value looked up by
        // number.
        System.out.println(String.format("move nr=%d moves=%d", 
                    moveNr, moveList.size()));
        for (int i = 0; i < moveList.size(); i++) {
            Move m = moveList.get(i);
            String s;
            if (m.cnr >= 0) {
                Card c = origdeck.get(m.cnr);
                s = String.format(" %c%d", c.suit, c.value);
            } else {
                s = "";
            }            
            System.out.println(String.format(
                    "move nr %d: %c %c %2d %d %d %b %b %s", 
                    i, m.fromHeap, m.toHeap, m.fromCol, m.toCol, m.cnr, 
                    m.prev, m.next, s));
        }
        // Prints the sizes of dump piles 0 to 3.
        System.out.println(String.format("dump: H=%d S=%d C=%d D=%d", 
                dump.get(0).size(), dump.get(1).size(), dump.get(2).size(), dump.get(3).size()));
    }  // listMoves

}  // Game
