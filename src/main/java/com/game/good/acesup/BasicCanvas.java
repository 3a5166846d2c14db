package com.game.good.acesup;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceView;

/**
 * Maps the base board (1200x1920 in portrait, 1920x1200 in landscape) onto the view. Positions
 * "with ratio" are base coordinates; positions "without ratio" are pixels before the start offset.
 */
public abstract class BasicCanvas extends SurfaceView {
	static final int BASE_SHORT = 1200;
	static final int BASE_LONG = 1920;
	static final int CARD_WIDTH = 164;
	static final int CARD_HEIGHT = 230;
	// Button bar height in percent of the view's shorter side, per button size 1-3.
	static final int[] BUTTON_BAR_RATE = {7, 9, 11};

	int width;
	int height;
	float ratioX;
	float ratioY;
	int startPosX;
	int startPosY;
	int baseWidth;
	int baseHeight;
	int buttonPosition;
	int buttonBarHeight;
	int screenSize = 2;

	public BasicCanvas(Context context) {
		super(context);
	}

	/**
	 * The board takes the view less the button bar. Unless stretched, both axes share the smaller
	 * ratio and the start offsets centre the board.
	 */
	public void setSize(int width, int height, int buttonPosition, int buttonSize) {
		this.width = width;
		this.height = height;
		this.buttonPosition = buttonPosition;
		buttonBarHeight = (buttonPosition == 3) ? 0 : Math.min(width, height) * BUTTON_BAR_RATE[buttonSize - 1] / 100;
		GameSettings settings = new GameSettings(getContext());
		settings.load();
		screenSize = settings.getScreenSize();

		baseWidth = (getOrientation() == 1) ? BASE_SHORT : BASE_LONG;
		baseHeight = (getOrientation() == 1) ? BASE_LONG : BASE_SHORT;
		int boardHeight = getBoardHeight();
		ratioX = (float) width / baseWidth;
		ratioY = (float) boardHeight / baseHeight;
		if (!checkStretchPosition()) {
			ratioX = Math.min(ratioX, ratioY);
			ratioY = ratioX;
		}
		startPosX = (int) ((width - baseWidth * getRate() * ratioX) / 2);
		startPosY = (int) ((boardHeight - baseHeight * getRate() * ratioY) / 2);
	}

	public abstract boolean checkStretchPosition();

	public int getOrientation() {
		return (width > height) ? 2 : 1;
	}

	public int getBoardHeight() {
		return height - buttonBarHeight;
	}

	public int getSize() {
		return screenSize;
	}

	public float getRate() {
		return (getSize() == 1) ? 0.75f : 1.0f;
	}

	public float getRatioX() {
		return ratioX;
	}

	public float getRatioY() {
		return ratioY;
	}

	public int getStartPosY() {
		return startPosY;
	}

	/**
	 * The board moves down by the button bar when the bar is at the top.
	 */
	public int getDiffY() {
		return (buttonPosition == 1) ? buttonBarHeight : 0;
	}

	public int getStartPosYPlusDiffY() {
		return startPosY + getDiffY();
	}

	/**
	 * Card scale: the ratio of each axis when stretched, else the smaller one, so cards keep
	 * their shape.
	 */
	public float getCardScaleX() {
		return (checkStretchPosition() ? ratioX : Math.min(ratioX, ratioY)) * getRate();
	}

	public float getCardScaleY() {
		return (checkStretchPosition() ? ratioY : Math.min(ratioX, ratioY)) * getRate();
	}

	/**
	 * A rate of -1 centres the card in its slot where the slot is wider than the card; 0 keeps it
	 * at the slot's left (top) edge.
	 */
	public int getDiffPosXWithoutRatio(float rate) {
		return (int) (-rate * (CARD_WIDTH * getRate() * ratioX - (int) (CARD_WIDTH * getCardScaleX())) / 2);
	}

	public int getDiffPosYWithoutRatio(float rate) {
		return (int) (-rate * (CARD_HEIGHT * getRate() * ratioY - (int) (CARD_HEIGHT * getCardScaleY())) / 2);
	}

	public void setPosition(DrawBitmap bmp, int x, int y) {
		setPosition(bmp, x, y, 0, 0);
	}

	public void setPosition(DrawBitmap bmp, int x, int y, float rateX, float rateY) {
		setPositionWithoutRatio(bmp, (int) (x * ratioX), (int) (y * ratioY), rateX, rateY);
	}

	public void setPositionWithoutRatio(DrawBitmap bmp, int x, int y) {
		setPositionWithoutRatio(bmp, x, y, 0, 0);
	}

	public void setPositionWithoutRatio(DrawBitmap bmp, int x, int y, float rateX, float rateY) {
		bmp.setPosition(startPosX, getStartPosYPlusDiffY(),
				x + getDiffPosXWithoutRatio(rateX), y + getDiffPosYWithoutRatio(rateY));
	}

	public void drawBitmap(Canvas canvas, DrawBitmap bmp, int x, int y) {
		setPosition(bmp, x, y);
		bmp.drawBitmap(canvas);
	}

	public void drawBitmapWithoutRatio(Canvas canvas, DrawBitmap bmp, int x, int y) {
		drawBitmapWithoutRatio(canvas, bmp, x, y, 0, 0);
	}

	public void drawBitmapWithoutRatio(Canvas canvas, DrawBitmap bmp, int x, int y, float rateX, float rateY) {
		setPositionWithoutRatio(bmp, x, y, rateX, rateY);
		bmp.drawBitmap(canvas);
	}

	/**
	 * Draws the bitmap squeezed by the scales around its centre (the flip).
	 */
	public void drawBitmapResizeWithoutRatio(Canvas canvas, DrawBitmap bmp, int x, int y, float scaleWidth, float scaleHeight) {
		setPositionWithoutRatio(bmp, x + (int) (bmp.getWidth() * (1 - scaleWidth) / 2),
				y + (int) (bmp.getHeight() * (1 - scaleHeight) / 2));
		bmp.drawBitmapResize(canvas, scaleWidth, scaleHeight, false, 0);
	}
}
