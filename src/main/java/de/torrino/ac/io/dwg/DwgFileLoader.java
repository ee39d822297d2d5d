/*
 * Loads DWG drawings either from a path or from an already open stream. load resolves the path
 * strictly through the options' location opener and passes the opened stream to loadFromStream.
 * loadFromStream builds a fresh Drawing under the given parent, reads it with a DwgReader that
 * keeps summary info and reports errors to the given ReadErrorData, then repairs it. Preview
 * images are decoded by DwgReader without building a drawing.
 */
package de.torrino.ac.io.dwg;

import de.torrino.cad.Document;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.DocumentException;
import de.torrino.cad.Drawing;
import de.torrino.cad.DrawingOptions;
import de.torrino.cad.DrawingSource;
import de.torrino.cad.InitPhase;
import de.torrino.ac.database.FileFormat;
import de.torrino.ac.database.FileType;
import de.torrino.ac.database.ReadErrorData;
import de.torrino.i18n.Messages;
import de.torrino.util.io.LocationInfo;
import de.torrino.util.io.Locator;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

/**
 * Load DWG files
 */
public class DwgFileLoader implements DrawingSource {
  static {
    // Registered once when the class loads, so the DWG message keys used during reading resolve
    // through Messages.
    Messages.addBundle("de.torrino.ac.io.dwg.DwgResourceBundle");
  }

  /**
   * Release date of this module.
   */
  public static final String RELEASE_DATE = ModuleVersion.getReleaseDate();

  @Override
  public FileFormat getStore() {
    return FileFormat.Dwg;
  }

  @Override
  public String getTitle() {
    // The title reported for this source is the module's release date.
    return RELEASE_DATE;
  }

  @Override
  public Drawing load(final String path, final DrawingOptions options, final Document document, final ReadErrorData errorData, final Drawing drawing) throws DocumentException, IOException {
    LocationInfo info = options.getLocationOpener().open(path, Locator.MatchMode.Strict, Locator.Visibility.Everywhere);
    // try-with-resources closes the stream once reading has finished or failed.
    try (InputStream input = info.openStream()) {
      return loadFromStream(
              input,
              info,
              options,
              document,
              errorData,
              drawing
      );
    }
  }

  @Override
  public BufferedImage decodeImage(final InputStream input) {
    return DwgReader.readPreviewImage(input);
  }


  @Override
  public Drawing loadFromStream(final InputStream input, final LocationInfo info, final DrawingOptions options, final Document document, final ReadErrorData errorData, final Drawing drawing) throws DocumentException, IOException {
    // A null info gives a null title and is still passed on as is to setLocation and the reader.
    final String title = (info != null) ? info.describe() : null;
    // the drawing passed in is the parent (the host of an external reference) or null
    final Drawing target = new Drawing(drawing, DocumentVersion.DEFAULT, true, document, options, InitPhase.ALL_VALUES, FileType.Dwg);
    target.setLocation(info);
    final DwgReader reader = new DwgReader(target, input, info, options, document, title);

    // The reader's current options are extended rather than replaced, so KeepSummaryInfo is added
    // to whatever it already has.
    reader.setOptions(reader.getOptions().with(
            ReaderOption.KeepSummaryInfo
    ));

    reader.setErrorHandler(errorData);
    Drawing result = reader.readDocument();
    result.autoRepair();
    return result;
  }
}
