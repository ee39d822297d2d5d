package de.torrino.ac.swing.dialogs;

import de.torrino.ac.view.standard.Painter;
import de.torrino.util.measure.Length;
import de.torrino.util.measure.LengthUnit;
import de.torrino.util.print.ext.PrintConfig;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.prefs.Preferences;

import unnamed.PageFormat;
import unnamed.Paper;

/**
 * Holds the settings for printing.
 */
public class PrintSettings implements PrintConfig, Serializable
{
  /**
   * Each reader falls back to the default when no preferences are given, which is how the
   * no-argument constructor gets pure defaults.
   */
  private static String readString(final Preferences prefs, final String name, final String defaultValue)
  {
    return prefs != null ? prefs.get(name, defaultValue) : defaultValue;
  }

  private static boolean readBoolean(final Preferences prefs, final String name, final boolean defaultValue)
  {
    return prefs != null ? prefs.getBoolean(name, defaultValue) : defaultValue;
  }

  private static double readDouble(final Preferences prefs, final String name, final double defaultValue)
  {
    return prefs != null ? prefs.getDouble(name, defaultValue) : defaultValue;
  }

  private static int readInt(final Preferences prefs, final String name, final int defaultValue)
  {
    return prefs != null ? prefs.getInt(name, defaultValue) : defaultValue;
  }

  /**
   * File and command start as empty strings, and their setters reject null, so getters never
   * return null for them.
   */
  private String file = "";
  private String command = "";
  private boolean fileOrCommand;
  private Paper paper;
  /**
   * Alignments are limited to -1, 0 or 1 by their setters; the constructor reads them from
   * preferences without that check.
   */
  private int horizontalAlignment = 0;
  private int verticalAlignment = 0;
  private boolean rotation;
  private boolean monochrome = true;

  private LengthUnit lengthUnit = LengthUnit.DEFAULT;
  private boolean epsOutput;
  private int previewLines = PrintDefaults.reduceLines;
  /**
   * The line width is read in the constructor but not written by save, so a stored value only
   * comes from elsewhere.
   */
  private Length lineWidth = DEFAULT_LINE_WIDTH;

  // ---- not for serialization ----------------------------------

  private transient Painter temporaryPainter;
  /**
   * The aspect ratio and temporary painter are transient, not saved to preferences, and start at 0
   * and null.
   */
  private transient double aspectRatio;

  /**
   * Created lazily by the first added listener, and null again after deserialization because it is
   * transient, so every firing path must tolerate null.
   */
  private transient PropertyChangeSupport changeSupport = null;

  // --- initialization ------------------------------------

  /**
   * Creates a new instance of PrintSettings. Using the
   * default values.
   */
  public PrintSettings()
  {
    // The cast picks the preferences constructor over the copy constructor, since a bare null
    // would match both.
    this((Preferences) null);
  }

