// Stand-in for the app's PHP API server, which can't be had: a small working replacement that
// answers the calls the app makes (named in the README), with its state in memory, seeded from
// stubs/server/data.json. Every reply has "error" (0 = ok) and "errormsg".
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

    public static final String SEED = "stubs/server/data.json";

    private final HttpServer http;
    private final JsonObject db;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int nextId = 1000;

    private static class ApiError extends RuntimeException {
        ApiError(String message) {
            super(message);
        }
    }

    private ApiServer(int port, String seed) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts the server on localhost at the port, from the seed data. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port, SEED);
    }

    public void stop() {
        http.stop(0);
    }

    /** The server's state: the seed's lists as the calls have changed them. */
    public synchronized JsonObject state() {
        return db.deepCopy();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new ApiServer(port, args.length > 1 ? args[1] : SEED);
        System.out.println("API stand-in listening on http://localhost:" + port + "/");
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json";
        try {
            synchronized (this) {
                if (ex.getRequestMethod().equals("GET") && path.startsWith("/images/")) {
                    body = pictures.get(path.substring("/images/".length()).replaceAll("_thumb$", ""));
                    type = "image/jpeg";
                } else if (ex.getRequestMethod().equals("POST")) {
                    JsonObject req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonObject reply;
                    try {
                        reply = handle(path, req);
                    } catch (ApiError e) {
                        reply = reply(1, e.getMessage());
                    }
                    body = reply == null ? null : new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** The reply to one call, or null for a call that isn't served (404). */
    private JsonObject handle(String path, JsonObject req) {
        String action = str(req, "action");
        switch (path + " " + action) {
            case "/api.php getProfileFavourites":
                return favourites(req);
            case "/api.php getMessages":
                return messages(req);
            case "/api.php sendMessage":
                return sendMessage(req);
            case "/api.php getNewMessageList":
                return newMessages(req);
            case "/api/address_api.php getaddresses":
            case "/api/address_api.php registernewaddress":
            case "/api/address_api.php updateaddress":
            case "/api/address_api.php deleteaddress":
                return addresses(action, req);
            case "/api/my_profile_api.php getprofileinfo":
            case "/api/my_profile_api.php setuserprofileinfo":
                return profileInfo(action, req);
            case "/api/image_api.php uploadimg":
                return uploadImage(req);
            case "/api/job_api.php insertjob":
                return insertJob(req);
            case "/api/emails_api.php sendnoc":
                return sendNoContractorsMail(req);
            case "/api/payment_api.php getclientpayments":
                return payments(req);
            case "/api/push_notifications_api.php insertgcmtoken":
                user(req, "token").addProperty("gcm_token", str(req, "gcmToken"));
                return reply(0, "Token saved");
            case "/api/login_api.php login":
                return login(req);
            case "/api/login_api.php registeruser":
                return register(req);
            case "/api/category_api.php getcategories":
                return withData(reply(0, ""), db.get("categories"));
            default:
                return null;
        }
    }

    // --- helpers ---

    private static String str(JsonObject obj, String key) {
        JsonElement value = obj.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int id(JsonObject obj, String key) {
        try {
            return Integer.parseInt(str(obj, key));
        } catch (NumberFormatException e) {
            throw new ApiError("Unknown " + key);
        }
    }

    private static JsonObject reply(int error, String errormsg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        reply.addProperty("errormsg", errormsg);
        return reply;
    }

    private static JsonObject withData(JsonObject reply, JsonElement data) {
        reply.add("data", data);
        return reply;
    }

    private JsonArray list(String name) {
        return db.getAsJsonArray(name);
    }

    private JsonObject find(String listName, String key, int value, String what) {
        for (JsonElement e : list(listName)) {
            if (e.getAsJsonObject().get(key).getAsInt() == value) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError("Unknown " + what);
    }

    /** The user that the token in req's key was given to. */
    private JsonObject user(JsonObject req, String key) {
        Integer userId = tokens.get(str(req, key));
        if (userId == null) {
            throw new ApiError("Please log in again");
        }
        return find("users", "user_id", userId, "user");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // --- users ---

    private JsonObject login(JsonObject req) {
        for (JsonElement e : list("users")) {
            JsonObject user = e.getAsJsonObject();
            if (str(user, "user_email").equalsIgnoreCase(str(req, "userEmail"))
                    && str(user, "user_password").equals(str(req, "userPassword"))) {
                return loggedIn(user, "Welcome back");
            }
        }
        throw new ApiError("Wrong email or password");
    }

    private JsonObject register(JsonObject req) {
        if (str(req, "userEmail").isEmpty() || str(req, "userPassword").isEmpty()) {
            throw new ApiError("Please enter an email and a password");
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_id", nextId++);
        setUser(user, req);
        list("users").add(user);
        JsonObject myLocation = new JsonObject();
        myLocation.addProperty("addressLat", 0.0);
        myLocation.addProperty("addressLng", 0.0);
        myLocation.addProperty("addressGoogleStreetAddress", "My location");
        addAddress(user.get("user_id").getAsInt(), myLocation);
        return loggedIn(user, "Welcome");
    }

    private JsonObject loggedIn(JsonObject user, String message) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("user_id").getAsInt());
        JsonObject reply = withData(reply(0, message), profileOf(user));
        reply.addProperty("token", token);
        return reply;
    }

    private void setUser(JsonObject user, JsonObject req) {
        for (JsonElement e : list("users")) {
            if (e != user && str(e.getAsJsonObject(), "user_email").equalsIgnoreCase(str(req, "userEmail"))) {
                throw new ApiError("That email is already taken");
            }
        }
        user.addProperty("user_name", str(req, "userName"));
        user.addProperty("user_surname", str(req, "userSurname"));
        user.addProperty("user_email", str(req, "userEmail"));
        if (!str(req, "userPassword").isEmpty()) {
            user.addProperty("user_password", str(req, "userPassword"));
        }
        user.addProperty("user_cell", str(req, "userCell"));
    }

    private static JsonObject profileOf(JsonObject user) {
        JsonObject data = new JsonObject();
        for (String key : new String[]{"user_id", "user_name", "user_surname", "user_email", "user_cell"}) {
            data.add(key, user.get(key));
        }
        return data;
    }

    private JsonObject profileInfo(String action, JsonObject req) {
        JsonObject user = user(req, "token");
        if (action.equals("setuserprofileinfo")) {
            setUser(user, req);
            return withData(reply(0, "Profile saved"), profileOf(user));
        }
        return withData(reply(0, ""), profileOf(user));
    }

    private JsonObject uploadImage(JsonObject req) {
        JsonObject user = user(req, "token");
        try {
            byte[] image = Base64.getMimeDecoder().decode(str(req, "imageString"));
            if (image.length == 0) {
                throw new IllegalArgumentException();
            }
            pictures.put("profiles/" + user.get("user_id").getAsInt(), image);
        } catch (IllegalArgumentException e) {
            throw new ApiError("The image could not be read");
        }
        return reply(0, "Image uploaded");
    }

    // --- contractors and messages ---

    private JsonObject favourites(JsonObject req) {
        int profileId = id(req, "profileid");
        find("contractors", "company_id", profileId, "profile");
        JsonArray data = new JsonArray();
        JsonArray favouriteIds = db.getAsJsonObject("favourites").getAsJsonArray(String.valueOf(profileId));
        if (favouriteIds != null) {
            for (JsonElement favouriteId : favouriteIds) {
                JsonObject contractor = find("contractors", "company_id", favouriteId.getAsInt(), "profile").deepCopy();
                contractor.remove("subcategories");
                data.add(contractor);
            }
        }
        return withData(reply(0, ""), data);
    }

    private JsonObject messages(JsonObject req) {
        int userId = user(req, "authToken").get("user_id").getAsInt();
        int profileId = id(req, "profileid");
        find("contractors", "company_id", profileId, "profile");
        JsonArray messages = new JsonArray();
        for (JsonElement e : list("messages")) {
            JsonObject message = e.getAsJsonObject();
            int sender = message.get("sender_id").getAsInt();
            int receiver = message.get("receiver_id").getAsInt();
            if ((sender == userId && receiver == profileId) || (sender == profileId && receiver == userId)) {
                messages.add(message.deepCopy());
                if (sender == profileId) {
                    message.addProperty("read", true);
                }
            }
        }
        JsonObject reply = reply(0, "");
        reply.add("messages", messages);
        return reply;
    }

    private JsonObject sendMessage(JsonObject req) {
        int userId = user(req, "authToken").get("user_id").getAsInt();
        int profileId = id(req, "id");
        find("contractors", "company_id", profileId, "profile");
        if (str(req, "messageTxt").trim().isEmpty()) {
            throw new ApiError("The message is empty");
        }
        JsonObject message = new JsonObject();
        message.addProperty("sender_id", userId);
        message.addProperty("receiver_id", profileId);
        message.addProperty("message_text", str(req, "messageTxt"));
        message.addProperty("time_sent", now());
        message.addProperty("read", false);
        list("messages").add(message);
        return reply(0, "Message sent");
    }

    private JsonObject newMessages(JsonObject req) {
        int userId = user(req, "authToken").get("user_id").getAsInt();
        JsonArray messages = new JsonArray();
        for (JsonElement e : list("messages")) {
            JsonObject message = e.getAsJsonObject();
            if (message.get("receiver_id").getAsInt() == userId && !message.get("read").getAsBoolean()) {
                messages.add(message.deepCopy());
            }
        }
        JsonObject reply = reply(0, "");
        reply.add("messages", messages);
        return reply;
    }

    // --- addresses, jobs, payments ---

    private JsonObject addresses(String action, JsonObject req) {
        int userId = user(req, "token").get("user_id").getAsInt();
        String message = "";
        if (action.equals("registernewaddress")) {
            addAddress(userId, req);
            message = "Address added";
        } else if (action.equals("updateaddress") || action.equals("deleteaddress")) {
            JsonObject address = find("addresses", "address_id", id(req, "addressID"), "address");
            if (address.get("user_id").getAsInt() != userId) {
                throw new ApiError("Unknown address");
            }
            if (action.equals("updateaddress")) {
                setAddress(address, req);
                message = "Address updated";
            } else {
                list("addresses").remove(address);
                message = "Address deleted";
            }
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : list("addresses")) {
            if (e.getAsJsonObject().get("user_id").getAsInt() == userId) {
                data.add(e);
            }
        }
        return withData(reply(0, message), data);
    }

    private void addAddress(int userId, JsonObject req) {
        JsonObject address = new JsonObject();
        address.addProperty("address_id", nextId++);
        address.addProperty("user_id", userId);
        setAddress(address, req);
        list("addresses").add(address);
    }

    private static void setAddress(JsonObject address, JsonObject req) {
        try {
            address.addProperty("address_lat", Double.parseDouble(str(req, "addressLat")));
            address.addProperty("address_lng", Double.parseDouble(str(req, "addressLng")));
        } catch (NumberFormatException e) {
            throw new ApiError("The address has no position");
        }
        address.addProperty("address_google_street_address", str(req, "addressGoogleStreetAddress"));
        address.addProperty("address_additional_info", str(req, "addressAdditionalInfo"));
        address.addProperty("address_postal_code", str(req, "addressPostalCode"));
    }

    private JsonObject insertJob(JsonObject req) {
        int userId = user(req, "token").get("user_id").getAsInt();
        JsonObject category = find("categories", "category_id", id(req, "jobCategoryID"), "category");
        int subcategoryId = id(req, "jobSubcategoryID");
        boolean known = false;
        for (JsonElement sub : category.getAsJsonArray("subcategories")) {
            known |= sub.getAsJsonObject().get("subcategory_id").getAsInt() == subcategoryId;
        }
        if (!known) {
            throw new ApiError("Unknown subcategory");
        }
        JsonObject job = req.deepCopy();
        job.remove("action");
        job.remove("token");
        job.addProperty("job_id", nextId++);
        job.addProperty("user_id", userId);
        list("jobs").add(job);
        int offered = 0;
        for (JsonElement e : list("contractors")) {
            for (JsonElement sub : e.getAsJsonObject().getAsJsonArray("subcategories")) {
                if (sub.getAsInt() == subcategoryId) {
                    offered++;
                }
            }
        }
        if (offered > 0) {
            return reply(0, "Your request was sent to " + offered + " contractor(s)");
        }
        JsonObject reply = reply(55, "No contractor offers this service yet. We will let you know when one does.");
        reply.add("jobID", job.get("job_id"));
        return reply;
    }

    private JsonObject sendNoContractorsMail(JsonObject req) {
        JsonObject job = find("jobs", "job_id", id(req, "jobID"), "job");
        JsonObject mail = new JsonObject();
        mail.add("job_id", job.get("job_id"));
        mail.addProperty("sent", now());
        list("mails").add(mail);
        return reply(0, "Mail sent");
    }

    private JsonObject payments(JsonObject req) {
        int userId = user(req, "token").get("user_id").getAsInt();
        JsonArray data = new JsonArray();
        for (JsonElement e : list("payments")) {
            if (e.getAsJsonObject().get("paymentUserID").getAsInt() == userId) {
                data.add(e);
            }
        }
        return withData(reply(0, ""), data);
    }
}
