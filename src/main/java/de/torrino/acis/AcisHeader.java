/*
 * Reads, writes and describes the header record of an ACIS data set: record and entity counts, the
 * history flag and, for version 2.0 and later, product and ACIS version strings, creation date,
 * unit scale and two resolutions. The version is fixed at construction, either given or taken from
 * the token input, and decides which fields read, write and describe handle.
 */
package de.torrino.acis;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.AttributeList;

public class AcisHeader implements AcisVersion {

  /**
   * SimpleDateFormat is not thread-safe, so every use of this shared instance is synchronized on
   * it. The pattern gives weekday, month name, day, time and year in US English.
   */
  private static final DateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US);

  private final int version;

  private int recordCount;
  private int entityCount;
  private boolean historySaved;
  private String product;
  private String acisVersion;
  private Date creationDate;
  private double millimetersPerUnit;
  private double absoluteResolution;
  private double normalResolution;

  /**
   * Defaults for a new document: unit scale -1.0, resolutions 1.0e-6 and 1.0e-10, and the current
   * time as creation date.
   */
  public AcisHeader(int version) {
    this.version = version;
    this.millimetersPerUnit = -1.0;
    this.product = "";
    this.acisVersion = "";
    this.absoluteResolution = 1.0e-6;
    this.normalResolution = 1.0e-10;
    this.creationDate = new Date();
  }

  /**
   * Fields of version 2.0 and later stay at Java defaults (null strings and date, zero doubles)
   * when the data is older, so getCreationDateText then returns null.
   */
  public AcisHeader(AcisTokenInput tokens) throws AcisException, AcisParseException {
    this.version = tokens.getVersion();
    this.read(tokens);
  }

  public int getVersion() {
    return version;
  }

  public int getRecordCount() {
    return recordCount;
  }

  public String getCreationDateText() {
    String result;
    synchronized (dateFormat) {
      result = creationDate == null
              ? null
              : dateFormat.format(creationDate);
    }
    return result;
  }

  public void setCreationDate(Date creationDate) {
    this.creationDate = creationDate;
  }

  public void setCreationDate(String text) throws ParseException {
    synchronized (dateFormat) {
      this.creationDate = dateFormat.parse(text);
    }
  }

  @Override
  public void read(AcisTokenInput tokens) throws AcisException, AcisParseException {
    this.recordCount = tokens.readShort();
    this.entityCount = tokens.readShort();
    // Any non-zero value counts as history saved; write emits it back as 1 or 0.
    this.historySaved = tokens.readShort() != 0;
    if (version >= VERSION_2_0) {
      this.product = tokens.readString();
      this.acisVersion = tokens.readString();
      try {
        // An unparsable date is replaced by the current time instead of failing the read.
        setCreationDate(tokens.readString());
      } catch (ParseException ex) {
        setCreationDate(new Date());
      }
      this.millimetersPerUnit = tokens.readDouble();
      this.absoluteResolution = tokens.readDouble();
      this.normalResolution = tokens.readDouble();
    }
  }

  @Override
  public void write(AcisWriter out) {
    out.writeShort(recordCount);
    out.writeShort(entityCount);
    out.writeShort(historySaved ? 1 : 0);
    if (version >= VERSION_2_0) {
      // Line breaks separate the field groups only for version 2.0 and later. Older versions end
      // after the three shorts.
      out.endLine();
      out.writeSizedString(product);
      out.writeSizedString(acisVersion);
      out.writeSizedString(getCreationDateText());
      out.endLine();
      out.writeDouble(millimetersPerUnit);
      out.writeDouble(absoluteResolution);
      out.writeDouble(normalResolution);
    }
    out.endLine();
  }

  public AttributeList describe() {
    // Ten slots fit the four common entries plus the six of version 2.0 and later.
    AttributeList list = new AttributeList(10);
    list.addAttribute("Version", version);
    list.addAttribute("# Records", recordCount);
    list.addAttribute("# Entities", entityCount);
    list.addAttribute("History Saved?", historySaved);
    if (version >= VERSION_2_0) {
      list.addAttribute("Product", product);
      list.addAttribute("ACIS version", acisVersion);
      list.addAttribute("Creation Date", getCreationDateText());
      list.addAttribute("Millimeters per unit", millimetersPerUnit);
      list.addAttribute("Absolute Resolution", absoluteResolution);
      list.addAttribute("Normal Resolution", normalResolution);
    }
    return list;
  }

}
