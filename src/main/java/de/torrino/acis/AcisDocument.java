/*
 * Holds an ACIS model as an ordered list of entities read from SAT text or SAB binary tokens, and
 * writes it back out. Loading reads the header, then one record at a time: the record's type name
 * picks a constructor from the static factory table, the new entity reads its own fields, and it
 * is appended under the next index. References to entities not yet read are queued by index in
 * pendingBindings and run as soon as that index is appended; any left over at the end fail the
 * load. After loading, callers ask for root entities or feed bodies and roots into a Sink or
 * EntityGraphBuilder.
 */
package de.torrino.acis;

import unnamed.FaceFaceAttribute;

import unnamed.FaceBodyAttribute;

import unnamed.RenderAttribute;

import unnamed.SplineData;

import unnamed.MaterialMapper;

import unnamed.VectorAttribute;

import unnamed.StringAttribute;

import java.nio.BufferUnderflowException;

import de.torrino.ac.database.AciColor;
import de.torrino.util.debug.Debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.AsmHeaderAttrib;
import unnamed.Body;
import unnamed.Coedge;
import unnamed.TolerantCoedge;
import unnamed.ConeSurface;
import unnamed.DataEntity;
import unnamed.DefaultTypedVisitor;
import unnamed.Edge;
import unnamed.TolerantEdge;
import unnamed.EllipseCurve;
import unnamed.Entity;
import unnamed.PatternableEntity;
import unnamed.Face;
import unnamed.IntCurve;
import unnamed.Loop;
import unnamed.Lump;
import unnamed.MappingTarget;
import unnamed.MaterialEntity;
import unnamed.PCurveElement;
import unnamed.PlaneSurface;
import unnamed.PointEntity;
import unnamed.Refinement;
import unnamed.Shell;
import unnamed.SphereSurface;
import unnamed.SplineSurface;
import unnamed.StraightCurve;
import unnamed.Subshell;
import unnamed.Sink;
import unnamed.TolerantVertex;
import unnamed.Tolerance;
import unnamed.TorusSurface;
import unnamed.TransformEntity;
import unnamed.Triple;
import unnamed.Tuples;
import unnamed.Vertex;
import unnamed.VertexTemplate;
import unnamed.Wire;
import unnamed.ListLike;
import unnamed.ComposableFunction;
import unnamed.CoparAttribute;
import unnamed.EparAttribute;
import unnamed.PidNameAttribute;
import unnamed.StiRelationAttribute;
import unnamed.DisplayAttribute;
import unnamed.IdAttribute;
import unnamed.NamedAttribute;
import unnamed.NamedIntAttribute;
import unnamed.NamedLogicalAttribute;
import unnamed.NamedPosAttribute;
import unnamed.NamedRealAttribute;
import unnamed.NamedStringAttrib;
import unnamed.NamedVecAttrib;
import unnamed.NoMergeAttrib;
import unnamed.OleAttrib;
import unnamed.RgbColorAttrib;
import unnamed.CapInfoAttrib;
import unnamed.FaceBodyRelationAttrib;
import unnamed.VertexEdgeAttrib;
import unnamed.ColourAttrib;
import unnamed.PersubentAttrib;
import unnamed.EntityIdAttrib;
import unnamed.FBodyAttrib;
import unnamed.FFaceAttrib;
import unnamed.FMeshAttrib;
import unnamed.PtListAttrib;
import unnamed.CoparAttrib;
import unnamed.EparAttrib;
import unnamed.RefVertexAttrib;
import unnamed.NameAttrib;
import unnamed.EntityRefAttrib;
import unnamed.Int64Attrib;
import unnamed.IntegerAttrib;
import unnamed.PointerAttrib;
import unnamed.PositionAttrib;
import unnamed.RealAttrib;
import unnamed.ColorIndexAttribute;
import unnamed.TruecolorAttribute;
import unnamed.MaterialAttribute;

/**
 * Implements EntityRegistry through bindReference, which entity readers use to resolve index
 * references against this document.
 */
public class AcisDocument implements EntityRegistry {

  /**
   * Maps a record type name to a constructor taking the owning document. readEntity lowercases the
   * name before lookup, so only lowercase keys can ever match; the persubent and entity-id keys
   * are lowercased here explicitly. Filled once in the static block and only read afterwards.
   */
  private static final Map<String, ComposableFunction<Entity, AcisDocument>> entityFactories = new HashMap<>();

