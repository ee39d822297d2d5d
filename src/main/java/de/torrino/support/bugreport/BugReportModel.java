package de.torrino.support.bugreport;

import de.torrino.ac.database.FileFormat;
import de.torrino.ac.database.ReadErrorData.ErrorDescriptor;
import de.torrino.ac.database.ReadErrorData.ReadErrorInfo;
import de.torrino.support.ModuleVersion;
import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.StringBuilderSink;
import unnamed.TextSink;
import unnamed.XmlWriter;

/**
 * Repräsentiert einen Bugreport.
 *
 */
@SuppressWarnings("FieldCanBeLocal")
public class BugReportModel {
    /** Das Veröffentlichungsdatum der Bibliothek. */
    public static final String RELEASE_DATE = ModuleVersion.getReleaseDate();

    /** Der Report. */
    private final ReadErrorInfo report;

    // Variablen
    private final ExceptionInfo exception;
    private final FileFormat fileFormat;
    private final String fileVersion;
    private final byte[] data;
    private final Map<String, String> extras = new HashMap<>();
    // Umgebung
    private final String osName;
    private final String osArch;
    private final String osVersion;
    private final String javaVersion;
    private final String runtimeName;
    private final String runtimeVersion;
    private final String vmName;
    private final String vmInfo;
    private final String vmVersion;
    // Bibliothek
    private final String releaseDate;
    private final String buildDate;

    public BugReportModel(ReadErrorInfo report) {
        this.report = report;
        this.exception = new ExceptionInfo(report.getCause());
        // The format comes from the report's context and the version from its message. These
        // become the fileformat and fileversion attributes in writeTo.
        this.fileFormat = report.getContext();
        this.fileVersion = report.getMessage();
        this.data = report.getData();
        // Extras are keyed by title, so with duplicate titles the last suggestion wins. Their
        // order in the XML follows HashMap iteration, not the order of the details.
        for (ErrorDescriptor entry : report.getDetails()) {
            extras.put(entry.getTitle(), entry.getSuggestion());
        }
        // readProperty never returns null: a missing property or a refused read both give
        // "<unknown>", so the XML attributes and the display tables always have a value.
        this.osName = readProperty("os.name");
        this.osArch = readProperty("os.arch");
        this.osVersion = readProperty("os.version");
        this.javaVersion = readProperty("java.version");
        this.runtimeName = readProperty("java.runtime.name");
        this.runtimeVersion = readProperty("java.runtime.version");
        this.vmName = readProperty("java.vm.name");
        this.vmInfo = readProperty("java.vm.info");
        this.vmVersion = readProperty("java.vm.version");
        // Falls back to "<unknown>" as well, so buildDate also never stays empty for the "date"
        // attribute.
        this.buildDate = ImageUtils.getManifestValue(this.getClass(), "<unknown>");
        // Copied from the static constant, which is computed once when the class is initialized,
        // not per report.
        this.releaseDate = RELEASE_DATE;
    }


    /**
     * Writes itself into the specified text sink.
     *
     * @param sink the text sink
     */
    public void write(TextSink sink) {
        // Uses an indent of -1, whereas format(int) lets the caller choose it.
        write(sink, -1);
    }


    /**
     * Writes itself into the specified text sink.
     *
     * @param sink   the text sink
     * @param indent the indendation
     */
    public void write(TextSink sink, int indent) {
        // try-with-resources closes the writer after writeTo, also when writeTo throws.
        try (XmlWriter writer = new XmlWriter(sink, indent)) {
            writeTo(writer);
        }
    }

