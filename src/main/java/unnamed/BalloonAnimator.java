package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Fades balloon tips out.
 */
public final class BalloonAnimator {
    private BalloonAnimator() {
    }

    /**
     * Fades the balloon out in equal steps and then calls the listener.
     *
     * @param balloon  the balloon to fade
     * @param whenDone called once the balloon is invisible
     * @param duration the length of the fade in milliseconds
     * @param steps    the number of opacity steps
     */
    public static void animate(BalloonTip balloon, ActionListener whenDone, int duration, int steps) {
        // At least one step, so neither the delay nor the opacity fraction divides by zero.
        final int count = Math.max(1, steps);
        // For example, 300 ms over 10 steps ticks every 30 ms. A delay that rounds to 0 is raised
        // to 1 ms.
        final Timer timer = new Timer(Math.max(1, duration / count), null);
        timer.addActionListener(new ActionListener() {
            private int step;

            @Override
            public void actionPerformed(ActionEvent e) {
                step++;
                balloon.setOpacity(1f - (float) step / count);
                // The last tick sets opacity to 1 - count / count = 0 before the listener runs.
                if (step >= count) {
                    timer.stop();
                    whenDone.actionPerformed(new ActionEvent(balloon, ActionEvent.ACTION_PERFORMED, "faded"));
                }
            }
        });
        timer.start();
    }
}