  private AcisHeader header;

  /**
   * Entities in record order; an entity's position here is its reference number, so
   * entities.get(7) is what index 7 in the data refers to. The initial capacity of 256 is raised
   * to the header's record count on load.
   */
  private final ArrayList<Entity> entities = new ArrayList<>(256);

  /**
   * Bodies registered through addPostProcessor. When this list is not empty it replaces the
   * free-entity search in getRootEntities and is the only input to buildModel and
   * applyPostProcessors.
   */
  private final List<Body> postProcessors = new LinkedList<>();

  /**
   * Set through setAsmHeader and reset to null at the start of each token load, so it is null
   * after a load unless the setter was called while reading.
   */
  private AsmHeaderAttrib asmHeader;

  /**
   * Forward references: the key is an entity index not yet read, the value the binders waiting for
   * it, in the order they were queued.
   */
  private final Map<Integer, List<EntityBinder>> pendingBindings = new HashMap<>();

  static {
    entityFactories.put("asmheader", (ComposableFunction<Entity, AcisDocument>) AsmHeaderAttrib::new);
    entityFactories.put("body", (ComposableFunction<Entity, AcisDocument>) Body::new);
    entityFactories.put("coedge", (ComposableFunction<Entity, AcisDocument>) Coedge::new);
    entityFactories.put(ConeSurface.NAME, (ComposableFunction<Entity, AcisDocument>) ConeSurface::new);
    entityFactories.put("edge", (ComposableFunction<Entity, AcisDocument>) Edge::new);
    entityFactories.put(EllipseCurve.NAME, (ComposableFunction<Entity, AcisDocument>) EllipseCurve::new);
    entityFactories.put("face", (ComposableFunction<Entity, AcisDocument>) Face::new);
    entityFactories.put(IntCurve.typeName, (ComposableFunction<Entity, AcisDocument>) IntCurve::new);
    entityFactories.put("loop", (ComposableFunction<Entity, AcisDocument>) Loop::new);
    entityFactories.put("lump", (ComposableFunction<Entity, AcisDocument>) Lump::new);
    entityFactories.put("pcurve", (ComposableFunction<Entity, AcisDocument>) PCurveElement::new);
    entityFactories.put(PlaneSurface.TYPE_NAME, (ComposableFunction<Entity, AcisDocument>) PlaneSurface::new);
    entityFactories.put("point", (ComposableFunction<Entity, AcisDocument>) PointEntity::new);
    entityFactories.put("shell", (ComposableFunction<Entity, AcisDocument>) Shell::new);
    entityFactories.put(SphereSurface.NAME, (ComposableFunction<Entity, AcisDocument>) SphereSurface::new);
    entityFactories.put(SplineSurface.NAME, (ComposableFunction<Entity, AcisDocument>) SplineSurface::new);
    entityFactories.put(StraightCurve.NAME, (ComposableFunction<Entity, AcisDocument>) StraightCurve::new);
    entityFactories.put("subshell", (ComposableFunction<Entity, AcisDocument>) Subshell::new);
    entityFactories.put(TolerantCoedge.NAME, (ComposableFunction<Entity, AcisDocument>) TolerantCoedge::new);
    entityFactories.put(TolerantEdge.NAME, (ComposableFunction<Entity, AcisDocument>) TolerantEdge::new);
    entityFactories.put(TolerantVertex.NAME, (ComposableFunction<Entity, AcisDocument>) TolerantVertex::new);
    entityFactories.put(TorusSurface.NAME, (ComposableFunction<Entity, AcisDocument>) TorusSurface::new);
    entityFactories.put("transform", (ComposableFunction<Entity, AcisDocument>) TransformEntity::new);
    entityFactories.put("vertex", (ComposableFunction<Entity, AcisDocument>) Vertex::new);
    entityFactories.put("wire", (ComposableFunction<Entity, AcisDocument>) Wire::new);
    entityFactories.put("rh_entity", (ComposableFunction<Entity, AcisDocument>) DataEntity::new);
    entityFactories.put(MaterialEntity.typeName, (ComposableFunction<Entity, AcisDocument>) MaterialEntity::new);
    // Both names build a Refinement; the factory receives only the document, so the entity cannot
    // tell from its constructor which name selected it.
    entityFactories.put("eye_refinement", (ComposableFunction<Entity, AcisDocument>) Refinement::new);
    entityFactories.put("refinement", (ComposableFunction<Entity, AcisDocument>) Refinement::new);
    entityFactories.put("vertex_template", (ComposableFunction<Entity, AcisDocument>) VertexTemplate::new);
    // attributes
    entityFactories.put(DisplayAttribute.DISPLAY_TAG, (ComposableFunction<Entity, AcisDocument>) DisplayAttribute::new);
    entityFactories.put(RgbColorAttrib.RGB_COLOR_KEY, (ComposableFunction<Entity, AcisDocument>) RgbColorAttrib::new);
    entityFactories.put(IdAttribute.ID_TAG, (ComposableFunction<Entity, AcisDocument>) IdAttribute::new);
    entityFactories.put(OleAttrib.OLE_KEY, (ComposableFunction<Entity, AcisDocument>) OleAttrib::new);
    entityFactories.put(NoMergeAttrib.NO_MERGE_KEY, (ComposableFunction<Entity, AcisDocument>) NoMergeAttrib::new);
    entityFactories.put(NamedAttribute.NAMED_TAG, (ComposableFunction<Entity, AcisDocument>) NamedAttribute::new);
    entityFactories.put(NamedStringAttrib.NAMED_STRING_KEY, (ComposableFunction<Entity, AcisDocument>) NamedStringAttrib::new);
    entityFactories.put(NamedIntAttribute.NAMED_INT_TAG, (ComposableFunction<Entity, AcisDocument>) NamedIntAttribute::new);
    entityFactories.put(NamedLogicalAttribute.NAMED_LOGICAL_TAG, (ComposableFunction<Entity, AcisDocument>) NamedLogicalAttribute::new);
    entityFactories.put(NamedPosAttribute.NAMED_POS_TAG, (ComposableFunction<Entity, AcisDocument>) NamedPosAttribute::new);
    entityFactories.put(NamedRealAttribute.NAMED_REAL_TAG, (ComposableFunction<Entity, AcisDocument>) NamedRealAttribute::new);
    entityFactories.put(NamedVecAttrib.NAMED_VEC_KEY, (ComposableFunction<Entity, AcisDocument>) NamedVecAttrib::new);
    entityFactories.put(ColorIndexAttribute.TYPE_NAME, (ComposableFunction<Entity, AcisDocument>) ColorIndexAttribute::new);
    entityFactories.put(TruecolorAttribute.TYPE_NAME, (ComposableFunction<Entity, AcisDocument>) TruecolorAttribute::new);
    entityFactories.put(MaterialAttribute.TYPE_NAME, (ComposableFunction<Entity, AcisDocument>) MaterialAttribute::new);
    entityFactories.put(FaceBodyAttribute.TYPE_NAME, (ComposableFunction<Entity, AcisDocument>) FaceBodyAttribute::new);
    entityFactories.put(FaceFaceAttribute.TYPE_NAME, (ComposableFunction<Entity, AcisDocument>) FaceFaceAttribute::new);
    // Each eye and lwd key pair maps to the same class, as the two refinement names do above.
    entityFactories.put(FBodyAttrib.F_BODY_EYE_KEY, (ComposableFunction<Entity, AcisDocument>) FBodyAttrib::new);
    entityFactories.put(FBodyAttrib.F_BODY_LWD_KEY, (ComposableFunction<Entity, AcisDocument>) FBodyAttrib::new);
    entityFactories.put(FFaceAttrib.FFACE_EYE_KEY, (ComposableFunction<Entity, AcisDocument>) FFaceAttrib::new);
    entityFactories.put(FFaceAttrib.FFACE_LWD_KEY, (ComposableFunction<Entity, AcisDocument>) FFaceAttrib::new);
    entityFactories.put(FMeshAttrib.FMESH_EYE_KEY, (ComposableFunction<Entity, AcisDocument>) FMeshAttrib::new);
    entityFactories.put(FMeshAttrib.FMESH_LWD_KEY, (ComposableFunction<Entity, AcisDocument>) FMeshAttrib::new);
    entityFactories.put(PtListAttrib.PTLIST_EYE_KEY, (ComposableFunction<Entity, AcisDocument>) PtListAttrib::new);
    entityFactories.put(PtListAttrib.PTLIST_LWD_KEY, (ComposableFunction<Entity, AcisDocument>) PtListAttrib::new);
    entityFactories.put(CoparAttrib.COPAR_EYE_KEY, (ComposableFunction<Entity, AcisDocument>) CoparAttrib::new);
    entityFactories.put(CoparAttrib.COPAR_LWD_KEY, (ComposableFunction<Entity, AcisDocument>) CoparAttrib::new);
    entityFactories.put(EparAttrib.EPAR_EYE_KEY, (ComposableFunction<Entity, AcisDocument>) EparAttrib::new);
    entityFactories.put(EparAttrib.EPAR_LWD_KEY, (ComposableFunction<Entity, AcisDocument>) EparAttrib::new);
    entityFactories.put(RefVertexAttrib.REF_VT_EYE_KEY, (ComposableFunction<Entity, AcisDocument>) RefVertexAttrib::new);
    entityFactories.put(RefVertexAttrib.REF_VT_LWD_KEY, (ComposableFunction<Entity, AcisDocument>) RefVertexAttrib::new);
    entityFactories.put(RenderAttribute.TYPE_NAME, (ComposableFunction<Entity, AcisDocument>) RenderAttribute::new);
    entityFactories.put(MaterialMapper.MATERIAL_MAPPER_TYPE, (ComposableFunction<Entity, AcisDocument>) MaterialMapper::new);
    entityFactories.put(SplineData.SPLINE_DATA_TYPE, (ComposableFunction<Entity, AcisDocument>) SplineData::new);
    entityFactories.put(CoparAttribute.COPAR_TAG, (ComposableFunction<Entity, AcisDocument>) CoparAttribute::new);
    entityFactories.put(EparAttribute.EPAR_TAG, (ComposableFunction<Entity, AcisDocument>) EparAttribute::new);
    entityFactories.put(NameAttrib.NAME_ATTRIB_KEY, (ComposableFunction<Entity, AcisDocument>) NameAttrib::new);
    entityFactories.put(Int64Attrib.INT64_KEY, (ComposableFunction<Entity, AcisDocument>) Int64Attrib::new);
    entityFactories.put(StringAttribute.TYPE_NAME, (ComposableFunction<Entity, AcisDocument>) StringAttribute::new);
    entityFactories.put(IntegerAttrib.INTEGER_KEY, (ComposableFunction<Entity, AcisDocument>) IntegerAttrib::new);
    entityFactories.put(EntityRefAttrib.ENTITY_ATTRIB_KEY, (ComposableFunction<Entity, AcisDocument>) EntityRefAttrib::new);
    entityFactories.put(PointerAttrib.POINTER_KEY, (ComposableFunction<Entity, AcisDocument>) PointerAttrib::new);
    entityFactories.put(PositionAttrib.POSITION_KEY, (ComposableFunction<Entity, AcisDocument>) PositionAttrib::new);
    entityFactories.put(RealAttrib.REAL_KEY, (ComposableFunction<Entity, AcisDocument>) RealAttrib::new);
    entityFactories.put(VectorAttribute.TYPE_NAME, (ComposableFunction<Entity, AcisDocument>) VectorAttribute::new);
    entityFactories.put(VertexEdgeAttrib.VERTEDGE_KEY, (ComposableFunction<Entity, AcisDocument>) VertexEdgeAttrib::new);
    entityFactories.put(FaceBodyRelationAttrib.FACE_BODY_RELATION_KEY, (ComposableFunction<Entity, AcisDocument>) FaceBodyRelationAttrib::new);
    entityFactories.put(CapInfoAttrib.CAP_INFO_KEY, (ComposableFunction<Entity, AcisDocument>) CapInfoAttrib::new);
    entityFactories.put(ColourAttrib.COLOUR_KEY, (ComposableFunction<Entity, AcisDocument>) ColourAttrib::new);
    // Lowercased because lookup lowercases the type name read from the data; a key with uppercase
    // letters would never be found.
    entityFactories.put(PersubentAttrib.PERSUBENT_KEY.toLowerCase(), (ComposableFunction<Entity, AcisDocument>) PersubentAttrib::new);
    entityFactories.put(PidNameAttribute.PID_NAME_TAG, (ComposableFunction<Entity, AcisDocument>) PidNameAttribute::new);
    entityFactories.put(StiRelationAttribute.STI_REL_TAG, (ComposableFunction<Entity, AcisDocument>) StiRelationAttribute::new);
    entityFactories.put(EntityIdAttrib.ENTITY_ID_KEY.toLowerCase(), (ComposableFunction<Entity, AcisDocument>) EntityIdAttrib::new);
  }

