/*
 * Maps the two annotative flags, scale and position, to one of four constants and converts between
 * those flags and extended entity data. Each constant builds three EedGroup values, under
 * AcadAnnotative, AcadAnnotativeDecomposition and AcadAnnotativeMTextDecomposition. All three
 * share one layout: the string AnnotativeData followed by a nested group holding the scale flag,
 * then the position flag. fromContext and fromXData read that layout back and pick the constant
 * through fromFlags.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.database.CopyTarget;

import unnamed.EedContainer;
import unnamed.EedEntryFactory;
import unnamed.EedGroup;
import unnamed.Lists;
import unnamed.Tag;

/**
 * Possible states of entity annotative data.
 */
@SuppressWarnings({"UnusedDeclaration", "SpellCheckingInspection"})
public enum AnnotativeState {

  /**
   * Scale flag and position flag both unset.
   */
  OffOff(false, false),

  /**
   * Scale flag set, position flag unset.
   */
  OnOff(true, false),

  /**
   * Scale flag unset, position flag set.
   */
  OffOn(false, true),

  /**
   * Scale flag and position flag both set.
   */
  OnOn(true, true);

  /**
   * Scale flag.
   */
  private final boolean scaleFlag;

  /**
   * Position flag.
   */
  private final boolean positionFlag;

  private final EedGroup annotativeXData;

  private final EedGroup decompositionXData;

  private final EedGroup mtextDecompXData;

  // Enum constructors run once per constant at class load, so each constant's three groups are
  // built once and then shared by every user of it.
  AnnotativeState(boolean scaleFlag, boolean positionFlag) {
    this.scaleFlag = scaleFlag;
    this.positionFlag = positionFlag;
    this.annotativeXData = new EedGroup("AcadAnnotative");
    EedEntryFactory.addString(annotativeXData, "AnnotativeData");
    EedContainer eedGroupADI = EedEntryFactory.beginGroup(annotativeXData);
    EedEntryFactory.addBool(eedGroupADI, scaleFlag);
    EedEntryFactory.addBool(eedGroupADI, positionFlag);

    this.decompositionXData = new EedGroup("AcadAnnotativeDecomposition");
    EedEntryFactory.addString(decompositionXData, "AnnotativeData");
    EedContainer eedGroupADI2 = EedEntryFactory.beginGroup(decompositionXData);
    EedEntryFactory.addBool(eedGroupADI2, scaleFlag);
    EedEntryFactory.addBool(eedGroupADI2, positionFlag);

    this.mtextDecompXData = new EedGroup("AcadAnnotativeMTextDecomposition");
    EedEntryFactory.addString(mtextDecompXData, "AnnotativeData");
    EedContainer eedGroupADI3 = EedEntryFactory.beginGroup(mtextDecompXData);
    EedEntryFactory.addBool(eedGroupADI3, scaleFlag);
    EedEntryFactory.addBool(eedGroupADI3, positionFlag);
  }

  public boolean getScaleFlag() {
    return scaleFlag;
  }

  public boolean getPositionFlag() {
    return positionFlag;
  }

  public static AnnotativeState fromFlags(final boolean scale, final boolean position) {
    // Chooses by scale first, then position: fromFlags(true, false) gives OnOff, fromFlags(false,
    // true) gives OffOn.
    return scale ? position ? OnOn : OnOff : position ? OffOn : OffOff;
  }

  public static AnnotativeState fromContext(CopyTarget<?> copyTarget) {
    return fromXData(copyTarget.findXData("AcadAnnotative"));
  }

  public static AnnotativeState fromXData(EedContainer mleaderTag) {
    if (mleaderTag != null) {
      Tag[] mleaderTags = mleaderTag.getCodes(false);
      // Needs at least three codes, the label plus the two flags in constructor order; with fewer,
      // or a null container, the method returns null. The label assert runs only when assertions
      // are enabled.
      if (mleaderTags.length >= 3) {
        assert "AnnotativeData".equals(mleaderTags[0].getString());
        return fromFlags(mleaderTags[1].getBoolean(), mleaderTags[2].getBoolean());
      }
    }
    return null;
  }

  public static AnnotativeState fromContextOrOff(CopyTarget<?> copyTarget) {
    // OffOff is the fallback handed to Lists.orDefault for the null that fromXData gives when it
    // finds no container or too few codes.
    return Lists.orDefault(fromContext(copyTarget), OffOff);
  }


}
