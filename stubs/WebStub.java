/*
 * Stand-in for the servers the viewer calls: the update server (viewer.example), the font server
 * (fonts.example) and the bug report receiver. For trying the viewer on this machine only.
 *
 *   java stubs/WebStub.java [port] [folder]        (port 8480, folder stubs; see README.md)
 *
 * One port answers both "CONNECT host:443" as an HTTPS proxy, after which it speaks TLS for that
 * host with its own certificate, and plain HTTP. A GET is answered with the file
 * <folder>/web/<host>/<path>, a POST is stored as a file in <folder>/reports. The key store and
 * the trust store for the viewer (<folder>/tls/truststore.p12, password changeit) are made with
 * keytool at the first start.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebStub {
	static final String HOSTS = "viewer.example,fonts.example,localhost";
	static final char[] PASSWORD = "changeit".toCharArray();
	static Path folder;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
		folder = Path.of(args.length > 1 ? args[1] : "stubs").toAbsolutePath();
		Path keyStore = makeKeys(folder.resolve("tls"));

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore.toFile())) {
			ks.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", WebStub::handle);
		https.start();
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		http.createContext("/", WebStub::handle);
		http.start();

		try (ServerSocket server = new ServerSocket(port)) {
			System.out.printf("WebStub on port %d, files from %s, trust store %s%n", port, folder.resolve("web"), folder.resolve("tls/truststore.p12"));
			while (true) {
				Socket client = server.accept();
				new Thread(() -> connect(client, https.getAddress().getPort(), http.getAddress().getPort())).start();
			}
		}
	}

	/** Makes the stub's key pair and certificate and the viewer's trust store unless they exist. */
	static Path makeKeys(Path dir) throws IOException, InterruptedException {
		Path keyStore = dir.resolve("stub.p12");
		if (Files.exists(keyStore)) {
			return keyStore;
		}
		Files.createDirectories(dir);
		String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
		String pw = new String(PASSWORD);
		String san = "SAN=dns:" + HOSTS.replace(",", ",dns:");
		keytool(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=viewer.example", "-ext", san, "-keystore", keyStore.toString(), "-storetype", "PKCS12", "-storepass", pw);
		keytool(keytool, "-exportcert", "-alias", "stub", "-keystore", keyStore.toString(), "-storepass", pw,
				"-file", dir.resolve("stub.cer").toString());
		keytool(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", dir.resolve("stub.cer").toString(),
				"-keystore", dir.resolve("truststore.p12").toString(), "-storetype", "PKCS12", "-storepass", pw);
		return keyStore;
	}

	static void keytool(String... command) throws IOException, InterruptedException {
		if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
			throw new IOException("keytool failed: " + String.join(" ", command));
		}
	}

	/** Reads the request head; a CONNECT is tunnelled to the HTTPS server, anything else to the HTTP server. */
	static void connect(Socket client, int httpsPort, int httpPort) {
		try (client) {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.write(b);
			}
			String firstLine = head.toString(StandardCharsets.ISO_8859_1).split("\r\n")[0];
			System.out.println(firstLine);
			boolean tunnel = firstLine.startsWith("CONNECT ");
			try (Socket server = new Socket(InetAddress.getLoopbackAddress(), tunnel ? httpsPort : httpPort)) {
				if (tunnel) {
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				} else {
					server.getOutputStream().write(head.toByteArray());
				}
				Thread back = new Thread(() -> pipe(server, client));
				back.start();
				pipe(client, server);
				back.join();
			}
		} catch (IOException | InterruptedException e) {
			System.out.println(e);
		}
	}

	static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException ignored) {
			// the other side closed
		}
	}

	/** GET: the file web/HOST/PATH; POST: stored under reports. */
	static void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		System.out.printf("  %s %s%s%n", exchange.getRequestMethod(), host, exchange.getRequestURI());
		if ("POST".equals(exchange.getRequestMethod())) {
			Path reports = Files.createDirectories(folder.resolve("reports"));
			Path report = reports.resolve("report-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS")) + ".xml");
			try (InputStream body = exchange.getRequestBody()) {
				Files.copy(body, report);
			}
			System.out.println("  stored " + report);
			exchange.sendResponseHeaders(200, -1);
		} else {
			Path file = folder.resolve("web").resolve(host).resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (file.startsWith(folder.resolve("web")) && Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(200, Files.size(file));
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file, out);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		}
		exchange.close();
	}
}