  /**
   * A new empty document gets a header for DEFAULT_VERSION; loading replaces that header with the
   * one read from the data.
   */
  public AcisDocument() {
    this.header = new AcisHeader(AcisVersion.DEFAULT_VERSION);
  }

  /**
   * Turns SAT text into a token input bound to this document, then loads it. This overload does
   * not run normalizeText; parse does that before calling it.
   */
  public void load(String input) throws AcisException {
    load(AcisUtil.readText(this, input));
  }

  /**
   * Same as the text overload for SAB binary data, read through AcisUtil.readBinary.
   */
  public void load(byte[] input) throws AcisException {
    load(AcisUtil.readBinary(this, input));
  }

  public void load(AcisTokenInput tokens) throws AcisException {
    try {
      // The header is read first, with its version taken from the token input; its record count
      // only presizes the list and is not checked against the number of entities read.
      header = new AcisHeader(tokens);
      entities.ensureCapacity(header.getRecordCount());
      asmHeader = null;
      if (TraceTokenInput.traceEnabled && tokens instanceof TraceTokenInput) {
        System.out.println("--------");
        ((TraceTokenInput) tokens).dumpTokens();
      }
      Entity entity;
      // readEntity returns null when no further type identifier is read, which ends the loop; any
      // other problem throws.
      while ((entity = readEntity(tokens, this)) != null) {
        entities.add(entity);
        // attach runs after the entity is in the list, so getEntity and bindReference called from
        // there already see it at its own index.
        entity.attach(this);
        // Runs the binders queued for the index just appended. An entity that referenced itself
        // during read was queued too, since its index equalled the list size then, and is bound
        // here.
        resolvePending(entities.size() - 1);
      }
      // Any key still present is an index that was referenced but never read, for example a
      // reference to 40 in data with only 30 records.
      if (pendingBindings.isEmpty() == false) {
        throw new AcisParseException("References in the SAT/SAB code couldn't be solved!");
      }
    }
    catch (BufferUnderflowException ex) {
      // A read past the end of a buffer surfaces as the unchecked BufferUnderflowException; it is
      // wrapped so callers see an AcisException.
      throw new AcisException("ACIS low level read erro encountered: " + ex, ex);
    }
  }

