/*
 * Every getter reads from a primary and a secondary info object, either of which may be null. A
 * missing side gives null, 0 or the other side's value. Text fields are merged through pickLonger,
 * dates through pickDate, and the rest come from a single source.
 */
package unnamed;

import de.torrino.cad.DocumentVersion;
import de.torrino.ac.database.DocumentInfo;

import java.util.Date;
import java.util.Map;

/**
 * <code>MergedProperties</code> combines a {@link DocumentInfo} with {@link de.torrino.cad.DocumentInfo}
 * into one {@link DocumentInfo}.
 * <p>
 * For most text attributes the longer string is used. A date counts as unset if it is missing
 * or equals the julian zero date; if both dates are set, the one from the
 * {@link de.torrino.cad.DocumentInfo} is used. The remaining attributes are taken from one source only.
 */
public class MergedProperties implements DocumentInfo {
  /**
   * Has no name and no sources, so its string, date and Double getters return null and its long
   * getters 0.
   */
  public static final MergedProperties EMPTY = new MergedProperties(null, null, null);

  private final String name;
  private final DocumentInfo primary;
  private final de.torrino.cad.DocumentInfo secondary;

  public MergedProperties(String name, DocumentInfo primary, de.torrino.cad.DocumentInfo secondary) {
    this.name = name;
    this.primary = primary;
    this.secondary = secondary;
  }

  /**
   * Each function is applied only when its source is present. Example: primary "ab" and secondary
   * "abc" give "abc"; on equal lengths the secondary wins because the comparison is strict.
   */
  private String pickLonger(ComposableFunction<String,DocumentInfo> pri, ComposableFunction<String,de.torrino.cad.DocumentInfo> sec) {
    String p = primary != null ? pri.apply(primary) : null;
    String s = secondary != null ? sec.apply(secondary) : null;
    if (p == null) return s;
    if (s == null) return p;
    return p.length() > s.length() ? p : s;
  }

  /**
   * Maps null and the zero date to null, so pickDate can treat both as missing.
   */
  private final Date validDate(Date d) {
    return d != null && !d.equals(JulianDate.JULIAN_ZERO) ? d : null;
  }

  /**
   * Example: a primary date with a secondary equal to the zero date gives the primary's date; both
   * missing gives null.
   */
  private Date pickDate(ComposableFunction<Date,DocumentInfo> pri, ComposableFunction<Date,de.torrino.cad.DocumentInfo> sec) {
    Date p = primary != null ? validDate(pri.apply(primary)) : null;
    Date s = secondary != null ? validDate(sec.apply(secondary)) : null;
    if (p == null) return s;
    if (s == null) return p;
    return s;
  }

  public String getName() {
    return name;
  }

  @Override
  public DocumentVersion getFormatVersion() {
    // Only the primary supplies a format version; without it the result is null.
    return primary != null ? primary.getFormatVersion() : null;
  }

  @Override
  public String getComments() {
    return pickLonger(DocumentInfo::getComments, de.torrino.cad.DocumentInfo::getTitle);
  }

  @Override
  public String getCategory() {
    return pickLonger(DocumentInfo::getCategory, de.torrino.cad.DocumentInfo::getAuthor);
  }

  @Override
  public Date getCreationDate() {
    return pickDate(DocumentInfo::getCreationDate, de.torrino.cad.DocumentInfo::getCreationDate);
  }

  @Override
  public String getTitle() {
    return pickLonger(DocumentInfo::getTitle, de.torrino.cad.DocumentInfo::getSubject);
  }

  @Override
  public String getHyperlinkBase() {
    return pickLonger(DocumentInfo::getHyperlinkBase, de.torrino.cad.DocumentInfo::getKeywords);
  }

  @Override
  public Date getModificationDate() {
    return pickDate(DocumentInfo::getModificationDate, de.torrino.cad.DocumentInfo::getModificationDate);
  }

  @Override
  public String getManager() {
    return pickLonger(DocumentInfo::getManager, de.torrino.cad.DocumentInfo::getCreator);
  }

  public String getLocation() {
    return secondary != null ? secondary.getProducer() : null;
  }

  @Override
  public String getKeywords() {
    return pickLonger(DocumentInfo::getKeywords, de.torrino.cad.DocumentInfo::getLanguage);
  }

  @Override
  public String getAuthor() {
    return pickLonger(DocumentInfo::getAuthor, de.torrino.cad.DocumentInfo::getSource);
  }

  @Override
  public String getSubject() {
    // This and the other single-source getters below return null, or 0 for long values, when the
    // primary is missing.
    return primary != null ? primary.getSubject() : null;
  }

  @Override
  public String getCompany() {
    return primary != null ? primary.getCompany() : null;
  }

  @Override
  public String getLastSavedBy() {
    return primary != null ? primary.getLastSavedBy() : null;
  }

  @Override
  public Double getTotalEditTime() {
    return primary != null ? primary.getTotalEditTime() : null;
  }

  @Override
  public Double getRevision() {
    return primary != null ? primary.getRevision() : null;
  }

  @Override
  public Angle getThumbnail() {
    return primary != null ? primary.getThumbnail() : null;
  }

  @Override
  public long getFileSize() {
    return Math.max(primary != null ? primary.getFileSize() : 0,
        secondary != null ? secondary.getTimeOffset() : 0);
  }

  @Override
  public Date getUpdateDate() {
    return primary != null ? primary.getUpdateDate() : null;
  }

  /**
   * The date of the last save, from either source as {@link #getModificationDate()} picks it.
   */
  public Date getLastSavedDate() {
    return pickDate(DocumentInfo::getUpdateDate, de.torrino.cad.DocumentInfo::getModificationDate);
  }

  @Override
  public long getEditingTimeMillis() {
    return primary != null ? primary.getEditingTimeMillis() : 0;
  }

  /**
   * The total editing time in milliseconds: the primary's if it has one, else the secondary's.
   */
  public long getTotalEditingDuration() {
    // A primary value of exactly 0 counts as none and defers to the secondary; with no secondary
    // the 0 is returned.
    long millis = getEditingTimeMillis();
    return millis != 0 || secondary == null ? millis : secondary.getTimeOffset();
  }

  @Override
  public String getFingerprintGuid() {
    return primary != null ? primary.getFingerprintGuid() : null;
  }

  @Override
  public String getVersionGuid() {
    return primary != null ? primary.getVersionGuid() : null;
  }

  @Override
  public Double getLatitude() {
    return primary != null ? primary.getLatitude() : null;
  }

  @Override
  public Double getLongitude() {
    return primary != null ? primary.getLongitude() : null;
  }

  @Override
  public Angle getNorthDirection() {
    return primary != null ? primary.getNorthDirection() : null;
  }

  @Override
  public String getProjectName() {
    return primary != null ? primary.getProjectName() : null;
  }

  public Map<String, String> getProperties() {
    // Only the secondary supplies custom properties; without it the result is null.
    return secondary != null ? secondary.getCustomProperties() : null;
  }
}
