/*
 * Builds a polyface mesh: a polyline whose children are vertex points plus face records that point
 * back into those vertices by signed 1-based index. While reading, every VERTEX child first
 * becomes a VertexProto, which picks a face record or a plain vertex from group 70 flags or the
 * group 100 subclass marker. acceptEntity then sends face records into faceRecords and leaves the
 * rest to the superclass. A listener on faceRecords sets or clears each record's mesh back
 * reference, and getFaceVertices needs that reference. Writing and getSubEntities both emit
 * vertices, then face records, then the sequence end.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.InvalidVersionException;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.PolylineVertex.VertexType;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import unnamed.Axis;
import unnamed.Vector3D;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Transform;
import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.EmptyArrays;
import unnamed.DoubleUtil;
import unnamed.Sink3D;

/**
 * The polyline face mesh.
 */
public class PolyFaceMesh extends Polyline<PolyFaceMesh, PolyFaceMesh.PolyFaceVertex, Point3> implements EntityOwner {

  /**
   * Maps the entity names read after the mesh header to placeholder entities. VERTEX gets a
   * VertexProto because a face record and a mesh vertex share that name and can only be told apart
   * from later groups. Any other name throws.
   */
  private static final EntityResolver RESOLVER = new EntityResolver() {
    @Override
    public Entity<?> findEntity(Drawing drawing, String type) {
      switch (type) {
        case "VERTEX":
          return new VertexProto(drawing);
        case "SEQEND":
          return new SeqEnd(drawing);
        default:
          throw new InvalidVersionException("err!UnexpectedEntity4Polyline", type);
      }
    }

    @Override
    public boolean isKnown(String type) {
      // Accepts exactly the two names findEntity handles, so the two switches must be changed
      // together.
      switch (type) {
        case "VERTEX":
        case "SEQEND":
          return true;
        default:
          return false;
      }
    }
  };
  /**
   * The face records.
   */
  private final EntityList<FaceRecord> faceRecords;
  /**
   * Keeps the mesh reference of the face records in sync with the list.
   */
  private final CollectionListener<FaceRecord> faceRecordListener = new CollectionListener<FaceRecord>() {
    // The mesh back reference is what lets a record resolve its indices, so a record added by any
    // path is tied to this mesh here.
    @Override
    public void onItemAdded(ObservableCollection<? extends FaceRecord> list, FaceRecord record) {
      record.setMesh(PolyFaceMesh.this);
    }

    @Override
    public void onItemRemoved(ObservableCollection<? extends FaceRecord> list, FaceRecord record) {
      record.setMesh((PolyFaceMesh) null);
    }

    @Override
    public void onItemReplaced(ObservableCollection<? extends FaceRecord> list, FaceRecord oldRecord, FaceRecord newRecord) {
      // The old record is detached before the new one is attached, so a replaced record no longer
      // resolves against this mesh.
      oldRecord.setMesh((PolyFaceMesh) null);
      newRecord.setMesh(PolyFaceMesh.this);
    }

    @Override
    public Object getKey() {
      return PolyFaceMesh.this;
    }
  };

  /**
   * Creates a new Poly face mesh.
   *
   * @param drawing the drawing
   */
  public PolyFaceMesh(Drawing drawing) {
    super(drawing, TypeFlags.POLY_FACE, RESOLVER);
    faceRecords = new EntityList<>(drawing, "SEQEND");
    // The listener is registered right after the list is created and before any record can be
    // added. Records added later by acceptEntity, addFace or copyFrom therefore all get their mesh
    // set.
    faceRecords.addListener(faceRecordListener);
  }

  PolyFaceMesh(PolylineReader reader, ParseContext pc) {
    this(reader.getDrawing());
    // Runs after the delegated constructor, so the list and its listener already exist when the
    // copied records create children.
    reader.copyRecordsTo(this, pc);
  }

  @Override
  protected void copyFrom(CopyTarget object, DatabaseSession session) {
    super.copyFrom(object, session);
    // Clearing first means copying onto a filled mesh replaces its face records instead of
    // appending to them.
    faceRecords.clear();
    faceRecords.addAll(((PolyFaceMesh) object).faceRecords, session);
  }