  /**
   * Creates a new instance of PrintSettings, reading the
   * needed entries from the given preferences.
   */
  public PrintSettings(final Preferences prefs)
  {
    this.file = readString(prefs, "PSOUT.FILE", "");
    this.command = readString(prefs, "PSOUT.COMMAND", "");
    this.fileOrCommand = readBoolean(prefs, "PSOUT.FILE/COMMAND", false);
    final String PAPER_NAME = readString(prefs, "PSOUT.PAPER-NAME", "A4");
    // The length unit must be read before paper size and margins, because those are stored as
    // plain numbers in this unit.
    this.lengthUnit = LengthUnit.fromName(readString(prefs, "PSOUT.LENGTH_UNIT", "mm"));
    this.paper = PageFormat.forName(PAPER_NAME);
    // A null result means the name is not a known format, so a custom size is built from stored
    // width and height.
    if (this.paper == null)
    {
      // Without stored values the custom page is 20 by 20 in the chosen unit, e.g. 20 mm square,
      // with a 10 default-unit margin.
      final Length WIDTH = new Length(readDouble(prefs, "PSOUT.PAPER-WIDTH", 20), this.lengthUnit);
      final Length HEIGHT = new Length(readDouble(prefs, "PSOUT.PAPER-HEIGHT", 20), this.lengthUnit);
      this.paper = new PageFormat(WIDTH, HEIGHT, new Length(10, LengthUnit.DEFAULT));
    }
    // Each margin defaults to the paper's own margin converted into the length unit, so a missing
    // key keeps the format's margin.
    final Length MARGIN_LEFT = new Length(readDouble(prefs, "PSOUT.PAPER-MARGIN_LEFT", this.paper.getMarginLeft().getValue(this.lengthUnit)), this.lengthUnit);
    final Length MARGIN_RIGHT = new Length(readDouble(prefs, "PSOUT.PAPER-MARGIN_RIGHT", this.paper.getMarginRight().getValue(this.lengthUnit)), this.lengthUnit);
    final Length MARGIN_TOP = new Length(readDouble(prefs, "PSOUT.PAPER-MARGIN_TOP", this.paper.getMarginTop().getValue(this.lengthUnit)), this.lengthUnit);
    final Length MARGIN_BOTTOM = new Length(readDouble(prefs, "PSOUT.PAPER-MARGIN_BOTTOM", this.paper.getMarginBottom().getValue(this.lengthUnit)), this.lengthUnit);
    // The paper is rebuilt here so the stored margins replace those of the named or custom format.
    this.paper = new PageFormat(this.paper, MARGIN_LEFT, MARGIN_RIGHT, MARGIN_TOP, MARGIN_BOTTOM);

    this.horizontalAlignment = readInt(prefs, "PSOUT.VIEWPORT.HORIZONTAL_ALIGNMENT", 0);
    this.verticalAlignment = readInt(prefs, "PSOUT.VIEWPORT.VERTICAL_ALIGNMENT", 0);
    this.rotation = readBoolean(prefs, "PSOUT.VIEWPORT.ROTATION", false);

    this.monochrome = readBoolean(prefs, "PSOUT.MONOCHROME", true);
    this.epsOutput = readBoolean(prefs, "PSOUT.EPS_OUTPUT", false);
    // The preview line count falls back to the field initializer value,
    // PrintDefaults.reduceLines.
    this.previewLines = readInt(prefs, "PSOUT.PREVIEW.LINES", this.previewLines);
    // Read in the chosen length unit, like the margins, with the default width converted into that
    // unit.
    this.lineWidth = new Length(readDouble(prefs, "PSOUT.LINE_WIDTH", DEFAULT_LINE_WIDTH.getValue(lengthUnit)), lengthUnit);
  }

  /**
   * Creates a new instance of PrintSettings.
   */
  public PrintSettings(final PrintSettings src)
  {
    // Listeners are not copied: the copy starts with no change support and fires nothing until its
    // own listeners are added.
    this.file = src.file;
    this.command = src.command;
    this.fileOrCommand = src.fileOrCommand;
    this.paper = src.paper;
    this.horizontalAlignment = src.horizontalAlignment;
    this.verticalAlignment = src.verticalAlignment;
    this.rotation = src.rotation;
    this.monochrome = src.monochrome;
    this.lengthUnit = src.lengthUnit;
    this.aspectRatio = src.aspectRatio;
    // Transient state is copied too, so the copy keeps the same aspect ratio and painter
    // reference.
    this.temporaryPainter = src.temporaryPainter;
    this.epsOutput = src.epsOutput;
    this.previewLines = src.previewLines;
    this.lineWidth = src.lineWidth;
  }

  // --- access ------------------------------------

  /**
   * Returns the PostScript file name.
   *
   * @return the name of the file to output to, if the
   *         "write to file" option is selected.
   */
  public String getFile()
  {
    return this.file;
  }

