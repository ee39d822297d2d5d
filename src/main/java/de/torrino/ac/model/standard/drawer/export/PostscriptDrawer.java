package de.torrino.ac.model.standard.drawer.export;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes what is drawn to it as an encapsulated PostScript page of the given size in points.
 */
public class PostscriptDrawer extends PageDrawer {
    private final OutputStream os;

    /**
     * Creates the drawer.
     *
     * @param os     where the document is written; it is not closed
     * @param width  the page width in points
     * @param height the page height in points
     */
    public PostscriptDrawer(OutputStream os, int width, int height) {
        // The same operator serves both fill and stroke color.
        super(width, height, "moveto", "lineto", "curveto", "closepath", "eofill", "stroke", "setrgbcolor", "setrgbcolor");
        this.os = os;
    }

    @Override
    public void finish() throws IOException {
        // The page is flipped so that y grows downwards as on the screen.
        final String document = "%!PS-Adobe-3.0 EPSF-3.0\n"
                + "%%BoundingBox: 0 0 " + width + " " + height + "\n"
                + "%%EndComments\n"
                + "gsave\n0 " + height + " translate\n1 -1 scale\n"
                + content
                + "grestore\nshowpage\n%%EOF\n";
        // ISO_8859_1 writes one byte per character.
        os.write(document.getBytes(StandardCharsets.ISO_8859_1));
        os.flush();
    }
}
