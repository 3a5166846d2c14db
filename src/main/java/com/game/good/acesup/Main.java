/*
 * Android surface view that owns the game's settings, stats, sound, save, panel view and engine,
 * and passes surface callbacks, drawing and touches to the panel view. The surface callbacks and
 * drawView do nothing once the view is destroyed or has hit an error. setZoom turns the zoom
 * setting into scale ratios and offsets. quit and finish go through clean, which stops the panel
 * thread and then frees bitmaps and sounds once.
 */
package com.game.good.acesup;

import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class Main extends BasicCanvas implements SurfaceHolder.Callback {
	
	public static final int VIEW_NONE = 0;
	public static final int VIEW_PANEL = 1;
	public static final int VIEW_SETTINGS = 2;
    public static final int VIEW_FINISH = -1;

	GeneralActivity context = null;
	BitmapManager bmpManager;
	SoundManager soundManager;
	PanelView vPanel = null;
	GameEngine engine = null;
	GameStats stats = null;
	GameSettings settings = null;
	GameSave save = null;
	
    /**
     * Only VIEW_PANEL is passed on to the panel for drawing and touches.
     */
    int viewState = VIEW_PANEL;
    boolean threadStart = false;
    boolean destroy = false;
    boolean error = false;
    boolean isCleaned = false;

	public Main(GeneralActivity context) {
		super(context);
		
		this.context = context;
		settings = new GameSettings(this.context);
		settings.load();
		stats = new GameStats(this.context);
		stats.load();

		soundManager = new SoundManager(this);
		save = new GameSave(this);
		vPanel = new PanelView(this);
		engine = new GameEngine(this);
		destroy = false;
		error = false;
		isCleaned = false;

		// A graphics quality of 2 selects the 16-bit RGB_565 surface format.
		if (settings.getGraphicsQuality() == 2) {
			getHolder().setFormat(PixelFormat.RGB_565);
		}
        getHolder().addCallback(this);
    }
	
	public void createData(int width, int height, float density) {
		setSize(width, height, settings.getButtonPosition(), settings.getButtonSize());
		
		resizeBitmap();
	}
	
    public void startThread() {
        // The guard starts the panel thread only once, even if this is called again.
        if (!threadStart) {
            threadStart = true;
    		vPanel.initState();
            vPanel.start();
        }
    }

    public void resizeBitmap() {
		// resizeBitmapPre runs before setZoom, and old bitmaps are recycled before the new
		// BitmapManager is built.
		vPanel.resizeBitmapPre();
		setZoom();
		if (bmpManager != null) {
			bmpManager.recycleAll();
		}
		bmpManager = new BitmapManager(this);
		vPanel.initBitmap();
		vPanel.resizeBitmapPost();
	}

    @Override
    public void surfaceChanged(SurfaceHolder holder,
    		int format, int width, int height) {
    	
       	if (destroy) {
       		return;
       	}
       	
       	if (error) {
       		return;
       	}
       	
       	// Until the panel is initialised there is nothing to redraw.
       	if (!vPanel.initFlg) {
       		return;
       	}

       	// バックスレッドが回ってきたときに止まるようにする
       	vPanel.stopRunState();
		// Redraws while the panel thread is held, then lets it run again.
		drawView(true);
       	vPanel.resumeRunState();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	
        if (destroy) {
        	return;
        }
       	
       	if (error) {
       		return;
       	}

   		vPanel.resumePanelView();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    
	public void drawView() {
		drawView(false);
	}
	
	public void drawView(boolean surfaceChanged) {
	    // A zero width or height means the size is not set yet, so nothing is drawn.
	    if (destroy || error
				|| width == 0 || height == 0) {
	        return;
	    }
		if (viewState == VIEW_PANEL) {
			vPanel.drawView(surfaceChanged);
		}
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    if (destroy) {
	        return true;
	    }
	    if (vPanel.pauseFlg) {
	        return true;
	    }

	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press is ignored until the size is known.
            if (width == 0
					|| height == 0) {
                return true;
            }
	    	if (viewState == VIEW_PANEL) {
	    		vPanel.touchEvent((int)event.getX(), (int)event.getY());
	        }
	    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
	    	if (viewState == VIEW_PANEL) {
	    		vPanel.touchEventMove((int)event.getX(), (int)event.getY());
	        }
	    } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	if (viewState == VIEW_PANEL) {
	    		vPanel.touchEventUp((int)event.getX(), (int)event.getY());
	        }
	    }

	    return true;
	}

    public void quit() {
    	// Marks the activity as quitting and stops sounds before cleaning up.
    	context.isQuit = true;
    	viewState = VIEW_FINISH;
    	if (soundManager != null) {
    		soundManager.stop();
    	}
    	finish();
    }

    public void finish() {
    	vPanel.initFlg = false;
    	clean();
    	context.finish();
    }
    
	public void clean() {
	    // Makes clean run only once, since both finish and other callers may reach it.
	    if (isCleaned) {
	        return;
	    }

		vPanel.setSaveFlg();

		boolean loop = true;
		vPanel.quitFlg = true;
		// After an error with the panel thread already stopped, the join is skipped and the view
		// is marked destroyed.
		if (error && vPanel.isStop()) {
			destroy = true;
			loop = false;
		}
        // The join is retried after each InterruptedException until the panel thread ends.
        while (loop) {
            try {
            	vPanel.join();
				loop = false;
            } catch (InterruptedException e) {
            }
        }

        if (bmpManager != null) {
			bmpManager.recycleAll();
			bmpManager = null;
		}

        if (soundManager != null) {
    		soundManager.release();
			soundManager = null;
		}
		
		// Removing the callback stops later surface events from reaching this object.
		getHolder().removeCallback(this);
		isCleaned = true;
	}
    
	public boolean isCleaned() {
	    return isCleaned;
	}

    public boolean isFinished() {
        // Finished when the panel's state is 5 or the view is destroyed.
        return (vPanel.state == 5 ||
                destroy);
    }

    // ズーム設定
    public void setZoom() {
		int position = settings.getButtonPosition();
    	int size = settings.getButtonSize();
		setSize(width, height, position, size);

	    // Zoom 1 and 3 keep the ratios from setSize. Zoom 2 widens the ratio over the margins:
	    // width 1000 with startPosX 100 multiplies ratioX by 1000/800 = 1.25 and drops the offset.
	    // The board's area is the view beside the button bar, and its size is at the screen size.
	    int zoom = settings.getZoom();
	    if (zoom == 1 ||
	            zoom == 3) {
	        // ただ引き伸ばす
	    } else if (zoom == 2) {
	        // 拡大しない
	        if (startPosX > 0) {
	            ratioX *= (width / (width - startPosX * 2.0f));
	        }
	        if (startPosY > 0) {
	            ratioY *= (getBoardHeight() / (getBoardHeight() - startPosY * 2.0f));
	        }
	        startPosX = 0;
	        startPosY = 0;
	    } else if (zoom == 4) {
	        // ユーザー指定
	        float w = settings.getZoomWidth() / 100.0f;
	        float h = settings.getZoomHeight() / 100.0f;
	        ratioX *= w;
	        ratioY *= h;
	        startPosX = (int)((width - baseWidth * getRate() * ratioX) / 2);
	        startPosY = (int)((getBoardHeight() - baseHeight * getRate() * ratioY) / 2);
	    }
	}

	@Override
	public boolean checkStretchPosition() {
		// Zoom 1 always stretches; zoom 4 stretches only when its stretch setting is on.
		if (settings.getZoom() == 1 ||
			(settings.getZoom() == 4 &&
		    		settings.getZoomStretch())) {
			return true;
		}
		return false;
	}
}
