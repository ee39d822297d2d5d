/*
 * Base for decoded DWG segments that keep their SegmentHeader; dump puts the header and then the
 * subclass's dumpDetails output into one group titled with the segment type.
 */
package unnamed;

import de.torrino.ac.io.dwg.Dumpable;
import de.torrino.ac.io.dwg.Dumper;

abstract class AbstractSegment implements Dumpable {

    final SegmentHeader header;

    protected AbstractSegment(SegmentHeader header) {
        this.header = header;
    }

    protected abstract void dumpDetails(Dumper dumper);

    @Override
    public void dump(Dumper dumper) {
        dumper.group(String.format("Segment %s", header.segmentType), k -> {
            this.header.dump(k);
            dumpDetails(k);
        });
    }
}
