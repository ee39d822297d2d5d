/*
 * Builds a pyramid of repeatedly halved copies of a source image, optionally clipped to a shape,
 * and draws the copy whose resolution best fits a projection. Each level groups its visible pixels
 * by exact color when it is built, then hands a task to a TaskScheduler that traces one outline
 * path per color group with Outliner. Perspective drawing waits for these outlines and fills them,
 * while affine drawing paints the level bitmap through the Graphics2D transform. Copies made by
 * scaled and withOpacity share the same levels and change only the lowest allowed level and the
 * opacity. When flipped is set, clips and projections are composed with a y mirror built from the
 * source height.
 */
package unnamed;

import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * An image in multiple resolutions.
 *
 * The colored outlines of each level are computed by scheduled tasks.
 */
public class MultiResImage {

  /**
   * Orders color groups by descending pixel count. The subtraction cannot overflow because both
   * sizes are non-negative ints.
   */
  private static final Comparator<OrderedPair<Integer, Collection<Point>>> LARGEST_FIRST = (g1, g2) -> g2.second.size() - g1.second.size();
  /** log(0.5) */
  private static final double LOG_HALF = Math.log(.5);
  private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

  /**
   * When set, each Outliner writes PNG snapshots of its grid, edges and paths into the working
   * directory after every traced contour.
   */
  private static boolean DEBUG_DUMP = false;

  /**
   * When true, drawing with an Affine2D skips the clip and afterwards strokes the clip in magenta
   * on an untransformed copy of the graphics.
   */
  private static final boolean DEBUG = ImageUtils.getBooleanProperty("fleximg.debug", false);

  private final BufferedImage source;
  private final Shape bounds;
  private final Shape clip;
  /**
   * When true, clips and projections are composed with flipTransform of the source height.
   */
  private final boolean flipped;
  /**
   * Level 0 is full size and each later level halves the longer side. Copies made by the private
   * constructor share this list and its pending outline tasks.
   */
  private final List<MipLevel> levels;
  /**
   * Source corners in pixel units at z 0. Together with the origin they give the four edges whose
   * projected lengths choose a level.
   */
  private final Point3D topRight;
  private final Point3D bottomLeft;
  private final Point3D bottomRight;
  /**
   * Lower bound on every index levelIndex returns.
   */
  private final int minLevel;
  private final float opacity;
  private final Object owner;

  /**
   * A cheap view that shares source, clip, corners and levels with original. Opacity is clamped
   * into 0..1, so 1.5 becomes 1.
   */
  private MultiResImage(MultiResImage original, int minLevel, float opacity) {
    this.owner = original.owner;
    this.minLevel = minLevel;
    this.opacity = Math.max(0, Math.min(1, opacity));
    this.source = original.source;
    this.clip = original.clip;
    this.bounds = original.bounds;
    this.flipped = original.flipped;
    this.levels = original.levels;
    this.topRight = original.topRight;
    this.bottomLeft = original.bottomLeft;
    this.bottomRight = original.bottomRight;
  }

  /**
   * Re-clips an existing pyramid. The level bitmaps are reused, but each one gets a new MipLevel,
   * so outlines are grouped and traced again under newClip. Bounds becomes newClip itself, and
   * opacity and minLevel reset.
   */
  public MultiResImage(TaskScheduler processor, ThreadPriority priority, Object owner, MultiResImage original,
      Shape newClip) {
    this.owner = owner;
    this.clip = newClip;
    this.opacity = 1.0f;
    this.minLevel = 0;
    this.source = original.source;
    this.bounds = newClip;
    this.flipped = original.flipped;
    this.topRight = original.topRight;
    this.bottomLeft = original.bottomLeft;
    this.bottomRight = original.bottomRight;

    // The clip is in source coordinates and is mirrored into bitmap space when flipped, as in the
    // main constructor.
    final Shape streamClip = (flipped && newClip != null) ?
            Shapes.pathOf(newClip, flipTransform(source.getHeight())) :
            newClip;
    this.levels = new ArrayList<>(original.levels.size());
    for (MipLevel mip : original.levels) {
      this.levels.add(new MipLevel(processor, priority, owner, mip.size, mip.scale, mip.image, streamClip));
    }
  }

  public MultiResImage(BufferedImage image, boolean globHack) {
    this(image, null, globHack);
  }

