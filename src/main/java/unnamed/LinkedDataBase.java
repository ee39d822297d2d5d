/*
 * Base for linked data holding a name and a data string, both empty by default. readString takes
 * groups 1 and 300 only while the current object name is the linked-data marker. writeTo writes
 * that marker through writeOptionalString, then the name under 1 and the data under 300.
 */
package unnamed;

import de.torrino.ac.database.AbstractDbObject;

public abstract class LinkedDataBase implements ReaderNode {
  private String name;
  private String data;

  protected LinkedDataBase() {
    this.data = "";
    this.name = "";
  }

  protected LinkedDataBase(LinkedDataBase other) {
    this.name = other.name;
    this.data = other.data;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setData(String data) {
    this.data = data;
  }

  @Override
  public boolean readString(short code, String value, ParseContext context) {
    if ("AcDbLinkedData".equals(context.getObjectName())) {
      switch (code) {
        case 1:
          name = value;
          return true;
        case 300:
          data = value;
          return true;
      }
    }
    return false;
  }

  @Override
  public void writeTo(TrackingWriter writer) {
    AbstractDbObject.writeOptionalString(writer, "AcDbLinkedData");

    writer.writeString(1, name);
    writer.writeString(300,data);
  }
}
