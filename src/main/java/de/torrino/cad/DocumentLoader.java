/*
 * Loads drawings from a named resource or from an open stream, and decodes images; loadImage
 * resolves a name through a Locator and passes the opened stream to decodeImage.
 */
package de.torrino.cad;

import de.torrino.ac.database.ReadErrorData;
import de.torrino.acis.AcisExceptionBase;
import de.torrino.util.io.LocationInfo;
import de.torrino.util.io.Locator;
import de.torrino.util.io.ResourceException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

public interface DocumentLoader
{
    Drawing load(String kenner, DrawingOptions opts, Document ofTheInstance, final ReadErrorData collector, final Drawing context) throws DocumentException, AcisExceptionBase, ResourceException, IOException;

    Drawing loadFromStream(InputStream reader, LocationInfo desc, DrawingOptions opts, Document ofTheInstance, final ReadErrorData collector, final Drawing context) throws DocumentException, AcisExceptionBase, ResourceException, IOException;

    default BufferedImage loadImage(String kenner, Locator resolver) throws ResourceException, IOException
    {
        // Resolution uses strict matching over all visibilities; try-with-resources closes the
        // stream even when decoding throws, and lookup or I/O failures propagate unchanged.
        try (InputStream image = resolver.open(kenner, Locator.MatchMode.Strict, Locator.Visibility.Everywhere).openStream())
        {
            return decodeImage(image);
        }
    }

    BufferedImage decodeImage(InputStream reader) throws ResourceException, IOException;
}
