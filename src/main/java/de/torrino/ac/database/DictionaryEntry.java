/*
 * A named, flagged table record with type name APPID that belongs to the drawing's application-id
 * table. A clash is detected by asking that table whether a name already exists there. Copying
 * into a drawing does not build a new record; createFromDocument resolves an existing one by name
 * through findRegApp.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import unnamed.TrackingWriter;

/**
 * Registered application table record (APPID).
 */
public class DictionaryEntry extends FlaggedObject<DictionaryEntry> {
   DictionaryEntry(String name, Drawing c) {
      super(name, c);
   }

   DictionaryEntry(Drawing c) {
      super(c);
   }


   public DictionaryEntry lookup(Drawing c) {
      // The lookup is by this record's name, and the given drawing may differ from the one this
      // record belongs to.
      return c.findRegApp(getEntryName());
   }

   protected DictionaryEntry createRecord(Drawing c) {
      return new DictionaryEntry(c);
   }

   @Override
   public String getTypeName() {
      return "APPID";
   }

   @Override
   public String getClassName() {
      return "AcDbRegAppTableRecord";
   }

   @Override
   public void writeTo(TrackingWriter writer) {
      // Fields
      writeFields(writer);
      // Data values
      writeXData(writer);
   }

   @Override
   public void accept(TableRecordVisitor visitor) {
      visitor.visit(this);
   }

   @Override
   public boolean visit(TableRecordVisitor visitor) {
      return visitor.accepts(this);
   }

   @Override
   public NamedEntity.ClashKind getClashKind() {
      // Any existing entry with this name makes the clash forbidden; AllowedClash is never
      // returned.
      return isClashingWith(getEntryName()) ? NamedEntity.ClashKind.ForbiddenClash : NamedEntity.ClashKind.NoClash;
   }

   @Override
   public boolean isClashingWith(String name) {
      return getDrawing().getTables().getAppIds().containsName(name);
   }

   @Override
   public Category getCategory() {
      return Category.Substantial;
   }

   @Override
   public de.torrino.util.Iterables<EntityType> getDisplayFlags() {
      // Text is added to the dependencies, which sets this apart from entities that return their
      // dependencies unchanged.
      return getDependencies().with(EntityType.Text);
   }

   @Override
   protected DictionaryEntry createEmpty(Drawing c) {
      return createRecord(c);
   }

   public CopyTarget createFromDocument(Drawing c) {
      // This returns the record found by name in c, not a copy of this one.
      return lookup(c);
   }
}
