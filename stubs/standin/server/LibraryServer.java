package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's web server (which can't be had here): a small server on the JDK's
 * com.sun.net.httpserver with a data set of its own. It answers the calls in
 * notes/server-api.md on 127.0.0.1:8089 (R.string.DOMAIN), filtering by projectKey and by
 * lastUpdatedDate (milliseconds for books, seconds for the others), and serves the files.
 *
 * Data: languages ar (id 0) and en (id 1); categories 10 (parent 0) and 11 (parent 10); persons 1
 * (author) and 2 (translator); books 1500 (ar, text with voice and footnote, PDF, cover),
 * 1600 (en, PDF only), 1700 (ar, member of collection 5, virtual book 5 + virtual_collection_id);
 * collection 5; news 1 (ar) and 2 (en).
 * Voiced book 1500: Index iid 1500; Chapters cid 1501 (voice tag ids 1 and 2, footnote 1) and 1502;
 * Subject sid 1511; H4 h4id 1521; H5 h5id 1531. Its voice is on chapter 1501, so the reader's
 * sound asset is book-1500_chapter-1501.mp3.
 */
public class LibraryServer {

    public static final int PORT = 8089;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    public static final String PROJECT_KEY = "alqalam";
    /** Time every record was last changed: 2024-01-01 00:00:00 UTC. */
    public static final long CHANGED = 1704067200000L;

    private static HttpServer sServer;
    private static final List<String> sRequests = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<Integer, Long> sBookChanged = Collections.synchronizedMap(new LinkedHashMap<Integer, Long>());
    private static final Gson GSON = new Gson();