  public MultiResImage(TaskScheduler processor, ThreadPriority priority, Object owner, BufferedImage image,
      boolean globHack) {
    this(processor, priority, owner, image, null, globHack);
  }

  public MultiResImage(BufferedImage image, Shape shape, boolean globHack) {
    this(TaskScheduler.IMMEDIATE, ThreadPriority.Medium, null, image, shape, globHack);
  }

  public MultiResImage(TaskScheduler processor, ThreadPriority priority, Object owner, BufferedImage image,
      Shape shape, boolean globHack) {
    this.owner = owner;
    this.opacity = 1.0f;
    this.minLevel = 0;
    this.source = image;
    this.clip = shape;
    this.flipped = globHack;
    // Translucent sources keep full alpha. Every other source gets a bitmask buffer, so pixels
    // outside the clip stay transparent.
    int streamType = image.getTransparency() == Transparency.TRANSLUCENT ?
            Transparency.TRANSLUCENT :
            Transparency.BITMASK;
    Shape streamShape = null;
    if (shape == null) {
      // Without a shape, the bounds cover the whole image and no clip is applied to the levels.
      this.bounds = new Rectangle(0, 0, image.getWidth(), image.getHeight());
    } else {
      this.bounds = shape;
      streamShape = globHack ?
              Shapes.pathOf(shape, flipTransform(image.getHeight())) :
              shape;
    }

    final int sourceWidth = image.getWidth();
    final int sourceHeight = image.getHeight();
    // Levels come from halving the longer side. For 1000x600 the sides run 1000, 500, 250, 125,
    // 62, 31, 15, 7, 3, 1, giving ten levels. The level at 125 has factor 0.125, height
    // ceil(600*0.125)=75 and scale 8.
    final boolean widthBased = sourceWidth >= sourceHeight;
    final int dimension = widthBased ?
            source.getWidth() :
            source.getHeight();
    // ceil(log2(dimension)) + 1 covers every halving step; for 1000 it is 11.
    this.levels = new ArrayList<>((int) Math.ceil(Math.log(dimension) / Math.log(2)) + 1);
    for (int i = dimension; i > 0; i >>= 1) {
      final double factor = (double) i / dimension;
      final int width = widthBased ?
              i :
              (int) Math.ceil(sourceWidth * factor);
      final int height = widthBased ?
              (int) Math.ceil(sourceHeight * factor) :
              i;
      final BufferedImage scaled = ImageUtils.createBufferedImage(width, height, streamType);
      final Graphics2D g = scaled.createGraphics();
      // The scale is set before the clip, so streamShape is read in source coordinates and the
      // full-size source is drawn shrunk to the level size.
      g.scale(factor, factor);
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
      if (streamShape != null) {
        g.setClip(streamShape);
      }
      g.drawImage(source, 0, 0, ImageUtils.OBSERVER);
      g.dispose();
      // Scale is the inverse of factor, the multiplier that maps this level's pixels back to
      // source pixels.
      this.levels.add(new MipLevel(processor, priority, owner, i, 1 / factor, scaled, streamShape));
    }
    final int top = sourceWidth;
    final int bottom = sourceHeight;
    // topRight is (width, 0), bottomLeft is (0, height) and bottomRight is (width, height).
    this.topRight  = new Point3D(top, 0, 0);
    this.bottomLeft = new Point3D(0, bottom, 0);
    this.bottomRight = new Point3D(top, bottom, 0);
  }

  /**
   * Projects the origin and the three corners, then takes the largest ratio of a projected edge
   * length to the matching source side. For example, a 400-pixel-wide source whose top edge
   * projects to 100 units gives 0.25, which selects level 2.
   */
  private MipLevel selectLevel(Transform projection) {
    if (this.levels.isEmpty()) {
      return null;
    }
    // calculate projected top right and bottom left
    final Point3D origin = projection.transform(new Point3D(0, 0, 0));
    final Point3D top = projection.transform(topRight);
    final Point3D left = projection.transform(bottomLeft);
    final Point3D right = projection.transform(bottomRight);
    final double quality = Math.max(Math.max(top.vectorFrom(origin).length() / source.getWidth(),
            right.vectorFrom(left).length() / source.getWidth()),
            Math.max(left.vectorFrom(origin).length() / source.getHeight(),
                    right.vectorFrom(top).length() / source.getHeight()));
    return levelAt(quality);
  }

