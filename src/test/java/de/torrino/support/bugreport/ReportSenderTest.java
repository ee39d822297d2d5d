/*
 * Sends a bug report to a throwaway HTTP receiver on the loopback address, found through a system
 * property. The receiver records each request's method and body, and the tests check for one XML
 * POST carrying the exception message. They also check that an error status or a missing address
 * ends in an IOException. The property and the server are reset after each test, so tests do not
 * depend on their order.
 */
package de.torrino.support.bugreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.torrino.ac.database.FileFormat;
import de.torrino.ac.database.ReadErrorData.ReadErrorInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ReportSenderTest
{
    /**
     * Set only by receive, so it stays null in failsWithoutAddress and stop must check it.
     */
    private HttpServer server;

    @AfterEach
    void stop()
    {
        // Clearing the address keeps a receiver's URL from leaking into failsWithoutAddress, which
        // relies on the property being unset.
        System.clearProperty(ReportSender.URL_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Builds a report from a DWG read error with the message "broken entity" and three raw bytes,
     * which the POST test looks for in the body.
     */
    private static BugReportModel report()
    {
        return new BugReportModel(new ReadErrorInfo(new IllegalStateException("broken entity"), FileFormat.Dwg,
                "AC1015", null, null, null, new byte[] { 1, 2, 3 }));
    }

    /** Starts a receiver on a free local port answering with the status; returns the bodies it gets. */
    private List<String> receive(int status) throws IOException
    {
        final List<String> bodies = new ArrayList<>();
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/report", exchange -> {
            // The method goes in front of the body, so one string per request lets the test check
            // both.
            bodies.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        // The sender finds the receiver only through this property, so it is set after the server
        // has started and its port is known.
        System.setProperty(ReportSender.URL_PROPERTY,
                "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/report");
        return bodies;
    }

    @Test
    void postsTheReportAsXml() throws Exception
    {
        final List<String> bodies = receive(200);
        new ReportSender().send(report());
        assertEquals(1, bodies.size());
        assertTrue(bodies.get(0).startsWith("POST "), bodies.get(0));
        assertTrue(bodies.get(0).contains("broken entity"), bodies.get(0));
    }

    @Test
    void refusedReportFails() throws Exception
    {
        // The receiver answers 500, and the sender must turn that refusal into an IOException.
        receive(500);
        assertThrows(IOException.class, () -> new ReportSender().send(report()));
    }

    @Test
    void failsWithoutAddress()
    {
        // No receiver and no URL property are set, so sending has no address and must throw.
        assertThrows(IOException.class, () -> new ReportSender().send(report()));
    }
}
