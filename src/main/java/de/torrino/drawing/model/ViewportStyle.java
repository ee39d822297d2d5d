/*
 * Wraps a context and answers "Draw.CurrentViewport" with the viewport name given at construction;
 * every other query goes to the inner context.
 */
package de.torrino.drawing.model;

public class ViewportStyle extends ModelWrapper {
    private final String viewport;

    public ViewportStyle( final ModelContext inner, final String viewport ) {
        super( inner );
        this.viewport = viewport;
    }

    @Override
    public Object getProperty( final String key, final Object dflt ) {
        return "Draw.CurrentViewport".equals( key ) ? viewport : super.getProperty( key, dflt );
    }
}
