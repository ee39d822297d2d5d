package de.torrino.ac.view.swing.standard;

import de.torrino.ac.view.standard.SymbolPalette;
import de.torrino.ac.view.standard.ViewSettings;
import de.torrino.util.BackgroundTask;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import unnamed.TaskScheduler;
import unnamed.ThreadPriority;

/**
 * Lists the symbols of a palette (the views and layouts of a drawing) with small pictures;
 * choosing one selects it in the palette. The pictures are drawn by background tasks.
 */
public class ViewBrowserPanel extends JPanel implements SymbolPalette.PaletteListener {

    /** The size of the pictures in pixels. */
    private static final int ICON_SIZE = 64;

    private final TaskScheduler tasks;
    private final Object owner;
    private final Color background;
    private final DefaultListModel<SymbolPalette.Symbol> symbols = new DefaultListModel<>();
    private final JList<SymbolPalette.Symbol> list = new JList<>(symbols);
    private final Map<SymbolPalette.Symbol, ImageIcon> icons = new HashMap<>();
    private SymbolPalette palette;
    /**
     * True while the list follows the palette's selection, so the selection listener does not pass
     * that change back to the palette.
     */
    private boolean updating;

    /**
     * Creates the panel.
     *
     * @param tasks    the queue that draws the pictures
     * @param owner    the owner the picture tasks are marked with
     * @param settings gives the background color of the pictures
     * @param palette  the palette to show, may be null
     */
    public ViewBrowserPanel(TaskScheduler tasks, Object owner, ViewSettings settings, SymbolPalette palette) {
        super(new BorderLayout());
        this.tasks = tasks;
        this.owner = owner;
        // Without settings the pictures are drawn on white.
        this.background = settings != null ? settings.getBackgroundColor() : Color.white;
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                final SymbolPalette.Symbol symbol = (SymbolPalette.Symbol) value;
                super.getListCellRendererComponent(l, symbol.getName(), index, isSelected, cellHasFocus);
                // Null until this symbol's picture task has finished, so the cell first shows only
                // the name.
                setIcon(icons.get(symbol));
                setEnabled(symbol.isSelectable());
                return this;
            }
        });
        list.addListSelectionListener(e -> {
            final SymbolPalette.Symbol chosen = list.getSelectedValue();
            // Adjusting events, changes made by symbolSelected and symbols that cannot be selected
            // are not passed to the palette.
            if (!updating && !e.getValueIsAdjusting() && ViewBrowserPanel.this.palette != null && chosen != null && chosen.isSelectable()) {
                ViewBrowserPanel.this.palette.setSelected(chosen);
            }
        });
        add(new JScrollPane(list), BorderLayout.CENTER);
        // setPalette calls changed, which fills the list for the first time.
        setPalette(palette);
    }

    /**
     * Shows the symbols of another palette; null shows none.
     */
    public void setPalette(SymbolPalette newPalette) {
        // The listener moves to the new palette, so the old one no longer refreshes this panel.
        if (palette != null) {
            palette.removeListener(this);
        }
        palette = newPalette;
        if (palette != null) {
            palette.addListener(this);
        }
        changed();
    }

    @Override
    public void symbolSelected(SymbolPalette.Symbol selected) {
        updating = true;
        try {
            list.setSelectedValue(selected, true);
        } finally {
            updating = false;
        }
    }

    @Override
    public void changed() {
        // Drops the queued picture tasks marked with the owner before the lists are cleared.
        tasks.removeByMark(owner);
        symbols.clear();
        icons.clear();
        if (palette == null) {
            return;
        }
        for (final SymbolPalette.Symbol symbol : palette.getSymbols()) {
            symbols.addElement(symbol);
            tasks.submit(ThreadPriority.Low, owner, new BackgroundTask() {
                private BufferedImage image;

                @Override
                protected void execute() {
                    // Runs in the background; a null image adds no icon, so the entry keeps only
                    // its name.
                    image = symbol.render(ICON_SIZE, background);
                }

                {
                    setFinishHandler(task -> {
                        if (image != null) {
                            icons.put(symbol, new ImageIcon(image));
                            list.repaint();
                        }
                    });
                }
            });
        }
        // After refilling, the list shows the palette's selection again without sending it back.
        symbolSelected(palette.getSelected());
    }
}