  /**
   * Reads one record: the index, the type name and the entity's own fields. The document parameter
   * is handed to the factory; load passes this.
   */
  private Entity readEntity(AcisTokenInput tokens, AcisDocument document) throws AcisException {
    int ndx = tokens.readEntityIndex(entities.size());
    // Records must be numbered consecutively from 0: the fifth record read must carry index 4, the
    // list size at that moment.
    if (ndx != entities.size()) {
      throw new AcisParseException("Unexpected entity index");
    } else {
      String type = tokens.readIdentifier();
      if (type == null) {
        return null;
      } else {
        // Type names are matched case-insensitively by lowercasing; an unknown name stops the load
        // with UnsupportedAcisEntityException instead of skipping the record.
        ComposableFunction<Entity, AcisDocument> factory = entityFactories.get(type.toLowerCase());
        if (factory == null) {
          throw new UnsupportedAcisEntityException(type);
        } else {
          Entity entity = factory.apply(document);
          // read runs before the entity is appended, so references it makes to its own or later
          // indices are queued, not bound.
          entity.read(tokens);
          // The index is set after reading and equals the position load appends it at.
          entity.setIndex(entities.size());
          return entity;
        }
      }
    }
  }

  public AcisHeader getHeader() {
    return header;
  }

  public int getVersion() {
    return header.getVersion();
  }