  /**
   * Sets the PostScript file name.
   *
   * @param file The name of the file to write to, may not be
   *             {@code null}!
   */
  public void setFile(final String file)
  {
    // Null is rejected rather than stored so that equals() below and save can rely on a non-null
    // value.
    if (file == null)
    {
      throw new IllegalArgumentException("null path not allowed");
    }
    // Events fire only on a real change, so setting the same value again notifies nobody.
    if (!file.equals(this.file))
    {
      final String oldValue = this.file;
      this.file = file;
      firePropertyChange("PSOUT.FILE", oldValue, file);
    }
  }

  /**
   * Returns the command to start an application to display
   * PostScript.
   */
  public String getCommand()
  {
    return this.command;
  }

  /**
   * Sets the PostScript command.
   *
   * @param command Any valid command to start a PostScript
   *                viewer, may not be {@code null}!
   */
  public void setCommand(final String command)
  {
    if (command == null)
    {
      throw new IllegalArgumentException("null path not allowed");
    }
    if (!command.equals(this.command))
    {
      final String oldValue = this.command;
      this.command = command;
      firePropertyChange("PSOUT.COMMAND", oldValue, command);
    }
  }

  /**
   * Returns the type of output, true if a file is to be written,
   * false if a command/viewer is to be called.
   */
  public boolean isFileOrCommand()
  {
    return this.fileOrCommand;
  }

  /**
   * Sets the type of output, true if a file is to be written,
   * false if a command/viewer is to be called.
   *
   * @param value selects output to file or screen.
   */
  public void setFileOrCommand(final boolean value)
  {
    if (value != this.fileOrCommand)
    {
      this.fileOrCommand = value;
      // The old value must be the negation, because this branch only runs when the value changed.
      firePropertyChange("PSOUT.FILE/COMMAND", !value, value);
    }
  }

  /**
   * Returns the ratio width/height of the viewport rectangle.
   *
   * @return the original width divided by the height of the real viewport.
   */
  @Override
  public double getAspectRatio()
  {
    return this.aspectRatio;
  }

  /**
   * Sets the ratio width/height of the viewport rectangle.
   *
   * @param aspectRatio the original width divided by the height of the real viewport.
   */
  public void setAspectRatio(final double aspectRatio)
  {
    // Compared with !=, so a NaN ratio never equals itself and fires an event on every call.
    if (this.aspectRatio != aspectRatio)
    {
      final double oldRatio = this.aspectRatio;
      this.aspectRatio = aspectRatio;
      firePropertyChange("PSOUT.VIEWPORT.ASPECT_RATIO", oldRatio, aspectRatio);
    }
  }

  /**
   * Returns the temporary painter to display on the drawing area.
   *
   * @return the temporary painter.
   */
  public Painter getTemporaryPainter()
  {
    return this.temporaryPainter;
  }

  /**
   * Sets the temporary painter to display on the drawing area.
   *
   * @param painter the painter to set.
   */
  public void setTemporaryPainter(final Painter painter)
  {
    // Compared by identity, not equals(), so an equal but distinct painter still counts as a
    // change.
    if (this.temporaryPainter != painter)
    {
      final Painter oldPainter = this.temporaryPainter;
      this.temporaryPainter = painter;
      firePropertyChange("PSOUT.TEMPORARY_PAINTER", oldPainter, painter);
    }
  }

  /**
   * Returns the horizontal alignment of the drawing
   * on the paper.
   *
   * @return horizontal alignment w.r.t. paper (-1, 0 or 1)
   */
  public int getHorizontalAlignment()
  {
    return this.horizontalAlignment;
  }

