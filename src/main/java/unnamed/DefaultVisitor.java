package unnamed;

/**
 * No-op implementation of every attribute visit method, so a subclass overrides only the attribute
 * types it cares about and ignores all others.
 */
public class DefaultVisitor implements AcisAttribVisitor {
    @Override
    public void visit(CapInfoAttrib attribute) {

    }

    @Override
    public void visit(ColourAttrib attribute) {

    }

    @Override
    public void visit(DisplayAttribute attribute) {

    }

    @Override
    public void visit(FBodyAttrib attribute) {

    }

    @Override
    public void visit(FFaceAttrib attribute) {

    }

    @Override
    public void visit(FMeshAttrib attribute) {

    }

    @Override
    public void visit(PtListAttrib attribute) {

    }

    @Override
    public void visit(CoparAttrib attribute) {

    }

    @Override
    public void visit(EparAttrib attribute) {

    }

    @Override
    public void visit(RefVertexAttrib attribute) {

    }

    @Override
    public void visit(IdAttribute attribute) {

    }

    @Override
    public void visit(FaceBodyRelationAttrib attribute) {

    }

    @Override
    public void visit(EntityRefAttrib attribute) {

    }

    @Override
    public void visit(NameAttrib attribute) {

    }

    @Override
    public void visit(Int64Attrib attribute) {

    }

    @Override
    public void visit(IntegerAttrib attribute) {

    }

    @Override
    public void visit(PointerAttrib attribute) {

    }

    @Override
    public void visit(PositionAttrib attribute) {

    }

    @Override
    public void visit(RealAttrib attribute) {

    }

    /**
     * Attribute20, Attribute21, Attribute31 to Attribute33, Attribute45 and Attribute46 are
     * visited like the named types and are ignored here as well.
     */
    @Override
    public void visit(Attribute20 attribute) {

    }

    @Override
    public void visit(Attribute21 attribute) {

    }

    @Override
    public void visit(NamedAttribute attribute) {

    }

    @Override
    public void visit(NamedIntAttribute attribute) {

    }

    @Override
    public void visit(NamedLogicalAttribute attribute) {

    }

    @Override
    public void visit(NamedPosAttribute attribute) {

    }

    @Override
    public void visit(NamedRealAttribute attribute) {

    }

    @Override
    public void visit(NamedStringAttrib attribute) {

    }

    @Override
    public void visit(NamedVecAttrib attribute) {

    }

    @Override
    public void visit(NoMergeAttrib attribute) {

    }

    @Override
    public void visit(OleAttrib attribute) {

    }

    @Override
    public void visit(Attribute31 attribute) {

    }

    @Override
    public void visit(Attribute32 attribute) {

    }

    @Override
    public void visit(Attribute33 attribute) {

    }

    @Override
    public void visit(CoparAttribute attribute) {

    }

    @Override
    public void visit(EparAttribute attribute) {

    }

    @Override
    public void visit(RgbColorAttrib attribute) {

    }

    @Override
    public void visit(PidNameAttribute attribute) {

    }

    @Override
    public void visit(StiRelationAttribute attribute) {

    }

    @Override
    public void visit(EntityIdAttrib attribute) {

    }

    @Override
    public void visit(PersubentAttrib attribute) {

    }

    @Override
    public void visit(VertexEdgeAttrib attribute) {

    }

    @Override
    public void visit(ColorIndexAttribute attribute) {

    }

    @Override
    public void visit(TruecolorAttribute attribute) {

    }

    @Override
    public void visit(MaterialAttribute attribute) {

    }

    @Override
    public void visit(Attribute45 attribute) {

    }

    @Override
    public void visit(Attribute46 attribute) {

    }
}
