package de.torrino.acis;

import static de.torrino.acis.AcisUtil.encodeVersion;

import unnamed.Point3;

/**
 * Known ACIS version numbers, together with reading and writing of versioned data.
 */
public interface AcisVersion {

  /**
   * A shared zero-length array, usable as an empty result without allocating.
   */
  Point3[] EMPTY_ENTITIES = new Point3[0];

  /**
   * encodeVersion takes only major and minor numbers, so constants differing only in a third part
   * have equal values. For example, VERSION_1_3 through VERSION_1_3_5 all compare equal and cannot
   * be told apart by >= checks.
   */
  int VERSION_1_1           = encodeVersion(1, 1);

  int VERSION_1_2           = encodeVersion(1, 1);

  int VERSION_1_3           = encodeVersion(1, 3);

  int VERSION_1_3_2         = encodeVersion(1, 3);

  int VERSION_1_3_3         = encodeVersion(1, 3);

  int VERSION_1_3_4         = encodeVersion(1, 3);

  int VERSION_1_3_5         = encodeVersion(1, 3);

  int VERSION_1_4           = encodeVersion(1, 4);

  int VERSION_1_5           = encodeVersion(1, 5);

  int VERSION_1_5_2         = encodeVersion(1, 5);

  int VERSION_1_5_3         = encodeVersion(1, 5);

  int VERSION_1_5_4         = encodeVersion(1, 5);

  int VERSION_1_5_5         = encodeVersion(1, 5);

  int VERSION_1_5_6         = encodeVersion(1, 5);

  int VERSION_1_6           = encodeVersion(1, 6);

  int VERSION_1_6_2         = encodeVersion(1, 6);

  int VERSION_1_6_3         = encodeVersion(1, 6);

  int VERSION_1_5_7         = encodeVersion(1, 5);

  int VERSION_1_6_4         = encodeVersion(1, 6);

  int VERSION_1_7           = encodeVersion(1, 7);

  int VERSION_1_7_2         = encodeVersion(1, 7);

  int VERSION_1_7_3         = encodeVersion(1, 7);

  int VERSION_1_7_4         = encodeVersion(1, 7);

  int VERSION_1_7_5         = encodeVersion(1, 7);

  int VERSION_1_8           = encodeVersion(1, 8);

  int VERSION_1_7_6         = encodeVersion(1, 7);

  int VERSION_2_0           = encodeVersion(2, 0);

  int VERSION_2_0_2         = encodeVersion(2, 0);

  int VERSION_2_1           = encodeVersion(2, 1);

  int VERSION_2_2           = encodeVersion(2, 2);

  int VERSION_2_2_2         = encodeVersion(2, 2);

  int VERSION_2_2_3         = encodeVersion(2, 2);

  int VERSION_2_2_4         = encodeVersion(2, 2);

  int VERSION_2_2_5         = encodeVersion(2, 2);

  int VERSION_3_0           = encodeVersion(3, 0);

  int VERSION_2_1_2         = encodeVersion(2, 1);

  int VERSION_3_0_2         = encodeVersion(3, 0);

  int VERSION_3_0_3         = encodeVersion(3, 0);

  int VERSION_4_0           = encodeVersion(4, 0);

  int VERSION_4_0_2         = encodeVersion(4, 0);

  int VERSION_4_0_3         = encodeVersion(4, 0);

  int VERSION_4_0_4         = encodeVersion(4, 0);

  int VERSION_4_0_5         = encodeVersion(4, 0);

  int VERSION_4_0_6         = encodeVersion(4, 0);

  int VERSION_5_0           = encodeVersion(5, 0);

  int VERSION_5_0_2         = encodeVersion(5, 0);

  int VERSION_5_0_3         = encodeVersion(5, 0);

  int VERSION_5_0_4         = encodeVersion(5, 0);

  int VERSION_5_0_5         = encodeVersion(5, 0);

  int VERSION_5_0_6         = encodeVersion(5, 0);

  int VERSION_6_0           = encodeVersion(6, 0);

  int VERSION_5_2           = encodeVersion(5, 2);

  int VERSION_6_0_2         = encodeVersion(6, 0);

  int VERSION_6_0_3         = encodeVersion(6, 0);

  int VERSION_6_0_4         = encodeVersion(6, 0);

  int VERSION_6_0_5         = encodeVersion(6, 0);

  int VERSION_7_0           = encodeVersion(7, 0);

  int VERSION_7_0_2         = encodeVersion(7, 0);

  int VERSION_7_0_3         = encodeVersion(7, 0);

  int VERSION_7_0_4         = encodeVersion(7, 0);

  int VERSION_7_0_5         = encodeVersion(7, 0);

  int VERSION_7_0_6         = encodeVersion(7, 0);

  int VERSION_7_0_7         = encodeVersion(7, 0);

  int VERSION_208_0 = encodeVersion(208, 0);

  int VERSION_212_0 = encodeVersion(212, 0);

  /**
   * The ALT constants are plain aliases with the same value as their base version.
   */
  int VERSION_212_0_ALT = VERSION_212_0;

  int VERSION_215_0 = encodeVersion(215, 0);

  int VERSION_215_0_ALT = VERSION_215_0;

  int VERSION_218_0 = encodeVersion(218, 0);

  /**
   * The version used for newly created documents.
   */
  int DEFAULT_VERSION = encodeVersion(218, 0);

  void read(AcisTokenInput tokens) throws AcisException;

  void write(AcisWriter out) throws AcisException;

}
