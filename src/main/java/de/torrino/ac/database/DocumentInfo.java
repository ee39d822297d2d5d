package de.torrino.ac.database;

import java.util.Date;

import de.torrino.cad.DocumentVersion;
import unnamed.Angle;

/**
 * An interface simplifying access to document metadata.
 */
public interface DocumentInfo {

  /**
   * Returns the size of the file for the document.
   * @return the size of the file for the document
   */
  long getFileSize();

  DocumentVersion getFormatVersion();

  /**
   * Returns the document's title
   * @return the document's title
   */
  String getTitle();

  /**
   * Returns the document's subject
   * @return the document's subject
   */
  String getSubject();

  /**
   * Returns the document's author
   * @return the document's author
   */
  String getAuthor();

  /**
   * Returns the document's keywords
   * @return the document's keywords
   */
  String getKeywords();

  /**
   * Returns the document's comments
   * @return the document's comments
   */
  String getComments();

  /**
   * Returns the document's hyperlink base
   * @return the document's hyperlink base
   */
  String getHyperlinkBase();

  /**
   * Returns the document's category
   * @return the document's category
   */
  String getCategory();

  /**
   * Returns the document's manager
   * @return the document's manager
   */
  String getManager();

  /**
   * Returns the document creation date
   * @return the document creation date
   */
  Date getCreationDate();

  /**
   * Returns the document's last modification date
   * @return the document's last modification date
   */
  Date getModificationDate();

  /**
   * Returns the document's company
   * @return the document's company
   */
  String getCompany();

  /**
   * Returns the document's last saved by ...
   * @return the document's last saved by ...
   */
  String getLastSavedBy();

  /**
   * Boxed, so callers must allow for null before unboxing.
   */
  Double getTotalEditTime();

  /**
   * Boxed as well; check for null before unboxing.
   */
  Double getRevision();

  Angle getThumbnail();

  /** Returns the date the document was last saved, or null if unknown. */
  Date getUpdateDate();

  /** Returns the total editing time in milliseconds. */
  long getEditingTimeMillis();

  /** Returns the GUID that stays with the document for its whole life, or null. */
  String getFingerprintGuid();

  /** Returns the GUID of this saved version of the document, or null. */
  String getVersionGuid();

  /** Returns the latitude of the geographic location, or null if not set. */
  Double getLatitude();

  /** Returns the longitude of the geographic location, or null if not set. */
  Double getLongitude();

  /** Returns the direction of north, or null if not set. */
  Angle getNorthDirection();

  /** Returns the name of the project the document belongs to, or null. */
  String getProjectName();

}
