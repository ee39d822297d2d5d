package unnamed;

public class SurfaceBlendSurface extends VaryingBlendSplineSurface {

  /* <members> */
  /* </members> */

  /* <constructors> */
  /* </constructors> */

  /* <methods> */
  @Override
  public String getTypeName(int version) {
    // From 212.0 on, the long tag is used. Both names are registered to this class in the
    // sub-surface factory table.
    return version >= VERSION_212_0 ? "srf_srf_v_bl_spl_sur" : "srfsrfblndsur";
  }
  /* </methods> */

  /* <add-methods> */
  /* </add-methods> */
}
