/*
 * Reads, writes and compares the par_int_cur sub-type, which adds two version-gated booleans to
 * the superclass record. The first is stored from FIRST_SURFACE_VERSION on. The second sits inside
 * that check and is stored only from UNKNOWN_FLAG_VERSION on, so files older than either gate
 * leave the fields at false. describe applies the same gates to the version it is given.
 */
package unnamed;

import de.torrino.acis.AcisUtil;
import de.torrino.acis.AcisWriter;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisVersion;

import java.util.Collection;
import java.util.Objects;

/**
 * <p>Parametric Int Curve class.</p>
 *
 * <p>Holds a parameter space curve as an intcurve.
 * Sub-type: <code>par_int_cur</code>.</p>
 * 
 */
public class ParametricIntCurve extends SubPrimitive
{
  /**
   * Threshold for the second flag, built with the shared version encoding so it can be compared
   * directly with the stream version.
   */
  private static final int UNKNOWN_FLAG_VERSION = AcisUtil.encodeVersion(217, 0);

  // Data members
  private boolean firstSurface;
  private boolean unknownFlag;

  @Override
  public String getTypeName(int version)
  {
    return "par_int_cur";
  }

  @Override
  public void read(AcisTokenInput input) throws AcisException
  {
    super.read(input);
    if (input.getVersion() >= FIRST_SURFACE_VERSION)
    {
      // Each boolean is stored as a pair of tokens chosen by its format, so read and write must
      // pass the same format constant for a value to round-trip.
      firstSurface = input.readBoolean(BooleanFormat.SURF2_SURF1);
      if (input.getVersion() >= UNKNOWN_FLAG_VERSION)
      {
        unknownFlag = input.readBoolean(BooleanFormat.FALSE_TRUE);
      }
    }
  }

  @Override
  public void write(AcisWriter output) throws AcisException
  {
    super.write(output);
    if (output.getVersion() >= FIRST_SURFACE_VERSION)
    {
      output.write(BooleanFormat.SURF2_SURF1, firstSurface);
      // This inner gate is reached only when the outer one has passed, which keeps the written
      // tokens in step with what read expects.
      if (output.getVersion() >= UNKNOWN_FLAG_VERSION)
      {
        output.write(BooleanFormat.FALSE_TRUE, unknownFlag);
      }
    }
  }

  @Override
  public Collection<Described<DescribableNode>> getSubIndexes()
  {
    return DescribableNode.NO_REFERENCES;
  }

  @Override
  public AttributeList describe(int version)
  {
    return super.describe(version)
        .addAttributeIf(version >= FIRST_SURFACE_VERSION, "First Surface", firstSurface)
        .addAttributeIf(version >= UNKNOWN_FLAG_VERSION, "Unknown Flag", unknownFlag);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (!(obj instanceof ParametricIntCurve)) return false;
    if (!super.equals(obj)) return false;
    final ParametricIntCurve that = (ParametricIntCurve) obj;
    // Both flags are plain booleans, so exact comparison is enough here.
    return this.firstSurface == that.firstSurface &&
           this.unknownFlag == that.unknownFlag;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), firstSurface, unknownFlag);
  }
}
