/*
 * Draws and runs a solitaire table with a stock, one foundation and a row of tableau piles, and
 * turns taps and drags into recorded, animated moves. Input goes from clickEvent or the touch
 * handlers into clickStock, clickFoundation and clickTableau. These store a MoveInfo with the
 * engine, bump the move counters and start an animation. process then calls the matching exit
 * handler, which advances motionSeq until the last step stops the animation. The methods share the
 * selected card and pile, the drag card, motionSeq with motionMoveInfo, and the inherited state
 * code, where 4 blocks input. Solve mode feeds engine-generated moves through the same click
 * methods, and the end dialog saves stats and starts a new game.
 */
package com.game.good.acesup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.game.good.common.Common;

public class PanelView extends GeneralPanelView {

    /**
     * Positions of the items in the levels dialog, with INDEX_NONE meaning no item has been picked
     * yet. clickLevels maps them to level ids 1 and 2.
     */
    static final int INDEX_NONE = -1;
    static final int INDEX_RANDOM = 0;
    static final int INDEX_SOLVABLE = 1;

    /**
     * Overlay choices passed to drawCardWithoutRatio: none, the selection frame (bmpCardSelect) or
     * the guide frame (bmpCardGuide).
     */
    static final int SELECT_TYPE_NONE = 0;
    static final int SELECT_TYPE_SELECTED = 1;
    static final int SELECT_TYPE_GUIDE = 2;

    /**
     * Upper limit on the cards drawn per stacked pile in drawPileWithoutRatio. Only the topmost
     * ones are painted because they share one spot.
     */
    static final int MAX_DRAW_PILE = 6;

    /**
     * Animation categories given to anmManager.init. process switches on them to pick
     * exitAnimationMove, exitAnimationDraw or exitAnimationFlash.
     */
    static final int AC_MOVE = 1;
    static final int AC_DRAW = 2;
    static final int AC_FLASH = 3;

    GameTimer gameTimer = new GameTimer();
    GameStatsData statsData = new GameStatsData();
    /**
     * Last whole-second timer value shown, so checkTimer refreshes the title only when the second
     * changes.
     */
    long time;
    /**
     * levelIndex holds the dialog item the user picked, and levelIndexCurrent holds the item that
     * matches the saved level when the dialog opens.
     */
    int levelIndex;
    int levelIndexCurrent;

    boolean isShowingDialog;

    /**
     * The tableau card the user has picked as the source of a move. selectedIndex is its pile and
     * is only meaningful while selectedCard is non-null.
     */
    Card selectedCard;
    int selectedIndex;

    /**
     * Step counter inside the running animation sequence. Each exit handler increments it and
     * calls the matching set method again for the next step.
     */
    int motionSeq;
    /**
     * The move being animated by setAnimationMove and setAnimationFlash. It is set just before
     * motionSeq is reset to 0.
     */
    MoveInfo motionMoveInfo;

    /**
     * Layout anchors in base units. initComponentPos fills them per orientation and size, and
     * getMulRatioX/Y scale them to screen pixels when drawing.
     */
    int posStockX;
    int posStockY;
    int posFoundationX;
    int posFoundationY;
    int posTableauX;
    int posTableauY;
    int posTableauMarginX;
    int posTableauMarginY;
    int posBtnPlayX;
    int posBtnPlayY;

    /**
     * Wrappers for overlay and button images, created once in initComponent.
     */
    DrawBitmap bmpCardEmpty;
    DrawBitmap bmpCardSelect;
    DrawBitmap bmpCardDrop;
    DrawBitmap bmpCardGuide;
    DrawBitmap bmpBtn;
    DrawBitmap bmpBtnPlay;

    /**
     * Hit boxes for taps. drawing code moves them to where the play button, stock, foundation and
     * each tableau pile were last drawn, and clickEvent tests them with containsPos.
     */
    DrawBitmap bmpAreaBtnPlay;
    DrawBitmap bmpAreaStock;
    DrawBitmap bmpAreaFoundation;
    DrawBitmap[] bmpAreaTableau;

    // drag move card
    Card dragCard;
    /**
     * dragDiffX/Y is the offset from the card's corner to the finger, and dragMoveDiffX/Y is where
     * the dragged card is drawn. Both are set on press and updated on move.
     */
    int dragDiffX;
    int dragDiffY;
    int dragMoveDiffX;
    int dragMoveDiffY;

    /**
     * The open end-of-game dialog, or null. dismissDialog and the dialog's close button both clear
     * it.
     */
    AlertDialog msgDialog;

    /**
     * FLASH_INTERVAL is the spacing of the solve-mode flash, and WAIT_TIME is the pause added
     * after auto moves when animation is off. Both are passed straight to the motion helpers.
     */
    static final int FLASH_INTERVAL = 200;
    static final int WAIT_TIME = 200;

    //---------------------------------------------------------------
    // Constructor.
    //---------------------------------------------------------------
    public PanelView(Main main) {
        super(main);

        initLanguage();
    }

    /**
     * Picks the base coordinates for orientation 1 or for the other orientation. For any size
     * other than 2 it then scales every value through mulRateToPos, while size 2 keeps the table
     * values unchanged.
     */
    void initComponentPos() {
        if (main.getOrientation() == 1) {
            posStockX = 55;
            posStockY = 5;
            posFoundationX = 643;
            posFoundationY = 5;
            posTableauX = 308;
            posTableauY = 265;
            posTableauMarginX = 223;
            posTableauMarginY = 70;
            posBtnPlayX = 373;
            posBtnPlayY = 743;
        } else {
            posStockX = 34;
            posStockY = 0;
            posFoundationX = 232;
            posFoundationY = 0;
            posTableauX = 430;
            posTableauY = 0;
            posTableauMarginX = 100;
            posTableauMarginY = 0;
            posBtnPlayX = 733;
            posBtnPlayY = 380;
        }

        if (main.getSize() != 2) {
            posStockX = mulRateToPos(posStockX);
            posStockY = mulRateToPos(posStockY);
            posFoundationX = mulRateToPos(posFoundationX);
            posFoundationY = mulRateToPos(posFoundationY);
            posTableauX = mulRateToPos(posTableauX);
            posTableauY = mulRateToPos(posTableauY);
            posTableauMarginX = mulRateToPos(posTableauMarginX);
            posTableauMarginY = mulRateToPos(posTableauMarginY);
            posBtnPlayX = mulRateToPos(posBtnPlayX);
            posBtnPlayY = mulRateToPos(posBtnPlayY);
        }
    }

    /**
     * Scales by main.getRate() and rounds to nearest by adding 0.5 before the int cast. For
     * example, 643 at rate 0.5 gives 321.5 + 0.5 = 322. Plain truncation would give 321.
     */
    int mulRateToPos(int pos) {
        return (int) (pos * main.getRate() + 0.5f);
    }

