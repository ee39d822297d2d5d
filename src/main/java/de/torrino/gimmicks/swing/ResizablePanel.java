/*
 * Hosts a content component below a header holding a title between two buttons that share one
 * collapse action, and lets the user resize the panel by dragging an edge. An inner mouse listener
 * tracks a press near the edge as reported by the owning pane's resizer, resizes on each drag, and
 * on release persists the size. The last expanded size lives in expandedSize, read and written by
 * setExpanded, the drag code and the preference methods. While collapsed, the size getters report
 * the resizer's extent as zero. After loadPreferences, the panel follows external edits of its
 * preference key until it is removed from its parent.
 */
package de.torrino.gimmicks.swing;

import de.torrino.util.debug.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * <p>A resizable panel that holds the content in an internal component and
 * shows a caption with buttons for collapsing the panel. Also the
 * panel can be resized by dragging an edge.</p>
 *
 * <p>If a {@link Preferences} instance is given to {@link ResizablePanel#loadPreferences(Preferences)},
 * changes of the preferences are immediately reflected in the panel layout.</p>
 */
public class ResizablePanel extends JPanel implements PreferenceChangeListener
{
    /**
     * Owning pane: its resizer supplies all edge and size geometry, its preferencePrefix starts
     * the preference key, and collapsing clears its selection.
     */
    private final CollapsibleTabbedPane tabs;
    private final JLabel titleLabel;
    private final Box header;
    private final JComponent content;

    /**
     * Stays -1 until a size is recorded; savePreferences writes only positive values and
     * loadPreferences ignores stored values that are not positive.
     */
    private int expandedSize = -1;
    private boolean expanded = true;

    private Preferences preferences;
    private final String preferenceName;
    /**
     * True until the first expanded getPreferredSize call; while true, clampSize moves any
     * out-of-range size to the upper bound instead of raising small sizes to 16.
     */
    private boolean firstLayout = true;
    
    /**
     * Constructs a ResizablePanel
     * @param title The initial title
     * @param content The content, shown below the header with the title and the collapse buttons
     */
    ResizablePanel(
        final CollapsibleTabbedPane tabs,
        final String preferenceName,
        final String title,
        final JComponent content)
    {
        super(new BorderLayout());
        this.preferenceName = preferenceName;
        this.tabs = tabs;
        
        // Both header buttons share this action, so they show the same text and enabled state;
        // selecting index -1 deselects every tab of the owner.
        LocalizedAction collapseAction = new LocalizedAction(tabs.resizer.actionBaseKey)
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                tabs.setSelectedIndex(-1);
                tabs.invalidate();
                tabs.repaint();
            }
        };
        
        // Assemble header
        this.header = Box.createHorizontalBox();
        JButton collapse1 = new JButton(collapseAction);
        collapse1.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        header.add(collapse1);
        this.titleLabel = new JLabel(title);
        header.add(titleLabel);
        header.add(Box.createHorizontalGlue());
        JButton collapse2 = new JButton(collapseAction);
        collapse2.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        header.add(collapse2);
        header.setBorder(BorderFactory.createMatteBorder(0,0,2,0, Color.black));
        add(header, BorderLayout.NORTH);
        add(content, BorderLayout.CENTER);
        this.content = content;
        
        // Start collapsed
        setMinimumSize(new Dimension(0, 0));
        // The field starts true, so this call does run: it stores the not yet laid out size into
        // expandedSize, hides the panel and reports a zero extent.
        setExpanded(false);
        
        // Starts with the default cursor and no edge highlight.
        updateHighlight(false, false);
        
        final class MyMouseListener extends MouseAdapter
        {
            
            /**
             * Null means no press started on the edge, FALSE a press on the edge without motion
             * yet, TRUE at least one drag step; release resizes only on TRUE, so a plain click on
             * the edge changes nothing.
             */
            private Boolean dragging;
            
            /**
             * {@inheritDoc}
             */
            @Override
            public void mousePressed(final MouseEvent e)
            {
                // Only a left-button press within 8 pixels of the edge starts a resize.
                if (e.getButton() == MouseEvent.BUTTON1
                    && tabs.resizer.isOnEdge(ResizablePanel.this, e.getPoint(), 8))
                {
                    dragging = Boolean.FALSE;
                    updateHighlight(true, true);
                }
            }
            
            /**
             * {@inheritDoc}
             */
            @Override
            public void mouseReleased(final MouseEvent e)
            {
                // The null check comes first because unboxing a null Boolean would throw;
                // forever=true makes this final step persist the size.
                if (dragging != null && dragging && e.getButton() == MouseEvent.BUTTON1)
                {
                    resizeToPoint(e.getPoint(), true);
                }
                // Clearing dragging before updating the highlight ends the drag highlight.
                dragging = null;
                updateHighlight(e.getX() < 8, false);
            }
            
            /**
             * {@inheritDoc}
             */
            @Override
            public void mouseEntered(final MouseEvent e)
            {
                mouseMoved(e);
            }
            
            /**
             * {@inheritDoc}
             */
            @Override
            public void mouseExited(final MouseEvent e)
            {
                // While a press is still active, the drag highlight stays on, since the pointer
                // can leave the panel during a drag.
                updateHighlight(false, dragging != null);
            }
            
            /**
             * {@inheritDoc}
             */
            @Override
            public void mouseDragged(final MouseEvent e)
            {
                // Drags that did not begin with a press on the edge are ignored.
                if (dragging != null)
                {
                    dragging = Boolean.TRUE;
                    resizeToPoint(e.getPoint(), false);
                }
            }
    
            /**
             * {@inheritDoc}
             */
            @Override
            public void mouseMoved(final MouseEvent e)
            {
                updateHighlight(
                    tabs.resizer.isOnEdge(ResizablePanel.this, e.getPoint(), 8),
                    dragging != null);
            }
    
            void resizeToPoint(
                final Point p,
                final boolean forever)
            {
                // The new size is clamped to 90% of the parent's extent minus 8, then applied as
                // both preferred and actual size so the owner's revalidation lays it out at once.
                Dimension sz = tabs.resizer.sizeFromPoint(ResizablePanel.this, p, 8);
                sz = clampSize(sz, 0.9);
        
                setPreferredSize(sz);
                setSize(sz);
                tabs.revalidate();
                tabs.repaint();
        
                expandedSize = tabs.resizer.sizeToIndex(sz.width, sz.height);
        
                // Intermediate drag steps pass forever=false, so preferences are written once per
                // drag, on release.
                if (forever && preferences != null)
                {
                    savePreferences(preferences);
                }
            }
        }
        
        MyMouseListener resizeListener = new MyMouseListener();
        addMouseListener(resizeListener);
        addMouseMotionListener(resizeListener);
    }
    
    /**
     * Getter for <i>content</i>.
     *
     * @see #content
     */
    public JComponent getContent()
    {
        return content;
    }
    
    private void updateHighlight(
        final boolean hover,
        final boolean drag)
    {
        // A drag takes precedence over hover; passing a null colour to paintHighlight is how the
        // highlight is cleared.
        if (drag)
        {
            setCursor(tabs.resizer.resizeCursor());
            tabs.resizer.paintHighlight(this, 8, UIManager.getColor("MenuItem.selectionBackground"));
        }
        else
        {
            if (hover)
            {
                setCursor(tabs.resizer.resizeCursor());
                tabs.resizer.paintHighlight(this, 8, UIManager.getColor("TabbedPane.highlight"));
            }
            else
            {
                setCursor(Cursor.getDefaultCursor());
                tabs.resizer.paintHighlight(this, 8, null);
            }
        }
    }
    
    @Override
    public void addNotify()
    {
        super.addNotify();
    }
    
    @Override
    public Dimension getPreferredSize()
    {
        // The first expanded call clamps to half the parent's extent, so a large content does not
        // take over the layout on first show.
        if (expanded)
        {
            Dimension pref = super.getPreferredSize();
            if (firstLayout)
            {
                pref = clampSize(pref, 0.5);
                firstLayout = false;
            }
            return pref;
        }
        else
        {
            // When collapsed, the resizer's extent is reported as zero while the other dimension
            // is kept.
            return tabs.resizer.applyIndex(super.getPreferredSize(), 0);
        }
    }
    
    /**
     * Clamps the given {@code size} if its extent is below 8 or above
     * {@code clampFactor * parent_extent - 8}, that is, to
     * reserve space for the other components.
     *
     * This method sets the clamped size as preferred size of the panel if the size is outside the clamp range.
     *
     * @param size The size to clamp
     * @param clampFactor The factor to calculate clamping.
     * @return The clamped size
     */
    private Dimension clampSize(
        final Dimension size,
        final double clampFactor)
    {
        Dimension factoredSize = size;
    
        // Without a parent, the size is returned unchanged and the preferred size is not touched.
        Component parent = tabs.getParent();
        if (parent != null)
        {
            Dimension parentSize = parent.getSize();
            int parentDimension = tabs.resizer.sizeToIndex(parentSize.width, parentSize.height);
            int thisIndex = tabs.resizer.sizeToIndex(factoredSize.width, factoredSize.height);
            // Example with a parent extent of 1000 and factor 0.9: the upper bound is 892, so 950
            // becomes 892; after the first layout, 5 becomes 16, while during it 5 becomes the
            // upper bound; 12 lies in range and is kept.
            if (thisIndex < 8 || thisIndex > (int)(parentDimension * clampFactor) - 8)
            {
                if (!firstLayout && thisIndex < 16)
                {
                    factoredSize = tabs.resizer.applyIndex(factoredSize, 16);
                }
                else
                {
                    factoredSize = tabs.resizer.applyIndex(factoredSize, (int)(parentDimension * clampFactor) - 8);
                }
                // Side effect: an out-of-range size also becomes the preferred size.
                setPreferredSize(factoredSize);
            }
        }
        
        return factoredSize;
    }
    
    @Override
    public Dimension getSize()
    {
        if (expanded)
        {
            return super.getSize();
        }
        else
        {
            // When collapsed, layouts see a zero extent even though the real bounds are unchanged.
            return tabs.resizer.applyIndex(super.getSize(), 0);
        }
    }
    
    @Override
    public Dimension getMinimumSize()
    {
        if (expanded)
        {
            return super.getMinimumSize();
        }
        else
        {
            return tabs.resizer.applyIndex(super.getMinimumSize(), 0);
        }
    }
    
    void setExpanded(boolean expanded)
    {
        // Repeated calls with the same state do nothing, so expandedSize is not overwritten.
        if (this.expanded == expanded)
        {
            return;
        }
        this.expanded = expanded;
        if (isVisible())
        {
            // When collapsing, the panel is still visible, so its real current extent is saved;
            // getWidth and getHeight bypass the overridden getSize.
            expandedSize = tabs.resizer.sizeToIndex(getWidth(), getHeight());
        }
        else
        {
            if (expanded)
            {
                // When expanding, the panel is hidden, so the size is restored from expandedSize;
                // the expanded field is already true here, so getSize returns the real size.
                setSize(tabs.resizer.applyIndex(getSize(), expandedSize));
            }
        }
        this.setVisible(expanded);
        if (!expanded)
        {
            // Set after hiding, so the stored bounds also have a zero extent while collapsed.
            setSize(tabs.resizer.applyIndex(getSize(), 0));
        }
        tabs.revalidate();
    }
    
    private String getPreferenceKey()
    {
        // Example: prefix "app" and name "left" give "app.left.expandedSize".
        return String.format("%s.%s.expandedSize", tabs.preferencePrefix, preferenceName);
    }
    
    /**
     * Overridden to unsubscribe preference changes
     */
    @Override
    public void removeNotify()
    {
        super.removeNotify();
        if (preferences != null)
        {
            // Re-adding the panel does not register it again; loadPreferences must be called again
            // to follow changes.
            preferences.removePreferenceChangeListener(this);
        }
    }
    
    /**
     * <p>Adjust the panel size on preference changes.</p>
     *
     * <p>The size given in the preferences is set to the panel size right now.
     * Changes in the preferences while the panel is reused are taken care of.</p>
     * @param preferences The preferences to use to set the panel layout
     */
    public void loadPreferences(final Preferences preferences)
    {
        int newSizeValue = preferences.getInt(getPreferenceKey(), -1);
        // A missing or non-positive value leaves the size as it is, but the listener below is
        // still registered.
        if (newSizeValue > 0)
        {
            expandedSize = newSizeValue;
            Dimension sz = tabs.resizer.applyIndex(getSize(), expandedSize);
            setPreferredSize(sz);
            setSize(sz);
            tabs.revalidate();
            tabs.repaint();
        }
    
        // Only one Preferences instance is followed; the listener on the previous one is removed
        // first.
        if (this.preferences != null)
        {
            this.preferences.removePreferenceChangeListener(this);
        }
        
        preferences.addPreferenceChangeListener(this);
        this.preferences = preferences;
    }
    
    /**
     * Saves the current size to the preferences
     */
    public void savePreferences(final Preferences preferences)
    {
        if (expandedSize > 0)
        {
            preferences.putInt(getPreferenceKey(), expandedSize);
        }
    }
    
    /**
     * Called after the preferences have changed.
     */
    @Override
    public void preferenceChange(final PreferenceChangeEvent evt)
    {
        String key = evt.getKey();
        // Events for other keys are ignored.
        if (getPreferenceKey().equals(key))
        {
            try
            {
                // A removed key yields a null new value, which makes parseInt throw the caught
                // NumberFormatException.
                int i = Integer.parseInt(evt.getNewValue());
                if (i != expandedSize)
                {
                    // The layout is not changed here; the new value takes effect the next time
                    // setExpanded restores the panel from a hidden state.
                    expandedSize = i;
                }
            }
            catch (NumberFormatException e)
            {
                Debug.debug(e);
            }
        }
    }
}