    /**
     * Schreibt den Bugreport ins XML-Format.
     *
     * @param writer the XmlWriter
     */
    public void writeTo(XmlWriter writer) {
        // Header
        writer.element("bugreport",
                "version", 0,
                "fileformat", fileFormat,
                "fileversion", fileVersion
        );
        // Emitted inside the still open bugreport element, before env. Moving an emptyElement past
        // an endElement changes which parent it lands in.
        writer.emptyElement("lib",
                "revision", releaseDate,
                "date", buildDate);
        // env stays open for os, vm and rt and is closed by the first endElement below.
        writer.element("env",
                "version", javaVersion);
        writer.emptyElement("os",
                "name", osName,
                "arch", osArch,
                "version", osVersion
        );
        writer.emptyElement("vm",
                "name", vmName,
                "info", vmInfo,
                "version", vmVersion
        );
        writer.emptyElement("rt",
                "name", runtimeName,
                "version", runtimeVersion);
        // Closes env only. bugreport stays open until the final endElement, so extras, exception
        // and data end up inside it.
        writer.endElement();
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            writer.element("extra",
                    "tag", entry.getKey());
            writer.text(entry.getValue());
            writer.endElement();
        }
        exception.writeTo(writer, 0);
        // data must not be null: its length becomes the size attribute before the bytes are
        // written as Base64.
        writer.element("data",
                "size", data.length);
        writer.base64Text(data);
        writer.endElement();
        // Closes bugreport. Every element(...) call above needs exactly one matching endElement.
        writer.endElement();
    }

    /**
     * Formatiert den Bugreport ins XML-Format.
     *
     * @param indent Einrückung
     * @return ein String
     */
    public String format(int indent) {
        // Builds the XML in memory, for example the root view, which calls format(3).
        StringBuilderSink sink = new StringBuilderSink();
        write(sink, indent);
        return sink.getText();
    }


    /**
     * Liest eine Eigenschaft.
     *
     * @param propName der Eigenschaftsname
     * @return der Wert, oder {@code "<unknown>"}
     */
    private static String readProperty(String propName) {
        // Reading a system property can throw SecurityException. The exception is logged and
        // treated like an unset property.
        try {
            return System.getProperty(propName, "<unknown>");
        }
        catch (SecurityException ex) {
            Debug.debug(ex);
            return "<unknown>";
        }
    }


    ////////////////////////////////////////////////////////////////////////
    ////
    //// Accessoren
    ////
    ////////////////////////////////////////////////////////////////////////


    /**
     * Returns the report.
     *
     * @return the value
     */
    public ReadErrorInfo getReport() {
        return report;
    }

    /**
     * Returns the exception.
     *
     * @return the value
     */
    public ExceptionInfo getException() {
        return exception;
    }

    /**
     * Returns the fileFormat.
     *
     * @return the value
     */
    public FileFormat getFileFormat() {
        return fileFormat;
    }

    /**
     * Returns the fileVersion.
     *
     * @return the value
     */
    public String getFileVersion() {
        return fileVersion;
    }

    /**
     * Returns the data.
     *
     * @return the value
     */
    public byte[] getData() {
        // Returns the array held by this model, so changes by the caller show up in later writes
        // and views.
        return data;
    }

    /**
     * Returns the extras.
     *
     * @return the value
     */
    public Map<String, String> getExtras() {
        // Read-only view, so callers cannot add entries that writeTo would then emit.
        return Collections.unmodifiableMap(extras);
    }

    /**
     * Returns the osName.
     *
     * @return the value
     */
    public String getOsName() {
        return osName;
    }

    /**
     * Returns the osArch.
     *
     * @return the value
     */
    public String getOsArch() {
        return osArch;
    }

    /**
     * Returns the osVersion.
     *
     * @return the value
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * Returns the runtimeName.
     *
     * @return the value
     */
    public String getRuntimeName() {
        return runtimeName;
    }

    /**
     * Returns the javaVersion.
     *
     * @return the value
     */
    public String getJavaVersion() {
        return javaVersion;
    }

    /**
     * Returns the runtimeVersion.
     *
     * @return the value
     */
    public String getRuntimeVersion() {
        return runtimeVersion;
    }

    /**
     * Returns the vmName.
     *
     * @return the value
     */
    public String getVmName() {
        return vmName;
    }

    /**
     * Returns the vmInfo.
     *
     * @return the value
     */
    public String getVmInfo() {
        return vmInfo;
    }

    /**
     * Returns the vmVersion.
     *
     * @return the value
     */
    public String getVmVersion() {
        return vmVersion;
    }
}
