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

  int VERSION_1_2           = encodeVersion(1, 2);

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
   * Text readers below this version take plain reference numbers.
   */
  int PLAIN_VERSION_LIMIT = VERSION_1_1;

  /**
   * Text readers below this version take references with a {@code $} prefix; from it on strings
   * carry an {@code @} prefix.
   */
  int REFERENCE_VERSION_LIMIT = VERSION_7_0;

  /**
   * Above this version enums and flags are written by name instead of by number.
   */
  int ENUM_NAME_VERSION = VERSION_1_5;

  /**
   * First version with the integer following an entity's attribute reference.
   */
  int EXTRA_VALUE_VERSION = VERSION_7_0;

  /**
   * First version with the pattern reference of topology entities.
   */
  int PATTERN_VERSION = VERSION_7_0;

  /**
   * First version whose bodies reference lumps instead of shells.
   */
  int LUMP_VERSION = VERSION_1_1;

  /**
   * First version with wire references in shells and subshells.
   */
  int WIRE_VERSION = VERSION_1_5;

  /**
   * First version with the subshell reference and containment flag of wires.
   */
  int OUTER_CONTAINMENT_VERSION = VERSION_1_5;

  /**
   * First version with the sidedness flags of faces.
   */
  int DOUBLE_SIDED_VERSION = VERSION_1_5;

  /**
   * First version with the sense of coedges written as a flag instead of an integer.
   */
  int BOOLEAN_FORMAT_SINCE = VERSION_1_3;

  /**
   * First version with the integer following a coedge's loop reference.
   */
  int EXTRA_FIELD_SINCE = VERSION_212_0;

  /**
   * From this version on edges store no parameters, until CONVEXITY_SINCE.
   */
  int INTERVAL_RANGE_START = VERSION_1_1;

  /**
   * First version with edge parameters and convexity.
   */
  int CONVEXITY_SINCE = VERSION_5_0;

  /**
   * First version with parameter ranges after curve data.
   */
  int INTERVAL_VERSION = VERSION_2_1;

  /**
   * First version with the direction flag and parameter ranges of surfaces.
   */
  int DIRECTION_FLAG_VERSION = VERSION_2_1;

  /**
   * First version with the form fields of sub-primitives.
   */
  int FORM_VERSION = VERSION_4_0;

  /**
   * First version with the safe range of sub-primitives.
   */
  int SAFE_RANGE_VERSION = VERSION_5_0;

  /**
   * First version with the trailing integer of sub-primitives.
   */
  int UNKNOWN_INT_VERSION = VERSION_6_0;

  /**
   * First version with the tagged parameter-space curve data.
   */
  int PCURVE_VERSION = VERSION_2_0;

  /**
   * First version with the parameter offset of pcurves.
   */
  int CURVE_OFFSET_VERSION = VERSION_1_5;

  /**
   * First version with the axes of spheres.
   */
  int SPHERE_AXES_VERSION = VERSION_1_6;

  /**
   * First version with the u direction of planes and tori.
   */
  int U_VECTOR_VERSION = VERSION_1_6;

  /**
   * First version with the reversed flag of wrapped spline surfaces.
   */
  int SPLINE_REVERSED_VERSION = VERSION_2_0;

  /**
   * First version with the location kind of vertices.
   */
  int VERTEX_LOCATION_VERSION = VERSION_215_0;

  /**
   * First version with the copy action of name attributes.
   */
  int COPY_ACTION_VERSION = VERSION_5_0;

  /**
   * First version with the draft angle of swept taper surfaces.
   */
  int ANGLE_VERSION = VERSION_7_0;

  /**
   * First version with the common spline approximation of offset, pipe and rotational surfaces, which replaces their own intervals.
   */
  int APPROXIMATION_VERSION = VERSION_5_0;

  /**
   * First version with the blend range and end blends of varying blend surfaces.
   */
  int BLEND_RANGE_VERSION = VERSION_5_0;

  /**
   * First version with the bounds and tolerance of surface curves.
   */
  int BOUNDS_VERSION = VERSION_5_0;

  /**
   * First version of surface curves without direction and angle.
   */
  int DIRECTION_VERSION = VERSION_4_0;

  /**
   * First version with the extension type of exact spline surfaces.
   */
  int EXTENSION_TYPE_VERSION = VERSION_7_0;

  /**
   * First version with the extension vector of extended laws.
   */
  int EXTENSION_VERSION = VERSION_7_0;

  /**
   * First version with the first-surface flag of intersection curves.
   */
  int FIRST_SURFACE_VERSION = VERSION_2_0;

  /**
   * First version with the second interval of exact spline surfaces.
   */
  int INTERVAL2_VERSION = VERSION_5_0;

  /**
   * First version of law spline surfaces without plain number intervals.
   */
  int INTERVAL_OBJECT_VERSION = VERSION_6_0;

  /**
   * First version with the knot profiles of spline surfaces with explicit intervals.
   */
  int KNOT_PROFILE_VERSION = VERSION_3_0;

  /**
   * First version with law data in curves and surfaces.
   */
  int LAW_VERSION = VERSION_5_0;

  /**
   * First version with the parameter curve that follows law data.
   */
  int PARAM_CURVE_VERSION = VERSION_6_0;

  /**
   * First version with the orientation frame of sweep surfaces.
   */
  int ORIENTATION_VERSION = VERSION_7_0;

  /**
   * First version with the path curves of skin surfaces.
   */
  int PATH_CURVES_VERSION = VERSION_7_0;

  /**
   * First version with the knot profiles of surface curves.
   */
  int PROFILE_VERSION = VERSION_3_0;

  /**
   * First version of law curves without their own range.
   */
  int RANGE_REMOVED_VERSION = VERSION_6_0;

  /**
   * First version with the range of exact intersection curves.
   */
  int RANGE_VERSION = VERSION_7_0;

  /**
   * First version with the reflected flag of offset surfaces.
   */
  int REFLECTED_VERSION = VERSION_7_0;

  /**
   * First version with the angle of ruled surfaces.
   */
  int RULED_ANGLE_VERSION = VERSION_7_0;

  /**
   * First version with the u rule of ruled surfaces.
   */
  int U_RULE_VERSION = VERSION_7_0;

  /**
   * First version with the options of skin surfaces.
   */
  int SKIN_OPTIONS_VERSION = VERSION_7_0;

  /**
   * First version with the snapshot flag of varying blend surfaces.
   */
  int SNAPSHOT_VERSION = VERSION_6_0;

  /**
   * First version with the laws of swept spline surfaces.
   */
  int SWEEP_LAW_VERSION = VERSION_7_0;

  /**
   * First version of blend surfaces that store only the u parameter range.
   */
  int VERSION_INTERVALS = VERSION_5_0;

  /**
   * First version with the fit data of blend surfaces.
   */
  int VERSION_FIT_DATA = VERSION_6_0;

  /**
   * First version with the flags and vector of vertex blend geometries.
   */
  int GEOMETRY_FLAGS_VERSION = VERSION_2_0;

  /**
   * The version used for newly created documents.
   */
  int DEFAULT_VERSION = encodeVersion(218, 0);

  void read(AcisTokenInput tokens) throws AcisException;

  void write(AcisWriter out) throws AcisException;

}