    public static synchronized void start() {
        if (sServer != null) return;
        // Waits up to two minutes while another process (another test run) holds the port.
        long end = System.currentTimeMillis() + 120000;
        while (sServer == null) {
            try {
                sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("cannot listen on " + BASE, e);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw new IllegalStateException(interrupted);
                }
            }
        }
        sServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "LibraryServer");
            t.setDaemon(true);
            return t;
        }));
        sServer.createContext("/", LibraryServer::handle);
        sServer.start();
    }

    /** Stops the server; the request log and changed books start afresh. */
    public static synchronized void stop() {
        sRequests.clear();
        sBookChanged.clear();
        if (sServer == null) return;
        sServer.stop(0);
        sServer = null;
    }

    /** Each request received, as "METHOD path body". */
    public static List<String> requests() {
        synchronized (sRequests) {
            return new ArrayList<>(sRequests);
        }
    }

    /** Marks a book's record and text as changed now (a new edition on the server). */
    public static void changeBook(int bookId) {
        sBookChanged.put(bookId, System.currentTimeMillis());
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("LibraryServer on " + BASE + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        sRequests.add(exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
        try {
            if (path.startsWith("/api/v3/")) {
                JsonObject post = GSON.fromJson(body, JsonObject.class);
                if (post == null || !post.has("projectKey")) {
                    send(exchange, 400, "text/plain", "projectKey missing");
                    return;
                }
                long since = post.has("lastUpdatedDate") ? post.get("lastUpdatedDate").getAsLong() : 0;
                boolean ours = PROJECT_KEY.equals(post.get("projectKey").getAsString());
                String name = path.substring("/api/v3/".length());
                List<Object> reply = new ArrayList<>();
                if (ours) {
                    if (name.equals("books")) {
                        reply = books(since);
                    } else {
                        reply = list(name, since * 1000);
                    }
                }
                if (reply == null) send(exchange, 404, "text/plain", "unknown call");
                else send(exchange, 200, "application/json", GSON.toJson(reply));
            } else if (path.startsWith("/api/news/")) {
                long since = Long.parseLong(path.substring("/api/news/".length())) * 1000;
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("news", CHANGED > since ? news() : new ArrayList<>());
                send(exchange, 200, "application/json", GSON.toJson(reply));
            } else if (path.startsWith("/api/book/")) {
                Map<String, Object> text = bookText(Integer.parseInt(path.substring("/api/book/".length())));
                if (text == null) send(exchange, 404, "text/plain", "no such book");
                else send(exchange, 200, "application/json", GSON.toJson(text));
            } else if (path.startsWith("/news/")) {
                send(exchange, 200, "text/html", "<html><body><p>News " + path.substring(6) + "</p></body></html>");
            } else if (path.equals("/files/book-1500.pdf") || path.equals("/files/book-1600.pdf")) {
                send(exchange, 200, "application/pdf", pdf());
            } else if (path.startsWith("/files/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", Base64.getDecoder().decode(path.contains("news")
                        ? "iVBORw0KGgoAAAANSUhEUgAAAAYAAAAECAIAAAAiZtkUAAAAEUlEQVR42mM4UaGBhhjIFQIAEhchwXcAU60AAAAASUVORK5CYII="
                        : "iVBORw0KGgoAAAANSUhEUgAAAAYAAAAICAIAAABVpBlvAAAAEUlEQVR42mPQiFqAhhgGgxAAD4g2YbtQQmYAAAAASUVORK5CYII="));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    // ---------------------------------------------------------------- data

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return format.format(new Date(millis));
    }

    /** Languages, categories, persons and collections changed after sinceMillis; null if unknown. */
    private static List<Object> list(String name, long sinceMillis) {
        List<Object> all;
        switch (name) {
            case "languages":
                all = Arrays.<Object>asList(
                        map("id", 0, "key", "ar", "Name", "العربية", "writingDirection", "rtl"),
                        map("id", 1, "key", "en", "Name", "English", "writingDirection", "ltr"));
                break;
            case "categories":
                all = Arrays.<Object>asList(
                        map("categoryId", 10, "parentId", 0, "level", 1, "priority", 1, "categoryLanguages", Arrays.asList(
                                map("categoryId", 10, "lang", "ar", "name", "التاريخ"),
                                map("categoryId", 10, "lang", "en", "name", "History"))),
                        map("categoryId", 11, "parentId", 10, "level", 2, "priority", 2, "categoryLanguages", Arrays.asList(
                                map("categoryId", 11, "lang", "ar", "name", "السيرة"),
                                map("categoryId", 11, "lang", "en", "name", "Biography"))));
                break;
            case "persons":
                all = Arrays.<Object>asList(
                        map("personId", 1, "imgURL", BASE + "files/person-1.png", "personsTranslations", Arrays.asList(
                                map("personId", 1, "lang", "ar", "name", "المؤلف", "brief", "<p>كاتب</p>"),
                                map("personId", 1, "lang", "en", "name", "The Author", "brief", "<p>A writer</p>"))),
                        map("personId", 2, "imgURL", BASE + "files/person-2.png", "personsTranslations", Arrays.asList(
                                map("personId", 2, "lang", "ar", "name", "المترجم", "brief", "<p>مترجم</p>"),
                                map("personId", 2, "lang", "en", "name", "The Translator", "brief", "<p>A translator</p>"))));
                break;
            case "collections":
                all = Arrays.<Object>asList(
                        map("id", 5, "name", "مجموعة الرسائل", "isActive", true, "languageKey", "ar",
                                "brief", "<p>مجموعة</p>", "updatedDate", date(CHANGED), "imageURL", BASE + "files/cover-5.png"));
                break;
            default:
                return null;
        }
        return CHANGED > sinceMillis ? new ArrayList<>(all) : new ArrayList<>();
    }

    private static List<Object> books(long sinceMillis) {
        List<Object> books = new ArrayList<>();
        addBook(books, sinceMillis, 1500, "كتاب الصوت", "ar", true, null, 10, 1, 1);
        addBook(books, sinceMillis, 1600, "The PDF Book", "en", false, null, 11, 2, 2);
        addBook(books, sinceMillis, 1700, "الرسالة الأولى", "ar", true, 5, 11, 1, 1);
        return books;
    }

    private static void addBook(List<Object> books, long sinceMillis, int id, String name, String lang,
                                boolean hasText, Integer collectionId, int categoryId, int personId, int personType) {
        Long changed = sBookChanged.get(id);
        long time = changed == null ? CHANGED : changed;
        if (time <= sinceMillis) return;
        books.add(map("id", id, "name", name, "languageKey", lang, "isActive", true, "hasTextContent", hasText,
                "brief", "<p>" + name + "</p>", "collectionId", collectionId, "originalRelatedBookId", null,
                "updatedDate", date(time), "contentUpdatedDate", date(time),
                "imageURL", BASE + "files/cover-" + id + ".png",
                "pdfURL", hasText && id != 1500 ? null : BASE + "files/book-" + id + ".pdf",
                "categories", Arrays.asList(map("bookId", id, "categoryId", categoryId)),
                "bookPersons", Arrays.asList(map("bookId", id, "personId", personId, "personType", personType))));
    }

    private static List<Object> news() {
        return Arrays.<Object>asList(
                map("ID", 1, "active", 1, "lang", "ar", "feature", "1", "title", "خبر جديد", "body", "<p>نص الخبر</p>",
                        "short", "خبر", "place", 1, "adddate", date(CHANGED), "update", date(CHANGED),
                        "image", BASE + "files/news-1.png"),
                map("ID", 2, "active", 1, "lang", "en", "feature", "0", "title", "New release", "body", "<p>News text</p>",
                        "short", "News", "place", 2, "adddate", date(CHANGED), "update", date(CHANGED),
                        "image", BASE + "files/news-2.png"));
    }

    /** The text of a book with text content, or null. */
    private static Map<String, Object> bookText(int bookId) {
        if (bookId == 1700) {
            return map("indexes", Arrays.asList(part("iid", 1700, null, 0, bookId, "الفهرس", "<p class=\"title1\">الفهرس</p><br/>")),
                    "chapters", Arrays.asList(part("cid", 1701, "index", 1700, bookId, "الرسالة",
                            "<p class=\"title1\">الرسالة</p><br/><p class=\"matn\">نص الرسالة</p>")),
                    "subjects", new ArrayList<>(), "h4", new ArrayList<>(), "h5", new ArrayList<>());
        }
        if (bookId != 1500) return null;
        return map(
                "indexes", Arrays.asList(part("iid", 1500, null, 0, bookId, "المقدمة",
                        "<p class=\"title1\">المقدمة</p><br/><p class=\"matn\">بسم الله</p>")),
                "chapters", Arrays.asList(
                        part("cid", 1501, "index", 1500, bookId, "الفصل الأول",
                                "<p class=\"title1\">الفصل الأول</p><br/><p class=\"matn\">أول الكلام "
                                        + "<span class=\"voice\" id=\"voice1\">الحمد لله رب العالمين</span>"
                                        + " <span class=\"voice\" id=\"voice2\">الرحمن الرحيم</span>"
                                        + " وآخره<a class=\"footnote\" name=\"notebody1\">(1)</a></p>"
                                        + "<p class=\"noteBody\" id=\"note1\">هذه حاشية</p>"),
                        part("cid", 1502, "index", 1500, bookId, "الفصل الثاني",
                                "<p class=\"title1\">الفصل الثاني</p><br/><p style=\"text-align: center;\">"
                                        + "<span class=\"aya\">آية</span></p>")),
                "subjects", Arrays.asList(part("sid", 1511, "chapter", 1502, bookId, "موضوع",
                        "<p class=\"title1\">موضوع</p><br/><p class=\"matn\">نص الموضوع</p>")),
                "h4", Arrays.asList(part("h4id", 1521, "subject", 1511, bookId, "عنوان رابع",
                        "<p class=\"title1\">عنوان رابع</p><br/><p class=\"matn\">نص</p>")),
                "h5", Arrays.asList(part("h5id", 1531, "header4", 1521, bookId, "عنوان خامس",
                        "<p class=\"title1\">عنوان خامس</p><br/><p class=\"matn\">نص</p>")));
    }

    private static Map<String, Object> part(String idKey, int id, String parentKey, int parentId, int bookId,
                                            String title, String content) {
        Map<String, Object> part = map(idKey, id, "book", bookId, "title", title, "content", content,
                "order", id, "active", "1", "lang", "ar");
        if (parentKey != null) part.put(parentKey, parentId);
        return part;
    }

    /** A one-page PDF written by hand, with its cross-reference table. */
    private static byte[] pdf() {
        String stream = "BT /F1 24 Tf 40 100 Td (Al-Qalam) Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\n")
                .append("startxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---------------------------------------------------------------- http

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
