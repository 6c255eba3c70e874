// Stand-in for the app's backend, which can't be had: see the class comment below and README.md.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.arr;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.format;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.str;

/** Stand-in for the app's backend: the REST routes (part of StubServer): accounts, outlets, surveys, prospects, points, retailer. */
public class Api {
    static final int EMPLOYEE_CATEGORY = 4219, OTHER_CATEGORY = 4220;
    private static final String DISPLAY = "dd MMM yyyy hh:mm a";
    private static final List<String> RETAILER_ROUTES = Arrays.asList("coolerimage/save", "info/coolerstatus", "oossku/detail",
            "products/list", "order/add", "order/list", "order/details");
    private final StubServer s;
    private final Random random = new Random();
    /** token -> e-mail of the logged-in user */
    public final Map<String, String> tokens = new HashMap<>();
    /** e-mail (lower case) -> OTP of a pending password reset */
    public final Map<String, Integer> pendingResets = new HashMap<>();
    public final List<JsonObject> surveys = new ArrayList<>(), prospects = new ArrayList<>(), orders = new ArrayList<>(),
            coolerImages = new ArrayList<>();
    /** locationId -> time of its last change, for LastSentOn */
    private final Map<Integer, Long> changed = new HashMap<>();

    Api(StubServer s) {
        this.s = s;
    }

    void reset() {
        tokens.clear();
        pendingResets.clear();
        surveys.clear();
        prospects.clear();
        orders.clear();
        coolerImages.clear();
        changed.clear();
        List<JsonObject> ledger = list(s.data, "ledger");
        for (int i = 0; i < ledger.size(); i++) {
            JsonObject e = ledger.get(i);
            long at = parse("yyyy-MM-dd HH:mm:ss", str(e, "createdOn"), 0);
            entry(e, i + 1, user(str(e, "email")), at);
        }
    }

    Object call(String ws, boolean v2, StubServer.Req r) {
        switch (ws) {
            case "user/login":
                return login(r);
            case "user/registration":
                return register(r);
            case "user/forgotpassword":
                return forgotPassword(r);
            case "user/resetpassword":
                return resetPassword(r);
            case "info/app":
                return ok("developerAppVersion", str(app(), "developerAppVersion"), "developerAppURL", str(app(), "developerAppURL"));
        }
        String token = r.get("authToken");
        JsonObject u = user(tokens.get(token));
        if (u == null) {
            return fail("Token not valid");
        }
        String email = str(u, "email");
        switch (ws) {
            case "user/home":
                return v2 ? loginReply(u, token, r) : home(u, r);
            case "user/profile":
                return header(u, ok());
            case "user/logout":
                tokens.remove(token);
                return ok("message", "You have been logged out");
            case "user/badgelist":
                return badges(u, r.get("isRemaining").equalsIgnoreCase("true"));
            case "user/update":
                return update(u, r);
            case "user/removeprofilepicture":
                u.addProperty("profileImageURL", "");
                return ok("message", "Profile picture removed");
            case "info/location":
                return ok("locations", byTag(u, r));
            case "location/search":
                return ok("locations", search(u, r));
            case "upload/locationimage":
                return uploadLocationImage(u, r);
            case "location/images": {
                JsonObject outlet = outlet(r.getInt("LocationId", 0));
                return outlet == null ? fail("Outlet not found") : ok("locationImages", arr(outlet, "locationImages"));
            }
            case "survey/question":
                return surveyQuestions(r.getInt("typeId", 0), r.getInt("CategoryId", category(u)));
            case "survey/save":
                return saveSurvey(u, r);
            case "survey/list":
                return surveyList(email);
            case "survey/detail":
                return surveyDetail(email, r.getInt("surveyId", 0));
            case "prospect/save":
                return saveProspect(u, r);
            case "prospect/list":
                return prospectList(email);
            case "prospect/detail":
                return prospectDetail(email, r.getInt("prospectId", 0));
            case "points/list": {
                JsonArray records = new JsonArray();
                for (JsonObject e : list(s.data, "ledger")) {
                    if (email.equalsIgnoreCase(str(e, "email"))) {
                        JsonObject row = e.deepCopy();
                        row.remove("email");
                        records.add(row);
                    }
                }
                return ok("records", reversed(records));
            }
        }
        if (ws.equals("info/getleaderboard")) {
            return ok("data", leaderboard());
        }
        // Retailer routes: the outlet is the one sent, else the user's own.
        String code = r.get("outletCode");
        JsonObject outlet = outletByCode(code.isEmpty() || code.equals("null") ? str(u, "outletCode") : code);
        if (outlet == null) {
            return RETAILER_ROUTES.contains(ws) ? fail("Outlet not found") : null;
        }
        switch (ws) {
            case "coolerimage/save":
                return saveCoolerImage(outlet, r);
            case "info/coolerstatus":
                return s.devices.coolerStatus(outlet);
            case "oossku/detail":
                return outOfStock(outlet);
            case "products/list":
                return products(outlet);
            case "order/add":
                return addOrder(u, outlet, r);
            case "order/list":
                return orderList(outlet);
            case "order/details":
                return orderDetails(outlet, r.getInt("consumerOrderId", 0));
        }
        return null;
    }

