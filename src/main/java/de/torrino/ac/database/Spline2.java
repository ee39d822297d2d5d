/*
 * A spline entity that adds version handling and data output to the generic Spline base. When the
 * context does not support R13, validate first commits the entity through the default model
 * handler and then runs the base validation. writeDxf appends writeData after the base output.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.ModelAccessor;

import unnamed.ParseContext;
import unnamed.TrackingWriter;

public class Spline2 extends Spline<Spline2>
{
   public Spline2(Drawing ds)
   {
      super(ds);
   }

   @Override
   protected Spline2 createEmpty(final Drawing doc)
   {
      return new Spline2(doc);
   }

   @Override
   public EntityContextVisitor.EntityTypeName getVisitorType()
   {
      return EntityContextVisitor.SPLINE;
   }

   @Override
   public <T> void accept(final EntityContextVisitor<T> visitor,final T state)
   {
      visitor.visit(this,state);
   }

   @Override
   public boolean validate(final ParseContext tl)
   {
      if (!tl.supports(DocumentVersion.R13))
         ModelAccessor.DEFAULT_HANDLER.commit(this);

      return super.validate(tl);
   }

   @Override
   public void writeDxf(final TrackingWriter writer)
   {
      // The base groups come first, then this spline's data from writeData.
      super.writeDxf(writer);
      writeData(writer);
   }

   @Override
   public String getTypeName()
   {
      return "SPLINE";
   }

   @Override
   public void accept(final EntityVisitor visitor)
   {
      visitor.visit(this);
   }

}
