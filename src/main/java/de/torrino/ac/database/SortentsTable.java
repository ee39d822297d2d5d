/*
 * Keeps a draw order for the entities of one block: a map from entity handles to sort-key values,
 * plus the block table record that owns those entities. Parsing pairs each code 331 entity handle
 * with the code 5 key after it through a parser property, and code 330 resolves the owning record.
 * sortEntities orders any entity collection by key, falling back to each entity's own handle
 * value. Cloning runs in two phases: copyFrom clones the record and registers a CloneFinisher,
 * which maps keys onto the cloned entities only after the session has finished, the cloned record
 * handle is known and the new table is activated.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockTableRecord;

import de.torrino.util.ImageUtils;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import unnamed.Lists;
import unnamed.OrderedPair;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

public class SortentsTable extends DxfObject<SortentsTable> {
    /**
     * Read once when the class loads and false by default, in which case keys are written in map
     * iteration order.
     */
    private static final boolean sortOnWrite = ImageUtils.getBoolean( "SET.sort", false );

    /**
     * Record owning the sorted entities; while it is null, getEntities is empty and
     * getBlockContent is null.
     */
    private BlockTableRecord blockRecord;
    /**
     * Entity handle to sort key; keys are compared with Handle.HANDLE_COMPARATOR, and an entity
     * missing here is compared by its own handle value.
     */
    private final Map<Handle,Long> sortKeys = new HashMap<>();

    /**
     * Set only while a clone waits for activation; onActivate passes it the drawing and drops it.
     */
    private CloneFinisher cloneFinisher;

    public SortentsTable( Drawing drawing ) {
        super( drawing );
    }

    @Override
    protected void copyFrom( CopyTarget source, DatabaseSession cloneContext ) {
        super.copyFrom( source, cloneContext );

        final SortentsTable other = (SortentsTable) source;
        // The callback assigns blockRecord as well, which covers a cloned record that the session
        // supplies after this call returns.
        this.blockRecord = cloneIfNotNull( other.blockRecord, cloneContext, DatabaseSession.CreateMode.SharedCreate, br -> this.blockRecord = br );

        // Sort keys can only be mapped after cloning is complete.
        cloneFinisher = new CloneFinisher( other, cloneContext );
        // Hands the finisher to the session under the source's handle; its finishedCloning
        // callback later supplies the session.
        cloneContext.finishCloning( other.getObject(), cloneFinisher );
    }

    @Override
    protected void collectHandles( CopyTarget.CopyVisitor visitor ) {
        super.collectHandles( visitor );
        visitor.addObject( blockRecord );
        // Every entity handle that has a key is reported, so the clone session also knows these
        // references.
        visitor.addAllHandles( sortKeys.keySet() );
    }

    /**
     * Inner class of the new table: the bare sortKeys below is the clone's map, while owner is the
     * source table. Mapping runs only once three separate inputs have arrived.
     */
    private class CloneFinisher implements CloneFinishListener {
        private final SortentsTable owner;
        /**
         * Handle of the cloned block record, delivered by the copyReference callback.
         */
        private Handle blockRecordHandle;
        private Drawing model;
        private DatabaseSession cloneContext;

        private CloneFinisher( SortentsTable owner, DatabaseSession cloneContext ) {
            this.owner = owner;

            if ( owner.blockRecord != null ) {
                // Asks the session for the copy of the source's record and stores its handle; with
                // no source record the handle stays null and tryFinish never maps keys.
                cloneContext.copyReference( owner.blockRecord.getObject(), DatabaseSession.CreateMode.SharedCreate, ( original, target ) -> blockRecordHandle = target );
            }
        }

        @Override
        public void finishedCloning( Handle original, Handle clone, DatabaseSession cloneContext ) {
            // Each of the three inputs calls tryFinish, so whichever arrives last triggers the
            // mapping.
            this.cloneContext = cloneContext;
            tryFinish();
        }


        private void setModel( Drawing model ) {
            this.model = model;
            tryFinish();
        }

        private void tryFinish() {
            // Needs the session, the target drawing and the cloned record handle; until all three
            // are set it only traces and waits.
            if ( cloneContext != null && model != null && blockRecordHandle != null ) {
                final BlockTableRecord sourceRecord = owner.blockRecord;
                if ( sourceRecord == null ) {
                    Debug.error( "No block record!" );
                    return;
                }
                // Each failed check below logs an error and returns before mapSortKeys, leaving
                // the clone's sortKeys unchanged.
                final BlockBegin sourceBlock = sourceRecord.getBlockDef();
                if ( sourceBlock == null ) {
                    Debug.error( "Block record not associated to block!" );
                    return;
                }

                final BlockTableRecord cloneRecord = blockRecordHandle.getObject( BlockTableRecord.class );
                if ( cloneRecord == null ) {
                    Debug.error( "Not a block record handle!" );
                    return;
                }

                final BlockBegin cloneBlock = cloneRecord.getBlockDef();
                if ( cloneBlock == null ) {
                    Debug.error( "No block associated with block record %0", cloneRecord.getEntryName() );
                    return;
                }

                mapSortKeys( sourceBlock, cloneBlock );
            }
            else {
                Debug.trace( "SORTENTSTABLE cloning: checkFinished() not (yet) finishing\ncloneContext=%0model=%1blockRecordHandle=%2",
                        cloneContext, model, blockRecordHandle );
            }
        }

        private void mapSortKeys( BlockBegin sourceBlock, BlockBegin cloneBlock ) {
            Debug.trace( "Finishing SORTENTSTABLE cloning." );

            // Throws if the clones of the source entities do not appear in the same relative order
            // in the clone block.
            checkOrder( sourceBlock.entityList, cloneBlock.entityList );

            // maps source handles to clone handles
            final Map<Handle, Handle> cloneHandles = new HashMap<>();
            for ( final Entity<?> sourceEnt : sourceBlock.getEntityContainer() ) {
                cloneHandles.put( sourceEnt.getObject(), cloneContext.mapHandle( sourceEnt.getObject() ) );
            }

            boolean keyMappingNeeded = false;
            // A second pass refills the same map, throws for a source entity without a clone, and
            // notes whether any clone handle value differs from its source.
            for ( final Entity<?> sourceEnt :
                    sourceBlock.getEntityContainer() ) {
                final Handle sourceHandle = sourceEnt.getObject();
                Handle cloneHandle = cloneContext.mapHandle( sourceHandle );
                if ( cloneHandle == null ) {
                    throw new RuntimeException( String.format( "No target clone for handle %s!", sourceHandle ) );
                }
                // For example, source value 0x2A cloned as 0x2A keeps keys as they are; any clone
                // with a different value, such as 0x3F, leads to the remapping branch.
                if ( cloneHandle.getValue() != sourceHandle.getValue() ) {
                    keyMappingNeeded = true;
                }
                cloneHandles.put( sourceHandle, cloneHandle );
            }

            if ( !keyMappingNeeded ) {
                // Equal handle values: each source key is copied unchanged onto the clone entity's
                // handle.
                for ( final Map.Entry<Handle, Long> entry : owner.sortKeys.entrySet() ) {
                    sortKeys.put( cloneHandles.get( entry.getKey() ), entry.getValue() );
                }
            }
            else {
                // transfer back sort positions to the block content
                sortKeys.clear();
                // Keys are rebuilt by walking the sorted source entities alongside the unsorted
                // source order: where the entity at a sorted position differs from the one at the
                // same unsorted position, the clone of the sorted entity gets the clone handle
                // value of the unsorted one as its key.
                final List<Handle> originalOrder = Lists.transform( owner.getEntities(), TO_HANDLE );
                for ( final Handle sourceHandle : Lists.transform( owner.getSortedEntities(), TO_HANDLE ) ) {
                    Handle cloneHandle = originalOrder.remove( 0 );
                    // Example: source order A,B sorted as B,A gives B's clone the value of A's
                    // clone as its key and A's clone the value of B's clone.
                    if ( cloneHandle != sourceHandle ) {
                        // This is a case where sort order is different between source and target
                        // i.e. sourceHandle on position sorted array is not the same as the cloneHandle in
                        // original order
                        final Handle changeMe = cloneHandles.get( sourceHandle );
                        final Handle changeBuddy = cloneHandles.get( cloneHandle );
                        sortKeys.put( changeMe, changeBuddy.getValue() );
                    }
                }
            }
        }

        private void checkOrder( EntityCollection<Entity<?>> sourceEntities, EntityCollection<Entity<?>> cloneEntities ) {
            // Clone handles of the source entities, kept in source order.
            final LinkedList<Handle> pending = Lists.transformInto( new LinkedList<Handle>(),
                    sourceEntities,
                    (e) -> cloneContext.mapHandle( e.getObject() ) );
            final LinkedList<Handle> cloneOrder = Lists.transformInto( new LinkedList<Handle>(),
                    cloneEntities,
                    TO_HANDLE );

            // Each clone handle has to be found further along the clone list than the one before;
            // entries passed over are dropped, so extra clone entities are allowed but a different
            // order is not. Example: pending X,Y against clone list Y,X fails, because finding X
            // also consumes Y.
            while ( !pending.isEmpty() ) {
                final Handle next = pending.removeFirst();
                boolean found = false;
                while ( !cloneOrder.isEmpty() ) {
                    if ( next == cloneOrder.removeFirst() ) {
                        found = true;
                        break;
                    }
                }
                if ( !found ) {
                    throw new RuntimeException( "Order mismatch between source and clone entities!" );
                }
            }
        }
    }

    public SortentsTable copyOrNull( Drawing model ) {
        return null;
    }

    protected SortentsTable createInstance( Drawing model ) {
        return new SortentsTable( model );
    }

    @Override
    protected boolean needsClassEntry( DocumentVersion version ) {
        // Class entry for R13 and later formats.
        return version.isR13OrLater();
    }

    @Override
    public String getTypeName() {
        return "SORTENTSTABLE";
    }

    @Override
    public String getClassName() {
        return "AcDbSortentsTable";
    }

    @Override
    public boolean readString( short groupCode, String value, ParseContext parser ) {
        // Only codes inside the AcDbSortentsTable subclass are handled here.
        if ( "AcDbSortentsTable".equals( parser.getCurrentClass() ) ) {
            switch ( groupCode ) {
                case 5: {
                    // Pairs this key with the handle most recently stored by code 331; a code 5
                    // before any 331 is consumed and ignored.
                    final Handle entityHandle = (Handle) parser.getProperty( "AcSortentsTable:EntityHandle" );
                    if ( entityHandle != null ) {
                        final Long sortKey = Handle.parseHandle( value );
                        if ( sortKeys.containsKey( entityHandle ) ) {
                            // A repeated entity keeps the last key read, after a warning.
                            Debug.warn( "Duplicate key %0 in SORTENTSTABLE!", entityHandle );
                        }
                        sortKeys.put( entityHandle, sortKey );
                    }
                    return true;
                }

                case 331: {
                    final Long entityValue = Handle.parseHandle( value );
                    final Handle handle = parser.lookupHandle( entityValue );
                    if ( handle != null ) {
                        // Stored in the parser so the code 5 that follows can be paired with it;
                        // an unknown handle value leaves the property as it was.
                        parser.putProperty( "AcSortentsTable:EntityHandle", handle );
                    }
                    return true;
                }

                case 330: {
                    final Long ownerValue = Handle.parseHandle( value );
                    // A zero owner value is skipped; otherwise blockRecord is set whenever the
                    // parser resolves the handle, which may be after this call.
                    if ( ownerValue != 0 ) {
                        parser.resolveHandle( ownerValue, handle -> blockRecord = handle.getObject( BlockTableRecord.class ) );
                    }
                    return true;
                }

                default:
                    // no further info
            }
        }

        return super.readString( groupCode, value, parser );
    }

    @Override
    public boolean validate( ParseContext parser ) {
        checkAndRepair();
        return super.validate( parser );
    }

    public void checkAndRepair() {
        Debug.message( "AcSortentsTable.checkAndRepair() currently disabled!" );
    }

    void setBlockRecord( BlockTableRecord blockRecord ) {
        this.blockRecord = blockRecord;
    }

    public Map<Handle, Long> getSortKeys() {
        // Returns the live map, not a copy, so changes made through it affect sorting and writing.
        return sortKeys;
    }

    /**
     * Returns the entities that relate to this block.
     * @return empty collection, if this does not have a blockRecord
     */
    public Collection<Entity<?>> getEntities() {
        // A null block content, from a missing record or block definition, becomes an empty list.
        final EntityCollection content = getBlockContent();
        return content != null ? content.getItems() : Collections.emptyList();
    }

    public EntityCollection<Entity<?>> getBlockContent() {
        if ( blockRecord == null ) {
            return null;
        }
        final BlockBegin block = blockRecord.getBlockDef();
        return block != null ? block.getEntityContainer() : null;
    }

    /**
     * Returns the entities that relate to this block, sorted as defined in the DXF.
     * @return empty collection, if this does not have a blockRecord
     */
    public Collection<Entity<?>> getSortedEntities() {
        return sortEntities( getEntities() );
    }

    /**
     * Returns the given entities in the sequence defined for them by the sort keys
     * of this SortentsTable. Entities without sort key are sorted by their handle.
     * @param entities collection of entities, may be <code>null</code>
     * @return sorted entities, an empty list for <code>null</code>, or <code>entities</code>
     * itself if there are no sort keys
     */
    public <T extends Entity<?>> Collection<T> sortEntities( Collection<T> entities ) {
        // Null input gives an empty list; with no keys at all, the input comes back unchanged in
        // its own order.
        if ( entities == null ) {
            return Collections.emptyList();
        }
        if ( sortKeys.isEmpty() ) {
            return entities;
        }
        final List<T> order = new ArrayList<T>( entities.size() );

        final List<OrderedPair<Long,T>> tmp = new ArrayList<OrderedPair<Long,T>>( entities.size() );
        for ( T ent : entities ) {
            final Handle h = ent.getObject();
            final Long v = sortKeys.get( h );
            // An entity without a key is compared by its handle value: entity A with handle 0x30
            // and key 0x10 is compared as 0x10, entity B without a key and handle 0x20 as 0x20.
            tmp.add( OrderedPair.of( v != null ? v : h.getValue(), ent ) );
        }
        // Collections.sort is stable, so entities with equal values keep their input order.
        Collections.sort( tmp, ( p2, p3 ) -> Handle.HANDLE_COMPARATOR.compare( p2.first, p3.first) );
        for ( OrderedPair<Long, T> p2 : tmp ) {
            order.add( p2.second );
        }

        return order;
    }

    @Override
    public void writeDxf( TrackingWriter writer ) {
        super.writeDxf( writer );

        // Write the pointer data in 330 fields
        writer.writeHandle( 330, blockRecord );

        // Write the key data
        if ( sortOnWrite ) {
            // Sorted by ascending key value, so keys 0x5, 0x2 and 0x9 are written as 0x2, 0x5,
            // 0x9.
            final List<Map.Entry<Handle, Long>> entries = new ArrayList<>( sortKeys.entrySet() );
            Collections.sort( entries, ( o1, o2 ) -> {
                long val1 = o1.getValue();
                long val2 = o2.getValue();
                return  val1 == val2 ? 0 : val1 < val2 ? -1 : 1;
            } );

            for ( Map.Entry<Handle, Long> entry : entries ) {
                // Each pair is the entity handle under 331 followed by its key as hex under 5, the
                // order readString expects.
                writer.writeHandle( 331, entry.getKey() );
                writer.writeString( 5, Handle.toHexString( entry.getValue() ) );
            }
        }
        else {
            // Unsorted path: pairs follow HashMap iteration order.
            for ( Map.Entry<Handle, Long> entry : sortKeys.entrySet() ) {
                writer.writeHandle( 331, entry.getKey() );
                writer.writeString( 5, Handle.toHexString( entry.getValue() ) );
            }
        }

        writeData( writer );
    }

    @Override
    protected void onActivate() {
        super.onActivate();
        // Supplies the drawing as the last input of a pending clone; the finisher is then dropped,
        // so a later activation does not run it again.
        if ( cloneFinisher != null ) {
            cloneFinisher.setModel( getDrawing() );
            cloneFinisher = null;
        }
    }

    @Override
    public void accept( DbVisitor visitor ) {
        visitor.visit( this );
    }

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies();
    }

    @Override
    protected SortentsTable createEmpty( Drawing model ) {
        return createInstance( model );
    }

    @Override
    public SortentsTable createEntity( Drawing model ) {
        return copyOrNull( model );
    }
}