  /**
   * Returns the index into the {@linkplain #levels mip array} for the specified scale.
   *
   * @param scale the requested scale.
   * @return the mip index.
   */
  private int levelIndex(double scale) {
    // Any scale above one half needs full detail, so level 0 or minLevel is used.
    if (scale > .5) {
      return Math.max(0, minLevel);
    }
    // At or below 0.5^size, even the smallest level is detailed enough and the logarithm would
    // index past the end, so the last level is returned.
    if (scale <= Math.pow(0.5, this.levels.size())) {
      return this.levels.size() - 1;
    }
    // Picks the deepest level whose factor of about 0.5^i is still at least scale. For example,
    // 0.3 gives floor(1.74)=1 and 0.25 gives exactly 2.
    return Math.max((int) Math.floor(Math.log(scale) / LOG_HALF), minLevel);
  }

  private MipLevel levelAt(double scale) {
    // scale = 0.5 ^ i --> log(scale) = i * log(0.5) --> i = log(scale) / log(0.5)
    return this.levels.get(levelIndex(scale));
  }

  private MipLevel selectLevel(Affine2D affineProjection) {
    if (this.levels.isEmpty()) {
      return null;
    }
    // The lengths of the transformed unit vectors are the stretch along x and y, and the larger
    // one decides the level.
    final double scaleX = affineProjection.transform(Vector2.UNIT_X).length();
    final double scaleY = affineProjection.transform(Vector2.UNIT_Y).length();
    return levelAt(Math.max(scaleX, scaleY));
  }

  public int getWidth() {
    return source.getWidth();
  }

  public int getHeight() {
    return source.getHeight();
  }

  /**
   * Returns a level bitmap and the scale that draws it back at source size, or null when there are
   * no levels. Synchronous callers get level 0 without any selection.
   */
  public OrderedPair<BufferedImage, Double> scaledImage(Transform projection, boolean synchronousCall) {
    final MipLevel level = synchronousCall ?
            firstLevel() :
            this.selectLevel(projection);
    return level != null ?
            OrderedPair.of(level.image, level.scale) :
            null;
  }

  private MipLevel firstLevel() {
    return this.levels.isEmpty() ?
            null :
            this.levels.get(0);
  }

  public OrderedPair<BufferedImage, Double> scaledImage(Affine2D projection, boolean synchronousCall) {
    final MipLevel level = synchronousCall ?
            firstLevel() :
            this.selectLevel(projection);
    return level != null ?
            OrderedPair.of(level.image, level.scale) :
            null;
  }

  public void draw(Graphics2D g, Transform projection, Shape clip, boolean globHack) {
    // Works on a copy, so clip, transform and composite changes never reach the caller's graphics.
    // The copy is disposed in finally, including on the early return.
    g = (Graphics2D) g.create();
    try {
      // Graphics2D draws images only through affine transforms, so a perspective projection fills
      // the traced outlines as paths instead.
      if (projection.isPerspective()) {
        g.clip(Shapes.pathOf(clip, projection));
        final Transform realProjection = flippedView(projection);
        final MipLevel level = globHack ?
                firstLevel() :
                selectLevel(realProjection);
        if (level == null) {
          return;
        }
        // use outlines
        for (final OrderedPair<Color, Shape> coloredShape : level.getShapes(realProjection.concatenate(Transform.uniformScale(level.scale)))) {
          // Opacity is folded into each fill color here because this branch sets no composite.
          g.setColor(withOpacity(coloredShape.first));
          g.fill(coloredShape.second);
        }
      } else {
        // affine only
        final OrderedPair<BufferedImage, Double> image = scaledImage(projection, globHack);
        if (image != null) {
          // The clip here is applied after the transform, so it is read in source coordinates and
          // must be mirrored when flipped.
          final Transform realProjection = flippedView(projection);
          g.transform(new AffineTransform2(realProjection).toAffineTransform());
          if (opacity < 1) {
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
          }
          if (flipped) {
            g.clip(Shapes.pathOf(clip, flipTransform(source.getHeight())));
          } else {
            g.clip(clip);
          }
          // Scaling by the level scale stretches the smaller bitmap back to source size under the
          // projection.
          g.drawImage(image.first,
                  AffineTransform.getScaleInstance(image.second, image.second),
                  ImageUtils.OBSERVER);
        }
      }
    } finally {
      g.dispose();
    }
  }

