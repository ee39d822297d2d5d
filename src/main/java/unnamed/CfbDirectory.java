/*
 * Loads every directory entry of a compound document by following the directory's sector chain
 * through document.fat, then turns the flat entry list into a tree of nodes. Within each storage,
 * the children form a binary tree linked by sibling indexes: collectEntries flattens that tree,
 * and buildChildren recursively files each child under its name in a case-insensitive map. Entry 0
 * becomes the root. findNode walks those maps along a slash-separated path, and getPaths lists one
 * path for each leaf.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

public class CfbDirectory {

    /**
     * Entries are kept in file order, because child, leftSibling and rightSibling are indexes into
     * this list, with -1 meaning none.
     */
    private final List<DirectoryEntry> entries = new ArrayList<>();
    final DirectoryNode root;

    CfbDirectory(CompoundDocument document) {
        int sectorId = document.header.firstDirectorySector;
        while (sectorId != -2) { // -2 ends the sector chain
            document.seekSector(sectorId);
            // Each entry occupies 128 bytes, so a 512-byte sector yields 4 entries and a 4096-byte
            // sector yields 32, read back to back from the start of the sector.
            int entriesPerSector = document.sectorSize() / 128;
            for (int i = 0; i < entriesPerSector; ++i) {
                DirectoryEntry e = new DirectoryEntry(document);
                entries.add(e);
            }
            // The fat value at the current sector's index names the next directory sector.
            sectorId = document.fat.values[sectorId];
        }
        // Entry 0 is taken as the root, with no parent, and is linked back to its node before
        // buildChildren fills in the whole tree below it.
        root = new DirectoryNode(entries.get(0), null);
        entries.get(0).node = root;
        buildChildren(root);
    }

    /**
     * Works depth first, so each child's subtree is complete before the child goes into its
     * parent's map. Two siblings whose names are equal ignoring case share one key, and the one
     * visited later replaces the earlier one.
     */
    private void buildChildren(DirectoryNode node) {
        for (DirectoryEntry e : getChildren(node.entry)) {
            DirectoryNode child = new DirectoryNode(e, node);
            buildChildren(child);
            node.children.put(child.entry.name, child);
        }
    }

    /**
     * Returns one slash-joined path for each leaf, ordered by the case-insensitive name order of
     * each map. The root's name is left out, so paths start with a slash, and a root with no
     * children yields a single empty string.
     */
    List<String> getPaths() {
        LinkedList<String> entries = new LinkedList<>();
        collectPaths(root, "", entries);
        return entries;
    }

    private void collectPaths(DirectoryNode node, String currentPath, Collection<String> entries) {
        // Any node without children ends a path, whether it is an empty storage or a stream.
        if (node.children.isEmpty()) {
            entries.add(currentPath);
        } else {
            for (DirectoryNode child : node.children.values()) {
                collectPaths(child, currentPath + "/" + child.entry.name, entries);
            }
        }
    }

    /**
     * An entry's child field points only to the top of its sibling tree, and every other child is
     * reached through the left and right links.
     */
    private Collection<DirectoryEntry> getChildren(DirectoryEntry entry) {
        if (entry.child == -1) return Collections.emptyList();
        LinkedList<DirectoryEntry> children = new LinkedList<>();
        collectEntries(entry.child, children);
        return children;
    }

    /**
     * Walks in pre-order, adding the entry itself, then its left subtree, then its right subtree,
     * and stops a branch at index -1.
     */
    private void collectEntries(int root, Collection<DirectoryEntry> entries) {
        if (root == -1) return;
        DirectoryEntry rootEntry = this.entries.get(root);
        entries.add(rootEntry);
        collectEntries(rootEntry.leftSibling, entries);
        collectEntries(rootEntry.rightSibling, entries);
    }

    /**
     * Splitting "/A/B" gives "", "A" and "B", so only a path that starts with a slash passes the
     * first check. Each later name is looked up in the current node's map, and the method returns
     * null as soon as a name is missing.
     */
    public DirectoryNode findNode(String path) {
        String[] split = path.split(Pattern.quote("/"));
        if (!split[0].isEmpty()) // must be absolute path fx "/SomeStorage/SomeSubStorage/SomeStream"
            return null;

        DirectoryNode current = root;
        for (int i = 1; i < split.length; i++) {
            String name = split[i];
            // entry name comparison is case insensitive
            current = current.children.get(name);
            if (current == null) break;
        }
        return current;
    }

    /**
     * The order matters because the entry's type byte is used as an index into values(), so 0 is
     * Invalid and 5 is Root.
     */
    public enum EntryType {
        Invalid,
        Storage,
        Stream,
        LockBytes,
        Property,
        Root
    }

    /**
     * Indexed by the colour byte, so 0 is Red and 1 is Black.
     */
    private enum NodeColor {
        Red,
        Black
    }

    /**
     * The constructor reads one entry from the document buffer's current position and leaves the
     * buffer at the start of the next entry.
     */
    public class DirectoryEntry {
        final String name;
        final int nameLength;
        final EntryType type;
        final NodeColor color;
        final int leftSibling;
        final int rightSibling;
        final int child;

        final UUID clsid;
        final int stateBits;
        final long creationTime;
        final long modifiedTime;

        final int startSector;
        final int size;
        final short flags;

        private DirectoryNode node;

        DirectoryEntry(CompoundDocument document) {
            StringBuilder sb = new StringBuilder(32);
            boolean end = false;
            // All 32 UTF-16 characters are always read, so the buffer advances 64 bytes even for
            // short names; characters after the first zero are dropped.
            for (int n = 0; n < 32; n++) {
                char c = document.buffer.getChar();
                if (!end) {
                    if (c == 0) {
                        end = true;
                    } else {
                        sb.append(c);
                    }
                }
            }
            name = sb.toString();
            nameLength = document.buffer.getShort();
            // A type or colour byte outside the enum's range, including a negative one, throws
            // ArrayIndexOutOfBoundsException.
            type = EntryType.values()[document.buffer.get()];
            color = NodeColor.values()[document.buffer.get()];
            leftSibling = document.buffer.getInt();
            rightSibling = document.buffer.getInt();
            child = document.buffer.getInt();
            clsid = BinaryReader.readGuid(document.buffer);
            stateBits = document.buffer.getInt();
            creationTime = document.buffer.getLong();
            modifiedTime = document.buffer.getLong();
            startSector = document.buffer.getInt();
            size = document.buffer.getInt();
            flags = document.buffer.getShort();
            // Consumes the last two bytes of the entry without keeping them.
            document.buffer.getShort();
        }

        public EntryType getType() {
            return type;
        }

        public UUID getClsid() {
            return clsid;
        }

        public int getSize() {
            return size;
        }

        @Override
        public String toString() {
            return String.format("%s (%s, %d bytes)", BinaryReader.escape(name), type, size);
        }

    }

    /**
     * A tree node that wraps one entry and its parent; its children are keyed by name ignoring
     * case and iterate in that order.
     */
    public static class DirectoryNode {
        final DirectoryEntry entry;
        final DirectoryNode parent;
        final Map<String, DirectoryNode> children = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        public DirectoryNode(DirectoryEntry entry, DirectoryNode parent) {

            this.entry = entry;
            this.parent = parent;
        }

    }
}
