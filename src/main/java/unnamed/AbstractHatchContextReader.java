/*
 * Reads the hatch pattern and boundary part of hatch-related context data objects. The inherited
 * field hook hands everything to the static readBoundaries, which other readers can also call.
 * readBoundaries reads in a fixed stream order: the pattern lines, the pattern scale and
 * direction, then a counted list of boundaries. Pattern lines and path geometry are parsed by
 * HatchReader's static helpers, so hatch entities and their context data share one parsing
 * routine.
 */
package unnamed;

import de.torrino.ac.database.CopyTarget;

import de.torrino.ac.db.DbObject;
import de.torrino.ac.database.DbObjectBase;
import de.torrino.ac.database.Hatch.BoundaryFlag;
import de.torrino.ac.database.Hatch.CompoundBoundary;
import de.torrino.ac.database.Hatch.PolylineBoundary;
import de.torrino.ac.db.context.HatchPatternContext;
import de.torrino.ac.db.context.HatchPatternContext.BoundaryTypeOnly;
import de.torrino.ac.db.context.HatchPatternContext.NonPolylineBoundary;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.Iterables;

abstract class AbstractHatchContextReader<T extends DbObjectBase<T, C>, C extends HatchPatternContext<C>> extends ContextDataReader<T, C> {
	@Override
	protected void readFields(DwgReader reader, ReadContext context, CopyTarget<?> owner, C object) {
		readBoundaries(reader, object);
	}

	/** Liest die Randdefinition */
	static <T extends DbObjectBase<T, C>, C extends HatchPatternContext<C>> void readBoundaries(DwgReader reader, C object) {
		int c = DoubleUtil.toUnsigned(reader.readRawShort());
		for (int i = 0; i < c; i++) object.addPatternLine(HatchReader.readPatternDef(reader));
		object.setPatternScale(reader.readDouble());
		object.setPatternDirection(reader.readPoint3dRaw());
		// The boundary count is a plain int, unlike the raw-short pattern line count read above.
		c = reader.readInt();
		for (int i = 0; i < c; i++) {
			Iterables<BoundaryFlag> flags = BoundaryFlag.fromCode(reader.readInt());
			// A set bit means only the flags are stored for this boundary and no path data
			// follows. Otherwise a Polyline or Annotative flag selects a polyline path, and
			// anything else is read as an edge path.
			if (reader.readBit()) {
				BoundaryTypeOnly bto = new BoundaryTypeOnly(flags);
				object.addBoundary(bto);
			} else if (flags.containsAny(new BoundaryFlag[]{BoundaryFlag.Polyline, BoundaryFlag.Annotative})) {
				PolylineBoundary poly = HatchReader.readPolylinePath(reader, flags);
				object.addBoundary(new HatchPatternContext.PolylineBoundary(poly));
			} else {
				CompoundBoundary bnd = HatchReader.readEdgeBoundary(reader, flags);
				object.addBoundary(new NonPolylineBoundary(bnd));
			}
		}
	}
}
