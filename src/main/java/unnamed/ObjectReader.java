package unnamed;

import de.torrino.ac.database.AciColor;

public interface ObjectReader extends BitDecoder
{
  boolean isFlagSet();

  long readReference(ObjectHandle baseHandle);

  boolean isInline();

  Point3 getOwnerRef();

  AciColor getEntityType();

  String getName();
}
