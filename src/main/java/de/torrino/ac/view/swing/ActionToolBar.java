/*
 * Builds a non-floating tool bar from mixed items and lays out its children in rows that wrap at
 * the bar's width. Items are turned into components by addItem or insertItem according to their
 * type, and the components each item produced are recorded in a map until clearItems empties it.
 * Resource-backed actions get buttons that draw a popup marker, repaint when the popup property
 * changes, and register their listeners weakly while the button keeps strong references to them.
 * The nested WrapLayout computes the preferred size and the child bounds in the same pass, and it
 * prefers to break a row just after a separator.
 */
package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.PopupMarker;
import de.torrino.gimmicks.swing.ResourceAction;
import de.torrino.gimmicks.swing.ToolBarAddable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import unnamed.RecolorableIcon;
import unnamed.WeakPropertyChangeListener;

/**
 * Tool bar filled with actions, components and labels, which wraps into several rows.
 *
 */
public class ActionToolBar extends JToolBar {

  /**
   * An empty array, for reuse
   */
  private static final JComponent[] EMPTY = new JComponent[ 0 ];

  /**
   * The generated components for each item
   */
  private final Map< Object, JComponent[] > itemComponents = new HashMap<>();

  //==========================================================
  // Konstruktoren
  //==========================================================

  /**
   * Constructs a horizontal tool bar with no actions and labels.
   */
  public ActionToolBar()
    {
    super();
    // The bar stays fixed in place, and rollover makes button borders appear only under the mouse.
    setFloatable( false );
    setRollover( true );
    }

  //-----------------------------------------------------------

  /**
   * Konstruiert eine Werkzeugleiste aus den Elementen des gegebenen Items-Objekts.
   */
  public ActionToolBar( final ToolBarItems items )
    {
    // Delegating to the no-argument constructor applies the non-floating and rollover setup before
    // any item is added.
    this(); // Eine solche Werkzeugleiste ist immer horizontal.
    addItems( items.getToolItems() );
    // A separator follows the tool items only if some component was added, so an empty or null
    // tool collection does not put a separator at the start of the bar.
    if ( getComponentCount() > 0 )
      addSeparator();
    // addLabeledItems returns at once for null or empty collections, so a missing group adds no
    // components.
    addLabeledItems( "mouseActionLabel", items.getMouseActionItems() );
    addLabeledItems( "historyLabel", items.getHistoryItems() );

    // These separators are added whether or not the surrounding groups added anything.
    addSeparator();
    addLabeledItems( "viewTypeLabel", items.getViewTypeItems() );

    addSeparator();
    addItems( items.getTrailingItems() );
    }

  //==========================================================
  // Methoden
  //==========================================================

  /**
   * Installs the look and feel's tool bar UI, then the wrap layout again, which a UI such as
   * Nimbus's replaces with its own.
   */
  @Override
  public void updateUI()
    {
    super.updateUI();
    // JToolBar's constructor already calls updateUI, so every instance has this layout before its
    // first item arrives.
    setLayout( new WrapLayout( this ) );
    }

  //-----------------------------------------------------------

  public void addItems( final Collection<?> items )
    {
    // A null collection adds nothing, while null elements inside a collection each become a
    // separator through addItem.
    if ( items == null )
      return;
    for ( final Object item : items )
      addItem( item );
    }

  //-----------------------------------------------------------

  public JComponent[] addItem( final Object item )
    {
    final JComponent[] ret;
    // Null stands for a separator, which gets no entry in itemComponents; the shared empty array
    // is returned for it.
    if ( item == null )
      {
      addSeparator();
      ret = EMPTY;
      } else if ( item instanceof JComponent )
      {
      // A component is added unchanged and reported as the only component produced.
      ret = new JComponent[]{ (JComponent)item };
      add( ret[ 0 ] );
      } else if ( item instanceof ToolBarAddable )
      {
      // The item adds itself and returns whatever components it created, and those are what gets
      // recorded.
      ret = ((ToolBarAddable)item).addToToolBar( this );
      } else if ( item instanceof Action )
      {
      // JToolBar.add(Action) builds its button through the overridden createActionComponent below,
      // so resource actions get the custom button.
      ret = new JComponent[]{ add( (Action)item ) };
      } else
      {
      // Any other object is shown as a plain label with its toString text.
      ret = new JComponent[]{ new JLabel( item.toString() ) };
      add( ret[ 0 ] );
      }
    if ( item != null )
      {
      // Adding the same item again replaces its entry, so only the latest components are recorded,
      // while the earlier ones remain in the bar.
      itemComponents.put( item, ret );
      }
    return ret;
    }

