/* Stand-in for the shop's API server, for the tests and the start: serves the routes of app.Api on 127.0.0.1 with its
   state in memory, loaded from carts.json beside it, and the product images under img/. What it can't do gets code 0. */
package com.dalroren.turkmenkalkan;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
    final HttpServer http;
    final JsonArray carts, addresses = new JsonArray(), orders = new JsonArray();
    private int nextCartId = 100;

    ShopServer() throws IOException {
        carts = new JsonParser().parse(Files.readString(Paths.get("stubs/carts.json"))).getAsJsonArray();
        http = serve(this::answer);
    }

    String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    synchronized byte[] answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.startsWith("img/"))
            return Files.readAllBytes(Paths.get("stubs", path));
        Map<String, String> q = query(exchange);
        JsonObject out = new JsonObject(), cart = find(carts, "cartId", q.get("cart_id"));
        JsonObject product = cart == null ? null : find(cart.getAsJsonArray("products"), "id", q.get("product_id"));
        int code = 1;
        switch (path) {
            case "userCart":
                cart = find(carts, "customer", q.get("customer_id"));
                if (cart == null)
                    code = 0;
                else {
                    out.add("cartId", cart.get("cartId"));
                    out.add("products", cart.get("products"));
                }
                break;
            case "userCartUpdate":
                int quantity = Integer.parseInt(q.get("quantity"));
                if (product == null || quantity < 1)
                    code = 0;
                else
                    product.addProperty("quantity", quantity);
                break;
            case "userCartTrash":
                if (product == null || !product.get("id_product_attribute").getAsString().equals(q.get("id_product_attribute")))
                    code = 0;
                else
                    cart.getAsJsonArray("products").remove(product);
                break;
            case "createAddress":
                JsonObject address = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), UTF_8)).getAsJsonObject();
                address.addProperty("id", addresses.size() + 1);
                addresses.add(address);
                out.add("address", address);
                break;
            case "orderCreate":
                if (cart == null || !cart.get("customer").getAsString().equals(q.get("customer_id"))
                        || cart.getAsJsonArray("products").size() == 0 || find(addresses, "id", q.get("address_id")) == null)
                    code = 0;
                else {
                    JsonObject order = new JsonObject();
                    q.forEach(order::addProperty);
                    orders.add(order);
                    cart.addProperty("cartId", nextCartId++);
                    cart.add("products", new JsonArray());
                    out.add("cartId", cart.get("cartId"));
                }
                break;
            default:
                code = 0;
        }
        out.addProperty("code", code);
        return out.toString().getBytes(UTF_8);
    }

    static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items)
            if (item.getAsJsonObject().get(key).getAsString().equals(value))
                return item.getAsJsonObject();
        return null;
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new TreeMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", UTF_8));
            }
        return q;
    }

    interface Handler {
        byte[] answer(HttpExchange exchange) throws IOException;
    }

    static HttpServer serve(Handler handler) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = handler.answer(exchange);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return http;
    }
}
