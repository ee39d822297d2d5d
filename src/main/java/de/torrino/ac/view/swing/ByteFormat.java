/*
 * A Swing label that shows used heap against currently committed heap and tints its background as
 * usage nears the heap limit. When added to a component hierarchy, addNotify starts a background
 * thread that posts updateMemoryDisplay to the event thread once per interval. removeNotify stops
 * that loop through the shared running flag. The first time usage reaches 85% of the maximum, a
 * balloon tip is shown on the optional parent. Whether a balloon was seen in an earlier session
 * travels through loadPreferences and savePreferences. Clicking the label requests a garbage
 * collection.
 */
package de.torrino.ac.view.swing;

import de.torrino.i18n.Messages;
import de.torrino.util.ByteUnitFormat;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.MissingResourceException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import unnamed.BalloonAnimator;
import unnamed.BalloonStyle;
import unnamed.BalloonTip;

/**
 * A label to show global used memory.
 */
public class ByteFormat extends JLabel {
  static {
    // Loads the bundle once per class, before any constructor asks Messages for the tooltip text.
    Messages.loadBundle("de.torrino.ac.view.swing.SwingBasicResourceBundle");
  }

  private static final Color dangerColor = Color.red;
  private static final Color warningColor = Color.orange;
  private static final ByteUnitFormat sizeFormat = ByteUnitFormat.Base10;

  /**
   * Interpolation endpoints for the tint; they start as the class colour constants.
   */
  private Color dangerShade = dangerColor;
  private Color warningShade = warningColor;

  private final JComponent balloonParent;

  /**
   * A poll thread keeps looping only while this flag is true and it is still the thread stored in
   * pollThread, so adding the label again retires the older thread.
   */
  private final AtomicBoolean running = new AtomicBoolean(false);
  private volatile Thread pollThread;
  private final AtomicLong updateIntervalMs;

  /**
   * One shared Runnable instance, posted to the event queue on every tick.
   */
  private final Runnable refreshTask = this::updateMemoryDisplay;

  /**
   * balloonShownBefore comes from preferences; balloonScheduled flips at most once per instance,
   * on the first crossing of the danger threshold.
   */
  private boolean balloonShownBefore;
  private boolean balloonScheduled;

  public ByteFormat() {
    this(null);
  }

  public ByteFormat(JComponent balloonParent) {
    this(1000, balloonParent);
  }

