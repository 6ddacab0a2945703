/*
 * Stand-in for the game's server (the real one is not part of this project): one small program,
 * standard library only. It answers the app's requests, computed from each request:
 * - POST /webservice/obtain-account.fhtml and /webservice/visitor.fhtml: checks the sign and the
 *   game (server) id, answers the account's openid, a new sessionid and the account's roles;
 * - POST /webservice/orderinvoker.fhtml: checks the sign, answers a new order id;
 * - POST /webservice/google_order.fhtml: checks the sign and that the payload is an order it
 *   issued, records the delivery;
 * - GET or HEAD of any other path: the file of that name under the www folder, with its length.
 * The app secret, the hosted game ids and each account's roles are kept in accounts.properties.
 * It answers over HTTPS on the port of the app's sdk_url, with the certificate for localhost in
 * localhost.p12, and over HTTP on the port of its language_url.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
    public static final String CONFIG = "src/main/assets/fitfun_plugin_config.xml";
    public static final String DATA = "stubs/server/accounts.properties";
    public static final String WWW = "stubs/server/www";
    private static final String KEYSTORE = "stubs/server/localhost.p12";
    private static final String KEYSTORE_PASSWORD = "localhost";

    private final HttpServer http;
    private final HttpsServer https;
    private final File www;
    private final String secret;
    private final List<String> games;
    private final Properties accounts = new Properties();
    private final AtomicLong nextOrder = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);
    /** order id -> product id, for the orders issued and not yet delivered */
    private final Map<String, String> orders = new HashMap<String, String>();
    private final List<String> delivered = new ArrayList<String>();

    public static void main(String[] args) throws IOException {
        GameServer server = start(new File(CONFIG), new File(DATA), new File(WWW));
        System.out.println("GameServer listening on port " + server.http.getAddress().getPort()
                + " (HTTP) and " + server.https.getAddress().getPort() + " (HTTPS)");
    }

    /** The port of the address that the app's config names under name. */
    public static int portFromConfig(File config, String name) throws IOException {
        String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"" + name + "\">[^<]*:(\\d+)[/<]").matcher(text);
        if (!m.find()) {
            throw new IOException("no " + name + " with a port in " + config);
        }
        return Integer.parseInt(m.group(1));
    }

    public static GameServer start(File config, File data, File www) throws IOException {
        GameServer server = new GameServer(portFromConfig(config, "language_url"), portFromConfig(config, "sdk_url"), data, www);
        server.http.start();
        server.https.start();
        return server;
    }

    private GameServer(int port, int httpsPort, File data, File www) throws IOException {
        this.www = www;
        InputStreamReader reader = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8);
        try {
            accounts.load(reader);
        } finally {
            reader.close();
        }
        secret = accounts.getProperty("secret");
        games = Arrays.asList(accounts.getProperty("gameids", "").split(","));
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        https = HttpsServer.create(new InetSocketAddress("localhost", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::handle);
    }

    /** The key and the certificate (alias localhost) that the stand-in answers HTTPS with. */
    public static KeyStore keys() throws IOException {
        InputStream in = new FileInputStream(KEYSTORE);
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
            return keys;
        } catch (GeneralSecurityException e) {
            throw new IOException("no keys in " + KEYSTORE, e);
        } finally {
            in.close();
        }
    }

    private static SSLContext tls() throws IOException {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys(), KEYSTORE_PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException("no TLS from " + KEYSTORE, e);
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** The order ids delivered so far, oldest first. */
    public synchronized List<String> deliveredOrders() {
        return new ArrayList<String>(delivered);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod())) {
                Map<String, String> p = form(ex.getRequestBody());
                String answer;
                if (path.equals("/webservice/obtain-account.fhtml")) {
                    answer = login(p, p.get("uid"), "#uid=" + p.get("uid"));
                } else if (path.equals("/webservice/visitor.fhtml")) {
                    answer = login(p, "guest-" + p.get("imei"), "");
                } else if (path.equals("/webservice/orderinvoker.fhtml")) {
                    answer = order(p);
                } else if (path.equals("/webservice/google_order.fhtml")) {
                    answer = deliver(p);
                } else {
                    send(ex, 404, new byte[0]);
                    return;
                }
                send(ex, 200, answer.getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(www, path).getCanonicalFile();
                if (!file.getPath().startsWith(www.getCanonicalPath()) || !file.isFile()) {
                    send(ex, 404, new byte[0]);
                } else if ("HEAD".equals(ex.getRequestMethod())) {
                    ex.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
                    ex.sendResponseHeaders(200, -1);
                } else {
                    send(ex, 200, Files.readAllBytes(file.toPath()));
                }
            }
        } finally {
            ex.close();
        }
    }

    private String login(Map<String, String> p, String account, String uidPart) {
        String sign = md5("appId=" + p.get("appId") + "#channelid=" + p.get("channelid") + "#gameid=" + p.get("gameid")
                + "#imei=" + p.get("imei") + uidPart + "#secret=" + secret);
        if (!sign.equals(p.get("sign"))) {
            return refuse("sign error");
        }
        if (!games.contains(p.get("gameid"))) {
            return refuse("server " + p.get("gameid") + " is not hosted here");
        }
        String openid = md5(account).substring(0, 16);
        StringBuilder answer = new StringBuilder("{\"code\":1,\"data\":{\"openid\":\"" + openid + "\",\"sessionid\":\""
                + UUID.randomUUID() + "\",\"gameid\":\"" + quote(p.get("gameid")) + "\"}");
        String roles = accounts.getProperty("roles." + account);
        if (roles != null) {
            answer.append(",\"role\":[");
            String[] list = roles.split(",");
            for (int i = 0; i < list.length; i++) {
                String[] f = list[i].trim().split(":");
                answer.append(i == 0 ? "" : ",").append("{\"roleid\":\"").append(quote(f[0])).append("\",\"rolename\":\"")
                        .append(quote(f[1])).append("\",\"level\":\"").append(quote(f[2])).append("\",\"sex\":\"")
                        .append(quote(f[3])).append("\"}");
            }
            answer.append("]");
        }
        System.out.println("GameServer login " + account + " on server " + p.get("gameid") + " as " + openid);
        return answer.append("}").toString();
    }

    private synchronized String order(Map<String, String> p) {
        String sign = md5("amount=" + p.get("amount") + "#appId=" + p.get("appId") + "#channelid=" + p.get("channelid")
                + "#gameid=" + p.get("gameid") + "#openid=" + p.get("openid") + "#productid=" + p.get("productid")
                + "#secret=" + secret);
        if (!sign.equals(p.get("sign"))) {
            return refuse("sign error");
        }
        String orderid = String.valueOf(nextOrder.incrementAndGet());
        orders.put(orderid, p.get("productid"));
        System.out.println("GameServer order " + orderid + ": " + p.get("productid") + " for " + p.get("amount")
                + " to role " + p.get("roleid"));
        return "{\"code\":1,\"data\":{\"orderid\":\"" + orderid + "\"}}";
    }

    private synchronized String deliver(Map<String, String> p) {
        String sign = md5("appId=" + p.get("appId") + "#productId=" + p.get("productId") + "#packageName="
                + p.get("packageName") + "#orderToken=" + p.get("orderToken") + "#secret=" + secret);
        if (!sign.equals(p.get("sign"))) {
            return refuse("sign error");
        }
        String orderid = p.get("developerPayload");
        String product = orders.get(orderid);
        if (product == null || !product.equals(p.get("productId"))) {
            return refuse("unknown order " + orderid);
        }
        orders.remove(orderid);
        delivered.add(orderid);
        System.out.println("GameServer delivered order " + orderid + ": " + product);
        return "{\"code\":1,\"msg\":\"delivered\"}";
    }

    private static String refuse(String msg) {
        System.out.println("GameServer refused: " + msg);
        return "{\"code\":0,\"msg\":\"" + quote(msg) + "\"}";
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            body.write(buffer, 0, len);
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String quote(String text) {
        return text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