  public AsmHeaderAttrib getAsmHeader() {
    return asmHeader;
  }

  /**
   * Returns null for negative or not yet read indices instead of throwing.
   */
  public Entity getEntity(int i) {
    if ((i >= 0) && (i < entities.size())) {
      return entities.get(i);
    } else {
      return null;
    }
  }

  public int getEntityCount() {
    return entities.size();
  }

  @Override
  public void bindReference(int id, EntityBinder binder) throws AcisParseException {
    // Negative ids bind null.
    if (id < 0) {
      binder.bindEntity(null);
    } else if (id < entities.size()) {
      binder.bindEntity(entities.get(id));
    } else {
      // Forward references wait in pendingBindings until load appends that index; entity 3
      // referring to 7 queues its binder under key 7.
      pendingBindings
              .computeIfAbsent(id, k -> new LinkedList<>())
              .add(binder);
    }
  }

  /**
   * The list is removed from the map, so each queued binder runs at most once. Any Throwable from
   * a binder, including runtime errors, is wrapped in an AcisParseException so load reports a read
   * failure.
   */
  private void resolvePending(int i) throws AcisException {
    List<EntityBinder> binders = pendingBindings.remove(i);
    if (binders != null) {
      final Entity entity = getEntity(i);
      if (entity == null) {
        throw new AcisException(String.format("Entity with reference number %d is not contained!", i));
      } else {
        for (EntityBinder binder : binders) {
          try {
            binder.bindEntity(entity);
          }
          catch (Throwable eaten) {
            throw new AcisParseException("Binding failed because of exception!", eaten);
          }
        }
      }
    }
  }

