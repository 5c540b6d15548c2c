// Stand-in for the SDK's own server (not here): a small HTTP server on 127.0.0.1 for one game.
// Each request's sign is checked the way the SDK makes it (every value but the sign, plus the
// game's secret, sorted, joined by '&', MD5); a wrong game id or sign gets status 403. The config
// sync answers {"data": DES({"Map": config, "Lastver": version})} with the secret's first 8
// characters; the activities list answers {"data": goods, "banner": banner} (no banner if null).
package com.solnevik.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solnevik.cn.core.config.UrlConfig;
import com.solnevik.cn.core.utils.MD5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SdkServer {
    private static final Charset UTF8 = Charset.forName("utf-8");
    private final HttpServer server;
    private final String gameId;
    private final String secret;

    public SdkServer(String gameId, String secret, Map<String, String> config, int version, String goods, String banner)
            throws Exception {
        this.gameId = gameId;
        this.secret = secret;
        JSONObject sync = new JSONObject();
        sync.put("Map", config);
        sync.put("Lastver", version);
        JSONObject syncReply = new JSONObject();
        syncReply.put("data", encrypt(secret.substring(0, 8), sync.toJSONString()));
        JSONObject activitiesReply = new JSONObject();
        activitiesReply.put("data", JSON.parseArray(goods));
        if (banner != null) {
            activitiesReply.put("banner", banner);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route(UrlConfig.ConfigSync, syncReply.toJSONString());
        route(UrlConfig.ActivityList, activitiesReply.toJSONString());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void route(String path, final String reply) {
        server.createContext("/" + path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject request = JSON.parseObject(read(exchange.getRequestBody()));
                boolean signed = gameId.equals(request.getString("gameid")) && sign(request).equals(request.getString("sign"));
                byte[] body = (signed ? reply : "{\"msg\":\"sign error\"}").getBytes(UTF8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(signed ? 200 : 403, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    private String sign(JSONObject request) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, Object> entry : request.entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                values.add(String.valueOf(entry.getValue()));
            }
        }
        values.add(secret);
        Collections.sort(values);
        return MD5Utils.getMD5String(MD5Utils.listToString(values, '&'));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            text.write(buffer, 0, n);
        }
        return text.toString("UTF-8");
    }

    private static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF8))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF8)));
    }
}