  //-----------------------------------------------------------

  /**
   * Adds a new item at a specified menu index to the tool bar. For further details,
   * see {@link #addItem(java.lang.Object)}.
   *
   * @param index The menu index at which the item is put
   * @param item  The item to add
   * @return The used components
   */
  public JComponent[] insertItem( final int index, final Object item )
    {
    final JComponent[] ret;
    if ( item == null )
      {
      // A null size gives the separator the look and feel's default size; the index counts all
      // children of the bar, including separators and labels.
      add( new Separator( null ), null, index );
      ret = EMPTY;
      } else if ( item instanceof JComponent )
      {
      ret = new JComponent[]{ (JComponent)item };
      add( ret[ 0 ], null, index );
      } else if ( item instanceof ToolBarAddable )
      {
      ret = ((ToolBarAddable)item).insertIntoToolBar( this, index );
      } else if ( item instanceof Action )
      {
      // Goes through insertAction, which repeats at an index what JToolBar.add(Action) does at the
      // end.
      ret = new JComponent[]{ insertAction( index, (Action)item ) };
      } else
      {
      ret = new JComponent[]{ new JLabel( item.toString() ) };
      add( ret[ 0 ], null, index );
      }
    if ( item != null )
      {
      itemComponents.put( item, ret );
      }
    return ret;
    }

  //-----------------------------------------------------------

  /**
   * Inserts a new action item into the given menu index of the tool bar.
   *
   * @param index  The menu index at which the item is put
   * @param action The action item to add
   */
  public JButton insertAction( final int index, final Action action )
    {
    final JButton ret = createActionComponent( action );
    // setAction installs the action property listener from createActionPropertyChangeListener; for
    // resource actions, only a weak wrapper of it is registered on the action.
    ret.setAction( action );
    add( ret, null, index );
    return ret;
    }


  @Override
  protected JButton createActionComponent( final Action action )
    {
    // Actions that are not ResourceAction fall back to JToolBar's default button at the end.
    if ( action instanceof ResourceAction )
      {
      final ResourceAction ra = (ResourceAction)action;

      // Name, icon, enabled state and tooltip are read once from the action to set up the new
      // button.
      final String title = (String)ra.getValue( Action.NAME );
      final Icon icon = (Icon)ra.getValue( Action.SMALL_ICON );
      final boolean enabled = ra.isEnabled();

      final String toolTip = (String)ra.getValue( Action.SHORT_DESCRIPTION );

      // An anonymous subclass holds the listener references and paints the popup marker.
      final JButton button = new JButton( title, icon )
        {
        // Keeps strong references to the listeners which are only weakly registered.
        private final Collection<Object> listeners = new LinkedList<>();

          {
          final PropertyChangeListener propListener = event -> {
            // Reacting only to the popup property, a repaint lets paintComponent show or hide the
            // marker when hasPopup changes.
            if ("de.torrino.gimmicks.swing.ResourcedAction.POPUP".equals( event.getPropertyName() ))
              {
              repaint();
              }
            };
          // Only the weak wrapper goes to the action, and the strong reference in listeners keeps
          // the lambda alive for as long as the button itself.
          ra.addPropertyChangeListener( new WeakPropertyChangeListener( propListener ) );
          this.listeners.add( propListener );
          }

        @Override
        protected PropertyChangeListener createActionPropertyChangeListener( final Action a )
          {
          // Asks the tool bar's createActionChangeListener first and falls back to the button's
          // standard listener when that yields null.
          PropertyChangeListener result = createActionChangeListener( this );
          if ( result == null )
            result = super.createActionPropertyChangeListener( a );
          if ( result != null )
            {
            // The strong listener stays in the list and the weak wrapper is returned, so the
            // wrapper is what gets registered on the action.
            this.listeners.add( result );
            result = new WeakPropertyChangeListener( result );
            } // if
          return result;
          }


        // Paint the pop up state around the button
        @Override
        protected void paintComponent( final Graphics g )
          {
          super.paintComponent( g );
          if ( isEnabled() && ra.hasPopup() )
            {
            // Only enabled buttons whose action reports a popup get the marker, drawn over the
            // normal painting using the button's background and size.
            PopupMarker.paint( (Graphics2D)g, getBackground(), getSize() );
            }
          }
        };
      if ( icon != null )
        {
        // With hideActionText set, the button shows only its icon and not the action's name.
        button.putClientProperty( "hideActionText", Boolean.TRUE );
        // The disabled icon is the icon in gray at half opacity.
        if ( icon instanceof RecolorableIcon )
          button.setDisabledIcon( ((RecolorableIcon)icon).recolor( c -> {
            // Weights of 30, 59 and 11 percent: pure red (255,0,0) gives 76, pure green gives 150
            // and white gives 255, while an alpha of 255 becomes 127.
            final int gray = ( 30 * c.getRed() + 59 * c.getGreen() + 11 * c.getBlue() ) / 100;
            return new java.awt.Color( gray, gray, gray, c.getAlpha() / 2 );
          } ) );
        }
      // When text is shown, it sits centered below the icon.
      button.setHorizontalTextPosition( SwingConstants.CENTER );
      button.setVerticalTextPosition( SwingConstants.BOTTOM );
      button.setEnabled( enabled );
      button.setToolTipText( toolTip );
      return button;
      }

    return super.createActionComponent( action );
    }

