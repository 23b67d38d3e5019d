/*
 * Stand-in for the user server that SignupActivity posts to (POST /users with the form fields
 * user[f_name] .. user[app_version]). It records each user it gets, in memory and on standard
 * output, and answers 201. Start it with: java stubs/server/userserver/UserServer.java [port]
 * (port 80 by default, as the app's url gives none).
 */
package userserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserServer {

    private final HttpServer mServer;
    private final List<Map<String, String>> mUsers = new CopyOnWriteArrayList<>();

    public UserServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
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
        int status = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> user = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                if (!pair.isEmpty()) {
                    String[] keyValue = pair.split("=", 2);
                    user.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                            keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
                }
            }
            mUsers.add(user);
            System.out.println("user recorded: " + user);
            status = 201;
        }
        byte[] answer = (status == 201 ? "created" : "method not allowed").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        new UserServer(port).start();
        System.out.println("user server listening on 127.0.0.1:" + port + ", POST /users");
    }
}