  public void draw(Graphics2D g, final Affine2D realProjection, Shape clip, boolean globHack) {
    final OrderedPair<BufferedImage, Double> image = scaledImage(realProjection, globHack);
    if (image != null) {
      Graphics2D g2 = (Graphics2D) g.create();
      if (!DEBUG) {
        // This clip is projected and applied before the transform, so it is not mirrored.
        g2.clip(Shapes.pathOf(clip, realProjection));
      }
      g2.transform(new AffineTransform2(flippedProjection(realProjection)).toAffineTransform());
      if (opacity < 1) {
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
      }
      g2.drawImage(image.first,
              AffineTransform.getScaleInstance(image.second, image.second),
              ImageUtils.OBSERVER);
      // Swaps in a fresh copy so the clip is stroked in the caller's coordinates rather than under
      // the image transform.
      if (DEBUG) {
        g2.dispose();
        g2 = (Graphics2D) g.create();
        g2.setColor(Color.magenta);
        g2.draw(clip);
      }
      g2.dispose();
    }
  }

  /**
   * Returns projection unchanged unless flipped; otherwise composes it with the source-height
   * mirror, lifted to 3D by Affine2DAs3D.
   */
  public Transform flippedView(Transform projection) {
    if (!flipped) {
      return projection;
    }
    return projection.concatenate(new Affine2DAs3D(flipTransform(source.getHeight())));
  }

  public Affine2D flippedProjection(Affine2D projection) {
    if (!flipped) {
      return projection;
    }
    return projection.concat(flipTransform(source.getHeight()));
  }

  /**
   * Scales only the alpha channel, so alpha 200 at opacity 0.5 becomes 100.
   */
  private Color withOpacity(Color real) {
    if (opacity >= 1.0f) {
      return real;
    }
    final int alpha = Math.round(real.getAlpha() * opacity);
    return new Color(real.getRed(), real.getGreen(), real.getBlue(), alpha);
  }

  public Shape getShape() {
    return bounds;
  }

  /**
   * Blocks until level 0 has finished tracing; an empty pyramid yields an empty list.
   */
  public Iterable<OrderedPair<Color, Shape>> getOutlines() {
    if (this.levels.isEmpty()) {
      return Collections.emptyList();
    }
    return this.levels.get(0).awaitShapes();
  }

  public MultiResImage scaled(int dimension) {
    return scaled(dimension, 255);
  }

  /**
   * Chooses the level for dimension divided by the longer source side. For a 1000x600 image,
   * dimension 200 gives 0.2, then floor(2.32)=2, producing a view limited to level 2 and coarser
   * with alpha/255 as opacity. When the index is 0, this instance is returned.
   */
  public MultiResImage scaled(int dimension, int alpha) {
    if (this.levels.isEmpty()) {
      return this;
    }
    final int idx = levelIndex(((double) dimension) / Math.max(source.getWidth(), source.getHeight()));
    if (idx == 0) {
      return this;
    }
    return new MultiResImage(this, idx, alpha / 255f);
  }

  /**
   * Keeps minLevel. An opacity at or above 1 returns this instance.
   */
  public MultiResImage withOpacity(float opacity) {
    return opacity >= 1.0f ?
            this :
            new MultiResImage(this, minLevel, opacity);
  }

  /**
   * Called with the source height as yScale wherever flipped applies.
   */
  public static Affine2D flipTransform(double yScale) {
    return new AffineTransform2(1, 0, 0, 0, -1, yScale);
  }

