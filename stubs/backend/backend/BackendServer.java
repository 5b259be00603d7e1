package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's backend: one HTTP server on this machine with the programme's data read
 * from data.json and the members kept in memory (seeded from the same file).
 * <p>
 * GET  /api/get?opname=...   operations the app calls with query parameters.
 * POST /api/post?opname=...  operations the app calls with a JSON body and the two key headers.
 * GET  /pages/NAME.html       the terms, privacy, about and menu pages (files beside data.json).
 * GET  /img/NAME.png          small images, drawn here from the name.
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 8091;
    public static final String DEFAULT_DATA = "stubs/backend/data.json";

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String[] DAY_KEYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    private static final Pattern IMAGE_NAME = Pattern.compile("[A-Za-z0-9_-]{1,64}\\.png");
    private static final Pattern PAGE_NAME = Pattern.compile("[A-Za-z0-9_-]{1,64}\\.html");

    private static boolean started;

    private final Map<String, Object> data;
    private final Path pagesDir;
    private final ZoneId zone;
    private final SecureRandom random = new SecureRandom();
    private final List<Map<String, Object>> surveys = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int port;

    @SuppressWarnings("unchecked")
    public BackendServer(Path dataFile) throws IOException {
        data = (Map<String, Object>) Json.parse(Files.readString(dataFile, StandardCharsets.UTF_8));
        Path parent = dataFile.toAbsolutePath().getParent();
        pagesDir = parent.resolve("pages");
        zone = ZoneId.of(str(data, "timeZone", "UTC"));
    }

    /**
     * Arguments: [port [data file]]; 8091 and stubs/backend/data.json (from the working
     * directory) when left out.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String dataFile = args.length > 1 ? args[1] : DEFAULT_DATA;
        new BackendServer(Paths.get(dataFile)).start(port);
    }

    /**
     * Starts the server once per JVM on 8091 with the default data file, on daemon threads. When
     * the port is already bound (another class loader started it), nothing happens.
     */
    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        final Throwable[] failure = new Throwable[1];
        // Started from a daemon thread, so the server's own threads are daemons too and do not
        // keep the JVM alive.
        Thread starter = new Thread(() -> {
            try {
                new BackendServer(Paths.get(DEFAULT_DATA)).start(DEFAULT_PORT);
            } catch (BindException e) {
                // Already running in this JVM under another class loader (or another process).
            } catch (IOException | RuntimeException | Error e) {
                failure[0] = e;
            }
        }, "backend-starter");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException("BackendServer could not start", failure[0]);
        }
        started = true;
    }

    public void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = server.getAddress().getPort();
        boolean daemon = Thread.currentThread().isDaemon();
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-worker");
            t.setDaemon(daemon);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/api/get", exchange -> serve(exchange, false));
        server.createContext("/api/post", exchange -> serve(exchange, true));
        server.createContext("/pages/", this::servePage);
        server.createContext("/img/", this::serveImage);
        server.createContext("/", exchange -> sendText(exchange, 404, "text/plain", "Not found"));
        server.start();
        System.out.println("BackendServer started on http://127.0.0.1:" + this.port + "/ (minimum app version "
                + num(data, "minAppVersion") + ")");
    }

    // ------------------------------------------------------------------ dispatch

    private void serve(HttpExchange exchange, boolean post) throws IOException {
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = readBody(exchange);
            Map<String, Object> answer;
            int status = 200;
            synchronized (this) {
                String op = query.getOrDefault("opname", "").toLowerCase(Locale.ROOT);
                if (post) {
                    String secret = exchange.getRequestHeaders().getFirst("mms_secretkey");
                    String merchant = exchange.getRequestHeaders().getFirst("mms_merchant");
                    Map<String, Object> json = null;
                    if (!str(data, "mms_secretkey", "").equals(secret) || !str(data, "mms_merchant", "").equals(merchant)) {
                        status = 401;
                        answer = answer("Unauthorized", msg("unauthorized", false));
                    } else if ((json = parseBody(body)) == null) {
                        status = 400;
                        answer = answer("Failed", msg("badRequest", false));
                    } else if (appVersion(json) < num(data, "minAppVersion")) {
                        boolean ar = isArabic(param(json, query, "localcode"), param(json, query, "local"));
                        answer = answer("update required", str(data, "storeUrl", ""));
                        answer.put("Message", msg("updateRequired", ar));
                    } else {
                        answer = post(op, json, query);
                        if (answer == null) {
                            status = 404;
                            answer = answer("Failed", msg("unknownOperation", false));
                        }
                    }
                } else {
                    answer = get(op, query, exchange);
                    if (answer == null) {
                        status = 404;
                        answer = answer("Failed", msg("unknownOperation", false));
                    }
                }
            }
            sendText(exchange, status, "application/json", Json.write(answer));
        } catch (RuntimeException e) {
            e.printStackTrace();
            Map<String, Object> error = answer("Failed", String.valueOf(e.getMessage()));
            sendText(exchange, 500, "application/json", Json.write(error));
        }
    }

    private Map<String, Object> get(String op, Map<String, String> q, HttpExchange exchange) {
        switch (op) {
            case "resendpinverification": return resendPin(q.get("mobnum"));
            case "activatepin": return activatePin(q.get("mobnum"), q.get("pin"));
            case "getalloffers": return offers(isArabic(q.get("localcode"), null));
            case "getallbrands": return brands(isArabic(null, q.get("local")), q.get("lat"), q.get("log"));
            case "advancetransactiondetails":
                return transactions(q.get("mobnum"), q.get("pagenumber"), q.get("transactiontype"));
            case "promocode": return promoCode(q.get("mobnum"), q.get("cardno"), q.get("promocode"), isArabic(q.get("localcode"), null));
            case "getgamifications": return gamifications(q.get("cardno"), exchange);
            case "claimgamification": return claimPrize(q.get("gamificationid"), q.get("cardno"));
            case "submitsuvey": return survey(q);
            case "logout": return logout(q.get("mobnum"), q.get("deviceid"));
            default: return null;
        }
    }

    private Map<String, Object> post(String op, Map<String, Object> body, Map<String, String> q) {
        switch (op) {
            case "registration": return register(body);
            case "login": return login(body);
            case "forgotpassword": return forgotPassword(str(body, "mobnum", null));
            case "dashboard": return dashboard(str(body, "mobnum", null), isArabic(param(body, q, "localcode"), null));
            case "getalloffers": return offers(isArabic(param(body, q, "localcode"), null));
            case "getimagegallery": return gallery(isArabic(param(body, q, "localcode"), null));
            case "getallbrands":
                return brands(isArabic(null, param(body, q, "local")), param(body, q, "lat"), param(body, q, "log"));
            default: return null;
        }
    }

    // ------------------------------------------------------------------ members and PINs

    private Map<String, Object> register(Map<String, Object> body) {
        String mobile = trim(str(body, "mobnum", ""));
        String email = trim(str(body, "email", ""));
        String first = trim(str(body, "fname", ""));
        String last = trim(str(body, "lname", ""));
        String password = str(body, "password", "");
        if (mobile.isEmpty() || email.isEmpty() || first.isEmpty() || password.isEmpty()) {
            return answer("Failed", msg("missingFields", false));
        }
        if (memberByMobile(mobile) != null) {
            return answer("Failed", msg("mobileTaken", false));
        }
        for (Map<String, Object> m : members()) {
            if (email.equalsIgnoreCase(str(m, "email", ""))) {
                return answer("Failed", msg("emailTaken", false));
            }
        }
        long id = 1000;
        for (Map<String, Object> m : members()) {
            id = Math.max(id, Long.parseLong(str(m, "id", "0")));
        }
        id++;
        String prefix = str(programme(), "cardPrefix", "6021");
        String cardNo = prefix + String.format("%0" + (16 - prefix.length()) + "d", id);

        Map<String, Object> member = new LinkedHashMap<>();
        member.put("id", String.valueOf(id));
        member.put("firstName", first);
        member.put("lastName", last);
        member.put("email", email);
        member.put("mobile", mobile);
        member.put("password", password);
        member.put("cardNo", cardNo);
        member.put("pin", newPin());
        member.put("MobileVerified", "0");
        member.put("EmailVerified", "0");
        member.put("maritalStatus", "");
        member.put("city", "");
        member.put("dob", "");
        member.put("usedPromoCodes", new ArrayList<>());
        member.put("transactions", new ArrayList<>());
        rememberDevice(member, str(body, "deviceid", ""));
        members().add(member);
        System.out.println("BackendServer: registered " + fullName(member) + " (" + mobile + "), card " + cardNo);

        Map<String, Object> answer = answer("Done", msg("registered", false).replace("{name}", fullName(member)));
        answer.put("Profile", Json.write(profile(member)));
        return answer;
    }

    private Map<String, Object> login(Map<String, Object> body) {
        Map<String, Object> member = memberByMobile(str(body, "mobnum", null));
        if (member == null || !str(member, "password", "").equals(str(body, "password", null))) {
            return answer("Failed", msg("wrongLogin", false));
        }
        rememberDevice(member, str(body, "deviceid", ""));
        Map<String, Object> answer = answer("Done", msg("loggedIn", false).replace("{name}", fullName(member)));
        answer.put("Profile", Json.write(profile(member)));
        return answer;
    }

    private Map<String, Object> profile(Map<String, Object> member) {
        Figures f = figures(member);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("LoyaltyCustomerID", str(member, "id", ""));
        p.put("FullName", fullName(member));
        p.put("FirstName", str(member, "firstName", ""));
        p.put("LastName", str(member, "lastName", ""));
        p.put("Email", str(member, "email", ""));
        p.put("MobileNumber", str(member, "mobile", ""));
        p.put("CardNo", str(member, "cardNo", ""));
        p.put("CardPIN", str(member, "pin", ""));
        p.put("CardTier", loc(tiers().get(tierIndex(f.earned)).get("name"), false));
        p.put("MaritalStatus", str(member, "maritalStatus", ""));
        p.put("City", str(member, "city", ""));
        p.put("DOB", str(member, "dob", ""));
        p.put("MobileVerified", str(member, "MobileVerified", "0"));
        p.put("EmailVerified", str(member, "EmailVerified", "0"));
        return p;
    }

    private Map<String, Object> forgotPassword(String mobile) {
        Map<String, Object> member = memberByMobile(mobile);
        if (member == null) {
            return answer("Failed", msg("unknownMobile", false));
        }
        String mobileNo = str(member, "mobile", "");
        System.out.println("BackendServer SMS to " + mobileNo + ": your password is " + str(member, "password", ""));
        return answer("Done", msg("passwordSent", false).replace("{mobile}", mobileNo));
    }

    private Map<String, Object> resendPin(String mobile) {
        Map<String, Object> member = memberByMobile(mobile);
        if (member == null) {
            return answer("Failed", msg("unknownMobile", false));
        }
        String pin = newPin();
        member.put("pin", pin);
        String mobileNo = str(member, "mobile", "");
        System.out.println("BackendServer SMS to " + mobileNo + ": your verification PIN is " + pin);
        Map<String, Object> answer = answer("Done", msg("pinSent", false).replace("{mobile}", mobileNo));
        answer.put("PIN", pin);
        return answer;
    }

    private Map<String, Object> activatePin(String mobile, String pin) {
        Map<String, Object> member = memberByMobile(mobile);
        if (member == null) {
            return answer("Failed", msg("unknownMobile", false));
        }
        if (pin == null || !trim(pin).equals(str(member, "pin", null))) {
            return answer("Failed", msg("pinWrong", false));
        }
        member.put("MobileVerified", "1");
        return answer("Done", msg("verified", false));
    }

    private Map<String, Object> logout(String mobile, String deviceId) {
        Map<String, Object> member = memberByMobile(mobile);
        if (member != null && deviceId != null) {
            devices(member).remove(deviceId);
        }
        return answer("Done", msg("loggedOut", false));
    }

    private void rememberDevice(Map<String, Object> member, String deviceId) {
        if (deviceId != null && !deviceId.isEmpty() && !devices(member).contains(deviceId)) {
            devices(member).add(deviceId);
        }
    }

    @SuppressWarnings("unchecked")
    private List<Object> devices(Map<String, Object> member) {
        return (List<Object>) member.computeIfAbsent("devices", k -> new ArrayList<>());
    }

    private String newPin() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    // ------------------------------------------------------------------ dashboard and figures

    private Map<String, Object> dashboard(String mobile, boolean ar) {
        Map<String, Object> member = memberByMobile(mobile);
        Map<String, Object> value = new LinkedHashMap<>();
        double pointValue = dbl(programme(), "pointValueSAR");
        double pointsPerSAR = dbl(programme(), "pointsPerSAR");
        Figures f = member == null ? new Figures() : figures(member);
        int tier = tierIndex(f.earned);

        if (member == null) {
            value.put("CustomerInfo", null);
        } else {
            Map<String, Object> t = tiers().get(tier);
            Map<String, Object> next = tier + 1 < tiers().size() ? tiers().get(tier + 1) : null;
            long pointsToNext = next == null ? 0 : Math.max(0, num(next, "minPoints") - f.earned);
            String cash = money(f.balance() * pointValue);

            Map<String, Object> account = new LinkedHashMap<>();
            account.put("TotalEarnedPoints", String.valueOf(f.earned));
            account.put("TotalRedeemedPoints", String.valueOf(f.redeemed));
            account.put("PurchaseEquivalent", money(f.purchase));
            account.put("ExpiredPoints", String.valueOf(f.expired));
            account.put("CashEquivalent", cash);
            account.put("CurrentBalancePoints", String.valueOf(f.balance()));

            Map<String, Object> info = new LinkedHashMap<>();
            info.put("FullName", fullName(member));
            info.put("CardNumber", str(member, "cardNo", ""));
            info.put("CardPIN", str(member, "pin", ""));
            info.put("CardTier", loc(t.get("name"), ar));
            info.put("CardTierID", str(t, "id", ""));
            info.put("CardTypeINT", tier + 1);
            info.put("CurrentBalancePoints", String.valueOf(f.balance()));
            info.put("CurrentBalanceSAR", cash);
            info.put("PurchaseEquivalent", money(f.purchase));
            info.put("PointRequiredForNextTier", String.valueOf(pointsToNext));
            info.put("AmountRequiredForNextTier", money(pointsPerSAR > 0 ? pointsToNext / pointsPerSAR : 0));
            info.put("Account", account);
            value.put("CustomerInfo", info);
        }

        List<Object> contents = new ArrayList<>();
        for (Map<String, Object> banner : list(data, "banners")) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("ImageLink", str(banner, "image", ""));
            contents.add(c);
        }
        value.put("ContentsList", contents);

        List<Object> tierList = new ArrayList<>();
        for (Map<String, Object> t : tiers()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("ID", str(t, "id", ""));
            entry.put("Name", t.get("name"));
            entry.put("PointToUpGraded", String.valueOf(num(t, "minPoints")));
            entry.put("PointsToRemain", String.valueOf(Math.max(0, num(t, "minPoints") - f.earned)));
            tierList.add(entry);
        }
        Map<String, Object> cardTiers = new LinkedHashMap<>();
        cardTiers.put("Value", tierList);
        value.put("cardTiers", cardTiers);

        Map<String, Object> appDetails = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map(data, "appDetails").entrySet()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> item = (Map<String, Object>) e.getValue();
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("String", loc(item.get("String"), ar));
            out.put("Description", loc(item.get("Description"), ar));
            appDetails.put(e.getKey(), out);
        }
        value.put("AppDetails", appDetails);

        Map<String, Object> contact = new LinkedHashMap<>(map(data, "contactDetails"));
        // The app keeps the ordering channels under this key, as JSON text.
        contact.put("surveyexternallink", Json.write(data.get("orderingChannels")));
        value.put("contactDetails", contact);

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Response", "Done");
        answer.put("Value", value);
        return answer;
    }

    /** A member's totals, from the transactions. */
    private static final class Figures {
        long earned, redeemed, expired;
        double purchase;
        int earnCount, redeemCount, cancelCount;

        long balance() {
            return earned - redeemed - expired;
        }
    }

    private Figures figures(Map<String, Object> member) {
        Figures f = new Figures();
        for (Map<String, Object> tx : list(member, "transactions")) {
            String type = str(tx, "type", "");
            long points = num(tx, "points");
            switch (type) {
                case "earn":
                    f.earned += points;
                    f.purchase += dbl(tx, "amount");
                    f.earnCount++;
                    break;
                case "redeem":
                    f.redeemed += points;
                    f.redeemCount++;
                    break;
                case "expire":
                    f.expired += points;
                    break;
                case "cancel":
                    f.cancelCount++;
                    break;
                default:
                    break;
            }
        }
        return f;
    }

    private int tierIndex(long earned) {
        int index = 0;
        List<Map<String, Object>> tiers = tiers();
        for (int i = 0; i < tiers.size(); i++) {
            if (earned >= num(tiers.get(i), "minPoints")) {
                index = i;
            }
        }
        return index;
    }

    // ------------------------------------------------------------------ transactions, promo codes, wheel

    private Map<String, Object> transactions(String mobile, String pageText, String typeText) {
        Map<String, Object> member = memberByMobile(mobile);
        if (member == null) {
            return answer("Failed", msg("unknownMobile", false));
        }
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(trim(pageText)));
        } catch (RuntimeException e) {
            // no or bad page number: the first page
        }
        String type = typeText == null || typeText.trim().isEmpty() ? "all" : typeText.trim().toLowerCase(Locale.ROOT);

        // Taken last-added first, then sorted newest first (the date text sorts as time does); the
        // sort keeps that order for transactions of the same minute.
        List<Map<String, Object>> all = list(member, "transactions");
        List<Map<String, Object>> chosen = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, Object> tx = all.get(i);
            if (type.equals("all") || type.equals(str(tx, "type", ""))) {
                chosen.add(tx);
            }
        }
        chosen.sort(Comparator.comparing((Map<String, Object> tx) -> str(tx, "date", ""), Comparator.reverseOrder()));

        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * 10; i < Math.min(chosen.size(), page * 10); i++) {
            Map<String, Object> tx = chosen.get(i);
            Map<String, Object> row = new LinkedHashMap<>();
            Map<String, Object> brand = brand(str(tx, "brand", null));
            Map<String, Object> branch = branch(brand, str(tx, "branch", null));
            row.put("TransactionID", str(tx, "id", ""));
            row.put("PartnerName", brand != null ? loc(brand.get("name"), false) : str(tx, "partner", "-"));
            row.put("BranchTitle", branch != null ? loc(branch.get("title"), false) : str(tx, "branchTitle", "-"));
            row.put("Date", str(tx, "date", ""));
            row.put("Points", String.valueOf(num(tx, "points")));
            row.put("Amount", money(dbl(tx, "amount")));
            row.put("TransactionCode", typeCode(str(tx, "type", "")));
            row.put("Invoice", str(tx, "invoice", "-"));
            rows.add(row);
        }

        Figures f = figures(member);
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("TotalEarnedTransactions", f.earnCount);
        summary.put("TotalRedeemedTransactions", f.redeemCount);
        summary.put("TotalCanceledTransactions", f.cancelCount);
        summary.put("TotalTransactions", chosen.size());

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Response", "Done");
        answer.put("Value", rows);
        answer.put("Summary", summary);
        return answer;
    }

    private static String typeCode(String type) {
        switch (type) {
            case "earn": return "1";
            case "redeem": return "2";
            case "cancel": return "3";
            case "expire": return "4";
            default: return "0";
        }
    }

    private Map<String, Object> promoCode(String mobile, String cardNo, String code, boolean ar) {
        Map<String, Object> member = memberByMobile(mobile);
        if (member == null) {
            member = memberByCard(cardNo);
        }
        if (member == null) {
            return localizedAnswer("Failed", "unknownMobile", null, null);
        }
        String wanted = code == null ? "" : code.trim();
        Map<String, Object> promo = null;
        for (Map<String, Object> p : list(data, "promoCodes")) {
            if (str(p, "code", "").equalsIgnoreCase(wanted)) {
                promo = p;
            }
        }
        if (promo == null) {
            return localizedAnswer("Failed", "promoInvalid", "{code}", wanted);
        }
        String promoCode = str(promo, "code", "");
        @SuppressWarnings("unchecked")
        List<Object> used = (List<Object>) member.computeIfAbsent("usedPromoCodes", k -> new ArrayList<>());
        if (used.contains(promoCode)) {
            return localizedAnswer("Failed", "promoUsed", "{code}", promoCode);
        }
        used.add(promoCode);
        long points = num(promo, "points");
        credit(member, points, str(programme(), "promoPartner", "Promo code"), "PROMO-" + promoCode);

        @SuppressWarnings("unchecked")
        Map<String, Object> texts = (Map<String, Object>) promo.get("message");
        Map<String, Object> message = new LinkedHashMap<>();
        for (String lang : new String[]{"en", "ar"}) {
            message.put(lang, str(texts, lang, "").replace("{points}", String.valueOf(points)).replace("{code}", promoCode));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Response", "Done");
        answer.put("Value", message.get(ar ? "ar" : "en"));
        answer.put("Message", message);
        answer.put("Points", String.valueOf(points));
        return answer;
    }

    private Map<String, Object> gamifications(String cardNo, HttpExchange exchange) {
        Map<String, Object> member = memberByCard(cardNo);
        if (member == null) {
            Map<String, Object> answer = answer("Failed", msg("unknownCard", false));
            answer.put("Status", "-1");
            answer.put("Message", msg("unknownCard", false));
            return answer;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Response", "Done");
        if (today().equals(str(member, "wheelPlayedOn", null))) {
            Map<String, Object> prize = prize(str(member, "wheelPrize", null));
            String prizeTitle = prize == null ? "-" : str(prize, "title", "-");
            answer.put("Status", "1");
            answer.put("Message", msg("wheelPlayed", false).replace("{prize}", prizeTitle));
            answer.put("Value", prizeTitle);
            return answer;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + port;
        }
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> p : list(data, "wheelPrizes")) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("GamificationID", str(p, "id", ""));
            v.put("Title", str(p, "title", ""));
            v.put("Description", str(p, "description", ""));
            // The app appends the card number to this address when the wheel stops here.
            v.put("URL", "http://" + host + "/api/get?opname=claimgamification&gamificationid=" + str(p, "id", "") + "&cardno=");
            v.put("Image", str(p, "image", ""));
            v.put("Color", str(p, "color", "#888888"));
            v.put("Points", String.valueOf(num(p, "points")));
            values.add(v);
        }
        answer.put("Status", "0");
        answer.put("Values", values);
        return answer;
    }

    private Map<String, Object> claimPrize(String prizeId, String cardNo) {
        Map<String, Object> member = memberByCard(cardNo);
        if (member == null) {
            return answer("Failed", msg("unknownCard", false));
        }
        Map<String, Object> prize = prize(prizeId);
        if (prize == null) {
            return answer("Failed", msg("unknownPrize", false));
        }
        if (today().equals(str(member, "wheelPlayedOn", null))) {
            Map<String, Object> won = prize(str(member, "wheelPrize", null));
            return answer("Already played", msg("wheelPlayed", false).replace("{prize}", won == null ? "-" : str(won, "title", "-")));
        }
        member.put("wheelPlayedOn", today());
        member.put("wheelPrize", str(prize, "id", ""));
        long points = num(prize, "points");
        if (points > 0) {
            credit(member, points, str(programme(), "wheelPartner", "Wheel of Rewards"), "WHEEL-" + str(prize, "id", ""));
        }
        Map<String, Object> answer = answer("Done", msg("wheelWon", false).replace("{prize}", str(prize, "title", "")));
        answer.put("Points", String.valueOf(points));
        return answer;
    }

    private Map<String, Object> survey(Map<String, String> q) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("mobnum", q.get("mobnum"));
        entry.put("tid", q.get("tid"));
        List<Object> ratings = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            ratings.add(q.getOrDefault("r" + i, "0"));
        }
        entry.put("ratings", ratings);
        entry.put("at", ZonedDateTime.now(zone).format(DATE_TIME));
        surveys.add(entry);
        System.out.println("BackendServer survey #" + surveys.size() + ": " + Json.write(entry));
        return answer("Done", msg("surveyThanks", false));
    }

    /** Adds an earn transaction with no purchase amount (promo codes, wheel prizes). */
    private void credit(Map<String, Object> member, long points, String partner, String invoice) {
        List<Map<String, Object>> txs = list(member, "transactions");
        long next = 1000;
        for (Map<String, Object> tx : list(member, "transactions")) {
            String id = str(tx, "id", "");
            if (id.startsWith("TX")) {
                try {
                    next = Math.max(next, Long.parseLong(id.substring(2)));
                } catch (NumberFormatException e) {
                    // other id forms do not count
                }
            }
        }
        Map<String, Object> tx = new LinkedHashMap<>();
        tx.put("id", "TX" + (next + 1));
        tx.put("date", ZonedDateTime.now(zone).format(DATE_TIME));
        tx.put("type", "earn");
        tx.put("points", points);
        tx.put("amount", 0.0);
        tx.put("partner", partner);
        tx.put("branchTitle", str(programme(), "appBranch", "Mobile app"));
        tx.put("invoice", invoice);
        txs.add(tx);
    }

    private Map<String, Object> prize(String id) {
        for (Map<String, Object> p : list(data, "wheelPrizes")) {
            if (str(p, "id", "").equals(id)) {
                return p;
            }
        }
        return null;
    }

    private String today() {
        return LocalDate.now(zone).toString();
    }

    // ------------------------------------------------------------------ offers, gallery, brands

    private Map<String, Object> offers(boolean ar) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> o : list(data, "offers")) {
            Map<String, Object> brand = brand(str(o, "brand", null));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("OfferID", str(o, "id", ""));
            row.put("PartnerName", brand == null ? "" : loc(brand.get("name"), ar));
            row.put("PartnerOffer", loc(o.get("offer"), ar));
            row.put("PartnerImg", brand == null ? "" : str(brand, "logo", ""));
            row.put("PromotionImg", str(o, "image", ""));
            rows.add(row);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Response", "Done");
        answer.put("Value", rows);
        return answer;
    }

    private Map<String, Object> gallery(boolean ar) {
        List<Map<String, Object>> sections = new ArrayList<>(list(data, "gallery"));
        sections.sort(Comparator.comparingLong(s -> num(s, "viewIndex")));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> s : sections) {
            Map<String, Object> head = new LinkedHashMap<>();
            head.put("Title", loc(s.get("title"), ar));
            head.put("ViewIndex", num(s, "viewIndex"));
            head.put("Image", s.get("image"));
            head.put("Icon", s.get("icon"));
            List<Object> images = new ArrayList<>();
            for (Map<String, Object> i : list(s, "images")) {
                Map<String, Object> image = new LinkedHashMap<>();
                image.put("Title", loc(i.get("title"), ar));
                image.put("Image", i.get("image"));
                images.add(image);
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("Gallery", head);
            row.put("Images", images);
            rows.add(row);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Success", true);
        answer.put("ResponseCode", 200);
        answer.put("Response", "Done");
        answer.put("Value", rows);
        return answer;
    }

    private Map<String, Object> brands(boolean ar, String latText, String logText) {
        double[] here = location(latText, logText);
        ZonedDateTime now = ZonedDateTime.now(zone);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> b : list(data, "brands")) {
            List<Map<String, Object>> branches = new ArrayList<>();
            for (Map<String, Object> br : list(b, "branches")) {
                Map<String, Object> row = new LinkedHashMap<>();
                double lat = parse(str(br, "latitude", "0"));
                double lng = parse(str(br, "longitude", "0"));
                row.put("ID", str(br, "id", ""));
                row.put("Name", loc(b.get("name"), ar));
                row.put("BranchTitle", loc(br.get("title"), ar));
                row.put("Address", loc(br.get("address"), ar));
                row.put("Img", str(br, "image", ""));
                row.put("PointsConversion", str(br, "pointsConversion", ""));
                row.put("Latitude", str(br, "latitude", "0"));
                row.put("Longitude", str(br, "longitude", "0"));
                row.put("Distance", here == null || (lat == 0 && lng == 0) ? "0" : km(haversine(here[0], here[1], lat, lng)));
                row.put("OpeningHours", openingHours(map(br, "hours"), now, ar));
                branches.add(row);
            }
            if (here != null) {
                branches.sort(Comparator.comparingDouble(r -> parse((String) r.get("Distance"))));
            }
            Map<String, Object> content = new LinkedHashMap<>(map(b, "content"));
            content.put("about", loc(b.get("about"), ar));

            Map<String, Object> row = new LinkedHashMap<>();
            row.put("ID", str(b, "id", ""));
            row.put("Name", loc(b.get("name"), ar));
            row.put("Img", str(b, "logo", ""));
            row.put("NumOfBranches", String.valueOf(branches.size()));
            row.put("AboutBrand", loc(b.get("about"), ar));
            // The app reads the branches as JSON text and parses it itself.
            row.put("Branches", Json.write(branches));
            row.put("Content", content);
            rows.add(row);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Response", "Done");
        answer.put("Value", rows);
        return answer;
    }

    private Map<String, Object> openingHours(Map<String, Object> hours, ZonedDateTime now, boolean ar) {
        String[] namesEn = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        String[] namesAr = {"الاثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت", "الأحد"};
        List<Object> week = new ArrayList<>();
        // The week as the app's users count it, from Sunday.
        for (int i = 0; i < 7; i++) {
            int d = (i + 6) % 7;
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("DayStr", ar ? namesAr[d] : namesEn[d]);
            day.put("Hours", dayHours(hours, DayOfWeek.of(d + 1)));
            week.add(day);
        }
        DayOfWeek todayDay = now.getDayOfWeek();
        List<String> todayHours = dayHours(hours, todayDay);
        LocalTime time = now.toLocalTime();
        boolean open = openAt(todayHours, time, false) || openAt(dayHours(hours, todayDay.minus(1)), time, true);

        Map<String, Object> today = new LinkedHashMap<>();
        today.put("DayStr", ar ? namesAr[todayDay.getValue() - 1] : namesEn[todayDay.getValue() - 1]);
        today.put("Open", open);
        today.put("Hours", todayHours);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("Today", today);
        result.put("WeekDays", week);
        return result;
    }

    private static List<String> dayHours(Map<String, Object> hours, DayOfWeek day) {
        Object value = hours.containsKey(DAY_KEYS[day.getValue() - 1]) ? hours.get(DAY_KEYS[day.getValue() - 1]) : hours.get("default");
        List<String> result = new ArrayList<>();
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                result.add(String.valueOf(o));
            }
        }
        return result;
    }

    /**
     * Whether one day's opening/closing pairs cover the time. A closing time at or before its
     * opening time runs past midnight: for today that part is open until midnight, and for the
     * day before (previousDay) only the part after midnight counts.
     */
    private static boolean openAt(List<String> pairs, LocalTime time, boolean previousDay) {
        for (int i = 0; i + 1 < pairs.size(); i += 2) {
            LocalTime from = LocalTime.parse(pairs.get(i));
            LocalTime to = LocalTime.parse(pairs.get(i + 1));
            boolean overnight = !to.isAfter(from);
            if (previousDay) {
                if (overnight && time.isBefore(to)) return true;
            } else if (overnight) {
                if (!time.isBefore(from)) return true;
            } else if (!time.isBefore(from) && time.isBefore(to)) {
                return true;
            }
        }
        return false;
    }

    private static double[] location(String latText, String logText) {
        double lat = parse(latText);
        double log = parse(logText);
        if (Double.isNaN(lat) || Double.isNaN(log) || (lat == 0 && log == 0)) {
            return null;
        }
        return new double[]{lat, log};
    }

    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String km(double km) {
        return String.format(Locale.ROOT, "%.1f", km);
    }

    private static double parse(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    // ------------------------------------------------------------------ pages and images

    private void servePage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/pages/".length());
        Path file = pagesDir.resolve(name);
        if (!PAGE_NAME.matcher(name).matches() || !Files.isRegularFile(file)) {
            sendText(exchange, 404, "text/plain", "Not found");
            return;
        }
        send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(file));
    }

    private void serveImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/".length());
        if (!IMAGE_NAME.matcher(name).matches()) {
            sendText(exchange, 404, "text/plain", "Not found");
            return;
        }
        byte[] png;
        synchronized (images) {
            png = images.computeIfAbsent(name, BackendServer::drawPng);
        }
        send(exchange, 200, "image/png", png);
    }

    /**
     * A 48x48 image: a background colour taken from the name, with a lighter square in the
     * middle so the picture is not blank.
     */
    static byte[] drawPng(String name) {
        int size = 48;
        int hash = name.hashCode();
        float hue = ((hash >>> 8) % 360 + 360) % 360 / 360f;
        int dark = hsv(hue, 0.55f, 0.75f);
        int light = hsv(hue, 0.25f, 0.95f);
        byte[] raw = new byte[size * (size * 3 + 1)];
        int p = 0;
        for (int y = 0; y < size; y++) {
            raw[p++] = 0;
            for (int x = 0; x < size; x++) {
                boolean inner = x >= 12 && x < 36 && y >= 12 && y < 36;
                int c = inner ? light : dark;
                raw[p++] = (byte) (c >> 16);
                raw[p++] = (byte) (c >> 8);
                raw[p++] = (byte) c;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, size);
        putInt(ihdr, 4, size);
        ihdr[8] = 8;  // bit depth
        ihdr[9] = 2;  // truecolour RGB
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static int hsv(float h, float s, float v) {
        int i = (int) (h * 6) % 6;
        float f = h * 6 - (int) (h * 6);
        float p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        float r, g, b;
        switch (i) {
            case 0: r = v; g = t; b = p; break;
            case 1: r = q; g = v; b = p; break;
            case 2: r = p; g = v; b = t; break;
            case 3: r = p; g = q; b = v; break;
            case 4: r = t; g = p; b = v; break;
            default: r = v; g = p; b = q; break;
        }
        return ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] len = new byte[4];
        putInt(len, 0, body.length);
        out.writeBytes(len);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(typeBytes);
        out.writeBytes(body);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.writeBytes(c);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    // ------------------------------------------------------------------ HTTP helpers

    private static void sendText(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parseBody(String body) {
        if (body.trim().isEmpty()) {
            return new LinkedHashMap<>();
        }
        try {
            Object value = Json.parse(body);
            return value instanceof Map ? (Map<String, Object>) value : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The app version from the common body: a number or a numeric text; missing counts as 0. */
    private static long appVersion(Map<String, Object> body) {
        Object v = body.get("appversion");
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        try {
            return v == null ? 0 : Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ data helpers

    private static Map<String, Object> answer(String response, String value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Response", response);
        answer.put("Value", value);
        return answer;
    }

    /** An answer whose Message holds both languages, as the app's promo code screen reads it. */
    private Map<String, Object> localizedAnswer(String response, String key, String placeholder, String text) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("en", placeholder == null ? msg(key, false) : msg(key, false).replace(placeholder, text));
        message.put("ar", placeholder == null ? msg(key, true) : msg(key, true).replace(placeholder, text));
        Map<String, Object> answer = answer(response, (String) message.get("en"));
        answer.put("Message", message);
        return answer;
    }

    private String msg(String key, boolean ar) {
        return loc(map(data, "messages").get(key), ar);
    }

    /** localcode "2" or local "ar" ask for Arabic. */
    private static boolean isArabic(String localcode, String local) {
        return "2".equals(trim(localcode)) || "ar".equalsIgnoreCase(trim(local));
    }

    private static String param(Map<String, Object> body, Map<String, String> query, String key) {
        Object v = body.get(key);
        return v != null ? v.toString() : query.get(key);
    }

    private static String loc(Object value, boolean ar) {
        if (value instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) value;
            Object v = ar && m.get("ar") != null ? m.get("ar") : m.get("en");
            return v == null ? "" : v.toString();
        }
        return value == null ? "" : value.toString();
    }

    private Map<String, Object> memberByMobile(String mobile) {
        if (mobile == null) return null;
        for (Map<String, Object> m : members()) {
            if (str(m, "mobile", "").equals(mobile.trim())) return m;
        }
        return null;
    }

    private Map<String, Object> memberByCard(String cardNo) {
        if (cardNo == null) return null;
        String wanted = cardNo.replace(" ", "");
        for (Map<String, Object> m : members()) {
            if (str(m, "cardNo", "").equals(wanted)) return m;
        }
        return null;
    }

    private Map<String, Object> brand(String id) {
        for (Map<String, Object> b : list(data, "brands")) {
            if (str(b, "id", "").equals(id)) return b;
        }
        return null;
    }

    private static Map<String, Object> branch(Map<String, Object> brand, String id) {
        if (brand == null) return null;
        for (Map<String, Object> br : list(brand, "branches")) {
            if (str(br, "id", "").equals(id)) return br;
        }
        return null;
    }

    private List<Map<String, Object>> members() {
        return list(data, "members");
    }

    private List<Map<String, Object>> tiers() {
        return list(data, "tiers");
    }

    private Map<String, Object> programme() {
        return map(data, "programme");
    }

    private static String fullName(Map<String, Object> member) {
        return (str(member, "firstName", "") + " " + str(member, "lastName", "")).trim();
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v == null) {
            v = new ArrayList<>();
            m.put(key, v);
        }
        return (List<Map<String, Object>>) v;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    private static String str(Map<String, Object> m, String key, String fallback) {
        Object v = m == null ? null : m.get(key);
        return v == null ? fallback : v.toString();
    }

    private static long num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? 0 : Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double dbl(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v instanceof Number) return ((Number) v).doubleValue();
        double d = v == null ? 0 : parse(v.toString());
        return Double.isNaN(d) ? 0 : d;
    }
}
