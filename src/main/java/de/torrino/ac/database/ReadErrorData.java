/*
 * Defines a callback that gets a read error as one ReadErrorInfo bundle and returns a boolean
 * result of its handling. The bundle carries the cause, file format, message, category, entity
 * type flags, owning object, raw bytes and a list of detail descriptors, each offering a title,
 * text, suggestion and Swing component for display.
 */
package de.torrino.ac.database;

import de.torrino.util.Iterables;

import java.util.List;

import javax.swing.JComponent;

import unnamed.Lists;

/**
 * Callback used to communicate read errors.
 */
public interface ReadErrorData {
  /**
   * Handle a read error.
   * @param p read error information
   * @return result of the handling
   */
  boolean handleReadError(final ReadErrorInfo p);

  /**
   * Immutable holder: every field is final and is returned as given, including the byte array and
   * the details list.
   */
  public static class ReadErrorInfo {
    private final Throwable cause;
    private final FileFormat format;
    private final String message;
    private final Category location;
    private final Iterables<EntityType> flags;
    private final AbstractDbObject owner;
    private final byte[] data;
    private final List<ErrorDescriptor> details;

    public ReadErrorInfo(final Throwable cause, final FileFormat format, final String message, final Category location, final Iterables<EntityType> flags, final AbstractDbObject owner, final byte[] data, final ErrorDescriptor... details) {
      // Wraps the varargs with Arrays.asList, a fixed-size list backed by the array, so adding or
      // removing details fails.
      this(cause, format, message, location, flags, owner, data, java.util.Arrays.asList(details));
    }

    public ReadErrorInfo(final Throwable cause, final FileFormat format, final String message, final Category location, final Iterables<EntityType> flags, final AbstractDbObject owner, final byte[] data, final List<ErrorDescriptor> details) {
      this.cause = cause;
      this.format = format;
      this.message = message;
      this.location = location;
      this.flags = flags;
      this.owner = owner;
      this.data = data;
      this.details = details;
    }

    public Throwable getCause() {
      return cause;
    }

    /**
     * The file format is returned under the name context.
     */
    public FileFormat getContext() {
      return format;
    }

    public String getMessage() {
      return message;
    }

    public Category getLocation() {
      return location;
    }

    public Iterables<EntityType> getFlags() {
      return flags;
    }

    public byte[] getData() {
      return data;
    }

    public List<ErrorDescriptor> getDetails() {
      return details;
    }

  }

  /**
   * Descriptor of an error detail.
   */
  public static interface ErrorDescriptor {
    /**
     * @return a short title
     */
    String getTitle();

    /**
     * @return the detail text
     */
    String getDetailText();

    /**
     * @return a suggestion
     */
    String getSuggestion();

    /**
     * @return a component
     */
    JComponent getComponent();
  }
}
