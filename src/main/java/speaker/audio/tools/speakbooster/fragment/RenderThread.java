/*
 * Runs the draw loop for a SpectrumView on its own thread at a 20 ms frame budget. Each pass locks
 * the holder's canvas, calls update and draw, sleeps off the unused budget, posts the canvas and
 * calls afterFrame. setRunning(true) must come before start, or the loop exits at once.
 */
package speaker.audio.tools.speakbooster.fragment;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class RenderThread extends Thread {
    private SurfaceHolder holder;
    private SpectrumView waveDrawer;
    private boolean running;

    public RenderThread(SurfaceHolder h, SpectrumView s) {
        holder = h;
        waveDrawer = s;
    }

    public void setRunning(boolean run) {
        running = run;
    }

    @Override
    public void run() {
        Canvas c;
        while (running) {
            c = null;
            try {
                // May be null; the pass then skips drawing but is still paced.
                c = holder.lockCanvas();
                synchronized (holder) {

                    long time = System.currentTimeMillis();
                    int numToSkip = 5;
                    int i = 0;

                    if (c != null) {
                        waveDrawer.update();
                        waveDrawer.draw(c);
                    }

                    // Example: a 55 ms frame gives sleep -35, so the loop below calls update twice
                    // (at -35, then -15) and stops at 5; at most five extra updates run per pass.
                    int sleep = (int) ((1000 / 50L) - (System.currentTimeMillis() - time));
                    if (sleep > 0)
                        try {
                            Thread.sleep(sleep);
                        } catch (InterruptedException e) {
                        }

                    // Catch up on frames that ran over budget without drawing them
                    for (; sleep < 0 && i < numToSkip; sleep += (1000 / 50), i++) {
                        waveDrawer.update();
                    }
                }
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
                waveDrawer.afterFrame();
            } catch (Throwable t) {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }

        }
    }
}