  /**
   * Sets the horizontal alignment of the drawing
   * on the paper.
   *
   * @param value new horizontal alignment w.r.t. paper (-1, 0 or 1)
   */
  public void setHorizontalAlignment(final int value)
  {
    // The equality check comes first, so only a value that differs from the current one is
    // validated.
    if (value != this.horizontalAlignment)
    {
      // Only -1, 0 and 1 are accepted; anything else throws without changing the state.
      switch (value)
      {
        case -1:
        case 0:
        case 1:
          final int oldValue = this.horizontalAlignment;
          this.horizontalAlignment = value;
          firePropertyChange("PSOUT.VIEWPORT.HORIZONTAL_ALIGNMENT", oldValue, value);
          break;
        default:
          throw new IllegalArgumentException("align=" + value);
      }
    }
  }

  /**
   * Returns the vertical alignment of the drawing
   * on the paper.
   *
   * @return vertical alignment w.r.t. paper (-1, 0 or 1)
   */
  public int getVerticalAlignment()
  {
    return this.verticalAlignment;
  }

  /**
   * Sets the vertical alignment of the drawing
   * on the paper.
   *
   * @param value vertical alignment w.r.t. paper (-1, 0 or 1)
   */
  public void setVerticalAlignment(final int value)
  {
    if (value != this.verticalAlignment)
    {
      switch (value)
      {
        case -1:
        case 0:
        case 1:
          final int oldValue = this.verticalAlignment;
          this.verticalAlignment = value;
          firePropertyChange("PSOUT.VIEWPORT.VERTICAL_ALIGNMENT", oldValue, value);
          break;
        default:
          throw new IllegalArgumentException("align=" + value);
      }
    }
  }

  /**
   * Returns the currently chosen paper for printing.
   * By default A4 paper is assumed.
   *
   * @return the paper.
   */
  @Override
  public Paper getPaper()
  {
    return this.paper;
  }

  /**
   * Sets the currently chosen paper for printing.
   * By default A4 paper is assumed.
   *
   * @param pf the paper to set.
   */
  @Override
  public void setPaper(final Paper pf)
  {
    if (pf == null)
    {
      throw new IllegalArgumentException("pf may not be null!");
    }
    // The change check uses the paper's equals(), so an equal format with the same margins fires
    // no event.
    if (!pf.equals(this.paper))
    {
      final Paper oldPf = this.paper;
      this.paper = pf;
      firePropertyChange("PSOUT.PAPER", oldPf, pf);
    }
  }

  /**
   * Returns the left margin.
   *
   * @return the left margin
   */
  @Override
  public Length getMarginLeft()
  {
    return this.paper.getMarginLeft();
  }

  /**
   * Sets the left margin.
   *
   * @param l the new left margin, may not be
   *          {@code null}!
   */
  public void setMarginLeft(final Length l)
  {
    if (l == null)
    {
      throw new IllegalArgumentException("null margin not allowed!");
    }
    // Margins live inside the paper, so a change replaces the whole paper and listeners see a
    // paper event, not a margin event.
    if (!this.paper.getMarginLeft().equals(l))
    {
      setPaper(new PageFormat(this.paper, l, this.paper.getMarginRight(), this.paper.getMarginTop(), this.paper.getMarginBottom()));
    }
  }

  /**
   * Returns the right margin.
   *
   * @return the right margin
   */
  @Override
  public Length getMarginRight()
  {
    return this.paper.getMarginRight();
  }

  /**
   * Sets the right margin.
   *
   * @param l the new right margin, may not be
   *          {@code null}!
   */
  public void setMarginRight(final Length l)
  {
    if (l == null)
    {
      throw new IllegalArgumentException("null margin not allowed!");
    }
    if (!this.paper.getMarginRight().equals(l))
    {
      setPaper(new PageFormat(this.paper, this.paper.getMarginLeft(), l, this.paper.getMarginTop(), this.paper.getMarginBottom()));
    }
  }

  /**
   * Returns the top margin.
   *
   * @return the top margin
   */
  @Override
  public Length getMarginTop()
  {
    return this.paper.getMarginTop();
  }

