package de.torrino.util.io;

/**
 * Resource bundle for the IO utilities.
 */
public class IoResourceBundle extends java.util.ListResourceBundle {
	// Register with Messages
	static {
		// This runs once when the class is loaded and registers the bundle name with Messages.
		de.torrino.i18n.Messages.register("de.torrino.util.io.UtilIoResourceBundle");
	}
	
	/**
	 * Default constructor
	 */
	public IoResourceBundle() {
	}

	/**
	 * The IO utilities define no texts of their own yet.
	 */
	@Override
	protected Object[][] getContents() {
		return new Object[0][];
	}

}
