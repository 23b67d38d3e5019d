/*
 * Stand-in for the user server that SignupActivity posts to over HTTPS (POST /users with the form
 * fields user[f_name] .. user[app_version]). It records each user it gets, in memory and on
 * standard output, and answers 201. Start it from the project folder with:
 * java stubs/server/userserver/UserServer.java [port] (port 443 by default, as the app's url gives
 * none). Its key and self-signed certificate, for maxcoder.vendor-site.example, are in
 * stubs/server/userserver.p12 (password "userserver"), which the tests' JVM also trusts.
 */
package userserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UserServer {

    private static final String KEY_STORE = "stubs/server/userserver.p12";
    private static final char[] KEY_STORE_PASSWORD = "userserver".toCharArray();

    private final HttpsServer mServer;
    private final List<Map<String, String>> mUsers = new CopyOnWriteArrayList<>();

    public UserServer(int port) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEY_STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        mServer.createContext("/users", this::handle);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The users recorded so far, each as its form fields in the order they came.
     */
    public List<Map<String, String>> getUsers() {
        return mUsers;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> user = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            user = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                if (!pair.isEmpty()) {
                    String[] keyValue = pair.split("=", 2);
                    user.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                            keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
                }
            }
        }
        int status = user != null ? 201 : 405;
        byte[] answer = (status == 201 ? "created" : "method not allowed").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
        // Recorded once the answer is out, so whoever waits for the user may stop the server then
        if (user != null) {
            mUsers.add(user);
            System.out.println("user recorded: " + user);
        }
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        new UserServer(port).start();
        System.out.println("user server listening on https://127.0.0.1:" + port + ", POST /users");
    }
}