  /**
   * Sets the top margin.
   *
   * @param l the new top margin, may not be
   *          {@code null}!
   */
  public void setMarginTop(final Length l)
  {
    if (l == null)
    {
      throw new IllegalArgumentException("null margin not allowed!");
    }
    if (!this.paper.getMarginTop().equals(l))
    {
      setPaper(new PageFormat(this.paper, this.paper.getMarginLeft(), this.paper.getMarginRight(), l, this.paper.getMarginBottom()));
    }
  }

  /**
   * Returns the bottom margin.
   *
   * @return the bottom margin
   */
  @Override
  public Length getMarginBottom()
  {
    return this.paper.getMarginBottom();
  }

  /**
   * Sets the bottom margin.
   *
   * @param l the new bottom margin, may not be
   *          {@code null}!
   */
  public void setMarginBottom(final Length l)
  {
    if (l == null)
    {
      throw new IllegalArgumentException("null margin not allowed!");
    }
    if (!this.paper.getMarginBottom().equals(l))
    {
      setPaper(new PageFormat(this.paper, this.paper.getMarginLeft(), this.paper.getMarginRight(), this.paper.getMarginTop(), l));
    }
  }

  /**
   * Returns rotation.
   */
  public boolean isRotation()
  {
    return this.rotation;
  }

  /**
   * Sets rotation.
   *
   * @param f new rotation. {@code true} - rotate
   */
  public void setRotation(final boolean f)
  {
    if (f != this.rotation)
    {
      this.rotation = f;
      // The old value is the negation, because this branch only runs when the value changed.
      firePropertyChange("PSOUT.VIEWPORT.ROTATION", !f, f);
    }
  }

  /**
   * Returns monochrome state.
   */
  public boolean isMonochrome()
  {
    return this.monochrome;
  }

  /**
   * Sets monochrome state.
   *
   * @param f new monochrome state. {@code true} - print
   *          black-on-white
   */
  public void setMonochrome(final boolean f)
  {
    if (f != this.monochrome)
    {
      this.monochrome = f;
      // The old value is the negation, because this branch only runs when the value changed.
      firePropertyChange("PSOUT.MONOCHROME", !f, f);
    }
  }

  /**
   * Returns the currently chosen length unit.
   *
   * @return the length unit
   */
  public LengthUnit getLengthUnit()
  {
    return this.lengthUnit;
  }

  /**
   * Sets the current length unit.
   *
   * @param u length unit, cannot be {@code null}!
   */
  public void setLengthUnit(final LengthUnit u)
  {
    if (u == null)
    {
      throw new IllegalArgumentException("unit may not be null!");
    }
    if (!u.equals(this.lengthUnit))
    {
      final LengthUnit oldUnit = this.lengthUnit;
      this.lengthUnit = u;
      firePropertyChange("PSOUT.LENGTH_UNIT", oldUnit, u);
    }
  }

  /**
   * Returns the number of preview lines for preview print.
   *
   * @return number of lines to print in preview mode
   */
  public int getPreviewLines()
  {
    return this.previewLines;
  }

  /**
   * Returns the line width to use when drawing.
   *
   * @return the line width
   */
  public Length getLineWidth()
  {
    return this.lineWidth;
  }

  // --- accessors for property change support -------------------

  /**
   * Adds a listener to the property changer.
   *
   * @param l new listener to add
   */
  public synchronized void addPropertyChangeListener(final PropertyChangeListener l)
  {
    // A null listener is ignored silently instead of being registered.
    if (l == null)
    {
      return;
    }
    else if (this.changeSupport == null)
    {
      this.changeSupport = new PropertyChangeSupport(this);
    }
    this.changeSupport.addPropertyChangeListener(l);
  }

  /**
   * Removes a listener from the property changer.
   *
   * @param l listener to remove
   */
  public synchronized void removePropertyChangeListener(final PropertyChangeListener l)
  {
    if (l == null)
    {
      return;
    }
    else if (this.changeSupport == null)
    {
      return;
    }
    this.changeSupport.removePropertyChangeListener(l);
  }

