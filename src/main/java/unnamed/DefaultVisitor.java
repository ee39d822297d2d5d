/*
 * Empty implementation of AcisAttribVisitor: each attribute visit method does nothing, so a
 * subclass overrides only the attribute types it handles and silently skips the rest.
 * DefaultTypedVisitor builds on it and adds the entity overloads.
 */
package unnamed;

public class DefaultVisitor implements AcisAttribVisitor {
    @Override
    public void visitCapInfoAttrib(CapInfoAttrib attribute) {

    }

    @Override
    public void visitColourAttrib(ColourAttrib attribute) {

    }

    @Override
    public void visitDisplayAttribute(DisplayAttribute attribute) {

    }

    @Override
    public void visitFBodyAttrib(FBodyAttrib attribute) {

    }

    @Override
    public void visitFFaceAttrib(FFaceAttrib attribute) {

    }

    @Override
    public void visitFMeshAttrib(FMeshAttrib attribute) {

    }

    @Override
    public void visitPtListAttrib(PtListAttrib attribute) {

    }

    @Override
    public void visitCoparAttrib(CoparAttrib attribute) {

    }

    @Override
    public void visitEparAttrib(EparAttrib attribute) {

    }

    @Override
    public void visitRefVertexAttrib(RefVertexAttrib attribute) {

    }

    @Override
    public void visitIdAttribute(IdAttribute attribute) {

    }

    @Override
    public void visitFaceBodyRelationAttrib(FaceBodyRelationAttrib attribute) {

    }

    @Override
    public void visitEntityRefAttrib(EntityRefAttrib attribute) {

    }

    @Override
    public void visitNameAttrib(NameAttrib attribute) {

    }

    @Override
    public void visitInt64Attrib(Int64Attrib attribute) {

    }

    @Override
    public void visitIntegerAttrib(IntegerAttrib attribute) {

    }

    @Override
    public void visitPointerAttrib(PointerAttrib attribute) {

    }

    @Override
    public void visitPositionAttrib(PositionAttrib attribute) {

    }

    @Override
    public void visitRealAttrib(RealAttrib attribute) {

    }

    @Override
    public void visitStringAttrib(StringAttribute attribute) {

    }

    @Override
    public void visitVectorAttrib(VectorAttribute attribute) {

    }

    @Override
    public void visitNamedAttribute(NamedAttribute attribute) {

    }

    @Override
    public void visitNamedIntAttribute(NamedIntAttribute attribute) {

    }

    @Override
    public void visitNamedLogicalAttribute(NamedLogicalAttribute attribute) {

    }

    @Override
    public void visitNamedPosAttribute(NamedPosAttribute attribute) {

    }

    @Override
    public void visitNamedRealAttribute(NamedRealAttribute attribute) {

    }

    @Override
    public void visitNamedStringAttrib(NamedStringAttrib attribute) {

    }

    @Override
    public void visitNamedVecAttrib(NamedVecAttrib attribute) {

    }

    @Override
    public void visitNoMergeAttrib(NoMergeAttrib attribute) {

    }

    @Override
    public void visitOleAttrib(OleAttrib attribute) {

    }

    @Override
    public void visitFaceBodyAttribute(FaceBodyAttribute attribute) {

    }

    @Override
    public void visitFaceFaceAttribute(FaceFaceAttribute attribute) {

    }

    @Override
    public void visitRenderAttribute(RenderAttribute attribute) {

    }

    @Override
    public void visitCoparAttribute(CoparAttribute attribute) {

    }

    @Override
    public void visitEparAttribute(EparAttribute attribute) {

    }

    @Override
    public void visitRgbColorAttrib(RgbColorAttrib attribute) {

    }

    @Override
    public void visitPidNameAttribute(PidNameAttribute attribute) {

    }

    @Override
    public void visitStiRelationAttribute(StiRelationAttribute attribute) {

    }

    @Override
    public void visitEntityIdAttrib(EntityIdAttrib attribute) {

    }

    @Override
    public void visitPersubentAttrib(PersubentAttrib attribute) {

    }

    @Override
    public void visitVertexEdgeAttrib(VertexEdgeAttrib attribute) {

    }

    @Override
    public void visitColorIndexAttribute(ColorIndexAttribute attribute) {

    }

    @Override
    public void visitTruecolorAttribute(TruecolorAttribute attribute) {

    }

    @Override
    public void visitMaterialAttribute(MaterialAttribute attribute) {

    }

    @Override
    public void visitMaterialMapperAttrib(MaterialMapper attribute) {

    }

    @Override
    public void visitSplineData(SplineData attribute) {

    }
}
