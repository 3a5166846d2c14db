package com.game.good.acesup;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher activity on Robolectric as host, lets the panel thread deal, writes
 * what the board shows to target/board.png (the host's SurfaceHolder gives no canvas, so the
 * panel's own drawing code draws into a bitmap) and leaves through the game's quit.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	@Test
	public void start() throws Exception {
		GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Main main = activity.main;
		for (int i = 0; i < 200 && (main.engine.getState() != GameEngine.STATE_NONE || !main.vPanel.initFlg); i++) {
			Thread.sleep(50);
		}
		Bitmap bitmap = Bitmap.createBitmap(main.width, main.height, Bitmap.Config.ARGB_8888);
		synchronized (main.getHolder()) {
			main.vPanel.drawCanvas(new Canvas(bitmap));
		}
		File file = new File("target/board.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Board written to " + file);
		main.quit();
	}
}