  /**
   * Constructor.
   *
   * @param updateIntervalMs the interval in ms in which memory is updated
   * @param balloonParent    the component where the balloon advice might be shown, can be null
   */
  @SuppressWarnings("WeakerAccess")
  public ByteFormat(long updateIntervalMs, JComponent balloonParent) {
    this.balloonParent = balloonParent;
    setOpaque(true);
    // clicking the label requests a garbage collection
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        System.gc();
      }
    });
    try {
      // A missing message key is swallowed, so the label still works without a tooltip.
      setToolTipText(Messages.getMessage("ttt.memory", formatBytes(Runtime.getRuntime().maxMemory())));
    } catch (MissingResourceException ignored) {
    }
    // The check runs after the listener and tooltip are set up; a zero or negative interval still
    // ends construction with an exception.
    if (updateIntervalMs <= 0) {
      throw new IllegalArgumentException("memoryUpdateWaitMS has to be positive!");
    }
    this.updateIntervalMs = new AtomicLong(updateIntervalMs);
  }

  @Override
  public void removeNotify() {
    // The loop notices the cleared flag only after its current sleep, so up to one interval may
    // pass before it exits.
    running.set(false);
    super.removeNotify();
  }

  @Override
  public void addNotify() {
    // Each time the label is added to a hierarchy, a new polling thread starts. It loops until
    // removeNotify clears the running flag or a newer polling thread replaces it.
    super.addNotify();
    running.set(true);
    Thread thread = new Thread(() -> {
      while (running.get() && pollThread == Thread.currentThread()) {
        // Label updates must happen on the event thread, so the poll thread only queues them.
        SwingUtilities.invokeLater(refreshTask);
        try {
          // The interval is read anew on every pass. An interrupt just ends the sleep early, and
          // the loop then re-checks its condition.
          Thread.sleep(updateIntervalMs.get());
        } catch (InterruptedException ignore) {
        }
      }
    });
    pollThread = thread;
    thread.start();

  }

  /**
   * Formats a byte count.
   *
   * @param bytes count of bytes
   * @return String representation
   */
  public static String formatBytes(long bytes) {
    return sizeFormat.format(bytes);
  }

  public void loadPreferences(Preferences preferences) {
    balloonShownBefore = preferences.getBoolean("MUD.BalloonShownBefore", false);
  }

  public void savePreferences(Preferences preferences) {
    // Writes nothing without a balloon parent. Once a balloon has been scheduled in this session,
    // the OR makes the next session treat it as already shown.
    if (balloonParent != null) preferences.putBoolean("MUD.BalloonShownBefore", balloonShownBefore | balloonScheduled);
  }

  private void updateMemoryDisplay() {
    Runtime runtime = Runtime.getRuntime();
    long max = runtime.maxMemory();
    long total = runtime.totalMemory();
    long free = runtime.freeMemory();
    // Total is the heap committed so far, which can be below max, so the shown denominator can
    // grow over time.
    long used = total - free;
    setText(formatBytes(used) + "/" + formatBytes(total));
    // Example: with max 1000 MB and used 925 MB, ratio = (0.925 − 0.85) / 0.15 = 0.5, giving a
    // colour halfway between warningShade and dangerShade.
    if (used >= max * .85f) {
      if (!balloonScheduled && balloonParent != null) {
        balloonScheduled = true;
        showMemoryBalloon();
      }
      float ratio = ((float) used / max - .85f) / (1.0f - .85f);
      // set background color to interpolated red
      float inverse = 1 - ratio;
      // Dividing by 255.01 instead of 255 keeps each float component just under 1.0, which the
      // float Color constructor requires.
      setBackground(new Color((dangerShade.getRed() * ratio + warningShade.getRed() * inverse) / 255.01f,
              (dangerShade.getGreen() * ratio + warningShade.getGreen() * inverse) / 255.01f,
              (dangerShade.getBlue() * ratio + warningShade.getBlue() * inverse) / 255.01f));
    } else if (used >= max * .5f) {
      // Example: with max 1000 MB and used 675 MB, ratio = (0.675 − 0.5) / 0.35 = 0.5. The blend
      // starts from the current background, so the tint builds up over successive refreshes.
      float ratio = ((float) used / max - .5f) / (.85f - .5f);
      // set background color to interpolated orange
      float inverse = 1 - ratio;
      Color background = getBackground();
      setBackground(new Color((warningShade.getRed() * ratio + background.getRed() * inverse) / 255.01f,
              (warningShade.getGreen() * ratio + background.getGreen() * inverse) / 255.01f,
              (warningShade.getBlue() * ratio + background.getBlue() * inverse) / 255.01f));
    } else {
      // A null background makes the label inherit its parent's background again.
      setBackground(null);
    }
  }

  private void showMemoryBalloon() {
    SwingUtilities.invokeLater(() -> {
      BalloonStyle style = new BalloonStyle(5, 5, Color.white, Color.black);
      BalloonTip ballonTip = new BalloonTip(this, balloonParent, style, true);
      // On a first-ever showing the balloon stays open. Otherwise, after 10 s, the timer animates
      // it and the callback closes it.
      if (balloonShownBefore) {
        Timer timer = new Timer(5000, e ->
            BalloonAnimator.animate(
                ballonTip,
                one -> ballonTip.closeBalloon(),
                1000,
                20));
        timer.setInitialDelay(10000);
        timer.start();
      }
    });
  }
}
