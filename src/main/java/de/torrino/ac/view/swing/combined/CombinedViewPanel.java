package de.torrino.ac.view.swing.combined;

import de.torrino.cad.BasicAcDrawingLoader;
import de.torrino.cad.DocumentLoader;
import de.torrino.ac.model.standard.spatial.FlatteningSpatial;
import de.torrino.ac.view.standard.ElementVisitor;
import de.torrino.i18n.Messages;
import de.torrino.util.ImageUtils;

import java.awt.Color;

import javax.swing.JPanel;

import unnamed.PlanePoint;

/**
 * A Swing panel for the combined view which forwards visited elements to a delegate.
 */
public class CombinedViewPanel extends JPanel implements ElementVisitor
{
  private static final CombinedViewModel[] NO_ENTRIES = new CombinedViewModel[0];

  static
  {
    // Loading the bundle during class initialization makes the combined view's message keys
    // available before any instance uses Messages.
    Messages.loadBundle("de.torrino.ac.view.swing.combined.SwingCombiResourceBundle");
  }

  /**
   * Enables display of the entity statistics for each layer.
   * Read from the "stats.layer" setting, disabled by default.
   */
  final static boolean SHOW_LAYER_STATS = ImageUtils.getBoolean("stats.layer", false);

  /**
   * The standard zoom to be applied.
   */
  final static public double DEFAULT_ZOOM = FlatteningSpatial.DEFAULT_THRESHOLD;

  /**
   * The color of a selection highlight.
   */
  private static final Color SELECTION_COLOR = new Color(224, 255, 224);

  /**
   * A highlight color of a specifically picked element.
   */
  private static final Color PICK_COLOR = new Color(96, 128, 96);

  /**
   * The highlight color.
   */
  private static final Color HIGHLIGHT_COLOR = new Color(255, 224, 224);
  /**
   * A color for shadow
   */
  private static final Color SHADOW_COLOR = new Color(128, 96, 96);

  /**
   * The document loader.
   */
  private static final DocumentLoader SETTINGS_GROUP = BasicAcDrawingLoader.cachingLoader;

  /**
   * Finds the base name (without path) for the specified file.
   *
   * @param file the full filename
   * @return the short filename without path
   */
  static String baseName(String file)
  {
    // The name is cut after the last backslash, slash or colon. For example "C:\dir/plan.dxf"
    // gives "plan.dxf", "C:plan" gives "plan", and a name with none of these is returned
    // unchanged.
    int x = Math.max(Math.max(file.lastIndexOf('\\'), file.lastIndexOf('/')), file.lastIndexOf(':'));
    if (x >= 0)
      return file.substring(x+1);
    else
      return file;
  }

  private ElementVisitor delegate;

  @Override
  public void visit(PlanePoint obj)
  {
    // Reading the field once means a delegate reset between the null check and the call cannot
    // cause a NullPointerException. Visits are dropped while no delegate is set.
    ElementVisitor d = delegate;
    if (d != null)
      d.visit(obj);
  }
}