  /**
   * Registration order is the order in which buildModel, applyPostProcessors and getRootEntities
   * hand the bodies on.
   */
  public void addPostProcessor(Body body) {
    postProcessors.add(body);
  }

  /**
   * Get the root entities.
   * These are either the post processors (if there are some) or the first
   * non-empty list of free {@link Lump Lumps}, free {@link Shell Shells},
   * free {@link Wire Wires}, {@link Loop Loops}, free {@link Coedge Coedges}
   * and free {@link Edge Edges}.
   *
   * @return the list of root entities.
   */
  public ListLike<PatternableEntity> getRootEntities() {
    // Registered bodies win outright; no entity is scanned in that case.
    if (postProcessors.isEmpty() == false) {
      return ListLike.of(postProcessors);
    } else {
      final List<Lump> freeLumps = new LinkedList<>();
      final List<Shell> freeShells = new LinkedList<>();
      final List<Wire> freeWires = new LinkedList<>();
      final List<Loop> loops = new LinkedList<>();
      final List<Coedge> freeCoedges = new LinkedList<>();
      final List<Edge> freeEdges = new LinkedList<>();

      // Sorts entities by kind in one pass over the list; for every kind but Loop an entity counts
      // only when it has no owner, while every Loop is collected.
      DefaultTypedVisitor v = new DefaultTypedVisitor() {
        @Override public void visit(Lump lump) {
          if (lump.getBody() == null) {
            freeLumps.add(lump);
          }
        }
        @Override public void visit(Shell shell) {
          if (shell.getLump() == null) {
            freeShells.add(shell);
          }
        }
        @Override public void visit(Wire wire) {
          if (wire.getBodyOrShell() == null) {
            freeWires.add(wire);
          }
        }
        @Override public void visit(Loop loop) {
          loops.add(loop);
        }
        @Override public void visit(Coedge coedge) {
          if (coedge.getLoop() == null) {
            freeCoedges.add(coedge);
          }
        }
        @Override public void visit(Edge edge) {
          if (edge.getCoedge() == null) {
            freeEdges.add(edge);
          }
        }
      };
      for (Entity entity : entities) {
        entity.accept(v);
      }
      // The first non-empty category in the order lump, shell, wire, loop, coedge, edge is
      // returned alone, so a document with free shells and free edges yields only the shells.
      if (freeLumps.isEmpty() == false) {
        return ListLike.of(freeLumps);
      } else if (freeShells.isEmpty() == false) {
        return ListLike.of(freeShells);
      } else if (freeWires.isEmpty() == false) {
        return ListLike.of(freeWires);
      } else if (loops.isEmpty() == false) {
        return ListLike.of(loops);
      } else if (freeCoedges.isEmpty() == false) {
        return ListLike.of(freeCoedges);
      } else if (freeEdges.isEmpty() == false) {
        return ListLike.of(freeEdges);
      } else {
        return ListLike.empty();
      }
    }
  }

