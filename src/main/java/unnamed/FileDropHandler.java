package unnamed;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import de.torrino.util.debug.Debug;

/**
 * Lets files and URLs be dropped onto a component and hands their names on.
 */
public class FileDropHandler extends DropTargetAdapter {
    private final Consumer<List<String>> consumer;

    /**
     * Install a drop handler.
     *
     * @param component component which accepts drops
     * @param consumer  receives the paths of dropped files or the dropped URLs
     */
    public FileDropHandler(Component component, Consumer<List<String>> consumer) {
        this.consumer = consumer;
        // The drop target registers itself with the component. It accepts copy drops and is active
        // from the start.
        new DropTarget(component, DnDConstants.ACTION_COPY, this, true);
    }

    @Override
    public void drop(DropTargetDropEvent event) {
        // Accepted before the data is read, because the transferable may only be read after the
        // drop is accepted.
        event.acceptDrop(DnDConstants.ACTION_COPY);
        final Transferable transferable = event.getTransferable();
        final List<String> names = new ArrayList<>();
        try {
            if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                for (Object file : (List<?>) transferable.getTransferData(DataFlavor.javaFileListFlavor)) {
                    names.add(((File) file).getPath());
                }
            } else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                // URLs and file lists from other programs come as lines of text
                for (String line : transferable.getTransferData(DataFlavor.stringFlavor).toString().split("\\R")) {
                    // Trimmed so that padding does not end up in a name. Blank lines inside the
                    // text still give empty names.
                    names.add(line.trim());
                }
            }
            event.dropComplete(true);
        } catch (Exception e) {
            Debug.error(e);
            event.dropComplete(false);
            return;
        }
        // Reached only when reading succeeded. The list is empty when neither flavor is offered.
        consumer.accept(names);
    }
}
