package de.torrino.ac.io.dwg;

import de.torrino.ac.database.LabeledOption;

/**
 * Extra info about an AC class in a DWG.
 */
public class ExtraClassInfo extends LabeledOption {

  /**
   * Create an extra class option
   *
   * @param classNumber the class number
   * @param dxfName     the name of the class in DXF files
   */
  public ExtraClassInfo(final int classNumber, final String dxfName) {
    // The value reads as class number and DXF name joined by a colon, such as "12:MYCLASS". The
    // description key is resolved through the DWG bundle.
    super(
            "ExtraClassInfo",
            "ExtraClassInfo.description",
            String.format("%d:%s", classNumber, dxfName)
    );
  }
}
