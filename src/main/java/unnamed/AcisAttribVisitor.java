/*
 * Double-dispatch interface with one callback per concrete ACIS attribute class. AcisAttrib.accept
 * casts the general entity visitor to this type and passes it to acceptVisitor. Any implementation
 * has to supply every method, so adding an attribute class means adding a method here and updating
 * every implementor.
 */
package unnamed;

public interface AcisAttribVisitor {
    void visitCapInfoAttrib(CapInfoAttrib attribute);

    void visitColourAttrib(ColourAttrib attribute);

    void visitDisplayAttribute(DisplayAttribute attribute);

    void visitFBodyAttrib(FBodyAttrib attribute);

    void visitFFaceAttrib(FFaceAttrib attribute);

    void visitFMeshAttrib(FMeshAttrib attribute);

    void visitPtListAttrib(PtListAttrib attribute);

    /**
     * This takes CoparAttrib, while visitCoparAttribute below takes the separate CoparAttribute
     * class; visitEparAttrib and visitEparAttribute are split the same way, so each pair must stay
     * distinct.
     */
    void visitCoparAttrib(CoparAttrib attribute);

    void visitEparAttrib(EparAttrib attribute);

    void visitRefVertexAttrib(RefVertexAttrib attribute);

    void visitIdAttribute(IdAttribute attribute);

    void visitFaceBodyRelationAttrib(FaceBodyRelationAttrib attribute);

    void visitEntityRefAttrib(EntityRefAttrib attribute);

    void visitNameAttrib(NameAttrib attribute);

    void visitInt64Attrib(Int64Attrib attribute);

    void visitIntegerAttrib(IntegerAttrib attribute);

    void visitPointerAttrib(PointerAttrib attribute);

    void visitPositionAttrib(PositionAttrib attribute);

    void visitRealAttrib(RealAttrib attribute);

    /**
     * The method name ends in Attrib but the parameter is StringAttribute; the parameter type, not
     * the name, decides which class this callback serves.
     */
    void visitStringAttrib(StringAttribute attribute);

    void visitVectorAttrib(VectorAttribute attribute);

    void visitNamedAttribute(NamedAttribute attribute);

    void visitNamedIntAttribute(NamedIntAttribute attribute);

    void visitNamedLogicalAttribute(NamedLogicalAttribute attribute);

    void visitNamedPosAttribute(NamedPosAttribute attribute);

    void visitNamedRealAttribute(NamedRealAttribute attribute);

    void visitNamedStringAttrib(NamedStringAttrib attribute);

    void visitNamedVecAttrib(NamedVecAttrib attribute);

    void visitNoMergeAttrib(NoMergeAttrib attribute);

    void visitOleAttrib(OleAttrib attribute);

    void visitFaceBodyAttribute(FaceBodyAttribute attribute);

    void visitFaceFaceAttribute(FaceFaceAttribute attribute);

    void visitRenderAttribute(RenderAttribute attribute);

    void visitCoparAttribute(CoparAttribute attribute);

    void visitEparAttribute(EparAttribute attribute);

    void visitRgbColorAttrib(RgbColorAttrib attribute);

    void visitPidNameAttribute(PidNameAttribute attribute);

    void visitStiRelationAttribute(StiRelationAttribute attribute);

    void visitEntityIdAttrib(EntityIdAttrib attribute);

    void visitPersubentAttrib(PersubentAttrib attribute);

    void visitVertexEdgeAttrib(VertexEdgeAttrib attribute);

    void visitColorIndexAttribute(ColorIndexAttribute attribute);

    void visitTruecolorAttribute(TruecolorAttribute attribute);

    void visitMaterialAttribute(MaterialAttribute attribute);

    /**
     * This method and the next break the visitAttrib naming pattern; they are bound to the
     * MaterialMapper and SplineData types given as parameters.
     */
    void visitMaterialMapperAttrib(MaterialMapper attribute);

    void visitSplineData(SplineData attribute);
}
