/*
 * Parses a five-record SAT text. The entities must sit at their record indices, and the $
 * references between them must resolve to those same objects.
 */
package de.torrino.acis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.Face;
import unnamed.Lump;
import unnamed.PlaneSurface;
import unnamed.Shell;

/** Reads a small SAT text through {@link AcisDocument}. */
class AcisDocumentTest {
	/** A version 4.0 body with one lump, one shell and one reversed face on a plane. */
	private static final String SAT = String.join("\n",
			"400 0 1 0",
			"4 test 8 ACIS 4.0 24 Sat Dec 12 14:00:00 2026",
			"1 9.9999999999999995e-007 1e-010",
			"body $-1 $1 $-1 $-1 #",
			"lump $-1 $-1 $2 $0 #",
			"shell $-1 $-1 $-1 $3 $-1 $1 #",
			"face $-1 $-1 $-1 $2 $-1 $4 reversed single #",
			"plane-surface $-1 0 0 1 0 0 1 1 0 0 forward_v I I I I #",
			"End-of-ACIS-data",
			"");

	@Test
	void readsBodyWithOnePlaneFace() throws AcisException {
		final AcisDocument document = AcisDocument.parse(SAT);
		// The first number of the header line is the version, 400 for 4.0.
		assertEquals(400, document.getVersion());
		assertEquals(5, document.getEntityCount());
		// $n refers to record n counting from 0. The lump's $0 is therefore the body, and the
		// face's $2 is the shell. A $-1 reference resolves to null, hence the face's missing loop.
		final Lump lump = (Lump) document.getEntity(1);
		assertSame(document.getEntity(0), lump.getBody());
		final Shell shell = lump.getFirstShell();
		assertSame(document.getEntity(2), shell);
		final Face face = shell.getFirstFace();
		assertSame(document.getEntity(3), face);
		// The keyword reversed in the face record sets this flag.
		assertTrue(face.isNormalReversed());
		assertNull(face.getFirstLoop());
		assertInstanceOf(PlaneSurface.class, document.getEntity(4));
	}
}
