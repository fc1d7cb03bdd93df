/*
 * Stand-in for the shop API's carts: not the real service. Carts are kept in memory for as long as
 * the ShopServer runs, and stock is checked against the sizes' "stock" in catalog.json.
 *
 * POST carts.php {"userid", "session_id" (optional)} creates a cart; GET carts.php?id&session_id
 * gives it; POST cart_items.php {"cart_id", "session_id", "uniqueid", "size", "qty"} adds pieces.
 * Bodies are JSON. Good answers carry "code" "200" and the cart as {"id", "session_id", "count",
 * "items": [{"uniqueid", "size", "qty"}]}; refusals are {"code": "4xx", "error": {"message"}}.
 */
package shopbuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CartHandlers {

    private final ShopServer shop;

    /** Carts by id: {"id", "session_id", "userid", "items"}. */
    private final Map<String, JsonObject> carts = new ConcurrentHashMap<>();

    private CartHandlers(ShopServer shop) {
        this.shop = shop;
    }

    /**
     * Adds carts.php and cart_items.php to shop.
     */
    public static void register(ShopServer shop) {
        final CartHandlers handlers = new CartHandlers(shop);
        shop.handle("/v2/carts.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handlers.carts(exchange);
            }
        });
        shop.handle("/v2/cart_items.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handlers.cartItems(exchange);
            }
        });
    }

    /**
     * POST: a new cart for the body's userid, under its session_id or a new one. GET ?id&session_id:
     * that cart. Both answer {"code": "200", "cart"}.
     */
    private synchronized void carts(HttpExchange exchange) throws IOException {
        JsonObject cart;
        if (exchange.getRequestMethod().equalsIgnoreCase("POST")) {
            JsonObject request = jsonBody(exchange);
            if (request == null) {
                refuse(exchange, "400", "The body is a JSON object.");
                return;
            }
            String sessionId = text(request, "session_id");
            cart = new JsonObject();
            cart.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
            cart.addProperty("session_id", sessionId.length() > 0 ? sessionId : UUID.randomUUID().toString().replace("-", ""));
            cart.addProperty("userid", text(request, "userid"));
            cart.add("items", new JsonArray());
            carts.put(cart.get("id").getAsString(), cart);
        } else {
            Map<String, String> params = ShopServer.params(exchange);
            cart = cart(params.get("id"), params.get("session_id"));
            if (cart == null) {
                refuse(exchange, "404", "Cart not found.");
                return;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "200");
        answer.add("cart", view(cart));
        ShopServer.send(exchange, 200, answer);
    }

    /**
     * POST: adds qty pieces of the product in that size to the cart, refused when they and those
     * already in the cart pass the size's stock. Answers {"code": "200", "item", "cart"}.
     */
    private synchronized void cartItems(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equalsIgnoreCase("POST")) {
            refuse(exchange, "405", "Add items with POST.");
            return;
        }
        JsonObject request = jsonBody(exchange);
        if (request == null) {
            refuse(exchange, "400", "The body is a JSON object.");
            return;
        }
        JsonObject cart = cart(text(request, "cart_id"), text(request, "session_id"));
        if (cart == null) {
            refuse(exchange, "404", "Cart not found.");
            return;
        }
        JsonObject product = shop.product(text(request, "uniqueid"));
        if (product == null) {
            refuse(exchange, "404", "Product not found.");
            return;
        }
        int qty;
        try {
            qty = Integer.parseInt(text(request, "qty"));
        } catch (NumberFormatException e) {
            qty = 0;
        }
        if (qty < 1) {
            refuse(exchange, "400", "The quantity is a number from 1.");
            return;
        }

        String size = text(request, "size");
        JsonArray stock = product.has("stock") ? product.getAsJsonArray("stock") : new JsonArray();
        JsonObject line = null;
        for (JsonElement item : cart.getAsJsonArray("items")) {
            JsonObject candidate = item.getAsJsonObject();
            if (text(candidate, "uniqueid").equals(text(product, "uniqueid")) && text(candidate, "size").equalsIgnoreCase(size)) {
                line = candidate;
            }
        }
        int inCart = line != null ? line.get("qty").getAsInt() : 0;
        // A product without stock entries is not limited.
        if (stock.size() > 0) {
            JsonObject sizeStock = null;
            for (JsonElement entry : stock) {
                if (text(entry.getAsJsonObject(), "size").equalsIgnoreCase(size)) {
                    sizeStock = entry.getAsJsonObject();
                }
            }
            if (sizeStock == null) {
                refuse(exchange, "400", "Size " + size + " is not available.");
                return;
            }
            int left = sizeStock.get("qty").getAsInt() - inCart;
            if (qty > left) {
                refuse(exchange, "409", "Only " + Math.max(0, left) + " left in size " + size + ".");
                return;
            }
        }

        if (line == null) {
            line = new JsonObject();
            line.addProperty("uniqueid", text(product, "uniqueid"));
            line.addProperty("size", size);
            cart.getAsJsonArray("items").add(line);
        }
        line.addProperty("qty", inCart + qty);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "200");
        answer.add("item", line);
        answer.add("cart", view(cart));
        ShopServer.send(exchange, 200, answer);
    }

    /** @return the cart with that id and session id, null when there is none */
    private JsonObject cart(String id, String sessionId) {
        JsonObject cart = id != null ? carts.get(id) : null;
        return cart != null && text(cart, "session_id").equals(sessionId) ? cart : null;
    }

    /** {"id", "session_id", "count" (pieces), "items"} */
    private static JsonObject view(JsonObject cart) {
        int count = 0;
        for (JsonElement item : cart.getAsJsonArray("items")) {
            count += item.getAsJsonObject().get("qty").getAsInt();
        }
        JsonObject view = new JsonObject();
        view.add("id", cart.get("id"));
        view.add("session_id", cart.get("session_id"));
        view.addProperty("count", count);
        view.add("items", cart.getAsJsonArray("items").deepCopy());
        return view;
    }

    /** Sends {"code": code, "error": {"message": message}}. */
    private static void refuse(HttpExchange exchange, String code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.add("error", error);
        ShopServer.send(exchange, 200, answer);
    }

    /** @return the request body as a JSON object, null when it is not one */
    private static JsonObject jsonBody(HttpExchange exchange) throws IOException {
        try {
            JsonElement body = JsonParser.parseString(ShopServer.body(exchange));
            return body.isJsonObject() ? body.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** @return the value of key as text, "" when absent */
    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
