package unnamed;

/**
 * Information about the running Java virtual machine.
 */
public final class JvmInfo {
    private JvmInfo() {
    }

    /**
     * Is this a 64 bit virtual machine?
     *
     * @return {@code true} for 64 bit, {@code false} for 32 bit
     */
    public static boolean is64Bit() {
        final String model = System.getProperty("sun.arch.data.model");
        if (model != null) {
            // On JVMs that set this property it gives "32" or "64". Any other value counts as not
            // 64 bit.
            return "64".equals(model);
        }
        // Used only when the data model property is missing. Names such as "amd64" match. A
        // missing os.arch gives false.
        return System.getProperty("os.arch", "").contains("64");
    }
}
