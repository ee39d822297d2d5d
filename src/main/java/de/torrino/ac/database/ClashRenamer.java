package de.torrino.ac.database;

import de.torrino.ac.db.BlockTableRecord;

import de.torrino.cad.Drawing;
import unnamed.OrderedPair;

/**
 * A {@link NameClashResolver} which just renames entities for which the name is not allowed.
 */
public class ClashRenamer extends ResolverAdapter {
    /**
     * A {@link NameClashResolver} which just renames entities for which the name is not allowed.
     */
    public ClashRenamer() {
    }

    /**
     * Resolves the clash for a single named object.
     *
     * @param obj the object to resolve the clash for
     * @return the result of the resolution
     */
    @Override
    protected NameClashResolver.ClashResult resolveKind(NamedEntity obj) {
        // NoClash and AllowedClash return at once, and every other kind falls through to renaming.
        switch (obj.getClashKind()) {
            case NoClash:
                return NameClashResolver.ClashResult.NoClash;
            case AllowedClash:
                return NameClashResolver.ClashResult.AllowedClash;
        }

        // Rename till success
        String name = obj.getEntryName();

        // Detect if the name ends with digits ("Foo1"). If so, remove them and use their value plus one as the first rename suffix
        int num = 0;
        // A trailing number is stripped and counting starts one above it. For example, "Foo1"
        // tries "Foo2", "Foo3" and so on, while "Foo" starts at "Foo0".
        if (!name.isEmpty() && Character.isDigit(name.charAt(name.length() - 1))) {
            int p = name.length() - 2;
            while (p >= 0 && Character.isDigit(name.charAt(p))) p--;
            // For a name made only of digits, the whole name is kept and an underscore is added,
            // so "123" first tries "123_0".
            if (p < 0) name = name + "_";
            else {
                num = Integer.parseInt(name.substring(p + 1)) + 1;
                name = name.substring(0, p + 1);
            }
        }
        // This counts up until isClashingWith reports the candidate as free.
        while (obj.isClashingWith(name + num)) {
            num++;
        }
        obj.rename(name + num);
        return NameClashResolver.ClashResult.Renamed;
    }

    protected NameClashResolver.ClashResult resolveStyledClash(NamedEntity obj, Drawing document) {
        switch (obj.getClashKind()) {
            case NoClash:
                return NameClashResolver.ClashResult.NoClash;
            case AllowedClash:
                return NameClashResolver.ClashResult.AllowedClash;
        }

        // Special naming for anonymous blocks
        String name = obj.getEntryName();
        // Anonymous block names starting with "*" are not counted up. They take the block namer's
        // current suffix plus one, so basis "U" with suffix 4 becomes "*U5".
        if (name.startsWith("*")) {
            OrderedPair<String, Integer> basisAndNum = AnonymousBlockNamer.parseName(name);
            String basis;
            if (basisAndNum != null) basis = basisAndNum.first;
            else basis = name.substring(1);
            int num = document.getOrCreateBlocks().getBlockIndex().currentSuffix(basis);
            obj.rename("*" + basis + (num + 1));
            return NameClashResolver.ClashResult.Renamed;

        }
        // fall back to default handling
        return resolveKind(obj);
    }

    @Override
    public NameClashResolver.ClashResult resolveClash(BlockBegin obj) {
        // Only block begins and block records take the anonymous-name path before the default
        // handling.
        return resolveStyledClash(obj, obj.getDrawing());
    }

    @Override
    public NameClashResolver.ClashResult resolveClash(BlockTableRecord obj) {
        return resolveStyledClash(obj, obj.getDrawing());
    }
}
