/*
 * Represents an ACIS-based 3D solid that also keeps an optional reference to a history object. The
 * reference is read from group 350 as a handle that the parse context resolves later. When the
 * entity is copied, the reference is copied through the session. It is written only for drawings
 * that report an AutoCAD version, after the AcDb3dSolid subclass marker.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;

import unnamed.Transform;
import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.Sink3D;

/**
 * 3D solid entity.
 */
public class Solid3D extends AcisGeometry<Solid3D>
{
   public Solid3D(Drawing ds)
   {
      super(ds);
   }

   /**
    * Null when the solid has no history object.
    */
   private DxfObject<?> history;

   @Override
   protected void copyFrom(final CopyTarget<?> source,final DatabaseSession session)
   {
      super.copyFrom(source,session);

      final Solid3D sold = (Solid3D)source;
      // A copy of the referenced history object is created separately. The callback stores that
      // copy in this solid's history field rather than sharing the source's object.
      if (sold.history != null)
         session.copyReference(sold.history.getObject(), DatabaseSession.CreateMode.SeparateCreate,
               (original, copy) -> {
                  history = copy.getObject(DxfObject.class);
               });
   }

   @Override
   protected Solid3D createEmpty(final Drawing doc)
   {
      return new Solid3D(doc);
   }

   /**
    * A class entry is never needed, whatever the version.
    */
   @Override
   protected boolean needsClassEntry(final DocumentVersion version)
   {
      return false;
   }

   @Override
   public String getDxfName()
   {
      return "3DSOLID";
   }

   @Override
   public EntityContextVisitor.EntityTypeName getVisitorType()
   {
      return EntityContextVisitor.SOLID3D;
   }

   @Override
   public <S> void accept(EntityContextVisitor<S> visitor,S state)
   {
      visitor.visit(this,state);
   }

   @Override
   public boolean readString(final short code,final String data,final ParseContext pc)
   {
      switch (code)
      {
         case 350:
            final long h = Handle.parseHandle(data);
            // Handle 0 means no history. Any other handle is registered as pending, and the
            // callback sets the field once the parse context resolves it. The group counts as
            // consumed either way.
            if (h != 0)
               pc.addPendingReference(h, entity -> {
                  history = entity.getObject(DxfObject.class);
               });
            return true;
         default:
            return super.readString(code,data,pc);
      }
   }

   @Override
   public void writeTo(final TrackingWriter writer)
   {
      super.writeTo(writer);

      if (getDrawing().isAcadVersion())
      {
         writer.writeString(100,"AcDb3dSolid");
         writer.writeObject(350,history);
      }
   }

   @Override
   public void drawWith(final Sink3D renderer,
                        final Transform transformation,
                        final CompletionMode completionMode,
                        final boolean isSelected)
   {
   }

   @Override
   public Category getCategory()
   {
      // Both the category and the extended-data answer depend on the experimentalSupport flag.
      return experimentalSupport ? Category.Substantial : Category.Venial;
   }

   @Override
   public boolean hasExtendedData()
   {
      return !experimentalSupport;
   }

   @Override
   public void accept(final EntityVisitor visitor)
   {
      visitor.visit(this);
   }

   /**
    * Sets the history object, or null for none.
    */
   public void setHistory(final DxfObject<?> history)
   {
      this.history = history;
   }
}
