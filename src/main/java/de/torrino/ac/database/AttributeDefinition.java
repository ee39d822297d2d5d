/*
 * Models an attribute definition (ATTDEF): attribute text with a prompt string read and written as
 * group 3, plus a preset flag. Reading and writing pass through the AttributeText base, and this
 * class adds the prompt to the read-version block and to the property list. The preset flag
 * affects two things: the display name shown, and whether the entity is drawn at all.
 */
package de.torrino.ac.database;

import java.util.function.Consumer;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import unnamed.ParseContext;
import unnamed.Sink3D;
import unnamed.TrackingWriter;
import unnamed.Transform;

/**
 * A DXF <code>ATTDEF</code>.
 */
public class AttributeDefinition extends AttributeText<AttributeDefinition> {

  protected String questionText;
  private boolean preset;

  AttributeDefinition(Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void copyFrom(CopyTarget src, DatabaseSession session) {
    super.copyFrom(src, session);
    // The cast assumes src is an AttributeDefinition; any other CopyTarget causes a
    // ClassCastException.
    this.questionText = ((AttributeDefinition) src).questionText;
    this.preset = ((AttributeDefinition) src).preset;
  }

  @Override
  protected AttributeDefinition createEmpty(Drawing drawing) {
    return new AttributeDefinition(drawing);
  }

  @Override
  public boolean readString(short groupCode, String value, ParseContext context) {
    switch (groupCode) {
      case 3:
        questionText = value;
        return true;
    }
    return super.readString(groupCode, value, context);
  }

  public void setQuestionText(String questionText) {
    // The comparison tolerates null on either side, so a change event fires only when the value
    // really differs, and null to null fires nothing.
    if (questionText == null ? this.questionText != null : !questionText.equals(this.questionText)) {
      String old = this.questionText;
      this.questionText = questionText;
      fireChange("ATTDEF.questionText", old, questionText);
    }
  }

  @Override
  public String getDisplayName() {
    // A preset definition shows its text value, and any other definition shows its tag.
    return preset ? getText() : tag;
  }

  @Override
  public <S> void accept(EntityContextVisitor<S> visitor, S parameter) {
    visitor.visit(this, parameter);
  }

  @Override
  public void accept(EntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  protected void writeReadVersion(TrackingWriter writer) {
    super.writeReadVersion(writer);
    // The prompt is appended after the base's version group and is passed with null as the
    // comparison value.
    writer.writeStringIfChanged(3, questionText, null);
  }

  @Override
  public void collectProperties(Consumer<Property> properties) {
    super.collectProperties(properties);
    properties.accept(PropertyFactory.createCoded("infATTDEFquestionText", questionText, 3));
  }

  @Override
  protected boolean needsClassEntry(DocumentVersion version) {
    // Always false, whatever the version.
    return false;
  }

  @Override
  public EntityContextVisitor.EntityTypeName getVisitorType() {
    return EntityContextVisitor.ATTDEF;
  }

  @Override
  public String getDxfName() {
    return "ATTDEF";
  }

  void setPreset(boolean preset) {
    this.preset = preset;
  }

  public boolean isPreset() {
    return preset;
  }

  @Override
  public void drawWith(Sink3D renderer, Transform trans, CompletionMode complete, boolean force) {
    if (isRenderable()) {
      super.drawWith(renderer, trans, complete, force);
    }
  }

  public boolean isRenderable() {
    // Renders when not preset, or when preset but carrying the Fixed flag; only a preset
    // definition without Fixed stays hidden.
    return !isPreset() || getFlags().contains(AttributeFlags.Fixed);
  }
}
