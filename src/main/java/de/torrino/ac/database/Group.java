/*
 * Models a group record: a description, an anonymous flag, a selectable flag and an ordered list
 * of member entities held as object references. Reading fills these from group codes 300, 70, 71
 * and 340, where each member handle is resolved later through a callback from the parse context.
 * Writing emits the same codes, and copying rebuilds the member list through the copy session. The
 * list returned by getEntities is the live member list, so changes to it show up in both the
 * output and the property list.
 */
package de.torrino.ac.database;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import unnamed.ParseContext;
import unnamed.TrackingWriter;

public class Group extends NamedDbObject<Group> {

  /**
   * Description.
   */
  private String description;
  /**
   * <ul>
   * <li>
   * 0 = named</li>
   * <li>
   * 1 = unnamed</li>
   * </ul>
   */
  private boolean anonymous;
  /**
   * <ul>
   * <li>
   * 1 = selectable</li>
   * <li>
   * 0 = non-selectable (default)</li>
   * </ul>
   */
  private boolean selectable;

  /**
   * Entities of this group.
   */
  private final List<Entity<?>> entities = new LinkedList<>();

  protected Group(String name, de.torrino.cad.Drawing document) {
    // The description starts empty rather than null, and both flags keep their false default, so a
    // new group is named and non-selectable.
    super(name, document);
    this.description = "";
  }

  protected Group(de.torrino.cad.Drawing document) {
    this("", document);
  }

  @Override
  protected void copyFrom(CopyTarget original, DatabaseSession session) {
    super.copyFrom(original, session);
    Group other = (Group)original;
    description = other.description;
    anonymous = other.anonymous;
    selectable = other.selectable;
    // Each member is re-linked by its handle with DontCreate. The callback appends a copy only
    // when the target resolves to an Entity, so members that do not resolve are left out and the
    // copied list can be shorter than the source list.
    for (Entity entity : other.entities) {
      session.copyReference(
          entity.getHandle(), DatabaseSession.CreateMode.DontCreate,
          (source, target) -> {
            final Entity<?> copied = target.getObject(Entity.class);
            if (copied != null) {
              entities.add(copied);
            }
          });
    }
  }

  public Group createGroup(de.torrino.cad.Drawing document) {
    // Always returns null, so createEntity yields null for groups.
    return null;
  }

  protected Group instantiate(de.torrino.cad.Drawing document) {
    return new Group(document);
  }

  public void setDescription(String string) {
    this.description = string;
  }

  public void setAnonymous(boolean anonymous) {
    this.anonymous = anonymous;
  }

  public void setSelectable(boolean selectable) {
    this.selectable = selectable;
  }

  public List<Entity<?>> getEntities() {
    return entities;
  }

  @Override
  public boolean readShort(short code, short value, ParseContext context) {
    switch (code) {
      case 70:
        // Any non-zero value counts as true, e.g. 1 or -1.
        anonymous = value != 0;
        return true;
      case 71:
        selectable = value != 0;
        return true;
      default:
        return super.readShort(code, value, context);
    }
  }

  @Override
  public boolean readString(short code, String value, final ParseContext context) {
    switch (code) {
      case 300:
        description = value;
        return true;
      case 340:
        // Members are appended when the context resolves the handle, so list order follows
        // resolution order. An unparsable hex string is logged by parseHandle and becomes handle
        // 0.
        context.resolveHandle(Handle.parseHandle(value), handle -> {
          Entity entity = handle.getObject(Entity.class);
          if (entity != null) {
            entities.add(entity);
          }
        });
        return true;
      default:
        return super.readString(code, value, context);
    }
  }

  @Override
  public void writeData(TrackingWriter writer) {
    // The order matters for output: description (300), flags 70 and 71, one 340 entry per member
    // in list order, then the extended data.
    writer.write(300, description);
    writer.write(70, anonymous);
    writer.write(71, selectable);
    for (Entity<?> entity : entities) {
      writer.write(340, entity);
    }
    super.writeData(writer);
  }

  @Override
  public void collectProperties(Consumer consumer) {
    super.collectProperties(consumer);
    consumer.accept(PropertyFactory.create("infGROUPdescription", description, new int[] {300}));
    consumer.accept(PropertyFactory.create("infGROUPanonymous", anonymous, 70));
    consumer.accept(PropertyFactory.create("infGROUPselectable", selectable, 71));

    // The index is pre-incremented, so members are numbered from 1; with three members the indices
    // are 1, 2 and 3.
    int index = 0;
    for (Entity<?> entity : entities) {
      consumer.accept(PropertyFactory.create("infGROUPentity", new Object[] {++index}, entity.getHandle(), 340));
    }
  }

  @Override
  public void accept(DbVisitor visitor) {
    visitor.visit(this);
  }

  @Override protected boolean needsClassEntry(de.torrino.cad.DocumentVersion version) {
    // Never needs a class entry in any document version.
    return false;
  }

  @Override
  public String getTypeName() {
    return "GROUP";
  }

  @Override
  public String getObjectName() {
    return "AcDbGroup";
  }

  @Override
  public boolean isClashingWith(String name) {
    // Reports a clash for no name, so this check never rejects a group name as a duplicate.
    return false;
  }

  @Override
  protected void registerEntryName(Dictionary dictionary, String name) {
    super.registerEntryName(dictionary, name);
    // After the dictionary registers the entry, the group takes the entry name as its own name,
    // which keeps the two names equal.
    rename(name);
  }

  @Override
  public Category getCategory() {
    return Category.Venial;
  }

  @Override
  public de.torrino.util.Iterables<EntityType> getDisplayFlags() {
    // The display flags are the dependencies with Name added.
    return getDependencies().with(EntityType.Name);
  }

  @Override
  protected void collectHandles(CopyTarget.CopyVisitor visitor) {
    super.collectHandles(visitor);
    // Members are passed to the copy visitor so they are collected together with the group.
    visitor.addAllObjects(entities);
  }

  @Override
  protected Group createEmpty(de.torrino.cad.Drawing document) {
    // Empty copies come from instantiate, so a subclass that overrides instantiate also changes
    // what copies are built on.
    return instantiate(document);
  }

  @Override
  public Group createEntity(de.torrino.cad.Drawing document) {
    return createGroup(document);
  }
}
