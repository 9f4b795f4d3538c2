// Stand-in for the app's backend, which can't be had here: a small HTTP server on the JDK's
// com.sun.net.httpserver that answers the clients' calls from in-memory state seeded by backend-data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Started on a free loopback port by {@link #start()}; {@link #rootUrl()} is the value for the
 * system property backend.rootUrl. Every answer is HTTP 200 with the outcome in responseCode, as
 * the app's handlers read it; calls without a reply type get 204.
 */
public final class BackendServer {

    /** The data file, read from the class path or else from this path under the working directory. */
    public static final String DATA_FILE = "stubs/backend/backend-data.json";

    /** Places farther than this from the asked position are not "near". */
    private static final double NEAR_KM = 50;

    /** Keys whose values the clients read as Long carried in a JSON string. */
    private static final Set<String> LONG_KEYS = Set.of("id", "fkUser", "fkStatus", "fkCard");

    private static final String[] INFO_KEYS =
            {"name", "surname", "age", "cap", "town", "gender", "phone", "picture", "email"};

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private Path dataFile;

    private final Map<Long, JsonObject> cards = new LinkedHashMap<>();
    private final Map<Long, Long> cardMerchant = new HashMap<>();
    private final List<JsonObject> places = new ArrayList<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, Long> pendingCodes = new HashMap<>();
    private final Map<String, String> smsSent = new HashMap<>();
    private final Map<String, String> passwordsSent = new HashMap<>();
    private final List<StampCard> stampCards = new ArrayList<>();
    private final List<String> savedConfigurations = new ArrayList<>();
    private final List<Long> unlistedCards = new ArrayList<>();
    private long nextUserId;
    private long nextStampCardId;

    private static final class User {
        long id;
        String login;
        String password;
        long role = 2;
        boolean facebook;
        boolean active = true;
        String salt;
        Boolean privacyPermission;
        String gcmToken;
        JsonObject info = new JsonObject();
        long created = System.currentTimeMillis();
        int points;
        int awards;
    }

