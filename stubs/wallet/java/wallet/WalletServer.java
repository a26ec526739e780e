// Stands in for the card-wallet service that the com.beldevex wallet client (MfsClient) talks
// to. It answers the endpoints the app's wallet jobs use from its own in-memory state. Card
// numbers, CVCs and one-time codes arrive encrypted with the public key built into the client;
// this stand-in has no private key, keeps them opaque and only checks that each is one well-formed
// RSA block. One-time codes go to the log, because the SMS gateway is outside. It also plays the
// card issuer's 3-D Secure page for the cards a test names.
package wallet;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * POST {baseUrl}/{endpoint} with the client's JSON body; every reply is HTTP 200 with the whole
 * reply envelope the client's parsers read, its outcome in ServiceFaultDetail.ResponseCode ("" for
 * success). The codes other than 5001 and 5010 are this stand-in's own.
 *
 * 3-D Secure: a saved card named in threeDSecure(...) answers remotePurchaseOther with 5010 and
 * Url3D = GET {baseUrl}/3d?token=T, the issuer's page, whose form posts token and the SMS code
 * (otp(T)) back to {baseUrl}/3d. A right code pays and sends the browser (303) to the shop's 3-D
 * result address with OrderId={orderNo}; the reply names no Url3DSuccess, so the client waits for
 * that same address (its own setting). A wrong or late code ends the step and sends the browser to
 * Url3DError ({baseUrl}/3d?failed).
 */
public class WalletServer {

    static final String OK = "";
    /** A one-time code was sent; confirm with validateTransaction and the reply's Token. */
    static final String OTP_SENT = "5001";
    /** The card issuer asks for 3-D Secure; the reply carries Url3D and Url3DError. */
    static final String THREE_D_SECURE = "5010";
    static final String INVALID_REQUEST = "1001";
    static final String NO_WALLET = "1070";
    static final String CARD_NOT_FOUND = "1071";
    static final String ALIAS_IN_USE = "1072";
    static final String NOT_LINKED = "1073";
    static final String ORDER_ALREADY_PAID = "1074";
    static final String UNKNOWN_VERIFICATION = "1401";
    /** The code has expired; resendOtp issues a new one for the same Token. */
    static final String OTP_EXPIRED = "1409";

    /** Bytes of one RSA block under the client's 1408-bit key. */
    static final int ENCRYPTED_LENGTH = 176;
    static final long OTP_LIFETIME_MILLIS = 180000;

    private static class StoredCard {
        String alias;
        String uniqueId;
    }

    private static class Wallet {
        final Set<String> linkedClients = new HashSet<>();
        final Map<String, StoredCard> cards = new LinkedHashMap<>();
    }

    private static class Purchase {
        String alias;
        String amount;
        String orderNo;
        String macroMerchantId;
    }

    /** A step that waits for its one-time code. */
    private static class Pending {
        String kind;
        String msisdn;
        String clientId;
        StoredCard card;
        Purchase purchase;
        String otp;
        long issuedAt;
    }

    /**
     * These maps are kept only in memory, so every start begins with no wallet, card, pending step
     * or paid order, and stop() loses them all.
     */
    private final Map<String, Wallet> wallets = new HashMap<>();
    private final Map<String, Pending> pending = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final Set<String> threeDSecureCards = new HashSet<>();
    private String threeDResultUrl;
    private HttpServer server;

