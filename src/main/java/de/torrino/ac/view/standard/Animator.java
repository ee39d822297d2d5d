package de.torrino.ac.view.standard;

import de.torrino.util.debug.Debug;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Base class for animations of a view.
 * <p/>
 * The animation steps are run on the Swing thread.
 */
public abstract class Animator {

    protected final ViewPanel view;

    /**
     * Create a new animator
     * 
     * @param view the view to animate
     */
    protected Animator(final ViewPanel view) {
        this.view = view;
    }

    /**
     * Called once per step with the progress before and after it, both between 0 and 1; the last
     * call always has cur equal to 1.
     */
    protected abstract void onProgress(final double prev, final double cur);

    /**
     * Frame duration read at start; Step divides elapsed time by it to get progress.
     */
    private long frameTime;

    /**
     * Start the animation
     */
    public void start() {
        frameTime = view.getFrameDuration();
        // A non-negative limit is raised by 2 and to at least 10.
        final long frameLimit = view.getFrameLimit();
        // a negative limit means no limit
        final long timeLimit = frameLimit < 0 ? Long.MAX_VALUE : Math.max(frameLimit + 2, 10);
        // Several steps run from a background thread only when the limit is under a fifth of the
        // frame duration. Example: limit 10 and duration 100 give a first step of 0.1. Otherwise
        // one step jumps straight to progress 1.
        if (timeLimit < frameTime / 5) {
            new Thread(() -> {
                final Step step = new Step((double)timeLimit / frameTime);
                while (!step.isDone()) {
                    try {
                        // invokeAndWait makes each step finish on the Swing thread before the next
                        // is queued, so steps never overlap.
                        SwingUtilities.invokeAndWait(step);
                    } catch (InterruptedException | InvocationTargetException e) {
                        Debug.debug(e);
                    }
                }
            }).start();
        } else {
            SwingUtilities.invokeLater(new Step(1.0));
        }
    }

    /**
     * The single animation steps
     */
    private class Step implements Runnable {
        private final double ratio;
        private double progress; // current position
        private long startTime; // time of the first frame
        private long lastTime;
        private int frames;

        /**
         * Create a next step
         *
         * @param r progress of the first step
         */
        private Step(final double r) {
            ratio = r;
            startTime = System.currentTimeMillis();
        }

        /**
         * This is running on the swing thread
         */
        @Override
        public void run() {
            if (!isDone()) {
                final double prev = progress;
                lastTime = System.currentTimeMillis();
                final double current;
                if (frames == 0) {
                    // Timing starts at the first run, not at construction, so delay in the event
                    // queue does not count.
                    startTime = lastTime;
                    current = ratio;
                } else {
                    // Example: 300 elapsed over 3 frames with a frame duration of 100 gives a step
                    // of 1.0.
                    current = (double)(lastTime - startTime) / frames / frameTime;
                }
                // A zero step sleeps briefly instead of counting as a frame, so progress waits for
                // time to pass.
                if (current == 0.0) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        // empty
                    }
                } else {
                    if (current > 0) {
                        frames++;
                        progress += current;
                        if (progress > 1.0) {
                            progress = 1.0;
                        }
                    } else {
                        // A negative or NaN step ends the animation at once.
                        progress = 1.0;
                    }
                    onProgress(prev, progress);
                }
            }
        }

        /**
         * @return <code>true</code> if the animation is over
         */
        public boolean isDone() {
            return progress >= 1.0;
        }
    }
}