    //---------------------------------------------------------------
    // initialize method for GeneralPanelView.
    //---------------------------------------------------------------
    void initComponent() {
        // Positions must be fixed before any drawing uses them, so this runs first.
        initComponentPos();

        BitmapManager bmp = main.bmpManager;

        bmpCardEmpty = new DrawBitmap(main, bmp.bmpCardEmpty);
        bmpCardSelect = new DrawBitmap(main, bmp.bmpCardSelect);
        bmpCardDrop = new DrawBitmap(main, bmp.bmpCardDrop);
        bmpCardGuide = new DrawBitmap(main, bmp.bmpCardGuide);
        bmpBtn = new DrawBitmap(main, bmp.bmpBtn);
        bmpBtnPlay = new DrawBitmap(main, bmp.bmpBtnPlay);

        // The hit-box wrappers reuse the button and blank-card bitmaps only for their size. They
        // are placed later by the draw methods.
        bmpAreaBtnPlay = new DrawBitmap(main, bmp.bmpBtn);
        bmpAreaStock = new DrawBitmap(main, bmp.bmpCardBlank);
        bmpAreaFoundation = new DrawBitmap(main, bmp.bmpCardBlank);
        // One hit box per tableau pile. drawTableau replaces these entries on every frame.
        bmpAreaTableau = new DrawBitmap[GameEngine.TABLEAU_SIZE];

        for (int i = 0; i < bmpAreaTableau.length; i++) {
            bmpAreaTableau[i] = new DrawBitmap(main, bmp.bmpCardBlank);
        }
    }

    /**
     * Pausing and resuming only affect the game timer, so the elapsed time shown in the title and
     * the end dialog leaves out the paused span.
     */
    public void doPause() {
        gameTimer.pause();
    }

    public void doResume() {
        gameTimer.resume();
    }

    /**
     * Closes any end dialog, clears selection and the dialog flag, and marks the engine as neither
     * generated nor playing. The banner shows again until play resumes.
     */
    void initNewgame() {
        dismissDialog();
        initFlg();

        // pause for generate
        main.engine.setGenerate(false);
        main.engine.setPlaying(false);
        main.context.setShowBanner(true);
    }

    void initFlg() {
        initSelectedCard();
        isShowingDialog = false;
    }

    /**
     * Continues once a deal exists: either the engine already generated one, or newgame() succeeds
     * now. If both fail, nothing is drawn, and play() calls this again while the engine stays in
     * STATE_NEWGAME_ERROR.
     */
    void initNewgameEnd() {
        if (main.engine.getGenerate() || main.engine.newgame()) {
            setTitleBar();

            main.context.loadInterstitial();

            // draw view for start handling event.
            forceDrawView();
        }
    }

    /**
     * The interstitial is only shown when a game was actually in progress and the view is not
     * replaying.
     */
    void doNewgame() {
        if (!main.context.isReplayMode()) {
            if (main.engine.getPlaying()) {
                // show interstitial ad.
                main.context.showInterstitial();
            }
        }
    }


    public void doUndo() {
        // check auto foundation animation
        if (main.engine.checkAutoMove()) {
            return;
        }

        // check auto draw animation
        if (state == 4) {
            return;
        }

        initSelectedCard();

        Object obj;
        MoveInfo info;

        // Pops entries until one is a MoveInfo that undoLayout accepts. Other objects and rejected
        // moves are thrown away. If the stack empties first, it returns with the counters
        // untouched.
        while (true) {
            // pop move data
            obj = main.engine.popMoveData();
            if (obj == null) {
                return;
            }

            if (obj instanceof MoveInfo) {
                info = (MoveInfo) obj;

                // undo layout
                if (main.engine.undoLayout(info)) {
                    break;
                }
            }
        }

        // decrement move
        decrementMove();
        main.engine.decrementUndo();

        forceDrawView();
    }

    /**
     * Sets state 3, clears the selection and asks the engine to restart the deal. In solve mode
     * the generated-move cursor is rewound so playSolveMode replays the solution from its first
     * move.
     */
    void doRestart() {
        state = 3;
        initSelectedCard();
        main.engine.restart();

        if (main.engine.getSolveMode()) {
            main.engine.resetGenMoveIndex();
        }

        setTitleBar();
        forceDrawView();
    }

    /**
     * Turns on solve mode before restarting, so doRestart also rewinds the generated moves.
     */
    @Override
    void doSolve() {
        main.engine.setSolveMode(true);
        doRestart();
    }

    /**
     * Reflects only the save setting. No game data is examined.
     */
    boolean isSaved() {
        // check save
        if (!main.settings.getSave()) {
            return false;
        }

        return true;
    }

    void dismissDialog() {
        // Locked on the engine so the dialog reference is not checked and cleared by two threads
        // at once.
        synchronized (main.engine) {
            if (msgDialog != null) {
                msgDialog.dismiss();
                msgDialog = null;
            }
        }
    }

    /**
     * Each recorded move raises both the move count and the undo count. doUndo lowers the undo
     * count itself after decrementMove.
     */
    void incrementMove() {
        main.engine.incrementMove();
        main.engine.incrementUndo();
        setTitleBar();
    }

    void decrementMove() {
        main.engine.decrementMove();
        setTitleBar();
    }

    //---------------------------------------------------------------
    // Painter main method.
    //---------------------------------------------------------------
    void process() {

        // Runs the exit handler of whatever category anmManager reports. Each handler decides from
        // motionSeq whether to start the next step or to stop.
        int category = anmManager.getCategory();

        switch (category) {
            case AC_MOVE:
                exitAnimationMove();
                break;
            case AC_DRAW:
                exitAnimationDraw();
                break;
            case AC_FLASH:
                exitAnimationFlash();
                break;
        }

    }

    // called at every loop.
    void play() {
        // Called on every loop. It first hides the banner once play has begun, then either feeds
        // solver moves or retries a failed new game.
        closeBanner();

        if (main.engine.getState() == GameEngine.STATE_GAME) {

            // solve mode
            if (main.engine.getSolveMode()) {
                playSolveMode();
            }

        } else if (main.engine.getState() == GameEngine.STATE_NEWGAME_ERROR) {
            // finish standby.
            initNewgameEnd(); // new game.
        }
    }

    void playSolveMode() {
        // While state is 4 the previous solver move is still animating, so the next one waits for
        // a later loop.
        if (state == 4) {
            return;
        }

        // One generated move per call. A null result means the solution is used up, and nothing
        // happens.
        MoveInfo info = main.engine.popGenMove();
        if (info == null) {
            return;
        }

        initSelectedCard();

        // A card move is replayed as two clicks: one selects the source pile's top card, then one
        // hits the foundation or target pile. A draw move is replayed as a stock click.
        if (info.getMoveType() == MoveInfo.MOVE_TYPE_CARD) {
            clickTableau(info.getIndexFrom()); // click from

            if (info.getTypeTo() == MoveInfo.TYPE_FOUNDATION) { // click to
                clickFoundation();

            } else if (info.getTypeTo() == MoveInfo.TYPE_TABLEAU) {
                clickTableau(info.getIndexTo());
            }

        } else if (info.getMoveType() == MoveInfo.MOVE_TYPE_DRAW) {
            clickStock();
        }
    }

    // check timer and show.
    void checkTimer() {
        // Does nothing when the timer setting is off. Otherwise it redraws the title only when the
        // whole-second value changes, not on every loop.
        if (!main.settings.getTimer()) {
            return;
        }

        if (time != gameTimer.getTimeSec()) {
            time = gameTimer.getTimeSec();
            setTitleBar();
        }
    }

