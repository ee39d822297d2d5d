/*
 * Supplies the English message texts that ResourceBundle lookups use by key. Each row pairs a key
 * with a text that may hold numbered placeholders such as %0 or %2, and some texts start with
 * <html> to carry markup. getContents hands this fixed table to ListResourceBundle, which builds
 * its key lookup from it.
 */
package de.torrino.cad;

import java.util.ListResourceBundle;

/**
 * Default {@link java.util.ResourceBundle} with English messages.
 *
 */
public class AcResourceBundle extends ListResourceBundle {

  /**
   * Internal message store.
   */
  private static final Object[][] CONTENTS = new Object[][]{
      {"msgReadDuration", "Loading took %0 ms."
      },
      {"msgConvDuration", "Conversion took %0 ms."
      },
      {"msgStartingConv", "Starting conversion into internal model"
      },
      {"msgFinishedConv", "Conversion successfully finished."
      },
      {"askDirectBlockNesting", "<html>%0 inserts itself via %2.<br/>Remove inserting entity?"
      },
      {"askIndirectBlockNesting", "<html>%0 inserted via %2 creates infinite loop.<br/>Remove inserting entity?"
      },
      {"msgRemovedNestedInsertion", "Removed insertion %0 of block \"%2\" to avoid infinite block insertion loop!"
      },
      {"askTableHasEmptyName1", "<html>Item %0 has an empty name.<br/>Fix it?"
      },
      {"msgFixedEmptyName", "Previously nameless item %0 was christened \"%1\"!"
      },
      {"msgAutoRepairedNothing", "Automatic repair found no problems."
      },
      {"msgAutoRepairedIssues", "Automatically repaired %0 problems. "
      },
      {"msgAutoRepaired1Issue", "Automatically repaired one problem. "
      },
      {"de.torrino.ac.BasicAcDrawingLoader#UNSUPPORTED_ZIP_FORMAT_ERROR", "Unsupported ZIP format! Please try to unpack the ZIP with other means."
      }
  };

  /**
   * Returns the shared static array itself rather than a copy, so every call gives the same table
   * instance.
   */
  @Override
  public Object[][] getContents() {
    return CONTENTS;
  }
}