  //----------------------------------------------------------------------
  //	ACIS interface methods
  //----------------------------------------------------------------------

  public void setAsmHeader(AsmHeaderAttrib asmHeader) {
    this.asmHeader = asmHeader;
  }

  /**
   * Maps only the registered bodies into a new graph builder; root entities found by
   * getRootEntities are not included. The same colour is passed for both colour parameters of
   * mapEdge.
   */
  public EntityGraphBuilder buildModel(Tolerance tolerance, AciColor backfaceColor) {
    EntityGraphBuilder buddy = new EntityGraphBuilder(tolerance);

    for (Body body : postProcessors) {
      body.mapEdge(buddy, backfaceColor, backfaceColor);
    }

    return buddy;
  }

  /**
   * Feeds only registered bodies to the sink; with none registered nothing is mapped.
   */
  public void applyPostProcessors(Sink builder, AciColor backfaceColor) {
    for (Body body : postProcessors) {
      body.mapSurface(builder, backfaceColor, backfaceColor);
    }
  }

  /**
   * Uses getRootEntities, so this acts like applyPostProcessors when bodies are registered and
   * otherwise maps the free roots.
   */
  public void applyEntities(Sink builder, AciColor backfaceColor) {
    for (MappingTarget target : getRootEntities()) {
      target.mapSurface(builder, backfaceColor, backfaceColor);
    }
  }

  //----------------------------------------------------------------------
  //	Text output in SAT/SAB format
  //----------------------------------------------------------------------

  public void write(AcisWriter out) throws AcisException {
    // Header first, then every entity in list order.
    header.write(out);
    writeEntities(out);
  }

  public void writeEntities(AcisWriter out) throws AcisException {
    for (Entity entity : entities) {
      entity.write(out);
    }
  }

  /**
   * The writer is created for the header's version; useSat is passed through to
   * AcisUtil.createWriter.
   */
  public String toText(boolean useSat) throws AcisException {
    TextSource out = AcisUtil.createWriter(header.getVersion(), useSat);
    write(out);
    return out.getText();
  }

  /**
   * Unlike load(String), first repairs a second header line whose announced string lengths are off
   * by one.
   */
  public static AcisDocument parse(String data) throws AcisException {
    String text = normalizeText(data);
    AcisDocument document = new AcisDocument();
    document.load(text);
    return document;
  }

  /**
   * Returns data unchanged unless the first line starts with a version of at least VERSION_2_0 and
   * the second line splits into exactly three length-prefixed strings with at least one length off
   * by one; only then are the lines rebuilt with corrected lengths.
   */
  private static String normalizeText(String data) {
    BufferedReader reader = new BufferedReader(new StringReader(data));
    try {
      String line = reader.readLine();
      if (line == null){
        return data;
      } else {
        int version;
        try {
          // The version is the text before the first space of the first line; a non-number there
          // leaves the text untouched.
          version = Integer.parseInt(line.split(" ", 2)[0]);
        }
        catch (NumberFormatException ex) {
          return data;
        }

        if (version < AcisVersion.VERSION_2_0) {
          return data;
        } else {
          String secondLine = reader.readLine();
          if (secondLine == null) {
            return data;
          } else {
            // Each call takes one length-prefixed string from the front and returns it, the rest
            // of the line and whether its length was corrected.
            Triple<String,String,Boolean> t1 = parseHeaderLine(secondLine);
            if (t1 == null) {
              return data;
            } else {
              Triple<String,String,Boolean> t2 = parseHeaderLine(t1.second());
              if (t2 == null) {
                return data;
              } else {
                Triple<String,String,Boolean> t3 = parseHeaderLine(t2.second());
                // The third string must use up the line; anything after it, or any string that
                // cannot be repaired, leaves the text as it was.
                if ((t3 == null) || (t3.second().isEmpty() == false)) {
                  return data;
                } else {
                  if ((t1.third() == false) && (t2.third() == false) && (t3.third() == false)) {
                    // headers already normalized
                    return data;
                  } else {
                    // Line endings become single newlines, since readLine drops them, and the
                    // rebuilt text always ends with a newline.
                    StringBuilder result = new StringBuilder(data.length() + 16);
                    result
                            .append(line).append('\n')
                            .append(t1.first()).append(t2.first()).append(t3.first()).append('\n');
                    while ((line = reader.readLine()) != null) {
                      result.append(line).append('\n');
                    }
                    return result.toString();
                  }
                }
              }
            }
          }
        }
      }
    }
    catch (IOException bindingsNotSolved) {
      // readLine on a StringReader throws IOException only if the reader is closed; the exception
      // is logged and the input returned as is.
      Debug.debug(bindingsNotSolved);
      return data;
    }
  }

