/*
 * Stand-in for the app's own data server, written for this project. It replaces the XML/HTML/text
 * API behind the URLs that evvero.mobile.service.URLFactory builds ({server}/api/?mode=..&act=..),
 * the paths the code calls on its literal app hosts (www.mapdata.example, www.mapdirectory.example,
 * www.evvero.com, www.citymaps.example, www.citymap.example), the bus-stop zip of the
 * offmap/backup CDN, SerpApi's search and Google's Street View metadata and image
 * (maps.googleapis.com, through URLFactory's Google Maps base). Every answer is computed from the
 * request over the small data set in stubs/standin/server/data (one CSV per kind, placeholder
 * PNGs, two HTML pages); writes
 * (favourites, tips, votes, friends, feedback, tokens, offer claims, analytics hits) are kept in
 * memory and seen by later reads. Plain JDK code (com.sun.net.httpserver); see README.md here.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class DataServer {
    static final ZoneId SGT = ZoneId.of("Asia/Singapore");

    /** One data row: column name to text, "" for an empty column. */
    static final class Row extends LinkedHashMap<String, String> {
        private static final long serialVersionUID = 1L;

        Row() {
        }

        Row(Map<String, String> m) {
            super(m);
        }

        String s(String k) {
            String v = get(k);
            return v == null ? "" : v;
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        Row with(Object... kv) {
            for (int i = 0; i + 1 < kv.length; i += 2) put(kv[i].toString(), kv[i + 1] == null ? "" : kv[i + 1].toString());
            return this;
        }
    }

    /** The parameters of one request (query, then form body) and the base URL it reached. */
    static final class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        String base = "", query = "";

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    record Resp(int code, String type, byte[] body) {
    }

    interface Handler {
        Resp handle(Req r) throws IOException;
    }

    private final File dir;
    private final Map<String, List<Row>> tables = new HashMap<>();
    private final Map<String, Handler> api = new HashMap<>();
    private final List<Row> favorites = new ArrayList<>();
    private final Map<String, List<Row>> records = new LinkedHashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private Clock clock = Clock.system(SGT);
    private int nextId = 100;

    private DataServer(File dir, int port) throws IOException {
        this.dir = dir;
        File[] files = dir.listFiles((d, n) -> n.endsWith(".csv"));
        if (files == null) throw new IOException("no data folder: " + dir.getAbsolutePath());
        for (File f : files) tables.put(f.getName().replace(".csv", ""), readCsv(f));
        for (Row f : table("favorites")) favorites.add(new Row(f).with("favId", nextId++, "favOrder", favorites.size() + 1, "createdTime", 1700000000));
        handlers();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 takes a free port) over the data folder named by the system property "standin.data". */
    public static DataServer start(int port) {
        try {
            return new DataServer(new File(System.getProperty("standin.data", "stubs/standin/server/data")), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private final Map<String, Integer> failing = new HashMap<>();

    /** The clock that bus arrivals, prayer times, offers and ERP rates are computed from (tests may fix it). */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /** Answers 404 to the next `times` requests for path, as if the file were gone (tests). */
    public synchronized void fail(String path, int times) {
        failing.put(path, times);
    }

    /** The query strings of the analytics (mode=gant) hits received, oldest first. */
    public synchronized List<String> hits() {
        return records("gant").stream().map(r -> r.get("query")).collect(Collectors.toList());
    }

    /** What the writes of one kind recorded, oldest first: "gant" (every parameter, plus "query"), "feedback", "token", "claim", "vote". */
    public synchronized List<Map<String, String>> records(String kind) {
        return new ArrayList<>(records.getOrDefault(kind, Collections.emptyList()));
    }

    public static void main(String[] args) {
        DataServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Data server stand-in on http://127.0.0.1:" + s.port() + " (data: " + s.dir.getAbsolutePath() + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = new Req();
            r.query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            form(r.p, r.query);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) form(r.p, new String(body, UTF_8));
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            synchronized (this) {
                resp = route(ex.getRequestURI().getPath(), r);
            }
        } catch (Exception e) {
            resp = new Resp(500, "text/plain; charset=utf-8", e.toString().getBytes(UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type());
        ex.sendResponseHeaders(resp.code(), resp.body().length == 0 ? -1 : resp.body().length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(resp.body());
        }
    }

    private static void form(Map<String, String> into, String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private Resp route(String path, Req r) throws IOException {
        Integer failures = failing.get(path);
        if (failures != null && failures > 0) {
            failing.put(path, failures - 1);
            return new Resp(404, "text/plain; charset=utf-8", "Not found".getBytes(UTF_8));
        }
        switch (path) {
            case "/api", "/api/":
                if (r.s("mode").equals("gant")) {
                    record("gant", new Row(r.p).with("query", r.query));
                    return new Resp(200, "text/plain; charset=utf-8", "1".getBytes(UTF_8));
                }
                Handler h = api.get(r.s("mode") + "/" + r.s("act"));
                return h == null ? new Resp(404, "text/xml; charset=utf-8", "<dataset><error>unknown mode/act</error></dataset>".getBytes(UTF_8)) : h.handle(r);
            case "/api/search/all": // www.mapdata.example, www.evvero.com
                return page(r, search(r, r.s("q"), false), r.i("start", 0), r.i("limit", 20));
            case "/api/nearby_2/location_3": // www.mapdata.example
                return page(r, nearby(r, 0, r.s("category"), r.d("x"), r.d("y"), r.d("dist")), r.i("start", 0), r.i("limit", 20));
            case "/api/location_nearby/mobile": // www.mapdata.example
                return page(r, nearby(r, 1, "", r.d("x"), r.d("y"), 2), 0, 5);
            case "/api/mobile_category/yellow_menu": // www.mapdirectory.example
                return page(r, directories(r, eq("mpid", r.s("mpid"))), 0, 0);
            case "/data/sbs_stop.zip": // offmap.mapcdn.example, backup.mapcdn.example
                return busStopZip();
            case "/stock_images/travel/show_resize_image_traffic.php": // www.citymaps.example
                return cameraImage(r.s("imageId"));
            case "/search": // serpapi.com (engines google_maps and google_local)
                return serpSearch(r);
            case "/maps/api/streetview/metadata": // maps.googleapis.com
                return streetViewMetadata(r);
            case "/maps/api/streetview": // maps.googleapis.com: the panorama's image, a placeholder
                return file("img", "photo1.png");
            case "/s":
                return sharePage(r);
            default:
                if (path.startsWith("/img/")) return file("img", path.substring(5));
                return file("pages", path.startsWith("/pages/") ? path.substring(7) : path.substring(1)); // www.citymap.example/<pg>
        }
    }

    // ---------------------------------------------------------------- answers

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, UTF_8);
    }

    /** Data values naming a file of the data set ("img/..", "pages/..") become URLs on this server. */
    private static String abs(Req r, String v) {
        return v.startsWith("img/") || v.startsWith("pages/") ? r.base + "/" + v : v;
    }

    private static Resp xml(Req r, List<Row> rows, long total, String... attrs) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dataset total=\"").append(total).append('"');
        for (int i = 0; i + 1 < attrs.length; i += 2) b.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
        b.append(">\n");
        for (Row row : rows) {
            b.append("<data>");
            row.forEach((k, v) -> {
                if (!v.isEmpty()) b.append('<').append(k).append('>').append(esc(abs(r, v))).append("</").append(k).append('>');
            });
            b.append("</data>\n");
        }
        return new Resp(200, "text/xml; charset=utf-8", b.append("</dataset>\n").toString().getBytes(UTF_8));
    }

    /** Rows start .. start+limit of the matching rows (limit 0 = all), with the count of all matches as total. */
    private static Resp page(Req r, List<Row> rows, int start, int limit) {
        int from = Math.min(Math.max(start, 0), rows.size());
        int to = limit <= 0 ? rows.size() : Math.min(rows.size(), from + limit);
        return xml(r, rows.subList(from, to), rows.size());
    }

    private static Resp one(Req r, Row row) {
        return xml(r, List.of(row), 1);
    }

    private static Resp error(String message) {
        return new Resp(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dataset><error>" + esc(message) + "</error></dataset>\n").getBytes(UTF_8));
    }

    private static Resp html(int code, String title, String body) {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>" + body + "</body></html>\n";
        return new Resp(code, "text/html; charset=utf-8", page.getBytes(UTF_8));
    }

    private static Resp notFound() {
        return new Resp(404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
    }

    private Resp file(String folder, String name) throws IOException {
        File base = new File(dir, folder).getCanonicalFile(), f = new File(base, name).getCanonicalFile();
        if (name.isEmpty() || !f.getPath().startsWith(base.getPath() + File.separator) || !f.isFile()) return notFound();
        String n = f.getName();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        return new Resp(200, type, Files.readAllBytes(f.toPath()));
    }

    /** The data set's image named by the last path segment of an image URL. */
    private Resp imageOf(String url) throws IOException {
        String name = url.replaceAll("[?#].*", "");
        return file("img", name.substring(name.lastIndexOf('/') + 1));
    }

    private void record(String kind, Row row) {
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(row);
    }

    // ---------------------------------------------------------------- data helpers

    private List<Row> table(String name) {
        return tables.getOrDefault(name, Collections.emptyList());
    }

    private static Predicate<Row> eq(String col, String value) {
        return row -> row.s(col).equalsIgnoreCase(value);
    }

    private static List<Row> select(List<Row> rows, Predicate<Row> p) {
        return rows.stream().filter(p).collect(Collectors.toCollection(ArrayList::new));
    }

    /** The directories that match, each carrying the country asked for as "country". */
    private List<Row> directories(Req r, Predicate<Row> p) {
        return table("directories").stream().filter(p).map(row -> new Row(row).with("country", r.s("country"))).collect(Collectors.toList());
    }

    private static Row first(List<Row> rows, Predicate<Row> p) {
        return rows.stream().filter(p).findFirst().orElse(null);
    }

    private Predicate<Row> country(Req r) {
        String c = r.s("country");
        return row -> c.isEmpty() || row.s("country").isEmpty() || row.s("country").equalsIgnoreCase(c);
    }

    private static Set<String> ids(String list) {
        Set<String> s = new HashSet<>(Arrays.asList(list.split("\\s*,\\s*")));
        s.remove("");
        s.remove("0");
        return s;
    }

    /** Metres between two points (haversine). */
    static double metres(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Rows within km of the point, each with its distance "d" in metres, nearest first. */
    private static List<Row> near(List<Row> rows, double lon, double lat, double km) {
        List<Row> out = new ArrayList<>();
        for (Row row : rows) {
            double m = metres(lon, lat, row.d("x"), row.d("y"));
            if (km <= 0 || m <= km * 1000) out.add(new Row(row).with("d", Math.round(m)));
        }
        out.sort(Comparator.comparingDouble((Row row) -> row.d("d")).thenComparing(row -> row.s("v")));
        return out;
    }

    private Row placeAt(String pid, String aid) {
        return first(table("places"), row -> row.s("t").equals("1") && row.s("pid").equals(pid) && row.s("aid").equals(aid));
    }

    private String categoryName(String cat) {
        Row c = first(table("categories"), eq("cat", cat));
        return c == null ? "" : c.s("cn");
    }

    private Row offerOf(String cid, String lid, String promoId) {
        String today = LocalDate.now(clock).toString();
        return first(table("offers"), o -> o.s("cid").equals(cid) && o.s("lid").equals(lid) && o.s("valid_to").compareTo(today) >= 0
                && (promoId.isEmpty() || o.s("promo_id").equals(promoId)));
    }

    /** A place or business row as the app reads it: the row joined with its category, company, offer, bus services and photos. */
    private Row place(Row src) {
        Row o = new Row(src).with("cn", categoryName(src.s("cat")));
        if (src.s("t").equals("2")) {
            Row biz = first(table("businesses"), eq("cid", src.s("cid")));
            if (biz != null) biz.forEach((k, v) -> o.putIfAbsent(k, v));
            o.with("ta", select(table("places"), eq("cid", src.s("cid"))).size());
            Row offer = offerOf(src.s("cid"), src.s("lid"), "");
            if (offer != null) o.with("promo_id", offer.s("promo_id"), "offer", offer.s("offer"), "offer_about", offer.s("offer_about"),
                    "offer_image", offer.s("offer_img"), "offer_thumbnail", offer.s("offer_img"));
        }
        if (!src.s("bus_stop_id").isEmpty()) // the app's stop id is "B" and the stop code
            o.with("bus_stop_id", "B" + src.s("bus_stop_id"),
                    "o", select(table("bus_timetable"), eq("bus_stop_id", src.s("bus_stop_id"))).stream().map(b -> b.s("o")).collect(Collectors.joining(",")));
        boolean photos = table("images").stream().anyMatch(i -> src.s("t").equals("2") ? i.s("cid").equals(src.s("cid")) && i.s("lid").equals(src.s("lid"))
                : i.s("pid").equals(src.s("pid")) && i.s("aid").equals(src.s("aid")));
        return o.with("hsp", photos ? 1 : 0);
    }

    private List<Row> places(Req r, Predicate<Row> p) {
        return table("places").stream().filter(country(r)).filter(p).map(this::place).collect(Collectors.toCollection(ArrayList::new));
    }

    private static Comparator<Row> byName() {
        return Comparator.comparing((Row row) -> row.s("v").toLowerCase()).thenComparing(row -> row.s("id"));
    }

    // ---------------------------------------------------------------- search and nearby

    /** Rows whose text holds every word of the keyword: names starting with it first, then names holding it, then the rest, each by name. */
    private List<Row> search(Req r, String keyword, boolean all) {
        String kw = keyword.trim().toLowerCase();
        if (kw.isEmpty()) return new ArrayList<>();
        List<Row> rows = places(r, row -> true);
        if (all) {
            for (Row b : table("bus_services")) {
                Row bus = new Row(b).with("t", 18, "country", "sg");
                if (country(r).test(bus)) rows.add(bus); // the bus services are Singapore's
            }
            if (r.s("show_category").equals("1"))
                for (Row c : table("categories")) rows.add(new Row().with("t", 11, "cat", c.s("cat"), "v", c.s("cn"), "directory_type", "all"));
        }
        String[] words = kw.split("\\s+");
        rows.removeIf(row -> {
            String text = String.join(" ", row.s("v"), row.s("a"), row.s("cn"), row.s("cg"), row.s("pcn"), row.s("o")).toLowerCase();
            return !Arrays.stream(words).allMatch(text::contains);
        });
        rows.sort(Comparator.comparingInt((Row row) -> row.s("v").toLowerCase().startsWith(kw) ? 0 : row.s("v").toLowerCase().contains(kw) ? 1 : 2).thenComparing(byName()));
        return rows;
    }

    /** Places (type 1), businesses (type 2) or both (0) of the listed categories within km of the point, nearest first. */
    private List<Row> nearby(Req r, int type, String categories, double lon, double lat, double km) {
        Set<String> cats = ids(categories);
        return near(places(r, row -> (type == 0 || row.s("t").equals(String.valueOf(type))) && (cats.isEmpty() || cats.contains(row.s("cat")))), lon, lat, km);
    }

    // ---------------------------------------------------------------- handlers

    private void on(String key, Handler h) {
        api.put(key, h);
    }

    private void handlers() {
        on("search/list", r -> page(r, search(r, r.s("keyword"), true), 0, r.s("max_search").equals("1") ? 50 : 20));
        on("nearby/list", r -> page(r, nearby(r, r.i("type", 0), r.s("category"), r.d("longitude"), r.d("latitude"), r.d("distance")), r.i("start", 0), r.i("limit", 20)));
        on("nearby/category_list", r -> xml(r, table("nearby_categories"), table("nearby_categories").size(), "version", String.valueOf(Math.max(1, r.i("version", 1)))));
        on("location/current", r -> page(r, nearby(r, 1, "", r.d("longitude"), r.d("latitude"), 2), 0, 1));
        directionHandlers();
        on("poi/layer", this::poiLayer);
        on("building/vector", r -> page(r, near(places(r, row -> row.s("bld").equals("1")), r.d("longitude"), r.d("latitude"), 0.15), 0, 1));
        on("country/list", r -> page(r, table("countries"), 0, 0));

        // places and what is in them
        on("location/detail", r -> page(r, places(r, row -> row.s("t").equals("1") && row.s("pid").equals(r.s("place_id")) && row.s("aid").equals(r.s("address_id"))), 0, 1));
        on("location/image_slider", r -> page(r, select(table("images"), row -> row.s("pid").equals(r.s("place_id")) && row.s("aid").equals(r.s("address_id"))), r.i("start", 0), r.i("limit", 0)));
        on("location/mrt", r -> page(r, select(table("mrt_exits"), row -> row.s("station_pid").equals(r.s("place_id")) && row.s("station_aid").equals(r.s("address_id"))), 0, 0));
        on("location/taxi_stand", this::taxiStand);
        on("location/carpark_rate", this::carParkRate);
        on("location/hdb_property", this::hdbProperty);
        on("location/prayer_time", this::prayerTime);
        on("businessin/list", this::businessIn);
        on("businessin/category_list", this::businessInCategories);
        on("erp/detail", this::erpDetail);

        // businesses
        on("business/detail", this::businessDetail);
        on("business/about_us", r -> {
            Row b = first(table("businesses"), eq("cid", r.s("company_id")));
            return b == null || b.s("about_us").isEmpty() ? new Resp(200, "text/html; charset=utf-8", new byte[0]) : html(200, "About us", "<p>" + esc(b.s("about_us")) + "</p><p>" + esc(b.s("ad_operating_hours")) + "</p>");
        });
        on("business/branch_list", this::branchList);
        on("business/similar_list", this::similarList);
        on("business/dealing_with_list", this::dealingWith);
        on("business/image_list", r -> page(r, select(table("images"), row -> row.s("cid").equals(r.s("company_id"))
                && (r.i("location_id", 0) == 0 || row.s("lid").equals(r.s("location_id")))), r.i("start", 0), r.i("limit", 0)));
        on("business/listing", r -> {
            Set<String> cats = ids(r.s("category_id"));
            List<Row> rows = places(r, row -> row.s("t").equals("2") && (cats.isEmpty() || cats.contains(row.s("cat"))));
            rows.sort(byName());
            return page(r, rows, r.i("start", 0), r.i("limit", 20));
        });
        on("offer/vote", this::offerVote);
        on("offer/send_sms", r -> claimOffer(r, true));
        on("offer/send_email", r -> claimOffer(r, false));
        on("klook/list", r -> page(r, select(table("klook"), row -> r.s("full").equals("1") || row.s("active").equals("1")), 0, 0));
        on("chope/list", r -> page(r, select(table("chope"), row -> r.s("full").equals("1") || row.s("active").equals("1")), 0, 0));
        on("klook/page", r -> { // the company's ticket page; "from" names the screen that opened it
            Row k = first(table("klook"), eq("business_id", r.s("company_id")));
            return k == null ? html(404, "Klook", "<p>No tickets for this company.</p>")
                    : html(200, "Klook", "<h3>" + esc(k.s("company_name")) + "</h3><p>Tickets and activities (opened from " + esc(r.s("from")) + ").</p>");
        });

        // directories
        on("businessfinder/yellow_bar_list", r -> page(r, directories(r, eq("mpid", String.valueOf(r.i("menu_id", 0)))), 0, 0));
        on("businessfinder/genre_list", r -> page(r, directories(r, eq("mpid", r.s("category_id"))), 0, 0));
        on("businessfinder/industry_list", r -> page(r, directories(r, row -> row.s("mpid").equals(r.s("menu_id"))
                && (r.i("category_id", 0) == 0 || row.s("cid").equals(r.s("category_id")))), 0, 0));

        // buses
        on("bus/services", r -> page(r, busServices(r.s("category_id"), ""), 0, 0));
        on("bus/services_bus", r -> page(r, busServices(r.s("category_id"), r.s("bus_id")), 0, 0));
        on("bus/list", r -> page(r, busList(r.s("bus_stop_id")), 0, 0));
        on("bus/arrival", r -> page(r, arrivals(r.s("bus_stop_id"), r.s("bus_id")), 0, 0));
        on("bus/route", this::busRoute);
        on("bus/description", r -> {
            StringBuilder b = new StringBuilder("<h3>Bus types</h3><ul>");
            for (Row t : table("bus_types")) {
                if (t.s("kind").equals("load") && !b.toString().contains("<h3>Load")) b.append("</ul><h3>Load</h3><ul>");
                b.append("<li><b>").append(esc(t.s("code"))).append("</b> ").append(esc(t.s("name"))).append("</li>");
            }
            return html(200, "Bus arrival", b.append("</ul>").toString());
        });

        // traffic and images
        on("traffic/data", r -> new Resp(200, "text/plain; charset=utf-8", trafficText(r.s("print_cam").equals("1")).getBytes(UTF_8)));
        on("traffic/camera", this::trafficCameraPage);
        on("traffic/image", r -> cameraImage(r.s("id")));
        on("traffic/image_link", r -> {
            Row cam = first(table("traffic_cameras"), row -> row.s("pid").equals(r.s("place_id")) && row.s("aid").equals(r.s("address_id")));
            if (cam == null) return xml(r, List.of(), 0);
            return one(r, new Row().with("id", cam.s("id"), "v", cam.s("name"), "img", r.base + "/api/?mode=traffic&act=image&id=" + cam.s("id")
                    + "&width=640&height=480&time=" + clock.millis() / 1000));
        });
        on("map/image", r -> file("img", r.s("offer").equals("1") ? "map_offer.png" : "map.png"));
        on("image/resize", r -> imageOf(r.s("url")));
        on("image/site_banner", r -> file("img", r.s("banner") + ".png"));

        // users: favourites, tips, friends, feedback, notifications
        favoriteHandlers();
        on("tips/list", r -> page(r, tips(row -> row.s("type").equals(r.s("type")) && row.s("data_id").equals(r.s("data_id"))), r.i("start", 0), r.i("limit", 20)));
        on("tips/post", r -> {
            if (r.s("uid").isEmpty() || r.s("data_id").isEmpty() || r.s("message").isEmpty()) return error("uid, data_id and message are needed");
            Row tip = new Row().with("tid", nextId++, "type", r.i("data_type", 1), "data_id", r.s("data_id"), "uid", r.s("uid"), "msg", r.s("message"),
                    "img", r.s("image_url"), "dt", LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            table("tips").add(tip);
            return one(r, new Row().with("status", 1, "tid", tip.s("tid")));
        });
        on("fblink/business", r -> one(r, new Row().with("url", r.base + "/s?outlet=2.1&ids=" + r.s("company_place_id") + "," + r.s("location_address_id"))));
        on("fblink/location", r -> one(r, new Row().with("url", r.base + "/s?outlet=1.1&ids=" + r.s("company_place_id") + "," + r.s("location_address_id"))));
        on("share/link", r -> one(r, new Row().with("url", r.base + "/s?outlet=" + URLEncoder.encode(r.s("outlet"), UTF_8) + "&ids=" + URLEncoder.encode(r.s("ids"), UTF_8))));
        friendHandlers();
        on("feedback/send", r -> {
            if (r.s("message").isEmpty()) return error("message is needed");
            record("feedback", new Row(r.p));
            return one(r, new Row().with("status", 1));
        });
        on("notification/register_token", r -> {
            if (r.s("token").isEmpty()) return error("token is needed");
            Row known = first(records("token").stream().map(Row::new).collect(Collectors.toList()), eq("token", r.s("token")));
            String id = known != null ? known.s("id") : "S" + nextId++;
            if (known == null) record("token", new Row(r.p).with("id", id));
            return one(r, new Row().with("status", 1, "id", id));
        });
        on("geofencing/detect", r -> {
            List<Row> in = new ArrayList<>();
            for (Row g : near(table("geofences"), r.d("longitude"), r.d("latitude"), 0))
                if (g.d("d") <= g.d("radius")) in.add(g);
            return page(r, in, 0, 0);
        });
    }

    private Resp poiLayer(Req r) {
        int level = r.i("level", 12), dist = r.i("dist", 10), row0 = r.i("row", 0), col0 = r.i("col", 0);
        Set<String> cats = ids(r.s("category"));
        double n = Math.pow(2, level);
        List<Row> out = new ArrayList<>();
        if (!cats.isEmpty())
            for (Row p : table("places")) {
                double lat = Math.toRadians(p.d("y"));
                int col = (int) Math.floor((p.d("x") + 180) / 360 * n);
                int row = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
                if (cats.contains(p.s("cat")) && Math.abs(row - row0) <= dist && Math.abs(col - col0) <= dist)
                    out.add(r.s("details").equals("1") ? place(p) : new Row().with("id", p.s("id"), "v", p.s("v"), "x", p.s("x"), "y", p.s("y"), "pid", p.s("pid"), "aid", p.s("aid")));
            }
        return page(r, out, 0, 0);
    }

    private Resp taxiStand(Req r) {
        Row stand = placeAt(r.s("place_id"), r.s("address_id"));
        if (stand == null) return xml(r, List.of(), 0);
        String range = "50,200";
        String[] bounds = range.split(",");
        long available = 0, nearby = 0;
        for (Row taxi : table("taxis")) {
            double d = metres(stand.d("x"), stand.d("y"), taxi.d("x"), taxi.d("y"));
            if (d <= Double.parseDouble(bounds[0])) available++;
            if (d <= Double.parseDouble(bounds[1])) nearby++;
        }
        return one(r, new Row().with("pid", stand.s("pid"), "aid", stand.s("aid"), "v", stand.s("v"), "taxi_range", range, "ts_count", available, "tn_count", nearby));
    }

    private Resp carParkRate(Req r) {
        Row p = placeAt(r.s("place_id"), r.s("address_id"));
        List<Row> rates = select(table("carpark_rates"), row -> row.s("pid").equals(r.s("place_id")) && row.s("aid").equals(r.s("address_id")));
        if (p == null || rates.isEmpty()) return html(404, "Car park rates", "<p>No car park rates for this place.</p>");
        StringBuilder b = new StringBuilder("<h3>" + esc(p.s("v")) + "</h3><table><tr><th>Day</th><th>Time</th><th>Rate</th></tr>");
        for (Row x : rates)
            b.append("<tr><td>").append(esc(x.s("day"))).append("</td><td>").append(x.s("from")).append(" - ").append(x.s("to")).append("</td><td>").append(esc(x.s("rate"))).append("</td></tr>");
        return html(200, "Car park rates", b.append("</table>").toString());
    }

    private Resp hdbProperty(Req r) {
        Row block = first(table("hdb_blocks"), row -> row.s("pid").equals(r.s("place_id")) && row.s("aid").equals(r.s("address_id")));
        if (block == null) return xml(r, List.of(), 0);
        List<Row> sales = select(table("hdb_transactions"), row -> row.s("pid").equals(block.s("pid")) && row.s("aid").equals(block.s("aid")));
        sales.sort(Comparator.comparing((Row row) -> row.s("month")).reversed());
        if (sales.isEmpty())
            return one(r, new Row().with("hdb", "<b>Blk " + esc(block.s("block")) + " " + esc(block.s("street")) + "</b><br>" + esc(block.s("town"))
                    + ", completed " + block.s("year") + ", " + block.s("units") + " units"));
        StringBuilder b = new StringBuilder("<b>Recent resale transactions</b>");
        for (Row x : sales)
            b.append("<br>").append(x.s("month")).append(": ").append(esc(x.s("flat_type"))).append(", storey ").append(esc(x.s("storey")))
                    .append(", ").append(x.s("area")).append(" sqm, $").append(String.format("%,d", Long.parseLong(x.s("price"))));
        return one(r, new Row().with("transaction", b.toString()));
    }

    /** Today's prayer times: the latest dated row of the place's country on or before today (the year wraps). */
    private Resp prayerTime(Req r) {
        Row p = placeAt(r.s("place_id"), r.s("address_id"));
        String c = p != null ? p.s("country") : r.s("country");
        List<Row> rows = select(table("prayer_times"), eq("country", c));
        if (rows.isEmpty()) return xml(r, List.of(), 0);
        rows.sort(Comparator.comparing((Row row) -> row.s("date")));
        String today = LocalDate.now(clock).format(DateTimeFormatter.ofPattern("MM-dd"));
        Row day = rows.get(rows.size() - 1);
        for (Row row : rows) if (row.s("date").compareTo(today) <= 0) day = row;
        List<Row> out = new ArrayList<>();
        for (String name : day.keySet())
            if (!name.equals("country") && !name.equals("date")) out.add(new Row().with("text", name, "time", day.s(name)));
        return page(r, out, 0, 0);
    }

    private Resp businessIn(Req r) {
        String q = r.s("search").toLowerCase();
        Set<String> cats = ids(r.s("category_id"));
        List<Row> rows = places(r, row -> row.s("t").equals("2") && row.s("pid").equals(r.s("place_id")) && row.s("aid").equals(r.s("address_id"))
                && (cats.isEmpty() || cats.contains(row.s("cat"))) && (row.s("v") + " " + row.s("cg") + " " + row.s("unit_no")).toLowerCase().contains(q));
        if (!r.s("about_us").equals("1")) rows.forEach(row -> row.remove("about_us"));
        rows.sort(byName());
        return page(r, rows, r.i("start", 0), r.i("limit", 20));
    }

    private Resp businessInCategories(Req r) {
        Map<String, Row> groups = new TreeMap<>();
        for (Row b : places(r, row -> row.s("t").equals("2") && row.s("pid").equals(r.s("place_id")) && row.s("aid").equals(r.s("address_id"))))
            groups.computeIfAbsent(b.s("cn") + "\u0000" + b.s("cat"), k -> new Row().with("cat", b.s("cat"), "cn", b.s("cn"), "tbiz", 0))
                    .compute("tbiz", (k, v) -> String.valueOf(Integer.parseInt(v) + 1));
        return page(r, new ArrayList<>(groups.values()), r.i("start", 0), r.i("limit", 0));
    }

    /** ERP rates of one gantry, by vehicle, day and time band; "now" marks the band in force at this moment. */
    private Resp erpDetail(Req r) {
        LocalDateTime now = LocalDateTime.now(clock);
        String day = now.getDayOfWeek() == DayOfWeek.SATURDAY || now.getDayOfWeek() == DayOfWeek.SUNDAY ? "weekend" : "weekdays";
        String time = now.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm"));
        List<Row> out = new ArrayList<>();
        for (Row x : table("erp_rates"))
            if (x.s("erp_id").equals(r.s("erp_id")) && (r.s("zone").isEmpty() || x.s("zone").equals(r.s("zone"))))
                out.add(new Row(x).with("now", x.s("day").equals(day) && x.s("start").compareTo(time) <= 0 && time.compareTo(x.s("end")) < 0 ? 1 : 0));
        return page(r, out, 0, 0);
    }

    private Resp businessDetail(Req r) {
        List<Row> branches = places(r, row -> row.s("t").equals("2") && row.s("cid").equals(r.s("company_id")));
        Row b = first(branches, row -> r.i("location_id", 0) == 0 || row.s("lid").equals(r.s("location_id")));
        if (b == null) return xml(r, List.of(), 0);
        if (!r.s("offer_id").isEmpty()) {
            Row offer = offerOf(b.s("cid"), b.s("lid"), r.s("offer_id"));
            for (String k : new String[]{"promo_id", "offer", "offer_about", "offer_image", "offer_thumbnail"}) b.remove(k);
            if (offer != null) b.with("promo_id", offer.s("promo_id"), "offer", offer.s("offer"), "offer_about", offer.s("offer_about"),
                    "offer_image", offer.s("offer_img"), "offer_thumbnail", offer.s("offer_img"));
        }
        if (!r.s("uid").isEmpty()) b.with("fav", favorites.stream().anyMatch(f -> f.s("uid").equals(r.s("uid")) && f.s("cid").equals(b.s("cid"))) ? 1 : 0);
        return one(r, b);
    }

    private Resp branchList(Req r) {
        List<Row> rows = places(r, row -> row.s("t").equals("2") && row.s("cid").equals(r.s("company_id")));
        if (r.d("longitude") != 0 || r.d("latitude") != 0) rows = near(rows, r.d("longitude"), r.d("latitude"), 0);
        if (!r.s("promo_id").isEmpty())
            for (Row b : rows) b.with("offer_available", offerOf(b.s("cid"), b.s("lid"), r.s("promo_id")) != null ? 1 : 0);
        return page(r, rows, r.i("start", 0), r.i("limit", 20));
    }

    /** Other companies of the same category, then of the same parent category, nearest to the company first. */
    private Resp similarList(Req r) {
        Row self = first(table("places"), eq("cid", r.s("company_id")));
        if (self == null) return xml(r, List.of(), 0);
        Row cat = first(table("categories"), eq("cat", self.s("cat")));
        String parent = cat == null ? "" : cat.s("parent");
        List<Row> rows = near(places(r, row -> row.s("t").equals("2") && !row.s("cid").equals(self.s("cid"))), self.d("x"), self.d("y"), 0);
        Set<String> seen = new HashSet<>();
        rows.removeIf(row -> !seen.add(row.s("cid")) || !(row.s("cat").equals(self.s("cat")) || (!parent.equals("0") && parent.equals(parentOf(row.s("cat"))))));
        rows.sort(Comparator.comparingInt((Row row) -> row.s("cat").equals(self.s("cat")) ? 0 : 1));
        return page(r, rows, 0, r.i("limit", 10));
    }

    private String parentOf(String cat) {
        Row c = first(table("categories"), eq("cat", cat));
        return c == null ? "" : c.s("parent");
    }

    /** What the company deals with (its listed categories), each with how many businesses list it. */
    private Resp dealingWith(Req r) {
        Row biz = first(table("businesses"), eq("cid", r.s("company_id")));
        List<Row> out = new ArrayList<>();
        if (biz != null)
            for (String name : biz.s("cg").split("\\s*,\\s*")) {
                if (name.isEmpty()) continue;
                Row c = first(table("categories"), eq("cn", name));
                long n = table("businesses").stream().filter(b -> Arrays.asList(b.s("cg").split("\\s*,\\s*")).contains(name)).count();
                out.add(new Row().with("cn", name, "cat", c == null ? "" : c.s("cat"), "tbiz", n));
            }
        return page(r, out, 0, 0);
    }

    private Resp offerVote(Req r) {
        if (r.s("uid").isEmpty() || r.s("promo_id").isEmpty()) return error("uid and promo_id are needed");
        records.computeIfAbsent("vote", k -> new ArrayList<>()).removeIf(v -> v.s("uid").equals(r.s("uid")) && v.s("promo_id").equals(r.s("promo_id")));
        record("vote", new Row().with("uid", r.s("uid"), "promo_id", r.s("promo_id"), "company_id", r.s("company_id"), "vote", r.i("vote", 0)));
        List<Row> votes = select(records.get("vote"), eq("promo_id", r.s("promo_id")));
        return one(r, new Row().with("status", 1, "promo_id", r.s("promo_id"), "vote_up", votes.stream().filter(v -> v.d("vote") > 0).count(),
                "vote_down", votes.stream().filter(v -> v.d("vote") < 0).count()));
    }

    /** "1" sent, "0" bad contact or no such offer, "phone_exist"/"email_exist" when that contact already claimed the offer. */
    private Resp claimOffer(Req r, boolean sms) {
        String contact = r.s("contact");
        boolean valid = sms ? contact.replaceAll("[ +-]", "").matches("\\d{8,15}") : contact.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        Row offer = first(table("offers"), o -> o.s("promo_id").equals(r.s("offer_id")) && o.s("cid").equals(r.s("company_id")));
        String result;
        if (!valid || offer == null) result = "0";
        else if (records("claim").stream().anyMatch(c -> c.get("offer_id").equals(r.s("offer_id")) && c.get("contact").equalsIgnoreCase(contact)))
            result = sms ? "phone_exist" : "email_exist";
        else {
            record("claim", new Row().with("offer_id", r.s("offer_id"), "company_id", r.s("company_id"), "location_id", r.s("location_id"), "contact", contact, "by", sms ? "sms" : "email"));
            result = "1";
        }
        return one(r, new Row().with("result", result));
    }

    private List<Row> busServices(String category, String busId) {
        List<Row> out = new ArrayList<>();
        for (Row b : table("bus_services"))
            if ((category.isEmpty() || category.equals("0") || b.s("cat").equals(category)) && (busId.isEmpty() || b.s("o").equalsIgnoreCase(busId)))
                out.add(new Row(b).with("t", 18, "country", "sg"));
        return out;
    }

    /** The services calling at a stop, with their category ("c"). */
    private List<Row> busList(String stop) {
        List<Row> out = new ArrayList<>();
        for (Row t : select(table("bus_timetable"), eq("bus_stop_id", stop))) {
            Row s = first(table("bus_services"), eq("o", t.s("o")));
            out.add(new Row().with("bus_stop_id", stop, "o", t.s("o"), "c", s == null ? "" : s.s("c")));
        }
        return out;
    }

    /**
     * Arrivals at a stop computed from its timetable (first and last bus, a bus every freq minutes) and the clock:
     * "Arriving", "N min" or "Not in operation" (nothing within the hour); load rises by one in the peak hours.
     */
    private List<Row> arrivals(String stop, String busId) {
        LocalTime now = LocalTime.now(clock);
        int m = now.getHour() * 60 + now.getMinute();
        List<Row> out = new ArrayList<>();
        for (Row t : select(table("bus_timetable"), eq("bus_stop_id", stop))) {
            if (!busId.isEmpty() && Arrays.stream(busId.split("\\s*,\\s*")).noneMatch(t.s("o")::equalsIgnoreCase)) continue; // one service or a list
            if (t.s("first").isEmpty()) continue; // calls at the stop, but no timetable: no arrival data
            int first = minutes(t.s("first")), last = minutes(t.s("last")), freq = Integer.parseInt(t.s("freq"));
            if (last < first) last += 1440;
            int at = m + 1440 <= last ? m + 1440 : m; // after midnight, still in yesterday's service
            int dep = at <= first ? first : first + (at - first + freq - 1) / freq * freq;
            int wait = at > last || dep > last ? -1 : dep - at;
            String nextBus = wait < 0 || wait > 60 ? "Not in operation" : wait == 0 ? "Arriving" : wait + " min";
            String sub = wait < 0 || wait > 60 || dep + freq > last ? "Not Available" : (wait + freq) + " min";
            int hour = now.getHour();
            int load = Math.min(3, Integer.parseInt(t.s("load")) + (hour >= 7 && hour < 9 || hour >= 17 && hour < 19 ? 1 : 0));
            out.add(new Row().with("bus_stop_id", stop, "o", t.s("o"), "next_bus", nextBus, "subsequent_bus", sub, "next_bus_load", load, "bus_type", t.s("bus_type")));
        }
        return out;
    }

    /**
     * The stops of a service grouped by direction: outward (s1 to e1) in the order the first bus reaches them,
     * and, when the service has a return leg (s2 to e2), the same stops in reverse.
     */
    private Resp busRoute(Req r) {
        Row svc = first(table("bus_services"), eq("o", r.s("bus_id")));
        List<Row> stops = new ArrayList<>();
        for (Row t : select(table("bus_timetable"), eq("o", r.s("bus_id")))) {
            Row p = first(table("places"), eq("bus_stop_id", t.s("bus_stop_id")));
            stops.add((p != null ? place(p) : new Row().with("bus_stop_id", "B" + t.s("bus_stop_id"), "v", t.s("bus_stop_id")))
                    .with("first_bus", t.s("first")));
        }
        stops.sort(Comparator.comparing((Row s) -> s.s("first_bus").isEmpty() ? "~" : s.s("first_bus"))); // stops with no timetable last
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dataset total=\"").append(stops.size()).append("\">\n");
        for (int d = 1; d <= 2 && svc != null && !stops.isEmpty(); d++) {
            if (svc.s("s" + d).isEmpty()) break;
            b.append("<route direction=\"").append(d).append("\" from=\"").append(esc(svc.s("s" + d))).append("\" to=\"").append(esc(svc.s("e" + d))).append("\">\n");
            for (int i = 0; i < stops.size(); i++) {
                Row s = new Row(stops.get(d == 1 ? i : stops.size() - 1 - i)).with("seq", i + 1);
                b.append("<data>");
                s.forEach((k, v) -> {
                    if (!v.isEmpty()) b.append('<').append(k).append('>').append(esc(abs(r, v))).append("</").append(k).append('>');
                });
                b.append("</data>\n");
            }
            b.append("</route>\n");
        }
        return new Resp(200, "text/xml; charset=utf-8", b.append("</dataset>\n").toString().getBytes(UTF_8));
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /** Areas, each followed by its sub-areas and camera lines "id;pid;aid;x;y;cat;name", blocks separated by blank lines. */
    private String trafficText(boolean cameras) {
        Map<String, Map<String, List<Row>>> areas = new LinkedHashMap<>();
        for (Row c : table("traffic_cameras"))
            areas.computeIfAbsent(c.s("area"), k -> new LinkedHashMap<>()).computeIfAbsent(c.s("sub_area"), k -> new ArrayList<>()).add(c);
        StringBuilder b = new StringBuilder();
        areas.forEach((area, subs) -> {
            if (b.length() > 0) b.append('\n');
            b.append(area).append('\n');
            subs.forEach((sub, cams) -> {
                b.append(sub).append('\n');
                if (cameras)
                    for (Row c : cams)
                        b.append(String.join(";", c.s("id"), c.s("pid"), c.s("aid"), c.s("x"), c.s("y"), "1118", c.s("name").replace(';', ','))).append('\n');
            });
        });
        return b.toString();
    }

    private Resp trafficCameraPage(Req r) {
        List<Row> cams = select(table("traffic_cameras"), c -> c.s("area").equalsIgnoreCase(r.s("type")) || c.s("area").equalsIgnoreCase(r.s("title")));
        if (cams.isEmpty()) return html(404, "Traffic cameras", "<p>No cameras in this area.</p>");
        StringBuilder b = new StringBuilder("<h3>" + esc(r.s("title")) + "</h3>");
        for (Row c : cams) {
            // a tap on the image is read by the app as the camera's map pin (x, y, v, pid, aid, country, a, img)
            String pin = r.base + "/traffic/pin?" + String.join("&", "x=" + enc(c.s("x")), "y=" + enc(c.s("y")), "v=" + enc(c.s("name")), "pid=" + enc(c.s("pid")),
                    "aid=" + enc(c.s("aid")), "country=" + enc(r.s("country")), "a=" + enc(c.s("area") + " " + c.s("sub_area")), "img=" + enc(c.s("id")));
            b.append("<div><p>").append(esc(c.s("sub_area"))).append(": ").append(esc(c.s("name"))).append("</p><a href=\"").append(esc(pin)).append("\"><img src=\"").append(r.base)
                    .append("/api/?mode=traffic&amp;act=image&amp;id=").append(c.s("id")).append("&amp;width=320&amp;height=240\" alt=\"\"></a></div>");
        }
        return html(200, "Traffic cameras", b.toString());
    }

    private Resp cameraImage(String id) throws IOException {
        if (first(table("traffic_cameras"), eq("id", id)) == null) return notFound();
        Resp own = file("img", "cam_" + id + ".png");
        return own.code() == 200 ? own : file("img", "cam.png");
    }

    private Resp sharePage(Req r) {
        String[] ids = r.s("ids").split(",");
        Row p = null;
        if (r.s("outlet").startsWith("2") && ids.length > 1) p = first(table("places"), row -> row.s("cid").equals(ids[0]) && row.s("lid").equals(ids[1]));
        else if (ids.length > 1) p = placeAt(ids[0], ids[1]);
        if (p == null) return html(404, "Not found", "<p>Nothing to show.</p>");
        return html(200, p.s("v"), "<h1>" + esc(p.s("v")) + "</h1><p>" + esc(p.s("a")) + "</p>");
    }

    /**
     * SerpApi's search over serpapi_places.csv. q is "what at where": a row matches when its title,
     * type and categories hold every word of one of the what parts (split at commas and "or"); the
     * rows whose address or area name the where, else the ll point ("@lat,lng,zoom"), give the
     * centre: matches within 3 km of it, nearest first (with no centre, best rated first), 20 from
     * start.
     */
    private Resp serpSearch(Req r) {
        String q = r.s("q").toLowerCase(), contactOnly = " which have phone numbers or websites";
        boolean contact = q.contains(contactOnly);
        q = q.replace(contactOnly, "");
        int at = q.lastIndexOf(" at ");
        List<Set<String>> wanted = new ArrayList<>();
        for (String part : (at < 0 ? q : q.substring(0, at)).split(",|\\bor\\b"))
            if (!serpWords(part).isEmpty()) wanted.add(serpWords(part));
        Set<String> where = serpWords(at < 0 ? "" : q.substring(at + 4));
        where.remove("singapore");
        List<Row> rows = select(table("serpapi_places"), row -> wanted.stream().anyMatch(serpWords(row.s("title") + " " + row.s("type") + " " + row.s("categories"))::containsAll)
                && (!contact || !row.s("phone").isEmpty() || !row.s("website").isEmpty()));
        List<Row> named = where.isEmpty() ? List.of() : select(table("serpapi_places"), row -> serpWords(row.s("address") + " " + row.s("area")).containsAll(where));
        double[] centre = null;
        if (!named.isEmpty())
            centre = new double[]{named.stream().mapToDouble(row -> row.d("latitude")).average().orElse(0), named.stream().mapToDouble(row -> row.d("longitude")).average().orElse(0)};
        else if (r.s("ll").split(",").length >= 2)
            centre = new double[]{Double.parseDouble(r.s("ll").replace("@", "").split(",")[0]), Double.parseDouble(r.s("ll").split(",")[1])};
        if (centre != null) {
            double[] c = centre;
            rows.removeIf(row -> metres(c[1], c[0], row.d("longitude"), row.d("latitude")) > 3000);
            rows.sort(Comparator.comparingDouble(row -> metres(c[1], c[0], row.d("longitude"), row.d("latitude"))));
        } else rows.sort(Comparator.comparingDouble(row -> -row.d("rating")));
        StringBuilder b = new StringBuilder("{\"search_metadata\":{\"status\":\"Success\"},\"search_parameters\":{\"engine\":").append(json(r.s("engine")))
                .append(",\"q\":").append(json(r.s("q"))).append('}');
        int from = Math.min(Math.max(r.i("start", 0), 0), rows.size()), to = Math.min(rows.size(), from + 20);
        if (from == to) return new Resp(200, "application/json; charset=utf-8", b.append(",\"error\":\"Google hasn't returned any results for this query.\"}").toString().getBytes(UTF_8));
        b.append(",\"local_results\":[");
        for (int i = from; i < to; i++) {
            Row p = rows.get(i);
            b.append(i > from ? "," : "").append("{\"position\":").append(i + 1).append(",\"title\":").append(json(p.s("title")))
                    .append(",\"gps_coordinates\":{\"latitude\":").append(p.s("latitude")).append(",\"longitude\":").append(p.s("longitude")).append('}')
                    .append(",\"address\":").append(json(p.s("address"))).append(",\"rating\":").append(p.s("rating")).append(",\"reviews\":").append(p.s("reviews"))
                    .append(",\"type\":").append(json(p.s("type")));
            if (!p.s("price").isEmpty()) b.append(",\"price\":").append(json(p.s("price")));
            if (!p.s("phone").isEmpty()) b.append(",\"phone\":").append(json(p.s("phone")));
            if (!p.s("website").isEmpty()) b.append(",\"links\":{\"website\":").append(json(p.s("website"))).append('}');
            if (!p.s("thumbnail").isEmpty()) b.append(",\"thumbnail\":").append(json(abs(r, p.s("thumbnail"))));
            b.append('}');
        }
        return new Resp(200, "application/json; charset=utf-8", b.append("]}").toString().getBytes(UTF_8));
    }

    /**
     * Street View's metadata for location, a "lat,lng" or a place's address: "OK" with the point of
     * the nearest place of the data set within radius metres (Google's default 50), else
     * "ZERO_RESULTS".
     */
    private Resp streetViewMetadata(Req r) {
        String loc = r.s("location");
        Row named = loc.isEmpty() ? null : first(table("places"), eq("a", loc));
        double[] at = loc.matches("-?[0-9.]+ *, *-?[0-9.]+") ? new double[]{Double.parseDouble(loc.split(",")[0]), Double.parseDouble(loc.split(",")[1])}
                : named != null ? new double[]{named.d("y"), named.d("x")} : null;
        double radius = r.s("radius").isEmpty() ? 50 : r.d("radius");
        Row pano = at == null ? null : table("places").stream().filter(p -> metres(at[1], at[0], p.d("x"), p.d("y")) <= radius)
                .min(Comparator.comparingDouble(p -> metres(at[1], at[0], p.d("x"), p.d("y")))).orElse(null);
        String body = pano == null ? "{\"status\":\"ZERO_RESULTS\"}" : "{\"location\":{\"lat\":" + pano.s("y") + ",\"lng\":" + pano.s("x")
                + "},\"pano_id\":" + json(pano.s("id")) + ",\"status\":\"OK\"}";
        return new Resp(200, "application/json; charset=utf-8", body.getBytes(UTF_8));
    }

    /** The words of a text, lower case, "&" read as "and", plurals made singular, small words left out. */
    private static Set<String> serpWords(String text) {
        Set<String> words = new HashSet<>();
        for (String w : text.toLowerCase().replace("&", " and ").split("[^a-z0-9]+")) {
            if (w.isEmpty() || Set.of("and", "or", "the", "a", "an", "at", "in", "of", "with", "for", "near").contains(w)) continue;
            words.add(w.length() > 3 && w.endsWith("ies") ? w.substring(0, w.length() - 3) + "y" : w.length() > 3 && w.endsWith("s") && !w.endsWith("ss") ? w.substring(0, w.length() - 1) : w);
        }
        return words;
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private Resp busStopZip() throws IOException {
        StringBuilder csv = new StringBuilder("v,a,bus_stop_id,x,y,pid,aid,lid\n");
        for (Row p : table("places"))
            if (!p.s("bus_stop_id").isEmpty())
                csv.append(String.join(",", p.s("v").replace(',', ' '), p.s("a").replace(',', ' '), "B" + p.s("bus_stop_id"), p.s("x"), p.s("y"), p.s("pid"), p.s("aid"), p.s("id"))).append('\n');
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("sbs_stop.csv"));
            zip.write(csv.toString().getBytes(UTF_8));
            zip.closeEntry();
        }
        return new Resp(200, "application/zip", bytes.toByteArray());
    }

    // ---------------------------------------------------------------- directions

    /** Road and footpath length per straight-line metre; taxi flag-down fare (covers the first km). */
    private static final double ROAD = 1.3, WALK = 1.2, FLAG_DOWN = 3.90;
    private static final java.util.regex.Pattern STATION = java.util.regex.Pattern.compile("\\(([A-Z]{2})(\\d+)\\)");

    /** The two ends of a journey (title, desc, x, y) and the moment it is asked for. */
    private record Journey(Row start, Row end, LocalDateTime at) {
        double metres() {
            return DataServer.metres(start.d("x"), start.d("y"), end.d("x"), end.d("y"));
        }
    }

    /** One route: its summary, the ERP gantries it passes (price each) and its steps. */
    private record Route(Row summary, List<Row> erp, List<Row> steps) {
    }

    private void directionHandlers() {
        on("direction/overview", r -> one(r, overview(journey(r))));
        on("direction/detail", this::directionDetail);
    }

    private Journey journey(Req r) {
        return new Journey(journeyEnd(r, "start"), journeyEnd(r, "end"), journeyTime(r));
    }

    /** An end at the request's point, named after the place at its place/address ids when the data set has it. */
    private Row journeyEnd(Req r, String side) {
        double x = r.d(side + "_longitude"), y = r.d(side + "_latitude");
        Row p = placeAt(r.s(side + "_place_id"), r.s(side + "_address_id"));
        return new Row().with("title", p != null ? p.s("v") : String.format("Lat %.5f Long %.5f", y, x), "desc", p != null ? p.s("a") : "", "x", x, "y", y);
    }

    /** The request's date ("d/M/yyyy") and time ("hh:mm AM"), each falling back to now. */
    private LocalDateTime journeyTime(Req r) {
        LocalDateTime at = LocalDateTime.now(clock);
        try {
            at = at.with(LocalDate.parse(r.s("date"), DateTimeFormatter.ofPattern("d/M/yyyy")));
        } catch (RuntimeException e) { /* now */ }
        try {
            at = at.with(LocalTime.parse(r.s("time").toUpperCase(), DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.ENGLISH)));
        } catch (RuntimeException e) { /* now */ }
        return at;
    }

    private static int travelMinutes(double metres, double kmh) {
        return (int) Math.ceil(metres / 1000 / kmh * 60);
    }

    private static String km(double metres) {
        return String.format("%.1f km", metres / 1000);
    }

    private static String money(double amount) {
        return String.format("%.2f", amount);
    }

    /** The metered part of a taxi fare: $0.25 per 400 m from 1 km to 10 km, then per 350 m. */
    private static double taxiMetered(double metres) {
        double beyond = Math.max(0, metres - 1000);
        return Math.ceil(Math.min(beyond, 9000) / 400) * 0.25 + Math.ceil(Math.max(0, beyond - 9000) / 350) * 0.25;
    }

    private static String compass(Row a, Row b) {
        double dx = (b.d("x") - a.d("x")) * Math.cos(Math.toRadians(a.d("y"))), dy = b.d("y") - a.d("y");
        String[] names = {"north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west"};
        return names[(int) Math.round(((Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360) / 45) % 8];
    }

    /** Metres from p to the segment a-b (flat projection around a). */
    private static double metresFromSegment(Row p, Row a, Row b) {
        double k = Math.cos(Math.toRadians(a.d("y")));
        double vx = (b.d("x") - a.d("x")) * k, vy = b.d("y") - a.d("y"), wx = (p.d("x") - a.d("x")) * k, wy = p.d("y") - a.d("y");
        double len = vx * vx + vy * vy, t = len == 0 ? 0 : Math.max(0, Math.min(1, (wx * vx + wy * vy) / len));
        return metres(p.d("x"), p.d("y"), a.d("x") + t * (b.d("x") - a.d("x")), a.d("y") + t * (b.d("y") - a.d("y")));
    }

    /** The street of an address ("3 Temasek Boulevard Singapore 038983" gives "Temasek Boulevard"), else the title. */
    private static String street(Row end) {
        String s = end.s("desc").replaceAll("\\s*Singapore\\s*\\d*$", "").replaceAll("^\\S*\\d\\S*\\s+", "").trim();
        return s.isEmpty() ? end.s("title") : s;
    }

    /** The car charge of an ERP gantry ("ERP 12 ...") at a moment, 0 outside its charging bands. */
    private double erpPrice(Row gantry, LocalDateTime at) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("ERP (\\d+)").matcher(gantry.s("v"));
        if (!m.find()) return 0;
        String day = at.getDayOfWeek() == DayOfWeek.SATURDAY || at.getDayOfWeek() == DayOfWeek.SUNDAY ? "weekend" : "weekdays";
        String time = at.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm"));
        Row rate = first(table("erp_rates"), x -> x.s("erp_id").equals(m.group(1)) && x.s("vehicle").equals("Cars") && x.s("day").equals(day)
                && x.s("start").compareTo(time) <= 0 && time.compareTo(x.s("end")) < 0);
        return rate == null ? 0 : rate.d("amount");
    }

    private static Row step(String title, String desc, Row at) {
        return new Row().with("title", title, "desc", desc, "x", at.s("x"), "y", at.s("y"));
    }

    /** Drives through the waypoints, passing the ERP gantries within 300 m of each leg. */
    private Route drivingRoute(Journey j, String weight, String title, double length, List<Row> points) {
        List<Row> erp = new ArrayList<>(), steps = new ArrayList<>();
        Row s = j.start(), e = j.end();
        steps.add(step("Head " + compass(s, points.get(1)) + " from " + s.s("title"), km(length), s).with("direction", "straight"));
        for (int i = 0; i + 1 < points.size(); i++) {
            Row a = points.get(i), b = points.get(i + 1);
            List<Row> gantries = near(select(table("places"), g -> g.s("cat").equals("28") && metresFromSegment(g, a, b) <= 300), a.d("x"), a.d("y"), 0);
            for (Row g : gantries) {
                double price = erpPrice(g, j.at());
                erp.add(new Row().with("v", g.s("v"), "price", money(price)));
                steps.add(step("Pass " + g.s("v"), "ERP $" + money(price), g).with("direction", "straight"));
            }
            if (i + 2 < points.size())
                steps.add(step("Take " + b.s("v"), b.s("a"), b).with("direction", "slight_left"));
        }
        steps.add(step("Arrive at " + e.s("title"), e.s("desc"), e).with("direction", e.d("x") >= s.d("x") ? "turn_right" : "turn_left"));
        int minutes = travelMinutes(length, weight.equals("1") ? 50 : 30);
        return new Route(new Row().with("title", title, "total_length", km(length), "total_time", minutes + " min", "std_time", minutes, "weight", weight), erp, steps);
    }

    /** The direct route, and the expressway route by the exit that lengthens the trip least (when under half). */
    private List<Route> drivingRoutes(Journey j) {
        Row s = j.start(), e = j.end();
        List<Route> routes = new ArrayList<>();
        routes.add(drivingRoute(j, "0", street(e), j.metres() * ROAD, List.of(s, e)));
        Row exit = null;
        double best = 0;
        for (Row x : select(table("places"), eq("cat", "29"))) {
            double len = metres(s.d("x"), s.d("y"), x.d("x"), x.d("y")) + metres(x.d("x"), x.d("y"), e.d("x"), e.d("y"));
            if (exit == null || len < best) {
                exit = x;
                best = len;
            }
        }
        if (exit != null && j.metres() > 500 && best < j.metres() * 1.5)
            routes.add(drivingRoute(j, "1", exit.s("a"), best * ROAD, List.of(s, exit, e)));
        return routes;
    }

    private Route walkJourney(Journey j) {
        double walk = j.metres() * WALK;
        int minutes = travelMinutes(walk, 5);
        List<Row> steps = List.of(step("Walk to " + j.end().s("title"), Math.round(walk) + " m", j.end()));
        return new Route(new Row().with("title", "Walk", "total_walk", Math.round(walk), "total_fare", money(0), "total_time", minutes + " min"), List.of(), steps);
    }

    private static Row nearest(List<Row> rows, Row to) {
        return near(rows, to.d("x"), to.d("y"), 0).get(0);
    }

    /** Walk to the stop nearest the start, ride a service it shares with the stop nearest the end, walk on. */
    private Route busJourney(Journey j) {
        Row s = j.start(), e = j.end();
        List<Row> stops = select(table("places"), p -> !p.s("bus_stop_id").isEmpty());
        if (stops.isEmpty()) return walkJourney(j);
        Row bs = nearest(stops, s), be = nearest(stops, e);
        if (bs.s("bus_stop_id").equals(be.s("bus_stop_id"))) return walkJourney(j);
        List<String> buses = select(table("bus_timetable"), eq("bus_stop_id", bs.s("bus_stop_id"))).stream().map(t -> t.s("o")).distinct().collect(Collectors.toList());
        Set<String> atEnd = select(table("bus_timetable"), eq("bus_stop_id", be.s("bus_stop_id"))).stream().map(t -> t.s("o")).collect(Collectors.toSet());
        if (buses.stream().anyMatch(atEnd::contains)) buses.removeIf(o -> !atEnd.contains(o));
        if (buses.isEmpty()) return walkJourney(j);
        String board = bs.s("v") + " (B" + bs.s("bus_stop_id") + ")", alight = be.s("v") + " (B" + be.s("bus_stop_id") + ")";
        double walk = (metres(s.d("x"), s.d("y"), bs.d("x"), bs.d("y")) + metres(be.d("x"), be.d("y"), e.d("x"), e.d("y"))) * WALK;
        double ride = metres(bs.d("x"), bs.d("y"), be.d("x"), be.d("y")) * ROAD;
        int minutes = travelMinutes(walk, 5) + 5 + travelMinutes(ride, 20);
        List<Row> steps = List.of(step("Walk to " + board, Math.round(metres(s.d("x"), s.d("y"), bs.d("x"), bs.d("y")) * WALK) + " m", bs),
                step("Take bus " + String.join(", ", buses) + " at " + board, "Alight at " + alight + ", " + km(ride), bs).with("bus_no", String.join(",", buses)),
                step("Walk to " + e.s("title"), Math.round(metres(be.d("x"), be.d("y"), e.d("x"), e.d("y")) * WALK) + " m", e));
        return new Route(new Row().with("title", "Bus " + String.join(", ", buses), "total_walk", Math.round(walk),
                "total_fare", money(Math.min(2.37, 0.99 + 0.09 * ride / 1000)), "total_time", minutes + " min"), List.of(), steps);
    }

    private static String lineName(String prefix) {
        switch (prefix) {
            case "NS": return "North South Line";
            case "EW": return "East West Line";
            case "CG": return "Changi Line";
            case "NE": return "North East Line";
            case "CC": case "CE": return "Circle Line";
            case "DT": return "Downtown Line";
            case "TE": return "Thomson-East Coast Line";
            default: return "LRT";
        }
    }

    /** Walk to the station nearest the start, ride to the station nearest the end, walk on; null when they are one station. */
    private Route trainJourney(Journey j) {
        Row s = j.start(), e = j.end();
        List<Row> stations = select(table("places"), p -> p.s("cat").equals("51") && STATION.matcher(p.s("v")).find());
        if (stations.isEmpty()) return null;
        Row ms = nearest(stations, s), me = nearest(stations, e);
        if (ms.s("pid").equals(me.s("pid"))) return null;
        java.util.regex.Matcher a = STATION.matcher(ms.s("v")), b = STATION.matcher(me.s("v"));
        a.find();
        b.find();
        String line = lineName(a.group(1));
        int count = a.group(1).equals(b.group(1)) ? Math.abs(Integer.parseInt(a.group(2)) - Integer.parseInt(b.group(2))) : 0;
        double walk = (metres(s.d("x"), s.d("y"), ms.d("x"), ms.d("y")) + metres(me.d("x"), me.d("y"), e.d("x"), e.d("y"))) * WALK;
        double ride = metres(ms.d("x"), ms.d("y"), me.d("x"), me.d("y")) * ROAD;
        int minutes = travelMinutes(walk, 5) + 4 + travelMinutes(ride, 35);
        List<Row> steps = List.of(step("Walk to " + ms.s("v"), Math.round(metres(s.d("x"), s.d("y"), ms.d("x"), ms.d("y")) * WALK) + " m", ms),
                step(line + " from " + ms.s("v") + " to " + me.s("v"), (count > 0 ? count + " stops, " : "") + km(ride), ms),
                step("Walk to " + e.s("title"), Math.round(metres(me.d("x"), me.d("y"), e.d("x"), e.d("y")) * WALK) + " m", e));
        return new Route(new Row().with("title", line, "total_walk", Math.round(walk),
                "total_fare", money(Math.min(2.50, 1.09 + 0.10 * ride / 1000)), "total_time", minutes + " min"), List.of(), steps);
    }

    /** Bus and train: the train route first when there is one, then the bus route. */
    private List<Route> busTrainRoutes(Journey j) {
        List<Route> routes = new ArrayList<>();
        Route train = trainJourney(j);
        if (train != null) routes.add(train);
        routes.add(busJourney(j));
        return routes;
    }

    private Row overview(Journey j) {
        Row drive = drivingRoutes(j).get(0).summary(), bus = busJourney(j).summary(), both = busTrainRoutes(j).get(0).summary();
        double length = j.metres() * ROAD;
        return new Row().with("driving_time", drive.s("total_time"), "driving_distance", drive.s("total_length"),
                "taxi_time", drive.s("total_time"), "taxi_fare", money(FLAG_DOWN + taxiMetered(length)),
                "bus_time", bus.s("total_time"), "bus_fare", bus.s("total_fare"),
                "bustrain_time", both.s("total_time"), "bustrain_fare", both.s("total_fare"));
    }

    private static void group(StringBuilder b, Req r, String name, Row row) {
        b.append('<').append(name).append('>');
        row.forEach((k, v) -> {
            if (!v.isEmpty()) b.append('<').append(k).append('>').append(esc(abs(r, v))).append("</").append(k).append('>');
        });
        b.append("</").append(name).append(">\n");
    }

    /**
     * One record: start, end, a route element per route (summary, erp gantries, steps), for taxis the
     * taxi summary and the approximate, metered and flag-down fares, and for driving and taxis the car
     * parks within 1 km of the end.
     */
    private Resp directionDetail(Req r) {
        Journey j = journey(r);
        String type = r.s("route_type");
        List<Route> routes;
        switch (type) {
            case "driving": routes = drivingRoutes(j); break;
            case "taxi": routes = drivingRoutes(j).subList(0, 1); break;
            case "bustrain": routes = r.s("transport_mode").equals("both") ? busTrainRoutes(j) : List.of(busJourney(j)); break;
            default: return error("unknown route_type");
        }
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dataset total=\"1\">\n<data>\n");
        group(b, r, "start", j.start());
        group(b, r, "end", j.end());
        for (Route route : routes) {
            b.append("<route>\n");
            group(b, r, "summary", route.summary());
            for (Row x : route.erp()) group(b, r, "erp", x);
            for (Row x : route.steps()) group(b, r, "step", x);
            b.append("</route>\n");
        }
        if (type.equals("taxi")) {
            double metered = taxiMetered(j.metres() * ROAD);
            group(b, r, "taxi_summary", new Row().with("total_time", routes.get(0).summary().s("total_time")));
            for (double fare : new double[]{FLAG_DOWN + metered, metered, FLAG_DOWN})
                group(b, r, "fare", new Row().with("unit", "$", "value", money(fare)));
        }
        if (!type.equals("bustrain"))
            for (Row p : near(select(table("places"), eq("cat", "31")), j.end().d("x"), j.end().d("y"), 1))
                group(b, r, "carpark", new Row().with("v", p.s("v"), "x", p.s("x"), "y", p.s("y")));
        return new Resp(200, "text/xml; charset=utf-8", b.append("</data>\n</dataset>\n").toString().getBytes(UTF_8));
    }

    // ---------------------------------------------------------------- favourites, tips, friends

    private List<Row> tips(Predicate<Row> p) {
        List<Row> out = new ArrayList<>();
        for (Row t : select(table("tips"), p)) {
            Row u = first(table("users"), eq("uid", t.s("uid")));
            out.add(new Row(t).with("un", u == null ? "" : u.s("un")));
        }
        out.sort(Comparator.comparing((Row t) -> t.s("dt")).reversed());
        return out;
    }

    /** A favourite as the app's favourite rows read it: its own keys plus the saved place's. */
    private Row favorite(Row f) {
        Row o = new Row().with("t", f.s("t"), "country", f.s("country"), "createdTime", f.s("createdTime"), "svName", f.s("svName"),
                "favOrder", f.s("favOrder"), "favId", f.s("favId"));
        Row p = f.s("t").equals("2") ? first(table("places"), row -> row.s("cid").equals(f.s("cid")) && (f.s("lid").isEmpty() || row.s("lid").equals(f.s("lid"))))
                : placeAt(f.s("pid"), f.s("aid"));
        if (p != null) o.with("v", p.s("v"), "a", p.s("a"), "x", p.s("x"), "y", p.s("y"));
        if (f.s("t").equals("2")) return o.with("cid", f.s("cid"), "lid", p == null ? f.s("lid") : p.s("lid"), "ph", p == null ? "" : p.s("tel"));
        o.with("pid", f.s("pid"), "aid", f.s("aid"), "cat", p == null ? "" : p.s("cat"), "tbiz", 1);
        if (f.s("t").equals("3")) {
            Row e = placeAt(f.s("end_pid"), f.s("end_aid"));
            o.with("startPid", f.s("pid"), "startAid", f.s("aid"), "startV", o.s("v"), "startA", o.s("a"), "startX", o.s("x"), "startY", o.s("y"),
                    "endPid", f.s("end_pid"), "endAid", f.s("end_aid"));
            if (e != null) o.with("endV", e.s("v"), "endA", e.s("a"), "endX", e.s("x"), "endY", e.s("y"));
        }
        return o;
    }

    private List<Row> favorites(Req r, Predicate<Row> p) {
        return favorites.stream().filter(f -> f.s("uid").equals(r.s("uid")) && (r.s("country").isEmpty() || f.s("country").equalsIgnoreCase(r.s("country"))))
                .filter(p).sorted(Comparator.comparingInt((Row f) -> (int) f.d("favOrder"))).map(this::favorite).collect(Collectors.toCollection(ArrayList::new));
    }

    private Predicate<Row> favKey(Req r, boolean business) {
        return f -> business ? f.s("t").equals("2") && f.s("cid").equals(r.s("company_id"))
                : f.s("t").equals("1") && f.s("pid").equals(r.s("place_id")) && f.s("aid").equals(r.s("address_id"));
    }

    private Resp favSave(Req r, boolean business) {
        if (r.s("uid").isEmpty()) return error("uid is needed");
        Row f = first(favorites, favKey(r, business).and(eq("uid", r.s("uid"))));
        if (f == null) {
            f = new Row().with("uid", r.s("uid"), "t", business ? 2 : 1, "country", r.s("country"), "pid", r.s("place_id"), "aid", r.s("address_id"),
                    "cid", r.s("company_id"), "favId", nextId++, "createdTime", clock.millis() / 1000,
                    "favOrder", favorites.stream().mapToInt(x -> (int) x.d("favOrder")).max().orElse(0) + 1);
            favorites.add(f);
        }
        f.with("svName", r.s("name"));
        return one(r, new Row().with("status", 1, "favId", f.s("favId")));
    }

    private void favoriteHandlers() {
        on("favorite/list", r -> page(r, favorites(r, f -> r.i("type", 0) == 0 || f.s("t").equals(r.s("type"))), r.i("start", 0), r.i("limit", 20)));
        on("favorite/route_list", r -> page(r, favorites(r, eq("t", "3")), 0, 0));
        on("favorite/nearby_list", r -> page(r, near(favorites(r, f -> r.i("type", 0) == 0 || f.s("t").equals(r.s("type"))),
                r.d("longitude"), r.d("latitude"), r.i("distance", 0)), 0, 0));
        on("favorite/user_tips", r -> page(r, tips(eq("uid", r.s("uid"))), r.i("start", 0), r.i("limit", 20)));
        for (boolean business : new boolean[]{true, false}) {
            String kind = business ? "business" : "location";
            on("favorite/" + kind + "_save", r -> favSave(r, business));
            on("favorite/" + kind + "_delete", r -> one(r, new Row().with("status", favorites.removeIf(favKey(r, business).and(eq("uid", r.s("uid")))) ? 1 : 0)));
            on("favorite/" + kind + "_status", r -> {
                Row f = first(favorites, favKey(r, business).and(eq("uid", r.s("uid"))));
                return one(r, new Row().with("status", f == null ? 0 : 1, "favId", f == null ? "" : f.s("favId"), "svName", f == null ? "" : f.s("svName")));
            });
        }
    }

    /** Friendships: status 1 approved, 0 asked by uid and waiting for friend_uid. */
    private void friendHandlers() {
        List<Row> links = table("friends");
        Handler status = r -> {
            Row link = first(links, row -> pair(row, r.s("uid"), r.s("friend_uid")));
            return one(r, new Row().with("uid", r.s("uid"), "friend_uid", r.s("friend_uid"), "status", link == null ? -1 : link.s("status")));
        };
        on("friend/status", status);
        on("friend/add", r -> {
            if (r.s("uid").equals(r.s("friend_uid")) || first(table("users"), eq("uid", r.s("friend_uid"))) == null) return error("no such user");
            if (first(links, l -> pair(l, r.s("uid"), r.s("friend_uid"))) == null) links.add(new Row().with("uid", r.s("uid"), "friend_uid", r.s("friend_uid"), "status", 0));
            return status.handle(r);
        });
        on("friend/approve", r -> {
            links.stream().filter(l -> l.s("uid").equals(r.s("friend_uid")) && l.s("friend_uid").equals(r.s("uid"))).forEach(l -> l.with("status", 1));
            return status.handle(r);
        });
        on("friend/reject", r -> {
            links.removeIf(l -> l.s("uid").equals(r.s("friend_uid")) && l.s("friend_uid").equals(r.s("uid")) && l.s("status").equals("0"));
            return status.handle(r);
        });
        on("friend/delete", r -> {
            links.removeIf(l -> pair(l, r.s("uid"), r.s("friend_uid")));
            return status.handle(r);
        });
        on("friend/list", r -> {
            List<Row> rows = users(r, u -> links.stream().anyMatch(l -> l.s("status").equals("1") && pair(l, r.s("uid"), u.s("uid"))));
            if (r.s("random").equals("1")) Collections.shuffle(rows);
            return page(r, rows, r.i("start", 0), r.i("limit", 20));
        });
        on("friend/suggested_list", r -> page(r, users(r, u -> !u.s("uid").equals(r.s("uid")) && links.stream().noneMatch(l -> pair(l, r.s("uid"), u.s("uid")))),
                r.i("start", 0), r.i("limit", 20)));
        on("friend/pending_list", r -> page(r, users(r, u -> links.stream().anyMatch(l -> l.s("status").equals("0") && l.s("uid").equals(r.s("uid")) && l.s("friend_uid").equals(u.s("uid")))), 0, 0));
        on("friend/request_list", r -> page(r, users(r, u -> links.stream().anyMatch(l -> l.s("status").equals("0") && l.s("friend_uid").equals(r.s("uid")) && l.s("uid").equals(u.s("uid")))), 0, 0));
    }

    private static boolean pair(Row link, String a, String b) {
        return link.s("uid").equals(a) && link.s("friend_uid").equals(b) || link.s("uid").equals(b) && link.s("friend_uid").equals(a);
    }

    private List<Row> users(Req r, Predicate<Row> p) {
        String q = r.s("search").toLowerCase();
        return select(table("users"), u -> p.test(u) && u.s("un").toLowerCase().contains(q));
    }

    // ---------------------------------------------------------------- CSV

    /** Reads a CSV file whose first line names the columns; fields may be quoted ("" is a quote). */
    static List<Row> readCsv(File f) throws IOException {
        String text = new String(Files.readAllBytes(f.toPath()), UTF_8);
        List<List<String>> lines = new ArrayList<>();
        List<String> line = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') field.append(text.charAt(++i));
                else if (c == '"') quoted = false;
                else field.append(c);
            } else if (c == '"') quoted = true;
            else if (c == ',') {
                line.add(field.toString());
                field.setLength(0);
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
                line.add(field.toString());
                field.setLength(0);
                if (!(line.size() == 1 && line.get(0).isEmpty())) lines.add(line);
                line = new ArrayList<>();
            } else field.append(c);
        }
        if (field.length() > 0 || !line.isEmpty()) {
            line.add(field.toString());
            lines.add(line);
        }
        List<Row> rows = new ArrayList<>();
        for (int n = 1; n < lines.size(); n++) {
            Row row = new Row();
            for (int k = 0; k < lines.get(0).size(); k++) row.put(lines.get(0).get(k).trim(), k < lines.get(n).size() ? lines.get(n).get(k).trim() : "");
            rows.add(row);
        }
        return rows;
    }
}