  @Override
  protected void collectHandles(CopyVisitor visitor) {
    super.collectHandles(visitor);
    visitor.addAllObjects(faceRecords);
  }

  @Override
  protected PolyFaceMesh createEmpty(Drawing drawing) {
    return new PolyFaceMesh(drawing);
  }

  /**
   * Sets the expected number of face records.
   *
   * @param count the expected count of face records
   */
  public void setVertexCount(int count) {
    // Despite its name, this only reserves capacity in the face record list and leaves the vertex
    // list untouched.
    faceRecords.ensureCapacity(count);
  }

  /**
   * Gets the vertex denoted by the given index.
   *
   * @param index a 1-based index in the range {@code -vertexCount..-1} and {@code 1..vertexCount}
   * @return the point of the vertex
   */
  public Point3 getVertex(int index) {
    // The sign carries edge visibility, not position, so it is dropped. For example, -3 and 3 both
    // read vertices.get(2). Zero is rejected because the indices are 1-based.
    int idx = Math.abs(index);
    if (idx == 0) {
      throw new IndexOutOfBoundsException("0 index not allowed here!");
    }
    return vertices.get(idx - 1).getPosition();
  }

  /**
   * Returns the face records for this poly face mesh.
   *
   * @return the list of face records
   */
  public EntityCollection<FaceRecord> getFaceRecords() {
    return faceRecords;
  }

  /**
   * Appends a face record read for this mesh.
   *
   * @param face the face record
   */
  public void addFace(FaceRecord face) {
    faceRecords.add(face);
  }

  /**
   * Takes a child entity as read after the mesh, see {@link #acceptEntity(Entity)}.
   */
  @Override
  public boolean add(Entity<?> e) {
    return acceptEntity(e);
  }

  /**
   * Returns the resolver that creates the entities read after the mesh: its vertices and face
   * records.
   */
  @Override
  public EntityResolver getStyle() {
    return getResolver();
  }

  @Override
  public boolean acceptEntity(Entity<?> e) {
    {
      // Face records are tried first because they arrive under the same VERTEX name as points. A
      // null from the lenient lookup means the entity is not a face record, and the superclass
      // handles it.
      FaceRecord rec = e.getAsChecked(FaceRecord.class, LoadOption.allowFailure);
      if (rec != null) {
        faceRecords.add(rec);
        return true;
      }
    }
    return super.acceptEntity(e);
  }

  /**
   * Returns the vertex as {@link PolyFaceVertex} value.
   *
   * @param e the entity to cast
   * @return the given entity as vertex
   */
  protected PolyFaceVertex asPolyFaceVertex(Entity<?> e) {
    return e.resolveAs(PolyFaceVertex.class, LookupOption.DEFAULT);
  }

