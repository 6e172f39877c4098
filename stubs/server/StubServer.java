// A stand-in for the vendor's server (appdata.vendor.example, www.vendor.example) and AMap's web service
// (restapi.amap.com), for local runs and tests. JDK only. State lives in memory, seeded from the data files.
// Run: java stubs/server/StubServer.java <dataDir> <keystore.p12> <password>  (HTTPS :443 and HTTP :80 on 127.0.0.1)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final int PAGE = 10, SOKING_PAGE = 50, CODE_TTL = 300, CODE_INTERVAL = 60;
    static final long DAY = 86400000L;
    static final SecureRandom RND = new SecureRandom();
    static final Pattern DETAIL = Pattern.compile("/(articles|demands|proivisions)/(\\d+)");
    static PrintStream log;
    static Path dataDir;
    static Map<String, Object> seed;
    static List<Object> pois;
    // district tree (AMap districts; the soking provinces/cities/counties are the same tree, ids = adcodes)
    static final Map<String, List<Object>> NODES = new LinkedHashMap<>();
    static final Map<String, String> PARENT = new HashMap<>();
    static final Map<String, Integer> DEPTH = new HashMap<>();
    // state
    static final List<Map<String, Object>> users = new ArrayList<>(), mapItems = new ArrayList<>(),
            sokings = new ArrayList<>(), sokingClasses = new ArrayList<>();
    static List<Map<String, Object>> articles;
    static final Map<String, Board> boards = new HashMap<>();
    static final Map<String, Long> tokens = new HashMap<>();
    static final Map<String, Object[]> codes = new HashMap<>(); // phone -> {code, expires, sent}
    static final Map<String, byte[]> files = new HashMap<>();   // served path -> bytes

    public static void main(String[] a) throws Exception {
        log = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        System.setProperty("java.awt.headless", "true");
        dataDir = Path.of(a[0]);
        load();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(Files.newInputStream(Path.of(a[1])), a[2].toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, a[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        String ip = System.getenv().getOrDefault("STUB_IP", "127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
        for (HttpServer s : List.of(https, http)) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        log.println("READY https://" + ip + ":443 http://" + ip + ":80");
    }

    // ---------------------------------------------------------------- data

    @SuppressWarnings("unchecked")
    static void load() throws Exception {
        seed = (Map<String, Object>) Json.parse(Files.readString(dataDir.resolve("seed.json")));
        Map<String, Object> amap = (Map<String, Object>) Json.parse(Files.readString(dataDir.resolve("amap.json")));
        index((List<Object>) amap.get("districts"), null, 0);
        pois = (List<Object>) amap.get("pois");
        articles = maps(seed.get("articles"));
        for (Map<String, Object> x : articles) { x.putIfAbsent("isenable", true); x.putIfAbsent("pageviewf", 0L); }
        boards.put("demands", new Board("demandclass_id", "demand_id", seed.get("demandclasses"), seed.get("demands")));
        boards.put("proivisions", new Board("proivisionclass_id", "proivision_id", seed.get("proivisionclasses"), seed.get("proivisions")));
        for (Object n : (List<Object>) seed.get("sokingclasses")) sokingClasses.add(map("id", sokingClasses.size() + 1L, "name", n));
        for (Map<String, Object> s : maps(seed.get("sokings"))) {
            place(s, String.valueOf(s.get("county_id")), null);
            s.put("keyword", sokingClasses.get((int) lng(s.get("sokingclass_id")) - 1).get("name"));
            s.putIfAbsent("created_at_json", 1700000000000L);
            s.put("user_id", 0L);
            s.put("maptype", "SOKING");
            sokings.add(s);
        }
        files.put("/images/banner1.png", png(0x2e86de));
        files.put("/images/banner2.png", png(0xf39c12));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Object list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : (List<Object>) list) out.add((Map<String, Object>) o);
        return out;
    }

    @SuppressWarnings("unchecked")
    static void index(List<Object> n, String parent, int depth) {
        String code = (String) n.get(0);
        NODES.put(code, n);
        PARENT.put(code, parent);
        DEPTH.put(code, depth);
        for (Object c : (List<Object>) n.get(4)) index((List<Object>) c, code, depth + 1);
    }

    static String nm(String code) { return code == null || !NODES.containsKey(code) ? "" : (String) NODES.get(code).get(1); }

    static String up(String code, int depth) {
        while (code != null && DEPTH.containsKey(code) && DEPTH.get(code) > depth) code = PARENT.get(code);
        return code != null && DEPTH.containsKey(code) && DEPTH.get(code) == depth ? code : null;
    }

    static List<String> level(int depth) {
        return NODES.keySet().stream().filter(c -> DEPTH.get(c) == depth).collect(Collectors.toList());
    }

    /** Fills ids and names of county (may be null), city and province into a soking item. */
    static void place(Map<String, Object> s, String county, String city) {
        if (county != null) city = up(county, 2);
        String prov = up(city, 1);
        s.put("county_id", county == null ? 0L : Long.parseLong(county));
        s.put("city_id", Long.parseLong(city));
        s.put("province_id", Long.parseLong(prov));
        s.put("county", nm(county));
        s.put("city", nm(city));
        s.put("province", nm(prov));
    }

    static byte[] png(int rgb) throws Exception {
        BufferedImage img = new BufferedImage(160, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 160; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? rgb : 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A demand or provision board: classes 1..n from the data file and the posts. */
    static final class Board {
        final String classKey, idKey;
        final List<Map<String, Object>> classes = new ArrayList<>(), items = new ArrayList<>();

        @SuppressWarnings("unchecked")
        Board(String classKey, String idKey, Object classNames, Object seedItems) {
            this.classKey = classKey;
            this.idKey = idKey;
            for (Object n : (List<Object>) classNames) classes.add(map("id", classes.size() + 1L, "name", n));
            for (Map<String, Object> x : maps(seedItems)) {
                for (Object[] d : new Object[][]{{"user_id", 0L}, {"stutas", true}, {"sort", 200L}, {"image_url", ""}, {"pageviewf", 0L}})
                    x.putIfAbsent((String) d[0], d[1]);
                items.add(x);
            }
        }
    }

    // ---------------------------------------------------------------- http

    static final class Req {
        String method, path, host;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String s(String k) { String v = p.get(k); return v == null ? "" : v; }

        long l(String k, long d) { try { return Long.parseLong(s(k).trim()); } catch (NumberFormatException e) { return d; } }
    }

    record Resp(int code, String type, byte[] body) {}

    static void handle(HttpExchange ex) {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            r.host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            form(r.p, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.contains("multipart/form-data")) multipart(r, body, ct);
            else form(r.p, new String(body, StandardCharsets.UTF_8));
            logRequest(r);
            Resp out;
            synchronized (StubServer.class) { out = route(r); }
            if (out == null) out = new Resp(404, "text/plain; charset=utf-8", ("not found: " + r.path).getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", out.type());
            ex.sendResponseHeaders(out.code(), out.body().length == 0 ? -1 : out.body().length);
            ex.getResponseBody().write(out.body());
        } catch (Throwable t) {
            t.printStackTrace(log);
            try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    static void logRequest(Req r) {
        StringBuilder b = new StringBuilder("REQ " + r.method + " " + r.host + r.path);
        r.p.forEach((k, v) -> b.append(' ').append(k).append('=').append(k.contains("password") ? "***" : v));
        r.files.forEach((k, v) -> b.append(' ').append(k).append("=<").append(v.length).append(" bytes>"));
        log.println(b.length() > 2000 ? b.substring(0, 2000) + "..." : b);
    }

    static void form(Map<String, String> p, String q) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            p.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
        }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    static void multipart(Req r, byte[] body, String ct) {
        String b = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (int i = s.indexOf(b); i >= 0 && !s.startsWith("--", i + b.length()); ) {
            int next = s.indexOf("\r\n" + b, i + b.length());
            if (next < 0) break;
            String part = s.substring(i + b.length() + 2, next);
            int h = part.indexOf("\r\n\r\n");
            String head = part.substring(0, h), name = attr(head, "name"), file = attr(head, "filename");
            byte[] value = part.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1);
            if (name != null && file != null) r.files.put(name, value);
            else if (name != null) r.p.put(name, new String(value, StandardCharsets.UTF_8));
            i = next + 2;
        }
    }

    static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static Resp json(Object o) { return json(200, o); }

    static Resp json(int code, Object o) {
        return new Resp(code, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    static Resp html(String title, String body) {
        String h = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Resp(200, "text/html; charset=utf-8", h.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- routing

    @SuppressWarnings("unchecked")
    static Resp route(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/v3/")) return amap(r);
        switch (p) {
            case "/_test/grant": return "POST".equals(r.method) ? grant(r) : null;
            case "/users/phonecode": return json(phonecode(r));
            case "/users/register": return json(register(r));
            case "/users/login": return json(login(r));
            case "/users/myinfo": return json(myinfo(r));
            case "/users/updatepassword": return json(updatePassword(r));
            case "/users/post_count": return json(postCount(r));
            case "/allocations/get_config": return json(config(r));
            case "/index_images": return json(maps(seed.get("index_images")).stream()
                    .sorted(Comparator.comparingLong(x -> lng(x.get("sort")))).collect(Collectors.toList()));
            case "/articles": return json(page(articles.stream().filter(x -> Boolean.TRUE.equals(x.get("isenable")))
                    .filter(x -> match(r.s("articleclass_id"), x.get("articleclass_id")))
                    .sorted(Comparator.comparingLong(x -> -lng(x.get("created_at_json")))), r, PAGE));
            case "/maps/authorize": return json(mapAuthorize(r));
            case "/maps/postitem": return json(mapPostItem(r));
            case "/maps/todaycount": return json(todayCount(r));
            case "/sokings/get_provinces": return json(level(1).stream().map(c -> map("id", Long.parseLong(c), "name", nm(c))).collect(Collectors.toList()));
            case "/sokings/get_cities": return json(cities(r.s("province_id")));
            case "/sokings/get_counties": return json(counties(r.s("city_id")));
            case "/sokings/get_district": return json(map("provinces", level(1).stream().map(c -> map("id", Long.parseLong(c), "name", nm(c))).collect(Collectors.toList()),
                    "cities", cities(""), "counties", counties("")));
            case "/sokings/get_class_all": return json(sokingClasses);
            case "/sokings/get_class": return json(sokingClasses.stream().filter(c -> sokings.stream().anyMatch(s ->
                    s.get("sokingclass_id").equals(c.get("id")) && match(r.s("city_id"), s.get("city_id")))).collect(Collectors.toList()));
            case "/sokings/search": return json(sokingSearch(r));
            case "/sokings/postitem": return json(sokingPost(r));
            case "/pintuankeyuan": return html("下载拼团客源", "<p><a href=\"/pintuankeyuan_" + versionCode() + ".apk\">下载最新版 "
                    + esc(String.valueOf(((Map<String, Object>) seed.get("config")).get("app_android_version")).split("\\|")[0]) + "</a></p>");
            default: break;
        }
        String[] seg = p.split("/", 3);
        if (seg.length >= 2 && boards.containsKey(seg[1])) {
            Resp b = board(boards.get(seg[1]), seg.length == 3 ? seg[2] : "", r);
            if (b != null) return b;
        }
        Matcher m = DETAIL.matcher(p);
        if (m.matches()) return detail(m.group(1), Long.parseLong(m.group(2)));
        if (files.containsKey(p)) return new Resp(200, p.endsWith(".png") ? "image/png" : "image/jpeg", files.get(p));
        if (p.matches("/pintuankeyuan_\\d+\\.apk") && Files.isRegularFile(dataDir.resolve(p.substring(1))))
            return new Resp(200, "application/vnd.android.package-archive", Files.readAllBytes(dataDir.resolve(p.substring(1))));
        Object page = ((Map<String, Object>) seed.get("pages")).get(p);
        if (page != null) return html((String) ((List<Object>) page).get(0), (String) ((List<Object>) page).get(1));
        return null;
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static long lng(Object o) { return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o)); }

    static long now() { return System.currentTimeMillis(); }

    /** An empty or "0" filter matches everything. */
    static boolean match(String filter, Object value) {
        return filter.isEmpty() || filter.equals("0") || filter.equals(String.valueOf(value));
    }

    static <T> List<T> page(java.util.stream.Stream<T> items, Req r, int size) {
        long page = Math.max(1, r.l("page", 1));
        return items.skip((page - 1) * size).limit(size).collect(Collectors.toList());
    }

    static long nextId(List<Map<String, Object>> l) {
        return l.stream().mapToLong(x -> lng(x.get("id"))).max().orElse(0) + 1;
    }

    /** msg 0 with errinfo as a JSON string {"field":["message"]}. */
    static Map<String, Object> fail(Map<String, Object> out, Map<String, List<String>> errs) {
        out.put("msg", 0);
        out.put("errinfo", Json.write(errs));
        return out;
    }

    static Map<String, Object> fail(Map<String, Object> out, String field, String message) {
        Map<String, List<String>> errs = new LinkedHashMap<>();
        err(errs, field, message);
        return fail(out, errs);
    }

    static Map<String, Object> fail(String field, String message) { return fail(map("msg", 0), field, message); }

    static void err(Map<String, List<String>> errs, String field, String message) {
        errs.computeIfAbsent(field, k -> new ArrayList<>()).add(message);
    }

    static Map<String, Object> userByPhone(String phone) {
        return users.stream().filter(u -> u.get("phone").equals(phone)).findFirst().orElse(null);
    }

    /** The user whose token userauth is, if user_id names the same user. */
    static Map<String, Object> auth(Req r) {
        Long id = tokens.get(r.s("userauth"));
        if (id == null || !String.valueOf(id).equals(r.s("user_id").trim())) return null;
        return users.stream().filter(u -> u.get("id").equals(id)).findFirst().orElse(null);
    }

    static boolean active(Map<String, Object> u) {
        long n = now();
        return Boolean.TRUE.equals(u.get("isactivate")) && lng(u.get("begintime_json")) < n && n < lng(u.get("endtime_json"));
    }

    static String hash(String salt, String password) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
        StringBuilder b = new StringBuilder();
        for (byte x : d) b.append(String.format("%02x", x));
        return b.toString();
    }

    static String token() {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> view(Map<String, Object> u) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (String k : List.of("id", "name", "phone", "isenable", "isactivate", "todaysearchcount", "isimposemapcount",
                "isimposesokingcount", "lastlongtime_json", "begintime_json", "endtime_json", "soking_auth")) v.put(k, u.get(k));
        v.put("agency", maps(seed.get("agencies")).stream().filter(x -> x.get("id").equals(u.get("agency_id")))
                .findFirst().orElse(map("id", 0, "name", "", "phone", "")));
        v.put("company", seed.get("company"));
        return v;
    }

    // ---------------------------------------------------------------- test-only admin

    @SuppressWarnings("unchecked")
    static Resp grant(Req r) {
        Map<String, Object> u = userByPhone(r.s("phone"));
        if (u == null) return json(404, fail("phone", "unknown phone"));
        if (r.p.containsKey("activate")) {
            boolean on = r.s("activate").equals("1");
            u.put("isactivate", on);
            u.put("begintime_json", on ? now() - DAY : 0L);
            u.put("endtime_json", on ? now() + 365 * DAY : 0L);
        }
        if (r.p.containsKey("mapcodes")) {
            List<String> known = maps(seed.get("maps")).stream().map(x -> (String) x.get("mapcode")).collect(Collectors.toList());
            List<String> want = Arrays.stream(r.s("mapcodes").split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
            if (!known.containsAll(want)) return json(400, fail("mapcodes", "known codes: " + known));
            u.put("mapcodes", want);
        }
        if (r.p.containsKey("soking_auth")) u.put("soking_auth", r.s("soking_auth").equals("1"));
        if (r.p.containsKey("isimposemapcount")) u.put("isimposemapcount", r.s("isimposemapcount").equals("1"));
        if (r.p.containsKey("todaysearchcount")) u.put("todaysearchcount", r.l("todaysearchcount", 0));
        log.println("GRANT " + u.get("phone") + " " + Json.write(view(u)) + " mapcodes=" + u.get("mapcodes"));
        return json(map("msg", 1, "user", view(u), "mapcodes", u.get("mapcodes")));
    }

    // ---------------------------------------------------------------- accounts

    static Map<String, Object> phonecode(Req r) {
        String phone = r.s("phone");
        Object[] old = codes.get(phone);
        Map<String, Object> out = map("msg", 1, "cachetime", CODE_TTL, "intervaltime", CODE_INTERVAL, "errinfo", "");
        if (!phone.matches("\\d{11}")) return fail(out, "phone", "请输入正确的手机号码");
        if (userByPhone(phone) != null) return fail(out, "phone", "该手机号已注册");
        if (old != null && now() - (long) old[2] < CODE_INTERVAL * 1000L) return fail(out, "phone", "请" + CODE_INTERVAL + "秒后再获取验证码");
        String code = String.format("%04d", RND.nextInt(10000));
        codes.put(phone, new Object[]{code, now() + CODE_TTL * 1000L, now()});
        log.println("PHONECODE " + phone + " " + code);
        return out;
    }

    static Map<String, Object> register(Req r) throws Exception {
        String phone = r.s("phone"), password = r.s("password");
        Map<String, List<String>> errs = new LinkedHashMap<>();
        if (!phone.matches("\\d{11}")) err(errs, "phone", "请输入正确的手机号码");
        else if (userByPhone(phone) != null) err(errs, "phone", "该手机号已注册");
        Object[] code = codes.get(phone);
        if (code == null || !code[0].equals(r.s("phonecode")) || (long) code[1] < now()) err(errs, "phonecode", "验证码错误或已过期");
        if (password.length() < 6 || password.length() > 20) err(errs, "password", "密码长度应为6-20位");
        if (!password.equals(r.s("password_confirmation"))) err(errs, "password_confirmation", "两次密码不一致");
        if (r.s("deviceid").isEmpty()) err(errs, "deviceid", "设备号不能为空");
        if (!errs.isEmpty()) return fail(map("msg", 0), errs);
        codes.remove(phone);
        String salt = token();
        long id = nextId(users);
        long agency = r.l("agency_id", 0); // an unknown agency id leaves the user with the company as contact
        // a new account may search 100 map items a day; being activated and map codes are the paid grants
        users.add(map("id", id, "name", "用户" + phone.substring(7), "phone", phone, "isenable", true, "isactivate", false,
                "todaysearchcount", 100L, "isimposemapcount", true, "isimposesokingcount", true, "lastlongtime_json", 0L,
                "begintime_json", 0L, "endtime_json", 0L, "soking_auth", false, "agency_id", agency, "mapcodes", new ArrayList<String>(),
                "deviceid", r.s("deviceid"), "salt", salt, "hash", hash(salt, password)));
        return map("msg", 1, "errinfo", "", "user_id", id);
    }

    static Map<String, Object> login(Req r) throws Exception {
        Map<String, Object> u = userByPhone(r.s("phone"));
        Map<String, List<String>> errs = new LinkedHashMap<>();
        if (u == null) err(errs, "phone", "手机号未注册");
        else if (!hash((String) u.get("salt"), r.s("password")).equals(u.get("hash"))) err(errs, "password", "密码错误");
        else if (!Boolean.TRUE.equals(u.get("isenable"))) err(errs, "isenable", "账号已停用");
        if (r.s("deviceid").isEmpty()) err(errs, "deviceid", "设备号不能为空");
        if (!errs.isEmpty()) return fail(map("msg", 0, "user_id", 0, "userauth", ""), errs);
        String t = token();
        tokens.put(t, (Long) u.get("id"));
        u.put("lastlongtime_json", now());
        u.put("deviceid", r.s("deviceid"));
        return map("msg", 1, "errinfo", "", "user_id", u.get("id"), "userauth", t);
    }

    static Map<String, Object> myinfo(Req r) {
        Map<String, Object> u = auth(r);
        if (u == null) return fail(map("msg", 0, "id", 0), "params", "登录信息错误");
        Map<String, Object> v = view(u);
        v.put("msg", 1);
        return v;
    }

    static Map<String, Object> updatePassword(Req r) throws Exception {
        Map<String, Object> u = auth(r);
        if (u == null) return fail("params", "登录信息错误");
        String password = r.s("password");
        Map<String, List<String>> errs = new LinkedHashMap<>();
        if (!hash((String) u.get("salt"), r.s("oldpassword")).equals(u.get("hash"))) err(errs, "oldpassword", "原密码错误");
        if (password.length() < 6 || password.length() > 20) err(errs, "password", "密码长度应为6-20位");
        if (!password.equals(r.s("password_confirmation"))) err(errs, "password_confirmation", "两次密码不一致");
        if (!errs.isEmpty()) return fail(map("msg", 0), errs);
        u.put("salt", token());
        u.put("hash", hash((String) u.get("salt"), password));
        return map("msg", 1, "errinfo", "");
    }

    static Map<String, Object> postCount(Req r) {
        Map<String, Object> u = auth(r);
        if (u == null) return fail(map("msg", 0, "demandcount", 0, "proivisioncount", 0), "params", "登录信息错误");
        return map("msg", 1, "demandcount", boards.get("demands").items.stream().filter(x -> x.get("user_id").equals(u.get("id"))).count(),
                "proivisioncount", boards.get("proivisions").items.stream().filter(x -> x.get("user_id").equals(u.get("id"))).count());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> config(Req r) {
        Object v = ((Map<String, Object>) seed.get("config")).get(r.s("vkey"));
        return v == null ? fail(map("msg", 0, "vkey", r.s("vkey"), "value", ""), "vkey", "配置不存在")
                : map("msg", 1, "vkey", r.s("vkey"), "value", v);
    }

    @SuppressWarnings("unchecked")
    static String versionCode() {
        return String.valueOf(((Map<String, Object>) seed.get("config")).get("app_android_version")).split("\\|")[1];
    }

    // ---------------------------------------------------------------- maps (gathering)

    static List<Map<String, Object>> mapAuthorize(Req r) {
        Map<String, Object> u = auth(r);
        if (u == null) return List.of();
        List<?> mine = (List<?>) u.get("mapcodes");
        return maps(seed.get("maps")).stream().filter(x -> mine.contains(x.get("mapcode"))).collect(Collectors.toList());
    }

    static long today(Map<String, Object> u) {
        long start = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return mapItems.stream().filter(x -> x.get("user_id").equals(u.get("id")) && lng(x.get("created_at_json")) >= start).count();
    }

    static Map<String, Object> todayCount(Req r) {
        Map<String, Object> u = auth(r);
        return u == null ? fail(map("msg", 0, "count", 0), "params", "登录信息错误") : map("msg", 1, "count", today(u));
    }

    static Map<String, Object> mapPostItem(Req r) {
        Map<String, Object> u = auth(r);
        if (u == null) return fail(map("msg", 0, "todaycount", 0, "mapitem", ""), "params", "登录信息错误");
        long today = today(u);
        Map<String, Object> out = map("msg", 0, "todaycount", today, "mapitem", "");
        if (!active(u)) return fail(out, "isactivate", "账号未激活或已过期");
        if (!((List<?>) u.get("mapcodes")).contains(r.s("maptype"))) return fail(out, "maptype", "未开通该地图");
        if (Boolean.TRUE.equals(u.get("isimposemapcount")) && today >= lng(u.get("todaysearchcount")))
            return fail(out, "todaycount", "搜索数到达当天最大限制");
        if (r.s("name").isEmpty() || r.s("phone").isEmpty()) return fail(out, "phone", "名称和电话不能为空");
        Map<String, Object> item = map("id", nextId(mapItems), "maptype", r.s("maptype"));
        for (String k : List.of("name", "address", "phone", "lon", "lat")) item.put(k, r.s(k));
        item.put("user_id", u.get("id"));
        for (String k : List.of("province", "city", "county", "keyword", "gathergroup")) item.put(k, r.s(k));
        item.put("created_at_json", now());
        mapItems.add(item);
        item.put("phonecount", mapItems.stream().filter(x -> x.get("phone").equals(item.get("phone"))).count());
        out.put("msg", 1);
        out.put("todaycount", today + 1);
        out.put("mapitem", Json.write(item));
        return out;
    }

    // ---------------------------------------------------------------- soking

    static List<Map<String, Object>> cities(String provinceId) {
        return level(2).stream().filter(c -> match(provinceId, PARENT.get(c)))
                .map(c -> map("id", Long.parseLong(c), "province_id", Long.parseLong(PARENT.get(c)), "name", nm(c))).collect(Collectors.toList());
    }

    static List<Map<String, Object>> counties(String cityId) {
        return level(3).stream().filter(c -> match(cityId, PARENT.get(c)))
                .map(c -> map("id", Long.parseLong(c), "city_id", Long.parseLong(PARENT.get(c)), "name", nm(c))).collect(Collectors.toList());
    }

    static List<Map<String, Object>> sokingSearch(Req r) {
        Map<String, Object> u = auth(r);
        if (u == null || r.s("city_id").isEmpty()) return List.of();
        return page(sokings.stream().filter(s -> match(r.s("city_id"), s.get("city_id")) && match(r.s("county_id"), s.get("county_id"))
                && match(r.s("sokingclass_id"), s.get("sokingclass_id"))).sorted(Comparator.comparingLong(s -> lng(s.get("id")))).map(s -> {
            Map<String, Object> v = new LinkedHashMap<>(s);
            for (String k : List.of("lon", "lat")) v.put(k, Double.valueOf(String.valueOf(s.get(k)))); // MapItemBean holds doubles
            return v;
        }), r, SOKING_PAGE);
    }

    static Map<String, Object> sokingPost(Req r) {
        Map<String, Object> u = auth(r);
        Map<String, Object> out = map("msg", 0, "todaycount", 0, "mapitem", "");
        if (u == null) return fail(out, "params", "登录信息错误");
        if (!active(u)) return fail(out, "isactivate", "账号未激活或已过期");
        Map<String, Object> cls = sokingClasses.stream().filter(c -> c.get("name").equals(r.s("keyword"))).findFirst().orElse(null);
        if (cls == null) return fail(out, "keyword", "没有这个分类");
        if (r.s("name").isEmpty() || r.s("phone").isEmpty()) return fail(out, "phone", "名称和电话不能为空");
        try { Double.parseDouble(r.s("lon")); Double.parseDouble(r.s("lat")); } catch (NumberFormatException e) { return fail(out, "lon", "坐标格式错误"); }
        String county = level(3).stream().filter(c -> nm(c).equals(r.s("county"))
                && (nm(up(c, 2)).equals(r.s("city")) || nm(up(c, 1)).equals(r.s("province")))).findFirst().orElse(null);
        String city = county != null ? null : level(2).stream().filter(c -> nm(c).equals(r.s("city"))).findFirst().orElse(null);
        if (county == null && city == null) return fail(out, "city", "不支持的城市");
        if (sokings.stream().anyMatch(s -> s.get("phone").equals(r.s("phone")))) {
            out.put("msg", 2);
            return out;
        }
        Map<String, Object> s = map("id", nextId(sokings), "sokingclass_id", cls.get("id"));
        for (String k : List.of("name", "address", "phone", "lon", "lat")) s.put(k, r.s(k));
        place(s, county, city);
        s.put("keyword", cls.get("name"));
        s.put("created_at_json", now());
        s.put("user_id", u.get("id"));
        s.put("maptype", "SOKING");
        sokings.add(s);
        out.put("msg", 1);
        out.put("mapitem", Json.write(s));
        return out;
    }

    // ---------------------------------------------------------------- demands / proivisions

    static Resp board(Board b, String action, Req r) {
        Comparator<Map<String, Object>> order = Comparator.<Map<String, Object>>comparingLong(x -> lng(x.get("sort")))
                .thenComparingLong(x -> -lng(x.get("created_at_json")));
        String skey = r.s("skey").trim().toLowerCase();
        Map<String, Object> u = auth(r);
        switch (action) {
            case "get_class": return json(b.classes);
            case "search": return json(page(b.items.stream().filter(x -> Boolean.TRUE.equals(x.get("stutas")) && !skey.isEmpty()
                    && (x.get("name") + " " + x.get("content") + " " + x.get("phone")).toLowerCase().contains(skey)).sorted(order), r, PAGE));
            case "generalize": return b.idKey.equals("proivision_id") ? json(page(b.items.stream().filter(x -> Boolean.TRUE.equals(x.get("stutas"))
                    && lng(x.get("sort")) < 200).sorted(order), r, PAGE)) : null;
            case "mypost": return json(u == null ? List.of() : page(b.items.stream().filter(x -> x.get("user_id").equals(u.get("id")))
                    .sorted(Comparator.comparingLong(x -> -lng(x.get("id")))), r, PAGE));
            case "delete": {
                if (u == null) return json(fail("params", "登录信息错误"));
                Map<String, Object> x = b.items.stream().filter(i -> String.valueOf(i.get("id")).equals(r.s(b.idKey).trim())).findFirst().orElse(null);
                if (x == null || !x.get("user_id").equals(u.get("id"))) return json(fail(b.idKey, "信息不存在或不是您发布的"));
                b.items.remove(x);
                return json(map("msg", 1, "errinfo", ""));
            }
            case "ajax_create": {
                if (u == null) return json(fail("params", "登录信息错误"));
                Map<String, List<String>> errs = new LinkedHashMap<>();
                if (!active(u)) err(errs, "isactivate", "账号未激活或已过期，不能发布");
                if (r.s("name").trim().isEmpty()) err(errs, "name", "名称不得为空");
                if (r.s("phone").trim().isEmpty()) err(errs, "phone", "电话不得为空");
                if (r.s("content").length() < 30) err(errs, "content", "内容不得低于30个字");
                long cls = r.l(b.classKey, 0);
                if (cls < 1 || cls > b.classes.size()) err(errs, b.classKey, "请选择分类");
                if (!errs.isEmpty()) return json(fail(map("msg", 0), errs));
                long id = nextId(b.items);
                Map<String, Object> x = map("id", id, b.classKey, cls, "user_id", u.get("id"), "name", r.s("name"), "phone", r.s("phone"),
                        "content", r.s("content"), "stutas", true, "sort", 200L, "created_at_json", now(), "image_url", "", "pageviewf", 0L);
                byte[] img = r.files.get("image");
                if (img != null && img.length > 0) {
                    String path = "/uploads/" + b.idKey.replace("_id", "") + "/" + id + (img[0] == (byte) 0x89 ? ".png" : ".jpg");
                    files.put(path, img);
                    x.put("image_url", path);
                }
                b.items.add(x);
                return json(map("msg", 1, "errinfo", "", "id", id));
            }
            case "": return json(page(b.items.stream().filter(x -> Boolean.TRUE.equals(x.get("stutas")) && match(r.s(b.classKey), x.get(b.classKey))).sorted(order), r, PAGE));
            default: return null;
        }
    }

    static Resp detail(String kind, long id) {
        List<Map<String, Object>> list = kind.equals("articles") ? articles : boards.get(kind).items;
        Map<String, Object> x = list.stream().filter(i -> lng(i.get("id")) == id && !Boolean.FALSE.equals(i.get("isenable"))).findFirst().orElse(null);
        if (x == null) return null;
        x.put("pageviewf", lng(x.get("pageviewf")) + 1);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(lng(x.get("created_at_json"))));
        StringBuilder b = new StringBuilder("<p>" + date + " · 浏览 " + x.get("pageviewf") + " 次</p>");
        if (!kind.equals("articles")) b.append("<p>电话：<a href=\"tel:").append(esc(x.get("phone"))).append("\">").append(esc(x.get("phone"))).append("</a></p>");
        b.append("<div>").append(esc(x.get("content"))).append("</div>");
        String img = String.valueOf(x.getOrDefault("image_url", ""));
        if (!img.isEmpty()) b.append("<img style=\"max-width:100%\" src=\"").append(esc(img)).append("\" onclick=\"androidtools.showImage(0, '")
                .append(esc(Json.write(List.of(img)))).append("')\">");
        return html(String.valueOf(x.get(kind.equals("articles") ? "title" : "name")), b.toString());
    }

    // ---------------------------------------------------------------- AMap web service

    @SuppressWarnings("unchecked")
    static Resp amap(Req r) {
        // AMap's place and district results come back here without a key: amap() never reads the
        // key parameter, unlike AMap's web service, which rejects a request that lacks a valid
        // key.
        Map<String, Object> ok = map("status", "1", "info", "OK", "infocode", "10000");
        switch (r.path) {
            case "/v3/iasdkauth": return json(ok);
            case "/v3/place/text": {
                String kw = r.s("keywords").trim(), city = r.s("city").trim();
                List<List<Object>> hits = pois.stream().map(p -> (List<Object>) p).filter(p -> (kw.isEmpty()
                        || ((String) p.get(1)).contains(kw) || ((String) p.get(2)).contains(kw)) && inArea((String) p.get(6), city)).collect(Collectors.toList());
                long size = Math.min(50, Math.max(1, r.l("offset", 20))), page = Math.max(1, r.l("page", 1));
                ok.put("count", String.valueOf(hits.size()));
                ok.put("suggestion", map("keywords", List.of(), "cities", List.of()));
                ok.put("pois", hits.stream().skip((page - 1) * size).limit(size).map(StubServer::poi).collect(Collectors.toList()));
                return json(ok);
            }
            case "/v3/config/district": {
                String kw = r.s("keywords").trim();
                int sub = (int) r.l("subdistrict", 1);
                List<Object> found = NODES.keySet().stream().filter(c -> kw.isEmpty() ? DEPTH.get(c) == 0 : c.equals(kw) || nm(c).equals(kw))
                        .map(c -> district(c, sub)).collect(Collectors.toList());
                ok.put("count", String.valueOf(found.size()));
                ok.put("suggestion", map("keywords", List.of(), "cities", List.of()));
                ok.put("districts", found);
                return json(ok);
            }
            default: return json(404, map("status", "0", "info", "UNKNOWN_SERVICE", "infocode", "20000"));
        }
    }

    static boolean inArea(String adcode, String q) {
        if (q.isEmpty() || q.equals("全国")) return true;
        for (String c = adcode; c != null; c = PARENT.get(c)) {
            List<Object> n = NODES.get(c);
            if (c.equals(q) || n.get(1).equals(q) || n.get(2).equals(q)) return true;
        }
        return false;
    }

    static Map<String, Object> poi(List<Object> p) {
        String ad = (String) p.get(6), city = up(ad, 2), prov = up(ad, 1);
        return map("id", p.get(0), "name", p.get(1), "type", p.get(2), "tel", p.get(3), "location", p.get(4), "address", p.get(5),
                "pname", nm(prov), "cityname", nm(city), "adname", nm(ad), "pcode", prov, "citycode", NODES.get(city).get(2), "adcode", ad);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> district(String code, int sub) {
        List<Object> n = NODES.get(code);
        String cc = (String) n.get(2);
        return map("citycode", cc.isEmpty() ? List.of() : cc, "adcode", code, "name", n.get(1), "center", n.get(3),
                "level", List.of("country", "province", "city", "district").get(DEPTH.get(code)),
                "districts", sub <= 0 ? List.of() : ((List<Object>) n.get(4)).stream().map(c -> district((String) ((List<Object>) c).get(0), sub - 1)).collect(Collectors.toList()));
    }

    // ---------------------------------------------------------------- tiny JSON

    static final class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        static Object parse(String s) { return new Json(s).value(); }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    i++; // ':'
                    m.put(k, value());
                    ws();
                    if (s.charAt(i++) == '}') return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i++) == ']') return l;
                }
            }
            if (c == '"') return string();
            for (Object[] lit : new Object[][]{{"true", true}, {"false", false}, {"null", null}})
                if (s.startsWith((String) lit[0], i)) { i += ((String) lit[0]).length(); return lit[1]; }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(b, o);
            return b.toString();
        }

        static void write(StringBuilder b, Object o) {
            if (o instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                for (int k = 0; k < ((List<?>) o).size(); k++) {
                    if (k > 0) b.append(',');
                    write(b, ((List<?>) o).get(k));
                }
                b.append(']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c == '\n') b.append("\\n");
                    else if (c == '\r') b.append("\\r");
                    else if (c == '\t') b.append("\\t");
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(o); // numbers, booleans, null
            }
        }
    }
}
