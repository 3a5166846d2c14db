/*
 * Loads the drawable resources for cards, frames, the button and the background, then scales each
 * one to the board through BasicBitmap. The card size comes from the base card size times Main's
 * card scale. Each card face starts as a mutable copy of the unscaled blank face, gets its rank
 * and suit text drawn at source resolution, and only then is scaled, so the text scales with the
 * face. recycleAll releases both the source and the scaled copy of every bitmap built here.
 */
package com.game.good.acesup;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Loads the card, frame and button images and scales them to the board. Card faces are the blank
 * face of the card_face setting with the rank and suit written on it.
 */
public class BitmapManager {
	/**
	 * RANK_TEXT is indexed by rank index and SUIT_TEXT and SUIT_COLOR by suit index, so the two
	 * suit arrays must stay in the same order and hold as many entries as there are suits.
	 */
	static final String[] RANK_TEXT = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
	static final String[] SUIT_TEXT = {"\u2660", "\u2665", "\u2666", "\u2663"};
	static final int[] SUIT_COLOR = {Color.BLACK, Color.rgb(200, 0, 0), Color.rgb(0, 70, 200), Color.rgb(0, 120, 40)};
	/**
	 * Settings choose from these lists by (value - 1) % length, so values start at 1 and wrap
	 * around: card back 5 gives (5 - 1) % 4 = 0, the first back.
	 */
	static final int[] CARD_BACK = {R.drawable.card_back1, R.drawable.card_back2, R.drawable.card_back3, R.drawable.card_back4};
	static final int[] CARD_FACE = {R.drawable.card_face1, R.drawable.card_face2};
	static final int[] BUTTON = {R.drawable.button1, R.drawable.button2};
	static final int[] BACKGROUND = {R.drawable.bg_image1, R.drawable.bg_image2};

	/**
	 * Gives the settings, resources, card scale and view size used while loading.
	 */
	Main main;
	Bitmap.Config config;
	/**
	 * Its srcBmp stays unscaled and unmarked, because every face is copied from it.
	 */
	BasicBitmap bmpCardBlank;
	BasicBitmap bmpCardEmpty;
	BasicBitmap bmpCardSelect;
	BasicBitmap bmpCardDrop;
	BasicBitmap bmpCardGuide;
	BasicBitmap bmpCardBack;
	/**
	 * Indexed by card index: the suit index times GameEngine.CARD_RANK_COUNT plus the rank index.
	 */
	BasicBitmap[] bmpCardFace;
	BasicBitmap bmpBtn;
	BasicBitmap bmpBtnPlay;
	BasicBitmap bmpBackground;

