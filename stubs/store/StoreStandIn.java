/*
 * Stand-in for the puzzle store's three servers, which no machine here can reach: products.php
 * (product search), buyproduct.php (billing: it always answers unpaid, and takes orders over HTTPS
 * alone) and download.php (download by code). It serves them on 127.0.0.1, HTTP on port 80 and
 * HTTPS on port 443 with the self-signed certificate in stubs/store.p12; stubs/hosts maps the
 * store's names here. Forms and replies are UTF-8.
 */
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each request under /mobile/ on either server has its body parsed as URL-encoded UTF-8 pairs, and
 * is given a new customer id from a shared synchronized counter (1001 first) when cid is absent or
 * "0". It is then answered by the page its path ends with. A buyproduct request over plain HTTP,
 * or any other page, gets 404 with no body. Purchases return the packaged reply only when the
 * static paid flag is set, and start binds both sockets once per JVM.
 */
public final class StoreStandIn implements HttpHandler {

    /** The one download code that the store holds. */
    public static final String DOWNLOAD_CODE = "4242";

    /** Billing answers unpaid; only the tests set this. */
    static boolean paid = false;

    private static int nextCid = 1000;
    private static boolean started = false;

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "stubs/store.p12");
        System.out.println("Store stand-in listening on 127.0.0.1 ports 80 and 443");
    }

    public static synchronized void start(String keyStorePath) throws Exception {
        if (started) {
            return;
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] { http, https }) {
            server.createContext("/mobile/", new StoreStandIn());
            server.start();
        }
        started = true;
    }

    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        String page = exchange.getRequestURI().getPath();
        StringBuilder reply = new StringBuilder();
        String cid = form.get("cid");
        if (cid == null || cid.equals("0")) {
            cid = String.valueOf(newCid());
        }
        if (page.endsWith("/products.php")) {
            reply.append("@STATUS:OK\n@CID:").append(cid).append('\n');
            reply.append("@PRODUCTS:2\n");
            reply.append("#PRODUCT:5;Sudoku pack (4 puzzles);1.99\n");
            reply.append("#PRODUCT:6;Sudoku big pack (20 puzzles);4.99\n");
            reply.append("#FORM:comment;You are buying %product_descr% for $%price%.\n");
            reply.append("#FORM:str_email;40;email;1;0;1;E-mail\n");
            reply.append("#FORM:num;16;card;0;1;0;Card number\n");
            reply.append("#FORM:choice;0;receipt;0;0;0;Receipt;sms#By SMS|mail#By e-mail\n");
        } else if (page.endsWith("/buyproduct.php") && exchange instanceof HttpsExchange) {
            if (!paid) {
                reply.append("@STATUS:UNPAID\n@CID:").append(cid).append('\n');
                reply.append("@MESSAGE:The payment was not accepted. No puzzles were bought.\n");
            } else {
                reply.append("@STATUS:OK\n@CID:").append(cid).append('\n');
                reply.append("@PRODUCT_DESCR:Sudoku pack\n");
                reply.append(resource("/store/purchase.pkg"));
            }
        } else if (page.endsWith("/download.php")) {
            if (DOWNLOAD_CODE.equals(form.get("dl_id"))) {
                reply.append("@STATUS:OK\n@CID:").append(cid).append('\n');
                reply.append("@PRODUCT_DESCR:Download pack\n");
                reply.append(resource("/store/download.pkg"));
            } else {
                reply.append("@STATUS:ERROR\n@CID:").append(cid).append('\n');
                reply.append("@MESSAGE:No puzzle package has that download code.\n");
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static synchronized int newCid() {
        return ++nextCid;
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(readAll(in), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String resource(String name) throws IOException {
        return new String(readAll(StoreStandIn.class.getResourceAsStream(name)), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
