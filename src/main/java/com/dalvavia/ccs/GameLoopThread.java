package com.dalvavia.ccs;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Drawing loop of GameView. It is started when the surface is created and stopped and joined
 * when the surface is destroyed. Each pass locks the canvas, lets the view run one whole frame
 * (physics, rules, polling and drawing) and posts the result.
 */
public class GameLoopThread extends Thread {

    private SurfaceView view;
    /**
     * Written by the UI thread, read by this thread.
     */
    private volatile boolean running = false;

    public GameLoopThread(SurfaceView view) {
        this.view = view;
    }

    public void setRunning(boolean run) {
        running = run;
    }

    @Override
    public void run() {
        SurfaceHolder holder = view.getHolder();
        while (running) {
            Canvas c = null;
            try {
                // lockCanvas returns null while the surface is not ready; that pass draws nothing.
                c = holder.lockCanvas();
                if (c != null) {
                    synchronized (holder) {
                        view.draw(c);
                    }
                }
            } finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }
    }
}
