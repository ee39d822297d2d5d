/*
 * Three header checks. A read drawing lists $ACADVER as a name=value property. A new drawing built
 * from options that report imperial units takes imperial as its measurement. Setting an undefined
 * spline type under the default settings does not throw.
 */
package de.torrino.ac.database;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.DrawingOptions;
import de.torrino.cad.LoaderSettings;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The header variables of a read drawing are listed under their own names. */
class HeaderVariablesTest {

    /**
     * The trailing empty element ends the text with a newline. The ENTITIES section is present but
     * empty.
     */
    private static final String DXF = String.join("\n",
            "0", "SECTION", "2", "HEADER",
            "9", "$ACADVER", "1", "AC1015",
            "0", "ENDSEC",
            "0", "SECTION", "2", "ENTITIES", "0", "ENDSEC", "0", "EOF", "");

    @Test
    void headerVariablesAreListedByName() throws Exception {
        final Drawing drawing = new Drawing(new ByteArrayInputStream(DXF.getBytes(StandardCharsets.US_ASCII)),
                null, null, LoaderSettings.DEFAULT_INSTANCE);
        final List<String> names = new ArrayList<>();
        drawing.getHeader().collectProperties(p -> names.add(p.getName() + "=" + p.getValue()));
        // The supplier prints every collected pair if the assertion fails.
        assertTrue(names.contains("$ACADVER=AC1015"), names::toString);
    }

    @Test
    void aNewImperialDrawingMeasuresInImperialUnits() {
        // A dynamic proxy implements DrawingOptions. It answers getUnits with Imperial and
        // forwards every other call to the default settings by reflection, so only the unit system
        // differs from them.
        final DrawingOptions imperial = (DrawingOptions) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DrawingOptions.class}, (proxy, method, args) -> method.getName().equals("getUnits")
                        ? DrawingOptions.UnitSystem.Imperial : method.invoke(LoaderSettings.DEFAULT_INSTANCE, args));
        final Drawing drawing = Drawing.create(DocumentVersion.DEFAULT, true, null, imperial);
        assertEquals(DrawingOptions.UnitSystem.Imperial, drawing.getHeader().getMeasurement());
    }

    @Test
    void anUndefinedSplineTypeIsToleratedUnderDefaultSettings() {
        final Drawing drawing = Drawing.create(DocumentVersion.DEFAULT, true, null, LoaderSettings.DEFAULT_INSTANCE);
        assertDoesNotThrow(() -> drawing.getHeader().setSplineType(SplineType.Undefined));
    }
}
