package com.game.good.acesup;

import android.graphics.Bitmap;

/**
 * A source bitmap at its base size and its copy scaled for the board.
 */
public class BasicBitmap {
	Bitmap srcBmp;
	Bitmap bmp;
	int baseWidth;
	int baseHeight;
	int width;
	int height;

	public BasicBitmap(Bitmap srcBmp, int width, int height) {
		this.srcBmp = srcBmp;
		baseWidth = srcBmp.getWidth();
		baseHeight = srcBmp.getHeight();
		this.width = Math.max(1, width);
		this.height = Math.max(1, height);
		bmp = Bitmap.createScaledBitmap(srcBmp, this.width, this.height, true);
	}

	public void recycle() {
		bmp.recycle();
		srcBmp.recycle();
	}
}
