/*
 * Builds a Main on a Robolectric activity for many layouts, fills the board with all 52 cards,
 * draws one frame onto a canvas that records where bitmaps land, and checks every recorded
 * rectangle against the board band. Preferences are committed through GameScreenTest.setSettings
 * before each Main is constructed, and checkLayout cleans that Main before the next one.
 * checkLayout returns its rectangles, so the second test can compare two zoom settings draw for
 * draw.
 */
package com.game.good.acesup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every zoom, screen size, orientation and button position keeps what the board draws on the
 * view, below or above the button bar, and centres the board there.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardGeometryTest {
	/**
	 * Each row gives zoom, zoom_width and zoom_stretch; zoom_height is fixed at 80 where the rows
	 * are used.
	 */
	static final String[][] ZOOMS = {{"1", "100", "false"}, {"2", "100", "false"}, {"3", "100", "false"},
			{"4", "50", "false"}, {"4", "100", "true"}};

	@Test
	public void boardStaysOnViewInEveryLayout() {
		GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class).create().get();
		// One portrait and one landscape view, width by height in pixels: 2 views × 5 zooms × 2
		// sizes × 3 button positions give 60 layouts.
		int[][] views = {{720, 1226}, {1280, 666}};
		for (int[] view : views) {
			for (String[] zoom : ZOOMS) {
				for (String size : new String[] {"1", "2"}) {
					for (String position : new String[] {"1", "2", "3"}) {
						GameScreenTest.setSettings("zoom", zoom[0], "zoom_width", zoom[1], "zoom_height", "80",
								"zoom_stretch", zoom[2], "screen_size", size, "button_position", position);
						checkLayout(new Main(activity), view[0], view[1]);
					}
				}
			}
		}
	}

	@Test
	public void customZoomAtFullSizeMatchesFit() {
		GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class).create().get();
		GameScreenTest.setSettings("zoom", "3", "screen_size", "1", "button_position", "1");
		ArrayList<Rect> fit = checkLayout(new Main(activity), 720, 1226);
		// Only the zoom keys change; screen_size and button_position keep the values committed
		// above. ArrayList equality then needs the same rectangles in the same order.
		GameScreenTest.setSettings("zoom", "4", "zoom_width", "100", "zoom_height", "100");
		assertEquals(fit, checkLayout(new Main(activity), 720, 1226));
	}

	ArrayList<Rect> checkLayout(Main main, int width, int height) {
		main.createData(width, height, 2);
		// Thirteen cards on each pile, the deepest a game can build.
		for (int i = 0; i < 52; i++) {
			Card card = GameRulesTest.card(i / 13 + 1, i % 13 + 1);
			main.engine.pushTableauCard(i / 13, card);
		}
		// Pile 0 holds card(1, 1) to card(1, 13), so the king of suit 1 moves, and the foundation
		// draws a card too.
		main.engine.pushFoundationCard(main.engine.popTableauCard(0));
		final ArrayList<Rect> drawn = new ArrayList<Rect>();
		// Only the drawBitmap(bitmap, left, top, paint) overload is recorded, as a rectangle from
		// its corner and the bitmap's size; the button bar draws through the source and
		// destination rectangle overload and is left out.
		Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn.add(new Rect((int) left, (int) top, (int) left + bitmap.getWidth(), (int) top + bitmap.getHeight()));
			}
		};
		main.vPanel.drawCanvas(canvas);
		int top = main.getDiffY();
		// The band runs from getDiffY for getBoardHeight pixels and is widened by one pixel on
		// each side for rounding.
		Rect board = new Rect(-1, top - 1, width + 1, top + main.getBoardHeight() + 1);
		String where = width + "x" + height + " zoom " + main.settings.getZoom() + " size " + main.getSize()
				+ " buttons " + main.settings.getButtonPosition();
		assertTrue(where, drawn.size() > 52);
		for (Rect rect : drawn) {
			assertTrue(where + " " + rect, board.contains(rect));
		}
		// Two equal margins plus the scaled base width must fill the view width within 4 pixels,
		// so a board 700 pixels wide on a 720 view needs startPosX of 10.
		assertEquals(where, width, 2 * main.startPosX + main.baseWidth * main.getRate() * main.getRatioX(), 4);
		assertEquals(where, main.getBoardHeight(),
				2 * main.getStartPosY() + main.baseHeight * main.getRate() * main.getRatioY(), 4);
		main.clean();
		return drawn;
	}
}
