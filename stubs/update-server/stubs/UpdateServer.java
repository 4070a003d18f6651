package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor's update server, on this machine's loopback (JDK only). It serves
 * /update.json (whiteList and apk entries with their versionCodes), /rules.dat (the rules list it
 * is given, its package names hashed as the app stores them, encrypted with the app's resource key)
 * and /app.apk (a file to download as the app update).
 *
 * java stubs/update-server/stubs/UpdateServer.java PORT RULES.json RULES_VERSION APK_VERSION
 */
public class UpdateServer {
    private final HttpServer server;

    public UpdateServer(int port, String rulesJson, int rulesVersion, int apkVersion) throws Exception {
        String base = "http://127.0.0.1:" + port;
        byte[] info = ("{\"whiteList\":[{\"updateUrl\":\"" + base + "/rules.dat\",\"versionCode\":\"" + rulesVersion
                + "\"}],\"apk\":[{\"updateUrl\":\"" + base + "/app.apk\",\"versionCode\":\"" + apkVersion + "\"}]}")
                .getBytes(StandardCharsets.UTF_8);
        byte[] rules = encrypt(hashPackages(rulesJson));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/update.json", exchange -> send(exchange, info));
        server.createContext("/rules.dat", exchange -> send(exchange, rules));
        server.createContext("/app.apk", exchange -> send(exchange, "stand-in app update".getBytes()));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // "package":"name" becomes the Base64 MD5 of the name, the form the app looks rules up by
    private static String hashPackages(String json) throws Exception {
        Matcher m = Pattern.compile("\"package\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(m.group(1).trim().getBytes(StandardCharsets.UTF_8));
            m.appendReplacement(out, Matcher.quoteReplacement("\"package\":\"" + Base64.getEncoder().encodeToString(md5) + "\""));
        }
        return m.appendTail(out).toString();
    }

    // the key is the app's config_rules_key resource
    static byte[] encrypt(String text) throws Exception {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Matcher key = Pattern.compile("name=\"config_rules_key\">([^<]*)<").matcher(strings);
        key.find();
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.group(1).getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        new UpdateServer(Integer.parseInt(args[0]), new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8),
                Integer.parseInt(args[2]), Integer.parseInt(args[3]));
        System.out.println("update server on http://127.0.0.1:" + args[0] + "/update.json");
    }
}
