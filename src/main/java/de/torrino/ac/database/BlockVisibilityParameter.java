/*
 * Models a block visibility parameter object. It holds a visibility flag, a name, a description, a
 * group-91 flag, a list of referenced entities and a list of named visibility states, where each
 * state has its own entities and evaluation grips. Groups are handled here only while the parse
 * context is in the AcDbBlockVisibilityParameter subclass. Handle groups register callbacks that
 * resolve the handle later and append the resolved object. Group 303 starts a new state, and the
 * 332, 333, 94 and 95 groups act on the last state, so they need a 303 before them. Writing emits
 * counts followed by handles, and each state writes itself through VisibilityState.writeTo.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import unnamed.PersistentList;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.RecordWritable;
import unnamed.TrackingWriter;

public class BlockVisibilityParameter extends BlockOnePointParameter<BlockVisibilityParameter> {

	private boolean visible; // group 281
	private String visibilityName = ""; // group 301
	private String description = ""; // group 302
	private boolean suppressed; // 91 must be 0
	/**
	 * append returns a list that is assigned back to the field, so every change reassigns the
	 * field.
	 */
	private PersistentList<Entity<?>> entities = PersistentList.empty();
	private PersistentList<VisibilityState> states = PersistentList.empty();

	public BlockVisibilityParameter(Drawing drawing) {
		super(drawing);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	protected void copyFrom(CopyTarget source, DatabaseSession session) {
		super.copyFrom(source, session);
		final BlockVisibilityParameter that = (BlockVisibilityParameter) source;
		this.visible = that.visible;
		this.visibilityName = that.visibilityName;
		this.description = that.description;
		this.suppressed = that.suppressed;
		// Entities are not taken over directly: each reference is copied through the session, and
		// the copy is appended inside the callback. A result that is not an Entity is logged and
		// left out.
		this.entities = PersistentList.empty();
		for (Entity entity : that.entities) {
			session.copyReference(entity.getObject(), DatabaseSession.CreateMode.SharedCreate, (o, data) -> {
				final Entity<?> copiedEntity = data.getObject(Entity.class);
				if (copiedEntity == null) {
					Debug.error("Not an entity: %0", data.getOwner());
				} else {
					entities = entities.append(copiedEntity);
				}
			});
		}
		// Each state is rebuilt with the copying constructor, which copies its entity and grip
		// references through the session in the same way.
		this.states = PersistentList.copyOf(that.states.map((VisibilityState state) -> new VisibilityState(state, session)));
	}

	public BlockVisibilityParameter createNew(Drawing drawing) {
		return null;
	}

	protected BlockVisibilityParameter createInstance(Drawing drawing) {
		return new BlockVisibilityParameter(drawing);
	}

	@Override
	public boolean readString(short groupCode, String data, ParseContext q) {
		if (q.isSubclass("AcDbBlockVisibilityParameter")) {
			switch (groupCode) {
				case 100:
				case 1001:
					// Subclass marker and extended-data application groups are passed to the
					// superclass even inside this subclass.
					return super.readString(groupCode, data, q);
				case 301:
					visibilityName = data;
					break;
				case 302:
					description = data;
					break;
				case 303:
					// Each 303 appends a new state; the 332, 333, 94 and 95 groups that follow
					// apply to whichever state is last.
					states = states.append(new VisibilityState(data));
					break;
				case 331:
					// The entity is appended only when the handle callback runs; a handle whose
					// object is not an Entity is logged and not added.
					q.onHandle(Long.valueOf(Handle.parseHandle(data)), (handle) -> {
						final Entity<?> entity = handle.getObject(Entity.class);
						if (entity == null) {
							Debug.error("Not an entity: %0", handle.getOwner());
						} else {
							entities = entities.append(entity);
						}
					});
					break;
				case 332:
					q.onHandle(Long.valueOf(Handle.parseHandle(data)), (handle) -> {
						final Entity<?> entity = handle.getObject(Entity.class);
						if (entity == null) {
							Debug.error("Not an entity: %0", handle.getOwner());
						} else {
							// states.last() is evaluated when the callback runs, not when the 332
							// group is read, so the entity goes to the state that is last at
							// resolution time.
							states.last().addEntity(entity);
						}
					});
					break;
				case 333:
					q.onHandle(Long.valueOf(Handle.parseHandle(data)), (handle) -> {
						final Grips<?> expression = handle.getObject(Grips.class);
						if (expression == null) {
							Debug.error("Not an evaluation expression: %0", handle.getOwner());
						} else {
							states.last().addEvaluation(expression);
						}
					});
					break;
				default:
					// Returning false reports the group as unhandled to the caller.
					return false;
			}
			return true;
		}
		return super.readString(groupCode, data, q);
	}

	@Override
	public boolean readShort(short groupCode, short data, ParseContext q) {
		if (q.isSubclass("AcDbBlockVisibilityParameter")) {
			switch (groupCode) {
				case 281:
					// Any nonzero value counts as true.
					visible = data != 0;
					break;
				default:
					return false;
			}
			return true;
		}
		return super.readShort(groupCode, data, q);
	}

	@Override
	public boolean readInt(short groupCode, int data, ParseContext q) {
		if (q.isSubclass("AcDbBlockVisibilityParameter")) {
			switch (groupCode) {
				case 91: // must read 0
					if (data != 0) {
						Debug.warn("91 group with a value different from 0: %0. Anything may happen!", Integer.valueOf(data));
					}
					// The value is still stored, so a nonzero input is kept and is written back as
					// 1.
					suppressed = data != 0;
					break;
				case 92:
					// The count groups 92 and 93 only empty their list; the list is then rebuilt
					// by the 303 or 331 groups that follow.
					states = PersistentList.empty();
					break;
				case 93:
					entities = PersistentList.empty();
					break;
				case 94:
					// 94 and 95 empty the last state's lists, so they need a 303 read before them.
					states.last().setEntities(PersistentList.empty());
					break;
				case 95:
					states.last().setEvaluations(PersistentList.empty());
					break;
				default:
					return false;
			}
			return true;
		}
		return super.readInt(groupCode, data, q);
	}

	@Override
	protected void writeProperties(TrackingWriter t) {
		super.writeProperties(t);
		// Write order: marker, 281, 301, 302, 91, then 93 with one 331 per entity, then 92 and
		// each state. For example, two entities and one state give 93=2, two 331 groups, 92=1,
		// then that state's 303, 94 and 95 groups.
		writeOptionalString(t, "AcDbBlockVisibilityParameter");
		t.writeBoolean(281, visible);
		t.writeString(301, visibilityName);
		t.writeString(302, description);
		t.writeInt(91, suppressed ? 1 : 0);
		t.writeInt(93, entities.size());
		for (Entity<?> entity : entities) {
			t.writeHandle(331, entity);
		}
		t.writeInt(92, states.size());
		for (VisibilityState visivilityState : states) {
			visivilityState.writeTo(t);
		}
	}

	// =========================================================================================
	// Interface Section
	// =========================================================================================

	/**
	 * Sets the visibility flag (group 281).
	 * @param visible the new value.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Sets the name of the visibility.
	 * @param visibilityName the new value.
	 * @see #setDescription(String)
	 */
	public void setVisibilityName(String visibilityName) {
		this.visibilityName = visibilityName;
	}

	/**
	 * Sets the description.
	 * @param description the new value.
	 * @see #setVisibilityName(String) 
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Sets the flag written as group 91.
	 * @param suppressed the new suppression state
	 */
	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	/**
	 * Adds a drawing entity to the list of associated entities.
	 * @param entity the entity to add.
	 */
	public void addEntity(Entity<?> entity) {
		// This appends to the parameter-level list, not to any visibility state.
		this.entities = entities.append(entity);
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String getDxfName() {
		return "AcDbBlockVisibilityParameter";
	}

	@Override
	public Iterables<ObjectCapability> getCapabilities() {
		return Geometry.registry;
	}

	@Override
	public Category getCategory() {
		return Category.Venial;
	}

	@Override
	protected boolean needsClassEntry(DocumentVersion version) {
		return true;
	}

	@Override
	public String getTypeName() {
		return "BLOCKVISIBILITYPARAMETER";
	}

	@Override
	public Iterables<EntityType> getDisplayFlags() {
		return EntityType.nameOnly;
	}

	@Override
	protected BlockVisibilityParameter createEntity(Drawing drawing) {
		return createNew(drawing);
	}

	@Override
	public BlockVisibilityParameter createEmpty(Drawing drawing) {
		return createInstance(drawing);
	}

	/**
	 * One named visibility state. Its entities and evaluation grips are written after its 303 name
	 * as count-plus-handle groups, 94/332 and 95/333.
	 */
	public static class VisibilityState implements RecordWritable {

		private String name = ""; // group 303
		private PersistentList<Entity<?>> entities = PersistentList.empty();
		private PersistentList<Grips<?>> evaluations = PersistentList.empty();

		public VisibilityState(String name) {
			this.name = name;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		VisibilityState(VisibilityState that, DatabaseSession session) {
			this.name = that.name;
			this.entities = PersistentList.empty();
			for (Entity entity : that.entities) {
				session.copyReference(entity.getObject(), DatabaseSession.CreateMode.SharedCreate, (o, data) -> {
					final Entity<?> copiedEntity = data.getObject(Entity.class);
					if (copiedEntity == null) {
						Debug.error("Not an entity: %0", data.getOwner());
					} else {
						entities = entities.append(copiedEntity);
					}
				});
			}
			this.evaluations = PersistentList.empty();
			for (Grips eval : that.evaluations) {
				session.copyReference(eval.getObject(), DatabaseSession.CreateMode.SharedCreate, (o, data) -> {
					final Grips<?> copiedEval = data.getObject(Grips.class);
					if (copiedEval == null) {
						Debug.error("Not an evaluation expression: %0", data.getOwner());
					} else {
						evaluations = evaluations.append(copiedEval);
					}
				});
			}
		}
		public void setEntities(PersistentList<Entity<?>> entities) {
			this.entities = entities;
		}

		public void addEntity(Entity<?> graphicalEntity) {
			entities = entities.append(graphicalEntity);
		}

		public void setEvaluations(PersistentList<Grips<?>> evaluations) {
			this.evaluations = evaluations;
		}

		public void addEvaluation(Grips<?> evaluationExpressionObject) {
			evaluations = evaluations.append(evaluationExpressionObject);
		}

		@Override
		public void prepare(PreparationListener preparation) {
		}

		@Override
		public void writeTo(TrackingWriter t) {
			t.writeString(303, name);
			// The counts come from the list sizes at write time, so they always match the number
			// of handles that follow.
			t.writeInt(94, entities.size());
			for (Entity<?> entity : entities) {
				t.writeHandle(332, entity);
			}
			t.writeInt(95, evaluations.size());
			for (Grips<?> evaluation : evaluations) {
				t.writeHandle(333, evaluation);
			}
		}
	}

}