  /**
   * Extracts an outline from a group of pixels.
   */
  private static class Outliner implements ComposableFunction {
    /**
     * Unit moves indexed by step: 0 is -y, 1 is +x, 2 is +y and 3 is -x.
     */
    private static final Point[] TRACE_STEPS   = new Point[] {
            new Point( 0, -1),
            new Point( 1,  0),
            new Point( 0,  1),
            new Point(-1,  0),
    };
    /**
     * Offset from the current corner to the index of the edge each step crosses. Moving -y from
     * (x,y) crosses vertical edge (x,y-1) and moving -x crosses horizontal edge (x-1,y); the other
     * two steps cross the edge at the corner itself.
     */
    private static final Point[] START_OFFSET  = new Point[] {
            new Point( 0, -1),
            new Point( 0,  0),
            new Point( 0,  0),
            new Point(-1,  0),
    };
    /**
     * Pixels of the group being outlined, cleared before each group.
     */
    private final boolean[][] grid;
    /**
     * Unit edges between pixel corners. Entry [0][x][y] runs from (x,y) to (x+1,y), the top of
     * pixel (x,y), and [1][x][y] runs from (x,y) to (x,y+1), its left side; this is why each axis
     * has one extra index.
     */
    private final boolean[][][] edges;
    private final int gridWidth;
    private final int gridHeight;
    private final Shape shape;
    /**
     * These sums and pointCount accumulate over every group this outliner handles and are never
     * reset, so averageColor covers all of them.
     */
    private long redSum;
    private long greenSum;
    private long blueSum;
    private long alphaSum;
    private int pointCount;

    private BufferedImage debugImage;
    private int debugStep;

    private Outliner(Shape shape, final int width, final int height) {
      this.shape = shape;
      this.grid = new boolean[width][height];
      this.edges = new boolean[2][width + 1][height + 1];
      this.gridWidth = width;
      this.gridHeight = height;
      if (DEBUG_DUMP) {
        this.debugImage = new BufferedImage(gridWidth * 4 + 1, gridHeight * 4 + 1, BufferedImage.TYPE_INT_RGB);
      }
    }

    /**
     * Marks the group's pixels that touch the shape, finds their bounding box, records every
     * boundary edge, then traces closed contours until all edges are used. When no point touches
     * the shape the box stays empty and the path is empty.
     */
    public OrderedPair<Color, Shape> outline(OrderedPair<Integer, Collection<Point>> grp) {
      clearGrid();

      int minX = gridWidth;
      int maxX = -1;
      int minY = gridHeight;
      int maxY = -1;
      for (final Point pt : grp.second) {
        final Rectangle ptBounds = new Rectangle(pt.x, pt.y, 1, 1);
        // A point whose unit square misses the clip is dropped and not counted.
        if (shape != null && !shape.intersects(ptBounds)) {
          continue;
        }
        ++this.pointCount;
        final int x = pt.x;
        final int y = pt.y;
        if (x < minX) {
          minX = x;
        }
        if (x > maxX) {
          maxX = x;
        }
        if (y < minY) {
          minY = y;
        }
        if (y > maxY) {
          maxY = y;
        }
        this.grid[x][y] = true;
        final int rgba = grp.first;
        // The group key is the pixel's ARGB value, so every point in a group adds the same channel
        // values.
        this.alphaSum += (rgba >> 24) & 0xff;
        this.redSum += (rgba >> 16) & 0xff;
        this.greenSum += (rgba >> 8) & 0xff;
        this.blueSum += rgba & 0xff;
      }
      if (DEBUG_DUMP) {
        writeDebugPoints();
      }

      int edgeCount = 0;
      for (int x = minX; x <= maxX; ++x) {
        for (int y = minY; y <= maxY; ++y) {
          final boolean filled = grid[x][y];
          // An edge lies between a filled and an empty pixel. On the first column or row, the
          // neighbour outside the box counts as empty.
          if ((x == minX)? filled : (filled ^ grid[x - 1][y])) {
            edges[1][x][y] = true;
            ++edgeCount;
          }
          // The last column and row also border empty space one step further out.
          if (filled && (x == maxX)) {
            edges[1][x + 1][y] = true;
            ++edgeCount;
          }
          if ((y == minY)? filled : (filled ^ grid[x][y - 1])) {
            edges[0][x][y] = true;
            ++edgeCount;
          }
          if (filled && (y == maxY)) {
            edges[0][x][y + 1] = true;
            ++edgeCount;
          }
        }
      }
      // Edge indices reach one past the pixel box, so the search range grows by one.
      ++maxX;
      ++maxY;
      // Even-odd filling makes inner contours cut holes in the shape.
      final PathBuilder path = Shapes.newPath(WindingRule.EvenOdd);
      if (DEBUG_DUMP) {
        writeDebugShapes(path);
        ++debugStep;
      }
      for (final Counter remainingEdges = new PlainCounter(edgeCount); remainingEdges.get() > 0;) {
        int x = 0;
        int y = 0;
        int dir = 0;
        // Scans columns left to right, and rows within each, for the first unused edge, horizontal
        // before vertical. No columns to its left have edges left, so minX moves there to shorten
        // later scans.
        findEdge : for (x = minX; x <= maxX; ++x) {
          for (y = minY; y <= maxY; ++y) {
            for (dir = 0; dir < 2; ++dir) {
              if (edges[dir][x][y]) {
                break findEdge;
              }
            }
          }
        }
        minX = x;
        // A horizontal start edge is walked in +x (step 1) and a vertical one in +y (step 2).
        traceContour(path, x, y, dir, (dir == 0) ? 1 : 2, remainingEdges);
        if (DEBUG_DUMP) {
          writeDebugShapes(path);
          ++debugStep;
        }
      }
      return OrderedPair.of(new Color(grp.first, true), path);
    }

