package de.torrino.support.bugreport;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import de.torrino.util.ImageUtils;

/**
 * Sends a bug report as XML by HTTP POST to the address in the system property
 * {@code bugreport.url}.
 */
public class ReportSender {
    /** System property with the address which receives bug reports. */
    public static final String URL_PROPERTY = "bugreport.url";

    /**
     * Send a bug report.
     *
     * @param report bug report
     * @throws IOException when no address is set, the connection fails or the receiver refuses
     */
    public void send(BugReportModel report) throws IOException {
        final String address = ImageUtils.getProperty(URL_PROPERTY, (String) null);
        // An unset property ends here with an IOException, before any connection is opened.
        if (address == null) {
            throw new IOException("No address for bug reports is set (system property " + URL_PROPERTY + ").");
        }
        // The body is built before connecting, so a formatting failure opens no connection.
        final byte[] body = report.format(-1).getBytes(StandardCharsets.UTF_8);
        final HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
            // The length must equal the bytes written. The body then streams with a Content-Length
            // instead of being buffered by the connection.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            final int status = connection.getResponseCode();
            // Any status outside 200–299, for example 404 or 503, counts as refused.
            if (status / 100 != 2) {
                throw new IOException("The bug report was refused: HTTP " + status + " " + connection.getResponseMessage());
            }
        } finally {
            // Runs on failure too, so the connection is always released.
            connection.disconnect();
        }
    }
}
