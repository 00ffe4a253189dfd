/*
 * Stand-in for the web services the app calls, which cannot be reached here: the product lookup
 * (qrk.kuaipai.cn), the sellers' prices (data.kuaipai.cn), the Douban ISBN book API (api.douban.com,
 * HTTPS), the juhe.cn site-safety rating (apis.juhe.cn) and the product images (img.kuaipai.cn).
 * It answers from stubs/web-data.json on 127.0.0.1 ports 80 and 443; the test JVM's
 * -Djdk.net.hosts.file=stubs/hosts points those host names here and its trustStore trusts the
 * certificate in target/standin.jks (made by tools/android-res.sh).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WebServices {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static JSONObject data;
    private static byte[] png;

    /**
     * 启动替身服务, 每个 JVM 只启动一次 (工作目录为项目根目录)
     */
    public static void start() throws Exception {
        // Robolectric 的每个沙箱各自加载本类, 所以用 JVM 级的系统属性记下已启动
        if (System.getProperties().putIfAbsent("standin.started", "true") != null) {
            return;
        }
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/web-data.json")), UTF_8));
        png = Files.readAllBytes(Paths.get("stubs/placeholder.png"));

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(new File("target/standin.jks"), PASSWORD), PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);

        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", WebServices::answer);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "web-stand-in");
                t.setDaemon(true);
                return t;
            }));
            // 服务器的分发线程继承启动它的线程是否为守护线程
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }

        if (path.equals("/loganal/base/scan/show-json-advert.action")) {
            // 商品信息, 查不到时空的 200 应答
            Object product = data.getJSONObject("products").get(query.get("code"));
            send(exchange, 200, product == null ? "" : JSON.toJSONString(product));
        } else if (path.equals("/sphinx/dataunion_product_seller")) {
            // 各商城价格, 查不到时 []
            Object prices = data.getJSONObject("prices").get(query.get("kws"));
            send(exchange, 200, prices == null ? "[]" : JSON.toJSONString(prices));
        } else if (path.startsWith("/v2/book/isbn/")) {
            // 豆瓣图书, 查不到时 404
            Object book = data.getJSONObject("books").get(path.substring("/v2/book/isbn/".length()));
            send(exchange, book == null ? 404 : 200, book == null
                    ? "{\"msg\":\"book_not_found\",\"code\":6000,\"request\":\"GET " + path + "\"}"
                    : JSON.toJSONString(book));
        } else if (path.equals("/webscan/")) {
            // 网站安全等级, 没有收录的网站 resultcode 201
            Integer state = data.getJSONObject("sites").getInteger(query.get("domain"));
            send(exchange, 200, state == null
                    ? "{\"resultcode\":\"201\",\"reason\":\"未查询到该网站的安全信息\",\"result\":null}"
                    : "{\"resultcode\":\"200\",\"reason\":\"查询成功\",\"result\":{\"webstate\":" + state + "}}");
        } else if (path.endsWith(".png")) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            write(exchange, 200, png);
        } else {
            send(exchange, 404, "");
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        write(exchange, status, json.getBytes(UTF_8));
    }

    private static void write(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
