package de.torrino.acis;

import unnamed.Entity;

/**
 * An {@link AcisTextWriter} which prefixes written references with {@code $}.
 */
class ReferenceWriter extends AcisTextWriter {

    public ReferenceWriter(int version, boolean writeHeader) {
        super(version, writeHeader);
    }

    @Override
    public void writeRef(Entity entity) {
        // Emits the $ prefix that IndexReference accepts on reading.
        this.buffer.append('$');
        super.writeRef(entity);
    }
}
