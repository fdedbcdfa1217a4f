package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK's servers (a sign-in, billing and report backend, not to be had here):
 * https://market.example/ (config, login check, orders) and https://report.example/ (CPS and event
 * reports, the float image). JDK only. The app reaches it through JVM settings alone: https.proxyHost
 * and https.proxyPort point at its CONNECT proxy on 127.0.0.1, which pipes to its own HTTPS server,
 * whose key store (SAN market.example, report.example) is javax.net.ssl.trustStore.
 * Settings: stub.config (the game's config JSON, default stubs/server/app_config.json) and
 * stub.gameKey (the game key, default the app's).
 */
public final class MarketServer {
    private static final String NOTIFY_URL = "https://market.example/pay/notify";
    private static final Map<String, List<String>> SIGNED = new HashMap<>();
    private static final Map<String, String> uidByAccount = new ConcurrentHashMap<>();
    private static final Map<String, String> accountByUid = new ConcurrentHashMap<>();
    private static final Map<String, String[]> orders = new ConcurrentHashMap<>();
    private static final Map<String, LocalDate> firstSeen = new ConcurrentHashMap<>();
    private static final AtomicInteger counter = new AtomicInteger(100000);
    private static byte[] floatPng;
    private static boolean started;

    static {
        SIGNED.put("/user/install", Arrays.asList("gid", "device", "channel", "time", "os", "imei", "mac", "androidid"));
        SIGNED.put("/user/login", Arrays.asList("uid", "username", "gid", "device", "channel", "time", "os"));
        SIGNED.put("/pay/paylog", Arrays.asList("uid", "username", "gid", "orderid", "paymoney", "channel", "device", "time"));
        SIGNED.put("/user/roleinfo_v1", Arrays.asList("uid", "gid", "channel", "serverId", "serverName", "roleId",
                "roleName", "rolePower", "roleLevel", "roleCreateTime", "allPayNum", "allPayCount", "lastLoginTime",
                "lastPayTime", "firstPayTime", "time", "roleType"));
    }

    private MarketServer() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS", "SUN");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        // SunJSSE by name, and its engine made once now: Robolectric installs Conscrypt as the first
        // provider later on, and SunJSSE's named groups can't be set up through Conscrypt.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        ssl.createSSLEngine();

        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, 0x1E88E5);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        floatPng = png.toByteArray();

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", MarketServer::handle);
        https.setExecutor(Executors.newCachedThreadPool(MarketServer::daemon));
        https.start();
        ServerSocket proxy = new ServerSocket(Integer.parseInt(System.getProperty("https.proxyPort")), 50,
                InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    daemon(() -> tunnel(client, https.getAddress().getPort())).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        started = true;
        System.out.println("MarketServer: proxy on 127.0.0.1:" + proxy.getLocalPort());
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "market-server");
        thread.setDaemon(true);
        return thread;
    }

    /** Answers one CONNECT and pipes the connection to the HTTPS server. */
    private static void tunnel(Socket client, int httpsPort) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), httpsPort)) {
            InputStream in = c.getInputStream();
            int matched = 0;
            // Unlike a standard HTTP CONNECT proxy, this reads the request only up to the blank
            // line ending its headers and never connects to the host named there: every tunnel
            // goes to this process's HTTPS server, which picks the site from the Host header.
            // matched counts the bytes of \r\n\r\n seen in a row; a stray \r restarts it at 1, any
            // other byte at 0.
            while (matched < 4) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                matched = (b == "\r\n\r\n".charAt(matched)) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = daemon(() -> pipe(in, server));
            up.start();
            pipe(server.getInputStream(), c);
            up.join();
        } catch (Exception ignored) {
        }
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            String answer = null;
            if (host.equals("report.example") && path.equals("/float.png")) {
                body = floatPng;
                type = "image/png";
            } else if (host.equals("report.example")) {
                answer = report(path, params);
            } else if (host.equals("market.example") && path.equals("/pay/notify")) {
                answer = payNotice(params);
                type = "text/plain";
            } else if (host.equals("market.example")) {
                answer = market(path, params);
            }
            if (answer != null) {
                body = answer.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            body = ("{\"code\":-500,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        if (body == null) {
            status = 404;
            body = "{\"code\":-404,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("MarketServer: " + host + path + " -> " + status + " " + (type.startsWith("image") ? "png" : new String(body, StandardCharsets.UTF_8).replaceAll("\\s*\n\\s*", "")));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** market.example: the request's fields travel AES-encrypted in "data". */
    private static String market(String path, Map<String, String> form) throws Exception {
        Map<String, String> p;
        try {
            String json = new String(aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(form.get("data"))), StandardCharsets.UTF_8);
            p = parseFlatJson(json);
        } catch (Exception e) {
            return "{\"code\":-2,\"msg\":\"data can't be decrypted for appId " + form.get("appId") + "\"}";
        }
        switch (path) {
            case "/app/getAppInit":
                return "{\"code\":1,\"msg\":\"ok\",\"data\":" + config() + "}";
            case "/app/checkSwitchWhite":
                Matcher m = Pattern.compile("\"camel_case\"\\s*:\\s*(true|false)").matcher(config());
                return "{\"code\":1,\"msg\":\"ok\",\"data\":{\"camel_case\":" + (m.find() && m.group(1).equals("true")) + "}}";
            case "/member/validUser":
                return validUser(p.getOrDefault("sid", ""));
            case "/pay/createOrder":
                return createOrder(p);
            case "/pay/queryOrder":
                String[] order = orders.get(p.getOrDefault("orderId", ""));
                if (order == null) {
                    return "{\"code\":-1,\"msg\":\"unknown order\"}";
                }
                return order[2].equals("paid")
                        ? "{\"code\":1,\"msg\":\"paid\",\"data\":{\"orderId\":\"" + p.get("orderId") + "\"}}"
                        : "{\"code\":-104,\"msg\":\"order not paid yet\"}";
            default:
                return null;
        }
    }

    /** The channel's sid is its account id, a dot, and the session: same account, same uid. */
    private static String validUser(String sid) {
        int dot = sid.indexOf('.');
        if (dot <= 0) {
            return "{\"code\":-1,\"msg\":\"invalid sid\"}";
        }
        String account = sid.substring(0, dot);
        String uid = uidByAccount.computeIfAbsent(account, a -> String.valueOf(counter.incrementAndGet()));
        accountByUid.put(uid, account);
        return "{\"code\":1,\"msg\":\"ok\",\"data\":{\"uid\":\"" + uid + "\",\"username\":\"uc_" + account
                + "\",\"loginCallBackToken\":\"" + md5(uid + sid + gameKey()) + "\",\"second_channel\":\"1\"}}";
    }

    private static String createOrder(Map<String, String> p) throws Exception {
        int amount = Integer.parseInt(p.getOrDefault("amount", "0"));
        String productId = p.getOrDefault("productId", "");
        if (amount <= 0 || productId.isEmpty()) {
            return "{\"code\":-1,\"msg\":\"invalid amount or product\"}";
        }
        String orderId = "MO" + counter.incrementAndGet();
        String yuan = BigDecimal.valueOf(amount, 2).toPlainString();
        String accountId = accountByUid.getOrDefault(p.getOrDefault("uid", ""), "");
        Map<String, String> param = new TreeMap<>();
        param.put("accountId", accountId);
        param.put("amount", yuan);
        param.put("cpOrderId", orderId);
        param.put("notifyUrl", NOTIFY_URL);
        String sign = sign(param, param.keySet());
        orders.put(orderId, new String[]{yuan, sign, "unpaid"});
        return "{\"code\":1,\"msg\":\"ok\",\"data\":{\"orderId\":\"" + orderId + "\",\"param\":{\"amount\":\"" + yuan
                + "\",\"notifyUrl\":\"" + NOTIFY_URL + "\",\"accountId\":\"" + accountId
                + "\",\"signType\":\"MD5\",\"sign\":\"" + sign + "\"}}}";
    }

    /** The channel's payment notice: the order is paid when amount and sign are those issued. */
    private static String payNotice(Map<String, String> p) {
        String[] order = orders.get(p.getOrDefault("cpOrderId", ""));
        if (order == null || !order[0].equals(p.get("amount")) || !order[1].equals(p.get("sign"))) {
            return "FAIL";
        }
        order[2] = "paid";
        return "SUCCESS";
    }

    /** report.example: each report is checked against the sign over the fields it signs. */
    private static String report(String path, Map<String, String> p) throws Exception {
        List<String> signed = SIGNED.get(path);
        if (signed == null && !path.equals("/user/reportEvent")) {
            return null;
        }
        Set<String> keys = new HashSet<>(signed == null ? p.keySet() : signed);
        keys.remove("sign");
        keys.retainAll(p.keySet());
        if (!sign(p, keys).equals(p.get("sign"))) {
            return "{\"code\":-1,\"msg\":\"sign error\",\"data\":\"\"}";
        }
        if (!path.equals("/user/reportEvent")) {
            return "{\"code\":1,\"msg\":\"ok\",\"data\":\"\"}";
        }
        LocalDate today = LocalDate.now();
        boolean newDevice = today.equals(firstSeen.computeIfAbsent("device:" + p.get("device"), k -> today));
        boolean newUid = p.containsKey("uid") && today.equals(firstSeen.computeIfAbsent("uid:" + p.get("uid"), k -> today));
        return "{\"code\":1,\"msg\":\"ok\",\"data\":{\"deviceFlag\":" + (newDevice ? 1 : 0) + ",\"uidFlag\":" + (newUid ? 1 : 0) + "}}";
    }

    private static String config() throws IOException {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("stub.config", "stubs/server/app_config.json"))),
                StandardCharsets.UTF_8);
    }

    private static String gameKey() {
        return System.getProperty("stub.gameKey", "YOUR_GAME_KEY");
    }

    /** The SDK's sign: md5 of the fields sorted by key as k=v joined by &amp;, then the game key. */
    private static String sign(Map<String, String> p, Set<String> keys) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String key : new TreeMap<>(p).keySet()) {
            if (keys.contains(key)) {
                sb.append(sb.length() == 0 ? "" : "&").append(key).append('=').append(p.get(key));
            }
        }
        return md5(sb + gameKey());
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/ECB with the first half-md5 of the game key, as the SDK encrypts. */
    private static byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding", "SunJCE");
        cipher.init(mode, new SecretKeySpec(md5(gameKey()).substring(8, 24).getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** A flat JSON object of strings and numbers, as the SDK's request maps are. */
    private static Map<String, String> parseFlatJson(String json) {
        Map<String, String> map = new HashMap<>();
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(json);
        while (m.find()) {
            map.put(unescape(m.group(1)), m.group(3) != null ? unescape(m.group(3)) : m.group(2));
        }
        return map;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = s.charAt(++i);
            if (e == 'u') {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                int control = "btnfr".indexOf(e);
                sb.append(control >= 0 ? "\b\t\n\f\r".charAt(control) : e);
            }
        }
        return sb.toString();
    }
}