    // ---- accounts

    private JsonObject login(StubServer.Req r) {
        JsonObject u = user(r.get("Email"));
        if (u == null || !str(u, "password").equals(r.get("Password"))) {
            return fail("Invalid e-mail or password");
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        tokens.put(token, str(u, "email"));
        if (!r.get("language").isEmpty()) {
            u.addProperty("language", r.get("language"));
        }
        u.addProperty("appInfo", r.get("AppInfo"));
        return loginReply(u, token, r);
    }

    /** The login shape (also user/home V2). */
    private JsonObject loginReply(JsonObject u, String token, StubServer.Req r) {
        String role = str(u, "role");
        boolean retailer = role.equals("retailer");
        JsonObject o = ok("authToken", token, "userName", str(u, "email"), "primaryEmail", str(u, "email"),
                "isEmployee", role.equals("employee"), "isRetailer", retailer, "birthDate", str(u, "birthDate"),
                "contactNumber", str(u, "contactNumber"), "language", str(u, "language"), "outletCode", str(u, "outletCode"),
                "userRank", retailer ? rank(outletByCode(str(u, "outletCode"))) : null,
                "TermsAndConditionsUrl", r.base + "/pages/terms", "PrivacyPolicyUrl", r.base + "/pages/privacy",
                "HelpLinkUrl", r.base + "/pages/help");
        for (Map.Entry<String, JsonElement> e : app().entrySet()) {
            o.add(e.getKey(), u.has(e.getKey()) ? u.get(e.getKey()) : e.getValue());
        }
        return header(u, o);
    }

    /** Name, photo, points and achievement level, as login, home and profile carry them. */
    private JsonObject header(JsonObject u, JsonObject o) {
        int total = points(str(u, "email"));
        String level = "Start", next = "";
        int toNext = 0;
        for (JsonObject tier : tiers(u)) {
            if (total >= num(tier, "points")) {
                level = str(tier, "badges");
            } else if (next.isEmpty()) {
                next = str(tier, "badges");
                toNext = num(tier, "points") - total;
            }
        }
        o.addProperty("firstName", str(u, "firstName"));
        o.addProperty("lastName", str(u, "lastName"));
        o.addProperty("profileImageURL", str(u, "profileImageURL"));
        o.addProperty("totalPoints", total);
        o.addProperty("achievementLevel", level);
        o.addProperty("achievementLevelURL", "");
        o.addProperty("nextAchievementLevel", next);
        o.addProperty("nextAchievementLevelURL", "");
        o.addProperty("pointsToNextAchievementLevel", toNext);
        return o;
    }

    /** The badge tiers with each one's points: still to earn (isRemaining "true") or in all. */
    private JsonObject badges(JsonObject u, boolean remaining) {
        int total = remaining ? points(str(u, "email")) : 0;
        JsonArray records = new JsonArray();
        records.add(obj("badges", "Start", "pointsToAchieve", 0));
        for (JsonObject tier : tiers(u)) {
            records.add(obj("badges", str(tier, "badges"), "pointsToAchieve", Math.max(0, num(tier, "points") - total)));
        }
        return header(u, ok("records", records));
    }

    private JsonObject register(StubServer.Req r) {
        String email = r.get("PrimaryEmail").isEmpty() ? r.get("UserName") : r.get("PrimaryEmail");
        if (email.isEmpty() || r.get("Password").isEmpty()) {
            return fail("E-mail and password are required");
        }
        if (user(email) != null) {
            return fail("This e-mail is already registered");
        }
        int id = 0;
        for (JsonObject u : list(s.data, "users")) {
            id = Math.max(id, num(u, "id"));
        }
        byte[] photo = r.files.get("file");
        s.data.getAsJsonArray("users").add(obj("id", id + 1, "email", email, "password", r.get("Password"),
                "firstName", r.get("FirstName"), "lastName", r.get("LastName"), "role", "consumer",
                "language", r.get("language"), "profileImageURL", photo == null ? "" : s.store(r, photo, "jpg")));
        return ok("message", "Registration successful. Please log in.");
    }

    private JsonObject forgotPassword(StubServer.Req r) {
        JsonObject u = user(r.get("Email"));
        if (u == null) {
            return fail("No account with this e-mail");
        }
        int otp = 100000 + random.nextInt(900000);
        pendingResets.put(str(u, "email").toLowerCase(Locale.ROOT), otp);
        return ok("message", "An OTP has been sent to " + str(u, "email"), "otpPassword", otp);
    }

    private JsonObject resetPassword(StubServer.Req r) {
        JsonObject u = user(r.get("Email"));
        if (u == null || pendingResets.remove(str(u, "email").toLowerCase(Locale.ROOT)) == null) {
            return fail("No password reset was requested for this e-mail");
        }
        u.addProperty("password", r.get("Password"));
        tokens.values().removeIf(e -> e.equalsIgnoreCase(str(u, "email")));
        return ok("message", "Your password has been reset. Please log in.");
    }

    private JsonObject update(JsonObject u, StubServer.Req r) {
        byte[] photo = r.files.get("file");
        if (photo != null) {
            u.addProperty("profileImageURL", s.store(r, photo, "jpg"));
        }
        for (String k : new String[]{"firstName", "lastName"}) {
            if (r.fields.containsKey(k.toLowerCase(Locale.ROOT))) {
                u.addProperty(k, r.get(k));
            }
        }
        if (!r.get("Password").isEmpty()) {
            u.addProperty("password", r.get("Password"));
            return ok("message", "Your password has been changed");
        }
        return ok("message", "Profile updated");
    }

    // ---- outlets

    private JsonObject home(JsonObject u, StubServer.Req r) {
        long now = System.currentTimeMillis();
        long since = -1;
        try {
            since = Long.parseLong(r.get("LastSentOn"));
        } catch (NumberFormatException ignored) {
        }
        List<JsonObject> all = sorted(list(s.data, "outlets"), r.getDouble("Latitude"), r.getDouble("Longitude"));
        Set<JsonObject> rows = new LinkedHashSet<>(page(all, r.getInt("pageNo", 1)));
        // A later page also carries the outlets changed since the last answer.
        for (JsonObject o : all) {
            Long t = changed.get(num(o, "locationId"));
            if (since >= 0 && t != null && t > since) {
                rows.add(o);
            }
        }
        JsonArray locations = new JsonArray();
        Set<Integer> types = new LinkedHashSet<>();
        for (JsonObject o : rows) {
            locations.add(location(o, u));
        }
        for (JsonObject o : all) {
            types.add(num(o, "surveyTypeId"));
        }
        JsonArray questions = new JsonArray();
        for (int type : types) {
            JsonObject t = surveyType(type);
            if (t != null && parse("yyyy-MM-dd HH:mm:ss", str(t, "modifiedOn"), 0) > since) {
                questions.add(surveyQuestions(type, category(u)));
            }
        }
        return header(u, ok("updatedLastSentOn", String.valueOf(now), "locations", locations, "surveyQuestions", questions));
    }

    private JsonArray byTag(JsonObject u, StubServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list(s.data, "outlets")) {
            boolean hit = r.get("IsByTagId").equals("1")
                    ? arr(o, "tagIds").toString().toUpperCase(Locale.ROOT).contains("\"" + r.get("TagId").toUpperCase(Locale.ROOT) + "\"")
                    : str(o, "locationCode").equalsIgnoreCase(r.get("OutletCode"));
            if (hit) {
                out.add(location(o, u));
            }
        }
        return out;
    }