  /**
   * Splits one length-prefixed string "N text" off the front of the trimmed input. Returns that
   * string with its prefix, the remaining text and whether N was changed by one, or null when the
   * input cannot be read that way. A corrected piece is rebuilt and ends with one space, ready to
   * be joined to the next.
   */
  private static Triple<String,String,Boolean> parseHeaderLine(String text) {
    text = text.trim();
    final int length = text.length();
    int lineAnnouncement = 0;
    int i = 0;
    // Accumulates the decimal digits of the announced length; digits that reach the end of the
    // text with a non-zero value mean a length with nothing after it, which fails. An input with
    // no digits keeps length 0 and must then pass the space check below.
    while ((i < length) && Character.isDigit(text.charAt(i))) {
      lineAnnouncement = 10 * lineAnnouncement + (text.charAt(i) - '0');
      i++;
      if ((i == length) && (lineAnnouncement != 0)) {
        return null;
      }
    }
    // Exactly one space must separate the length from the string; after trim any other character
    // fails the parse.
    if (i < length) {
      if (text.charAt(i) == ' ') {
        i++;
      } else {
        return null;
      }
    }
    // Exact fit: for "4 abcd", i is 2 and 2 + 4 equals the length 6, so the whole input is the
    // string and nothing remains.
    if (i + lineAnnouncement == length) {
      // fine
      return Tuples.of(text, "", false);
    } else if (i + lineAnnouncement > length) {
      // text is shorter than announced
      if (i + lineAnnouncement -1 == length) {
        // one character missing: reduce the announced length
        lineAnnouncement -= 1;
        // For "5 abcd", i is 2 and 2 + 5 is one past the length 6, so the piece becomes "4 abcd".
        return Tuples.of(lineAnnouncement + " " + text.substring(i), "", true);
      } else {
        // too far off
        return null;
      }
    } else if (text.charAt(i + lineAnnouncement) != ' ') {
      // no space after the announced text: check whether the announced length is one too large
      if ((text.charAt(i + lineAnnouncement - 1) == ' ') && (Character.isDigit(text.charAt(i + lineAnnouncement)))) {
        // The announced span takes in the separating space: for "5 abcd 3 xyz" position 7 holds
        // the digit 3 and position 6 a space, so the length drops to 4, giving "4 abcd " and the
        // rest "3 xyz".
        lineAnnouncement -= 1;
        return Tuples.of(lineAnnouncement + " " + text.substring(i, i + lineAnnouncement) + ' ',
                text.substring(i + lineAnnouncement + 1),
                true);
      } else if ((length > i + lineAnnouncement + 1) && (text.charAt(i + lineAnnouncement + 1) == ' ') && (Character.isDigit(text.charAt(i + lineAnnouncement + 2)))) {
        // Here the announced count is one too small: a space and a digit follow just after the
        // span one character longer. For example, "3 abcd 5" gives the piece "4 abcd " and the rest
        // "5".
        lineAnnouncement += 1;
        return Tuples.of(lineAnnouncement + " " + text.substring(i, i + lineAnnouncement) + ' ',
                text.substring(i + lineAnnouncement + 1),
                true);
      } else {
        // Off by more than one, or no length prefix follows: the input cannot be repaired.
        return null;
      }
    } else {
      // absolutely fine
      i += 1;
      // Length and separator fit: for "4 abcd 3 xyz", i becomes 3 after stepping over the space at
      // position 6, so the piece is "4 abcd " and the rest "3 xyz".
      return Tuples.of(text.substring(0, i + lineAnnouncement),
              text.substring(i + lineAnnouncement),
              false);
    }
  }

  /**
   * Loads SAB binary data; no text normalization applies.
   */
  public static AcisDocument fromBytes(byte[] data) throws AcisException {
    AcisDocument document = new AcisDocument();
    document.load(data);
    return document;
  }

}
