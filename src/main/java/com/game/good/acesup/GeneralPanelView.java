package com.game.good.acesup;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.util.ArrayList;

/**
 * The game loop. States: 0 new, 3 ready, 4 animating, 5 finished, 6 end dialog. Each frame checks
 * the timer, lets the game play, steps the running motion and redraws; when a motion ends the
 * loop calls process().
 */
public abstract class GeneralPanelView extends Thread {
	// Actions of the button bar, left to right.
	static final int[] BUTTON_ACTIONS = {GeneralActivity.MENU_NEWGAME, GeneralActivity.MENU_RESTART,
			GeneralActivity.MENU_UNDO, GeneralActivity.MENU_SOLVE, GeneralActivity.MENU_LEVELS,
			GeneralActivity.MENU_SETTINGS};
	static final int[] BUTTON_LABELS = {R.string.menu_newgame, R.string.menu_restart, R.string.menu_undo,
			R.string.menu_solve, R.string.menu_levels, R.string.menu_settings};
	// Motion times at animation rate 100.
	static final int TIME_MOVE = 300;
	static final int TIME_FLIP = 150;
	static final int MOTION_RUN = 2;

	Main main;
	int state;
	boolean initFlg;
	boolean pauseFlg;
	boolean quitFlg;
	boolean saveFlg;
	boolean skipReplayFlg;
	boolean newLevelFlg;
	boolean initDrawViewFlg;
	boolean stopRunFlg;
	int cardHeight;
	int canvasHeight;
	DrawBitmap bmpCardBack;
	DrawBitmap[] bmpCardFace;
	final ArrayList<Runnable> actionList = new ArrayList<Runnable>();

	AnimationManager anmManager = new AnimationManager();
	Motion mMove = new Motion();
	MotionAll mMoveAll = new MotionAll();
	MotionAll mMoveAllTypeB = new MotionAll();
	MotionAll mMoveAllTypeC = new MotionAll();
	Motion mFlip = new Motion();
	Motion mFlipAndMove = new Motion();
	MotionAll mFlipAll = new MotionAll();
	MotionLayout mMoveLayout = new MotionLayout();
	MotionAllLayout mMoveAllLayout = new MotionAllLayout();
	MotionLayout mFlipLayout = new MotionLayout();
	MotionAllLayout mFlipAllLayout = new MotionAllLayout();
	long motionStart;
	long motionTime;
	int motionDelay;
	DrawBitmap[] flashFrom;
	DrawBitmap[] flashTo;
	int flashInterval;

	static class AnimationManager {
		int category;
		int type;
		boolean stopping;

		void init(int category, int type) {
			this.category = category;
			this.type = type;
			stopping = false;
		}

		int getCategory() {
			return category;
		}

		int getType() {
			return type;
		}

		boolean isStopping() {
			return stopping;
		}
	}

	static class Motion {
		int type;
		Card card;
		DrawBitmap from;
		DrawBitmap to;
	}

	static class MotionAll {
		int type;
		Card[] card;
		DrawBitmap[] from;
		DrawBitmap[] to;
	}

	static class MotionLayout {
		Card card;
		int posX;
		int posY;
		float rate;
		boolean reverse;
		int axis;
	}

	static class MotionAllLayout {
		Card[] card;
		int[] posX;
		int[] posY;
		float rate;
		boolean reverse;
		int[] axis;
	}

	public GeneralPanelView(Main main) {
		this.main = main;
	}

	abstract void initComponent();

	abstract void initNewgame();

	abstract void process();

	abstract void play();

	abstract void checkTimer();

	abstract boolean isSaved();

	abstract boolean clickEvent(int x, int y);

	abstract void drawLayout(Canvas canvas);

	abstract void drawLayoutForeground(Canvas canvas);

	abstract void doPause();

	abstract void doResume();

	abstract void doSolve();

	abstract void drawCardWithoutRatio(Canvas canvas, Card card, int posX, int posY);

