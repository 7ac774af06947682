// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1:8080.
// It routes on the operation, the last path segment of /.../user/<op>, whatever the host and
// context path, keeps its state in memory (seeded from stubs/server/data.json) and computes each
// answer from the request and that state. Every operation but requestOTP checks the session:
// an unknown accessToken or userId answers statusCode 405. The OTP it "sends" is printed, and
// kept as the last message to that number or address.
package qbucks;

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
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    public static final int PORT = 8080;

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, String> lastMessages = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private StubServer(String dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server with a fresh state from the data file. */
    public static StubServer start(String dataFile) throws IOException {
        StubServer server = new StubServer(dataFile);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last message "sent" to a mobile number or e-mail address, or null. */
    public synchronized String lastMessageTo(String recipient) {
        return lastMessages.get(recipient);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String op = path.substring(path.lastIndexOf('/') + 1);
        JsonObject answer;
        try {
            JsonObject req = readBody(exchange.getRequestBody());
            synchronized (this) {
                answer = answer(op, req);
            }
        } catch (RuntimeException e) {
            answer = status("500", "Bad request: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        String text = bytes.toString("UTF-8").trim();
        return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }

    private JsonObject answer(String op, JsonObject req) {
        if (op.equals("requestOTP")) {
            return requestOtp(req);
        }
        JsonObject user = session(req);
        if (user == null) {
            return status("405", "Your session has expired. Please sign in again.");
        }
        switch (op) {
            case "verifyOTP":
                return verifyOtp(user, req);
            default:
                return status("404", "Unknown operation " + op);
        }
    }

    private JsonObject session(JsonObject req) {
        JsonObject user = find("users", "userId", text(req, "userId"));
        return user != null && text(user, "accessToken").equals(text(req, "accessToken")) ? user : null;
    }

    /** Finds or makes the user of that number (India) or e-mail, and sends a new OTP. */
    private JsonObject requestOtp(JsonObject req) {
        String mobile = text(req, "mobileNumber");
        String email = text(req, "email");
        if (mobile.isEmpty() && email.isEmpty()) {
            return status("400", "Please enter a mobile number or an e-mail address");
        }
        JsonObject user = mobile.isEmpty() ? find("users", "email", email) : find("users", "mobileNumber", mobile);
        boolean existing = user != null;
        if (!existing) {
            user = new JsonObject();
            user.addProperty("userId", String.valueOf(array("users").size() + 1));
            user.addProperty("mobileNumber", mobile);
            user.addProperty("email", email);
            user.addProperty("countryCode", text(req, "countryCode"));
            user.addProperty("country", text(req, "country"));
            user.addProperty("referralKey", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
            user.addProperty("referredBy", text(req, "refererReferralKey"));
            array("users").add(user);
        }
        if (text(user, "accessToken").isEmpty()) {
            user.addProperty("accessToken", UUID.randomUUID().toString());
        }
        String otp = String.format("%04d", random.nextInt(10000));
        user.addProperty("otp", otp);
        String recipient = mobile.isEmpty() ? email : mobile;
        String message = "Welcome to QBucks, your otp is " + otp;
        lastMessages.put(recipient, message);
        System.out.println("[stub server] to " + recipient + ": " + message);

        JsonObject answer = status("200", "OTP sent");
        answer.addProperty("accessToken", text(user, "accessToken"));
        answer.addProperty("userId", text(user, "userId"));
        answer.addProperty("otpVerified", text(user, "otpVerified").isEmpty() ? "false" : text(user, "otpVerified"));
        answer.addProperty("extUserOtpVerified", String.valueOf(existing));
        return answer;
    }

    /** The latest OTP of the user signs them in; it works once. */
    private JsonObject verifyOtp(JsonObject user, JsonObject req) {
        if (text(user, "otp").isEmpty() || !text(user, "otp").equals(text(req, "OTP"))) {
            return status("401", "The OTP is not valid. Please check it or ask for a new one.");
        }
        user.remove("otp");
        user.addProperty("otpVerified", "true");
        JsonObject answer = status("200", "OTP verified");
        answer.addProperty("accessToken", text(user, "accessToken"));
        answer.addProperty("userId", text(user, "userId"));
        boolean registered = !text(user, "firstName").isEmpty() && !text(user, "dob").isEmpty();
        answer.addProperty("isUserRegistered", String.valueOf(registered));
        JsonArray details = new JsonArray();
        details.add(profile(user));
        answer.add("userDetails", details);
        return answer;
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject profile = new JsonObject();
        for (String key : new String[]{"mobileNumber", "dob", "gender", "firstName", "lastName", "email", "referralKey", "city", "country"}) {
            profile.addProperty(key, text(user, key));
        }
        if (user.has("profilePic")) {
            profile.addProperty("profilePic", text(user, "profilePic"));
        }
        return profile;
    }

    private JsonArray array(String name) {
        return data.getAsJsonArray(name);
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement row : array(table)) {
            if (text(row.getAsJsonObject(), key).equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject status(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", code);
        answer.addProperty("statusMessage", message);
        return answer;
    }
}
