/*
 * Wraps an optional DimStyleSource and forwards reads and writes to it. With a null delegate,
 * reads yield null and writes are dropped. On top of the raw Tag lookups it adds typed getters
 * that fall back to 0, null or a given default. It also derives three values: the arrow block, the
 * text height scaled by DIMSCALE, and the text style, resolved by name, then by handle, else the
 * standard style.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;

import unnamed.Tag;

public class DelegatingDimStyleSource implements DimStyleSource {

  private final DimStyleSource delegate;

  public DelegatingDimStyleSource(DimStyleSource delegate) {
    this.delegate = delegate;
  }

  @Override
  public Tag getValue(int index) {
    // A null result here becomes the default value in the typed getters below.
    return this.delegate != null ? this.delegate.getValue(index) : null;
  }

  @Override
  public Tag getValue(String variableName) {
    return this.delegate != null ? this.delegate.getValue(variableName) : null;
  }

  @Override
  public void setValue(String variableName, Tag value) {
    // With no delegate the write is silently ignored.
    if (this.delegate != null) {
      this.delegate.setValue(variableName, value);
    }
  }

  @Override
  public <T extends CopyTarget<T> & NamedEntity> void setValue(String variableName, short code, T holder) {
    if (this.delegate != null) {
      this.delegate.setValue(variableName, code, holder);
    }
  }

  public double getDoubleOrDefault(String variableName, double defaultValue) {
    Tag item = getValue(variableName);
    return asDouble(item, defaultValue);
  }

  /**
   * A missing variable or a null value reads as 0.
   */
  public double getDouble(String variableName) {
    Tag item = getValue(variableName);
    return asDouble(item, 0);
  }

  private static double asDouble(Tag item, double defaultValue) {
    if (item != null) {
      // The tag must hold a Double or null; any other value type makes this cast throw
      // ClassCastException.
      Double value = (Double) item.getValue();
      if (value != null) {
        return value;
      }
    }
    return defaultValue;
  }

  public short getShort(String variableName) {
    Tag item = getValue(variableName);
    return asShort(item, (short) 0);
  }

  private static short asShort(Tag item, short defaultValue) {
    if (item != null) {
      Object value = item.getValue();
      if (value != null) {
        // Any Number is narrowed to short, so an Integer 70000 becomes 4464.
        return ((Number) value).shortValue();
      }
    }
    return defaultValue;
  }

  public String getString(String variableName) {
    Tag item = getValue(variableName);
    return asString(item, null);
  }

  private static String asString(Tag item, String defaultValue) {
    if (item != null) {
      // Returns the tag's string form whatever type its value has.
      return item.getValueString();
    }
    return defaultValue;
  }

  public BlockBegin getArrowBlock(Drawing document) {
    BlockBegin result = null;
    // From V2000 on the variable holds a handle; older versions store a block name in DIMBLK.
    if (document.getVersion().isAtLeast(DocumentVersion.V2000)) {
      // DIMLDRBLK is a handle
      String value = getString("DIMLDRBLK");
      Handle handle = document.getObject(Handle.parseHandle(value));
      // An unresolved handle yields no arrow block.
      if (handle == null) {
        return null;
      }
      result = BlockBegin.getBlockOf(handle);
    } else {
      final String name = getString("DIMBLK");
      if (name != null) {
        result = document.getBlock(name);
      }
    }
    return result;
  }

  public double getScaledTextHeight(Drawing document) {
    // The text height is given by the DIMTXT variable AND
    //  - the used text style
    final TextStyleRecord style;
    final String styleName = getString("DIMTXSTY");
    if (styleName != null) {
      style = document.getTextStyle(styleName);
    } else {
      style = null;
    }
    double height = getDouble("DIMTXT");
    if (style != null) {
      // DIMTXT is passed to the style as its fallback, so the style decides which height is used.
      height = style.getHeightOrDefault(height);
    }

    // Additionally, the text is scaled by the DIMSCALE variable.
    double scale = getDoubleOrDefault("DIMSCALE", 1);
    return height * scale;
  }

  public TextStyleRecord getTextStyle(Drawing document) {
    // DIMTXSTY is a handle or name
    TextStyleRecord result;
    Tag value = getValue("DIMTXSTY");
    if (value != null) {
      String valueString = value.getValueString();
      // Try as name first
      result = document.getTextStyle(valueString);
      if (result != null) {
        return result;
      }
      long handle = Handle.parseHandle(valueString);
      // A zero handle is skipped without a lookup.
      if (handle != 0) {
        Handle obj = document.getObject(handle);
        if (obj != null) {
          result = obj.getObject(TextStyleRecord.class);
          if (result != null) {
            return result;
          }
        }
      }
    }
    // Reached when the variable is missing or when neither lookup finds a text style.
    return document.getStandardTextStyle();
  }
}
