// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1:8080, and on
// port 80 too where this machine lets it bind that port (for URLs without a port).
// It routes on the operation, the last path segment of /.../user/<op>, whatever the host and
// context path, keeps its state in memory (seeded from stubs/server/data.json) and computes each
// answer from the request and that state. Every operation but requestOTP and getFaqs checks the
// session: an unknown accessToken or userId answers statusCode 405. The OTP it "sends" is printed,
// and kept as the last message to that number or address. /images/<name>.png is a placeholder
// picture, one solid colour per name; /termsAndCondtions.html serves the terms page
// stubs/server/termsAndCondtions.html. It also stands in for the ad server, which is not rebuilt:
// /vast/<name> serves a VAST document from stubs/server/ads, /media/<name> a placeholder media
// file, and /track/... records each tracking call it gets. /sdk/handshake answers an ad unit's
// ad rows and pool settings and /sdk/ad its ads in turn, from stubs/server/ads/native.json, each
// with its impression and click tracking URLs (and its VAST document inlined, if it has one).
package qbucks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * handle sorts each request by path: tracking, terms page, VAST, media, ad SDK and image paths are
 * answered at once, and any other path is read as JSON (or the data part of a multipart body) and
 * handed to answer, which checks the session and switches on the operation. All state sits in the
 * one JsonObject loaded from the data file plus a few maps, and every read or change of it runs
 * holding this object's lock, as do the public methods called from other threads. Tables are
 * arrays of rows searched through rows, find and text, which compare every value as text. No
 * balance is stored: each change of points is a ledger row and balances are sums of them. Times
 * come from now(), the machine clock plus what advance added, while live campaign windows stay
 * fixed to loadedAt.
 */
public class StubServer {

    public static final int PORT = 8080;
    /** Campaigns in one page of a campaign list. */
    public static final int PAGE = 4;
    /** How long a live question can be answered once the user first fetched it (ms). */
    public static final long ANSWER_WINDOW = 30000;

    private final HttpServer http;
    /** The same server on port 80, or null where this machine doesn't let it bind that port. */
    private HttpServer http80;
    /**
     * The whole seed, parsed once: each table is an array of rows under its name (users,
     * campaigns, questions, answers, ledger and others), changed in place by the handlers, next to
     * the checkins settings object.
     */
    private final JsonObject data;
    /**
     * The latest OTP message per recipient, a mobile number or an e-mail address; a new request to
     * the same recipient replaces the old one.
     */
    private final Map<String, String> lastMessages = new HashMap<>();
    /** When each user first fetched each live question in its window: "userId:questionId". */
    private final Map<String, Long> attempts = new HashMap<>();
    /** The tracking URLs called, in order. */
    private final List<String> tracked = new ArrayList<>();
    /** The ad server's VAST documents. */
    private final java.nio.file.Path ads;
    /** How many ads each ad unit has served. */
    private final Map<String, Integer> served = new HashMap<>();
    /** Pictures users uploaded, by file name under /images/. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** When the data was loaded: the time channels, languages and FAQs last changed; seed times count back from it. */
    private final long loadedAt = System.currentTimeMillis();
    private static final long HOUR = 3600000;
    /** How far the server's clock runs ahead of this machine's (ms); see advance. */
    private long ahead;

    /**
     * The data is read and stamped before any port is bound, so an unreadable data file fails
     * before a socket is taken; the ad files are looked for in the folder ads beside the data
     * file.
     */
    private StubServer(String dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        ads = Paths.get(dataFile).resolveSibling("ads");
        // loadedAt is set by its field initializer, which Java runs before this body, so the
        // stamped times are already counted back from it.
        stamp(data);
        // Bound to the loopback address, so only this machine reaches it.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::handle);
        // Port 80 is optional: if binding it fails, the message is printed and http80 stays null,
        // which start and stop check before using it.
        try {
            http80 = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http80.createContext("/", this::handle);
        } catch (IOException e) {
            System.out.println("[stub server] port 80: " + e.getMessage());
        }
    }

