package de.torrino.ac.model.standard.drawer.export;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes what is drawn to it as a PDF document of one page of the given size in points.
 */
public class PdfDrawer extends PageDrawer {
    private final OutputStream os;

    /**
     * Creates the drawer.
     *
     * @param os     where the document is written; it is not closed
     * @param width  the page width in points
     * @param height the page height in points
     */
    public PdfDrawer(OutputStream os, int width, int height) {
        // Operators in PageDrawer's order; f* is the even-odd fill.
        super(width, height, "m", "l", "c", "h", "f*", "S", "rg", "RG");
        this.os = os;
    }

    @Override
    public void finish() throws IOException {
        // The page is flipped so that y grows downwards as on the screen.
        final byte[] stream = ("1 0 0 -1 0 " + height + " cm\n" + content).getBytes(StandardCharsets.ISO_8859_1);
        // Objects are numbered from 1 in array order, which the references 2 0 R, 3 0 R and 4 0 R
        // rely on; the stream object must stay last.
        final String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Contents 4 0 R /Resources << >> >>",
                "<< /Length " + stream.length + " >>\nstream\n"
        };
        // The whole document is buffered so that offsets count bytes from its start.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; ++i) {
            // Each offset is taken just before its object header, as the xref table needs.
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects[i]);
            if (i == objects.length - 1) {
                out.write(stream);
                write(out, "\nendstream");
            }
            write(out, "\nendobj\n");
        }
        final int xref = out.size();
        // Entry 0 is the free list head; each xref line below is exactly 20 bytes, as the format
        // requires.
        final StringBuilder table = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        out.writeTo(os);
        os.flush();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // ISO_8859_1 writes one byte per character, so byte counts and offsets match the text.
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
