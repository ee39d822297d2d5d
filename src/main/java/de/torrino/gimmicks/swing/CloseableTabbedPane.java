package de.torrino.gimmicks.swing;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicButtonUI;

import de.torrino.i18n.Messages;

/**
 * This class extends the JTabbedPane by close icons on the tabs
 */
public class CloseableTabbedPane extends JTabbedPane
{
    static {
        // Registered before any TabCloseButton looks up its tooltip text.
        Messages.addResourceBundle("de.torrino.gimmicks.swing.GimmicksSwingResourceBundle");
    }
    
    /**
     * Overridden to install a tab component which shows the tab's
     * title and icon together with a close button.
     *
     * @param title     the title to be displayed in the tab
     * @param icon      the icon to be displayed in the tab
     * @param component the component to be displayed when this tab is clicked
     * @param tip       the tooltip to be displayed for this tab
     * @param index     the position to insert this new tab
     */
    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index)
    {
        super.insertTab(title, icon, component, tip, index);
        // The label reads title and icon from its tab on every call, so setTitleAt and setIconAt
        // need no label update. The overridden setTabComponentAt wraps it in a TabHeaderPanel.
        setTabComponentAt(index, new JLabel()
        {
            @Override
            public String getText()
            {
                // Resolves through the enclosing TabHeaderPanel. The result is -1 while the label
                // is not in a tab yet, hence null.
                int index = indexOfTabComponent(this);
                return index >= 0 ? getTitleAt(index) : null;
            }
    
            @Override
            public Icon getIcon()
            {
                int index = indexOfTabComponent(this);
                return index >= 0 ? getIconAt(index) : null;
            }
        });
    }
    
    /**
     * Overridden to create and add a {@link TabHeaderPanel}
     *
     * @param index     The index where to put the component
     * @param component The component to put
     */
    @Override
    public void setTabComponentAt(int index, Component component)
    {
        // Every non-null component is wrapped together with a close button. Null clears the tab
        // component.
        super.setTabComponentAt(index,
            component == null ? null : new TabHeaderPanel(component));
    }
    
    @Override
    public int indexOfTabComponent(Component tabComponent)
    {
        // Null and the header panels themselves use the default lookup.
        if (tabComponent == null || tabComponent instanceof TabHeaderPanel)
        {
            return super.indexOfTabComponent(tabComponent);
        }
        
        // A component inside a header panel maps to that panel's tab. This lets the inner label
        // find its own index.
        Container parent = tabComponent.getParent();
        if (parent != null && parent instanceof TabHeaderPanel)
        {
            return super.indexOfTabComponent(parent);
        }
        
        return super.indexOfTabComponent(tabComponent);
    }
    
    /**
     * Stateless and shared by all close buttons. It acts only on the event source.
     */
    private static final MouseListener hoverListener = new MouseAdapter()
    {
        @Override
        public void mouseEntered(final MouseEvent e)
        {
            Component component = e.getComponent();
            if (component instanceof TabCloseButton) {
                ((TabCloseButton) component).setHovered(true);
            }
        }
        
        @Override
        public void mouseExited(final MouseEvent e)
        {
            Component component = e.getComponent();
            if (component instanceof TabCloseButton)
            {
                ((TabCloseButton) component).setHovered(false);
            }
        }
    };
    
    private static class TabCloseButton extends JButton
    {
        private boolean hovered;
        
        public TabCloseButton()
        {
            // A fixed basic UI keeps the look and feel's button rendering out of the custom
            // painting. updateUI is emptied so a look-and-feel change keeps this UI.
            setUI(new BasicButtonUI());
            setPreferredSize(new Dimension(15, 15));
            setToolTipText(Messages.getString("btCloseTab-TTT[ACTION]"));
            setFocusable(false);
            setBorder(null);
            setContentAreaFilled(false);
            addMouseListener(hoverListener);
        }
        
        public void setHovered(boolean hovered)
        {
            // Repaints only when the hover state actually changes.
            if (hovered != this.hovered)
            {
                this.hovered = hovered;
                repaint();
            }
        }
        
        @Override
        protected void paintComponent(final Graphics g)
        {
            super.paintComponent(g);
            // A copy, so stroke, color and the antialiasing hint do not leak to the caller. It is
            // disposed in finally.
            final Graphics2D g2 = (Graphics2D)g.create();
            try
            {
                final boolean pressed = getModel().isPressed();
                final int width = getWidth();
                final int height = getHeight();
                if (hovered)
                {
                    g2.setColor(closeBackground);
                    // Hover box inset by 2 pixels. The bevel is light top/left and shadow
                    // bottom/right, swapped while pressed to look sunken.
                    g2.fillRect(2, 2, width - 2 - 2, height - 2 - 2);
                    g2.setColor(pressed ? shadowColor : lightColor);
                    g2.drawLine(2, 2, width - 2 - 1, 2);
                    g2.drawLine(2, 3, 2, height - 2 - 1);
                    g2.setColor(pressed ? lightColor : shadowColor);
                    g2.drawLine(3, height - 2 - 1, width - 2 - 1, height - 2 - 1);
                    g2.drawLine(width - 2 - 1, 3, width - 2 - 1, height - 2 - 2);
                    g2.setColor(closeSymbolColor);
                }
                else
                {
                    g2.setColor(getForeground());
                }
                g2.setStroke(closeStroke);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // Cross size is the smaller side minus 8 pixels of margin and 1 for the stroke. A
                // 15x15 button gives 6, so the cross runs from (4,4) to (10,10). Below 10 pixels
                // nothing is drawn.
                int offset = Math.min(width, height) - 8 - 1;
                if (offset > 0)
                {
                    g2.drawLine( (width - offset) / 2, (height - offset) / 2, (width + offset) / 2, (height + offset) / 2 );
                    g2.drawLine( (width + offset) / 2, (height - offset) / 2, (width - offset) / 2, (height + offset) / 2 );
                }
            }
            finally
            {
                g2.dispose();
            }
        }
        
        @Override
        public void updateUI()
        {
            // nothing to do here
        }
    }

    private static final Stroke closeStroke = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    private static final Color closeSymbolColor = Color.WHITE;
    private static final Color closeBackground = new Color(0xc0, 0, 0);
    private static final Color shadowColor = closeBackground.darker();
    private static final Color lightColor = closeBackground.brighter();
    
    /**
     * <p>This class is the component for the heading of the tab.
     * It shows the component given in the constructor plus a close
     * icon.</p>
     *
     * <p>Clicking the close icon closes the tab the header belongs to.
     */
    private class TabHeaderPanel extends JPanel
    {
        public TabHeaderPanel(final Component contentComponent)
        {
            setLayout(new BorderLayout(4, 0));
            add(contentComponent, BorderLayout.CENTER);
            JButton closeButton = new TabCloseButton();
            closeButton.addActionListener(e -> {
                // The index is looked up at click time because earlier tabs may have been removed
                // meanwhile. It is -1 if this tab is already gone.
                int i = indexOfTabComponent(TabHeaderPanel.this);
                if (i >= 0) removeTabAt(i);
            });
            add(closeButton, BorderLayout.EAST);
            // Transparent so the tab's own background shows behind title and button.
            setOpaque(false);
        }
    }
}
