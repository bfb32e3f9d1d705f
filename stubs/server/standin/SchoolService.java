// Stand-in for the school's web service, which cannot be had here. It answers every SOAP method that the app
// calls, on every host name and path the app uses (the JVM maps those names to this machine with a hosts file),
// over http on port 80 and https on port 443, from state in memory seeded from stubs/server/seed.json.
// It also serves /library/<file> from the folder that its FTP server (port 21) writes to, or else from the seed's
// files in stubs/server/library, and the update APK.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class SchoolService {

    /** The address that the hosts file gives the app's host names, and where the service listens. */
    public static final String ADDRESS = System.getProperty("standin.address", "127.0.0.1");
    static final File KEY_STORE = new File("target/tls.p12");
    static final String HOSTS = "schoolservice.example,school-service.example,service.example,teacher-service.example,"
            + "teacher-app.example,school-app.example,schoolapp.example,quizhost.example,school-server.example";

    /** The service's state: the seed data, changed by the requests. */
    public final JSONObject data;
    /** Where uploaded files lie; served as /library/<file>. */
    public final File library = new File("target/library");
    /** The bytes of the files that the seed data lists. */
    static final File SEED_LIBRARY = new File("stubs/server/library");
    /** The paths of the files asked for by GET. */
    public final List<String> downloads = new CopyOnWriteArrayList<>();
    /** The paths asked for over plain http. */
    public final List<String> cleartext = new CopyOnWriteArrayList<>();
    /** While set, requests wait for it before they are answered, as on a slow network. */
    public volatile CountDownLatch hold;
    /** While true, requests are dropped unanswered, as when the network fails. */
    public volatile boolean unreachable;
    private final Methods[] methods;
    private final HttpServer http;
    private final HttpsServer https;
    private final FtpServer ftp;

    private SchoolService() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8));
        methods = new Methods[]{
                new Accounts(data),
                new Messages(data),
                new Homework(data),
                new SharedFiles(data),
                new Classes(data),
                new Staff(data),
                new Classroom(data),
                new Quizzes(data),
        };
        library.mkdirs();
        http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.start();
        }
        ftp = ftp(library);
        ftp.start();
    }

    /** Starts the service with fresh state from the seed data. */
    public static SchoolService start() throws Exception {
        return new SchoolService();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        ftp.stop();
    }

    /** The FTP server that FileManager uploads to (port 21, the user and password written in the app), its home the library. */
    private static FtpServer ftp(File home) throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(ADDRESS);
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("FTP_USER_PLACEHOLDER");
        user.setPassword("FTP_PASSWORD_PLACEHOLDER");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        return factory.createServer();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!(exchange instanceof HttpsExchange)) {
                cleartext.add(path);
            }
            if (hold != null) {
                hold.await();
            }
            if (unreachable) {
                return;
            }
            if (exchange.getRequestMethod().equals("POST")) {
                soap(exchange);
                return;
            }
            downloads.add(path);
            File file = path.startsWith("/library/") ? new File(library, path.substring(9)) : null;
            if (file != null && !file.isFile()) {
                file = new File(SEED_LIBRARY, path.substring(9));
            }
            if (file != null && file.isFile()) {
                reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else if (path.equals("/update/" + data.getJSONObject("update").getString("file"))) {
                reply(exchange, 200, "application/vnd.android.package-archive", unsignedApk());
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void soap(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element call = firstChild(firstChild(factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement()));
        Map<String, String> params = new LinkedHashMap<>();
        for (Node node = call.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                boolean nil = "true".equals(((Element) node).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "null"));
                params.put(node.getLocalName(), nil ? null : node.getTextContent());
            }
        }
        String name = call.getLocalName();
        String namespace = call.getNamespaceURI();
        String result;
        try {
            synchronized (data) {
                Methods group = owner(name);
                result = String.valueOf(group.getClass().getMethod(name, Map.class).invoke(group, params));
            }
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            fault(exchange, String.valueOf(e.getCause()));
            return;
        } catch (NoSuchMethodException e) {
            fault(exchange, "no method " + name);
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + name + "Response xmlns=\"" + namespace + "\"><" + name + "Result>" + escape(result)
                + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
        reply(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private Methods owner(String name) throws NoSuchMethodException {
        for (Methods group : methods) {
            try {
                group.getClass().getMethod(name, Map.class);
                return group;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static void fault(HttpExchange exchange, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(message)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        reply(exchange, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstChild(Element parent) {
        Node node = parent.getFirstChild();
        while (node != null && !(node instanceof Element && !"Header".equals(node.getLocalName()))) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** An APK-shaped archive that carries no signature, so the app must refuse to install it. */
    private static byte[] unsignedApk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.norsalix.schoolteacher\"/>".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** A self-signed certificate for the app's https host names, made once; the test JVM trusts the same file. */
    private static SSLContext tls() throws Exception {
        if (!KEY_STORE.exists()) {
            StringBuilder names = new StringBuilder("SAN=dns:localhost");
            for (String host : HOSTS.split(",")) {
                names.append(",dns:").append(host);
            }
            KEY_STORE.getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", KEY_STORE.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit",
                    "-alias", "standin", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=schoolservice.example",
                    "-ext", names.toString()).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
