/*
 * Holds fixed byte sequences used as file headers, as interface constants that are implicitly
 * public, static and final. The arrays have different lengths, from 22 to 27 bytes, so any
 * comparison against them has to use each array's own length.
 */
package unnamed;

/**
 * File headers to identify files.
 */
public interface FileHeaders {
    /**
     * This header ends with a zero byte after 0x1A, which the shape and unifont headers do not
     * have.
     */
    byte[] BINARY_DXF = {
            'A', 'u', 't', 'o', 'C', 'A', 'D', ' ',
            'B', 'i', 'n', 'a', 'r', 'y', ' ', 'D', 'X', 'F', '\r', '\n', 0x1A, 0};
    byte[] SHAPES_1_0 = {
            'A', 'u', 't', 'o', 'C', 'A', 'D', '-', '8', '6', ' ',
            's', 'h', 'a', 'p', 'e', 's', ' ', '1', '.', '0', '\r', '\n', 0x1A };
    byte[] SHAPES_1_1 = {
            'A', 'u', 't', 'o', 'C', 'A', 'D', '-', '8', '6', ' ',
            's', 'h', 'a', 'p', 'e', 's', ' ', '1', '.', '1', '\r', '\n', 0x1A};
    /**
     * Two more bytes follow 0x1A here, which makes this header 27 bytes long, against 25 for the
     * unifont header.
     */
    byte[] BIGFONT_1_0 = {
            'A', 'u', 't', 'o', 'C', 'A', 'D', '-', '8', '6', ' ',
            'b', 'i', 'g', 'f', 'o', 'n', 't', ' ', '1', '.', '0' ,'\r', '\n', 0x1A, 0x08, 0x00 };
    byte[] UNIFONT_1_0 = {
            'A', 'u', 't', 'o', 'C', 'A', 'D', '-', '8', '6', ' ',
            'u', 'n', 'i', 'f', 'o', 'n', 't', ' ', '1', '.', '0', '\r', '\n', 0x1A};
    
}
