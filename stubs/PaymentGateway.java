/* Billing stand-in for the payment gateway, for the tests and the start: registers payments on 127.0.0.1 (not a
   repeated order number, nor an amount of 0 or less) and answers every status as not paid (0); only a test's own call
   to markPaid makes one paid (2). No money moves. */
package com.dalroren.turkmenkalkan;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PaymentGateway {
    final HttpServer http;
    final Map<String, Map<String, String>> payments = new LinkedHashMap<>(); // by orderId: the registration and its "status"

    PaymentGateway() throws IOException {
        http = ShopServer.serve(this::answer);
    }

    String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    synchronized void markPaid(String orderId) {
        payments.get(orderId).put("status", "2");
    }

    synchronized byte[] answer(HttpExchange exchange) {
        Map<String, String> q = ShopServer.query(exchange);
        JsonObject out = new JsonObject();
        if (!exchange.getRequestURI().getPath().equals("/register.do"))
            out.addProperty("orderStatus", Integer.parseInt(payments.get(q.get("orderId")).get("status")));
        else if (Long.parseLong(q.get("amount")) <= 0 || payments.values().stream().anyMatch(p -> p.get("orderNumber").equals(q.get("orderNumber"))))
            out.addProperty("errorCode", "1");
        else {
            String orderId = UUID.randomUUID().toString();
            q.put("status", "0");
            payments.put(orderId, q);
            out.addProperty("errorCode", "0");
            out.addProperty("orderId", orderId);
            out.addProperty("formUrl", url() + "form?mdOrder=" + orderId);
        }
        return out.toString().getBytes(UTF_8);
    }
}
