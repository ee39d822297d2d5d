/*
 * English default messages for DWG reading, registered with Messages by the loader. Keys starting
 * with err! and warn! hold error and warning texts, msg: keys hold informational lines, and the
 * .description keys label the extra info options. Placeholders %0, %1 and %2 are filled with
 * arguments in order, so "msg:version" takes three values.
 */
package de.torrino.ac.io.dwg;

import java.util.ListResourceBundle;

/**
 * DWG Resource bundle dealing with I18N of messages
 */
public class DwgResourceBundle extends ListResourceBundle {

  /**
   * Each row is a key and its text; this is the base bundle, so a key missing here is missing for
   * every locale.
   */
  private static final Object[][] CONTENTS = {
          {"de.torrino.dwg.BitReader.err!InvalidValue","Invalid Value %0!"},
          {"err!noDwg", "Sorry! This does not seem to be a DWG file."},
          {"err!DwgTooOld", "Sorry! The format version %0 of this DWG is too old and not supported."},
          {"err!UnknownVersion", "Sorry! The format version %0 of this DWG is unknown."},
          {"err!FutureVersion", "Sorry! The format version %0 is too new and not yet supported."},
          {"err!IO", "An i/o error happened during reading!"},
          {"err!Unsupported", "Not yet supported version %0!"},
          {"err!Early", "DWG reading failed in an early state! Maybe this is no DWG after all. Error reason: %0"},
          {"err!HeaderSync", "File header synchronization problem!"},
          {"err!CorruptDataStore", "Data Store is corrupt! ATTENTION: This will result in missing ACIS-based entities!"},
          {"warn!Handle", "Handle is expected to refer to %0, but refers to %1! "},
          {"warn!Skipped", "Automatically skipped venial object %0 after read error (%1)!"},

          {"msg:version", "DWG Version %0.%1 (AutoCAD %2)"},
          {"msg:#objects", "File contains %0 objects."},

          {"ExtraClassInfo.description", "Additional AC Class Info"},
          {"ExtraLocationInfo.description", "File Location Info"},
          {"ExtraTypeInfo.description", "Object Type"},
          {"ExtraStringStreamInfo.description", "Extractable texts contained in binary data"},
  };

  @Override
  protected Object[][] getContents() {
    // Hands out the shared array itself rather than a copy.
    return CONTENTS;
  }
}