    private void saveDebugImage(BufferedImage img, String type) {
      final String fileName = String.format("%s_%dx%d_%d.png", type, gridWidth, gridHeight, debugStep);
      try {
        ImageIO.write(img, "PNG", new File(fileName));
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }

    private void writeDebugPoints() {
      final Graphics g = debugImage.createGraphics();
      g.setColor(Color.black);
      g.fillRect(0, 0, debugImage.getWidth(), debugImage.getHeight());
      for (int px = grid.length - 1; px >= 0; --px) {
        final boolean[] col = grid[px];
        for (int py = col.length - 1; py >= 0; --py) {
          g.setColor(col[py] ? Color.red : Color.white);
          g.fillRect(px * 4, py * 4, 4, 4);
        }
      }
      g.dispose();
      debugImage.flush();
      saveDebugImage(debugImage, "debug_points");
    }

    private void writeDebugShapes(Shape shape) {
      final Graphics2D g = debugImage.createGraphics();
      final int w = grid.length;
      final int h = grid[0].length;
      // Each edge is drawn as a 4-pixel segment, green when still unused and otherwise in its
      // cell's grid color.
      for (int x = edges[0].length - 1; x >= 0; --x) {
        for (int y = edges[0][x].length - 1; y >= 0; --y) {
          if (edges[0][x][y]) {
            g.setColor(Color.green);
          } else if ((x < w) && (y < h)) {
            g.setColor(grid[x][y]? Color.red : Color.white);
          } else {
            g.setColor(Color.black);
          }
          int px = x * 4;
          int py = y * 4;
          g.drawLine(px, py, px + 3, py);
        }
      }
      for (int x = edges[1].length - 1; x >= 0; --x) {
        for (int y = edges[1][x].length - 1; y >= 0; --y) {
          if (edges[1][x][y]) {
            g.setColor(Color.green);
          } else if ((x < w) && (y < h)) {
            g.setColor(grid[x][y]? Color.red : Color.white);
          } else {
            g.setColor(Color.black);
          }
          int px = x * 4;
          int py = y * 4;
          g.drawLine(px, py, px, py + 3);
        }
      }
      g.dispose();
      saveDebugImage(debugImage, "debug_edges");

      BufferedImage pathImage = new BufferedImage(debugImage.getWidth(), debugImage.getHeight(), BufferedImage.TYPE_INT_RGB);
      final Graphics2D aG = pathImage.createGraphics();
      aG.drawImage(debugImage, 0, 0, ImageUtils.OBSERVER);
      aG.setColor(Color.blue);
      aG.draw(Shapes.pathOf(shape, Transform.uniformScale(4)));
      aG.dispose();
      saveDebugImage(pathImage, "debug_shapes");
    }

    /**
     * Walks from a start corner along unused edges, clearing each one, counting it down and adding
     * a line to path. It stops when no unused edge leaves the current corner, then closes the
     * subpath.
     */
    private void traceContour(PathBuilder path, int startX, int startY, int edge,
        int nextDirection, Counter remainingEdges) {
      final int width = edges[0].length;
      final int height = edges[0][0].length;
      int x = startX;
      int y = startY;
      int dir = edge;
      int step = nextDirection;
      boolean nextEdge = true;
      path.moveTo(x, y);
      while (nextEdge) {
        final Point off = START_OFFSET[step];
        edges[dir][x + off.x][y + off.y] = false;
        remainingEdges.decrement();
        final Point delta = TRACE_STEPS[step];
        x += delta.x;
        y += delta.y;
        path.lineTo(x, y);
        nextEdge = false;
        // Candidate steps are tried as (step+3)%4, then step, then (step+1)%4, and reversing is
        // never tried. From step 1 (+x), the order is -y, +x, +y.
        for (int starboard = 0; !nextEdge && (starboard < TRACE_STEPS.length - 1); ++starboard) {
          switch ((step + starboard + TRACE_STEPS.length - 1) % TRACE_STEPS.length) {
            case 1: {
              // The bounds checks keep the lookups inside the edges arrays at border corners.
              if ((x < width) && edges[0][x][y]) {
                step = 1;
                dir = 0;
                nextEdge = true;
              }
              break;
            }
            case 2: {
              if ((y < height) && edges[1][x][y]) {
                step = 2;
                dir = 1;
                nextEdge = true;
              }
              break;
            }
            case 3: {
              if ((x > 0) && edges[0][x - 1][y]) {
                step = 3;
                dir = 0;
                nextEdge = true;
              }
              break;
            }
            case 0: {
              if ((y > 0) && edges[1][x][y - 1]) {
                step = 0;
                dir = 1;
                nextEdge = true;
              }
              break;
            }
          }
        }
      }
      path.closePath();
    }

    private void clearGrid() {
      for (int x = gridWidth - 1; x >= 0; --x) {
        for (int y = gridHeight - 1; y >= 0; --y) {
          grid[x][y] = false;
        }
      }
    }

    public Color averageColor() {
      // With no counted point there is nothing to divide by, so fully transparent is returned.
      if (pointCount == 0) {
        return TRANSPARENT;
      }
      return new Color((int) (redSum   / pointCount),
                       (int) (greenSum / pointCount),
                       (int) (blueSum  / pointCount),
                       (int) (alphaSum / pointCount));
    }

    /**
     * An untyped adapter that lets the outliner serve as the mapping function for Lists.mapInto;
     * the argument must be a color-group pair.
     */
    @Override
    public Object apply(Object o) {
      //noinspection unchecked
      return outline((OrderedPair<Integer, Collection<Point>>) o);
    }
  }