    // close banner when move first.
    void closeBanner() {
        // Runs at most once per game. After it sets playing, the early return skips it until
        // initNewgame or setGameEnd clears the flag again.
        if (main.engine.getPlaying()) {
            return;
        }

        // On the first loop after the state leaves STATE_NONE, the game is marked as playing and
        // the banner is hidden, once only.
        if (main.engine.getState() != GameEngine.STATE_NONE) {
            main.engine.setPlaying(true);
            main.context.setShowBanner(false);
        }
    }

    // click event from main view.
    boolean clickEvent(int x, int y) {
        // Taps are ignored during replay and while a new deal is still pending.
        if (main.context.isReplayMode()) {
            return false;
        }

        if (main.engine.getState() == GameEngine.STATE_NEWGAME_ERROR) {
            return false; // finish standby.
        }

        // Drag handling gets the first chance, so in drag control a press on a tableau pile
        // selects and grabs its top card before any of the checks below.
        if (clickEventDragMove(x, y)) {
            return true;
        }

        // check state
        if (state == 4) {
            return false;
        }

        // cancel if auto foundation animation
        if (main.engine.checkAutoMove()) {
            return false;
        }

        // Before play starts only the play button responds. During play, the stock, then the
        // foundation, then each tableau pile are tested in that order, and the first handler that
        // returns true ends the search.
        if (main.engine.getState() == GameEngine.STATE_NONE) {

            // check btn play
            if (bmpAreaBtnPlay.containsPos(x, y)) {

                if (clickPlay()) {
                    return true;
                }
            }
        } else if (main.engine.getState() == GameEngine.STATE_GAME) {

            // check stock
            if (bmpAreaStock.containsPos(x, y)) {
                if (clickStock()) {
                    return true;
                }
            }

            // check foundation
            if (bmpAreaFoundation.containsPos(x, y)) {
                if (clickFoundation()) {
                    return true;
                }
            }

            // check tableau
            for (int i = 0; i < bmpAreaTableau.length; i++) {
                if (bmpAreaTableau[i].containsPos(x, y)) {
                    if (clickTableau(i)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Moves the engine into STATE_GAME, starts the timer and records its starting second for
     * checkTimer. It always reports the tap as handled.
     */
    boolean clickPlay() {
        main.engine.setState(GameEngine.STATE_GAME);
        setPlaying();
        gameTimer.start();
        time = gameTimer.getTimeSec();
        setTitleBar();
        forceDrawView();

        return true;
    }


    /**
     * True only while a draw animation is running and not being stopped. checkGuideCard uses it to
     * hide guide frames while dealt cards are in flight.
     */
    boolean checkDrawAnimation() {
        if (anmManager.isStopping()) {
            return false;
        }
        if (anmManager.getCategory() != AC_DRAW) {
            return false;
        }
        return true;
    }

    boolean clickStock() {
        // cancel if select state.
        if (main.settings.getControl() == 2) {
            if (selectedCard != null) {
                return false;
            }
        }

        // check empty
        if (main.engine.layout.getStock().size() == 0) {
            return false;
        }

        // Drawing always clears the selection. The draw is recorded and counted before the
        // animation starts at step 0.
        initSelectedCard();

        MoveInfo info = getMoveInfoDraw();
        main.engine.addMoveData(info);
        incrementMove();

        motionSeq = 0;
        setAnimationDraw();

        return true;
    }

    /**
     * Needs a selected card that the engine accepts for the foundation. The move is recorded and
     * counted, the selection is cleared, and then either the flash animation (solve mode) or the
     * move animation starts.
     */
    boolean clickFoundation() {
        // check selected card
        if (selectedCard == null) {
            return false;
        }

        // check valid move
        if (!main.engine.checkValidFoundationMove(selectedIndex)) {
            return false;
        }

        MoveInfo info = getMoveInfoFoundation();
        main.engine.addMoveData(info);
        incrementMove();

        initSelectedCard();

        motionMoveInfo = info;
        motionSeq = 0;

        if (main.engine.getSolveMode()) {
            setAnimationFlash();
        } else {
            setAnimationMove();
        }

        return true;
    }

    /**
     * Without a selection, a non-empty pile's top card becomes selected. With a selection, an
     * empty target pile gets a move if the engine allows it. Tapping the same card again cancels
     * the selection. Tapping any other pile's top card makes that the new selection, so no move is
     * made between two non-empty piles.
     */
    boolean clickTableau(int index) {
        CardPile pile = main.engine.getTableauPile(index);

        if (selectedCard != null) {

            // empty pile
            if (pile.size() == 0) {
                // check valid empty move
                if (!main.engine.checkValidEmptyMove(selectedCard)) {
                    return false;
                }

                MoveInfo info = getMoveInfoTableau(index);
                main.engine.addMoveData(info);
                incrementMove();

                initSelectedCard();

                motionMoveInfo = info;
                motionSeq = 0;
                setAnimationMove();
                return true;
            }

            Card card = pile.getTopCard();

            if (selectedCard.equalKey(card)) { // cancel mode

                initSelectedCard();
            } else { // select next mode

                setSelectedCard(card, index);
            }

        } else { // select init mode
            // check empty
            if (pile.size() == 0) {
                return false;
            }

            setSelectedCard(pile.getTopCard(), index);
        }

        forceDrawView();
        return true;
    }

    /**
     * The MoveInfo records below are pushed onto the engine's move data, which doUndo pops later.
     * A draw needs only its type.
     */
    MoveInfo getMoveInfoDraw() {
        MoveInfo info = new MoveInfo();
        info.moveType = MoveInfo.MOVE_TYPE_DRAW;
        return info;
    }

    /**
     * Records a move from the selected pile to the single foundation, which is why indexTo is 0.
     */
    MoveInfo getMoveInfoFoundation() {
        MoveInfo info = new MoveInfo();
        info.card = selectedCard;
        info.moveType = MoveInfo.MOVE_TYPE_CARD;
        info.typeFrom = MoveInfo.TYPE_TABLEAU;
        info.indexFrom = selectedIndex;
        info.typeTo = MoveInfo.TYPE_FOUNDATION;
        info.indexTo = 0;
        return info;
    }

    /**
     * Same as getMoveInfoFoundation but aimed at tableau pile indexTo.
     */
    MoveInfo getMoveInfoTableau(int indexTo) {
        MoveInfo info = new MoveInfo();
        info.card = selectedCard;
        info.moveType = MoveInfo.MOVE_TYPE_CARD;
        info.typeFrom = MoveInfo.TYPE_TABLEAU;
        info.indexFrom = selectedIndex;
        info.typeTo = MoveInfo.TYPE_TABLEAU;
        info.indexTo = indexTo;
        return info;
    }

    // check control mode
    public boolean checkEventDragMove() {
        if (main.context.isReplayMode()) {
            return false;
        }
        if (main.settings.getControl() == 1) {
            return false;
        }
        if (main.engine.checkAutoMove()) {
            return false;
        }
        if (state == 4) {
            return false;
        }
        return true;
    }

    // click tableau by drag mode, process if mouse down event.
    public boolean clickEventDragMove(int x, int y) {
        // Only applies during play. It scans the tableau hit boxes and lets clickTableau decide
        // the selection first.
        if (!checkEventDragMove()) {
            return false;
        }
        if (main.engine.getState() != GameEngine.STATE_GAME) {
            return false;
        }
        // check tableau
        for (int i = 0; i < bmpAreaTableau.length; i++) {
            // check hit area
            if (bmpAreaTableau[i].containsPos(x, y)) {
                // click card
                if (clickTableau(i)) {
                    // After the click, the drag card is the pile's current top card, and its box
                    // is worked out from the last card slot.
                    CardPile pile = main.engine.getTableauPile(i);
                    DrawBitmap bmp = getBitmapAreaTableau(i, pile.size() - 1);
                    Card card = pile.getTopCard();

                    // set drag mode
                    setDragCard(bmp, card, x, y);

                    return true;
                }
            }
        }

        return false;
    }

    // reset drag card info.
    void initDragCard() {
        dragCard = null;
    }

    // set drag position info.
    void setDragCard(DrawBitmap bmp, Card card, int x, int y) {

        // The card's box corner is at bmp position, so the offset is the touch minus that corner.
        // Right after, dragMoveDiff equals the corner. For example, a touch at x 130 on a card at
        // 100 gives dragDiffX 30, and a move to 200 then draws the card at 170.
        dragCard = card;

        dragDiffX = x - bmp.getPosX();
        dragDiffY = y - bmp.getPosY();

        dragMoveDiffX = x - dragDiffX;
        dragMoveDiffY = y - dragDiffY;
    }

    // touch drag mode, process if mouse move event.
    public void touchEventMove(int x, int y) {
        // Moves are ignored unless a drag began on a press. The card keeps its grab offset, and
        // initDrawViewFlg is raised.
        if (dragCard == null) {
            return;
        }

        dragMoveDiffX = x - dragDiffX;
        dragMoveDiffY = y - dragDiffY;

        initDrawViewFlg = true;
    }

    // mouse up, process if mouse down event.
    public void touchEventUp(int x, int y) {
        // A release with no drag in progress is ignored. Otherwise the release point runs through
        // clickEvent as a tap: over an empty pile or the foundation it becomes a move, and over a
        // tableau pile it goes back through clickTableau.
        if (dragCard == null) {
            return;
        }

        // process as click mode event.
        clickEvent(x, y);

        // Drag and selection are cleared while holding the lock on main's holder, so code that
        // locks on the same object never sees one cleared without the other.
        synchronized (main.getHolder()) {
            // clear drag move info.
            initDragCard();
            initSelectedCard();
        }

        // draw layout for immediate.
        forceDrawView();
    }

    void initSelectedCard() {
        selectedCard = null;
    }

    /**
     * Setting a selection does not redraw. Callers call forceDrawView or start an animation
     * afterwards.
     */
    void setSelectedCard(Card card, int index) {
        selectedCard = card;
        selectedIndex = index;
    }

    /**
     * Marks play as started and hides the banner, once. closeBanner does the same from the loop.
     */
    void setPlaying() {
        if (main.engine.getPlaying()) {
            return;
        }

        main.context.setShowBanner(false);
        main.engine.setPlaying(true);
    }

    // update title bar at play time.
    void setTitleBar() {
        // During replay the title is left alone when skipReplayFlg is set.
        if (main.context.isReplayMode()) {
            if (skipReplayFlg) {
                return;
            }
        }

        // The text is always applied through the context handler, so the title views are changed
        // on the thread behind that handler, whichever thread calls this.
        new Thread(new Runnable() {
            public void run() {
                main.context.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showTitleBarText();
                    }
                });
            }
        }).start();
    }

    void showTitleBarText() {
        // Locked on this view so the centre and right texts are read and set as one pair.
        synchronized (this) {
            main.context.showTitleBarCenterText(getTitleBarCenterText());
            main.context.showTitleBarRightText(getTitleBarRightText());
        }
    }

    /**
     * Empty before play starts or with the timer setting off. Otherwise it shows elapsed time
     * formatted with the localized delimiter.
     */
    String getTitleBarCenterText() {
        if (!main.settings.getTimer() || main.engine.getState() == GameEngine.STATE_NONE) {
            return "";
        }
        return getTimeString(gameTimer.getTime());
    }

    String getTitleBarRightText() {
        // Shows current and total moves, such as "12/15", and is empty before play or when the
        // counter setting is off.
        if (!main.settings.getMoveCounter() || main.engine.getState() == GameEngine.STATE_NONE) {
            return "";
        }
        return main.engine.getMoves() + "/" + main.engine.getTotalMoves();
    }

    void clickLevels() {
        // Pauses the panel while the dialog is open. Every button path calls resumePanelView.
        pausePanelView();

        Context context = main.context;

        int levelId = main.settings.getLevel();
        // levelIndex starts as INDEX_NONE so that pressing OK without touching the list changes
        // nothing. Saved ids other than 1 and 2 leave the random item preselected.
        levelIndex = INDEX_NONE;
        levelIndexCurrent = INDEX_RANDOM;

        switch (levelId) {
            case 1:
                levelIndexCurrent = INDEX_RANDOM;
                break;
            case 2:
                levelIndexCurrent = INDEX_SOLVABLE;
                break;
        }

        CharSequence[] items = new CharSequence[]{
                context.getString(R.string.str_level_random),
                context.getString(R.string.str_level_solvable)
        };

        new AlertDialog.Builder(context)
                .setTitle(R.string.menu_levels)
                .setCancelable(false)
                .setSingleChoiceItems(items, levelIndexCurrent, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        levelIndex = which;
                    }
                })
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A new level is written only when an item was picked and it differs from
                        // the one preselected.
                        if (levelIndex != INDEX_NONE && levelIndex != levelIndexCurrent) {
                            if (levelIndex == INDEX_RANDOM) {
                                setLevel(1);
                            } else if (levelIndex == INDEX_SOLVABLE) {
                                setLevel(2);
                            }
                        }
                        resumePanelView();
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resumePanelView();
                    }
                })
                .show();
    }

    void setLevel(int levelId) {
        // Stores the id as a string under "level" and commits synchronously, then reloads settings
        // so getLevel sees it at once. newLevelFlg is raised for the base view to act on.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main.context).edit();
        editor.putString("level", String.valueOf(levelId));
        editor.commit();

        main.settings.load();

        newLevelFlg = true;
    }

    /**
     * Piles are drawn stock, foundation, tableau, then the button, so later items paint over
     * earlier ones. The drag card is drawn separately as foreground, above all of them.
     */
    void drawLayout(Canvas canvas) {
        CardLayout layout = main.engine.getCardLayout();
        drawStock(canvas, layout.getStock());
        drawFoundation(canvas, layout.getFoundation());
        drawTableau(canvas, layout.getTableau());

        drawLayoutButton(canvas);
    }

    void drawLayoutForeground(Canvas canvas) {
        drawDragCard(canvas);
    }

    void drawLayoutButton(Canvas canvas) {
        // The play button and its hit box only exist before play starts. In other states the hit
        // box keeps its last position, but clickEvent does not test it.
        if (main.engine.getState() == GameEngine.STATE_NONE) {
            main.drawBitmap(canvas, bmpBtn, posBtnPlayX, posBtnPlayY);
            main.drawBitmap(canvas, bmpBtnPlay, posBtnPlayX, posBtnPlayY);

            main.setPosition(bmpAreaBtnPlay, posBtnPlayX, posBtnPlayY);
        }
    }

    void drawStock(Canvas canvas, CardPile pile) {

        // Converts the stock anchor to screen pixels, draws at most MAX_DRAW_PILE stacked cards,
        // then moves the stock hit box onto the same spot with the same rate.
        int posX = getMulRatioX(posStockX);
        int posY = getStockStartY();
        float rateX = getRateX();
        float rateY = getRateY();

        drawPileWithoutRatio(canvas, pile, posX, posY, rateX, rateY);
        main.setPositionWithoutRatio(bmpAreaStock, posX, posY, rateX, rateY);
    }

    /**
     * In orientation 1 it uses the scaled anchor. Otherwise it centres one card beside a block
     * four cards high: with cardHeight 100 it sits (400 - 100) / 2 = 150 below the tableau top.
     */
    int getStockStartY() {
        if (main.getOrientation() == 1) {
            return getMulRatioY(posStockY);
        } else {
            int tableauHeight = cardHeight * 4;
            return getTableauStartY() + (tableauHeight - cardHeight) / 2;
        }
    }

    void drawFoundation(Canvas canvas, CardPile pile) {
        int posX = getMulRatioX(posFoundationX);
        int posY = getFoundationStartY();
        float rateX = getRateX();
        float rateY = getRateY();

        // draw dummy top card.
        if (pile.size() == 0) {
            main.drawBitmapWithoutRatio(canvas, bmpCardEmpty, posX, posY, rateX, rateY);
        }

        drawPileWithoutRatio(canvas, pile, posX, posY, rateX, rateY);

        // The guide frame appears over the foundation when a selected card may go there.
        if (checkGuideCard(null, MoveInfo.TYPE_FOUNDATION, 0, 0)) {
            main.drawBitmapWithoutRatio(canvas, bmpCardGuide, posX, posY, rateX, rateY);
        }

        // set foundation tap position (which include animation).
        main.setPositionWithoutRatio(bmpAreaFoundation, posX, posY, rateX, rateY);
    }

    /**
     * In the other orientation the foundation shares the stock's vertical position.
     */
    int getFoundationStartY() {
        if (main.getOrientation() == 1) {
            return getMulRatioY(posFoundationY);
        } else {
            return getStockStartY();
        }
    }

    void drawTableau(Canvas canvas, CardPile[] tableau) {

        DrawBitmap bmp = null;

        for (int i = 0; i < tableau.length; i++) {
            // Each pile's first slot always gets either the guide frame, when the selected card
            // may move onto this empty pile, or the empty placeholder under any cards.
            bmp = getBitmapAreaTableau(i, 0);

            if (checkGuideCard(null, MoveInfo.TYPE_TABLEAU, i, 0)) {
                main.drawBitmapWithoutRatio(canvas, bmpCardGuide, bmp.getPosX(), bmp.getPosY());
            } else {
                // draw dummy top card.
                main.drawBitmapWithoutRatio(canvas, bmpCardEmpty, bmp.getPosX(), bmp.getPosY());
            }

            Card[] cardList = tableau[i].getCardList();

            // bmp is reset so that, after the loop, it holds the box of the last card actually
            // drawn.
            bmp = null;

            for (int j = 0; j < cardList.length; j++) {
                int selectType = SELECT_TYPE_NONE;

                // In drag control the card being dragged is skipped here and drawn by drawDragCard
                // instead.
                if (main.settings.getControl() == 2 && checkDragCard(cardList[j])) {
                    continue;
                }

                // A guide frame takes precedence over the selection frame for the same card.
                if (checkGuideCard(cardList[j], MoveInfo.TYPE_TABLEAU, i, j)) {
                    selectType = SELECT_TYPE_GUIDE;
                } else if (selectedCard != null) {
                    if (cardList[j].equalKey(selectedCard)) {
                        selectType = SELECT_TYPE_SELECTED;
                    }
                }

                bmp = getBitmapAreaTableau(i, j);
                // draw card
                drawCardByDrawBitmap(canvas, cardList[j], bmp, selectType);
            }

            // When no card was drawn, because the pile is empty or its only card is being dragged,
            // the hit box falls back to the first slot. Otherwise it is the topmost drawn card, so
            // taps hit the pile's visible end.
            if (bmp == null) {
                bmp = getBitmapAreaTableau(i, 0);
            }
            bmpAreaTableau[i] = bmp;
        }
    }

    /**
     * In orientation 1 piles sit side by side, each tableau margin X apart, with cards stepping
     * down by margin Y. Otherwise piles are rows one card height apart, with cards stepping right
     * by margin X. For example, at ratio 1 in orientation 1, pile 2 starts at 308 + 2 * 223 = 754.
     */
    DrawBitmap getBitmapAreaTableau(int idxTableau, int idxCard) {
        int startX = getTableauStartX();
        int startY = getTableauStartY();
        int posX, posY;
        float rateX = getRateX();
        float rateY = getRateY();

        if (main.getOrientation() == 1) {
            posX = startX + (idxTableau * getTableauMarginX());
            posY = startY + (idxCard * getTableauMarginY());
        } else {
            posX = startX + (idxCard * getTableauMarginX());
            posY = startY + (idxTableau * cardHeight);
        }

        return getBitmapAreaWithoutRatio(posX, posY, rateX, rateY);
    }

    int getTableauStartX() {
        return getMulRatioX(posTableauX);
    }

    /**
     * In the other orientation it centres a block four cards high on the canvas, then subtracts
     * main's start offset. With canvasHeight 1000 and cardHeight 200 that gives 100 minus the
     * offset.
     */
    int getTableauStartY() {
        if (main.getOrientation() == 1) {
            return getMulRatioY(posTableauY);
        } else {
            return (canvasHeight - (cardHeight * 4)) / 2 - main.getStartPosY();
        }
    }

    int getTableauMarginX() {
        return getMulRatioX(posTableauMarginX);
    }

    int getTableauMarginY() {
        return getMulRatioY(posTableauMarginY);
    }

    /**
     * Orientation 1 yields X rate 0 and Y rate -1, and the other orientation yields the reverse.
     * The values are forwarded to main's position and offset helpers.
     */
    float getRateX() {
        return (main.getOrientation() == 1) ? 0 : -1f;
    }

    float getRateY() {
        return (main.getOrientation() == 1) ? -1f : 0;
    }

    boolean checkGuideCard(Card card, int moveType, int index, int rest) {
        if (!main.settings.getGuide()) {
            return false;
        }
        if (main.engine.checkAutoMove()) {
            return false;
        }
        if (checkDrawAnimation()) {
            return false;
        }

        // Without a selection, a pile's top card is highlighted when it can go to the foundation.
        // With a selection, the foundation is highlighted when the selected card can go there,
        // and an empty pile when the selected card may move onto it. No guide is shown during
        // automatic moves or the draw animation.
        if (selectedCard == null) {
            if (card == null) {
                return false;
            }
            if (moveType == MoveInfo.TYPE_TABLEAU) {
                if (main.engine.getTableauPile(index).getTopCard().equalKey(card)) {
                    if (main.engine.checkValidFoundationMove(index)) {
                        return true;
                    }
                }
            }
        } else {
            if (moveType == MoveInfo.TYPE_FOUNDATION) {
                if (main.engine.checkValidFoundationMove(selectedIndex)) {
                    return true;
                }
            } else if (main.engine.getTableauPile(index).size() == 0) {
                return main.engine.checkValidEmptyMove(selectedCard);
            }
        }

        return false;
    }

    /**
     * The drawPile and drawCard overloads take coordinates in base units and scale them with
     * getMulRatioX/Y. The WithoutRatio forms take screen pixels as they are.
     */
    void drawPile(Canvas canvas, CardPile pile, int posX, int posY, DrawBitmap bmpArea) {
        drawPile(canvas, pile, posX, posY, 0, 0);
        main.setPosition(bmpArea, posX, posY, 0, 0);
    }

    void drawPile(Canvas canvas, CardPile pile, int posX, int posY) {
        drawPile(canvas, pile, posX, posY, 0, 0);
    }

    void drawPile(Canvas canvas, CardPile pile, int posX, int posY, float rateX, float rateY) {
        drawPileWithoutRatio(canvas, pile, getMulRatioX(posX), getMulRatioY(posY), rateX, rateY);
    }

    void drawPileByDrawBitmap(Canvas canvas, CardPile pile, DrawBitmap bmpArea) {
        drawPileWithoutRatio(canvas, pile, bmpArea.getPosX(), bmpArea.getPosY(), 0, 0);
    }

    /**
     * Only the top MAX_DRAW_PILE cards are painted, in order from bottom to top. For example, a
     * 10-card pile paints indices 4 through 9.
     */
    void drawPileWithoutRatio(Canvas canvas, CardPile pile, int posX, int posY, float rateX, float rateY) {
        Card[] cardList = pile.getCardList();

        int from = 0;

        // only the top cards are drawn.
        if (cardList.length > MAX_DRAW_PILE) {
            from = cardList.length - MAX_DRAW_PILE;
        }

        for (int i = from; i < cardList.length; i++) {
            drawCardWithoutRatio(canvas, cardList[i], posX, posY, rateX, rateY);
        }
    }

    void drawCard(Canvas canvas, Card card, int posX, int posY) {
        drawCard(canvas, card, posX, posY, 0, 0, SELECT_TYPE_NONE);
    }

    void drawCard(Canvas canvas, Card card, int posX, int posY, float rateX, float rateY) {
        drawCard(canvas, card, posX, posY, rateX, rateY, SELECT_TYPE_NONE);
    }

    void drawCard(Canvas canvas, Card card, int posX, int posY, float rateX, float rateY, int selectType) {
        drawCardWithoutRatio(canvas, card, getMulRatioX(posX), getMulRatioY(posY), rateX, rateY, selectType);
    }

    void drawCardByDrawBitmap(Canvas canvas, Card card, DrawBitmap bmpArea) {
        drawCardWithoutRatio(canvas, card, bmpArea.getPosX(), bmpArea.getPosY(), 0, 0, SELECT_TYPE_NONE);
    }

    void drawCardByDrawBitmap(Canvas canvas, Card card, DrawBitmap bmpArea, int selectType) {
        drawCardWithoutRatio(canvas, card, bmpArea.getPosX(), bmpArea.getPosY(), 0, 0, selectType);
    }

    void drawCardWithoutRatio(Canvas canvas, Card card, int posX, int posY) {
        drawCardWithoutRatio(canvas, card, posX, posY, 0, 0, SELECT_TYPE_NONE);
    }

    void drawCardWithoutRatio(Canvas canvas, Card card, int posX, int posY, float rateX, float rateY) {
        drawCardWithoutRatio(canvas, card, posX, posY, rateX, rateY, SELECT_TYPE_NONE);
    }

    void drawCardWithoutRatio(Canvas canvas, Card card, int posX, int posY, float rateX, float rateY, int selectType) {
        // A null card is silently skipped.
        if (card == null) {
            return;
        }

        boolean isFlip = false;
        boolean isReverse = false;
        float flipRate = 0;
        int flipAxis = 0;
        // The default spot is the given position shifted by main's offsets for the rate values.
        int posX2 = posX + main.getDiffPosXWithoutRatio(rateX);
        int posY2 = posY + main.getDiffPosYWithoutRatio(rateY);

        // check animation move
        if (state == 4) {
            if (main.settings.getAnimation() != 60) {
                if (mMoveLayout != null && mMoveLayout.card != null && anmManager.getType() == 5 && mMove.type == MOTION_RUN) {
                    if (card.getKey() == mMoveLayout.card.getKey()) {
                        posX2 = mMoveLayout.posX;
                        posY2 = mMoveLayout.posY;
                    }
                } else if (mMoveAllLayout != null && mMoveAllLayout.card != null
                        && ((anmManager.getType() == 6 && mMoveAll.type == MOTION_RUN)
                            || (anmManager.getType() == 7 && mMoveAllTypeB.type == MOTION_RUN)
                            || (anmManager.getType() == 8 && mMoveAllTypeC.type == MOTION_RUN)
                            || (anmManager.getType() == 11 && mMoveAll.type == MOTION_RUN))) {
                    // Arrays of moving cards end at the first null entry, so the scan stops there.
                    for (int i = 0; i < mMoveAllLayout.card.length; i++) {
                        if (mMoveAllLayout.card[i] != null) {
                            if (card.getKey() == mMoveAllLayout.card[i].getKey()) {
                                posX2 = mMoveAllLayout.posX[i];
                                posY2 = mMoveAllLayout.posY[i];
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                } else if (mFlipLayout != null && mFlipLayout.card != null
                        && ((anmManager.getType() == 2 && mFlip.type == MOTION_RUN)
                            || (anmManager.getType() == 10 && mFlipAndMove.type == MOTION_RUN)
                            || (anmManager.getType() == 11 && mFlipAndMove.type == MOTION_RUN))) {
                    if (card.getKey() == mFlipLayout.card.getKey()) {
                        isFlip = true;
                        posX2 = mFlipLayout.posX;
                        posY2 = mFlipLayout.posY;
                        flipRate = mFlipLayout.rate;
                        isReverse = mFlipLayout.reverse;
                        flipAxis = mFlipLayout.axis;
                    }
                } else if (mFlipAllLayout != null && mFlipAllLayout.card != null) {
                    if (anmManager.getType() == 3 && mFlipAll.type == MOTION_RUN) {

                        for (int i = 0; i < mFlipAllLayout.card.length; i++) {
                            if (mFlipAllLayout.card[i] != null) {
                                if (card.getKey() == mFlipAllLayout.card[i].getKey()) {
                                    isFlip = true;
                                    posX2 = mFlipAllLayout.posX[i];
                                    posY2 = mFlipAllLayout.posY[i];
                                    flipRate = mFlipAllLayout.rate;
                                    isReverse = mFlipAllLayout.reverse;
                                    flipAxis = mFlipAllLayout.axis[i];
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Highlights are dropped during replay and automatic moves. In control mode 2 only the
        // guide frame survives, because selection is shown by the drag itself.
        selectType = (main.context.isReplayMode() || main.engine.checkAutoMove()) ? SELECT_TYPE_NONE : selectType;
        selectType = (main.settings.getControl() != 2 || selectType == SELECT_TYPE_GUIDE) ? selectType : SELECT_TYPE_NONE;

        // Clamps the card so its bottom edge stays on the canvas. If the card's top, plus main's
        // start offset and diff, would pass canvasHeight - cardHeight + diff, it is pulled up to
        // that limit.
        int canvasBottomY = canvasHeight - cardHeight + main.getDiffY();

        if (canvasBottomY < (posY2 + main.getStartPosYPlusDiffY())) {
            posY2 = canvasBottomY - (main.getStartPosYPlusDiffY());
        }

        // A flipping card is squashed along one axis by flipRate: X when flipAxis is 1, otherwise
        // Y. The back image is used while the flip is marked reverse.
        if (isFlip) {
            float rateXX = 1;
            float rateYY = 1;
            if (flipAxis == 1) {
                rateXX = flipRate;
            } else {
                rateYY = flipRate;
            }

            if (isReverse) {
                main.drawBitmapResizeWithoutRatio(canvas, bmpCardBack, posX2, posY2, rateXX, rateYY);
            } else {
                main.drawBitmapResizeWithoutRatio(canvas, getDrawBitmapCard(card), posX2, posY2, rateXX, rateYY);
            }
        } else {
            // draw reverse
            if (card.getReverse()) {
                main.drawBitmapWithoutRatio(canvas, bmpCardBack, posX2, posY2);
            } else {
                main.drawBitmapWithoutRatio(canvas, getDrawBitmapCard(card), posX2, posY2);
            }
            if (selectType == SELECT_TYPE_SELECTED) {
                main.drawBitmapWithoutRatio(canvas, bmpCardSelect, posX2, posY2);
            } else if (selectType == SELECT_TYPE_GUIDE) {
                main.drawBitmapWithoutRatio(canvas, bmpCardGuide, posX2, posY2);
            }
        }
    }

    void drawDragCard(Canvas canvas) {
        // The dragged card is painted only in control mode 2, at its current finger-following
        // position.
        if (main.settings.getControl() != 2) {
            return;
        }
        if (dragCard == null) {
            return;
        }

        drawCardWithoutRatio(canvas, dragCard, dragMoveDiffX, dragMoveDiffY);
    }

    /**
     * Compares by card key, so a pile entry is recognised as the dragged card even when it is a
     * different Card object.
     */
    boolean checkDragCard(Card card) {
        if (dragCard == null) {
            return false;
        }

        if (dragCard.equalKey(card)) {
            return true;
        }
        return false;
    }

    /**
     * Each call creates a new blank-card-sized box at the given spot. It is used only for its
     * position and bounds.
     */
    DrawBitmap getBitmapArea(int posX, int posY) {
        DrawBitmap bmp = new DrawBitmap(main, main.bmpManager.bmpCardBlank);
        main.setPosition(bmp, posX, posY, 0, 0);
        return bmp;
    }

    DrawBitmap getBitmapArea(int posX, int posY, float rateX, float rateY) {
        DrawBitmap bmp = new DrawBitmap(main, main.bmpManager.bmpCardBlank);
        main.setPosition(bmp, posX, posY, rateX, rateY);
        return bmp;
    }

    DrawBitmap getBitmapAreaWithoutRatio(int posX, int posY) {
        DrawBitmap bmp = new DrawBitmap(main, main.bmpManager.bmpCardBlank);
        main.setPositionWithoutRatio(bmp, posX, posY, 0, 0);
        return bmp;
    }

    DrawBitmap getBitmapAreaWithoutRatio(int posX, int posY, float rateX, float rateY) {
        DrawBitmap bmp = new DrawBitmap(main, main.bmpManager.bmpCardBlank);
        main.setPositionWithoutRatio(bmp, posX, posY, rateX, rateY);
        return bmp;
    }

    /**
     * Unlike mulRateToPos, this truncates toward zero instead of rounding.
     */
    int getMulRatioX(int x) {
        return (int) (x * main.getRatioX());
    }

    int getMulRatioY(int y) {
        return (int) (y * main.getRatioY());
    }



    // show game end dialog at new thread.
    void showGameEndDialogThread() {
        // Stops the timer, refreshes the title, sets state 6 and the engine's end state. It then
        // posts the dialog through the handler from a new thread.
        gameTimer.stop();

        setTitleBar();
        state = 6;
        main.engine.setState(GameEngine.STATE_END);

        isShowingDialog = true;

        new Thread(new Runnable() {
            public void run() {
                main.context.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showGameEndDialog();
                    }
                });
            }
        }).start();
    }

    // show game congratulations dialog.
    void showGameEndDialog() {
        // Fills the score layout with elapsed time, current moves and total moves. The title stays
        // empty in solve mode.
        LayoutInflater factory = LayoutInflater.from(main.context);
        View dialogView = factory.inflate(R.layout.score,
                main.context.findViewById(R.id.layout_root));

        TextView timeText = dialogView.findViewById(R.id.time);
        timeText.setText(getTimeString(gameTimer.getTime()));

        TextView movesText = dialogView.findViewById(R.id.moves);
        movesText.setText(String.valueOf(main.engine.getMoves()));

        TextView totalMovesText = dialogView.findViewById(R.id.total_moves);
        totalMovesText.setText(String.valueOf(main.engine.getTotalMoves()));

        String str = "";

        // show congratulations if not solve mode.
        if (!main.engine.getSolveMode()) {
            str = main.context.getResources().getString(R.string.str_congratulations);
        }

        msgDialog = new AlertDialog.Builder(main.context)
                .setView(dialogView)
                .setTitle(str)
                .setCancelable(false)
                .setPositiveButton(R.string.str_close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // If the dialog was already cleared by dismissDialog, the click
                                // does nothing.
                                if (msgDialog == null) {
                                    return;
                                }

                                // Stats are saved only for games the player finished, not for
                                // solver replays.
                                if (!main.engine.getSolveMode()) {
                                    savePlayLogAndStats();
                                }

                                // The engine goes back to STATE_NONE (play button shown) before
                                // setGameEnd starts a new game.
                                main.engine.setState(GameEngine.STATE_NONE);
                                // State 0 goes together with the engine's STATE_NONE set just
                                // above.
                                state = 0;
                                setGameEnd();

                                dialog.dismiss();
                                msgDialog = null;
                            }
                        }
                )
                .show();
    }

    String getTimeString(long time) {
        return Common.getTimeString(time, main.getResources().getString(R.string.str_time_delimiter));
    }

    // set game end info.
    void setGameEnd() {
        // Clears playing, so closeBanner and doNewgame treat the next deal as not started. It
        // shows the interstitial, then deals again.
        main.engine.setPlaying(false);
        main.context.showInterstitial();
        newgame();
    }

    void savePlayLogAndStats() {
        // Replays never touch stats. The stats entry is tagged with the game type for the current
        // level, saved, and then the saved game data is deleted.
        if (main.context.isReplayMode()) {
            return;
        }

        int levelId = main.settings.getLevel();
        int type;

        type = main.stats.getGameTypeID(levelId);

        // set game stats.

        statsData.setGameTypeID(type);

        // save stats
        main.stats.setGameStatsData(statsData);
        main.stats.save();

        // delete saved data
        main.save.deleteData();
    }

    void setAnimationMove() {
        DrawBitmap from, to;

        // Step 0 takes the source pile's card and box. The target box is the next free slot of the
        // target pile, or the foundation box. The card is popped from its pile before animating so
        // it is not also drawn at its old place.
        if (motionSeq == 0) {
            int fromIndex = motionMoveInfo.getIndexFrom();
            int toIndex;

            CardPile fromPile = main.engine.getTableauPile(fromIndex);
            Card card = main.engine.getTableauCard(fromIndex);
            from = getBitmapAreaTableau(fromIndex, fromPile.size() - 1);

            if (motionMoveInfo.getTypeTo() == MoveInfo.TYPE_TABLEAU) {
                toIndex = motionMoveInfo.getIndexTo();
                to = getBitmapAreaTableau(toIndex, main.engine.getTableauPile(toIndex).size());
            } else {
                to = bmpAreaFoundation;
            }
            fromPile.popCard(); // remove moving card from card pile.

            setMotionMove(card, from, to, 0);

            // Drag control uses type 0, which drawCardWithoutRatio does not animate, so a dropped
            // card is not shown sliding. Tap control uses type 5, which slides the card.
            if (checkEventDragMove()) {
                anmManager.init(AC_MOVE, 0); // category, type
            } else {
                anmManager.init(AC_MOVE, 5); // category, type
            }
        } else if (motionSeq == 1) {
            if (checkAnimationWait()) {
                setMotionWait(WAIT_TIME);
                anmManager.init(AC_MOVE, 4); // category, type
            } else {
                anmManager.init(AC_MOVE, 0); // category, type
            }
        }

        startAnimation();
    }

    void exitAnimationMove() {
        // Ending step 0 plays the card sound and puts the moved card onto its target pile or the
        // foundation. Only then does the layout hold the card again.
        if (motionSeq == 0) {
            main.soundManager.play(SoundManager.SE_CARD1);

            CardLayout layout = main.engine.getCardLayout();
            if (motionMoveInfo.getTypeTo() == MoveInfo.TYPE_TABLEAU) {
                int toIndex = motionMoveInfo.getIndexTo();
                CardPile pile = main.engine.getTableauPile(toIndex);
                pile.pushCard(mMove.card);
            } else {
                CardPile foundation = layout.getFoundation();
                foundation.pushCard(mMove.card);
            }

            motionSeq++;
        } else if (motionSeq == 1) {
            // Ending step 1 stops the animation with 3 and checks for a finished game, which opens
            // the end dialog.
            stopAnimation(3);

            // check game end
            if (main.engine.checkGameEnd()) {

                showGameEndDialogThread();
            }
            return;
        }
        setAnimationMove();
    }

    void setAnimationDraw() {
        DrawBitmap from, to;

        // Step 0 flips the stock's top card in place.
        if (motionSeq == 0) {
            Card card = main.engine.getCardLayout().getStock().getTopCard();
            from = bmpAreaStock;

            setMotionFlip(card, from, 2);

            anmManager.init(AC_DRAW, 2);
        } else if (motionSeq == 1) {
            main.soundManager.play(SoundManager.SE_CARD2);

            CardLayout layout = main.engine.getCardLayout();

            CardPile stock = layout.getStock();
            CardPile[] tableau = layout.getTableau();

            Card[] cards = new Card[tableau.length];
            DrawBitmap[] fromArr = new DrawBitmap[tableau.length];
            DrawBitmap[] toArr = new DrawBitmap[tableau.length];

            for (int i = 0; i < tableau.length; i++) {
                cards[i] = stock.popCard();
                cards[i].setReverse(false);
                from = bmpAreaStock;
                to = getBitmapAreaTableau(i, tableau[i].size());

                fromArr[i] = from;
                toArr[i] = to;
            }

            setMotionMoveAllTypeC(cards, fromArr, toArr, 0);

            anmManager.init(AC_DRAW, 8); // category, type
        } else if (motionSeq == 2) {
            if (checkAnimationWait()) {
                setMotionWait(WAIT_TIME);
                anmManager.init(AC_DRAW, 4); // category, type
            } else {
                anmManager.init(AC_DRAW, 0); // category, type
            }
        }

        startAnimation();
    }

    void exitAnimationDraw() {
        // The dealt cards join their piles only when the move step ends, reading them from the
        // motion's card array in pile order.
        if (motionSeq == 0) {
            motionSeq++;
        } else if (motionSeq == 1) {

            CardLayout layout = main.engine.getCardLayout();

            CardPile[] tableau = layout.getTableau();

            for (int i = 0; i < tableau.length; i++) {
                CardPile pile = tableau[i];
                pile.pushCard(mMoveAllTypeC.card[i]);
            }

            motionSeq++;
        } else if (motionSeq == 2) {
            stopAnimation(3);

            return;
        }
        setAnimationDraw();
    }

    void setAnimationFlash() {
        DrawBitmap[] from, to;

        // Only step 0 exists. It flashes the selection image over the source pile's top card the
        // configured number of times before the move.
        if (motionSeq == 0) {

            from = new DrawBitmap[1];
            to = new DrawBitmap[1];

            int fromIndex = motionMoveInfo.getIndexFrom();
            CardPile fromPile = main.engine.getTableauPile(fromIndex);

            from[0] = bmpCardSelect;
            to[0] = getBitmapAreaTableau(fromIndex, fromPile.size() - 1);

            setMotionFlashImage(from, to, main.settings.getAnimationFlash(), FLASH_INTERVAL);

            anmManager.init(AC_FLASH, 14); // category, type
        }

        startAnimation();
    }

    void exitAnimationFlash() {
        // After the flash, motionSeq is kept at 0 so the move animation starts at its first step
        // with the same motionMoveInfo.
        if (motionSeq == 0) {
            motionSeq = 0;

            setAnimationMove();
        } else {
            setAnimationFlash();
        }
    }

    /**
     * True only when animation is off and an automatic move is running. That is the only case that
     * adds a WAIT_TIME pause between steps.
     */
    boolean checkAnimationWait() {
        if (main.settings.getAnimation() == 60) { // no animation.
            if (main.engine.checkAutoMove()) {
                return true;
            }
        }
        return false;
    }

    void initLanguage() {
    }

    public void resizeBitmapPre() {
    }

    public void resizeBitmapPost() {
    }
}
