/*
 * Holds a law as a rule name plus an optional list of data items, each read and written through
 * LawComponent's type-tagged factory. The rule name "null_law" acts as a marker: when it is
 * present, no item count and no items follow it in the stream, on read or on write. Sub-nodes list
 * each item under its index so the items appear as children.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class Law implements AcisVersion, DescribableNode {

    private String ruleName = "";
    /**
     * On a law built from a stream this stays null when the rule is "null_law" or the count is
     * zero or less; write and getSubIndexes treat null as having no items.
     */
    private List<LawComponent> items;

    /**
     * Creates a new null law without data items.
     */
    public Law() {
        this("null_law");
    }


    /**
     * Creates a new law with rule name `name` and the given data items.
     */
    public Law(String name, LawComponent... items) {
        this.ruleName = name;
        // With no items an empty LinkedList is used; otherwise the items are copied into a new
        // ArrayList.
        this.items = items.length == 0 ? new LinkedList<>() : new ArrayList<>(Lists.asList(items));
    }

    public Law(AcisTokenInput input) throws AcisException {
        read(input);
    }

    /**
     * Reads the law rule name and - if present in the data stream - all items
     */
    @Override
    public void read(AcisTokenInput input) throws AcisException {
        ruleName = input.readString();
        if ("null_law".equals(ruleName)) {
            return;
        }
        int itemCount = input.readInt();
        if (itemCount > 0) {
            items = new ArrayList<>();
            for (int i = 0; i < itemCount; ++i) {
                items.add(LawComponent.readLawComponent(input));
            }
        }
    }

    @Override
    public void write(AcisWriter output) throws AcisException {
        // For Law("x", a, b) this writes "x", then 2, then a and b, each with its type name; for
        // the default law only "null_law" is written.
        output.writeSizedString(ruleName);
        if ("null_law".equals(ruleName)) {
            return;
        }
        if (items == null) {
            output.writeInt(0);
        } else {
            output.writeInt(items.size());
            for (LawComponent item : items) {
                LawComponent.writeLawComponent(output, item);
            }
        }
    }

    @Override
    public Collection<Described<CurveBearing>> getAttributes() {
        return CurveBearing.EMPTY_CURVES;
    }

    @Override
    public Collection<Described<DescribableNode>> getSubIndexes() {
        if (items == null) {
            return DescribableNode.NO_REFERENCES;
        }
        Collection<Described<DescribableNode>> nodes = new ArrayList<>(items.size());
        int i = 0;
        for (LawComponent item : items) {
            // Labels count from zero, so the first item is "Data Item 0".
            nodes.add(Described.of(String.format("Data Item %d", i++), item));
        }
        return nodes;
    }

    @Override
    public AttributeList describe(int version) {
        return new AttributeList(getClass(), "<acis-law>")
                .addAttribute("Rule", ruleName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Law)) {
            return false;
        }
        Law law = (Law) o;
        return ruleName.equals(law.ruleName) && Objects.equals(items, law.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ruleName, items);
    }
}
