package de.torrino.ac.model.standard.spatial;

/**
 * Visits the render targets of a drawing pass; targets that collect nothing offer it nothing.
 */
public interface RenderVisitor {
}