  /**
   * Change support for booleans.
   *
   * @param name  name of the property that changed
   * @param _old  the old value
   * @param _new  the new value
   */
  protected void firePropertyChange(final String name, final boolean _old, final boolean _new)
  {
    // The primitive overloads box their values and pass them on to the object overload, which does
    // the actual firing.
    firePropertyChange(name, _old ? Boolean.TRUE : Boolean.FALSE, _new ? Boolean.TRUE : Boolean.FALSE);
  }

  /**
   * Change support for integers.
   *
   * @param name  name of the property that changed
   * @param _old  the old value
   * @param _new  the new value
   */
  protected void firePropertyChange(final String name, final int _old, final int _new)
  {
    firePropertyChange(name, Integer.valueOf(_old), Integer.valueOf(_new));
  }

  /**
   * Change support for double values.
   *
   * @param name  name of the property that changed
   * @param _old  the old value
   * @param _new  the new value
   */
  protected void firePropertyChange(final String name, final double _old, final double _new)
  {
    firePropertyChange(name, Double.valueOf(_old), Double.valueOf(_new));
  }

  /**
   * Change support for objects.
   *
   * @param name  name of the property that changed
   * @param _old  the old value
   * @param _new  the new value
   */
  protected void firePropertyChange(final String name, final Object _old, final Object _new)
  {
    // With no listener ever added no change support exists, and firing is a no-op.
    if (this.changeSupport == null)
    {
      return;
    }
    this.changeSupport.firePropertyChange(name, _old, _new);
  }

  /**
   * Saves the settings into the user preferences.
   *
   * @param prefs user preferences
   */
  public void save(final Preferences prefs)
  {
    // With null preferences nothing is written, matching the readers, which fall back to defaults.
    if (prefs != null)
    {
      prefs.put("PSOUT.FILE", this.file);
      prefs.put("PSOUT.COMMAND", this.command);
      prefs.putBoolean("PSOUT.FILE/COMMAND", this.fileOrCommand);
      prefs.put("PSOUT.LENGTH_UNIT", this.lengthUnit.getName());
      // A named paper stores only its name; width and height are written only for custom formats,
      // which have no name and store an empty one.
      if (this.paper.getName() != null)
      {
        prefs.put("PSOUT.PAPER-NAME", this.paper.getName());
      }
      else
      {
        prefs.put("PSOUT.PAPER-NAME", "");
        prefs.putDouble("PSOUT.PAPER-WIDTH", this.paper.getWidth().getValue(this.lengthUnit));
        prefs.putDouble("PSOUT.PAPER-HEIGHT", this.paper.getHeight().getValue(this.lengthUnit));
      }
      // Margins are written in the current length unit, which is saved above so that loading can
      // read them back in the same unit.
      prefs.putDouble("PSOUT.PAPER-MARGIN_LEFT", this.paper.getMarginLeft().getValue(this.lengthUnit));
      prefs.putDouble("PSOUT.PAPER-MARGIN_RIGHT", this.paper.getMarginRight().getValue(this.lengthUnit));
      prefs.putDouble("PSOUT.PAPER-MARGIN_TOP", this.paper.getMarginTop().getValue(this.lengthUnit));
      prefs.putDouble("PSOUT.PAPER-MARGIN_BOTTOM", this.paper.getMarginBottom().getValue(this.lengthUnit));

      prefs.putInt("PSOUT.VIEWPORT.HORIZONTAL_ALIGNMENT", this.horizontalAlignment);
      prefs.putInt("PSOUT.VIEWPORT.VERTICAL_ALIGNMENT", this.verticalAlignment);
      prefs.putBoolean("PSOUT.VIEWPORT.ROTATION", this.rotation);

      prefs.putBoolean("PSOUT.MONOCHROME", this.monochrome);
      prefs.putBoolean("PSOUT.EPS_OUTPUT", this.epsOutput);
    }
  }
}
