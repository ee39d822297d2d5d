/*
 * Lists the object snap modes as bit flags, where each constant owns the bit index it is
 * constructed with, from EndPoint at 0 to QuickSnap at 10. Testing, setting and clearing are
 * passed to a BitFlag built by BitFlags.forBit, and fromCode turns an integer mask into the set of
 * modes through Iterables.fromBits. For example, MidPoint owns bit 1 and TangentPoint bit 8.
 */
package de.torrino.ac.database;

import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * The object snap modes.
 */
public enum SnapMode implements BitFlag {
  EndPoint(0),
  MidPoint(1),
  CenterPoint(2),
  SinglePoint(3),
  QuadrantPoint(4),
  IntersectionPoint(5),
  InsertionPoint(6),
  PerpendicularPoint(7),
  TangentPoint(8),
  NearestPoint(9),
  QuickSnap(10);

  public static final Iterables<SnapMode> CODEC = Iterables.ENUM_FLAG_FACTORY.ofEnum(SnapMode.class);
  public static final Iterables<SnapMode> VALUE_SET = Iterables.flagsOf(values());

  private final BitFlag flags;

  SnapMode(int i) {
    // Each constant builds its flag once, from the bit index passed in its declaration.
    flags = BitFlags.forBit(i);
  }

  @Override
  public boolean isSetIn(BitMask value) {
    return flags.isSetIn(value);
  }

  @Override
  public BitMask setIn(BitMask value) {
    return flags.setIn(value);
  }

  @Override
  public BitMask clearIn(BitMask value) {
    return flags.clearIn(value);
  }

  public static Iterables<SnapMode> fromCode(int value) {
    return Iterables.fromBits(value, SnapMode.class);
  }
}
