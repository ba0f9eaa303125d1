/*
 * Stand-in for the deals server (the real one can't be had): the HTTP API that the app calls,
 * served on this machine's loopback by the JDK's HttpServer. The product catalogue and the
 * exchange rates come from products.json (stubs/data); users and bookmarks are kept in memory.
 */
package dealserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsServer {

    /** An answer other than 200, with its status. */
    private static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer http;
    private final JSONObject rates;
    /** Newest first, as in products.json. */
    private final List<JSONObject> products = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> usersByEmail = new HashMap<String, JSONObject>();
    private final List<JSONObject> bookmarks = new ArrayList<JSONObject>();
    private long lastCreatedAt;

    private DealsServer(int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(read(DealsServer.class.getResourceAsStream("/products.json")));
        rates = data.getJSONObject("currencies");
        JSONArray catalogue = data.getJSONArray("products");
        for (int i = 0; i < catalogue.length(); i++) {
            products.add(catalogue.getJSONObject(i));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts the server on the loopback address at port. */
    public static DealsServer start(int port) throws IOException, JSONException {
        DealsServer server = new DealsServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> query = new HashMap<String, String>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            body = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query,
                    read(exchange.getRequestBody()));
            if (body == null) {
                status = 204;
            }
        } catch (HttpError e) {
            status = e.status;
            body = e.getMessage();
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = String.valueOf(e.getMessage());
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Returns the body of the answer, or null for 204 No Content. */
    private synchronized String route(String method, String path, Map<String, String> query, String body)
            throws JSONException, HttpError {
        if (method.equals("GET") && path.startsWith("/currencies/")) {
            String code = path.substring("/currencies/".length());
            if (!rates.has(code)) {
                throw new HttpError(404, "unknown currency " + code);
            }
            return new JSONObject().put("exchange_rate", rates.getDouble(code)).toString();
        }
        if (method.equals("GET") && path.equals("/products/")) {
            long endDate = Long.parseLong(query.get("end_date"));
            int limit = Integer.parseInt(query.get("limit"));
            JSONArray page = new JSONArray();
            for (JSONObject product : products) {
                if (page.length() < limit && product.getLong("recorded_at") < endDate) {
                    page.put(withBookmarkCount(product));
                }
            }
            return page.toString();
        }
        if (method.equals("GET") && path.equals("/bookmarks/bulk-by-user/")) {
            String userUuid = query.get("user_uuid");
            long endDate = Long.parseLong(query.get("end_date"));
            int limit = Integer.parseInt(query.get("limit"));
            JSONArray page = new JSONArray();
            // bookmarks are stored oldest first
            for (int i = bookmarks.size() - 1; i >= 0 && page.length() < limit; i--) {
                JSONObject bookmark = bookmarks.get(i);
                if (bookmark.getString("user_uuid").equals(userUuid) && bookmark.getLong("created_at") < endDate) {
                    page.put(new JSONObject().put("bookmark", bookmark)
                            .put("product", withBookmarkCount(product(bookmark.getString("deal_uuid")))));
                }
            }
            return new JSONObject().put("bookmarks", page).toString();
        }
        if (method.equals("POST") && path.equals("/bookmarks/")) {
            JSONObject sent = new JSONObject(body);
            String userUuid = sent.getString("user_uuid");
            String dealUuid = sent.getString("deal_uuid");
            if (user(userUuid) == null) {
                throw new HttpError(404, "unknown user " + userUuid);
            }
            product(dealUuid);
            JSONObject bookmark = bookmark(userUuid, dealUuid);
            if (bookmark == null) {
                lastCreatedAt = Math.max(System.currentTimeMillis(), lastCreatedAt + 1);
                bookmark = new JSONObject().put("uuid", sent.optString("uuid", UUID.randomUUID().toString()))
                        .put("deal_uuid", dealUuid).put("deal_url", sent.optString("deal_url"))
                        .put("user_uuid", userUuid).put("created_at", lastCreatedAt);
                bookmarks.add(bookmark);
            }
            return new JSONObject().put("uuid", bookmark.getString("uuid")).toString();
        }
        if (method.equals("POST") && path.equals("/bookmarks/delete-bookmark/")) {
            JSONObject sent = new JSONObject(body);
            JSONObject bookmark = bookmark(sent.getString("user_uuid"), sent.getString("deal_uuid"));
            if (bookmark == null) {
                throw new HttpError(404, "no such bookmark");
            }
            bookmarks.remove(bookmark);
            return new JSONObject().put("uuid", bookmark.getString("uuid")).toString();
        }
        if (method.equals("DELETE") && path.startsWith("/bookmarks/")) {
            String uuid = path.substring("/bookmarks/".length());
            for (Iterator<JSONObject> it = bookmarks.iterator(); it.hasNext();) {
                if (it.next().getString("uuid").equals(uuid)) {
                    it.remove();
                    return null;
                }
            }
            throw new HttpError(404, "no such bookmark " + uuid);
        }
        if (method.equals("POST") && path.equals("/users/is-email-taken")) {
            return String.valueOf(usersByEmail.containsKey(body.trim()));
        }
        if (method.equals("POST") && path.equals("/users")) {
            JSONObject sent = new JSONObject(body);
            String email = sent.getString("email");
            if (usersByEmail.containsKey(email)) {
                throw new HttpError(409, "email taken");
            }
            JSONObject user = new JSONObject().put("uuid", UUID.randomUUID().toString()).put("email", email)
                    .put("password", sent.getString("password"));
            usersByEmail.put(email, user);
            return user.toString();
        }
        if (method.equals("POST") && path.equals("/users/authenticate")) {
            JSONObject sent = new JSONObject(body);
            JSONObject user = usersByEmail.get(sent.optString("email"));
            if (user == null || !user.getString("password").equals(sent.optString("password"))) {
                throw new HttpError(401, "wrong email or password");
            }
            return user.toString();
        }
        throw new HttpError(404, "no such resource: " + method + " " + path);
    }

    private JSONObject user(String uuid) throws JSONException {
        for (JSONObject user : usersByEmail.values()) {
            if (user.getString("uuid").equals(uuid)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject product(String uuid) throws JSONException, HttpError {
        for (JSONObject product : products) {
            if (product.getString("uuid").equals(uuid)) {
                return product;
            }
        }
        throw new HttpError(404, "unknown product " + uuid);
    }

    private JSONObject bookmark(String userUuid, String dealUuid) throws JSONException {
        for (JSONObject bookmark : bookmarks) {
            if (bookmark.getString("user_uuid").equals(userUuid) && bookmark.getString("deal_uuid").equals(dealUuid)) {
                return bookmark;
            }
        }
        return null;
    }

    /** A copy of product whose num_of_bookmarks counts the stored bookmarks of it. */
    private JSONObject withBookmarkCount(JSONObject product) throws JSONException {
        int count = 0;
        for (JSONObject bookmark : bookmarks) {
            if (bookmark.getString("deal_uuid").equals(product.getString("uuid"))) {
                count++;
            }
        }
        return new JSONObject(product.toString()).put("num_of_bookmarks", count);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
