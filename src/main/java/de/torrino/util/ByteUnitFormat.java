package de.torrino.util;

/**
 * Formats byte counts with units.
 */
public enum ByteUnitFormat {
    /** Powers of 1000: kB, MB, GB, ... */
    Base10(1000, "B", "kB", "MB", "GB", "TB", "PB", "EB");

    private final int base;
    private final String[] units;

    ByteUnitFormat(int base, String... units) {
        this.base = base;
        this.units = units;
    }

    /** The count in the largest unit that keeps it at least 1, with one decimal, e.g. {@code 12.3 MB}. */
    public String format(long bytes) {
        double value = bytes;
        int unit = 0;
        // The unit index stops at the last unit, so values beyond EB stay in EB; abs lets negative
        // counts scale as well.
        while (Math.abs(value) >= base && unit < units.length - 1) {
            value /= base;
            unit++;
        }
        // Below one kB the exact count is shown without decimals, e.g. 999 B; 1536 gives 1.5 kB,
        // with the decimal sign of the default locale.
        return unit == 0 ? bytes + " " + units[0] : String.format("%.1f %s", value, units[unit]);
    }
}