    private static final class StampCard {
        long id;
        long card;
        long user;
        int stamps;
        int number;
        boolean completed;
        long created = System.currentTimeMillis();
        long updated = created;
        Long completedAt;
    }

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/_ah/api/", this::serve);
    }

    /** Starts a server with the default data file on a free loopback port. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.reset();
        server.http.start();
        return server;
    }

    /** "http://127.0.0.1:port/_ah/api/", the root URL for every client. */
    public String rootUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/_ah/api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Drops all state and seeds it again from the data file loaded last (the default one at first). */
    public synchronized void reset() throws IOException {
        String json;
        if (dataFile != null) {
            json = Files.readString(dataFile);
        } else {
            try (InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend/backend-data.json")) {
                json = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : Files.readString(Paths.get(DATA_FILE));
            }
        }
        seed(JsonParser.parseString(json).getAsJsonObject());
    }

    /** Replaces all state with the content of another data file, also used by later resets. */
    public synchronized void load(Path file) throws IOException {
        dataFile = file;
        reset();
    }

    /** The activation code last "sent by SMS" to a phone account, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsSent.get(normalize(phone));
    }

    /** The new password last "sent" by resetPassword to an email or phone, or null. */
    public synchronized String lastResetPassword(String login) {
        return passwordsSent.get(normalize(login));
    }

    /** Records kept by saveConfiguration, as "fkUser/configId/value". */
    public synchronized List<String> savedConfigurations() {
        return new ArrayList<>(savedConfigurations);
    }

    /** A user's account as a profile answer gives it (privacyPermission, userInfo), or null. */
    public synchronized JsonObject account(String login) {
        User user = find(normalize(login));
        return user == null ? null : profile(user, null, "Account");
    }

    /** Withdraws a user's privacy consent, as new terms on the server do. */
    public synchronized void withdrawPrivacy(String login) {
        find(normalize(login)).privacyPermission = null;
    }

    /** Leaves a card out of the card map of the card lists; its configuration and stamp cards stay. */
    public synchronized void unlistCard(long cardId) {
        unlistedCards.add(cardId);
    }

    /** The stamps on a user's stamp card for a card, or -1 when the user has none for it. */
    public synchronized int stamps(String login, long cardId) {
        User user = find(normalize(login));
        for (StampCard s : stampCards) {
            if (user != null && s.user == user.id && s.card == cardId) {
                return s.stamps;
            }
        }
        return -1;
    }

    /** The five contact points of a stamp device, from which its trim is computed. */
    public synchronized float[][] stampPoints(String deviceId) {
        JsonArray points = devices.get(deviceId).getAsJsonArray("points");
        float[][] result = new float[points.size()][2];
        for (int i = 0; i < result.length; i++) {
            result[i][0] = points.get(i).getAsJsonArray().get(0).getAsFloat();
            result[i][1] = points.get(i).getAsJsonArray().get(1).getAsFloat();
        }
        return result;
    }

    private void seed(JsonObject data) {
        cards.clear();
        cardMerchant.clear();
        places.clear();
        devices.clear();
        users.clear();
        sessions.clear();
        pendingCodes.clear();
        smsSent.clear();
        passwordsSent.clear();
        stampCards.clear();
        savedConfigurations.clear();
        unlistedCards.clear();
        nextUserId = 1;
        nextStampCardId = 1;
        for (JsonElement d : data.getAsJsonArray("devices")) {
            devices.put(d.getAsJsonObject().get("id").getAsString(), d.getAsJsonObject());
        }
        for (JsonElement m : data.getAsJsonArray("merchants")) {
            JsonObject merchant = m.getAsJsonObject();
            long merchantId = merchant.get("id").getAsLong();
            for (JsonElement c : merchant.getAsJsonArray("cards")) {
                JsonObject card = c.getAsJsonObject();
                if (!card.has("company")) {
                    card.add("company", merchant.get("company"));
                }
                cards.put(card.get("id").getAsLong(), card);
                cardMerchant.put(card.get("id").getAsLong(), merchantId);
            }
            for (JsonElement p : merchant.getAsJsonArray("places")) {
                places.add(p.getAsJsonObject());
            }
        }
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject seed = u.getAsJsonObject();
            User user = newUser(seed.get("email").getAsString());
            user.password = str(seed, "password");
            user.facebook = seed.has("facebook") && seed.get("facebook").getAsBoolean();
            user.active = !seed.has("active") || seed.get("active").getAsBoolean();
            if (seed.has("role")) {
                user.role = seed.get("role").getAsLong();
            }
            if (seed.has("privacyPermission")) {
                user.privacyPermission = seed.get("privacyPermission").getAsBoolean();
            }
            if (!user.active) {
                // A phone account still waiting for its code; smsCode is the code it was "sent".
                pendingCodes.put(seed.get("smsCode").getAsString(), user.id);
                smsSent.put(user.login, seed.get("smsCode").getAsString());
            }
            if (seed.has("userInfo")) {
                user.info = seed.getAsJsonObject("userInfo");
            }
            if (seed.has("stampCards")) {
                for (JsonElement s : seed.getAsJsonArray("stampCards")) {
                    StampCard stampCard = stampCard(user, s.getAsJsonObject().get("fkCard").getAsLong());
                    stampCard.stamps = s.getAsJsonObject().get("userStamps").getAsInt();
                    user.points += stampCard.stamps;
                }
            }
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] reply;
        try {
            String path = exchange.getRequestURI().getPath().substring("/_ah/api/".length());
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            JsonObject answer;
            synchronized (this) {
                answer = handle(exchange.getRequestMethod() + " " + path, query, body);
            }
            if (answer == null) {
                status = 204;
                reply = new byte[0];
            } else {
                // Gson leaves out null members: the clients would read a JSON null as a non-null "".
                reply = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (NoSuchMethodException e) {
            status = 404;
            reply = ("No such call: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, status == 204 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private JsonObject handle(String call, Map<String, String> query, JsonObject body) throws NoSuchMethodException {
        if (call.startsWith("GET stampRegistration/v1/cardinformationresponse/")) {
            String[] parts = call.split("/");
            return cardInformation(Long.valueOf(parts[3]), parts[4]);
        }
        if (call.startsWith("POST stampConfiguration/v1/resetPassword/")) {
            return resetPassword(call.substring("POST stampConfiguration/v1/resetPassword/".length()));
        }
        switch (call) {
            case "POST stampRegistration/v1/registerUserCustomer": return register(body);
            case "POST stampRegistration/v1/user/login": return login(body);
            case "POST stampRegistration/v1/user/registerFBCustomerUser": return facebookLogin(body);
            case "POST stampRegistration/v1/user/register": return pushToken(query);
            case "POST stampRegistration/v1/user/unregister": return logout(query);
            case "POST stampRegistration/v1/user/changePassword": return changePassword(body);
            case "PUT stampRegistration/v1/user/updateCustomerInfo": return updateInfo(body);
            case "POST stampConfiguration/v1/user/activateUserSms": return activate(query.get("activateId"));
            case "POST stampConfiguration/v1/userPermission": return setPermission(body);
            case "POST stampConfiguration/v1/checkUserPermission": return checkPermission(body);
            case "POST stampLoyalty/v1/getCards": return deviceCards(body);
            case "POST stampLoyalty/v1/syncStamps": return syncStamps(body);
            case "POST stampLoyalty/v1/syncCards": return syncCards(body);
            case "POST stampStatistics/v1/saveConfiguration": return saveConfiguration(body);
            case "POST stampStatistics/v1/customerStatistics": return statistics(body);
            case "POST advertisingTransaction/v1/listAdvertisingWithCache": return advertising(body);
            case "GET advertisingTransaction/v1/card/getMessageInfo": return message(query);
            case "POST loyalty/v1/updateCards": return nearbyCards(body);
            default: throw new NoSuchMethodException(call);
        }
    }

    // ---- accounts ----

    private JsonObject register(JsonObject body) {
        String login = normalize(str(body, "email"));
        if (login == null || str(body, "password") == null) {
            return status(400, "MissingCredentials");
        }
        if (find(login) != null) {
            return status(409, "UserExists");
        }
        User user = newUser(login);
        user.password = str(body, "password");
        user.role = body.has("roleId") ? body.get("roleId").getAsLong() : 2;
        user.privacyPermission = body.has("userPermission") ? body.get("userPermission").getAsBoolean() : null;
        if (login.contains("@")) {
            return profile(user, null, "UserInserted");
        }
        // A phone account waits for the code that is "sent by SMS" to it.
        user.active = false;
        String code;
        do {
            code = String.format("%06d", random.nextInt(1000000));
        } while (pendingCodes.containsKey(code));
        pendingCodes.put(code, user.id);
        smsSent.put(login, code);
        return profile(user, null, "UserInsertedSms");
    }

    private JsonObject activate(String code) {
        Long userId = code == null ? null : pendingCodes.remove(code.trim());
        if (userId == null) {
            return status(403, "WrongCode");
        }
        users.get(userId).active = true;
        return status(200, "UserActivated");
    }

    private JsonObject login(JsonObject body) {
        User user = find(normalize(str(body, "email")));
        if (user == null) {
            return status(404, "UserNotFound");
        }
        if (user.password == null) {
            return status(403, user.facebook ? "FBUser" : "WrongPassword");
        }
        if (!user.password.equals(str(body, "password"))) {
            return status(403, "WrongPassword");
        }
        if (!user.active) {
            return status(405, "UserNotActive");
        }
        if (body.has("userRoleId") && body.get("userRoleId").getAsLong() != user.role) {
            return status(406, "WrongUserType");
        }
        if (str(body, "gcmtoken") != null) {
            user.gcmToken = str(body, "gcmtoken");
        }
        return profile(user, newSession(user), "UserLogged");
    }

    /** Signs in a Facebook account, creating it on first use. */
    private JsonObject facebookLogin(JsonObject body) {
        String login = normalize(str(body, "email"));
        if (login == null || str(body, "token") == null || str(body, "token").isEmpty()) {
            return status(403, "FacebookTokenMissing");
        }
        User user = find(login);
        if (user == null) {
            user = newUser(login);
            user.facebook = true;
            user.role = body.has("roleId") ? body.get("roleId").getAsLong() : 2;
            mergeInfo(user, body.getAsJsonObject("userInfo"));
        } else if (body.has("roleId") && body.get("roleId").getAsLong() != user.role) {
            return status(406, "WrongUserType");
        }
        if (str(body, "gcmtoken") != null) {
            user.gcmToken = str(body, "gcmtoken");
        }
        return profile(user, newSession(user), "UserLogged");
    }

    private JsonObject pushToken(Map<String, String> query) {
        User user = session(query.get("loginToken"), query.get("id"));
        if (user != null) {
            user.gcmToken = query.get("gcmToken");
        }
        return null;
    }

    private JsonObject logout(Map<String, String> query) {
        if (session(query.get("loginToken"), query.get("id")) != null) {
            sessions.remove(query.get("loginToken"));
        }
        return null;
    }

    private JsonObject changePassword(JsonObject body) {
        User user = session(str(body, "token"), str(body, "userId"));
        if (user == null) {
            return status(403, "SessionExpired");
        }
        if (user.password == null || !user.password.equals(str(body, "oldPassword"))) {
            return status(403, "WrongPassword");
        }
        if (str(body, "newPassword") == null || str(body, "newPassword").isEmpty()) {
            return status(400, "MissingPassword");
        }
        user.password = str(body, "newPassword");
        return status(200, "PasswordChanged");
    }

    /** Sets a new password and "sends" it to the account's email or phone. */
    private JsonObject resetPassword(String login) {
        User user = find(normalize(login));
        if (user == null) {
            return status(404, "UserNotFound");
        }
        user.password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        passwordsSent.put(user.login, user.password);
        return status(200, user.login.contains("@") ? "EmailSent" : "SmsSent");
    }

    private JsonObject updateInfo(JsonObject body) {
        User user = session(str(body, "token"), null);
        if (user == null) {
            return status(403, "SessionExpired");
        }
        mergeInfo(user, body.getAsJsonObject("userInfo"));
        return status(200, "UserInfoUpdated");
    }

    private JsonObject setPermission(JsonObject body) {
        User user = session(str(body, "token"), str(body, "fkUser"));
        if (user == null) {
            return status(403, "SessionExpired");
        }
        user.privacyPermission = body.has("privacyPermission") ? body.get("privacyPermission").getAsBoolean() : null;
        return status(200, "PermissionSaved");
    }

    private JsonObject checkPermission(JsonObject body) {
        User user = session(str(body, "token"), str(body, "fkUser"));
        return user == null ? status(403, "SessionExpired") : profile(user, null, "UserPermission");
    }

    // ---- cards and stamps ----

    private JsonObject cardInformation(long cardId, String token) {
        if (session(token, null) == null) {
            return status(403, "SessionExpired");
        }
        JsonObject card = cards.get(cardId);
        if (card == null) {
            return status(404, "CardNotFound");
        }
        JsonObject answer = status(200, "CardFound");
        answer.add("card", cardJson(card));
        JsonObject device = devices.get(str(card, "fkBeacon"));
        answer.addProperty("ds", str(device, "ds"));
        answer.addProperty("trim", trim(device));
        return answer;
    }

    /** A press on a stamp device: the user's stamp card for the device's card takes one stamp. */
    private JsonObject deviceCards(JsonObject body) {
        User user = session(str(body, "token"), str(body, "fkUser"));
        if (user == null) {
            return status(403, "SessionExpired");
        }
        List<Long> ids = new ArrayList<>();
        for (JsonObject card : cards.values()) {
            if (card.has("fkBeacon") && str(card, "fkBeacon").equals(str(body, "mac"))) {
                ids.add(card.get("id").getAsLong());
                stamp(user, stampCard(user, card.get("id").getAsLong()));
            }
        }
        return ids.isEmpty() ? status(404, "UnknownDevice") : cardList(user, ids);
    }

    private JsonObject syncStamps(JsonObject body) {
        User user = session(str(body, "token"), str(body, "fkUser"));
        if (user == null) {
            return status(403, "SessionExpired");
        }
        int rejected = 0;
        if (body.has("stampList")) {
            for (JsonElement e : body.getAsJsonArray("stampList")) {
                JsonObject t = e.getAsJsonObject();
                JsonObject card = t.has("fkCard") ? cards.get(t.get("fkCard").getAsLong()) : null;
                // A stamp counts only from the card's own device and for the calling user.
                if (card == null || !String.valueOf(str(card, "fkBeacon")).equals(str(t, "fkBeacon"))
                        || (t.has("fkUserCustomer") && t.get("fkUserCustomer").getAsLong() != user.id)) {
                    rejected++;
                } else {
                    stamp(user, stampCard(user, card.get("id").getAsLong()));
                }
            }
        }
        return rejected == 0 ? status(200, "StampsSynchronized") : status(405, "StampsRejected " + rejected);
    }

    private JsonObject syncCards(JsonObject body) {
        User user = session(str(body, "loginToken"), str(body, "fkUser"));
        if (user == null) {
            return status(403, "SessionExpired");
        }
        List<Long> ids = new ArrayList<>();
        for (StampCard s : stampCards) {
            if (s.user == user.id && !ids.contains(s.card)) {
                ids.add(s.card);
            }
        }
        return cardList(user, ids);
    }

    /** A full card is emptied and counts as an award; otherwise the stamp is added. */
    private void stamp(User user, StampCard s) {
        long now = System.currentTimeMillis();
        if (s.stamps >= s.number) {
            s.stamps = 0;
            s.completed = true;
            s.completedAt = now;
            user.awards++;
        } else {
            s.stamps++;
            s.completed = false;
            user.points++;
        }
        s.updated = now;
    }

    private StampCard stampCard(User user, long cardId) {
        for (StampCard s : stampCards) {
            if (s.user == user.id && s.card == cardId) {
                return s;
            }
        }
        StampCard s = new StampCard();
        s.id = nextStampCardId++;
        s.card = cardId;
        s.user = user.id;
        s.number = cards.get(cardId).get("stampNumber").getAsInt();
        stampCards.add(s);
        return s;
    }

    /** CardListResponse: the cards and their configurations keyed by card id in the same order. */
    private JsonObject cardList(User user, List<Long> ids) {
        JsonObject cardMap = new JsonObject();
        JsonObject confMap = new JsonObject();
        JsonArray stampList = new JsonArray();
        for (long id : ids) {
            if (!unlistedCards.contains(id)) {
                cardMap.add(String.valueOf(id), cardJson(cards.get(id)));
            }
            confMap.add(String.valueOf(id), configuration(cards.get(id)));
        }
        for (StampCard s : stampCards) {
            if (s.user == user.id && ids.contains(s.card)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(s.id));
                o.addProperty("fkCard", String.valueOf(s.card));
                o.addProperty("fkUserCustomer", String.valueOf(s.user));
                o.addProperty("fkUserMerchant", String.valueOf(cardMerchant.get(s.card)));
                o.addProperty("stampNumber", s.number);
                o.addProperty("userStamps", s.stamps);
                o.addProperty("completed", s.completed);
                o.addProperty("creationDateTimestamp", time(s.created));
                o.addProperty("lastUpdateTimestamp", time(s.updated));
                if (s.completedAt != null) {
                    o.addProperty("completionTimestamp", time(s.completedAt));
                }
                if (cards.get(s.card).has("deadline")) {
                    o.add("deadline", cards.get(s.card).get("deadline"));
                }
                stampList.add(o);
            }
        }
        JsonObject answer = status(200, "Cards");
        answer.addProperty("fkUserCustomer", String.valueOf(user.id));
        answer.add("cardList", cardMap);
        answer.add("cardConfList", confMap);
        answer.add("stampCardList", stampList);
        return answer;
    }

    /** One page of the places nearest to the position, with their cards and configurations. */
    private JsonObject nearbyCards(JsonObject body) {
        if (session(str(body, "loginToken"), str(body, "fkUser")) == null) {
            return status(404, "SessionExpired");
        }
        double lat = body.get("latitude").getAsDouble();
        double lng = body.get("longitude").getAsDouble();
        int page = body.has("page") ? body.get("page").getAsInt() : 1;
        int size = body.has("totNumber") ? body.get("totNumber").getAsInt() : 15;
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject p : places) {
            if (km(lat, lng, p) <= NEAR_KM) {
                near.add(p);
            }
        }
        near.sort(Comparator.comparingDouble(p -> km(lat, lng, p)));
        int from = Math.max(0, (page - 1) * size);
        if (from >= near.size() && page > 1) {
            return status(205, "NoMoreData");
        }
        JsonArray cardArray = new JsonArray();
        JsonArray confArray = new JsonArray();
        JsonArray placeArray = new JsonArray();
        List<Long> ids = new ArrayList<>();
        for (JsonObject p : near.subList(Math.min(from, near.size()), Math.min(from + size, near.size()))) {
            JsonObject place = copy(p);
            place.addProperty("fkStatus", "1");
            placeArray.add(place);
            long cardId = p.get("fkCard").getAsLong();
            if (!ids.contains(cardId)) {
                ids.add(cardId);
                cardArray.add(cardJson(cards.get(cardId)));
                confArray.add(configuration(cards.get(cardId)));
            }
        }
        JsonObject answer = status(200, "Cards");
        answer.add("cards", cardArray);
        answer.add("cardsConfiguration", confArray);
        answer.add("cardsPlaces", placeArray);
        return answer;
    }

    // ---- advertising ----

    /** The asked cards that carry a message changed after lastUpdateDate. */
    private JsonObject advertising(JsonObject body) {
        if (session(str(body, "loginToken"), str(body, "fkUser")) == null) {
            return status(404, "SessionExpired");
        }
        long since = body.has("lastUpdateDate") ? OffsetDateTime.parse(str(body, "lastUpdateDate")).toInstant().toEpochMilli() : 0;
        JsonArray list = new JsonArray();
        if (body.has("cardsToUpdate")) {
            for (JsonElement e : body.getAsJsonArray("cardsToUpdate")) {
                JsonObject card = cards.get(e.getAsLong());
                if (card != null && card.has("message")
                        && Instant.parse(str(card.getAsJsonObject("message"), "date")).toEpochMilli() > since) {
                    list.add(cardJson(card));
                }
            }
        }
        JsonObject answer = status(200, "Advertising");
        answer.add("cards", list);
        return answer;
    }

    private JsonObject message(Map<String, String> query) {
        if (session(query.get("loginToken"), query.get("fkUser")) == null) {
            return status(403, "SessionExpired");
        }
        JsonObject card = cards.get(Long.valueOf(query.get("id")));
        if (card == null || !card.has("message")) {
            return status(404, "NoMessage");
        }
        JsonObject message = card.getAsJsonObject("message");
        JsonObject answer = status(200, "Message");
        answer.addProperty("type", str(message, "type"));
        answer.addProperty("description", str(message, "description"));
        answer.addProperty("picture", str(message, "picture"));
        answer.addProperty("pictureUrl", str(message, "pictureUrl"));
        return answer;
    }

    // ---- statistics ----

    private JsonObject saveConfiguration(JsonObject body) {
        User user = session(str(body, "name"), str(body, "fkUser"));
        if (user == null) {
            return status(403, "SessionExpired");
        }
        savedConfigurations.add(user.id + "/" + str(body, "configId") + "/" + str(body, "value"));
        return status(200, "ConfigurationSaved");
    }

    /** Points are the stamps the customer has received, awards the full cards emptied. */
    private JsonObject statistics(JsonObject body) {
        User user = session(str(body, "email"), str(body, "customerId"));
        if (user == null) {
            return status(403, "SessionExpired");
        }
        JsonObject answer = status(200, "Statistics");
        answer.addProperty("points", user.points);
        answer.addProperty("awards", user.awards);
        return answer;
    }

    // ---- helpers ----

    private User newUser(String login) {
        User user = new User();
        user.id = nextUserId++;
        user.login = normalize(login);
        user.salt = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        users.put(user.id, user);
        return user;
    }

    private User find(String login) {
        for (User user : users.values()) {
            if (user.login.equals(login)) {
                return user;
            }
        }
        return null;
    }

    private String newSession(User user) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, user.id);
        return token;
    }

    /** The user of a live login token, or null when the token is unknown, logged out or of another user. */
    private User session(String token, String userId) {
        Long id = token == null ? null : sessions.get(token);
        if (id == null || (userId != null && !userId.equals(String.valueOf(id)))) {
            return null;
        }
        return users.get(id);
    }

    private void mergeInfo(User user, JsonObject info) {
        if (info != null) {
            for (String key : INFO_KEYS) {
                if (info.has(key)) {
                    user.info.add(key, info.get(key));
                }
            }
        }
    }

    /** UserProfile / UserRecord of a user; loginToken only when a session was just opened. */
    private JsonObject profile(User user, String token, String description) {
        JsonObject o = status(200, description);
        o.addProperty("id", String.valueOf(user.id));
        o.addProperty("email", user.login);
        o.addProperty("displayName", user.info.has("name") ? str(user.info, "name") : user.login);
        o.addProperty("fkUserRole", String.valueOf(user.role));
        o.addProperty("fkStatus", user.active ? "1" : "2");
        o.addProperty("salt", user.salt);
        o.addProperty("creationTimestamp", time(user.created));
        if (token != null) {
            o.addProperty("loginToken", token);
        }
        if (user.gcmToken != null) {
            o.addProperty("gcmtoken", user.gcmToken);
        }
        if (user.privacyPermission != null) {
            o.addProperty("privacyPermission", user.privacyPermission);
        }
        JsonObject info = user.info.deepCopy();
        info.addProperty("fkUser", String.valueOf(user.id));
        o.add("userInfo", info);
        return o;
    }

    private static JsonObject status(long code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", String.valueOf(code));
        o.addProperty("responseDescription", description);
        return o;
    }

    /** LoyaltyCard / AdvertisingCard / Advertising: the card's data plus its merchant and message. */
    private JsonObject cardJson(JsonObject card) {
        JsonObject o = copy(card);
        o.remove("message");
        o.addProperty("fkUser", String.valueOf(cardMerchant.get(card.get("id").getAsLong())));
        o.addProperty("fkStatus", "1");
        if (card.has("message")) {
            JsonObject message = card.getAsJsonObject("message");
            o.add("lastModifyAdvertising", message.get("date"));
            o.add("advertisingDescription", message.get("description"));
            if (message.has("pictureUrl")) {
                o.add("advertisingPictureUrl", message.get("pictureUrl"));
            }
        }
        return o;
    }

    /** CardConfiguration of a card's stamp device. */
    private JsonObject configuration(JsonObject card) {
        JsonObject device = devices.get(str(card, "fkBeacon"));
        JsonObject o = new JsonObject();
        o.addProperty("fkBeacon", str(card, "fkBeacon"));
        o.addProperty("trim80", trim(device));
        o.addProperty("dS", str(device, "ds"));
        return o;
    }

    /**
     * The device's 10 distances between its 5 points, divided by the largest and sorted, as the
     * app measures a press: the reference DetailActivity compares a press with.
     */
    private static String trim(JsonObject device) {
        if (device == null) {
            return null;
        }
        JsonArray points = device.getAsJsonArray("points");
        List<Double> distances = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            for (int j = i + 1; j < points.size(); j++) {
                JsonArray first = points.get(i).getAsJsonArray();
                JsonArray second = points.get(j).getAsJsonArray();
                distances.add(Math.hypot(first.get(0).getAsDouble() - second.get(0).getAsDouble(),
                        first.get(1).getAsDouble() - second.get(1).getAsDouble()));
            }
        }
        double max = distances.stream().mapToDouble(Double::doubleValue).max().orElse(1);
        StringBuilder trim = new StringBuilder();
        distances.stream().map(d -> d / max).sorted().forEach(d ->
                trim.append(trim.length() == 0 ? "" : ";").append(String.format(java.util.Locale.ROOT, "%.4f", d)));
        return trim.toString();
    }

    /** A copy of a data object with the Long keys as JSON strings, as the clients read them. */
    private static JsonObject copy(JsonObject source) {
        JsonObject o = source.deepCopy();
        for (String key : LONG_KEYS) {
            if (o.has(key)) {
                o.addProperty(key, o.get(key).getAsString());
            }
        }
        return o;
    }

    private static double km(double lat, double lng, JsonObject place) {
        double pLat = Math.toRadians(place.get("latitude").getAsDouble());
        double pLng = Math.toRadians(place.get("longitude").getAsDouble());
        double dLat = pLat - Math.toRadians(lat);
        double dLng = pLng - Math.toRadians(lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(pLat) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static String time(long millis) {
        return Instant.ofEpochMilli(millis).toString();
    }

    /** Emails are compared lower-case, phone numbers without blanks. */
    private static String normalize(String login) {
        if (login == null) {
            return null;
        }
        login = login.trim();
        return login.contains("@") ? login.toLowerCase() : login.replaceAll("[\\s-]", "");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
