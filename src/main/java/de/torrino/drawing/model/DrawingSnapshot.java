package de.torrino.drawing.model;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.DbRecord;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import unnamed.Lists;

/**
 * A snapshot of a drawing's entities, file name and default layer.
 * The drawing itself is only kept if requested.
 */
public class DrawingSnapshot implements DocumentModel {
    /** The drawing the snapshot was taken from - may be null if it was not kept */
    private Drawing drawing;
    /** The stored snapshot file name */
    private final String fileName;
    /** The array of the source entities */
    private final DbRecord[] entities;
    private final Collection<Object> pending = Lists.asCollection(new LinkedList<>());
    /** The layer that was the default when the snapshot was taken */
    private final DbRecord currentLayer;

    /**
     * The array holds the entries of all layers, filled in listLayers() order.
     */
    public DrawingSnapshot(Drawing source, boolean keepDrawing) {
        // With keepDrawing false the source is not retained, and getDrawing() returns null until
        // setDrawing is called.
        drawing = keepDrawing ? source : null;
        int pos = 0;
        entities = new DbRecord[source.listLayers().values().stream().mapToInt(List::size).sum()];
        for (List<DbRecord> layerEntities : source.listLayers().values()) {
            for (DbRecord entity : layerEntities) {
                entities[pos++] = entity;
            }
        }
        final String name = source.getFileName();
        // A drawing without a file name gets "dxf.dxf", so getFileName() never returns null.
        fileName = name == null ? "dxf.dxf" : name;
        currentLayer  = source.getDefaultLayer();
    }
    
    @Override
    public DbRecord[] getEntities() {
        // Returns the internal array itself, so element changes made by a caller are seen by every
        // user of this snapshot.
        return entities;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public DbRecord getCurrentLayer() {
        return currentLayer;
    }

    @Override
    public Drawing getDrawing() {
        return drawing;
    }

    public void setDrawing(Drawing drawing) {
        this.drawing = drawing;
    }
}
