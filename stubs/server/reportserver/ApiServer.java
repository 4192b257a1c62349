/*
 * Replacement for the report server (not reachable here): serves the app's REST API
 * (Service / ServiceInterface) from data.json beside this file, on 127.0.0.1 only.
 *
 *   java -cp <gson.jar> stubs/server/reportserver/ApiServer.java [port] [data file]
 *   (defaults: port 8088, stubs/server/reportserver/data.json)
 *
 * Routes under /mobileapps/Api/v4, each with HTTP Basic auth (unknown user or wrong password: 401):
 *   GET  /user                          {"user": {...}}, the signed-in user
 *   POST /user (device_token, type)     records the token on that user, {"user": {...}}
 *   GET  /infografico/monthly_reports   {"monthly_reports": [...]}, the user's clients' constructions
 *                                       grouped per month/year, each report holding its clients
 *   GET  /gr4charts                     {"gr4": [...]}, the GR4 rows of the user's clients
 * and, without auth, GET /photos/<name> from the photos folder beside the data file.
 * "{base}" in the data's photo urls becomes http://127.0.0.1:PORT. Users: see the data file's
 * "_comment". Device tokens are kept in memory only.
 */
package reportserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiServer {
    /**
     * The same prefix registers the API context, is cut off each request path to find the route,
     * and ends the base URL given to the app.
     */
    public static final String BASE_PATH = "/mobileapps/Api/v4";

    /**
     * With HTML escaping off, characters such as <, > and & stay literal; everything else
     * non-ASCII is escaped later by asciiJson.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject data;
    private final File photosDir;
    /**
     * Keyed by username and guarded by the instance lock, which handleApi and getDeviceToken both
     * take.
     */
    private final Map<String, String> deviceTokens = new HashMap<String, String>();

    private ApiServer(int port, File dataFile) throws IOException {
        // The whole data file is parsed up front, so a missing file, bad JSON or a top level that
        // is not an object fails here, before any port is bound.
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // The absolute file is used because a bare name such as "data.json" has no parent, and
        // getParentFile would then return null.
        photosDir = new File(dataFile.getAbsoluteFile().getParentFile(), "photos");

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Contexts match by path prefix, so every path under BASE_PATH, known or not, reaches
        // handleApi; an unknown route gets 401 before it can get 404.
        server.createContext(BASE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleApi(exchange);
            }
        });
        // Photo requests go to their own context and never pass through authenticate.
        server.createContext("/photos/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handlePhoto(exchange);
            }
        });
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free port) serving the given data file. */
    public static ApiServer start(int port, File dataFile) throws IOException {
        ApiServer apiServer = new ApiServer(port, dataFile);
        // No executor is set, so HttpServer handles requests one at a time on the thread that
        // start() creates.
        apiServer.server.start();
        return apiServer;
    }

    public int getPort() {
        // This reads the bound address, so after start with port 0 it gives the port actually
        // chosen, not 0.
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + BASE_PATH;
    }

    public void stop() {
        // A delay of 0 closes the listener without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** The device token last sent with POST /user by that user, or null. */
    public synchronized String getDeviceToken(String userName) {
        return deviceTokens.get(userName);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/server/reportserver/data.json");
        // main returns right after start, and the server's own thread keeps the process running.
        ApiServer apiServer = start(port, dataFile);
        System.out.println("Report server at " + apiServer.getBaseUrl() + " (data " + dataFile + ")");
    }

    private synchronized void handleApi(HttpExchange exchange) throws IOException {
        try {
            JsonObject user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
            if (user == null) {
                // The header must be set before sendError, because send writes the response
                // headers.
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"reports\"");
                sendError(exchange, 401, "Unauthorized");
                return;
            }

            // getPath holds no query string, so "/mobileapps/Api/v4/user?x=1" gives "/user"; a
            // trailing slash such as "/user/" matches no route and gets 404.
            String route = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
            String method = exchange.getRequestMethod();
            JsonObject response = new JsonObject();

            if (route.equals("/user") && method.equals("GET")) {
                response.add("user", publicUser(user));
            } else if (route.equals("/user") && method.equals("POST")) {
                Map<String, String> form = parseForm(readBody(exchange));
                // A body without device_token stores null, so an earlier token for that user is
                // lost.
                deviceTokens.put(user.get("username").getAsString(), form.get("device_token"));
                System.out.println("POST /user " + user.get("username").getAsString() + ": device_token="
                        + form.get("device_token") + " type=" + form.get("type"));
                response.add("user", publicUser(user));
            } else if (route.equals("/infografico/monthly_reports") && method.equals("GET")) {
                response.add("monthly_reports", monthlyReports(user));
            } else if (route.equals("/gr4charts") && method.equals("GET")) {
                response.add("gr4", gr4Rows(user));
            } else {
                sendError(exchange, 404, "Not found");
                return;
            }

            String base = "http://127.0.0.1:" + getPort();
            send(exchange, 200, "application/json; charset=UTF-8",
                    asciiJson(GSON.toJson(response).replace("{base}", base)).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendError(exchange, 500, String.valueOf(e));
        }
    }

    /** The data file's user matching the Basic credentials, or null. */
    private JsonObject authenticate(String authorization) {
        // The scheme must be exactly "Basic " with that case; anything else counts as
        // unauthenticated.
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The split is at the first colon, so "ana:pa:ss" gives user "ana" and password "pa:ss".
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String userName = credentials.substring(0, colon);
        String password = credentials.substring(colon + 1);
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            // The first entry with that username decides, and a wrong password gives null even
            // when a later entry has the same name.
            if (user.get("username").getAsString().equals(userName)) {
                return user.get("password").getAsString().equals(password) ? user : null;
            }
        }
        return null;
    }

    /** The user as the app's User model reads it: id and name. */
    private static JsonObject publicUser(JsonObject user) {
        // Only id and name are copied, so the password and client_ids stay out of responses.
        JsonObject result = new JsonObject();
        result.add("id", user.get("id"));
        result.add("name", user.get("name"));
        return result;
    }

    private static boolean hasClient(JsonObject user, JsonElement clientId) {
        // This uses JsonElement equality, so an id of 3 matches 3 but not "3", and a construction
        // with no client_id never matches.
        return user.getAsJsonArray("client_ids").contains(clientId);
    }

    /**
     * One report per month/year holding the user's clients (by data order), each with its
     * constructions of that period.
     */
    private JsonArray monthlyReports(JsonObject user) {
        // Insertion order keeps reports in the order their first matching construction appears in
        // the data; they are not sorted by date.
        Map<String, JsonObject> reports = new LinkedHashMap<String, JsonObject>();
        for (JsonElement element : data.getAsJsonArray("constructions")) {
            // The copy keeps the shared data unchanged when client_id is removed, so later
            // requests still see it; month and year stay on the construction.
            JsonObject construction = element.getAsJsonObject().deepCopy();
            JsonElement clientId = construction.remove("client_id");
            if (!hasClient(user, clientId)) {
                continue;
            }
            int month = construction.get("month").getAsInt();
            int year = construction.get("year").getAsInt();
            // For example, month 11 and year 5 give the key "11-5", so each month and year pair
            // has its own report.
            String key = month + "-" + year;

            JsonObject report = reports.get(key);
            if (report == null) {
                report = new JsonObject();
                // When no reports entry matches, this stores JSON null, which Gson's default
                // settings drop, so "last_updated" is left out of that report.
                report.add("last_updated", lastUpdated(month, year));
                report.addProperty("month", month);
                report.addProperty("year", year);
                report.add("clients", new JsonArray());
                reports.put(key, report);
            }

            // Each client id is added only once per report, so at most one entry can match in this
            // scan.
            JsonObject client = null;
            for (JsonElement c : report.getAsJsonArray("clients")) {
                if (c.getAsJsonObject().get("id").equals(clientId)) {
                    client = c.getAsJsonObject();
                }
            }
            if (client == null) {
                client = new JsonObject();
                client.add("id", clientId);
                // An id missing from "clients" gives a null name, which is likewise left out of
                // the output.
                client.add("name", clientName(clientId));
                client.add("constructions", new JsonArray());
                report.getAsJsonArray("clients").add(client);
            }
            // Clients within a report keep the order in which their first construction for that
            // period appeared.
            client.getAsJsonArray("constructions").add(construction);
        }

        JsonArray result = new JsonArray();
        for (JsonObject report : reports.values()) {
            result.add(report);
        }
        return result;
    }

    private JsonElement lastUpdated(int month, int year) {
        for (JsonElement element : data.getAsJsonArray("reports")) {
            JsonObject report = element.getAsJsonObject();
            if (report.get("month").getAsInt() == month && report.get("year").getAsInt() == year) {
                return report.get("last_updated");
            }
        }
        return null;
    }

    private JsonElement clientName(JsonElement clientId) {
        for (JsonElement element : data.getAsJsonArray("clients")) {
            if (element.getAsJsonObject().get("id").equals(clientId)) {
                return element.getAsJsonObject().get("name");
            }
        }
        return null;
    }

    private JsonArray gr4Rows(JsonObject user) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("gr4")) {
            // Whole rows are copied, client_id included, unlike the constructions in monthly
            // reports.
            if (hasClient(user, element.getAsJsonObject().get("client_id"))) {
                result.add(element.deepCopy());
            }
        }
        return result;
    }

    private void handlePhoto(HttpExchange exchange) throws IOException {
        // getPath is already decoded, so "%2F" turns into "/" and is refused below; an empty name
        // or ".." resolves to a directory and fails isFile.
        String name = exchange.getRequestURI().getPath().substring("/photos/".length());
        File file = new File(photosDir, name);
        if (!exchange.getRequestMethod().equals("GET") || name.contains("/") || !file.isFile()) {
            sendError(exchange, 404, "Not found");
            return;
        }
        // Every photo is labelled image/png, whatever its contents.
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        // Pairs without "=" or with an empty key are dropped, a repeated key keeps its last value,
        // "+" decodes to a space, and "a%3Db" decodes to "a=b"; an empty body gives an empty map.
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * Writes non-ASCII characters as \\uXXXX escapes: the app's ResponseConverter reads the body
     * with the platform charset, which on a JVM host need not be UTF-8.
     */
    private static String asciiJson(String json) {
        StringBuilder out = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            // Each char is tested on its own, so a character outside the BMP becomes two escapes,
            // one per surrogate half, which JSON readers join again.
            if (c < 0x80) {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        // Error bodies skip asciiJson, so non-ASCII text in a message goes out as raw UTF-8.
        send(exchange, status, "application/json; charset=UTF-8", GSON.toJson(error).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // HttpServer treats a length of 0 as chunked, so an empty photo file is sent as a chunked
        // body that ends at once.
        exchange.sendResponseHeaders(status, body.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
