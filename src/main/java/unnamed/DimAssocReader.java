/*
 * Reads a dimension association. It reads an owner block reference and a set of point-reference
 * flags. For each flagged point reference it then reads a chain of osnap point records.
 * readAssocPoint reads the subentity block of one record into a ReferenceData: its references,
 * type, index and names.
 */
package unnamed;

import de.torrino.ac.database.DimAssoc;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.Iterables;

/**
 * {@link DimAssoc}  reader for DWG.
 */
class DimAssocReader extends DxfObjectReaderBase<DimAssoc> {

    /** {@inheritDoc} */
    @Override
    protected DimAssoc createObject(DwgReader reader) {
        return reader.newDimAssoc();
    }

    /** {@inheritDoc} */
    @Override
    protected void readFields(DwgReader reader, ReadContext readContext, DimAssoc assoc) {
        final long handle = assoc.getHandle().getValue();
        reader.printLine("// Start of DIMASSOC data: " + reader.getStreamPosition());

        // The first reference names the owner block and is handed to setOwnerBlock.
        reader.resolveReference(handle, to -> reader.setOwnerBlock(assoc, to));
        // The int is decoded into a set of PointReference values. Only the point references in
        // that set have data in the stream.
        final Iterables flags = DimAssoc.PointReference.setOf(reader.readInt());

        assoc.setStoreNames(reader.readBit());
        assoc.setOrientation(DimAssoc.Orientation.fromCode(reader.readRawChar(), assoc.getOrientation()));

        // Iterating values() fixes the order in which the point chains are read, so that order
        // must match the stream.
        for (DimAssoc.PointReference pref : DimAssoc.PointReference.values()) {
            if (flags.contains(pref)) {

                DimAssoc.OsnapPointRef map;
                // Each pass adds one point to the same point reference. The loop repeats while the
                // trailing bit is set, so a flagged reference always gets at least one point.
                do {
                    map = assoc.addPoint(pref);
                    final String dxfClass = reader.readStringB();
                    // The class name is checked only by assert. With assertions disabled, any
                    // string is accepted.
                    assert "AcDbOsnapPointRef".equals(dxfClass);
                    map.setOsnapMode(DimAssoc.OsnapMode.fromCode(reader.readRawChar(), DimAssoc.OsnapMode.None));

                    readAssocPoint(reader, assoc, map.getOsnapMode(), map.getSubentityRef());

                    map.setDistance(reader.readDouble());

                    map.setPoint(reader.readPoint3dDouble());

                    // Intersection snap modes carry a second subentity block, which is read into
                    // the second reference.
                    if (map.getOsnapMode().isIntersectionFlag()) {
                        readAssocPoint(reader, assoc, map.getOsnapMode(), map.getSecondRef());
                    }
                    // Another point follows if this bit is set
                    map.setFlagIgnored(!reader.readBit());
                } while (!map.isFlagIgnored());
            }
        }
    }

    /**
     * Reads one subentity block. When data is null, the block is still consumed so that the stream
     * stays aligned, but nothing is stored.
     */
    private static void readAssocPoint(DwgReader reader, DimAssoc assoc, DimAssoc.OsnapMode osnapMode, DimAssoc.OsnapPointRef.ReferenceData data) {
        final long handle = assoc.getHandle().getValue();
        short numTrioRef = reader.readRawShort();
        for (int i = 0; i < numTrioRef; i++) {
            reader.resolveReference(handle, to -> {
                if (data != null) {
                    data.getPoints().add(to);
                }
            });
        }
        // With zero references, the block ends here if the reader has large handles, lacks the
        // section flag, or the mode is None. Otherwise the type, index and names follow even when
        // there are no references.
        if (numTrioRef == 0
                && (reader.hasLargeHandle() || !reader.hasSectionFlag() || osnapMode == DimAssoc.OsnapMode.None)) {
            return;
        }

        // A subentity code that fromCode does not map keeps the current type.
        short subentityType = reader.readRawShort();
        if (data != null) {
            data.setSubentityType(DimAssoc.SubentityType.fromCode(subentityType, data.getSubentityType()));
        }

        int mainSubentityRef = reader.readInt();
        if (data != null) {
            data.setIndex(mainSubentityRef);
        }

        short numTrioText = reader.readRawShort();
        // A negative name count skips the loop, just as zero does.
        for (int i = 0; i < numTrioText; i++) {
            String s = reader.readStringB();
            if (data != null) {
                data.getNames().add(s);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getDxfName() {
        return "DIMASSOC";
    }

    /** {@inheritDoc} */
    @Override
    public Integer getTypeCode() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public String getClassName() {
        return "AcDbDimAssoc";
    }
}