  //-----------------------------------------------------------

  public void addLabeledItems( final String name, final Collection<?> items )
    {
    // Null or empty collections are skipped entirely, and each other element goes through addItem,
    // so null elements still become separators.
    if ( items == null || items.isEmpty() )
      return;
    for ( final Object item : items )
      addItem( item );
    }

  //-----------------------------------------------------------

  /**
   * Vergisst die gespeicherten Komponenten aller Einträge.
   */
  public void clearItems()
    {
    // Components already in the bar stay there; only the record of which item produced them is
    // dropped.
    this.itemComponents.clear();
    }


  //==========================================================
  // Layout für mehrere Zeilen
  //==========================================================

  private static class WrapLayout implements LayoutManager
    {
    /**
     * The bar is kept so that the preferred size and the layout are computed from it rather than
     * from the container argument.
     */
    private final JToolBar toolBar;

    private WrapLayout( final JToolBar toolBar )
      {
      this.toolBar = toolBar;
      }

    /**
     * Children are read from the bar on every computation, so nothing has to be tracked when
     * components are added or removed.
     */
    @Override
    public void addLayoutComponent( final String string,
                                    final Component component )
      {
      }

    @Override
    public void removeLayoutComponent( final Component component )
      {
      }


    @Override
    public Dimension preferredLayoutSize( final Container target )
      {
      // Runs the wrapped computation without moving anything, and while the bar still has zero
      // width this gives the single-row size.
      return computeWrappedSize( false );
      }

    @Override
    public Dimension minimumLayoutSize( final Container target )
      {
      // The minimum is the largest visible child in each dimension plus insets: children of 20×16
      // and 30×24 give 30×24 before insets.
      final Dimension minSize = new Dimension();

      synchronized (target.getTreeLock())
        {
        for ( final Component comp : target.getComponents() )
          {
          if ( ! comp.isVisible() )
            continue;

          final Dimension compSize = comp.getMinimumSize();
          minSize.width  = Math.max( minSize.width, compSize.width );
          minSize.height = Math.max( minSize.height, compSize.height );
          }
        }

      final Insets insets = target.getInsets();
      minSize.width  += insets.left + insets.right;
      minSize.height += insets.top + insets.bottom;
      return minSize;
      }

    private Dimension computeSingleRowSize()
      {
      // Visible preferred widths joined by 2-pixel gaps with the tallest height, plus insets:
      // widths 20 and 30 give 52.
      final Dimension minSize = new Dimension();

      synchronized (this.toolBar.getTreeLock())
        {
        for ( final Component comp : this.toolBar.getComponents() )
          {
          if ( ! comp.isVisible() )
            continue;

          final Dimension compSize = comp.getPreferredSize();

          // Abstand zwischen den Komponenten
          if ( minSize.width > 0 )
            minSize.width += 2;

          minSize.width  += compSize.width;
          minSize.height = Math.max( minSize.height, compSize.height );
          }
        }

      final Insets insets = this.toolBar.getInsets();
      minSize.width  += insets.left + insets.right;
      minSize.height += insets.top + insets.bottom;
      return minSize;
      }