  /**
   * One pyramid level: its bitmap, size and scale, plus a task that outlines its color groups.
   */
  private static class MipLevel {
    /**
     * Longer side of this level in pixels.
     */
    private final int size;
    private final double scale;
    private final BufferedImage image;
    private final FutureTask<List<OrderedPair<Color, Shape>>> shapesTask;
    /**
     * Starts as the average of all visible pixels and is replaced by the outliner's average once
     * the task runs.
     */
    private Color averageColor = TRANSPARENT;

    private MipLevel(TaskScheduler processor, ThreadPriority priority, Object owner, int size, double scale,
        BufferedImage image, Shape shape) {
      this.size = size;
      this.scale = scale;
      this.image = image;
      // Pixels with nonzero alpha are grouped by exact ARGB value; fully transparent ones are left
      // out of groups and the average. This scan runs in the constructor, and only the outlining
      // is deferred.
      final Map<Integer, Collection<Point>> grouped = new TreeMap<>();
      final int w = image.getWidth();
      final int h = image.getHeight();
      long redSum   = 0;
      long greenSum = 0;
      long blueSum  = 0;
      long alphaSum = 0;
      int pointCount = 0;

      for (int y = 0; y < h; ++y) {
        for (int x = 0; x < w; ++x) {
          final int rgba = image.getRGB(x, y);
          final int alpha = ColorChannels.alpha(rgba);
          if (alpha > 0) {
            grouped.computeIfAbsent(rgba, i -> new LinkedList<>()).add(new Point(x, y));
            alphaSum  += alpha;
            redSum    += ColorChannels.red(rgba);
            greenSum  += ColorChannels.green(rgba);
            blueSum   += ColorChannels.blue(rgba);
            ++pointCount;
          }
        }
      }
      if (pointCount > 0) {
        averageColor = new Color((int) (redSum   / pointCount),
                                 (int) (greenSum / pointCount),
                                 (int) (blueSum  / pointCount),
                                 (int) (alphaSum / pointCount));
      }
      final Callable<List<OrderedPair<Color, Shape>>> callable = () -> {
        Map<Integer, Collection<Point>> colorGroups = grouped;
        // More than 65536 distinct colors are reduced by quantizing with one more dropped low bit
        // per channel each round until the count fits.
        if (grouped.size() > 0x10000) {
          int shifts = 0;
          do {
            ++shifts;
            colorGroups = quantize(colorGroups, shifts);
          } while (colorGroups.size() > 0x10000);
        }
        final ArrayList<OrderedPair<Integer, Collection<Point>>> groups = Lists.pairsOf(colorGroups);
        groups.sort(LARGEST_FIRST);
        final PathBuilder scaledClip;
        // The clip is in source coordinates, and scaling by 1/scale maps it into level pixels, so
        // at scale 4 it shrinks to a quarter.
        if (shape == null) {
          scaledClip = null;
        } else {
          scaledClip = Shapes.transformedPath(
                  AffineTransform.getScaleInstance(1 / scale, 1 / scale),
                  shape);
        }
        final Outliner outliner = new Outliner(scaledClip, image.getWidth(), image.getHeight());
        final List<OrderedPair<Color, Shape>> result = Lists.mapInto(
                new ArrayList<>(groups.size()),
                groups,
                outliner);
        // Replaces the constructor's average with the outliner's, which skips clipped-out points.
        averageColor = outliner.averageColor();
        return result;
      };
      // The FutureTask lets awaitShapes block on the result on whichever thread the scheduler runs
      // it.
      this.shapesTask = new FutureTask<>(callable);
      processor.submit(priority, owner, this.shapesTask);
    }