    public static WalletServer start(int port) throws IOException {
        WalletServer wallet = new WalletServer();
        wallet.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        wallet.server.createContext("/", wallet::handle);
        wallet.server.start();
        return wallet;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The one-time code last issued for a pending step, as the SMS would carry it; null when the
     * token names no pending step.
     */
    public synchronized String otp(String verificationToken) {
        Pending step = pending.get(verificationToken);
        return step == null ? null : step.otp;
    }

    /**
     * Purchases with the saved cards of these names ask for 3-D Secure; the issuer's page then
     * sends the browser to resultUrl, the 3-D result address the shop gave the wallet.
     */
    public synchronized void threeDSecure(String resultUrl, String... cardNames) {
        threeDResultUrl = resultUrl;
        threeDSecureCards.addAll(java.util.Arrays.asList(cardNames));
    }

    public static void main(String[] args) throws IOException {
        WalletServer wallet = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        log("listening on " + wallet.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestURI().getPath().endsWith("/TermsAndConditions")) {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                send(exchange, 200, "<html><body><h3>Wallet terms and conditions</h3>"
                        + "<p>Cards are stored by the wallet service, not by the shop.</p></body></html>");
                return;
            }
            if (exchange.getRequestURI().getPath().endsWith("/3d")) {
                threeDSecurePage(exchange);
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            // The endpoint is the last path segment, so a base URL with a path prefix works too.
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            JsonObject request;
            try {
                request = JsonParser.parseString(readBody(exchange.getRequestBody())).getAsJsonObject();
            } catch (RuntimeException e) {
                send(exchange, 400, "");
                return;
            }
            JsonObject reply = answer(endpoint, request);
            if (reply == null) {
                send(exchange, 404, "");
            } else {
                send(exchange, 200, gson.toJson(reply));
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonObject answer(String endpoint, JsonObject request) {
        switch (endpoint) {
            case "checkMasterPassEndUser":
                return checkEndUser(request);
            case "linkCardToClient":
                return linkCardToClient(request);
            case "listManagement":
                return listManagement(request);
            case "register":
                return register(request);
            case "deleteCard":
                return deleteCard(request);
            case "remotePurchaseOther":
                return remotePurchase(request);
            case "validateTransaction":
                return validateTransaction(request);
            case "resendOtp":
                return resendOtp(request);
            default:
                return null;
        }
    }

    /**
     * AccountStatus, one digit a place: 1 a wallet exists for the msisdn, 2 it holds a card, 3 it
     * is linked to the calling client; the other places are 0.
     */
    private JsonObject checkEndUser(JsonObject request) {
        String msisdn = str(request, "msisdn");
        if (!hasCaller(request) || msisdn.isEmpty()) {
            return reply(request, INVALID_REQUEST, "Token, client and msisdn are required", "", null);
        }
        Wallet wallet = wallets.get(msisdn);
        JsonObject body = new JsonObject();
        body.addProperty("AccountStatus", "0"
                + flag(wallet != null)
                + flag(wallet != null && !wallet.cards.isEmpty())
                + flag(wallet != null && wallet.linkedClients.contains(str(request, "clientId")))
                + "000000");
        return reply(request, OK, "", "", body);
    }

    private JsonObject linkCardToClient(JsonObject request) {
        String msisdn = str(request, "msisdn");
        if (!hasCaller(request) || msisdn.isEmpty()) {
            return reply(request, INVALID_REQUEST, "Token, client and msisdn are required", "", null);
        }
        if (!wallets.containsKey(msisdn)) {
            return reply(request, NO_WALLET, "No wallet for this number", "", null);
        }
        Pending step = newStep("link", request);
        return sendOtp(request, step);
    }

    private JsonObject listManagement(JsonObject request) {
        String msisdn = str(request, "msisdn");
        if (!hasCaller(request) || msisdn.isEmpty()) {
            return reply(request, INVALID_REQUEST, "Token, client and msisdn are required", "", null);
        }
        Wallet wallet = wallets.get(msisdn);
        JsonArray items = new JsonArray();
        if (wallet != null) {
            if (!wallet.linkedClients.contains(str(request, "clientId"))) {
                return reply(request, NOT_LINKED, "The wallet is not linked to this merchant", "", null);
            }
            for (StoredCard card : wallet.cards.values()) {
                JsonObject item = new JsonObject();
                item.addProperty("Name", card.alias);
                // The card number arrived encrypted and stays unread here, so no digit is shown.
                item.addProperty("Value1", "**** **** **** ****");
                item.addProperty("Value2", "");
                item.addProperty("UniqueId", card.uniqueId);
                items.add(item);
            }
        }
        JsonObject list = new JsonObject();
        list.add("ListItem", items);
        JsonObject body = new JsonObject();
        body.add("ListItems", list);
        return reply(request, OK, "", "", body);
    }

    private JsonObject register(JsonObject request) {
        String msisdn = str(request, "msisdn");
        String alias = urlDecoded(str(request, "accountAliasName"));
        String expiry = str(request, "expiryDate");
        String cvc = str(request, "cvc");
        if (!hasCaller(request) || msisdn.isEmpty() || alias.isEmpty() || !expiry.matches("\\d{4}")
                || !isEncrypted(str(request, "rtaPan")) || (!cvc.isEmpty() && !isEncrypted(cvc))) {
            return reply(request, INVALID_REQUEST, "Card data is missing or malformed", "", null);
        }
        Wallet wallet = wallets.get(msisdn);
        if (wallet != null && wallet.cards.containsKey(alias)) {
            return reply(request, ALIAS_IN_USE, "A card with this name is already saved", "", null);
        }
        Pending step = newStep("register", request);
        step.card = new StoredCard();
        step.card.alias = alias;
        step.card.uniqueId = UUID.randomUUID().toString();
        return sendOtp(request, step);
    }

    private JsonObject deleteCard(JsonObject request) {
        String msisdn = str(request, "msisdn");
        String alias = urlDecoded(str(request, "accountAliasName"));
        if (!hasCaller(request) || msisdn.isEmpty() || alias.isEmpty()) {
            return reply(request, INVALID_REQUEST, "Token, client, msisdn and card name are required", "", null);
        }
        Wallet wallet = wallets.get(msisdn);
        if (wallet == null) {
            return reply(request, NO_WALLET, "No wallet for this number", "", null);
        }
        if (!wallet.linkedClients.contains(str(request, "clientId"))) {
            return reply(request, NOT_LINKED, "The wallet is not linked to this merchant", "", null);
        }
        if (wallet.cards.remove(alias) == null) {
            return reply(request, CARD_NOT_FOUND, "No saved card with this name", "", null);
        }
        log("card '" + alias + "' of " + msisdn + " deleted (" + str(request, "delinkReason") + ")");
        return reply(request, OK, "", "", null);
    }

    private JsonObject remotePurchase(JsonObject request) {
        String msisdn = str(request, "msisdn");
        String alias = urlDecoded(str(request, "listAccountName"));
        String amount = str(request, "amount");
        String orderNo = str(request, "orderNo");
        String cvc = str(request, "cvc");
        if (!hasCaller(request) || msisdn.isEmpty() || alias.isEmpty() || !amount.matches("\\d+")
                || Long.parseLong(amount) == 0 || orderNo.isEmpty() || (!cvc.isEmpty() && !isEncrypted(cvc))) {
            return reply(request, INVALID_REQUEST, "Purchase data is missing or malformed", "", null);
        }
        Wallet wallet = wallets.get(msisdn);
        if (wallet == null) {
            return reply(request, NO_WALLET, "No wallet for this number", "", null);
        }
        if (!wallet.linkedClients.contains(str(request, "clientId"))) {
            return reply(request, NOT_LINKED, "The wallet is not linked to this merchant", "", null);
        }
        if (!wallet.cards.containsKey(alias)) {
            return reply(request, CARD_NOT_FOUND, "No saved card with this name", "", null);
        }
        for (Purchase done : purchases.values()) {
            if (done.orderNo.equals(orderNo) && done.macroMerchantId.equals(str(request, "macroMerchantId"))) {
                return reply(request, ORDER_ALREADY_PAID, "This order is already paid", "", null);
            }
        }
        Pending step = newStep(threeDSecureCards.contains(alias) ? "3d" : "purchase", request);
        step.purchase = new Purchase();
        step.purchase.alias = alias;
        step.purchase.amount = amount;
        step.purchase.orderNo = orderNo;
        step.purchase.macroMerchantId = str(request, "macroMerchantId");
        if ("3d".equals(step.kind)) {
            String token = UUID.randomUUID().toString();
            pending.put(token, step);
            issueOtp(token, step);
            JsonObject reply = reply(request, THREE_D_SECURE, "3-D Secure verification is required", token, null);
            JsonObject fault = reply.getAsJsonObject("Data").getAsJsonObject("Body").getAsJsonObject("Fault")
                    .getAsJsonObject("Detail").getAsJsonObject("ServiceFaultDetail");
            fault.addProperty("Url3D", baseUrl() + "/3d?token=" + token);
            fault.addProperty("Url3DSuccess", "");
            fault.addProperty("Url3DError", baseUrl() + "/3d?failed");
            return reply;
        }
        return sendOtp(request, step);
    }

    /**
     * The issuer's 3-D page for a "3d" step: GET shows the code form, POST checks the code, pays
     * and redirects as the class comment says. Without a waiting step it tells the step has ended.
     */
    private void threeDSecurePage(HttpExchange exchange) throws IOException {
        Map<String, String> form = formFields(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            form.putAll(formFields(readBody(exchange.getRequestBody())));
        }
        String token = form.getOrDefault("token", "");
        String location = null;
        String page;
        synchronized (this) {
            Pending step = pending.get(token);
            if (step == null || !"3d".equals(step.kind)) {
                page = "<p>The 3-D Secure step has ended without a payment.</p>";
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                page = "<p>Order " + step.purchase.orderNo + ": enter the code sent to your phone.</p>"
                        + "<form method=\"post\" action=\"3d\"><input type=\"hidden\" name=\"token\" value=\"" + token + "\">"
                        + "<input type=\"password\" name=\"code\"><input type=\"submit\" value=\"Confirm\"></form>";
            } else {
                pending.remove(token);
                page = "";
                location = baseUrl() + "/3d?failed";
                if (step.otp.equals(form.get("code")) && System.currentTimeMillis() - step.issuedAt <= OTP_LIFETIME_MILLIS) {
                    purchases.put(UUID.randomUUID().toString(), step.purchase);
                    log("3-D purchase: order " + step.purchase.orderNo + ", amount " + step.purchase.amount
                            + " with card '" + step.purchase.alias + "' of " + step.msisdn);
                    location = threeDResultUrl + (threeDResultUrl.contains("?") ? "&" : "?") + "OrderId="
                            + java.net.URLEncoder.encode(step.purchase.orderNo, "UTF-8");
                }
            }
        }
        if (location != null) {
            exchange.getResponseHeaders().set("Location", location);
            send(exchange, 303, "");
        } else {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            send(exchange, 200, "<html><body><h3>3-D Secure</h3>" + page + "</body></html>");
        }
    }

    private static Map<String, String> formFields(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(urlDecoded(pair.substring(0, eq)), urlDecoded(pair.substring(eq + 1)));
            }
        }
        return fields;
    }

    /**
     * Completes the step that the token names. The code itself is encrypted and cannot be read
     * here: it must be one RSA block and the step's code must not have expired.
     */
    private JsonObject validateTransaction(JsonObject request) {
        String token = str(request, "token");
        Pending step = pending.get(token);
        // A 3-D step is confirmed on the issuer's page only.
        if (step == null || "3d".equals(step.kind)) {
            return reply(request, UNKNOWN_VERIFICATION, "The verification is not valid", "", null);
        }
        if (!isEncrypted(str(request, "verificationToken"))) {
            return reply(request, INVALID_REQUEST, "The verification code is missing or malformed", token, null);
        }
        if (System.currentTimeMillis() - step.issuedAt > OTP_LIFETIME_MILLIS) {
            return reply(request, OTP_EXPIRED, "The verification code has expired", token, null);
        }
        pending.remove(token);
        Wallet wallet = wallets.get(step.msisdn);
        if ("register".equals(step.kind)) {
            if (wallet == null) {
                wallet = new Wallet();
                wallets.put(step.msisdn, wallet);
            }
            wallet.cards.put(step.card.alias, step.card);
            wallet.linkedClients.add(step.clientId);
            log("card '" + step.card.alias + "' saved for " + step.msisdn);
            return reply(request, OK, "", "", null);
        } else if ("link".equals(step.kind)) {
            if (wallet == null) {
                return reply(request, NO_WALLET, "No wallet for this number", "", null);
            }
            wallet.linkedClients.add(step.clientId);
            log("wallet of " + step.msisdn + " linked to client " + step.clientId);
            return reply(request, OK, "", "", null);
        } else {
            if (wallet == null || !wallet.cards.containsKey(step.purchase.alias)) {
                return reply(request, CARD_NOT_FOUND, "No saved card with this name", "", null);
            }
            String purchaseToken = UUID.randomUUID().toString();
            purchases.put(purchaseToken, step.purchase);
            log("purchase " + purchaseToken + ": order " + step.purchase.orderNo + ", amount "
                    + step.purchase.amount + " with card '" + step.purchase.alias + "' of " + step.msisdn);
            return reply(request, OK, "", purchaseToken, null);
        }
    }

    /** Issues a new code for the step; its token stays the same. */
    private JsonObject resendOtp(JsonObject request) {
        String token = str(request, "validationRefNo");
        Pending step = pending.get(token);
        if (step == null) {
            return reply(request, UNKNOWN_VERIFICATION, "The verification is not valid", "", null);
        }
        issueOtp(token, step);
        return reply(request, OK, "", token, null);
    }

    private Pending newStep(String kind, JsonObject request) {
        Pending step = new Pending();
        step.kind = kind;
        step.msisdn = str(request, "msisdn");
        step.clientId = str(request, "clientId");
        return step;
    }

    private JsonObject sendOtp(JsonObject request, Pending step) {
        String token = UUID.randomUUID().toString();
        pending.put(token, step);
        issueOtp(token, step);
        return reply(request, OTP_SENT, "A verification code has been sent", token, null);
    }

    private void issueOtp(String token, Pending step) {
        step.otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        step.issuedAt = System.currentTimeMillis();
        log("SMS to " + step.msisdn + ": your verification code is " + step.otp + " (" + step.kind + ", "
                + token + ")");
    }

    /**
     * The whole envelope every client parser reads, with the token in the body and the fault.
     */
    private JsonObject reply(JsonObject request, String code, String description, String token, JsonObject body) {
        JsonObject header = new JsonObject();
        header.addProperty("RequestDateTime", str(request, "dateTime"));
        header.addProperty("ResponseDatetime", now());
        JsonObject transactionBody = body == null ? new JsonObject() : body;
        JsonObject sms = new JsonObject();
        sms.addProperty("Value", "");
        transactionBody.add("SmsNoti", sms);
        transactionBody.addProperty("Token", token);
        transactionBody.addProperty("RefNo", str(request, "referenceNo"));
        JsonObject result = new JsonObject();
        result.add("TransactionHeader", header);
        result.add("TransactionBody", transactionBody);
        JsonObject response = new JsonObject();
        response.add("Result", result);

        JsonObject fault = new JsonObject();
        fault.addProperty("ResponseCode", code);
        fault.addProperty("ResponseDesc", description);
        fault.addProperty("InternalResponseCode", "");
        fault.addProperty("InternalResponseMessage", "");
        fault.addProperty("Token", token);
        JsonObject detail = new JsonObject();
        detail.add("ServiceFaultDetail", fault);
        JsonObject faultNode = new JsonObject();
        faultNode.add("Detail", detail);

        JsonObject dataBody = new JsonObject();
        dataBody.add("Response", response);
        dataBody.add("Fault", faultNode);
        JsonObject data = new JsonObject();
        data.add("Body", dataBody);
        JsonObject root = new JsonObject();
        root.addProperty("Result", code.isEmpty());
        root.add("Data", data);
        return root;
    }

    /** The merchant token and client id that every card call carries. */
    private static boolean hasCaller(JsonObject request) {
        return !str(request, "token").isEmpty() && !str(request, "clientId").isEmpty();
    }

    private static boolean isEncrypted(String value) {
        try {
            return Base64.getDecoder().decode(value).length == ENCRYPTED_LENGTH;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String urlDecoded(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    private static char flag(boolean set) {
        return set ? '1' : '0';
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().putIfAbsent("Content-Type", java.util.List.of("application/json; charset=UTF-8"));
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static void log(String message) {
        System.out.println("[wallet] " + message);
    }
}
