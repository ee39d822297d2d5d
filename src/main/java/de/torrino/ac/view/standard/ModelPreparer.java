package de.torrino.ac.view.standard;

import de.torrino.drawing.model.ColoredModel;
import de.torrino.drawing.model.ModelContext;
import de.torrino.util.ImageUtils;

import java.awt.Color;

/**
 * Something that prepares the model.
 */
public interface ModelPreparer {

    /**
     * Prepares the model.
     *
     * @param model the model to be prepared
     * @return the prepared model
     */
    ModelContext prepare(ModelContext model);

    /**
     * Returns the model as given, without wrapping.
     */
    ModelPreparer DEFAULT = model -> model;

    /**
     * Wraps the model with white on dark model colors (brightness below 0.5) and black otherwise,
     * for contrast.
     */
    ModelPreparer CONTRAST = model ->
            new ColoredModel(model, ImageUtils.brightness(model.getBaseColor()) < 0.5 ? Color.white : Color.black);
}