    private JsonArray search(JsonObject u, StubServer.Req r) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : list(s.data, "outlets")) {
            String address = str(o, "streetAddress") + " " + str(o, "city") + " " + str(o, "state") + " " + str(o, "country");
            if (has(str(o, "locationName"), r.get("LocationName")) && has(str(o, "locationCode"), r.get("OutletCode"))
                    && has(address, r.get("Address")) && has(str(o, "postalCode"), r.get("PostalCode"))
                    && has(str(o, "locationSalesRep"), r.get("SalesRep"))) {
                hits.add(o);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : page(sorted(hits, r.getDouble("Latitude"), r.getDouble("Longitude")), r.getInt("PageNo", 1))) {
            out.add(location(o, u));
        }
        return out;
    }

    private static boolean has(String text, String filter) {
        return text.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT));
    }

    /** By distance from the given point, or by id when there is no fix ("0.0"). */
    private static List<JsonObject> sorted(List<JsonObject> outlets, double lat, double lng) {
        List<JsonObject> out = new ArrayList<>(outlets);
        if (lat == 0 && lng == 0) {
            out.sort(Comparator.comparingInt(o -> num(o, "locationId")));
        } else {
            out.sort(Comparator.comparingDouble(o -> distance(lat, lng, o)));
        }
        return out;
    }

    private List<JsonObject> page(List<JsonObject> all, int pageNo) {
        int size = num(s.data, "pageSize");
        int from = Math.max(0, (pageNo - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    static double distance(double lat, double lng, JsonObject o) {
        double dLat = Math.toRadians(o.get("latitude").getAsDouble() - lat);
        double dLng = Math.toRadians(o.get("longitude").getAsDouble() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(o.get("latitude").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742000 * Math.asin(Math.sqrt(a));
    }

    /** An outlet as the app's LocationModel reads it, with the survey state of this user. */
    private JsonObject location(JsonObject outlet, JsonObject u) {
        JsonObject o = outlet.deepCopy();
        o.remove("tagIds");
        int id = num(o, "locationId");
        JsonObject last = null, mine = null;
        for (JsonObject sv : surveys) {
            if (num(sv, "locationId") == id) {
                last = sv;
                mine = str(sv, "email").equalsIgnoreCase(str(u, "email")) ? sv : mine;
            }
        }
        long from = mine == null ? 0 : mine.get("at").getAsLong() + num(s.data, "feedbackCooldownHours") * 3600000L;
        o.addProperty("lastSurvey", last == null ? "" : format(DISPLAY, last.get("at").getAsLong()));
        o.addProperty("lastSurveyPoints", last == null ? 0 : num(last, "points"));
        o.addProperty("isFeedbackAvailable", num(o, "surveyTypeId") != 0);
        o.addProperty("feedbackAvailableFrom", from > System.currentTimeMillis() ? format(DISPLAY, from) : "");
        arr(o, "locationImages");
        return o;
    }

    private JsonObject uploadLocationImage(JsonObject u, StubServer.Req r) {
        JsonObject outlet = outlet(r.getInt("locationId", 0));
        byte[] file = r.files.get("file");
        if (outlet == null || file == null) {
            return fail(outlet == null ? "Outlet not found" : "No image received");
        }
        String url = s.store(r, file, "jpg");
        if (r.get("isMainImage").equalsIgnoreCase("true")) {
            outlet.addProperty("locationLogoUrl", url);
        } else {
            String name = url.substring(url.lastIndexOf('/') + 1);
            JsonArray images = arr(outlet, "locationImages");
            images.add(obj("locationImageId", images.size() + 1, "locationId", num(outlet, "locationId"), "filename", name,
                    "storedFilename", name, "username", str(u, "email"), "locationImageUrl", url, "fileExt", ".jpg"));
        }
        changed.put(num(outlet, "locationId"), System.currentTimeMillis());
        return ok("message", "Image uploaded");
    }

    /** Reverse geocoding (Google's JSON shape) from the nearest outlet's address. */
    JsonObject geocode(String latlng) {
        String[] p = latlng.split(",");
        JsonObject best = null;
        try {
            double lat = Double.parseDouble(p[0]), lng = Double.parseDouble(p[1]);
            for (JsonObject o : list(s.data, "outlets")) {
                best = best == null || distance(lat, lng, o) < distance(lat, lng, best) ? o : best;
            }
        } catch (RuntimeException e) {
            return obj("results", new JsonArray(), "status", "INVALID_REQUEST");
        }
        if (best == null) {
            return obj("results", new JsonArray(), "status", "ZERO_RESULTS");
        }
        String address = str(best, "streetAddress") + ", " + str(best, "city") + ", " + str(best, "state") + " "
                + str(best, "postalCode") + ", " + str(best, "country");
        // One result is built, with only formatted_address and geometry, from the nearest outlet
        // however far away it is. Google's reverse geocoding gives each result address_components,
        // place_id and types as well, and can return several results.
        JsonArray results = new JsonArray();
        results.add(obj("formatted_address", address, "geometry", obj("location", obj("lat", best.get("latitude"),
                "lng", best.get("longitude")), "location_type", "ROOFTOP")));
        return obj("results", results, "status", "OK");
    }

    // ---- surveys and prospects

    /** A survey type for one user category: grouped (feedback) and flat (prospect), with the opportunity types. */
    private JsonObject surveyQuestions(int type, int category) {
        JsonObject t = surveyType(type);
        if (t == null) {
            return fail("Survey not found");
        }
        JsonArray groups = new JsonArray(), flat = new JsonArray();
        for (JsonObject c : list(t, "categories")) {
            if (!arr(c, "userCategories").toString().matches(".*\\b" + category + "\\b.*")) {
                continue;
            }
            JsonArray questions = new JsonArray();
            for (JsonObject q : list(c, "questions")) {
                JsonObject copy = q.deepCopy();
                copy.addProperty("surveyTypeId", type);
                copy.addProperty("surveyTypeModifiedOn", str(t, "modifiedOn"));
                questions.add(copy);
                flat.add(copy);
            }
            groups.add(obj("questionCategory", str(c, "questionCategory"), "question", questions));
        }
        return ok("surveyTypeId", type, "surveyQuestionCategoryModel", groups, "surveyQuestion", flat,
                "opportunityTypeModel", s.data.get("opportunityTypes"));
    }

    private JsonObject saveSurvey(JsonObject u, StubServer.Req r) {
        JsonObject outlet = outlet(r.getInt("locationId", 0));
        if (outlet == null) {
            return fail("Outlet not found");
        }
        JsonArray answers = array(r.get("surveyDetail")), issues = array(r.get("opportunityDetail"));
        Pattern part = Pattern.compile("(question|file)_(\\d+)_\\d+");
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            Matcher m = part.matcher(f.getKey());
            JsonArray target = m.matches() ? (m.group(1).equals("question") ? answers : issues) : null;
            int i = target == null ? -1 : Integer.parseInt(m.group(2)) - 1;
            if (i >= 0 && i < target.size()) {
                arr(target.get(i).getAsJsonObject(), "images").add(s.store(r, f.getValue(), "jpg"));
            }
        }
        int points = num(s.data.getAsJsonObject("points"), "survey");
        long at = parse("yyyy-MM-dd HH:mm:ss.SSS", r.get("surveyDateTime"), System.currentTimeMillis());
        surveys.add(obj("surveyId", surveys.size() + 1, "email", str(u, "email"), "locationId", num(outlet, "locationId"),
                "surveyTypeId", r.getInt("surveyTypeId", num(outlet, "surveyTypeId")), "at", at,
                "overAllFeedbackId", r.getInt("overAllFeedback", 3205), "points", points, "answers", answers,
                "opportunities", issues, "QRCodeSearch", r.get("QRCodeSearch"), "QRCodeCaptureTime", r.get("QRCodeCaptureTime"),
                "latitude", r.get("latitude"), "longitude", r.get("longitude")));
        award(u, num(outlet, "locationId"), points, 2, "Feedback", str(outlet, "locationName"));
        changed.put(num(outlet, "locationId"), System.currentTimeMillis());
        return ok("message", "Thank you for your feedback");
    }

    private JsonObject surveyList(String email) {
        JsonArray rows = new JsonArray();
        for (JsonObject sv : surveys) {
            JsonObject o = outlet(num(sv, "locationId"));
            if (str(sv, "email").equalsIgnoreCase(email)) {
                rows.add(obj("surveyId", num(sv, "surveyId"), "outletName", str(o, "locationName"), "street", str(o, "streetAddress"),
                        "city", str(o, "city"), "state", str(o, "state"), "country", str(o, "country"),
                        "surveyDateTime", format(DISPLAY, sv.get("at").getAsLong()), "overAllFeedbackId", num(sv, "overAllFeedbackId")));
            }
        }
        return ok("survey", reversed(rows));
    }

    private JsonObject surveyDetail(String email, int id) {
        JsonObject sv = id > 0 && id <= surveys.size() ? surveys.get(id - 1) : null;
        if (sv == null || !str(sv, "email").equalsIgnoreCase(email)) {
            return fail("Survey not found");
        }
        JsonArray details = new JsonArray(), issues = new JsonArray();
        for (JsonObject a : list(sv, "answers")) {
            JsonObject category = null, question = null;
            for (JsonObject c : list(surveyType(num(sv, "surveyTypeId")), "categories")) {
                for (JsonObject q : list(c, "questions")) {
                    if (num(q, "surveyQuestionId") == num(a, "SurveyQuestionId")) {
                        category = c;
                        question = q;
                    }
                }
            }
            details.add(obj("questionCategoryId", num(category, "questionCategoryId"), "questionCategory", str(category, "questionCategory"),
                    "question", str(question, "surveyQuestion"), "response", str(a, "Response"), "responseImage", arr(a, "images"),
                    "productImages", question == null ? new JsonArray() : arr(question, "productImages")));
        }
        List<JsonObject> opportunities = list(sv, "opportunities");
        for (int i = 0; i < opportunities.size(); i++) {
            JsonObject o = opportunities.get(i), type = null;
            for (JsonObject t : list(s.data, "opportunityTypes")) {
                type = num(t, "subTypeId") == num(o, "SubOpportunityTypeId") ? t : type;
            }
            JsonArray images = new JsonArray();
            for (JsonElement url : arr(o, "images")) {
                images.add(obj("locationImageUrl", url));
            }
            issues.add(obj("opportunityId", i + 1, "opportunityTypeId", num(o, "OpportunityTypeId"),
                    "subOpportunityTypeId", num(o, "SubOpportunityTypeId"), "note", str(o, "Note"), "surveyId", id,
                    "opportunityType", str(type, "type"), "subOpportunityType", str(type, "subType"),
                    "imageCount", images.size(), "locationImages", images));
        }
        return ok("surveyDetail", details, "opportunityDetail", issues);
    }

    private JsonObject saveProspect(JsonObject u, StubServer.Req r) {
        JsonArray answers = new JsonArray(), images = new JsonArray();
        for (JsonElement a : array(r.get("prospectDetail"))) {
            answers.add(obj("index", num(a.getAsJsonObject(), "SurveyQuestionId"), "response", str(a.getAsJsonObject(), "Response")));
        }
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            if (f.getKey().matches("file\\d*")) {
                images.add(s.store(r, f.getValue(), "jpg"));
            }
        }
        long at = parse("yyyy-MM-dd HH:mm:ss.SSS", r.get("prospectDateTime"), System.currentTimeMillis());
        String name = r.get("outletName");
        prospects.add(obj("prospectId", prospects.size() + 1, "email", str(u, "email"), "category", category(u), "outletName", name,
                "contactName", r.get("contactName"), "contactNumber", r.get("contactNumber"), "contactAddress", r.get("contactAddress"),
                "note", r.get("note"), "prospectDateTime", format("yyyyMMddHHmmssSSS", at), "prospectImage", images,
                "answers", answers, "prospectDetail", r.get("prospectDetail"), "latitude", r.get("Latitude"), "longitude", r.get("Longitude")));
        award(u, 0, num(s.data.getAsJsonObject("points"), "prospect"), 3, "Prospect", name);
        return ok("message", "Prospect saved");
    }

    private JsonObject prospectList(String email) {
        JsonArray rows = new JsonArray();
        for (JsonObject p : prospects) {
            if (str(p, "email").equalsIgnoreCase(email)) {
                JsonObject row = new JsonObject();
                for (String k : new String[]{"prospectId", "outletName", "contactName", "contactNumber", "contactAddress", "note",
                        "prospectDateTime", "prospectImage"}) {
                    row.add(k, p.get(k));
                }
                rows.add(row);
            }
        }
        return ok("prospects", reversed(rows));
    }

    private JsonObject prospectDetail(String email, int id) {
        JsonObject p = id > 0 && id <= prospects.size() ? prospects.get(id - 1) : null;
        if (p == null || !str(p, "email").equalsIgnoreCase(email)) {
            return fail("Prospect not found");
        }
        // The app sends each answer under the question's position in the list it was given.
        JsonArray questions = surveyQuestions(4196, num(p, "category")).getAsJsonArray("surveyQuestion"), rows = new JsonArray();
        for (JsonObject a : list(p, "answers")) {
            int i = num(a, "index");
            rows.add(obj("question", i < questions.size() ? str(questions.get(i).getAsJsonObject(), "surveyQuestion") : "",
                    "response", str(a, "response")));
        }
        return ok("prospectDetail", rows);
    }

    // ---- points

    private void award(JsonObject u, int locationId, int points, int reasonId, String reason, String note) {
        JsonArray ledger = s.data.getAsJsonArray("ledger");
        ledger.add(entry(obj("email", str(u, "email"), "locationId", locationId, "points", points, "reasonId", reasonId,
                "reason", reason, "note", note), ledger.size() + 1, u, System.currentTimeMillis()));
    }

    /** Completes a ledger row to the app's EarningsPointsModel keys. */
    private JsonObject entry(JsonObject e, int id, JsonObject u, long at) {
        e.addProperty("consumerLoyaltyPointId", id);
        e.addProperty("consumerId", num(u, "id"));
        e.addProperty("createdOn", format("yyyy-MM-dd'T'HH:mm:ss", at));
        e.addProperty("formatedCreatedOn", format("dd MMM yyyy", at));
        e.addProperty("locationName", str(outlet(num(e, "locationId")), "locationName"));
        return e;
    }

    private int points(String email) {
        int total = 0;
        for (JsonObject e : list(s.data, "ledger")) {
            total += email.equalsIgnoreCase(str(e, "email")) ? num(e, "points") : 0;
        }
        return total;
    }

    /** Outlets ranked by the points earned at them. */
    private JsonArray leaderboard() {
        Map<Integer, Integer> byOutlet = new HashMap<>();
        for (JsonObject e : list(s.data, "ledger")) {
            if (outlet(num(e, "locationId")) != null) {
                byOutlet.merge(num(e, "locationId"), num(e, "points"), Integer::sum);
            }
        }
        List<Map.Entry<Integer, Integer>> ranked = new ArrayList<>(byOutlet.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray rows = new JsonArray();
        for (int i = 0; i < ranked.size() && i < 10; i++) {
            JsonObject o = outlet(ranked.get(i).getKey());
            rows.add(obj("leaderId", "", "imageUrl", str(o, "locationLogoUrl"), "locationName", str(o, "locationName"),
                    "rank", i + 1, "points", ranked.get(i).getValue()));
        }
        return rows;
    }

    private Integer rank(JsonObject outlet) {
        JsonArray board = leaderboard();
        for (int i = 0; i < board.size(); i++) {
            if (str(board.get(i).getAsJsonObject(), "locationName").equals(str(outlet, "locationName"))) {
                return i + 1;
            }
        }
        return null;
    }

    // ---- retailer

    private JsonObject saveCoolerImage(JsonObject outlet, StubServer.Req r) {
        byte[] file = r.files.get("file");
        if (file == null) {
            return fail("No image received");
        }
        coolerImages.add(obj("outletCode", str(outlet, "locationCode"), "url", s.store(r, file, "jpg"), "at", System.currentTimeMillis()));
        return ok("message", "Cooler image saved");
    }

    /** The outlet's products (locationProducts joined with products). */
    List<JsonObject> stock(JsonObject outlet) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject lp : list(s.data, "locationProducts")) {
            if (num(lp, "locationId") == num(outlet, "locationId")) {
                JsonObject row = lp.deepCopy();
                for (JsonObject p : list(s.data, "products")) {
                    if (num(p, "productId") == num(lp, "productId")) {
                        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
                            row.add(e.getKey(), e.getValue());
                        }
                    }
                }
                out.add(row);
            }
        }
        return out;
    }

    private JsonObject outOfStock(JsonObject outlet) {
        JsonArray rows = new JsonArray();
        for (JsonObject p : stock(outlet)) {
            if (num(p, "stock") <= 0) {
                rows.add(obj("product", obj("id", num(p, "productId"), "name", str(p, "productName"), "thumbnail", str(p, "thumbnailUrl"))));
            }
        }
        return ok("stockDetail", obj("outOfStock", rows));
    }

    private JsonObject products(JsonObject outlet) {
        JsonArray rows = new JsonArray();
        for (JsonObject p : stock(outlet)) {
            rows.add(row(p, "locationProductId", "locationId", "productName", "price", "productCategoryId", "productCategory",
                    "productCategoryColor", "productId", "productCategoryThumbnailUrl", "thumbnailUrl"));
        }
        return ok("products", rows);
    }

    private JsonObject addOrder(JsonObject u, JsonObject outlet, StubServer.Req r) {
        JsonArray lines = new JsonArray();
        int amount = 0;
        for (JsonObject item : objects(array(r.get("products")))) {
            JsonObject product = null;
            for (JsonObject p : stock(outlet)) {
                product = num(p, "locationProductId") == num(item, "LocationProductId") ? p : product;
            }
            if (product == null || num(item, "Quantity") <= 0) {
                return fail("Product " + num(item, "LocationProductId") + " can't be ordered at this outlet");
            }
            product.addProperty("quantity", num(item, "Quantity"));
            lines.add(product);
            amount += num(item, "Quantity") * num(product, "price");
        }
        if (lines.size() == 0) {
            return fail("Your cart is empty");
        }
        // Ordered goods are delivered to the outlet's stock.
        for (JsonObject lp : list(s.data, "locationProducts")) {
            for (JsonObject line : objects(lines)) {
                if (num(lp, "locationProductId") == num(line, "locationProductId")) {
                    lp.addProperty("stock", num(lp, "stock") + num(line, "quantity"));
                }
            }
        }
        long now = System.currentTimeMillis();
        String number = String.format(Locale.US, "ORD%05d", orders.size() + 1);
        orders.add(obj("consumerOrderId", orders.size() + 1, "locationId", num(outlet, "locationId"), "consumerId", num(u, "id"),
                "orderDate", format("yyyy-MM-dd HH:mm:ss", now), "formattedOrderDate", format("dd MMM yyyy", now),
                "orderNumber", number, "amount", amount, "status", "Placed", "lines", lines));
        award(u, num(outlet, "locationId"), amount * num(s.data.getAsJsonObject("points"), "orderPer100") / 100, 4, "Order", number);
        return ok("message", "Order " + number + " placed");
    }

    private JsonObject orderList(JsonObject outlet) {
        JsonArray rows = new JsonArray();
        for (JsonObject o : orders) {
            if (num(o, "locationId") == num(outlet, "locationId")) {
                rows.add(row(o, "consumerOrderId", "locationId", "consumerId", "orderDate", "formattedOrderDate", "orderNumber", "amount", "status"));
            }
        }
        return ok("orders", reversed(rows));
    }

    private JsonObject orderDetails(JsonObject outlet, int id) {
        JsonObject o = id > 0 && id <= orders.size() ? orders.get(id - 1) : null;
        if (o == null || num(o, "locationId") != num(outlet, "locationId")) {
            return fail("Order not found");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject p : list(o, "lines")) {
            rows.add(row(p, "locationProductId", "productName", "productCategoryId", "productCategory", "quantity", "price", "productId",
                    "productCategoryThumbnailUrl", "thumbnailUrl"));
        }
        return ok("products", rows);
    }

    /** A positional row, as the app's org.json parsers read them. */
    private static JsonArray row(JsonObject o, String... keys) {
        JsonArray a = new JsonArray();
        for (String k : keys) {
            a.add(o.get(k));
        }
        return a;
    }

    // ---- lookups

    private JsonObject app() {
        return s.data.getAsJsonObject("app");
    }

    JsonObject user(String email) {
        for (JsonObject u : list(s.data, "users")) {
            if (email != null && str(u, "email").equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private static int category(JsonObject u) {
        return str(u, "role").equals("employee") ? EMPLOYEE_CATEGORY : OTHER_CATEGORY;
    }

    private List<JsonObject> tiers(JsonObject u) {
        return list(s.data.getAsJsonObject("tiers"), str(u, "role").equals("retailer") ? "retailer" : "other");
    }

    JsonObject outlet(int id) {
        for (JsonObject o : list(s.data, "outlets")) {
            if (num(o, "locationId") == id) {
                return o;
            }
        }
        return null;
    }

    JsonObject outletByCode(String code) {
        for (JsonObject o : list(s.data, "outlets")) {
            if (str(o, "locationCode").equalsIgnoreCase(code)) {
                return o;
            }
        }
        return null;
    }

    private JsonObject surveyType(int id) {
        for (JsonObject t : list(s.data, "surveyTypes")) {
            if (num(t, "surveyTypeId") == id) {
                return t;
            }
        }
        return null;
    }

    static List<JsonObject> list(JsonObject o, String k) {
        return o == null ? new ArrayList<>() : objects(arr(o, k));
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            if (e.isJsonObject()) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static JsonArray array(String json) {
        try {
            JsonElement e = new JsonParser().parse(json);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static JsonArray reversed(JsonArray a) {
        JsonArray out = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) {
            out.add(a.get(i));
        }
        return out;
    }

    static long parse(String pattern, String text, long fallback) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return fallback;
        }
    }
}
