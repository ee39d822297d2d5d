/*
 * Defines the spatial index object, which adds no fields of its own. It reports its DXF and class
 * names, the Venial category, and its dependencies as display flags, and it needs a class entry
 * only from R13 on. createEmpty delegates to instantiate, and createEntity delegates to
 * createCopy.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

public class SpatialIndex extends WritableEntity
{
   public SpatialIndex(Drawing ds)
   {
      super(ds);
   }

   @SuppressWarnings("unused")
   public SpatialIndex createCopy(Drawing ds)
   {
      return new SpatialIndex(ds);
   }

   protected SpatialIndex instantiate(Drawing ds)
   {
      return null;
   }

   @Override
   protected boolean needsClassEntry(final DocumentVersion version)
   {
      // Needs a class entry only in R13 and later formats.
      return version.isAtLeast(DocumentVersion.R13);
   }

   @Override
   public String getDxfName()
   {
      return "SPATIAL_INDEX";
   }

   @Override
   public String getClassName()
   {
      return "AcDbSpatialIndex";
   }

   @Override
   public Category getCategory()
   {
      return Category.Venial;
   }

   @Override
   public Iterables<EntityType> getDisplayFlags()
   {
      return getDependencies();
   }

   @Override
   protected CopyTarget createEmpty(final Drawing ctx)
   {
      return instantiate(ctx);
   }

   @Override
   public CopyTarget createEntity(final Drawing ctx)
   {
      return createCopy(ctx);
   }
}