	public void initState() {
		state = 0;
		pauseFlg = false;
		quitFlg = false;
		saveFlg = false;
		skipReplayFlg = false;
		newLevelFlg = false;
		stopRunFlg = false;
		initDrawViewFlg = true;
	}

	@Override
	public void run() {
		synchronized (main.getHolder()) {
			if (!isSaved() || !main.save.existData() || !main.save.loadData()) {
				newgame();
			}
		}
		while (!quitFlg) {
			if (!pauseFlg && !stopRunFlg) {
				synchronized (main.getHolder()) {
					runFrame();
				}
			}
			try {
				Thread.sleep(1000 / Math.max(1, main.settings.getFrameRate()));
			} catch (InterruptedException e) {
			}
		}
		synchronized (main.getHolder()) {
			if (saveFlg && isSaved()) {
				// A card in flight is off its pile: the motion is finished before saving.
				while (state == 4) {
					process();
				}
				main.save.saveData();
			}
			state = 5;
		}
	}

	void runFrame() {
		if (newLevelFlg) {
			newLevelFlg = false;
			newgame();
		}
		Runnable[] actions;
		synchronized (actionList) {
			actions = actionList.toArray(new Runnable[0]);
			actionList.clear();
		}
		for (Runnable action : actions) {
			action.run();
		}
		checkTimer();
		play();
		if (state == 4) {
			stepAnimation();
		}
		if (initDrawViewFlg || state == 4) {
			drawView(false);
		}
	}

	/**
	 * Runs the action on the panel thread before its next frame.
	 */
	public void postAction(Runnable action) {
		synchronized (actionList) {
			actionList.add(action);
		}
	}

	public boolean isStop() {
		return !isAlive();
	}

	public void stopRunState() {
		stopRunFlg = true;
	}

	public void resumeRunState() {
		stopRunFlg = false;
	}

	public void pausePanelView() {
		pauseFlg = true;
		doPause();
	}

	public void resumePanelView() {
		pauseFlg = false;
		doResume();
		initDrawViewFlg = true;
	}

	public void setSaveFlg() {
		saveFlg = true;
	}

	public void initBitmap() {
		BitmapManager bmp = main.bmpManager;
		bmpCardBack = new DrawBitmap(main, bmp.bmpCardBack);
		bmpCardFace = new DrawBitmap[bmp.bmpCardFace.length];
		for (int i = 0; i < bmpCardFace.length; i++) {
			bmpCardFace[i] = new DrawBitmap(main, bmp.bmpCardFace[i]);
		}
		cardHeight = bmp.bmpCardBlank.height;
		canvasHeight = main.getBoardHeight();
		initComponent();
		initFlg = true;
		initDrawViewFlg = true;
	}

	DrawBitmap getDrawBitmapCard(Card card) {
		return bmpCardFace[card.getKey() - 1];
	}

	public void newgame() {
		stopAnimation(3);
		initNewgame();
		// STATE_NEWGAME_ERROR is also the new game's standby: play() deals it on the loop.
		main.engine.setState(GameEngine.STATE_NEWGAME_ERROR);
	}

	public void forceDrawView() {
		drawView(false);
	}