    @Override
    public void layoutContainer( final Container target )
      {
      // The same pass as the preferred size, but in layout mode it also sets each child's size and
      // location.
      computeWrappedSize( true );
      }

    private static class LayoutCell
      {
      /**
       * One placed child of the current row, holding its preferred size, its x position and
       * whether it is a tool bar separator.
       */
      final Dimension preferredSize;
      final Component component;
      final int       x;
      final boolean   separator;

      private LayoutCell( final Component component, final Dimension preferredSize, final int x )
        {
        super();
        this.component     = component;
        this.preferredSize = preferredSize;
        this.x             = x;
        this.separator     = component instanceof Separator;
        } // LayoutCell.LayoutCell()

      /**
       * A copy used when a cell moves to the next row, keeping its size and kind but taking a new
       * x.
       */
      private LayoutCell( final LayoutCell base, final int x )
        {
        super();
        this.component     = base.component;
        this.preferredSize = base.preferredSize;
        this.x             = x;
        this.separator     = base.separator;
        } // LayoutCell.LayoutCell()
      } // WrapLayout.LayoutCell

    private Dimension computeWrappedSize( final boolean layout )
      {
      synchronized (this.toolBar.getTreeLock())
        {
        final int targetWidth = this.toolBar.getWidth();
        // Until the bar has been given a width there is nothing to wrap against, so the single-row
        // size is returned and no child is placed.
        if ( targetWidth == 0 )
          return computeSingleRowSize();

        // Berechnung der Komponentenpositionen

        final Dimension preferredSize = new Dimension();
        final Insets    insets        = this.toolBar.getInsets();
        int             left          = insets.left;
        int             top           = insets.top;
        // The usable width inside the insets, compared against rowSize.width, which counts gaps
        // but not insets.
        final int       maxLeft       = targetWidth - left - insets.right;
        Dimension       rowSize       = new Dimension();
        List<LayoutCell> row = new LinkedList<>();
        for ( Component component : this.toolBar.getComponents() )
          {
          if ( ! component.isVisible() )
            continue;

          // A 2-pixel gap goes before every component except the first of a row, and it is added
          // before the overflow test so it counts toward the width.
          if ( ! row.isEmpty() )
            {
            left += 2;
            rowSize.width += 2;
            } // if

          final Dimension compSize = component.getPreferredSize();

          if ( rowSize.width == 0 )
            {
            // Auf jeden Fall das erste Element aufnehmen
            row.add( new LayoutCell( component, compSize, left ) );
            } else if ( rowSize.width + compSize.width > maxLeft )
            {
            // Zeilenumbruch

            // Bevorzugt nach dem letzten Separator umbrechen
            int lastSeparator = -1;
            // An overflowing separator is put into the old row itself, so the break comes after
            // it; clearing component keeps it from being appended again at the end of the loop.
            if ( component instanceof Separator )
              {
              row.add( new LayoutCell( component, compSize, left ) );
              component         = null;
              }
            int index = 0;
            for ( LayoutCell rowCell : row )
              {
              if ( rowCell.separator )
                lastSeparator = index;
              ++index;
              } // for

            // The row breaks just after the last separator if one lies past the first cell, and
            // otherwise only the last cell moves down: cells [A, B, sep, C, D] give a wrapIndex of
            // 3, so C and D move.
            final int wrapIndex = lastSeparator > 0 ? lastSeparator + 1 : row.size() - 1;

            // Zumindest Comp. einer Zeile
            final int wrapIndex2 = wrapIndex == 0 ? 1 : wrapIndex;

            List<LayoutCell> newRow = new LinkedList<>();
            Dimension       newRowSize = new Dimension();

            // This happens when the last cell is a separator or the row has a single cell, and
            // then the whole row stays while the new row starts empty.
            if ( wrapIndex2 == row.size() )
              {
              // Zeilenumbruch am Zeilenende
              final LayoutCell lastRowElement = row.get( wrapIndex2 - 1 );
              // A trailing separator and the gap before it are left out of the row's width.
              if ( lastRowElement.separator )
                  preferredSize.width = Math.max( preferredSize.width, lastRowElement.x - 2 - insets.left );
              else
                preferredSize.width = Math.max( preferredSize.width, lastRowElement.x + lastRowElement.preferredSize.width );
              // Each row after the first adds a 2-pixel gap to the accumulated height.
              if ( preferredSize.height > 0 )
                preferredSize.height += 2;
              preferredSize.height += rowSize.height;

              left = insets.left;
              } else
              {
              left = insets.left;
              // The row height is rebuilt from the cells that stay, because moved cells may have
              // been the tallest.
              rowSize.height = 0;
              int rowCellIndex = 0;
              LayoutCell lastRowCell = null;
              for ( final ListIterator<LayoutCell> rowCells = row.listIterator(); rowCells.hasNext(); )
                {
                final LayoutCell rowCell = rowCells.next();
                // Cells at or past wrapIndex2 are removed here and placed again from the left
                // margin in newRow.
                if ( rowCellIndex >= wrapIndex2 )
                  {
                  rowCells.remove();
                  // The first moved cell closes the old row: the last cell that stays sets the
                  // width, again without a trailing separator.
                  if ( rowCellIndex == wrapIndex2 )
                    {
                    // Vergrößerung nur bei Betrachtung von solchen Elementen, die in der Ausgabezeile bleiben
                    if ( lastRowCell.separator )
                        preferredSize.width = Math.max( preferredSize.width, lastRowCell.x - 2 - insets.left );
                    else
                      preferredSize.width = Math.max( preferredSize.width, lastRowCell.x + lastRowCell.preferredSize.width );
                    if ( preferredSize.height > 0 )
                      preferredSize.height += 2;
                    preferredSize.height += rowSize.height;

                    left = insets.left;
                    } else
                    {
                    // Each later moved cell follows the previous one with the usual 2-pixel gap.
                    left += 2;
                    newRowSize.width += 2;
                    }
                  newRow.add( new LayoutCell( rowCell, left ) );
                  left += rowCell.preferredSize.width;
                  newRowSize.width += rowCell.preferredSize.width;
                  newRowSize.height = Math.max( newRowSize.height, rowCell.preferredSize.height );
                  } else
                  {
                  rowSize.height = Math.max( rowSize.height, rowCell.preferredSize.height );
                  }
                lastRowCell = rowCell;
                ++rowCellIndex;
                } // for
              }

            if ( layout )
              {
              final int maxHeight = rowSize.height;
              for ( final LayoutCell rowCell : row )
                {
                rowCell.component.setSize( rowCell.preferredSize );
                // Each child gets its preferred size and is centered vertically in the row, so a
                // child 16 pixels high in a 24-pixel row gets y = top + 4.
                rowCell.component.setLocation( rowCell.x, top + (maxHeight - rowCell.preferredSize.height) / 2 );
                }
              }

            // Zeilenumbruch
            top += 2 + rowSize.height;

            row     = newRow;
            rowSize = newRowSize;
            // If cells were moved, a gap follows them so that the component handled below lines up
            // after them.
            if ( ! row.isEmpty() )
              {
              left += 2;
              rowSize.width += 2;
              } // if
            } // if

          if ( component != null )
            {
            // Appends the current component, unless it was already placed as an overflowing
            // separator, and grows the row's width and height.
            row.add( new LayoutCell( component, compSize, left ) );
            rowSize.width  += compSize.width;
            left += compSize.width;
            rowSize.height = Math.max( rowSize.height, compSize.height );
            } // if
          } // for

        // The last row is never closed by an overflow, so its children are placed here.
        if ( layout )
          {
          final int maxHeight = rowSize.height;
          for ( final LayoutCell rowCell : row )
            {
            rowCell.component.setSize( rowCell.preferredSize );
            rowCell.component.setLocation( rowCell.x, top + (maxHeight - rowCell.preferredSize.height) / 2 );
            }
          }

        // The widest row wins, and the insets are added once below.
        preferredSize.width  = Math.max( rowSize.width, preferredSize.width );
        if ( preferredSize.height > 0 )
          preferredSize.height += 2;
        preferredSize.height += rowSize.height;

        preferredSize.width  += insets.right + insets.left;
        preferredSize.height += insets.top + insets.bottom;
        return preferredSize;
        } // toolBar.getTreeLock()
      } // computeWrappedSize()
    } // ActionToolBar.WrapLayout
  } // ActionToolBar
