/*
 * Stand-in for the bank's server (the real one can't be reached from here): a small HTTP server on
 * 127.0.0.1 that speaks the app's protocol and keeps an in-memory bank loaded from
 * stubs/bank/bank.json. POST <base>/mobile/CommonReq/service takes the hex of the AES/ECB/PKCS5
 * encrypted JSON request (a 16 zero-byte key) and answers a JSON string holding the hex of the
 * encrypted {"status","errorMsg","op"} reply. Two plain paths serve the people around the phone:
 * GET /sms/<mobile> shows the last OTP "sent" to that number, POST /reset reloads the data file.
 * Run on its own with `mvn -q test-compile exec:java` (see README); tests start it with start(0).
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StandInBank {
    static final ObjectMapper JSON = new ObjectMapper();
    private static final SecretKeySpec KEY = new SecretKeySpec(new byte[16], "AES");

    private final HttpServer server;
    private final Map<String, Service> services = new HashMap<>();
    private final String dataFile;
    private Bank bank;

    private StandInBank(int port, String dataFile) throws IOException {
        this.dataFile = dataFile;
        this.bank = new Bank(dataFile);
        Onboarding.register(this);
        AccountServices.register(this);
        TransferServices.register(this);
        PayeeServices.register(this);
        DepositServices.register(this);
        LoanServices.register(this);
        ServiceRequests.register(this);
        CardServices.register(this);
        BillServices.register(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/mobile/CommonReq/service", this::serve);
        server.createContext("/sms/", this::sms);
        server.createContext("/reset", this::reset);
        server.start();
    }

    /** Starts the bank on 127.0.0.1; port 0 takes a free one. */
    public static StandInBank start(int port) throws IOException {
        return new StandInBank(port, System.getProperty("bank.data", "stubs/bank/bank.json"));
    }

    public static void main(String[] args) throws IOException {
        StandInBank bank = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in bank at " + bank.baseUrl() + " ; OTPs at " + bank.baseUrl() + "sms/<mobile>");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A service the app can ask for, by its name in the request. */
    interface Service {
        Reply handle(Bank bank, Request request);
    }

    void on(String name, Service service) {
        services.put(name, service);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String hex = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            Request request = new Request(JSON.readTree(crypt(Cipher.DECRYPT_MODE, hex)));
            Service service = services.get(request.service);
            if (service == null) {
                reply = Reply.fail("Service " + request.service + " is not available");
            } else {
                synchronized (this) {
                    reply = service.handle(bank, request);
                }
            }
        } catch (Bank.Refusal refusal) {
            reply = refusal.reply;
        } catch (Exception e) {
            reply = Reply.fail("Bad request: " + e.getMessage());
        }
        try {
            send(exchange, 200, "\"" + crypt(Cipher.ENCRYPT_MODE, reply.toJson()) + "\"");
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void sms(HttpExchange exchange) throws IOException {
        String mobile = exchange.getRequestURI().getPath().substring("/sms/".length());
        String otp;
        synchronized (this) {
            otp = bank.otps.get(mobile);
        }
        send(exchange, otp == null ? 404 : 200, otp == null ? "no message" : otp);
    }

    private void reset(HttpExchange exchange) throws IOException {
        synchronized (this) {
            bank = new Bank(dataFile);
        }
        send(exchange, 200, "reset");
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String crypt(int mode, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, KEY);
        if (mode == Cipher.ENCRYPT_MODE) {
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }

    /** One request: the service, the envelope's device id and the params by key. */
    static final class Request {
        final String service;
        final String deviceId;
        private final Map<String, String> params = new HashMap<>();

        Request(JsonNode json) {
            service = json.path("service").asText();
            deviceId = json.path("deviceId").asText();
            for (JsonNode kv : json.path("params")) {
                params.put(kv.path("k").asText(), kv.path("v").isNull() ? null : kv.path("v").asText());
            }
        }

        /** The param's value, or "" when it was not sent. */
        String p(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    /** One reply: status, message and the op entries in order. */
    static final class Reply {
        private final ObjectNode json = JSON.createObjectNode();
        private final ArrayNode op;

        private Reply(boolean status, String message) {
            json.put("status", status);
            json.put("errorMsg", message);
            op = json.putArray("op");
        }

        static Reply ok(String message) {
            return new Reply(true, message);
        }

        static Reply fail(String message) {
            return new Reply(false, message);
        }

        Reply op(String key, Object value) {
            op.addObject().put("k", key).set("v", JSON.valueToTree(value));
            return this;
        }

        String message() {
            return json.path("errorMsg").asText();
        }

        String toJson() {
            return json.toString();
        }
    }
}