	public BitmapManager(Main main) {
		this.main = main;
		GameSettings settings = main.settings;
		// Graphics quality 2 keeps the opaque images in 16 bits; cards, frames and labels with
		// transparency keep their alpha.
		config = (settings.getGraphicsQuality() == 2) ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
		// Truncated to whole pixels; BasicBitmap raises a size of 0 to 1.
		int cardWidth = (int) (BasicCanvas.CARD_WIDTH * main.getCardScaleX());
		int cardHeight = (int) (BasicCanvas.CARD_HEIGHT * main.getCardScaleY());
		int face = CARD_FACE[(settings.getCardFace() - 1) % CARD_FACE.length];

		bmpCardBlank = new BasicBitmap(load(face, config), cardWidth, cardHeight);
		// The frames are drawn over other images, so they always keep ARGB_8888 whatever the
		// quality setting.
		bmpCardEmpty = new BasicBitmap(load(R.drawable.card_empty, Bitmap.Config.ARGB_8888), cardWidth, cardHeight);
		bmpCardSelect = new BasicBitmap(load(R.drawable.card_select, Bitmap.Config.ARGB_8888), cardWidth, cardHeight);
		bmpCardDrop = new BasicBitmap(load(R.drawable.card_drop, Bitmap.Config.ARGB_8888), cardWidth, cardHeight);
		bmpCardGuide = new BasicBitmap(load(R.drawable.card_guide, Bitmap.Config.ARGB_8888), cardWidth, cardHeight);
		bmpCardBack = new BasicBitmap(load(CARD_BACK[(settings.getCardBack() - 1) % CARD_BACK.length], config),
				cardWidth, cardHeight);

		bmpCardFace = new BasicBitmap[GameEngine.CARD_COUNT];
		for (int i = 0; i < bmpCardFace.length; i++) {
			// The copy must be mutable (true) for a Canvas to draw on it, and each face needs its
			// own copy because the text is drawn straight into it.
			Bitmap src = bmpCardBlank.srcBmp.copy(bmpCardBlank.srcBmp.getConfig(), true);
			// For example, with a rank count of 13, i = 14 gives suit index 1 and rank index 1.
			drawFaceText(src, i / GameEngine.CARD_RANK_COUNT, i % GameEngine.CARD_RANK_COUNT, settings.getCardFace());
			bmpCardFace[i] = new BasicBitmap(src, cardWidth, cardHeight);
		}

		Bitmap btn = load(BUTTON[(settings.getButtonImage() - 1) % BUTTON.length], config);
		// The button keeps its own source proportions but is scaled by the same factors as the
		// cards.
		int btnWidth = (int) (btn.getWidth() * main.getCardScaleX());
		int btnHeight = (int) (btn.getHeight() * main.getCardScaleY());
		// The label is a separate transparent layer the size of the button, so it needs alpha and
		// is drawn over bmpBtn.
		Bitmap label = Bitmap.createBitmap(btn.getWidth(), btn.getHeight(), Bitmap.Config.ARGB_8888);
		// Text is centred horizontally with its baseline at 70% of the height and a size of half
		// the height; for a 100-pixel-high button that is a baseline at 70 and a 50-pixel text
		// size.
		drawText(new Canvas(label), main.getResources().getString(R.string.str_play),
				label.getWidth() / 2f, label.getHeight() * 0.7f, label.getHeight() * 0.5f, Color.WHITE);
		bmpBtn = new BasicBitmap(btn, btnWidth, btnHeight);
		bmpBtnPlay = new BasicBitmap(label, btnWidth, btnHeight);

		// Values of 100 and above choose an image: 101 gives (101 - 100) % 2 = 1, the second
		// image. Below 100 no bitmap is made and the field stays null.
		if (settings.getBackground() >= 100) {
			bmpBackground = new BasicBitmap(load(BACKGROUND[(settings.getBackground() - 100) % BACKGROUND.length], config),
					main.width, main.height);
		}
	}

	/**
	 * Only an image without transparency takes the given config.
	 */
	Bitmap load(int id, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at the resource's own pixel size with no density scaling, in ARGB_8888, so
		// hasAlpha can be tested before any conversion.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Resources res = main.getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res, id, options);
		// Converts only opaque images to the requested config; the decoded bitmap is recycled
		// after the copy, so only the converted one stays alive.
		if (config == Bitmap.Config.ARGB_8888 || bmp.hasAlpha()) {
			return bmp;
		}
		Bitmap copy = bmp.copy(config, false);
		bmp.recycle();
		return copy;
	}

	/**
	 * Face 1 has the index in the corner and the suit large in the middle; face 2 a large index.
	 */
	void drawFaceText(Bitmap bmp, int suitIndex, int rankIndex, int face) {
		Canvas canvas = new Canvas(bmp);
		String rank = RANK_TEXT[rankIndex];
		String suit = SUIT_TEXT[suitIndex];
		int color = SUIT_COLOR[suitIndex];
		float w = bmp.getWidth();
		float h = bmp.getHeight();
		// Any face value other than 2, including 1, takes the corner layout.
		if (face == 2) {
			drawText(canvas, rank, w * 0.3f, h * 0.3f, h * 0.28f, color);
			drawText(canvas, suit, w * 0.3f, h * 0.6f, h * 0.28f, color);
		} else {
			// The rank and suit are joined into one string, so "10" makes a wider corner index
			// than the other ranks.
			drawText(canvas, rank + suit, w * 0.3f, h * 0.2f, h * 0.16f, color);
			drawText(canvas, suit, w * 0.5f, h * 0.7f, h * 0.4f, color);
		}
	}

	/**
	 * With CENTER alignment, x is the middle of the text and y its baseline. A new Paint is made
	 * on each call.
	 */
	static void drawText(Canvas canvas, String text, float x, float y, float size, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size);
		paint.setColor(color);
		canvas.drawText(text, x, y, paint);
	}

	public void recycleAll() {
		// bmpBackground is null when no image is chosen, which is why this list checks for null;
		// the face entries are all set by the constructor.
		BasicBitmap[] list = {bmpCardBlank, bmpCardEmpty, bmpCardSelect, bmpCardDrop, bmpCardGuide, bmpCardBack, bmpBtn, bmpBtnPlay, bmpBackground};
		for (BasicBitmap bitmap : list) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		for (BasicBitmap bitmap : bmpCardFace) {
			bitmap.recycle();
		}
	}
}
