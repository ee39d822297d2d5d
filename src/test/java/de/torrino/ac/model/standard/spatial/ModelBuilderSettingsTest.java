package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import de.torrino.ac.database.DisplayFlag;
import de.torrino.ac.database.Hatch;
import de.torrino.ac.model.standard.ModelSettings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import de.torrino.cad.LoadOption;
import unnamed.Bounds3DBuilder;
import unnamed.SampleSettings;
import unnamed.Transform;

class ModelBuilderSettingsTest
{
    /** The settings as the viewer hands them on, with the three that decide how curves and proxies are drawn. */
    private static ModelSettings settings(final int circleSegments, final SampleSettings curveSampling, final boolean proxyGraphics)
    {
        // Every other setting is fixed, so runs differ only in the three arguments.
        return new ModelSettings(circleSegments, true, true, true, true, 0, 0, Hatch.MAX_HATCH_LINES, DisplayFlag.allFlags,
                true, true, proxyGraphics, true, curveSampling, null, 0);
    }

    /**
     * Builds a one-entity drawing with the given settings and returns the bounds of its first
     * element.
     */
    private static Bounds3DBuilder bounds(final ModelSettings settings, final String... entity) throws Exception
    {
        final String dxf = "0\nSECTION\n2\nENTITIES\n" + String.join("\n", entity) + "\n0\nENDSEC\n0\nEOF\n";
        return ModelBuilderTest.build(dxf, settings).get(0).computeDefault(Transform.IDENTITY, null);
    }

    @Test
    void drawsACircleWithTheArcSmoothnessSegments() throws Exception
    {
        // Six segments from angle 0 keep the top corners at 50 * sin(60°) below the circle's top.
        final Bounds3DBuilder circle = bounds(settings(6, null, true),
                "0", "CIRCLE", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "40", "50.0");
        assertEquals(50 * Math.sin(Math.PI / 3), circle.getMax().getY(), 1e-9);
    }

    @Test
    void samplesASplineByTheCurveAccuracy() throws Exception
    {
        final String[] bezier = {"0", "SPLINE", "8", "0", "100", "AcDbEntity", "100", "AcDbSpline", "70", "8", "71", "3",
                "72", "8", "73", "4", "74", "0", "40", "0.0", "40", "0.0", "40", "0.0", "40", "0.0",
                "40", "1.0", "40", "1.0", "40", "1.0", "40", "1.0", "10", "0.0", "20", "0.0", "30", "0.0",
                "10", "0.0", "20", "10.0", "30", "0.0", "10", "10.0", "20", "10.0", "30", "0.0", "10", "10.0", "20", "0.0", "30", "0.0"};
        // One point for its single segment leaves the straight chord; more points reach the curve's top at 7.5.
        assertEquals(0, bounds(settings(108, SampleSettings.fromInt(1), true), bezier).getMax().getY(), 1e-9);
        assertEquals(7.5, bounds(settings(108, SampleSettings.fromInt(64), true), bezier).getMax().getY(), 1e-3);
    }

    @Test
    void drawsAProxyEntityFromItsProxyGraphicsWhenAsked() throws Exception
    {
        // 116 bytes in all. The 8-byte header holds the total length and a command count of 1.
        // Then comes one 108-byte command: its length, type 6, a point count of 4, and four points
        // of 24 bytes each.
        final ByteBuffer graphics = ByteBuffer.allocate(116).order(ByteOrder.LITTLE_ENDIAN);
        graphics.putInt(116).putInt(1).putInt(108).putInt(6).putInt(4);
        // The last corner repeats the first, so the triangle is closed.
        for (final double[] corner : new double[][] {{0, 0}, {10, 0}, {5, 8}, {0, 0}}) {
            graphics.putDouble(corner[0]).putDouble(corner[1]).putDouble(0);
        }
        // Group 92 holds the byte length of the graphics, 116, and group 310 holds the bytes as
        // upper case hex.
        final String[] proxy = {"0", "ACAD_PROXY_ENTITY", "5", "1F", "100", "AcDbEntity", "8", "0", "100", "AcDbProxyEntity",
                "90", "498", "91", "500", "92", "116", "310", HexFormat.of().withUpperCase().formatHex(graphics.array()),
                "93", "0", "94", "0", "95", "0", "70", "0"};
        final Bounds3DBuilder triangle = bounds(settings(108, null, true), proxy);
        assertEquals(10, triangle.getMax().getX(), 1e-9);
        assertEquals(8, triangle.getMax().getY(), 1e-9);
        // With proxy graphics turned off, nothing is drawn, so the bounds never become valid.
        assertFalse(bounds(settings(108, null, false), proxy).isValid());
    }

