/*
 * Draws one card image onto a Canvas at posX + startX, posY + startY, either as is, scaled, or
 * scaled then rotated, and hit-tests points against a click area. setBitmap takes the bitmaps and
 * sizes from a BasicBitmap. Scaled and rotated draws create temporary bitmaps through Matrix and
 * release them with recycleBitmap, which spares the shared srcBmp and bmp.
 */
package com.game.good.acesup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class DrawBitmap {
	Main main;
	Bitmap srcBmp;
	Bitmap bmp;
	int baseWidth;
	int baseHeight;
	int width;
	int height;
	int startX;
	int startY;
	int posX;
	int posY;
	int clickWidth;
	int clickHeight;
	/**
	 * Tells the draw methods whether the bitmap returned by getBitmapResize is a temporary to
	 * recycle; the three-argument getBitmapResize clears it when it hands back bmp itself.
	 */
	boolean createBmpResize;
    
	public DrawBitmap(Main main) {
		this.main = main;
	}
	
	public DrawBitmap(Main main, BasicBitmap bitmap) {
		this.main = main;
		if (bitmap == null) {
			return;
		}
		setBitmap(bitmap);
		startX = 0;
		startY = 0;
		posX = 0;
		posY = 0;
		createBmpResize = false;
	}
	
	public void setBitmap(BasicBitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		srcBmp = bitmap.srcBmp;
		bmp = bitmap.bmp;
		baseWidth = bitmap.baseWidth;
		baseHeight = bitmap.baseHeight;
		width = bitmap.width;
		height = bitmap.height;
		// The click area starts as the displayed size; setClickArea can change it later without
		// affecting drawing.
		clickWidth = width;
		clickHeight = height;
	}

	public Bitmap getBitmap() {
		return bmp;
	}
	
	public int getBaseWidth() {
		return baseWidth;
	}
	
	public int getBaseHeight() {
		return baseHeight;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public void setWidth(int w) {
		width = w;
	}
	
	public void setHeight(int h) {
		height = h;
	}
	
	public int getStartX() {
		return startX;
	}
	
	public int getStartY() {
		return startY;
	}
	
	public void setPosX(int px) {
		posX = px;
	}
	
	public void setPosY(int py) {
		posY = py;
	}
	
	public int getPosX() {
		return posX;
	}
	
	public int getPosY() {
		return posY;
	}
	
	public void setPosition(int sx, int sy, int px, int py) {
		startX = sx;
		startY = sy;
		posX = px;
		posY = py;
	}
	
	public void setClickArea(int w, int h) {
		clickWidth = w;
		clickHeight = h;
	}
    
	public void drawBitmap(Canvas canvas) {
		canvas.drawBitmap(bmp, posX + startX, posY + startY, null);
	}
    
	public void drawBitmapResize(Canvas canvas, float scaleWidth, float scaleHeight, boolean rotate, float degrees) {
		// Assume a temporary copy; the five-argument getBitmapResize never clears this, so the
		// resized copy goes to recycleBitmap unless it is srcBmp or bmp.
		createBmpResize = true;
		Bitmap bmpResize = getBitmapResize(srcBmp, rotate, degrees, scaleWidth, scaleHeight);
		if (bmpResize == null) {
			return;
		}
		if (rotate) {
			// Rotation works on the already scaled copy, and the rotated result is a second
			// temporary that is freed right after drawing.
			Bitmap bmpRotate = getBitmapRotate(bmpResize, degrees);
			canvas.drawBitmap(bmpRotate, posX + startX, posY + startY, null);
			
			recycleBitmap(bmpRotate);
		} else {
			canvas.drawBitmap(bmpResize, posX + startX, posY + startY, null);
		}
		if (createBmpResize) {
			recycleBitmap(bmpResize);
		}
	}
	
	public void drawBitmapRotate(Canvas canvas, float degrees) {
		createBmpResize = true;
		Bitmap bmpResize = getBitmapResize(srcBmp, true, degrees);
		if (bmpResize == null) {
			return;
		}
		Bitmap bmpRotate = getBitmapRotate(bmpResize, degrees);
		canvas.drawBitmap(bmpRotate, posX + startX, posY + startY, null);
		
		recycleBitmap(bmpRotate);
		if (createBmpResize) {
			recycleBitmap(bmpResize);
		}
	}

	/**
	 * Bounds are inclusive: with posX + startX = 10 and clickWidth 50, any x from 10 through 60
	 * hits.
	 */
	public boolean containsPos(int x, int y) {
		if ((posX + startX <= x) && (posX + startX + clickWidth >= x) &&
			(posY + startY <= y) && (posY + startY + clickHeight >= y)) {
			return true;
		} else {
			return false;
		}
	}
	
	Bitmap getBitmapResize(Bitmap srcBmp, boolean rotate, float degrees) {
		Bitmap bmpResize = null;
		// When the zoom setting is 3 or 1, the pre-sized bmp is returned as is and the flag is
		// cleared so callers do not recycle it.
		if (main.settings.getZoom() == 3 || main.settings.getZoom() == 1) {
			if ((bmp.getWidth() > 0) && (bmp.getHeight() > 0)) {
				bmpResize = bmp;
				createBmpResize = false;
			}
		} else {
			if ((srcBmp.getWidth() > 0) && (srcBmp.getHeight() > 0)) {
				bmpResize = getBitmapResize(srcBmp, rotate, degrees, 1, 1);
			}
		}
		return bmpResize;
	}
	
	Bitmap getBitmapResize(Bitmap srcBmp, boolean rotate, float degrees, float scaleWidth, float scaleHeight) {
		Bitmap bmpResize = null;
		if (main.settings.getZoom() == 3 || main.settings.getZoom() == 1) {
			if ((bmp.getWidth() > 0) && (bmp.getHeight() > 0) &&
				((int) (bmp.getWidth() * scaleWidth) > 0) && ((int) (bmp.getHeight() * scaleHeight) > 0)) {
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				bmpResize = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			}
		} else {
			// For other zoom settings the source is scaled by width/baseWidth and
			// height/baseHeight, blended by the absolute sine of the angle so the two factors swap
			// at 90 degrees. Example: width 100 and baseWidth 200 give sw 0.5, height 150 and
			// baseHeight 200 give sh 0.75; at 0 degrees rw is 0.5 and rh 0.75, at 90 degrees they
			// become 0.75 and 0.5.
			float sin = 0;
			if (rotate) {
				sin = Math.abs((float) Math.sin(Math.toRadians(degrees)));
			}
			float sw = (float) width / baseWidth;
			float sh = (float) height / baseHeight;
			float rw = sw + sin * (sh - sw);
			float rh = sh + sin * (sw - sh);
			float sclWidth = rw * scaleWidth;
			float sclHeight = rh * scaleHeight;
			if ((srcBmp.getWidth() > 0) && (srcBmp.getHeight() > 0) &&
				((int) (srcBmp.getWidth() * sclWidth) > 0) && ((int) (srcBmp.getHeight() * sclHeight) > 0)) {
				Matrix matrix = new Matrix();
				matrix.preScale(sclWidth, sclHeight);
				bmpResize = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix, true);
			}
		}
		return bmpResize;
	}
	
	Bitmap getBitmapRotate(Bitmap srcBmp, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap bmpRotate = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix, true);
		return bmpRotate;
	}
    
	void recycleBitmap(Bitmap bitmap) {
		// Only temporaries are freed; srcBmp and bmp must stay usable for later draws.
		if (bitmap != srcBmp) {
			if (bitmap != bmp) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}
}