	/**
	 * The holder gives no canvas while the surface is not there; nothing is drawn then.
	 */
	public void drawView(boolean surfaceChanged) {
		if (!initFlg) {
			return;
		}
		SurfaceHolder holder = main.getHolder();
		synchronized (holder) {
			Canvas canvas = holder.lockCanvas();
			if (canvas == null) {
				return;
			}
			try {
				drawCanvas(canvas);
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}
		initDrawViewFlg = false;
	}

	public void drawCanvas(Canvas canvas) {
		GameSettings settings = main.settings;
		int background = settings.getBackground();
		if (background >= 100) {
			canvas.drawBitmap(main.bmpManager.bmpBackground.bmp, 0, 0, null);
		} else if (background == 34) {
			canvas.drawColor(Color.rgb(settings.getBgColorRed(), settings.getBgColorGreen(), settings.getBgColorBlue()));
		} else {
			canvas.drawColor(Color.rgb(BackgroundColor.getRed(background), BackgroundColor.getGreen(background),
					BackgroundColor.getBlue(background)));
		}
		drawLayout(canvas);
		if (state == 4) {
			drawMotion(canvas);
		}
		drawLayoutForeground(canvas);
		drawButtonBar(canvas);
	}

	/**
	 * Cards in flight are off their piles, so they are drawn here; the flash image blinks over its
	 * target.
	 */
	void drawMotion(Canvas canvas) {
		int type = anmManager.getType();
		if (type == 5 && mMove.type == MOTION_RUN) {
			drawCardWithoutRatio(canvas, mMove.card, mMoveLayout.posX, mMoveLayout.posY);
		} else if (type == 8 && mMoveAllTypeC.type == MOTION_RUN) {
			for (int i = 0; i < mMoveAllTypeC.card.length; i++) {
				drawCardWithoutRatio(canvas, mMoveAllTypeC.card[i], mMoveAllLayout.posX[i], mMoveAllLayout.posY[i]);
			}
		} else if (type == 14 && (getMotionElapsed() / flashInterval) % 2 == 0) {
			for (int i = 0; i < flashFrom.length; i++) {
				main.drawBitmapWithoutRatio(canvas, flashFrom[i], flashTo[i].getPosX(), flashTo[i].getPosY());
			}
		}
	}

	int getButtonBarTop() {
		return (main.buttonPosition == 1) ? 0 : main.height - main.buttonBarHeight;
	}

	void drawButtonBar(Canvas canvas) {
		if (main.buttonBarHeight == 0) {
			return;
		}
		int top = getButtonBarTop();
		int w = main.width / BUTTON_ACTIONS.length;
		int h = main.buttonBarHeight;
		for (int i = 0; i < BUTTON_ACTIONS.length; i++) {
			canvas.drawBitmap(main.bmpManager.bmpBtn.srcBmp, null,
					new Rect(i * w + 2, top + 2, (i + 1) * w - 2, top + h - 2), null);
			BitmapManager.drawText(canvas, main.getResources().getString(BUTTON_LABELS[i]),
					i * w + w / 2f, top + h * 0.62f, Math.min(h * 0.35f, w * 0.16f), Color.WHITE);
		}
	}

	/**
	 * A press on the button bar runs the game screen's action; anywhere else it goes to the game.
	 */
	public void touchEvent(int x, int y) {
		int top = getButtonBarTop();
		if (main.buttonBarHeight > 0 && y >= top && y < top + main.buttonBarHeight) {
			int index = Math.min(x / (main.width / BUTTON_ACTIONS.length), BUTTON_ACTIONS.length - 1);
			main.context.runAction(BUTTON_ACTIONS[index]);
			return;
		}
		synchronized (main.getHolder()) {
			clickEvent(x, y);
		}
	}

	//---------------------------------------------------------------
	// Animation.
	//---------------------------------------------------------------
	public void startAnimation() {
		state = 4;
		motionStart = System.currentTimeMillis();
		stepAnimation();
	}

	public void stopAnimation(int nextState) {
		state = nextState;
		anmManager.stopping = true;
		mMove.type = 0;
		mMoveAllTypeC.type = 0;
		mFlip.type = 0;
		mMoveLayout.card = null;
		mMoveAllLayout.card = null;
		mFlipLayout.card = null;
	}

	long getMotionElapsed() {
		return System.currentTimeMillis() - motionStart;
	}

	/**
	 * Motion time at the animation rate in percent; no animation (60) or rate 0 moves at once.
	 */
	int getMotionTime(int time) {
		int rate = main.settings.getAnimationRate();
		if (main.settings.getAnimation() == 60 || rate <= 0) {
			return 0;
		}
		return time * 100 / rate;
	}

	/**
	 * Moves the running motion on to the current time; at its end the game's process() goes on.
	 */
	void stepAnimation() {
		long elapsed = getMotionElapsed() - motionDelay;
		float p = (motionTime <= 0) ? 1 : Math.max(0, Math.min(1, (float) elapsed / motionTime));
		int type = anmManager.getType();
		if (type == 5) {
			setLayoutPosition(mMoveLayout, mMove.from, mMove.to, p);
		} else if (type == 8) {
			for (int i = 0; i < mMoveAllTypeC.card.length; i++) {
				mMoveAllLayout.posX[i] = getPosition(mMoveAllTypeC.from[i].getPosX(), mMoveAllTypeC.to[i].getPosX(), p);
				mMoveAllLayout.posY[i] = getPosition(mMoveAllTypeC.from[i].getPosY(), mMoveAllTypeC.to[i].getPosY(), p);
			}
		} else if (type == 2) {
			setLayoutPosition(mFlipLayout, mFlip.from, mFlip.from, p);
			// The back narrows to nothing, then the face widens again.
			mFlipLayout.rate = Math.abs(1 - 2 * p);
			mFlipLayout.reverse = p < 0.5f;
		}
		// Type 0 has no motion: the step ends at once.
		if (type == 0 || p >= 1) {
			process();
		}
	}

	void setLayoutPosition(MotionLayout layout, DrawBitmap from, DrawBitmap to, float p) {
		layout.posX = getPosition(from.getPosX(), to.getPosX(), p);
		layout.posY = getPosition(from.getPosY(), to.getPosY(), p);
	}

	int getPosition(int from, int to, float p) {
		return from + (int) ((to - from) * p);
	}

	void setMotion(int time, int delay) {
		motionTime = time;
		motionDelay = delay;
	}

	/**
	 * Type 5 flies the card from one area to the other; type 0 places it at once.
	 */
	public void setMotionMove(Card card, DrawBitmap from, DrawBitmap to, int delay) {
		mMove.type = MOTION_RUN;
		mMove.card = card;
		mMove.from = from;
		mMove.to = to;
		mMoveLayout.card = card;
		setLayoutPosition(mMoveLayout, from, to, 0);
		setMotion(getMotionTime(TIME_MOVE), delay);
	}

	/**
	 * Turns the card over where it lies; axis 1 narrows the width, any other the height.
	 */
	public void setMotionFlip(Card card, DrawBitmap area, int axis) {
		mFlip.type = MOTION_RUN;
		mFlip.card = card;
		mFlip.from = area;
		mFlipLayout.card = card;
		mFlipLayout.axis = axis;
		mFlipLayout.rate = 1;
		mFlipLayout.reverse = true;
		setLayoutPosition(mFlipLayout, area, area, 0);
		setMotion(getMotionTime(TIME_FLIP), 0);
	}

	/**
	 * Type 8: the cards fly together, each from its own area to its own target.
	 */
	public void setMotionMoveAllTypeC(Card[] cards, DrawBitmap[] from, DrawBitmap[] to, int delay) {
		mMoveAllTypeC.type = MOTION_RUN;
		mMoveAllTypeC.card = cards;
		mMoveAllTypeC.from = from;
		mMoveAllTypeC.to = to;
		mMoveAllLayout.card = cards;
		mMoveAllLayout.posX = new int[cards.length];
		mMoveAllLayout.posY = new int[cards.length];
		setMotion(getMotionTime(TIME_MOVE), delay);
	}

	/**
	 * Type 4: nothing moves for the given time.
	 */
	public void setMotionWait(int time) {
		setMotion(time, 0);
	}

	/**
	 * Type 14: each image blinks over its target for flashTime ms, switching every interval ms.
	 */
	public void setMotionFlashImage(DrawBitmap[] from, DrawBitmap[] to, int flashTime, int interval) {
		flashFrom = from;
		flashTo = to;
		flashInterval = Math.max(1, interval);
		setMotion(flashTime, 0);
	}
}
