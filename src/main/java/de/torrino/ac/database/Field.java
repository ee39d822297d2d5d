package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;
import de.torrino.cad.Drawing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * A field (FIELD): a text that an evaluator computes from a field code, with its child fields, the
 * objects it refers to and the last computed value.
 */
public class Field extends DxfObject<Field> {
  /**
   * When the field is evaluated again (group 91).
   */
  public enum UpdateMode {
    /** Never. */
    Never,
    /** When the drawing is opened. */
    OnOpen,
    /** When the drawing is saved. */
    OnSave,
    /** When the drawing is plotted. */
    OnPlot,
    /** When the drawing is sent. */
    OnTransmit,
    /** When the drawing is regenerated. */
    OnRegen,
    /** On request. */
    OnDemand;

    /** Returns the mode of the code; unknown codes give {@link #Never}. */
    public static UpdateMode fromCode(final int code) {
      // Codes out of range, negative ones included, give Never. The code is the ordinal, and
      // writeDxf writes ordinals, so reordering the constants changes both reading and writing.
      return code >= 0 && code < values().length ? values()[code] : Never;
    }
  }

  /**
   * How the field is saved (group 92).
   */
  public enum FilingFlag {
    /** The value is saved. */
    FileValue,
    /** The value is not saved. */
    NoFileValue;

    /** Returns the flag of the code; unknown codes give {@link #FileValue}. */
    public static FilingFlag fromCode(final int code) {
      // Only 1 gives NoFileValue, and any other code, for example 2, gives FileValue. Written
      // ordinals 0 and 1 read back unchanged.
      return code == 1 ? NoFileValue : FileValue;
    }
  }

  /**
   * How far the field got (group 94).
   */
  public enum FieldState {
    /** Nothing was done yet. */
    Unknown,
    /** The field code was parsed. */
    Initialized,
    /** The field was compiled. */
    Compiled,
    /** The field was evaluated. */
    Evaluated;

    /** Returns the state of the code; unknown codes give {@link #Unknown}. */
    public static FieldState fromCode(final int code) {
      // Codes 0 to 3 map by ordinal, and anything else gives Unknown.
      return code >= 0 && code < values().length ? values()[code] : Unknown;
    }
  }

  /**
   * The result of the last evaluation (group 95).
   */
  public enum EvalStatus {
    /** Not evaluated. */
    NotEvaluated,
    /** Evaluated well. */
    Success,
    /** The evaluator was not found. */
    EvaluatorNotFound,
    /** The evaluation gave a syntax error. */
    SyntaxError,
    /** The field code was invalid. */
    InvalidCode,
    /** The context was invalid. */
    InvalidContext,
    /** Some other error. */
    OtherError;

    /** Returns the status of the code; unknown codes give {@link #NotEvaluated}. */
    public static EvalStatus fromCode(final int code) {
      // Codes 0 to 6 map by ordinal, and anything else gives NotEvaluated.
      return code >= 0 && code < values().length ? values()[code] : NotEvaluated;
    }
  }

  /**
   * The strings start empty rather than null, so writeDxf can write them even when no group was
   * read.
   */
  private String fieldCode = "";
  private String fieldCodeSuffix = "";
  /**
   * Both lists are final and are handed out live by their getters, so callers change the field's
   * own lists.
   */
  private final List<Field> childFields = new ArrayList<>();
  private final List<DbObject<?>> objectRefs = new ArrayList<>();
  private String formatString = "";
  private UpdateMode updateMode = UpdateMode.Never;
  private FilingFlag filingFlag = FilingFlag.FileValue;
  private FieldState fieldState = FieldState.Unknown;
  private EvalStatus evalStatus = EvalStatus.NotEvaluated;
  private int evaluatorFlags;
  private String evaluatorName = "";
  private DataValue resultValue;
  private String cachedText = "";
  private final Map<String, DataValue> customData = new LinkedHashMap<>();

  public Field(final Drawing drawing) {
    super(drawing);
  }

  /** Sets the field code. */
  public void setFieldCode(final String fieldCode) {
    this.fieldCode = fieldCode;
  }

  /** Sets the rest of a field code that did not fit into one group. */
  public void setFieldCodeSuffix(final String fieldCodeSuffix) {
    this.fieldCodeSuffix = fieldCodeSuffix;
  }

  /** Returns the child fields. */
  public List<Field> getChildFields() {
    return childFields;
  }

  /** Returns the objects the field refers to. */
  public List<DbObject<?>> getObjectRefs() {
    return objectRefs;
  }

  /** Sets the format of the value. */
  public void setFormatString(final String formatString) {
    this.formatString = formatString;
  }

  /** Sets when the field is evaluated again. */
  public void setUpdateMode(final UpdateMode updateMode) {
    this.updateMode = updateMode;
  }

  /** Sets how the field is saved. */
  public void setFilingFlag(final FilingFlag filingFlag) {
    this.filingFlag = filingFlag;
  }

  /** Sets how far the field got. */
  public void setFieldState(final FieldState fieldState) {
    this.fieldState = fieldState;
  }

  /** Sets the result of the last evaluation. */
  public void setEvalStatus(final EvalStatus evalStatus) {
    this.evalStatus = evalStatus;
  }

