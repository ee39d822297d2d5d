package de.torrino.ac.database;

import de.torrino.ac.db.BlockRotateAction;

import de.torrino.ac.db.BlockRepresentationData;

import de.torrino.ac.db.BlockRefContextData;

import unnamed.Tag;

/**
 * A visitor base class that marks all visited objects
 * and their references.
 *
 * @see #onObjectMarked(DxfObject)
 */
public abstract class ReferenceMarkingVisitor extends SeenTracker
{
    /**
     * Performs an operation on the passed object.
     *
     * @param dxfObject the object in question
     */
    protected abstract void onObjectMarked(DxfObject<?> dxfObject);

    /**
     * Marks the passed object, if it has not been marked yet.
     *
     * @param object the object to mark
     *
     * @return true, if this object has been marked
     * now, false if it has been marked before
     */
    private boolean markIfUnmarked(DxfObject<?> object)
    {
        // tryVisit returns true only the first time it sees an object, so onObjectMarked runs once
        // per object however many references lead to it. Every recursive walk below relies on this
        // to stop on cycles.
        if (tryVisit(object))
        {
            // The callback runs before any referenced object is visited. A subclass therefore
            // always sees an owner before the objects reached from it. Recursion goes through
            // accept, so the call stack grows with the longest reference chain.
            onObjectMarked(object);
            return true;
        }
        else
        {
            // Returning false tells the overriding visit methods to skip the referenced objects,
            // because they were already walked when this object was first marked.
            return false;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(CellStyleMap cellStyleMap)
    {
        // Types handled like this one are only marked; objects they reference are not followed
        // from here.
        markIfUnmarked(cellStyleMap);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Extends the inherited implementation to make sure to
     * mark the stored default value, if any, and its associated objects, too.</p>
     */
    @Override
    public void visit(DictionaryWithDefault dictionaryWithDefault)
    {
        // The dictionary is marked before anything it references is visited. A reference chain
        // that leads back to it then stops here instead of recursing without end.
        if (markIfUnmarked(dictionaryWithDefault))
        {
            // A null default handle means there is no default, and only the entries are walked.
            final Handle defaultHandle = dictionaryWithDefault.getDefaultObject();
            if (defaultHandle != null)
            {
                // visit the default object directly if the dictionary has no entry for it
                if (dictionaryWithDefault.findEntry(defaultHandle.getOwner()) == null)
                {
                    final DxfObject<?> defaultObject = defaultHandle.getObject(DxfObject.class);
                    if (defaultObject != null)
                    {
                        // accept dispatches back into the matching visit method of this class. The
                        // default object is marked and its own references are followed. If an
                        // entry reaches it again later, the tracker prevents a second report.
                        defaultObject.accept(this);
                    }
                }
            }

            // Entries are walked after the default object. This order only affects the sequence of
            // onObjectMarked calls.
            markEntries(dictionaryWithDefault);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(Dictionary dictionary)
    {
        // Plain dictionaries walk every entry right after marking themselves.
        // DictionaryWithDefault uses the same markEntries helper.
        if (markIfUnmarked(dictionary))
        {
            markEntries(dictionary);
        }
    }

    /**
     * Walks entries in the iteration order of getEntries().values(). An entry whose object comes
     * back null is skipped and the walk goes on, so the dictionary itself stays marked either way.
     */
    private void markEntries(Dictionary dictionary)
    {
        for (Dictionary.Entry entry : dictionary.getEntries().values())
        {
            final DxfObject<?> object = entry.getObject(DxfObject.class, LookupOption.allowFailure);
            if (object != null)
            {
                object.accept(this);
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>Marks all objects contained in the table, if it holds handles.
     */
    @Override
    public void visit(DataTable dataTable)
    {
        // The cells of a column are examined only when its cell type holds handles. All other
        // columns are never touched.
        if (markIfUnmarked(dataTable))
        {
            for (DataTable.Column column : dataTable.getColumns())
            {
                if (column.getCellType().isHandle)
                {
                    // iterate over all cells and visit the associated objects
                    for (int index = 0; index < column.size(); index++)
                    {
                        final Handle handle = column.getCell(index).getHandle();
                        // A cell whose handle does not resolve to an object yields null and is
                        // skipped.
                        final DxfObject<?> object = Handle.findObject(handle, DxfObject.class);
                        if (object != null)
                        {
                            object.accept(this);
                        }
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(DbColor dbColor)
    {
        markIfUnmarked(dbColor);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(DetailViewStyle detailViewStyle)
    {
        markIfUnmarked(detailViewStyle);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(PlaceHolder placeHolder)
    {
        markIfUnmarked(placeHolder);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(DictionaryVariable dictionaryVariable)
    {
        markIfUnmarked(dictionaryVariable);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(DimAssoc dimAssoc)
    {
        markIfUnmarked(dimAssoc);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(DynamicBlockPurgePreventer dynamicBlockPurgePreventer)
    {
        markIfUnmarked(dynamicBlockPurgePreventer);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(Field field)
    {
        markIfUnmarked(field);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Extends the inherited implementation by a visitation of all
     * included fields.</p>
     */
    @Override
    public void visit(FieldList fieldList)
    {
        // Each field goes through accept, so it is marked via visit(Field) and tracked like any
        // other object. A field reached from two lists is reported only once.
        if (markIfUnmarked(fieldList))
        {
            for (Field field : fieldList.getFields())
            {
                field.accept(this);
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(Group group)
    {
        markIfUnmarked(group);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(IdBuffer idBuffer)
    {
        markIfUnmarked(idBuffer);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(ImageRef imageRef)
    {
        markIfUnmarked(imageRef);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(Table table)
    {
        markIfUnmarked(table);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(LayerIndex layerIndex)
    {
        markIfUnmarked(layerIndex);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(Layout layout)
    {
        markIfUnmarked(layout);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(Material material)
    {
        markIfUnmarked(material);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(MLeaderStyle mLeaderStyle)
    {
        markIfUnmarked(mLeaderStyle);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(MLineStyle mLineStyle)
    {
        markIfUnmarked(mLineStyle);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(NamedPlotSettings namedPlotSettings)
    {
        markIfUnmarked(namedPlotSettings);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Extends the inherited implementation to make sure to
     * visit all entities and objects referenced by the instance.
     */
    @Override
    public void visit(AcProxyObject proxyObject)
    {
        // The handles that the proxy data refers to are followed from here.
        if (markIfUnmarked(proxyObject))
        {
            for (final Handle objectHandle : proxyObject.getData().getReferences())
            {
                // A handle that yields no object is skipped without stopping the loop.
                final DxfObject<?> object = Handle.findObjectIn(objectHandle, DxfObject.class, LookupOption.allowFailure);
                if (object != null)
                {
                    object.accept(this);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(RasterVariables rasterVariables)
    {
        markIfUnmarked(rasterVariables);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(Scale scale)
    {
        markIfUnmarked(scale);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(SectionManager sectionManager)
    {
        markIfUnmarked(sectionManager);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(SectionSettings sectionSettings)
    {
        markIfUnmarked(sectionSettings);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(SectionViewStyle sectionViewStyle)
    {
        markIfUnmarked(sectionViewStyle);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(SortentsTable sortentsTable)
    {
        markIfUnmarked(sortentsTable);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(SunObject sunObject)
    {
        markIfUnmarked(sunObject);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(SpatialFilter spatialFilter)
    {
        markIfUnmarked(spatialFilter);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(TableContent tableContent)
    {
        markIfUnmarked(tableContent);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(TableGeometry tableGeometry)
    {
        markIfUnmarked(tableGeometry);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Calls {@link #onObjectMarked(DxfObject)} without checking
     * whether the object has been marked before.</p>
     */
    @Override
    public void visit(TableStyle tableStyle)
    {
        // This bypasses tryVisit. The style is reported on every visit and never recorded as seen,
        // so each reference to it calls onObjectMarked again.
        onObjectMarked(tableStyle);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Extends the inherited implementation to make sure to
     * visit all tag-objects of this instance. */
    @Override
    public void visit(Camera camera)
    {
        if (markIfUnmarked(camera))
        {
            // The camera's references are found through its tags, and markAll follows only the
            // handle tags.
            markAll(camera.getTags());
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>Calls {@link #onObjectMarked(DxfObject)} without checking
     * whether the object has been marked before.</p>
     */
    @Override
    public void visit(VisualStyle visualStyle)
    {
        // Like TableStyle, this reports on every visit and never records the object as seen.
        onObjectMarked(visualStyle);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(WipeoutVariables wipeoutVariables)
    {
        markIfUnmarked(wipeoutVariables);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockRefContextData circle)
    {
        markIfUnmarked(circle);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(FcfObjectContextData fcfObjectContextData)
    {
        markIfUnmarked(fcfObjectContextData);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(HatchScaleContextDataClass hatchScaleContextData)
    {
        markIfUnmarked(hatchScaleContextData);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(HatchViewContextDataClass hatchViewContextData)
    {
        markIfUnmarked(hatchViewContextData);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(LeaderObjectContextData leaderObjectContextData)
    {
        markIfUnmarked(leaderObjectContextData);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(MLeaderObjectContext mLeaderObjectContext)
    {
        markIfUnmarked(mLeaderObjectContext);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(MTextAttributeObjectContextDataClass mTextAttributeObjectContextData)
    {
        markIfUnmarked(mTextAttributeObjectContextData);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(MTextObjectContextDataClass mTextObjectContextData)
    {
        markIfUnmarked(mTextObjectContextData);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(TextObjectContextData textObjectContextData)
    {
        markIfUnmarked(textObjectContextData);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(AlignedDimensionContextData alignedDimensionContext)
    {
        markIfUnmarked(alignedDimensionContext);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(ContextKey contextKey)
    {
        markIfUnmarked(contextKey);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(DiametricDimensionContextData diametricDimensionContext)
    {
        markIfUnmarked(diametricDimensionContext);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(OrdinateDimensionContextData ordinateDimensionContextData)
    {
        markIfUnmarked(ordinateDimensionContextData);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(RadialDimensionObjectContext radialDimensionObjectContext)
    {
        markIfUnmarked(radialDimensionObjectContext);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Extends the inherited implementation to make sure to
     * visit all objects referenced by the nodes of this instance.</p>
     */
    @Override
    public void visit(Geometry geometry)
    {
        if (markIfUnmarked(geometry))
        {
            for (Geometry.GeometryNode geometryNode : geometry.getNodes())
            {
                // Each node's expression is resolved as a handle, and nodes that resolve to
                // nothing are skipped.
                final DxfObject<?> object = Handle.findObject(geometryNode.getExpression(), DxfObject.class);
                if (object != null)
                {
                    object.accept(this);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockAlignmentGrip blockAlignmentGrip)
    {
        markIfUnmarked(blockAlignmentGrip);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockAlignmentParameter blockAlignmentParameter)
    {
        markIfUnmarked(blockAlignmentParameter);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockArrayAction blockArrayAction)
    {
        markIfUnmarked(blockArrayAction);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockBasepointParameter blockBasepointParameter)
    {
        markIfUnmarked(blockBasepointParameter);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockFlipAction blockFlipAction)
    {
        markIfUnmarked(blockFlipAction);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockFlipGrip blockFlipGrip)
    {
        markIfUnmarked(blockFlipGrip);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockFlipParameter blockFlipParameter)
    {
        markIfUnmarked(blockFlipParameter);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockGripExpr blockGripExpr)
    {
        markIfUnmarked(blockGripExpr);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockHorizontalConstraintParameter blockHorizontalConstraintParameter)
    {
        markIfUnmarked(blockHorizontalConstraintParameter);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockLinearGrip blockLinearGrip)
    {
        markIfUnmarked(blockLinearGrip);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockLinearParameter blockLinearParameter)
    {
        markIfUnmarked(blockLinearParameter);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockLookupAction blockLookupAction)
    {
        markIfUnmarked(blockLookupAction);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockLookupGrip blockLookupGrip)
    {
        markIfUnmarked(blockLookupGrip);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockLookupParameter blockLookupParameter)
    {
        markIfUnmarked(blockLookupParameter);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockMoveAction blockMoveAction)
    {
        markIfUnmarked(blockMoveAction);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockPointParameter blockPointParameter)
    {
        markIfUnmarked(blockPointParameter);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockPolarGrip blockPolarGrip)
    {
        markIfUnmarked(blockPolarGrip);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockPolarParameter blockPolarParameter)
    {
        markIfUnmarked(blockPolarParameter);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockPolarStretchAction blockPolarStretchAction)
    {
        markIfUnmarked(blockPolarStretchAction);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockPropertiesTable blockPropertiesTable)
    {
        markIfUnmarked(blockPropertiesTable);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockPropertiesTableGrip blockPropertiesTableGrip)
    {
        markIfUnmarked(blockPropertiesTableGrip);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockRadialConstraintParameter blockRadialConstraintParameter)
    {
        markIfUnmarked(blockRadialConstraintParameter);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockRepresentationData chord)
    {
        markIfUnmarked(chord);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockScaleAction blockScaleAction)
    {
        markIfUnmarked(blockScaleAction);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockStretchAction blockStretchAction)
    {
        markIfUnmarked(blockStretchAction);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockRotateAction gamma)
    {
        markIfUnmarked(gamma);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockRotationGrip blockRotationGrip)
    {
        markIfUnmarked(blockRotationGrip);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockRotationParameter blockRotationParameter)
    {
        markIfUnmarked(blockRotationParameter);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockUserParameter blockUserParameter)
    {
        markIfUnmarked(blockUserParameter);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockVisibilityGrip blockVisibilityGrip)
    {
        markIfUnmarked(blockVisibilityGrip);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockVisibilityParameter blockVisibilityParameter)
    {
        markIfUnmarked(blockVisibilityParameter);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockVerticalConstraintParameter blockVerticalConstraintParameter)
    {
        markIfUnmarked(blockVerticalConstraintParameter);
    }

    /**
     * {@inheritDoc}
     *
     * @see #onObjectMarked(DxfObject)
     */
    @Override
    public void visit(BlockXYGrip blockXYGrip)
    {
        markIfUnmarked(blockXYGrip);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Extends the inherited implementation to make sure to
     * visit all tag-objects of this instance. */
    @Override
    public void visit(WritableEntity<?> writableEntity)
    {
        // Entities are handled like Camera: marked first, then every object named by one of their
        // handle tags is visited.
        if (markIfUnmarked(writableEntity))
        {
            markAll(writableEntity.getRecords());
        }
    }

    /**
     * A null tag set means there is nothing to follow. Only tags of type Tag.HANDLE whose value is
     * a Handle are followed. Other tag types, or handle tags carrying some other value type, are
     * ignored.
     */
    private void markAll(Iterable<Tag> tagSet)
    {
        if (tagSet == null)
        {
            return;
        }
        for (Tag tag : tagSet)
        {
            if (tag.getType() == Tag.HANDLE)
            {
                if (tag.getValue() instanceof Handle)
                {
                    final Handle handle = (Handle) tag.getValue();
                    if (handle != null)
                    {
                        // A handle that yields no object is skipped, and the remaining tags are
                        // still processed.
                        final DxfObject<?> dxfObject = handle.getObject(DxfObject.class, LookupOption.allowFailure);
                        if (dxfObject != null)
                        {
                            dxfObject.accept(this);
                        }
                    }
                }
            }
        }
    }
}
