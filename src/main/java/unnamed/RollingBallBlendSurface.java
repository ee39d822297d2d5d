package unnamed;

/**
 * Changes only the type name; all other behaviour comes from BlendSurface.
 */
public class RollingBallBlendSurface extends BlendSurface {
    @Override
    public String getTypeName(int version) {
        return "rb_blend_spl_sur";
    }
}