  /** Sets the flags of the evaluator. */
  public void setEvaluatorFlags(final int evaluatorFlags) {
    this.evaluatorFlags = evaluatorFlags;
  }

  /** Sets the name of the evaluator. */
  public void setEvaluatorName(final String evaluatorName) {
    this.evaluatorName = evaluatorName;
  }

  /** Sets the last computed value. */
  public void setResultValue(final DataValue resultValue) {
    this.resultValue = resultValue;
  }

  /** Sets the text shown for the last value. */
  public void setCachedText(final String cachedText) {
    this.cachedText = cachedText;
  }

  /** Returns the extra data of the evaluator by key. */
  public Map<String, DataValue> getCustomData() {
    return customData;
  }

  @Override
  protected void copyFrom(final CopyTarget<?> source, final DatabaseSession session) {
    // The base state is copied first, then the field's own data.
    super.copyFrom(source, session);
    final Field other = (Field) source;
    fieldCode = other.fieldCode;
    fieldCodeSuffix = other.fieldCodeSuffix;
    formatString = other.formatString;
    updateMode = other.updateMode;
    filingFlag = other.filingFlag;
    fieldState = other.fieldState;
    evalStatus = other.evalStatus;
    evaluatorFlags = other.evaluatorFlags;
    evaluatorName = other.evaluatorName;
    resultValue = other.resultValue;
    cachedText = other.cachedText;
    // putAll merges into any custom data already present instead of replacing it. The DataValue
    // objects are shared with the source.
    customData.putAll(other.customData);
    for (final DbObject<?> ref : other.objectRefs) {
      // The slot is reserved with the original reference so that the index captured for the
      // callback stays valid. The slot holds the original until the callback puts the copy in its
      // place.
      final int index = objectRefs.size();
      objectRefs.add(ref);
      session.copyReference(ref, DatabaseSession.CreateMode.SharedCreate, (original, copy) -> objectRefs.set(index, copy));
    }
    for (final Field child : other.childFields) {
      // Children are added only when the callback runs, in the order the callbacks arrive. A child
      // whose callback never runs is missing from the copy.
      session.copyReference(child, DatabaseSession.CreateMode.SeparateCreate, (original, copy) -> childFields.add(copy));
    }
  }

  @Override
  public boolean readString(final short code, final String value, final ParseContext context) {
    switch (code) {
      case 1:
        evaluatorName = value;
        return true;
      case 2:
        fieldCode = value;
        return true;
      case 3:
        // Group 3 is appended rather than assigned, so several group 3 values join up: "ab" then
        // "cd" gives "abcd". Reading into a field that already has a suffix appends to it.
        fieldCodeSuffix += value;
        return true;
      case 4:
        formatString = value;
        return true;
      case 301:
        cachedText = value;
        return true;
      default:
        return super.readString(code, value, context);
    }
  }

  @Override
  public boolean readInt(final short code, final int value, final ParseContext context) {
    switch (code) {
      case 91:
        // Each int passes through fromCode, so an unknown code falls back to that enum's default
        // instead of failing.
        updateMode = UpdateMode.fromCode(value);
        return true;
      case 92:
        filingFlag = FilingFlag.fromCode(value);
        return true;
      case 94:
        fieldState = FieldState.fromCode(value);
        return true;
      case 95:
        evalStatus = EvalStatus.fromCode(value);
        return true;
      default:
        return super.readInt(code, value, context);
    }
  }

  @Override
  public void writeDxf(final TrackingWriter writer) {
    super.writeDxf(writer);
    writer.writeString(1, evaluatorName);
    writer.writeString(2, fieldCode);
    // The suffix is written only when it is not empty, and always as one group 3, even if it was
    // read from several.
    if (!fieldCodeSuffix.isEmpty()) {
      writer.writeString(3, fieldCodeSuffix);
    }
    // The count in group 90 comes before the 360 handles, and it always equals the number of
    // handles written.
    writer.writeInt(90, childFields.size());
    for (final Field child : childFields) {
      writer.writeObjectHandle(360, child.getHandle());
    }
    // The same pattern applies here: the count in group 97 comes first, then one 331 handle per
    // reference.
    writer.writeInt(97, objectRefs.size());
    for (final DbObject<?> ref : objectRefs) {
      writer.writeObjectHandle(331, ref.getHandle());
    }
    writer.writeString(4, formatString);
    // Ordinals are written, and they are what fromCode reads back, so in-range values round-trip
    // unchanged.
    writer.writeInt(91, updateMode.ordinal());
    writer.writeInt(92, filingFlag.ordinal());
    writer.writeInt(94, fieldState.ordinal());
    writer.writeInt(95, evalStatus.ordinal());
    writer.writeString(301, cachedText);
    writeData(writer);
  }

  @Override
  public String getClassName() {
    return "AcDbField";
  }

  @Override
  public String getTypeName() {
    return "FIELD";
  }

  @Override
  public void accept(final DbVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  protected Field createEmpty(final Drawing drawing) {
    return new Field(drawing);
  }

  /**
   * A field belongs to the text that shows it; copies are always made.
   */
  @Override
  public Field createFromDocument(final Drawing drawing) {
    // Callers get null here and must handle it.
    return null;
  }
}