    /** Proxy graphics as ProxyDataReader reads them: total length, command count, then the commands. */
    private static String proxyGraphics(final ByteBuffer... commands)
    {
        // The 8 header bytes hold the total length and the command count.
        int length = 8;
        for (final ByteBuffer command : commands) {
            // This uses capacity, not position. Each command is allocated at its exact length, and
            // any byte not written is copied as zero.
            length += command.capacity();
        }
        final ByteBuffer graphics = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN).putInt(length).putInt(commands.length);
        for (final ByteBuffer command : commands) {
            // array() yields the whole backing array whatever the buffer's position, so no flip is
            // needed.
            graphics.put(command.array());
        }
        return HexFormat.of().withUpperCase().formatHex(graphics.array());
    }

    /** A command of the type: its length with its 8 header bytes, its type, and room for its body. */
    private static ByteBuffer command(final int type, final int bodyLength)
    {
        // The length includes its own 8 header bytes. The returned buffer is positioned after the
        // type, ready for the body.
        return ByteBuffer.allocate(8 + bodyLength).order(ByteOrder.LITTLE_ENDIAN).putInt(8 + bodyLength).putInt(type);
    }

    /** A polyline command through the points x, y of the plane z = 0. */
    private static ByteBuffer polyline(final double... xy)
    {
        // The body is a 4-byte point count followed by 24 bytes per point. Each point uses two
        // values of xy, hence 12 bytes per value; three points give 4 + 72 = 76.
        final ByteBuffer polyline = command(6, 4 + xy.length * 12).putInt(xy.length / 2);
        for (int i = 0; i < xy.length; i += 2) {
            polyline.putDouble(xy[i]).putDouble(xy[i + 1]).putDouble(0);
        }
        return polyline;
    }

    @Test
    void drawsAProxyCircleRoundItsCentre() throws Exception
    {
        // Type 2 holds a centre (30,30,0), a radius of 12 and a normal (0,0,1), 56 bytes in all.
        // The x range is 30 - 12 = 18 to 42.
        final ByteBuffer circle = command(2, 56).putDouble(30).putDouble(30).putDouble(0).putDouble(12)
                .putDouble(0).putDouble(0).putDouble(1);
        final String graphics = proxyGraphics(circle);
        // The graphics are hex with two characters per byte, so half the string length is the byte
        // count for group 92.
        final Bounds3DBuilder bounds = bounds(settings(108, null, true), "0", "ACAD_PROXY_ENTITY", "100", "AcDbEntity", "8", "0",
                "100", "AcDbProxyEntity", "92", String.valueOf(graphics.length() / 2), "310", graphics);
        assertEquals(18, bounds.getMin().getX(), 1e-9);
        assertEquals(42, bounds.getMax().getX(), 1e-9);
    }

    @Test
    void drawsAnOpenProxyPolylineApartFromTheNextOutline() throws Exception
    {
        // An open three-point polyline and a closed four-point one; each must become its own child
        // rather than one joined outline.
        final String graphics = proxyGraphics(polyline(10, 70, 30, 90, 50, 70), polyline(75, 90, 90, 70, 60, 70, 75, 90));
        // An entity of the unknown type MYSHAPE that carries only common entity codes and the
        // proxy graphics.
        final String dxf = String.join("\n", "0", "SECTION", "2", "ENTITIES", "0", "MYSHAPE", "100", "AcDbEntity", "8", "0",
                "92", String.valueOf(graphics.length() / 2), "310", graphics, "0", "ENDSEC", "0", "EOF", "");
        assertEquals(2, ((SpatialElementGroup) ModelBuilderTest.build(dxf, settings(108, null, true)).get(0)).getChildren().size());
    }

    /** The number of lines an entity drawn from the proxy graphics is made of. */
    private static int lines(final String graphics) throws Exception
    {
        final String dxf = String.join("\n", "0", "SECTION", "2", "ENTITIES", "0", "MYSHAPE", "100", "AcDbEntity", "8", "0",
                "92", String.valueOf(graphics.length() / 2), "310", graphics, "0", "ENDSEC", "0", "EOF", "");
        return ModelBuilderTest.build(dxf, settings(108, null, true)).get(0)
                .measure(SpatialElement.DEFAULT_CONTEXT, new Bounds3DBuilder(), Transform.IDENTITY, null, LoadOption.allOptions);
    }

    @Test
    void drawsAClockwiseProxyArcThroughItsSecondPoint() throws Exception
    {
        // Type 5 takes a start point (20,30), a point (30,40) on the arc and an end point (40,30),
        // giving centre (30,30) and radius 10. Through (30,40) the arc tops out at y 40, while the
        // other arc between the ends never rises above 30.
        final ByteBuffer arc = command(5, 76).putDouble(20).putDouble(30).putDouble(0).putDouble(30).putDouble(40).putDouble(0)
                .putDouble(40).putDouble(30).putDouble(0);
        final String graphics = proxyGraphics(arc);
        final Bounds3DBuilder bounds = bounds(settings(108, null, true), "0", "ACAD_PROXY_ENTITY", "100", "AcDbEntity", "8", "0",
                "100", "AcDbProxyEntity", "92", String.valueOf(graphics.length() / 2), "310", graphics);
        assertEquals(40, bounds.getMax().getY(), 1e-9);
    }

    @Test
    void drawsAProxyPolygonWithItsClosingSide() throws Exception
    {
        // A polyline's bytes with the polygon's type.
        assertEquals(4, lines(proxyGraphics(polyline(60, 60, 90, 60, 90, 90, 60, 90).putInt(4, 7))));
    }

    /** The element of an entity drawn from the proxy graphics. */
    private static SpatialElementGroup proxyElement(final String graphics) throws Exception
    {
        final String dxf = String.join("\n", "0", "SECTION", "2", "ENTITIES", "0", "MYSHAPE", "100", "AcDbEntity", "8", "0",
                "92", String.valueOf(graphics.length() / 2), "310", graphics, "0", "ENDSEC", "0", "EOF", "");
        return (SpatialElementGroup) ModelBuilderTest.build(dxf, settings(108, null, true)).get(0);
    }

    @Test
    void drawsAProxyTextAsATextFromItsStartPointAlongItsDirection() throws Exception
    {
        // "ABC" of height 10 at (50, 50) reading upwards, its letters to the left of its start point.
        final ByteBuffer text = command(10, 100).putDouble(50).putDouble(50).putDouble(0).putDouble(0).putDouble(0).putDouble(1)
                .putDouble(0).putDouble(1).putDouble(0).putDouble(10).putDouble(1).putDouble(0).put("ABC".getBytes());
        // The letters end at byte 99 of the 100-byte body; the last byte stays zero.
        final SpatialElementGroup proxy = proxyElement(proxyGraphics(text));
        assertInstanceOf(TextObject.class, proxy.getChildren().get(0));
        final Bounds3DBuilder bounds = proxy.computeDefault(Transform.IDENTITY, null);
        // Reading along +y, the letters lie toward -x, so x runs from 50 - 10 = 40 to 50.
        assertEquals(40, bounds.getMin().getX(), 1e-9);
        assertEquals(50, bounds.getMax().getX(), 1e-9);
        assertEquals(50, bounds.getMin().getY(), 1e-9);
    }

    @Test
    void drawsAProxyXlineBothWaysAndARayOneWay() throws Exception
    {
        // An xline along y = 90 and a ray up from (50, 70); the bounds reach one unit along each.
        final ByteBuffer xline = command(12, 48).putDouble(50).putDouble(90).putDouble(0).putDouble(60).putDouble(90).putDouble(0);
        // Type 13, a ray from (50,70) towards (50,80).
        final ByteBuffer ray = command(13, 48).putDouble(50).putDouble(70).putDouble(0).putDouble(50).putDouble(80).putDouble(0);
        final Bounds3DBuilder bounds = proxyElement(proxyGraphics(xline, ray)).computeDefault(Transform.IDENTITY, null);
        // The xline reaches one unit each way from x 50. The ray adds nothing below its start at y
        // 70.
        assertEquals(49, bounds.getMin().getX(), 1e-9);
        assertEquals(51, bounds.getMax().getX(), 1e-9);
        assertEquals(70, bounds.getMin().getY(), 1e-9);
    }

    /**
     * A lightweight polyline command through the points x, y: LWPOLYLINE data in DWG bits, open, or
     * closed with the bulges when there are bulges.
     */
    private static ByteBuffer lwPolyline(final double[] bulges, final double... xy)
    {
        // The flags (none, or closed with bulges as a full short), the vertex count as a byte, the bulge count,
        // the first point's raw doubles, each further coordinate as a full double, then each bulge as a full double.
        final StringBuilder bits = new StringBuilder(bulges == null ? "10" : "000001000000000010")
                .append("01").append(String.format("%8s", Integer.toBinaryString(xy.length / 2)));
        if (bulges != null) {
            bits.append("01").append(String.format("%8s", Integer.toBinaryString(bulges.length)));
        }
        for (int i = 0; i < xy.length; i++) {
            bits.append(i < 2 ? "" : "11").append(rawBits(xy[i]));
        }
        for (int i = 0; bulges != null && i < bulges.length; i++) {
            bits.append("00").append(rawBits(bulges[i]));
        }
        // Bits are packed from the top of each byte down, the first into 0x80, and the last byte
        // is padded with zero bits.
        final byte[] data = new byte[(bits.length() + 7) / 8];
        for (int i = 0; i < bits.length(); i++) {
            data[i / 8] |= bits.charAt(i) == '1' ? 0x80 >> i % 8 : 0;
        }
        // The body is a 4-byte data length followed by the data, rounded up to whole ints so the
        // buffer ends up full. For 51 data bytes the body is 4 + 52 = 56 bytes.
        return command(33, 4 + (data.length + 3) / 4 * 4).putInt(data.length).put(data);
    }

    /** The bits of a raw double: its little endian bytes. */
    private static String rawBits(final double value)
    {
        // Long.toBinaryString drops leading zeros, so %64s pads with spaces. A space is not '1',
        // so it packs as a zero bit.
        return String.format("%64s", Long.toBinaryString(Long.reverseBytes(Double.doubleToLongBits(value))));
    }

    @Test
    void drawsEachProxyLightweightPolylineApart() throws Exception
    {
        // One, two and one segments, 4 lines in all; they add up to 4 only if no two polylines are
        // joined.
        assertEquals(4, lines(proxyGraphics(polyline(30, 30, 40, 30), lwPolyline(null, 30, 10, 45, 10, 45, 25),
                lwPolyline(null, 55, 10, 70, 10))));
    }

    @Test
    void drawsAClosedProxyLightweightPolylineWithItsBulgedClosingSideAlongItsArc() throws Exception
    {
        // Two straight sides, then a quarter circle round (90, 65) back to the start: nine steps of ten degrees.
        assertEquals(11, lines(proxyGraphics(lwPolyline(new double[] {0, 0, Math.tan(Math.PI / 8)}, 75, 65, 90, 65, 90, 80))));
    }

    @Test
    void drawsAProxyMeshAndShellByTheirEdges() throws Exception
    {
        // Six points in two rows of three. The mesh is given the counts 2 and 3, and the shell the
        // count 6.
        final double[] grid = {10, 60, 25, 60, 40, 60, 10, 90, 25, 90, 40, 90};
        final ByteBuffer mesh = command(8, 8 + grid.length * 12).putInt(2).putInt(3);
        // After the points come 56 bytes: the face list size, two faces of 1 + 4 ints each, then
        // three ints left at zero.
        final ByteBuffer shell = command(9, 4 + grid.length * 12 + 56).putInt(grid.length / 2);
        for (int i = 0; i < grid.length; i += 2) {
            mesh.putDouble(grid[i]).putDouble(grid[i + 1]).putDouble(0);
            shell.putDouble(grid[i]).putDouble(grid[i + 1]).putDouble(0);
        }
        // Two quads side by side, then no edge, face or vertex data; their shared edge is drawn by each.
        shell.putInt(10).putInt(4).putInt(0).putInt(1).putInt(4).putInt(3).putInt(4).putInt(1).putInt(2).putInt(5).putInt(4);
        // Two rows of two segments plus three columns of one segment give 7 lines.
        assertEquals(7, lines(proxyGraphics(mesh)));
        // Each quad draws all four of its sides, the shared edge included, so the shell gives 8
        // lines.
        assertEquals(8, lines(proxyGraphics(shell)));
    }

    @Test
    void drawsAThreePointProxyArcInATiltedPlane() throws Exception
    {
        // Radius 20 round (50, 60, 0) in the plane of normal (0, -s, s), from angle 0 through 2 to 4.
        final double s = Math.sqrt(0.5);
        final ByteBuffer arc = command(5, 76).putDouble(70).putDouble(60).putDouble(0)
                .putDouble(50 + 20 * Math.cos(2)).putDouble(60 + 20 * s * Math.sin(2)).putDouble(20 * s * Math.sin(2))
                .putDouble(50 + 20 * Math.cos(4)).putDouble(60 + 20 * s * Math.sin(4)).putDouble(20 * s * Math.sin(4));
        final String graphics = proxyGraphics(arc);
        final Bounds3DBuilder bounds = bounds(settings(108, null, true), "0", "ACAD_PROXY_ENTITY", "100", "AcDbEntity", "8", "0",
                "100", "AcDbProxyEntity", "92", String.valueOf(graphics.length() / 2), "310", graphics);
        // Over angles 0 to 4, sin is least at 4, which is short of 3π/2, so the arc's end point is
        // its lowest.
        assertEquals(60 + 20 * s * Math.sin(4), bounds.getMin().getY(), 1e-9);
    }
}
