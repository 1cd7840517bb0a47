// Small working replacement for the quotes API server (https://quotes-api.example/api.php and
// https://quotes-admin.example/api.php), which cannot be reached here. It answers every action the
// app posts, as multipart forms, from an in-memory store seeded from stubs/data/seed.json, and
// serves the quote images (plain one-colour placeholders, or the uploaded files) itself.
// Point the app at it with the system property quotes.api.server=http://127.0.0.1:PORT.
package quotesapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class StubApiServer {
    static final int PAGE_SIZE = 6;

    static class Quote {
        String id, catId, owner = "", image, text, bg, font, fontColor;
        int views, downloads, seedLikes;
        boolean featured, status = true;
        final Set<String> likedBy = new HashSet<>(), favouriteOf = new HashSet<>();

        boolean isText() {
            return text != null;
        }

        int likes() {
            return seedLikes + likedBy.size();
        }
    }

    static class User {
        String id, name, email, password, phone, type, image = "";
    }

    private final HttpServer server;
    private final Map<String, String[]> categories = new LinkedHashMap<>();
    private final Map<String, Quote> quotes = new LinkedHashMap<>();
    private final List<String[]> banners = new ArrayList<>();
    private final Map<String, List<String>> bannerQuotes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> imageColors = new HashMap<>();
    /** Reports as {quote id, user id, message}. */
    final List<String[]> reports = new ArrayList<>();
    private String privacyPolicy;
    private int nextId = 1;

    public StubApiServer(String seedFile) throws IOException, JSONException {
        seed(new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts on a free port of 127.0.0.1 and returns the address to give the app. */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(new StubApiServer(args.length > 0 ? args[0] : "stubs/data/seed.json").start());
    }

    private synchronized String newId() {
        return String.valueOf(nextId++);
    }

    private void seed(JSONObject seed) throws JSONException {
        privacyPolicy = seed.getString("privacy_policy");
        JSONArray cats = seed.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i);
            categories.put(c.getString("id"), new String[]{c.getString("name"), "cat" + c.getString("id")});
            imageColors.put("cat" + c.getString("id"), c.getString("color"));
        }
        JSONArray imageQuotes = seed.getJSONArray("image_quotes");
        for (int i = 0; i < imageQuotes.length(); i++) {
            JSONObject o = imageQuotes.getJSONObject(i);
            Quote q = seedQuote(o);
            q.image = "q" + q.id;
            q.featured = o.optBoolean("featured");
            imageColors.put(q.image, o.getString("color"));
        }
        JSONArray textQuotes = seed.getJSONArray("text_quotes");
        for (int i = 0; i < textQuotes.length(); i++) {
            JSONObject o = textQuotes.getJSONObject(i);
            Quote q = seedQuote(o);
            q.text = o.getString("text");
            q.bg = o.getString("bg");
            q.font = o.getString("font");
            q.fontColor = o.getString("color");
        }
        JSONArray bannerArray = seed.getJSONArray("banners");
        for (int i = 0; i < bannerArray.length(); i++) {
            JSONObject b = bannerArray.getJSONObject(i);
            String id = String.valueOf(i + 1);
            banners.add(new String[]{id, b.getString("name"), b.getString("description"), "banner" + id});
            imageColors.put("banner" + id, b.getString("color"));
            List<String> ids = new ArrayList<>();
            for (int j = 0; j < b.getJSONArray("quotes").length(); j++) ids.add(b.getJSONArray("quotes").getString(j));
            bannerQuotes.put(id, ids);
        }
    }

    private Quote seedQuote(JSONObject o) throws JSONException {
        Quote q = new Quote();
        q.id = newId();
        q.catId = o.getString("cat");
        q.seedLikes = o.getInt("likes");
        q.views = o.getInt("views");
        quotes.put(q.id, q);
        return q;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                byte[] png = image(path.substring("/images/".length()).replace(".png", ""));
                send(exchange, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
                return;
            }
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readMultipart(exchange, form, files);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
            Object answer;
            synchronized (this) {
                answer = answer(form, files, base);
            }
            send(exchange, 200, "application/json", new JSONObject().put("QUOTES_DIARY", answer)
                    .toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads the form fields and files of a multipart/form-data body. */
    static void readMultipart(HttpExchange exchange, Map<String, String> form, Map<String, byte[]> files) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (type == null || !type.contains("boundary=")) return;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt < 0) continue;
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=\"")) files.put(name, bytes);
            else form.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static JSONArray status(String success, String msg) throws JSONException {
        return new JSONArray().put(new JSONObject().put("success", success).put("msg", msg));
    }

    private Object answer(Map<String, String> f, Map<String, byte[]> files, String base) throws JSONException {
        String action = f.getOrDefault("action", "");
        String id = f.getOrDefault("id", "");
        String who = f.getOrDefault("user_id", "");
        int page = Math.max(1, parseInt(f.get("page")));
        Quote quote = quotes.get(id);
        User user = users.get(who);
        switch (action) {
            case "get_app_details":
                return new JSONArray().put(new JSONObject().put("success", "1").put("msg", "")
                        .put("app_privacy_policy", privacyPolicy).put("ads_enabled", false)
                        .put("ad_network", "admob").put("ad_placement_id", "").put("ad_interval", 5));
            case "get_home":
                return home(who, base);
            case "get_category": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String[]> c : categories.entrySet()) {
                    list.put(new JSONObject().put("cid", c.getKey()).put("category_name", c.getValue()[0])
                            .put("category_image", base + c.getValue()[1] + ".png")
                            .put("category_image_thumb", base + c.getValue()[1] + ".png"));
                }
                return list;
            }
            case "get_image_quotes_cat_id":
            case "get_text_quotes_cat_id":
                return page(filter(action.contains("text"), q -> q.catId.equals(f.get("cat_id")), null), page, who, base);
            case "get_latest_image_quotes":
            case "get_latest_text_quotes":
                return page(filter(action.contains("text"), q -> true, newest()), page, who, base);
            case "get_top_liked_image_quotes":
                return page(filter(false, q -> true, Comparator.comparingInt(Quote::likes).reversed()), page, who, base);
            case "get_popular_image_quotes":
                return page(filter(false, q -> true, Comparator.comparingInt((Quote q) -> q.views).reversed()), page, who, base);
            case "get_user_image_quotes":
            case "get_user_text_quotes":
                return page(filterAll(action.contains("text"), q -> !who.isEmpty() && q.owner.equals(who)), page, who, base);
            case "search_image_quotes":
            case "search_text_quotes": {
                String text = f.getOrDefault("search_text", "").toLowerCase();
                return page(filter(action.contains("text"), q -> (q.isText() ? q.text : "").toLowerCase().contains(text)
                        || categories.get(q.catId)[0].toLowerCase().contains(text), null), page, who, base);
            }
            case "get_banner_quotes": {
                List<String> ids = bannerQuotes.getOrDefault(id, new ArrayList<>());
                return page(filter(false, q -> ids.contains(q.id), null), page, who, base);
            }
            case "get_image_single_quotes_id":
                if (quote == null) return status("0", "Jümle tapylmady");
                quote.views++;
                return new JSONArray().put(json(quote, who, base));
            case "get_image_like":
            case "get_text_like": {
                if (quote == null) return status("0", "Jümle tapylmady");
                if (who.isEmpty()) return status("-2", "Ulanyjy ýa-da enjam belgisi ýok");
                boolean like = "1".equals(f.get("like"));
                if (like) quote.likedBy.add(who);
                else quote.likedBy.remove(who);
                return status(like ? "1" : "0", like ? "Halanyldy" : "Halamak ýatyryldy");
            }
            case "quotes_favourite": {
                if (quote == null) return status("0", "Jümle tapylmady");
                if (user == null) return status("-2", "Siz ulgama girmediňiz");
                boolean favourite = !quote.favouriteOf.contains(who);
                if (favourite) quote.favouriteOf.add(who);
                else quote.favouriteOf.remove(who);
                return status(favourite ? "1" : "0", favourite ? "Saýlananlara goşuldy" : "Saýlananlardan aýryldy");
            }
            case "quotes_report":
                if (quote == null) return status("0", "Jümle tapylmady");
                if (user == null) return status("-2", "Siz ulgama girmediňiz");
                reports.add(new String[]{id, who, f.getOrDefault("message", "")});
                return status("1", "Şikaýat iberildi");
            case "delete_quote":
                if (quote == null) return status("0", "Jümle tapylmady");
                if (user == null || !quote.owner.equals(who)) return status("0", "Bu jümläni diňe onuň eýesi pozup biler");
                quotes.remove(id);
                return status("1", "Jümle pozuldy");
            case "user_register":
                return register(f, files, base);
            case "user_login":
                for (User u : users.values()) {
                    if (u.email.equalsIgnoreCase(f.getOrDefault("email", "")) && u.password.equals(f.get("password"))) {
                        return new JSONArray().put(new JSONObject().put("success", "1").put("user_id", u.id).put("name", u.name));
                    }
                }
                return status("0", "E-poçta ýa-da parol nädogry");
            case "user_profile":
                if (user == null) return status("0", "Ulanyjy tapylmady");
                return new JSONArray().put(new JSONObject().put("success", "1").put("msg", "").put("user_id", user.id)
                        .put("name", user.name).put("email", user.email).put("phone", user.phone)
                        .put("user_profile", user.image.isEmpty() ? "" : base + user.image + ".png"));
            case "user_profile_update":
                return updateProfile(user, f, files, base);
            case "upload_text_quote":
            case "upload_image_quote":
                return upload(action.equals("upload_text_quote"), user, f, files);
            default:
                return status("0", "Näbelli hereket: " + action);
        }
    }

    private JSONObject home(String who, String base) throws JSONException {
        JSONObject home = new JSONObject();
        JSONArray bannerList = new JSONArray();
        for (String[] b : banners) {
            bannerList.put(new JSONObject().put("bid", b[0]).put("banner_name", b[1])
                    .put("banner_description", b[2]).put("banner_image", base + b[3] + ".png"));
        }
        home.put("home_banner", bannerList);
        home.put("featured_image_quotes", list(filter(false, q -> q.featured, null), who, base));
        home.put("latest_image_quotes", list(filter(false, q -> true, newest()), who, base));
        home.put("popular_image_quotes", list(filter(false, q -> true, Comparator.comparingInt((Quote q) -> q.views).reversed()), who, base));
        home.put("top_liked_image_quotes", list(filter(false, q -> true, Comparator.comparingInt(Quote::likes).reversed()), who, base));
        List<Quote> images = filter(false, q -> true, null);
        home.put("today_quote", list(images.isEmpty() ? images : images.subList(0, 1), who, base));
        home.put("latest_text_quotes", list(filter(true, q -> true, newest()), who, base));
        return home;
    }

    private static Comparator<Quote> newest() {
        return Comparator.comparingInt((Quote q) -> Integer.parseInt(q.id)).reversed();
    }

    /** Approved quotes of one kind that pass the test, in the given order. */
    private List<Quote> filter(boolean text, Predicate<Quote> test, Comparator<Quote> order) {
        List<Quote> list = filterAll(text, q -> q.status && test.test(q));
        if (order != null) list.sort(order);
        return list;
    }

    private List<Quote> filterAll(boolean text, Predicate<Quote> test) {
        List<Quote> list = new ArrayList<>();
        for (Quote q : quotes.values()) if (q.isText() == text && test.test(q)) list.add(q);
        return list;
    }

    private JSONArray list(List<Quote> list, String who, String base) throws JSONException {
        JSONArray array = new JSONArray();
        for (Quote q : list) array.put(json(q, who, base));
        return array;
    }

    /** One page of the list; each entry carries num, the size of the whole list. */
    private JSONArray page(List<Quote> list, int page, String who, String base) throws JSONException {
        int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
        JSONArray array = list(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)), who, base);
        for (int i = 0; i < array.length(); i++) array.getJSONObject(i).put("num", list.size());
        return array;
    }

    private JSONObject json(Quote q, String who, String base) throws JSONException {
        JSONObject o = new JSONObject().put("id", q.id).put("cat_id", q.catId)
                .put("category_name", categories.get(q.catId)[0])
                .put("already_like", String.valueOf(q.likedBy.contains(who)))
                .put("already_favourite", String.valueOf(q.favouriteOf.contains(who)))
                .put("total_views", String.valueOf(q.views)).put("quotes_likes", String.valueOf(q.likes()))
                .put("total_download", String.valueOf(q.downloads)).put("quote_status", q.status);
        if (q.isText()) {
            o.put("quote", q.text).put("quote_bg", q.bg).put("quote_font", q.font).put("quote_font_color", q.fontColor);
        } else {
            o.put("quote_image_b", base + q.image + ".png").put("quote_image_s", base + q.image + ".png");
        }
        return o;
    }

    private JSONArray register(Map<String, String> f, Map<String, byte[]> files, String base) throws JSONException {
        String email = f.getOrDefault("email", "").trim();
        // The app tells these two replies apart by their English text and shows its own words instead.
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return status("0", "Invalid email format");
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) return status("0", "Email address already used");
        }
        User user = new User();
        user.id = "u" + newId();
        user.email = email;
        user.password = f.getOrDefault("password", "");
        user.name = f.getOrDefault("name", "");
        user.phone = f.getOrDefault("phone", "");
        user.type = f.getOrDefault("type", "normal");
        if (files.containsKey("image")) {
            user.image = "user" + user.id + "_" + newId();
            images.put(user.image, files.get("image"));
        }
        users.put(user.id, user);
        return new JSONArray().put(new JSONObject().put("success", "1").put("msg", "Siz üstünlikli hasaba alyndyňyz")
                .put("user_id", user.id));
    }

    private JSONArray updateProfile(User user, Map<String, String> f, Map<String, byte[]> files, String base) throws JSONException {
        if (user == null) return status("0", "Ulanyjy tapylmady");
        String email = f.getOrDefault("email", "").trim();
        for (User u : users.values()) {
            if (u != user && u.email.equalsIgnoreCase(email)) return status("0", "Email address already used");
        }
        user.email = email;
        user.name = f.getOrDefault("name", user.name);
        user.phone = f.getOrDefault("phone", user.phone);
        if (!f.getOrDefault("password", "").isEmpty()) user.password = f.get("password");
        if (files.containsKey("image")) {
            user.image = "user" + user.id + "_" + newId();
            images.put(user.image, files.get("image"));
        }
        return new JSONArray().put(new JSONObject().put("success", "1").put("msg", "Profil täzelendi")
                .put("user_profile", user.image.isEmpty() ? "" : base + user.image + ".png"));
    }

    private JSONArray upload(boolean text, User user, Map<String, String> f, Map<String, byte[]> files) throws JSONException {
        if (user == null) return status("-2", "Siz ulgama girmediňiz");
        if (!categories.containsKey(f.get("cat_id"))) return status("0", "Näbelli kategoriýa");
        Quote q = new Quote();
        q.id = newId();
        q.catId = f.get("cat_id");
        q.owner = user.id;
        if (text) {
            if (f.getOrDefault("quote", "").trim().isEmpty()) return status("0", "Jümle boş bolup bilmez");
            q.text = f.get("quote").trim();
            q.bg = "#FFFFFF";
            q.font = "";
            q.fontColor = "#000000";
        } else {
            if (!files.containsKey("image")) return status("0", "Surat saýlanmady");
            q.image = "upload" + q.id;
            images.put(q.image, files.get("image"));
        }
        quotes.put(q.id, q);
        return status("1", "Jümle ýüklendi");
    }

    /** An uploaded image, or a one-colour placeholder for a seeded one. */
    private synchronized byte[] image(String name) throws IOException {
        if (images.containsKey(name)) return images.get(name);
        String color = imageColors.get(name);
        if (color == null) return null;
        BufferedImage picture = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = picture.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 60, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
