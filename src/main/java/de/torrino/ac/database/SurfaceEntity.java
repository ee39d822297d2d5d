/*
 * The plain SURFACE entity. It adds no groups of its own, produces no geometry in drawWith, and
 * dispatches both visitor kinds with its own type.
 */
package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import unnamed.Sink3D;
import unnamed.TrackingWriter;
import unnamed.Transform;

/**
 * Database entity for SURFACE.
 */
public class SurfaceEntity extends SurfaceBase<SurfaceEntity> {
   public SurfaceEntity(Drawing drawing) {
      super(drawing);
   }

   @Override
   protected SurfaceEntity createEmpty(Drawing drawing) {
      return new SurfaceEntity(drawing);
   }

   /**
    * Empty, so the DXF output has nothing between the densities and the extended data.
    */
   @Override
   protected void writeSurfaceData(TrackingWriter writer) {
      // nothing to write here
   }

   @Override
   public String getDxfName() {
      return "SURFACE";
   }

   @Override
   public EntityContextVisitor.EntityTypeName getVisitorType() {
      return EntityContextVisitor.SURFACE;
   }

   @Override
   public <S> void accept(EntityContextVisitor<S> visitor, S location) {
      visitor.visit(this, location);
   }

   @Override
   public void writeDxf(TrackingWriter writer) {
      super.writeDxf(writer);
      writeXData(writer);
   }

   @Override
   public void drawWith(Sink3D sink, Transform transform, CompletionMode completionMode, boolean inQuadrant2) {
      // nothing to draw
   }

   @Override
   public void accept(EntityVisitor visitor) {
      visitor.visit(this);
   }
}
