package backend;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend replacement's HTTPS side. The app reaches its servers over HTTPS through the JVM's
 * https.proxyHost/https.proxyPort: the tunnel answers each CONNECT and passes the bytes on to an
 * HTTPS server that holds a certificate for those hosts. The certificate is made with the JDK's
 * keytool when the backend starts, and the JVM's trust store is pointed at it.
 */
final class Tls {

    static final String KEYSTORE = "target/backend-tls.p12";
    static final String PASSWORD = "backend";
    private static final String HOSTS = "dns:backend.example,dns:api.example,dns:api.shop.example,dns:api.coupon.example,"
            + "dns:apiv2.shop.example,dns:apiv2.coupons.example,dns:ads.example,dns:open.k.360kan.com";
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    private Tls() {
    }

    /** Serves handler over HTTPS behind a CONNECT tunnel on tunnelPort (0: a free port); returns the tunnel's port. */
    static int start(HttpHandler handler, int tunnelPort) throws IOException, InterruptedException {
        File keystore = new File(KEYSTORE);
        keystore.getParentFile().mkdirs();
        keystore.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", KEYSTORE, "-storepass", PASSWORD, "-dname", "CN=backend.example", "-ext", "SAN=" + HOSTS)
                .redirectErrorStream(true).start();
        readAll(keytool.getInputStream());
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context()));
        https.createContext("/", handler);
        https.setExecutor(pool);
        https.start();
        int target = https.getAddress().getPort();
        ServerSocket tunnel = new ServerSocket(tunnelPort, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            while (true) {
                try {
                    Socket client = tunnel.accept();
                    pool.execute(() -> tunnel(client, target));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return tunnel.getLocalPort();
    }

    /** TLS of the JVM's first provider, with the made certificate. */
    private static SSLContext context() throws IOException {
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("backend: cannot load " + KEYSTORE, e);
        }
    }

    /** Reads the CONNECT request's head, answers 200 and passes the bytes both ways. */
    private static void tunnel(Socket client, int target) {
        try (Socket c = client; Socket server = new Socket("127.0.0.1", target)) {
            InputStream in = c.getInputStream();
            // The CONNECT head is read up to its blank line and thrown away, so the host and port
            // it names are ignored. Every tunnel goes to the local HTTPS server, unlike a real
            // HTTP proxy, which connects to the host the CONNECT request names.
            for (int n = 0, b; n < 4 && (b = in.read()) >= 0; ) n = (b == '\r' || b == '\n') ? n + 1 : 0;
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            pool.execute(() -> pump(in, server));
            pump(server.getInputStream(), c);
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    private static void pump(InputStream from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            for (int n; (n = from.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    private static void readAll(InputStream in) throws IOException {
        byte[] buf = new byte[1024];
        while (in.read(buf) > 0) {
            // keytool's messages
        }
    }
}
