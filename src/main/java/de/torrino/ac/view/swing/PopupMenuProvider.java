/*
 * Supplies a popup menu for a mouse event, and PopupMouseAdapter shows that menu at the event's
 * position on its component. The adapter checks both press and release because platforms differ in
 * which of the two is the popup trigger. With no source set, or when the source returns a null
 * menu, nothing is shown.
 */
package de.torrino.ac.view.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public interface PopupMenuProvider {

    JPopupMenu getPopupMenu(MouseEvent e);

    public static class PopupMouseAdapter extends MouseAdapter {
        private PopupMenuProvider popupSource;

        public PopupMouseAdapter() {
            this(null);
        }

        public PopupMouseAdapter(PopupMenuProvider popupSource) {
            this.popupSource = popupSource;
        }

        public void setPopupSource(PopupMenuProvider popupSource) {
            this.popupSource = popupSource;
        }

        private void showPopup(MouseEvent e) {
            if (popupSource != null && e.isPopupTrigger()) {
                JPopupMenu menu = popupSource.getPopupMenu(e);
                if (menu != null) {
                    menu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }
    }
}