    /** Gives each seed row with minutesAgo, however deep, its time, counted back from the start. */
    private void stamp(JsonElement element) {
        // Walks arrays and objects to any depth. Example: a row with minutesAgo 90 gets time =
        // loadedAt - 5,400,000 ms.
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                stamp(item);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("minutesAgo")) {
                // time is added before the loop below walks the object's fields, so the map is not
                // changed while it is iterated; the new number is then visited like any other
                // field and left alone.
                object.addProperty("time", loadedAt - object.get("minutesAgo").getAsLong() * 60000);
            }
            for (Map.Entry<String, JsonElement> field : object.entrySet()) {
                stamp(field.getValue());
            }
        }
    }

    /** Starts a server with a fresh state from the data file. */
    public static StubServer start(String dataFile) throws IOException {
        // Each call builds a new server from the file, so changes made through an earlier server
        // are not carried over; a second server in the same process cannot bind 8080 while the
        // first still holds it.
        StubServer server = new StubServer(dataFile);
        server.http.start();
        if (server.http80 != null) {
            server.http80.start();
        }
        return server;
    }

    public void stop() {
        // stop(0) closes at once, without waiting for exchanges still in progress.
        http.stop(0);
        if (http80 != null) {
            http80.stop(0);
        }
    }

    /** Moves the server's clock on, as if that much time had passed (live campaigns follow it). */
    public synchronized void advance(java.time.Duration time) {
        // Only now() shifts; live windows stay fixed to loadedAt, so advancing moves the clock
        // through them. Example: advance(Duration.ofMinutes(2)) adds 120000 ms to every later
        // now().
        ahead += time.toMillis();
    }

    private long now() {
        return System.currentTimeMillis() + ahead;
    }

    /** The tracking calls the ad server got so far (path and query). */
    public synchronized List<String> tracked() {
        // A new list each call, so the list the caller holds does not grow as more tracking calls
        // arrive.
        return new ArrayList<>(tracked);
    }

    /** A copy of the user of that mobile number or e-mail, as the server holds it; or null. */
    public synchronized JsonObject user(String login) {
        // Anything containing @ is looked up as an e-mail, else as a mobile number; the first
        // matching row wins, and the deep copy keeps the caller's changes off the server's state.
        JsonObject user = login.contains("@") ? find("users", "email", login) : find("users", "mobileNumber", login);
        return user == null ? null : user.deepCopy();
    }

    /** The last message "sent" to a mobile number or e-mail address, or null. */
    public synchronized String lastMessageTo(String recipient) {
        return lastMessages.get(recipient);
    }

    /**
     * Prefix routes are tried first and return without touching the JSON operations; every other
     * path goes to the operation named by its last segment. Example: /api/user/getFaqs gives op
     * getFaqs, and /vast/a.xml gives a.xml.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String op = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/track/")) {
            synchronized (this) {
                // The full URI with its query string is kept, in arrival order; the answer is an
                // empty 200.
                tracked.add(exchange.getRequestURI().toString());
            }
            send(exchange, "text/plain", new byte[0]);
            return;
        }
        if (path.equals("/termsAndCondtions.html")) {
            // ads is the ads folder, so its sibling named op is the terms file beside the data
            // file.
            send(exchange, "text/html; charset=utf-8", Files.readAllBytes(ads.resolveSibling(op)));
            return;
        }
        if (path.startsWith("/vast/")) {
            // Only the last path segment names the file in the ads folder; a file that is not
            // there throws IOException out of this handler rather than giving a JSON status.
            send(exchange, "application/xml", Files.readAllBytes(ads.resolve(op)));
            return;
        }
        if (path.startsWith("/media/")) {
            // The body is just the text placeholder media plus the name, whatever the content type
            // says.
            send(exchange, "video/mp4", ("placeholder media " + op).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/sdk/")) {
            // An empty body gives an empty object, so adUnitId reads as empty text and the answer
            // is an unknown-unit error.
            JsonObject req = parse(readAll(exchange.getRequestBody()));
            JsonObject answer;
            synchronized (this) {
                answer = adServer(op, req);
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The one route that can answer HTTP 404, when adServer put an error in its answer;
            // the app's operations always answer 200 with the outcome in statusCode.
            exchange.sendResponseHeaders(answer.has("error") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        if (path.startsWith("/images/")) {
            byte[] upload;
            synchronized (this) {
                // A picture uploaded under that name is served as it was sent; any other name gets
                // a generated placeholder.
                upload = uploads.get(op);
            }
            send(exchange, "image/png", upload != null ? upload : png(op));
            return;
        }
        JsonObject answer;
        // A RuntimeException from any step here (a body that is not a JSON object, a missing
        // number field) becomes statusCode 500 with its message, still inside an HTTP 200 answer.
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // A multipart body carries the request JSON in its part named data and the picture in
            // its part named file; any other body is the JSON itself.
            Map<String, byte[]> parts = type != null && type.startsWith("multipart/form-data") ? parts(body, type) : null;
            JsonObject req = parse(parts == null ? body : parts.get("data"));
            synchronized (this) {
                // An upload with a valid session goes to uploadPicture; with an invalid one it
                // falls through to answer, whose session check returns 405 before the switch is
                // reached.
                answer = op.equals("uploadProfilePic") && session(req) != null
                        ? uploadPicture(session(req), parts == null ? null : parts.get("file")) : answer(op, req);
            }
        } catch (RuntimeException e) {
            answer = status("500", "Bad request: " + e.getMessage());
        }
        send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Always HTTP 200 with the exact body length; closing the response stream ends the exchange.
     */
    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The hue comes from the low 8 bits of the name's hashCode, so one name always gets the same
     * colour and there are at most 256 hues; saturation and brightness are fixed, on a 96 by 96
     * picture.
     */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.6f, 0.85f));
        graphics.fillRect(0, 0, 96, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads to the end of the stream in 8 KB chunks.
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static JsonObject parse(byte[] body) {
        // A null or blank body gives an empty object, so text() then reads every field as empty;
        // JSON that is not an object throws, which handle turns into statusCode 500.
        String text = body == null ? "" : new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }

    /** The parts of a multipart/form-data body by name (ISO-8859-1 keeps each byte as it is). */
    private static Map<String, byte[]> parts(byte[] body, String type) {
        Map<String, byte[]> parts = new HashMap<>();
        // Splitting on --boundary leaves the preamble and the closing -- without a header block,
        // so the headersEnd check drops them. Example: a part \r\nContent-Disposition: form-data;
        // name="data"\r\n\r\n{}\r\n maps data to {}, the two characters cut off being the CRLF
        // before the next boundary.
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            // Only a name= inside the part's headers counts; a part with no header block or no
            // name is left out.
            if (headersEnd > 0 && nameAt > 0 && nameAt < headersEnd) {
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String content = part.substring(headersEnd + 4, part.length() - 2);
                parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    /** The ad server: the handshake of an ad unit, or its next ad; an error names what is unknown or unfilled. */
    private JsonObject adServer(String op, JsonObject req) throws IOException {
        // native.json is read again on each call, so edits to it take effect at once, while the
        // served counts live on in memory across calls.
        JsonObject ads = new JsonParser().parse(new String(Files.readAllBytes(this.ads.resolve("native.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        String unitId = text(req, "adUnitId");
        // A missing or unknown adUnitId gives null here and the error answer below.
        JsonObject unit = ads.getAsJsonObject("adUnits").getAsJsonObject(unitId);
        JsonObject answer = new JsonObject();
        if (unit == null) {
            answer.addProperty("error", "Unknown ad unit " + unitId);
        } else if (op.equals("handshake")) {
            answer.add("positioning", unit.get("positioning"));
            answer.add("adPool", unit.get("adPool"));
        } else if (unit.getAsJsonArray("ads").size() == 0) {
            answer.addProperty("error", "No ad to serve for " + unitId);
        } else {
            // Counts from 1 per unit and cycles through its ad list. Example: with three ads,
            // calls 1, 2, 3 and 4 serve indexes 0, 1, 2 and 0.
            int count = served.merge(unitId, 1, Integer::sum);
            JsonArray names = unit.getAsJsonArray("ads");
            String name = names.get((count - 1) % names.size()).getAsString();
            answer = ads.getAsJsonObject("ads").getAsJsonObject(name).deepCopy();
            // The %s is filled with impression or click, giving for instance
            // /track/native-impression?ad=<name>&n=4, the path that tracked later records.
            String tracking = "http://ads.example:8080/track/native-%s?ad=" + name + "&n=" + count;
            answer.add("impressionUrls", urls(String.format(tracking, "impression")));
            answer.add("clickUrls", urls(String.format(tracking, "click")));
            // A vast field names a file in the ads folder; it is removed from the copy and
            // replaced by vastTag, that file's whole text.
            if (answer.has("vast")) {
                answer.addProperty("vastTag", new String(Files.readAllBytes(this.ads.resolve(answer.remove("vast").getAsString())), StandardCharsets.UTF_8));
            }
        }
        return answer;
    }

    private static JsonArray urls(String url) {
        JsonArray urls = new JsonArray();
        urls.add(url);
        return urls;
    }

    /** Keeps the picture sent and makes it the user's; the server then serves it at its URL. */
    private JsonObject uploadPicture(JsonObject user, byte[] picture) {
        if (picture == null || picture.length == 0) {
            return status("400", "No picture was sent");
        }
        // Example: user 3 uploading while two pictures are kept gets profile-3-3.png; the map only
        // grows, so each upload gets a new name and earlier URLs keep serving their old picture.
        String name = "profile-" + text(user, "userId") + "-" + (uploads.size() + 1) + ".png";
        uploads.put(name, picture);
        user.addProperty("profilePic", "http://api.example:8080/images/" + name);
        JsonObject answer = status("200", "Picture uploaded");
        answer.add("profilePic", user.get("profilePic"));
        return answer;
    }

    private JsonObject answer(String op, JsonObject req) {
        // requestOTP and getFaqs are answered before the session check, so they work without a
        // valid userId and accessToken pair.
        if (op.equals("requestOTP")) {
            return requestOtp(req);
        }
        if (op.equals("getFaqs")) {
            JsonObject answer = status("200", "FAQs");
            answer.addProperty("presentTime", now());
            answer.add("faqs", array("faqs"));
            return answer;
        }
        JsonObject user = session(req);
        if (user == null) {
            return status("405", "Your session has expired. Please sign in again.");
        }
        // Each handler gets the stored user row itself, so what it changes on it stays for later
        // requests.
        switch (op) {
            case "verifyOTP":
                return verifyOtp(user, req);
            case "getUserProfile":
                return withProfile(status("200", "Profile"), user);
            case "getTotalPoints":
                return totalPoints(user);
            case "getCampaingListByCampaingType":
                return campaigns(user, req);
            case "getChannels":
                return channels();
            case "getLanguages":
                return languages();
            case "getServerTime": {
                JsonObject answer = status("200", "Server time");
                answer.addProperty("serverTime", now());
                return answer;
            }
            case "updateUser":
                return updateUser(user, req);
            case "getQuestionsByCampaingId":
                return questions(user, req);
            case "getQuestionsById":
                return question(user, req);
            case "submitAnswer":
                return submitAnswer(user, req);
            case "skipQuestion":
                // Skipping only checks that the question belongs to the campaign; nothing is
                // recorded, so the question stays open and can still be answered.
                return questionOf(req) == null ? status("404", "No such question") : status("200", "Question skipped");
            case "getCampaignCompleteStatus":
                return completeStatus(user, req);
            case "getUserPoints":
                return userPoints(user);
            case "sendPoints":
                return sendPoints(user, req);
            case "getRewards":
                return rewards(user, req);
            case "getRewardById":
                return reward(req);
            case "requestEmailOTP":
                return requestEmailOtp(user, req);
            case "verifyEmailOTP":
                return verifyEmailOtp(user, req);
            case "requestRedeem":
                return redeem(user, req);
            case "getUserRewards":
                return userRewards(user);
            case "getMessages":
                return messages(user, req);
            case "createMessages":
                return createMessage(user, req);
            case "getUserNotification":
                return notifications(user);
            case "updateNotification": {
                // Only the user's own notification can be marked seen; another user's id answers
                // 404 like an unknown one.
                JsonObject notification = find("notifications", "notificationId", text(req, "notificationId"));
                if (notification == null || !text(notification, "userId").equals(text(user, "userId"))) {
                    return status("404", "No such notification");
                }
                notification.addProperty("seen", true);
                return status("200", "Notification seen");
            }
            case "getHourlyCards":
                return checkins(user);
            case "redeemHourlyCards":
                return redeemCard(user, req);
            default:
                // An unknown operation with a valid session answers 404; without one, the 405
                // above comes first.
                return status("404", "Unknown operation " + op);
        }
    }

    private JsonObject session(JsonObject req) {
        JsonObject user = find("users", "userId", text(req, "userId"));
        // Both ids are compared as text; a userId with no user, or a token other than the stored
        // one, gives null and so 405.
        return user != null && text(user, "accessToken").equals(text(req, "accessToken")) ? user : null;
    }

    /** Finds or makes the user of that number (India) or e-mail, and sends a new OTP. */
    private JsonObject requestOtp(JsonObject req) {
        String mobile = text(req, "mobileNumber");
        String email = text(req, "email");
        if (mobile.isEmpty() && email.isEmpty()) {
            return status("400", "Please enter a mobile number or an e-mail address");
        }
        // When both are sent the mobile number is used, both to find the user and to receive the
        // OTP.
        JsonObject user = mobile.isEmpty() ? find("users", "email", email) : find("users", "mobileNumber", mobile);
        boolean existing = user != null;
        if (!existing) {
            user = new JsonObject();
            // New ids count the table: with five users the new one is 6.
            user.addProperty("userId", String.valueOf(array("users").size() + 1));
            user.addProperty("mobileNumber", mobile);
            user.addProperty("email", email);
            user.addProperty("countryCode", text(req, "countryCode"));
            user.addProperty("country", text(req, "country"));
            // The referral key is the first eight characters of a random UUID in upper case;
            // referredBy keeps the referrer's key as it was sent.
            user.addProperty("referralKey", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
            user.addProperty("referredBy", text(req, "refererReferralKey"));
            array("users").add(user);
        }
        // An existing token is kept, so asking for a new OTP does not end the user's other
        // sessions.
        if (text(user, "accessToken").isEmpty()) {
            user.addProperty("accessToken", UUID.randomUUID().toString());
        }
        // Example: nextInt gives 42, which is sent as 0042; a new request replaces any earlier OTP
        // of the user.
        String otp = String.format("%04d", random.nextInt(10000));
        user.addProperty("otp", otp);
        String recipient = mobile.isEmpty() ? email : mobile;
        String message = "Welcome to QBucks, your otp is " + otp;
        lastMessages.put(recipient, message);
        System.out.println("[stub server] to " + recipient + ": " + message);

        JsonObject answer = status("200", "OTP sent");
        answer.addProperty("accessToken", text(user, "accessToken"));
        answer.addProperty("userId", text(user, "userId"));
        // otpVerified reads false until verifyOTP sets it; extUserOtpVerified tells whether the
        // user existed before this request.
        answer.addProperty("otpVerified", text(user, "otpVerified").isEmpty() ? "false" : text(user, "otpVerified"));
        answer.addProperty("extUserOtpVerified", String.valueOf(existing));
        return answer;
    }

    /** The latest OTP of the user signs them in; it works once. */
    private JsonObject verifyOtp(JsonObject user, JsonObject req) {
        // Needs the session returned by requestOTP and the code in the field OTP; the code is
        // removed on success, so the same one answers 401 next time.
        if (text(user, "otp").isEmpty() || !text(user, "otp").equals(text(req, "OTP"))) {
            return status("401", "The OTP is not valid. Please check it or ask for a new one.");
        }
        user.remove("otp");
        user.addProperty("otpVerified", "true");
        JsonObject answer = status("200", "OTP verified");
        answer.addProperty("accessToken", text(user, "accessToken"));
        answer.addProperty("userId", text(user, "userId"));
        // Registered means firstName and dob have been set, which only updateUser does.
        boolean registered = !text(user, "firstName").isEmpty() && !text(user, "dob").isEmpty();
        answer.addProperty("isUserRegistered", String.valueOf(registered));
        return withProfile(answer, user);
    }

    /**
     * userDetails is an array holding the one profile.
     */
    private static JsonObject withProfile(JsonObject answer, JsonObject user) {
        JsonArray details = new JsonArray();
        details.add(profile(user));
        answer.add("userDetails", details);
        return answer;
    }

    /** The user's points: the sum of their ledger; and when channels, languages and FAQs changed. */
    private JsonObject totalPoints(JsonObject user) {
        JsonObject answer = status("200", "Total points");
        answer.addProperty("totalPoints", String.valueOf(balance(user)));
        // These update times are all loadedAt, which never changes, so channels, languages and
        // FAQs look unchanged for the server's whole life.
        answer.addProperty("channelsUpdatedTime", loadedAt);
        answer.addProperty("languagesUpdatedTime", loadedAt);
        answer.addProperty("faqsUpdatedTime", loadedAt);
        return answer;
    }

    /**
     * Spending is stored as negative entries (transfer, redeem), so the sum is what is left.
     * Example: +50 campaign and -20 transfer give 30.
     */
    private int balance(JsonObject user) {
        int total = 0;
        for (JsonObject entry : rows("ledger", "userId", text(user, "userId"))) {
            total += entry.get("points").getAsInt();
        }
        return total;
    }

    /**
     * The campaigns of one campaignType (all without one), PAGE at a time from index; the first
     * page also has the sections: spot light, the user's recent views, and the most viewed.
     */
    private JsonObject campaigns(JsonObject user, JsonObject req) {
        String type = text(req, "campaignType");
        List<JsonObject> ofType = new ArrayList<>();
        for (JsonElement row : array("campaigns")) {
            if (type.isEmpty() || text(row.getAsJsonObject(), "campaignType").equals(type)) {
                ofType.add(row.getAsJsonObject());
            }
        }
        // Example with ten campaigns of the type: no index gives 0 to 3 and index 4, index 4 gives
        // 4 to 7 and index 8, index 8 gives 8 and 9 and index 10, and index 10 an empty page;
        // index and seenIndex both point past the page.
        int from = req.has("index") ? req.get("index").getAsInt() : 0;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + PAGE, ofType.size()); i++) {
            page.add(details(user, ofType.get(i)));
        }
        JsonObject answer = status("200", "Campaigns");
        answer.addProperty("index", from + page.size());
        answer.addProperty("seenIndex", from + page.size());
        answer.add("campaignList", page);
        // The sections come only when index is missing, not when it is 0.
        if (!req.has("index")) {
            List<JsonObject> spotlight = new ArrayList<>();
            List<JsonObject> mostViewed = new ArrayList<>(ofType);
            for (JsonObject campaign : ofType) {
                if (campaign.has("spotlight")) {
                    spotlight.add(campaign);
                }
            }
            Set<JsonObject> recent = new LinkedHashSet<>();
            List<JsonObject> views = rows("views", "userId", text(user, "userId"));
            // Views are walked newest first and the LinkedHashSet drops repeats, so each campaign
            // keeps the place of its latest view; views of campaigns of other types are skipped.
            for (int i = views.size() - 1; i >= 0; i--) {
                JsonObject campaign = find("campaigns", "id", text(views.get(i), "campaignId"));
                if (ofType.contains(campaign)) {
                    recent.add(campaign);
                }
            }
            // Sorted on a copy, so the page above keeps data order; every campaign needs
            // totalViews here.
            mostViewed.sort((a, b) -> Long.compare(b.get("totalViews").getAsLong(), a.get("totalViews").getAsLong()));
            section(answer, "CAMPAIGN_SPOT_LIGHT_VIEWS", user, spotlight);
            section(answer, "CAMPAIGN_RECENT_VIEWS", user, new ArrayList<>(recent));
            section(answer, "CAMPAIGN_MOST_VIEWS", user, mostViewed);
        }
        return answer;
    }

    /** A section of at most PAGE campaigns; left out when there are none. */
    private void section(JsonObject answer, String name, JsonObject user, List<JsonObject> campaigns) {
        // Each campaign goes through details, so section items carry the same counts and status as
        // page items.
        JsonArray list = new JsonArray();
        for (JsonObject campaign : campaigns.subList(0, Math.min(PAGE, campaigns.size()))) {
            list.add(details(user, campaign));
        }
        if (list.size() > 0) {
            answer.add(name, list);
        }
    }

    /**
     * A campaign as the user sees it: its questions counted, its status from the user's answers
     * (New, On Going, Completed), whether it has a reward and, when live, its start and end.
     */
    private JsonObject details(JsonObject user, JsonObject campaign) {
        // Works on a deep copy, so the added fields are not stored on the campaign. Example: five
        // questions with two answered give On Going; a campaign with no questions reads New.
        JsonObject details = campaign.deepCopy();
        String id = text(campaign, "id");
        List<JsonObject> questions = rows("questions", "campaignId", id);
        int answered = 0;
        for (JsonObject question : questions) {
            answered += answerOf(user, question) == null ? 0 : 1;
        }
        details.addProperty("numberOfQuestions", questions.size());
        details.addProperty("campaignStatus", answered == 0 ? "New" : answered < questions.size() ? "On Going" : "Completed");
        details.addProperty("rewardStatus", find("rewards", "campaignId", id) != null);
        if (campaign.has("startMinutes")) {
            // The range runs from the first question's window start to the last one's end.
            // Example: startMinutes 10, minutesPerQuestion 2 and three questions give
            // loadedAt+600000 to loadedAt+960000.
            details.addProperty("startTime", window(campaign, 0)[0]);
            details.addProperty("endTime", window(campaign, questions.size() - 1)[1]);
        }
        return details;
    }

    /**
     * The window of a live campaign's question by its place: the campaign starts startMinutes
     * after the data was loaded, and each question has minutesPerQuestion in turn.
     */
    private long[] window(JsonObject campaign, int index) {
        // Fixed from loadedAt, not from now(), so only real time or advance moves questions into
        // and out of their windows. Example: index 1 of the campaign above runs from
        // loadedAt+720000 to loadedAt+840000.
        long length = campaign.get("minutesPerQuestion").getAsLong() * 60000;
        long start = loadedAt + campaign.get("startMinutes").getAsLong() * 60000 + index * length;
        return new long[]{start, start + length};
    }

    private long[] window(JsonObject campaign, JsonObject question) {
        // The place is the question's index among its campaign's questions in data order; a
        // campaign without startMinutes gives 0 to 0, and the time checks that use it apply to
        // live campaigns only.
        return campaign.has("startMinutes")
                ? window(campaign, rows("questions", "campaignId", text(campaign, "id")).indexOf(question)) : new long[]{0, 0};
    }

    private JsonObject answerOf(JsonObject user, JsonObject question) {
        // The user's first answer to the question, matched by question id alone; null while it is
        // open.
        for (JsonObject answer : rows("answers", "userId", text(user, "userId"))) {
            if (text(answer, "questionId").equals(text(question, "id"))) {
                return answer;
            }
        }
        return null;
    }

    /** The question of the request, if it is one of the request's campaign. */
    private JsonObject questionOf(JsonObject req) {
        JsonObject question = find("questions", "id", text(req, "questionId"));
        // A question id sent with another campaign's id counts as unknown, so callers answer 404.
        return question != null && text(question, "campaignId").equals(text(req, "campaignId")) ? question : null;
    }

    /** The question's language asked for (case and spaces aside), else the campaign's, else its first. */
    private static String language(JsonObject campaign, JsonObject question, String asked) {
        Set<String> languages = question.getAsJsonObject("texts").keySet();
        for (String language : languages) {
            if (language.equalsIgnoreCase(asked.trim())) {
                return language;
            }
        }
        // A campaign language the question lacks falls back to the first key in data order; a
        // question with no texts at all throws here, which handle turns into statusCode 500.
        return languages.contains(text(campaign, "language")) ? text(campaign, "language") : languages.iterator().next();
    }

    /**
     * Each language's array holds the question at index 0 and the options after it, which question
     * and submitAnswer count on.
     */
    private static JsonArray texts(JsonObject question, String language) {
        return question.getAsJsonObject("texts").getAsJsonArray(language);
    }

    /** The campaign's questions with the user's status of each (Y answered, N open); opening it counts as a view. */
    private JsonObject questions(JsonObject user, JsonObject req) {
        JsonObject campaign = find("campaigns", "id", text(req, "campaignId"));
        if (campaign == null) {
            return status("404", "No such campaign");
        }
        // Every fetch adds a view row and raises totalViews, repeats included, which feeds the
        // recent and most viewed sections.
        JsonObject view = new JsonObject();
        view.addProperty("userId", text(user, "userId"));
        // campaignId is stored as a number here; rows compares as text, so it still matches the
        // string id of a request.
        view.addProperty("campaignId", campaign.get("id").getAsInt());
        array("views").add(view);
        campaign.addProperty("totalViews", campaign.get("totalViews").getAsLong() + 1);
        JsonArray list = new JsonArray();
        List<JsonObject> questions = rows("questions", "campaignId", text(campaign, "id"));
        for (JsonObject question : questions) {
            long[] window = window(campaign, question);
            JsonObject config = new JsonObject();
            config.add("id", question.get("id"));
            config.addProperty("startTime", window[0]);
            config.addProperty("endTime", window[1]);
            config.add("livePoints", question.get("points"));
            // Live and offline points are both simply the question's points.
            config.add("offlinePoints", question.get("points"));
            config.add("showType", campaign.get("showType"));
            config.addProperty("status", answerOf(user, question) == null ? "N" : "Y");
            list.add(config);
        }
        JsonObject answer = status("200", "Questions");
        if (!questions.isEmpty()) {
            // The preferred language is chosen from the first question's texts, and is left out
            // when the campaign has no questions.
            answer.addProperty("campaignPrefferedLang", language(campaign, questions.get(0), text(req, "qLanguage")));
        }
        answer.add("questionsList", list);
        return answer;
    }

    /**
     * A question in the language asked. A live one is refused once its window is over; fetched in
     * its window, the first fetch starts the user's ANSWER_WINDOW.
     */
    private JsonObject question(JsonObject user, JsonObject req) {
        JsonObject question = questionOf(req);
        if (question == null) {
            return status("404", "No such question");
        }
        JsonObject campaign = find("campaigns", "id", text(question, "campaignId"));
        long[] window = window(campaign, question);
        long now = now();
        // Only a live question past its end is refused; one fetched before its window opens is
        // still shown, just without an attempt time.
        if (campaign.has("startMinutes") && now >= window[1]) {
            return status("400", "The time to answer this question is over");
        }
        JsonArray texts = texts(question, language(campaign, question, text(req, "qLanguage")));
        JsonArray answers = new JsonArray();
        for (int i = 1; i < texts.size(); i++) {
            JsonObject option = new JsonObject();
            option.add("answer", texts.get(i));
            // answerId is the question id times ten plus the option's place: the second option of
            // question 7 is 72.
            option.addProperty("answerId", question.get("id").getAsLong() * 10 + i);
            answers.add(option);
        }
        JsonObject map = new JsonObject();
        map.add("id", question.get("id"));
        map.add("livePoints", question.get("points"));
        map.add("offlinePoints", question.get("points"));
        map.addProperty("startTime", window[0]);
        map.addProperty("endTime", window[1]);
        map.add("question", texts.get(0));
        map.add("answersList", answers);
        JsonObject answer = status("200", "Question");
        answer.add("questionsMap", map);
        if (campaign.has("startMinutes") && now >= window[0]) {
            String key = text(user, "userId") + ":" + text(question, "id");
            // putIfAbsent keeps the first fetch inside the window, so fetching again does not
            // restart the answer clock.
            attempts.putIfAbsent(key, now);
            answer.addProperty("questionAttemptedTime", attempts.get(key));
        }
        return answer;
    }

    /**
     * Scores the chosen answer text against the right one in the language it is in; the points of
     * a right answer are credited once, as the question can be answered once. A live question
     * takes answers only in its window and within ANSWER_WINDOW of its first fetch.
     */
    private JsonObject submitAnswer(JsonObject user, JsonObject req) {
        JsonObject question = questionOf(req);
        if (question == null) {
            return status("404", "No such question");
        }
        // Wrong answers are stored too, so any answer closes the question; this check runs before
        // the time check.
        if (answerOf(user, question) != null) {
            return status("400", "You have already answered this question");
        }
        JsonObject campaign = find("campaigns", "id", text(question, "campaignId"));
        long now = now();
        Long attempted = attempts.get(text(user, "userId") + ":" + text(question, "id"));
        long[] window = window(campaign, question);
        // A live answer needs the window open, a fetch inside it, and at most ANSWER_WINDOW plus
        // 2000 ms since that fetch. Example: fetched at T, an answer at T+31500 is taken and one
        // at T+32500 refused.
        if (campaign.has("startMinutes") && (now < window[0] || now >= window[1] || attempted == null || now - attempted > ANSWER_WINDOW + 2000)) {
            return status("400", "The time to answer this question is over");
        }
        String chosen = text(req, "answer");
        // The language starts as the campaign's (or the first) and becomes the last language whose
        // array holds the chosen text, so the right option is read in the language the user saw.
        String language = language(campaign, question, "");
        for (String candidate : question.getAsJsonObject("texts").keySet()) {
            // The array also holds the question text at index 0, so sending the question's own
            // text picks that language too.
            if (texts(question, candidate).contains(new JsonPrimitive(chosen))) {
                language = candidate;
            }
        }
        // right counts options from 0 while they start at index 1: right 0 reads index 1.
        String right = texts(question, language).get(question.get("right").getAsInt() + 1).getAsString();
        // An exact, case-sensitive match with the right option in that language scores; anything
        // else scores 0 but is still recorded.
        int points = chosen.equals(right) ? question.get("points").getAsInt() : 0;
        JsonObject record = new JsonObject();
        record.addProperty("userId", text(user, "userId"));
        record.add("campaignId", question.get("campaignId"));
        record.add("questionId", question.get("id"));
        record.addProperty("answer", chosen);
        record.addProperty("points", points);
        record.addProperty("time", now);
        array("answers").add(record);
        if (points > 0) {
            credit(user, "campaign", points);
        }
        JsonObject message = new JsonObject();
        message.addProperty("message", points > 0 ? "RightAnswer" : "WrongAnswer");
        message.addProperty("answer", right);
        message.addProperty("points", points);
        // Here statusMessage is an object (verdict, right option, points), unlike the plain text
        // that status() builds.
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", "200");
        answer.add("ShowAnswerType", campaign.get("showAnswerType"));
        answer.add("statusMessage", message);
        return answer;
    }

    /**
     * One row per change; negative points record spending, and the time is now(), so advanced time
     * shows in check-ins.
     */
    private void credit(JsonObject user, String kind, int points) {
        JsonObject entry = new JsonObject();
        entry.addProperty("userId", text(user, "userId"));
        entry.addProperty("kind", kind);
        entry.addProperty("points", points);
        entry.addProperty("time", now());
        array("ledger").add(entry);
    }

    /** The sum of the user's ledger entries of these kinds. */
    private int sum(JsonObject user, String... kinds) {
        // Kinds are matched exactly; entries of any other kind add nothing.
        int sum = 0;
        for (JsonObject entry : rows("ledger", "userId", text(user, "userId"))) {
            sum += Arrays.asList(kinds).contains(text(entry, "kind")) ? entry.get("points").getAsInt() : 0;
        }
        return sum;
    }

    /** The total and its breakdown by kind of ledger entry; what was sent or redeemed counts as spent. */
    private JsonObject userPoints(JsonObject user) {
        JsonObject categories = new JsonObject();
        categories.addProperty("campaignPoints", sum(user, "campaign"));
        // Transfers and redemptions are stored negative and shown as positive amounts: sending 30
        // gives transferPoints 30.
        categories.addProperty("transferPoints", -sum(user, "transfer"));
        categories.addProperty("receivePoints", sum(user, "receive"));
        categories.addProperty("refferalPoints", sum(user, "referral"));
        // bonusPoints gathers hourly, daily and bonus card claims.
        categories.addProperty("bonusPoints", sum(user, "hourly", "daily", "bonus"));
        JsonObject points = new JsonObject();
        points.addProperty("totalPoints", balance(user));
        points.addProperty("reedemPoints", -sum(user, "redeem"));
        points.add("pointsByCatg", categories);
        JsonObject answer = status("200", "Points");
        answer.add("pointsMap", points);
        return answer;
    }

    /** Moves points to the user of a mobile number: not to oneself, not to a stranger, not more than one has. */
    private JsonObject sendPoints(JsonObject user, JsonObject req) {
        JsonObject receiver = find("users", "mobileNumber", text(req, "receiverMobileNumber"));
        // A missing points field throws before any check, which handle turns into statusCode 500.
        int points = req.get("points").getAsInt();
        if (receiver == null) {
            return status("400", "No QBucks user has the number " + text(req, "receiverMobileNumber"));
        }
        // Rows are the stored objects, so identity tells whether the receiver is the sender.
        if (receiver == user) {
            return status("400", "You cannot share points with yourself");
        }
        // Example: with a balance of 50, sending 50 works, while 51 or 0 is refused.
        if (points <= 0 || points > balance(user)) {
            return status("400", "You do not have enough points");
        }
        // Both ledger rows are written under the lock, so the points leaving one user equal those
        // reaching the other.
        credit(user, "transfer", -points);
        credit(receiver, "receive", points);
        JsonObject answer = status("200", "Points shared");
        answer.addProperty("totalPoints", String.valueOf(balance(user)));
        answer.addProperty("totalTransferPoints", String.valueOf(-sum(user, "transfer")));
        return answer;
    }

    private String emailVerified(JsonObject user) {
        // Only the exact text 1 counts as verified; a missing status gives 0.
        return text(user, "emailVerfyStatus").equals("1") ? "1" : "0";
    }

    private static JsonArray images(JsonObject reward) {
        JsonArray images = new JsonArray();
        for (JsonElement path : reward.getAsJsonArray("images")) {
            JsonObject image = new JsonObject();
            image.add("rewardPath", path);
            images.add(image);
        }
        return images;
    }

    /** The rewards of a campaign, or of a kind: rewardType "2" the deals, "0" all the others. */
    private JsonObject rewards(JsonObject user, JsonObject req) {
        JsonArray list = new JsonArray();
        for (JsonElement row : array("rewards")) {
            JsonObject reward = row.getAsJsonObject();
            boolean deal = text(reward, "rewardType").equals("2");
            // A campaignId filter wins over rewardType; with neither, every reward is listed.
            // Example: rewardType 0 or 1 lists each reward whose type is not 2.
            if (req.has("campaignId") ? text(reward, "campaignId").equals(text(req, "campaignId"))
                    : !req.has("rewardType") || deal == text(req, "rewardType").equals("2")) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"rewardId", "rewardName", "rewardType", "pointsRequired", "duration", "expiresIn", "remaingQuantity", "redeemQuantity"}) {
                    item.add(key, reward.get(key));
                }
                item.addProperty("emailVerfyStatus", emailVerified(user));
                item.add("rewardImageList", images(reward));
                list.add(item);
            }
        }
        JsonObject answer = status("200", "Rewards");
        answer.add("rewardsList", list);
        return answer;
    }

    /** A reward's pictures, bullets, and for a deal or ticket its partner page. */
    private JsonObject reward(JsonObject req) {
        JsonObject reward = find("rewards", "rewardId", text(req, "rewardId"));
        if (reward == null) {
            return status("404", "No such reward");
        }
        JsonObject map = new JsonObject();
        map.add("rewardImageList", images(reward));
        // Only keys the reward has are copied; the others are left out rather than sent empty.
        for (String key : new String[]{"description", "termAndCondtions", "howToUse", "trackingUrl", "floatingText"}) {
            if (reward.has(key)) {
                map.add(key, reward.get(key));
            }
        }
        JsonObject answer = status("200", "Reward");
        answer.add("rewardMap", map);
        return answer;
    }

    /** Sends an OTP to the e-mail address given; verifyEmailOTP makes it the user's. */
    private JsonObject requestEmailOtp(JsonObject user, JsonObject req) {
        String email = text(req, "email");
        // The pattern wants one @ with a dot after it and no spaces; the address stays pending
        // until verified, so a new request replaces both it and its OTP.
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return status("400", "Please enter a valid e-mail address");
        }
        String otp = String.format("%04d", random.nextInt(10000));
        user.addProperty("pendingEmail", email);
        user.addProperty("emailOtp", otp);
        String message = "Your QBucks e-mail verification code, your otp is " + otp;
        lastMessages.put(email, message);
        System.out.println("[stub server] to " + email + ": " + message);
        return status("200", "OTP sent");
    }

    private JsonObject verifyEmailOtp(JsonObject user, JsonObject req) {
        // On success the pending address becomes email, the OTP is removed so it works once, and
        // emailVerfyStatus becomes 1, which rewards and completeStatus report.
        if (text(user, "emailOtp").isEmpty() || !text(user, "emailOtp").equals(text(req, "OTP"))) {
            return status("401", "The OTP is not valid. Please check it or ask for a new one.");
        }
        user.add("email", user.remove("pendingEmail"));
        user.remove("emailOtp");
        user.addProperty("emailVerfyStatus", "1");
        return status("200", "E-mail verified");
    }

    /**
     * Redeems a reward: it must be in stock and the user must have its points, which are taken.
     * A coupon reward gets its code at once; others are sent and stay "InProgress".
     */
    private JsonObject redeem(JsonObject user, JsonObject req) {
        JsonObject reward = find("rewards", "rewardId", text(req, "redeemId"));
        if (reward == null) {
            return status("404", "No such reward");
        }
        int points = reward.get("pointsRequired").getAsInt();
        // Checks run in this order: unknown reward 404, out of stock 400, too few points 400;
        // nothing changes until all have passed.
        if (reward.get("remaingQuantity").getAsInt() <= 0) {
            return status("400", "This reward is out of stock");
        }
        if (balance(user) < points) {
            return status("400", "You do not have enough points to redeem this reward");
        }
        // Stored back as text; getAsInt reads text or numbers alike, so the next redeem still
        // reads them.
        reward.addProperty("remaingQuantity", String.valueOf(reward.get("remaingQuantity").getAsInt() - 1));
        reward.addProperty("redeemQuantity", String.valueOf(reward.get("redeemQuantity").getAsInt() + 1));
        credit(user, "redeem", -points);
        JsonObject redemption = new JsonObject();
        redemption.addProperty("userId", text(user, "userId"));
        redemption.add("rewardId", reward.get("rewardId"));
        redemption.addProperty("points", points);
        redemption.addProperty("time", now());
        if (reward.has("coupon")) {
            // The number counts all users' redemptions so far plus one: reward 12 after four
            // redemptions gets QB12-0005.
            redemption.addProperty("couponCode", String.format("QB%s-%04d", text(reward, "rewardId"), array("redemptions").size() + 1));
        }
        if (req.has("address")) {
            redemption.add("address", req.get("address"));
        }
        array("redemptions").add(redemption);
        JsonObject answer = status("200", "Your reward " + text(reward, "rewardName") + " is redeemed");
        answer.addProperty("totalPoints", String.valueOf(balance(user)));
        return answer;
    }

    private static JsonObject detail(String label, String value) {
        JsonObject detail = new JsonObject();
        detail.addProperty(label, value);
        return detail;
    }

    /** What the user redeemed, newest first, each with its five details (key1 to key5). */
    private JsonObject userRewards(JsonObject user) {
        JsonArray list = new JsonArray();
        List<JsonObject> redemptions = rows("redemptions", "userId", text(user, "userId"));
        // Redemptions are appended as they are made, so walking backwards gives newest first.
        for (int i = redemptions.size() - 1; i >= 0; i--) {
            JsonObject redemption = redemptions.get(i);
            JsonObject reward = find("rewards", "rewardId", text(redemption, "rewardId"));
            JsonObject item = new JsonObject();
            item.add("rewardName", reward.get("rewardName"));
            item.addProperty("rewardStatus", redemption.has("couponCode") ? "Active" : "InProgress");
            for (String key : new String[]{"description", "termAndCondtions", "howToUse"}) {
                item.add(key, reward.has(key) ? reward.get(key) : new JsonArray());
            }
            item.add("rewardImageList", images(reward));
            // Without a coupon code key1 holds empty text, matching the InProgress status.
            item.add("key1", detail("Coupon Code", text(redemption, "couponCode")));
            item.add("key2", detail("Reward", text(reward, "rewardName")));
            // Formatted in this machine's default time zone.
            item.add("key3", detail("Redeemed on", new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date(redemption.get("time").getAsLong()))));
            item.add("key4", detail("Points spent", text(redemption, "points")));
            item.add("key5", detail("Expires on", text(reward, "expiresIn")));
            list.add(item);
        }
        JsonObject answer = status("200", "Your rewards");
        answer.add("userRewards", list);
        return answer;
    }

    /** The user's enquiry with that messageId, or null. */
    private JsonObject enquiry(JsonObject user, String messageId) {
        JsonObject enquiry = find("enquiries", "messageId", messageId);
        return enquiry != null && text(enquiry, "userId").equals(text(user, "userId")) ? enquiry : null;
    }

    /** One enquiry's messages, oldest first (reading them marks the replies read); without messageId the user's enquiries, newest first. */
    private JsonObject messages(JsonObject user, JsonObject req) {
        JsonArray list = new JsonArray();
        if (req.has("messageId")) {
            JsonObject enquiry = enquiry(user, text(req, "messageId"));
            if (enquiry == null) {
                return status("404", "No such enquiry");
            }
            // Opening a thread marks it read, whoever wrote last.
            enquiry.addProperty("userMessageReadStatus", "true");
            for (JsonElement message : enquiry.getAsJsonArray("messages")) {
                JsonObject item = new JsonObject();
                item.add("message", message.getAsJsonObject().get("message"));
                item.add("messageFrom", message.getAsJsonObject().get("messageFrom"));
                item.add("message_created_date", message.getAsJsonObject().get("time"));
                list.add(item);
            }
        } else {
            List<JsonObject> enquiries = rows("enquiries", "userId", text(user, "userId"));
            // Sorts the list that rows returned, so the table's own order is untouched.
            enquiries.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            for (JsonObject enquiry : enquiries) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"messageId", "message_title", "userMessageReadStatus"}) {
                    item.add(key, enquiry.get(key));
                }
                // The preview is the thread's first message.
                item.add("message", enquiry.getAsJsonArray("messages").get(0).getAsJsonObject().get("message"));
                item.addProperty("message_created_date", text(enquiry, "time"));
                list.add(item);
            }
        }
        JsonObject answer = status("200", "Messages");
        answer.add("messagesList", list);
        return answer;
    }

    /** A new enquiry, or with messageId a reply to one (answered with the whole thread). */
    private JsonObject createMessage(JsonObject user, JsonObject req) {
        // A title is required for replies too, though only a new enquiry stores it.
        if (text(req, "message_title").trim().isEmpty() || text(req, "message").trim().isEmpty()) {
            return status("400", "Please enter a subject and a message");
        }
        JsonObject message = new JsonObject();
        message.add("message", req.get("message"));
        message.addProperty("messageFrom", "user");
        message.addProperty("time", now());
        if (req.has("messageId")) {
            JsonObject enquiry = enquiry(user, text(req, "messageId"));
            if (enquiry == null) {
                return status("404", "No such enquiry");
            }
            enquiry.getAsJsonArray("messages").add(message);
            // The reply answers like getMessages with that messageId, so it also marks the thread
            // read.
            return messages(user, req);
        }
        JsonObject enquiry = new JsonObject();
        // New ids count the table: with three enquiries the next is 4. A new enquiry starts as
        // read, as only the user has written in it.
        enquiry.addProperty("messageId", String.valueOf(array("enquiries").size() + 1));
        enquiry.addProperty("userId", text(user, "userId"));
        enquiry.add("message_title", req.get("message_title"));
        enquiry.addProperty("userMessageReadStatus", "true");
        enquiry.addProperty("time", now());
        JsonArray messages = new JsonArray();
        messages.add(message);
        enquiry.add("messages", messages);
        array("enquiries").add(enquiry);
        return status("200", "Thank you, your query is sent. We will reply soon.");
    }

    private JsonObject notifications(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject notification : rows("notifications", "userId", text(user, "userId"))) {
            JsonObject item = notification.deepCopy();
            // createdTime repeats time as text on the copy; the stored notification is left as it
            // was.
            item.addProperty("createdTime", text(notification, "time"));
            list.add(item);
        }
        JsonObject answer = status("200", "Notifications");
        answer.add("userNotificationMapList", list);
        return answer;
    }

    /** The latest time of the user's rows in a table that pass the test, or 0. */
    private long latest(String table, JsonObject user, java.util.function.Predicate<JsonObject> test) {
        long latest = 0;
        for (JsonObject row : rows(table, "userId", text(user, "userId"))) {
            // Without a matching row the result is 0, the epoch, so every since-check built on it
            // counts as long ago.
            latest = test.test(row) ? Math.max(latest, row.get("time").getAsLong()) : latest;
        }
        return latest;
    }

    /** Check-ins are ledger entries of these kinds; newest first, as the history shows them. */
    private JsonArray history(JsonObject user, String kind, String type) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject entry : rows("ledger", "userId", text(user, "userId"))) {
            if (text(entry, "kind").equals(kind)) {
                entries.add(entry);
            }
        }
        entries.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        JsonArray history = new JsonArray();
        for (JsonObject entry : entries) {
            JsonObject row = new JsonObject();
            row.addProperty("points", text(entry, "points"));
            row.add("createdTime", entry.get("time"));
            // type is the label the app gets, which can differ from the ledger kind: daily entries
            // are shown as campaign.
            row.addProperty("bonusEarnedType", type);
            history.add(row);
        }
        return history;
    }

    /** "Eligible" when the user answered a question in the last day and did not claim the daily card since. */
    private String dailyStatus(JsonObject user) {
        long claimed = latest("ledger", user, entry -> text(entry, "kind").equals("daily"));
        // Example: claimed 30 hours ago with an answer 3 hours ago gives Eligible; claimed 5 hours
        // ago gives Earned whatever was answered.
        if (now() - claimed < 24 * HOUR) {
            return "Earned";
        }
        return now() - latest("answers", user, answer -> true) < 24 * HOUR ? "Eligible" : "Not eligible";
    }

    /**
     * The check-in cards: the hourly one opens an hour after the last was claimed (nextResponse
     * in minutes), the daily campaign card, and the user's bonus cards.
     */
    private JsonObject checkins(JsonObject user) {
        JsonObject config = data.getAsJsonObject("checkins");
        long nextHourly = latest("ledger", user, entry -> text(entry, "kind").equals("hourly")) + HOUR;
        JsonObject answer = status("200", "Check-ins");
        // hourlyStatus true means the card is still locked; with no hourly claim nextHourly is one
        // hour after the epoch, so the card is open.
        answer.addProperty("hourlyStatus", now() < nextHourly);
        answer.addProperty("points", text(config, "hourlyPoints"));
        // Minutes left, rounded up: 90001 ms gives 2, 60000 gives 1, and a time already past gives
        // 0.
        answer.addProperty("nextResponse", Math.max(0, (nextHourly - now() + 59999) / 60000));
        answer.add("hourHistor", history(user, "hourly", "hourly"));
        answer.addProperty("campaignScratchCardStatus", dailyStatus(user));
        answer.addProperty("campaignPoints", text(config, "dailyPoints"));
        answer.addProperty("displayText", "Answer a campaign question today to unlock your daily check-in.");
        answer.add("campaignHistory", history(user, "daily", "campaign"));
        JsonArray bonuses = new JsonArray();
        for (JsonObject bonus : rows("bonuses", "userId", text(user, "userId"))) {
            JsonObject card = bonus.deepCopy();
            card.addProperty("points", text(bonus, "points"));
            card.add("createdTime", bonus.get("time"));
            bonuses.add(card);
        }
        answer.add("bonusHistoryList", bonuses);
        return answer;
    }

    /** Claims a card (hourly, campaign or bonusType with bonusEarnedId): its points are credited once. */
    private JsonObject redeemCard(JsonObject user, JsonObject req) {
        JsonObject config = data.getAsJsonObject("checkins");
        // The open or closed state comes from checkins, so a claim follows the same rules the
        // cards show.
        JsonObject checkins = checkins(user);
        switch (text(req, "cardType")) {
            case "hourly":
                if (checkins.get("hourlyStatus").getAsBoolean()) {
                    return status("400", "Your next check-in is not open yet");
                }
                credit(user, "hourly", config.get("hourlyPoints").getAsInt());
                return status("200", "Hourly check-in claimed");
            case "campaign":
                if (!text(checkins, "campaignScratchCardStatus").equals("Eligible")) {
                    return status("400", "This check-in is not open");
                }
                credit(user, "daily", config.get("dailyPoints").getAsInt());
                return status("200", "Daily check-in claimed");
            case "bonusType":
                for (JsonObject bonus : rows("bonuses", "userId", text(user, "userId"))) {
                    // Only an unclaimed card (bonusStatus 0) with that id is claimed; it is set to
                    // 1 and its points credited once, and a claimed or unknown id gets the same
                    // 400.
                    if (text(bonus, "bonusEarnedId").equals(text(req, "bonusEarnedId")) && text(bonus, "bonusStatus").equals("0")) {
                        bonus.addProperty("bonusStatus", 1);
                        credit(user, "bonus", bonus.get("points").getAsInt());
                        return status("200", "Bonus claimed");
                    }
                }
                return status("400", "This bonus card is already claimed");
            default:
                return status("400", "Unknown card type");
        }
    }

    /** The points the user earned in the campaign, the new total, and the campaign's reward if any. */
    private JsonObject completeStatus(JsonObject user, JsonObject req) {
        int earned = 0;
        for (JsonObject answer : rows("answers", "userId", text(user, "userId"))) {
            // Wrong answers are stored with 0 points, so only right ones add up.
            earned += text(answer, "campaignId").equals(text(req, "campaignId")) ? answer.get("points").getAsInt() : 0;
        }
        JsonObject answer = status("200", "Campaign status");
        answer.addProperty("campaingEarned", earned);
        answer.addProperty("totalPoins", String.valueOf(balance(user)));
        // The first reward of the campaign in data order is the one reported.
        JsonObject reward = find("rewards", "campaignId", text(req, "campaignId"));
        answer.addProperty("rewardStatus", reward != null);
        if (reward != null) {
            JsonObject map = new JsonObject();
            for (String key : new String[]{"rewardId", "duration", "expiresIn", "rewardName", "rewardType", "pointsRequired"}) {
                map.add(key, reward.get(key));
            }
            map.addProperty("emailVerfyStatus", emailVerified(user));
            answer.add("rewardMap", map);
        }
        return answer;
    }

    /** The channels of each media (0 TV, 1 events, 2 radio, 3 on the move): those of its campaigns. */
    private JsonObject channels() {
        JsonArray media = new JsonArray();
        // mediaId is matched against campaignType as text; each of the four media is listed, with
        // an empty channel list when it has no campaigns.
        for (int mediaId = 0; mediaId < 4; mediaId++) {
            // Each channel name is kept once, in the order its campaigns first appear.
            Set<String> names = new LinkedHashSet<>();
            for (JsonObject campaign : rows("campaigns", "campaignType", String.valueOf(mediaId))) {
                names.add(text(campaign, "channelName"));
            }
            JsonArray channelList = new JsonArray();
            for (String name : names) {
                JsonObject channel = new JsonObject();
                channel.addProperty("channelName", name);
                channelList.add(channel);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("mediaId", String.valueOf(mediaId));
            entry.add("channelList", channelList);
            media.add(entry);
        }
        JsonObject answer = status("200", "Channels");
        answer.addProperty("presentTime", now());
        answer.add("channelsNewMapList", media);
        return answer;
    }

    /** The languages the campaigns are in. */
    private JsonObject languages() {
        Set<String> names = new LinkedHashSet<>();
        for (JsonElement campaign : array("campaigns")) {
            // A campaign without a language adds an empty name.
            names.add(text(campaign.getAsJsonObject(), "language"));
        }
        JsonArray languages = new JsonArray();
        for (String name : names) {
            JsonObject language = new JsonObject();
            language.addProperty("language", name);
            languages.add(language);
        }
        JsonObject answer = status("200", "Languages");
        answer.addProperty("presentTime", now());
        answer.add("languages", languages);
        return answer;
    }

    /** Stores each field sent (profile fields, the push token) on the user. */
    private JsonObject updateUser(JsonObject user, JsonObject req) {
        for (Map.Entry<String, JsonElement> field : req.entrySet()) {
            // Any other field is stored or overwritten as sent, so a later profile shows it.
            if (!field.getKey().equals("accessToken") && !field.getKey().equals("userId")) {
                user.add(field.getKey(), field.getValue());
            }
        }
        return status("200", "Profile updated");
    }

    /**
     * Fields not set come out as empty text; profilePic appears only once the user has one.
     */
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

    /**
     * Values compare as text, so a number 3 in the data matches the string 3 of a request; the
     * rows are the stored objects, so changing them changes the data.
     */
    private List<JsonObject> rows(String table, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : array(table)) {
            if (text(row.getAsJsonObject(), key).equals(value)) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    /**
     * The first match in data order, or null.
     */
    private JsonObject find(String table, String key, String value) {
        List<JsonObject> found = rows(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * A missing key or JSON null gives empty text, which the isEmpty checks elsewhere rely on
     * instead of null.
     */
    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * Codes are strings; every answer built here travels inside an HTTP 200.
     */
    private static JsonObject status(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", code);
        answer.addProperty("statusMessage", message);
        return answer;
    }
}
