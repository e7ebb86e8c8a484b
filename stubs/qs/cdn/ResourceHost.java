/*
 * Stand-in for the H5 game's resource host (a CDN outside this project): an HTTPS server on
 * 127.0.0.1:18443 with a self-signed certificate for 127.0.0.1, made at start with the JDK's keytool.
 * GET <path>?v=<version> answers 200 with a body made from the path and the version; a path under
 * "/missing/" answers 404. It counts the requests per path. trust() makes this JVM's
 * HttpsURLConnection trust the certificate, as a run or a test of the shell app needs.
 */
package qs.cdn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class ResourceHost {

    public static final int PORT = 18443;
    public static final String BASE = "https://127.0.0.1:" + PORT;

    private static final char[] PASSWORD = "resource-host".toCharArray();
    private static HttpsServer server;
    private static KeyStore keyStore;
    private static final Map<String, Integer> requests = new HashMap<>();

    private ResourceHost() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore(), PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            // While another run on this machine holds the port, wait for it (up to two minutes).
            for (int attempt = 0; server == null; attempt++) {
                try {
                    server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
                } catch (BindException e) {
                    if (attempt == 240) {
                        throw e;
                    }
                    Thread.sleep(500);
                }
            }
            server.setHttpsConfigurator(new HttpsConfigurator(context));
            server.createContext("/", ResourceHost::handle);
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("resource host cannot start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Makes HttpsURLConnection of this JVM trust the host's certificate. */
    public static synchronized void trust() {
        try {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("host", keyStore().getCertificate("host"));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("cannot trust the resource host", e);
        }
    }

    /** The body served for a path and version. */
    public static String body(String path, String version) {
        return "/* " + path + " version " + version + " */";
    }

    /** How many GET requests reached the path. */
    public static synchronized int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String version = "";
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("v=")) {
                    version = pair.substring(2);
                }
            }
        }
        synchronized (ResourceHost.class) {
            requests.merge(path, 1, Integer::sum);
        }
        int status = path.contains("/missing/") ? 404 : 200;
        byte[] body = (status == 200 ? body(path, version) : "not found").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".js") ? "application/javascript" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A key store with a new self-signed certificate for 127.0.0.1 (keytool of the running JDK). */
    private static KeyStore keyStore() throws Exception {
        if (keyStore != null) {
            return keyStore;
        }
        File file = File.createTempFile("resource-host", ".p12");
        file.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "host", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD),
                "-keypass", new String(PASSWORD)).redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IOException("keytool: " + new String(output, StandardCharsets.UTF_8));
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD);
        } finally {
            file.delete();
        }
        keyStore = store;
        return store;
    }
}