    private static Map<Integer, Collection<Point>> quantize(Map<Integer, Collection<Point>> source, int shifts) {
      // mask keeps the top 8-shifts bits of a channel and anti holds the dropped bits, which are
      // refilled in proportion to the kept value. With shifts 2, mask is 0xfc and anti is 3; 0
      // maps to 0+3/85=0 and 255 maps to 252+3/1=255.
      final int mask = (0xff << shifts) & 0xff;
      final int anti = (~mask) & 0xff;
      final int[] conversion = new int[256];
      for (int i = 0; i < conversion.length; ++i) {
        final int mostSignificant = i & mask;
        conversion[i] = mostSignificant + (anti / (255 / (mostSignificant + anti)));
      }
      final Map<Integer, Collection<Point>> result = new HashMap<>();
      for (Map.Entry<Integer, Collection<Point>> original : source.entrySet()) {
        final int col = original.getKey();
        // The table is applied to all four channels, alpha included.
        final int squeezedCol = (conversion[(col >> 24) & 0xff] << 24) |
                                (conversion[(col >> 16) & 0xff] << 16) |
                                (conversion[(col >> 8) & 0xff]  << 8) |
                                (conversion[col & 0xff]);
        // Merging reuses the first collection for a key and appends later ones to it, so
        // collections of the source map are changed.
        final Collection<Point> group = result.get(squeezedCol);
        if (group == null) {
          result.put(squeezedCol, original.getValue());
        } else {
          group.addAll(original.getValue());
        }
      }
      return result;
    }

    /**
     * Waits for the outlines and returns projected copies, leaving the cached shapes untouched for
     * later projections.
     */
    synchronized Iterable<OrderedPair<Color, Shape>> getShapes(Transform realProjection) {
      final List<OrderedPair<Color, Shape>> awaited = awaitShapes();
      return Lists.mapInto(
              new ArrayList<>(awaited.size()),
              awaited,
              (ComposableFunction<OrderedPair<Color, Shape>, OrderedPair<Color, Shape>>) coloredShape -> {
                final PathBuilder transformed = Shapes.pathOf(coloredShape.second, realProjection);
                return OrderedPair.of(coloredShape.first, transformed);
              });
    }

    /**
     * Blocks until the task finishes. If the wait is interrupted or tracing threw, the error goes
     * to Debug and an empty list is returned, so nothing is drawn.
     */
    synchronized List<OrderedPair<Color, Shape>> awaitShapes() {
      try {
        return this.shapesTask.get();
      } catch (InterruptedException | ExecutionException e) {
        Debug.debug(e);
        return Collections.emptyList();
      }
    }
  }
}