  @Override
  public void accept(EntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public void drawWith(Sink3D sink, Transform transform, CompletionMode completionMode, boolean compoundsAllowed) {
    // Emits only points that face records reference, once per reference. A vertex shared by two
    // faces is added twice, and a vertex no face uses is not drawn.
    for (PolyFaceMesh.FaceRecord record : faceRecords) {
      for (PolyFaceMesh.FaceVertexRef v : record.getFaceVertices()) {
        sink.addPoint(transform.transformPoint(v.getVertex()));
      }
    }
  }

  @Override
  public String getClassName() {
    return "AcDbPolyFace";
  }

  @Override
  public boolean readShort(short code, short value, ParseContext pc) {
    switch (code) {
      case 71:
        // Groups 71 and 72 only reserve capacity in the vertex and face lists; zero or negative
        // counts are ignored. The counts are not stored, because writeTo recomputes them from the
        // list sizes.
        if (DoubleUtil.asInt(value) > 0) {
          vertices.ensureCapacity(value);
        }
        return true;
      case 72:
        if (DoubleUtil.asInt(value) > 0) {
          faceRecords.ensureCapacity(value);
        }
        return true;
      default:
        return super.readShort(code, value, pc);
    }
  }

  @Override
  public void writeTo(TrackingWriter writer) {
    // Vertices are written before face records because the records refer to vertices by their
    // position in the list. Group 66 is written as true to mark that child entities follow, and
    // the sequence end closes them.
    writeDxf(writer);
    writer.writeBoolean(66, true);
    writer.writePoint(10, Point3.ORIGIN);
    writer.writeInt(70, getTypeFlags().getMask().getValue());
    writer.writeInt(71, vertices.size());
    writer.writeInt(72, faceRecords.size());
    writeOptionalString(writer, getClassName());
    writeVertices(writer);
    faceRecords.writeDxf(writer);
    getSeqEnd().writeTo(writer);
  }

  @Override
  public void accept(EntityContextVisitor v, Object parameter) {
    v.visit(this, parameter);
  }

  @Override
  public Collection<Entity<?>> getSubEntities() {
    // The extra slot is for the sequence end, and the order matches writeTo.
    List<Entity<?>> result = new ArrayList<>(vertices.size() + faceRecords.size() + 1);
    result.addAll(vertices.asCollection());
    result.addAll(faceRecords.asCollection());
    result.add(getSeqEnd());

    return result;
  }

  @Override
  public Iterables<TypeFlags> getAllowedFlags() {
    return TypeFlags.POLY_FACE_SET;
  }

  @Override
  protected PolyFaceVertex createVertex(final Entity<?> e) {
    // Only point vertices reach this method, because acceptEntity has already taken face records.
    return asPolyFaceVertex(e);
  }

  private static class VertexProto extends PrototypeEntity<VertexProto> {
    /**
     * Stays null until group 70 or a recognised group 100 marker has been read. Whichever of the
     * two is read last decides the type.
     */
    private Boolean isFace;

    /**
     * Creates a new prototype entity with the given drawing.
     *
     * @param drawing the drawing
     */
    public VertexProto(Drawing drawing) {
      super(drawing);
    }

    @Override
    protected VertexProto createEmpty(Drawing drawing) {
      Debug.message("Creation of proto vertex!");
      return new VertexProto(drawing);
    }

    @Override
    public Entity<?> resolve(ParseContext pc, boolean strictVersion) {
      // Without either group there is no way to choose between a face record and a vertex, so
      // resolving fails.
      if (isFace == null) {
        throw new UnexpectedGroupException("Unknown vertex type!");
      }
      final Entity<?> result;
      if (isFace) {
        result = new FaceRecord(this, pc);
      } else {
        result = new PolyFaceVertex(this, pc);
      }
      return result;
    }

    @Override
    public boolean readShort(short code, short value, ParseContext pc) {
      switch (code) {
        case 70:
          // Treated as a face record unless the PolyMesh bit is set. The record is still passed to
          // the superclass so it stays in the prototype's records.
          isFace = !PolylineVertex.VertexType.fromBits(value).contains(PolylineVertex.VertexType.PolyMesh);
          pc.consumeRecord();
          break;
      }
      return super.readShort(code, value, pc);
    }

    @Override
    public boolean readString(short code, String value, ParseContext pc) {
      switch (code) {
        case 100:
          switch (value) {
            // The subclass marker overrides any choice made from group 70 earlier. Other values
            // leave isFace unchanged.
            case FaceRecord.DXF_CLASS_NAME:
              isFace = true;
              pc.consumeRecord();
              break;
            case "AcDbPolygonMeshVertex":
              isFace = false;
              pc.consumeRecord();
              break;
          }
          return super.readString(code, value, pc);
      }
      return super.readString(code, value, pc);
    }

    @Override
    public String getDxfName() {
      return "VERTEX";
    }
  }

  /**
   * A record of a poly face mesh.
   */
  public static class FaceRecord extends Entity<FaceRecord> {
    static final String DXF_CLASS_NAME = "AcDbFaceRecord";
    private static final String dxfName = "VERTEX";
    /**
     * Back reference kept by the owning mesh's listener; it is null while the record is detached.
     */
    private PolyFaceMesh mesh;
    /**
     * The 0..4 vertex indices (1-based).
     */
    private int[] indices = new int[4];

    /**
     * Creates a new face record.
     *
     * @param drawing the drawing
     */
    FaceRecord(Drawing drawing) {
      super(drawing);
      indices = new int[4];
    }

    FaceRecord(VertexProto proto, ParseContext pc) {
      this(proto.getDrawing());
      proto.copyRecordsTo(this, pc);
    }

    @Override
    protected void copyFrom(CopyTarget<?> object, DatabaseSession session) {
      super.copyFrom(object, session);
      // The array is cloned so the copy and the source do not share index slots.
      indices = ((FaceRecord) object).indices.clone();
    }

    @Override
    protected FaceRecord createEmpty(Drawing drawing) {
      return new FaceRecord(drawing);
    }

    void setMesh(PolyFaceMesh mesh) {
      this.mesh = mesh;

      // The host follows the mesh, so passing null detaches both.
      super.setHost(mesh);
    }

    /**
     * Gets the index array.
     *
     * @return the 0-4 indices
     */
    public int[] getIndices() {
      // Counts the leading non-zero slots and stops at the first zero. For example, {3, -5, 0, 7}
      // gives count 2 and returns {3, -5}; the 7 is ignored.
      int count = 0;
      while (count < 4) {
        if (indices[count] != 0) {
          count++;
        } else {
          break;
        }
      }
      if (count == 0) {
        return EmptyArrays.EMPTY_INTS;
      }
      int[] result = new int[count];
      System.arraycopy(indices, 0, result, 0, count);
      return result;
    }

    /**
     * Returns {@code true} if any of the indices is negative. Note that this also
     * implies the edge is invisible.
     *
     * @return {@code true} if the face has a negative index
     */
    public boolean hasNegativeIndex() {
      // Uses the same first-zero cutoff as getIndices, so a negative value after a zero is not
      // seen.
      for (int index : indices) {
        if (index < 0) {
          return true;
        } else if (index == 0) {
          break;
        }
      }
      return false;
    }

    /**
     * Gets the coordinates of this face's vertices.
     *
     * @return the vertices the face is made of
     */
    public List<FaceVertexRef> getFaceVertices() {
      if (mesh == null) {
        throw new UnexpectedGroupException("No MESH for FACE!");
      }
      int[] indices = getIndices();
      if (indices.length == 0) {
        return Collections.emptyList();
      }
      List<FaceVertexRef> result = new ArrayList<>(indices.length);
      for (final int idx : indices) {
        // The index keeps its sign here: getVertex ignores it, and FaceVertexRef turns it into
        // visibility.
        final Point3 p = mesh.getVertex(idx);
        result.add(new FaceVertexRef(p, idx));
      }
      return result;
    }

    /**
     * Pass 0 for the unused trailing slots of a triangle; anything after a zero is ignored when
     * read.
     */
    public void setIndices(final int i1, final int i2, final int i3, final int i4) {
      this.indices[0] = i1;
      this.indices[1] = i2;
      this.indices[2] = i3;
      this.indices[3] = i4;
    }

    @Override
    public void accept(EntityVisitor v) {
      v.visit(this);
    }

    @Override
    public String getDxfName() {
      return dxfName;
    }

    @Override
    public void drawWith(Sink3D sink, Transform transform, CompletionMode completionMode, boolean compoundsAllowed) {
      for (PolyFaceMesh.FaceVertexRef v : getFaceVertices()) {
        sink.addPoint(transform.transformPoint(v.getVertex()));
      }
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
      return false;
    }
    // Structure and property handling

    @Override
    public Category getCategory() {
      return Category.Substantial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
      return EntityType.all;
    }

    @Override
    public String getClassName() {
      return DXF_CLASS_NAME;
    }

    @Override
    public boolean readShort(short code, short value, ParseContext pc) {
      switch (code) {
        case 70:
          // Only value 128 is expected. Other values are logged but not kept, so writeTo does not
          // reproduce them.
          if (value != 128) {
            Debug.message("PolyFace SubFace with flags %0", value);
          }
          return true;
        case 71:
        case 72:
        case 73:
        case 74:
          // Subtracting 71 maps groups 71..74 onto slots 0..3.
          indices[code - 71] = value;
          return true;
        default:
          return super.readShort(code, value, pc);
      }
    }

    @Override
    public void writeTo(TrackingWriter writer) {
      writeEntity(writer, false);
      // Writes the face type mask instead of the flags that were read. The loop increments the
      // code before each write, so the four slots go out as groups 71..74, zeros included.
      writer.writeInt(70, VertexType.faceTypes.getMask().getValue());
      short code = 70;
      for (int index : indices) {
        writer.writeInt(++code, index);
      }
    }


    @Override
    public void collectProperties(Consumer<Property> result) {
      super.collectProperties(result);
      // Each listed index is paired with its own group code. For example, indices {3, -5} give the
      // text "3, -5" and codes {71, 72}.
      result.accept(PropertyFactory.createGroupedSingle("infVERTEXtype", flagsType, new EnumBitMaskProvider<>(VertexType.values(), flagsType, VertexType.meshTypes), 70));
      StringBuilder b = new StringBuilder();
      int[] indices = getIndices();
      int code[] = new int[indices.length];
      for (int i = 0; i < indices.length; ++i) {
        if (i > 0) {
          b.append(", ");
        }
        b.append(indices[i]);
        code[i] = 71 + i;
      }
      result.accept(PropertyFactory.createCoded("infVERTEXreferences", b.toString(), code));
    }

    public static final Iterables<VertexType> flagsType = VertexType.faceTypes;
  }

  /**
   * A reference to a polyline vertex of a 3D coordinate.
   *
   */
  public static class FaceVertexRef implements Point3 {
    private final Point3 vertex;
    private final int index;
    private final boolean visible;

    /**
     * Creates a new vertex reference.
     *
     * @param point the vertex
     * @param index the 1-based index (can be negative), the absolute from it is 1-based.
     */
    public FaceVertexRef(Point3 point, int index) {
      this.vertex = point;
      // A positive index means a visible edge, so -3 gives visible false and a stored index of 2,
      // which is 0-based.
      this.visible = index > 0;
      this.index = Math.abs(index) - 1;
    }

    /**
     * Returns the actual vertex point.
     *
     * @return the 3D point
     */
    public Point3 getVertex() {
      return vertex;
    }

    public boolean isVisible() {
      return visible;
    }

    // Point3 (forward to reference)
    @Override
    public Point3 add(Vector3D v) {
      // The Point3 methods forward to the referenced point, so the reference can be passed
      // wherever a point is expected.
      return vertex.add(v);
    }

    @Override
    public Point3 subtract(Vector3D v) {
      return vertex.subtract(v);
    }

    @Override
    public Vector3D vectorFrom(Point3 p) {
      return vertex.vectorFrom(p);
    }

    @Override
    public Point3D mutableCopy() {
      return vertex.mutableCopy();
    }

    @Override
    public double getX() {
      return vertex.getX();
    }

    @Override
    public double getY() {
      return vertex.getY();
    }

    @Override
    public double getZ() {
      return vertex.getZ();
    }

    @Override
    public boolean isValid() {
      return vertex.isValid();
    }

    @Override
    public double get(Axis axis) {
      return vertex.get(axis);
    }

    @Override
    public Object resolve() {
      // Resolves to a mutable copy of the referenced point rather than to the point itself.
      return mutableCopy();
    }
  }

  /**
   * A poly face vertex in a polyline mesh.
   */
  public static class PolyFaceVertex extends PointVertex<PolyFaceVertex> {
    /**
     * Creates a new poly face mesh vertex.
     *
     * @param drawing the drawing
     */
    PolyFaceVertex(Drawing drawing) {
      // The point vertex is limited to the mesh vertex flag set, which getAllowedFlags also
      // reports.
      super(drawing, VertexType.meshTypes);
    }

    PolyFaceVertex(VertexProto proto, ParseContext pc) {
      super(proto.getDrawing(), VertexType.meshTypes);
      // Takes over the groups the prototype collected before it was resolved into this vertex.
      proto.copyRecordsTo(this, pc);
    }

    @Override
    protected PolyFaceVertex createEmpty(Drawing drawing) {
      return new PolyFaceVertex(drawing);
    }

    @Override
    public String getSubclassName() {
      // This subclass name is also the group 100 value that makes VertexProto choose a plain
      // vertex.
      return "AcDbPolygonMeshVertex";
    }

    @Override
    public void accept(EntityVisitor v) {
      v.visit(this);
    }

    @Override
    public Iterables<VertexType> getAllowedFlags() {
      return VertexType.meshTypes;
    }
  }
}
