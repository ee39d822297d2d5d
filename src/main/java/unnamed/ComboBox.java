package unnamed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A combo box whose items are resource keys, shown with their localized texts.
 */
public class ComboBox extends JComboBox<String> {
    private static final long serialVersionUID = 1L;

    public ComboBox() {
        setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                // The model keeps keys and only the drawn text is localized. A null item is drawn
                // as null, not looked up.
                return super.getListCellRendererComponent(list, value == null ? null : Label.localize(value.toString()),
                                                          index, isSelected, cellHasFocus);
            }
        });
    }

    /**
     * Add an item by its resource key.
     *
     * @param key resource key
     */
    public void addItemKey(String key) {
        // The key itself is stored. Localization happens only when the item is drawn.
        addItem(key);
    }

    /**
     * Get the resource key of an item.
     *
     * @param index index of the item
     * @return resource key
     */
    public String getItemKeyAt(int index) {
        return getItemAt(index);
    }

    /**
     * Get the resource key of the selected item.
     *
     * @return resource key, or {@code null} without selection
     */
    public String getSelectedItemKey() {
        // The selected item is a key; null when nothing is selected.
        return (String) getSelectedItem();
    }
}
