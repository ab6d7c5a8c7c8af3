/*
 * Stand-in for the app's own server (UrlUtil.host and UrlUtil.platform), which can't be had: a small
 * working replacement on the JDK's HTTP server, listening on 127.0.0.1:8080 with the paths /wifi-web/
 * and /wifi-platform/. It speaks the app's protocol as BaseNetworkAction builds and reads it: request
 * fields data (AES, seed time+length, URL-encoded), time, key (MD5 of time+data) and dl; reply
 * {state, time, dl, data} with data = AES({"data": result}, seed dl+time). State lives in memory,
 * seeded from seed.json beside this file; each endpoint computes its answer from the request and
 * that state. Endpoints are registered by the *Api classes of this package.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PortalServer {

    /** An endpoint: computes a reply from the request and the state. */
    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    /** A decoded request: its plain form fields and, for the app's protocol, the decrypted JSON. */
    public static class Request {
        public final String path;
        public final Map<String, String> form;
        /** the "data" (or "userInfo") object of the decrypted request; empty when there is none */
        public final JSONObject data;

        Request(String path, Map<String, String> form, JSONObject data) {
            this.path = path;
            this.form = form;
            this.data = data;
        }

        public String get(String name) {
            String value = data.getString(name);
            return value != null ? value : form.get(name);
        }
    }

    /** A reply: a protocol state and result, or raw bytes (images, plain JSON). */
    public static class Reply {
        final int state;
        final Object result;
        final byte[] raw;
        final String contentType;

        private Reply(int state, Object result, byte[] raw, String contentType) {
            this.state = state;
            this.result = result;
            this.raw = raw;
            this.contentType = contentType;
        }

        public static Reply ok(Object result) {
            return new Reply(0, result, null, null);
        }

        public static Reply fail(int state) {
            return new Reply(state, null, null, null);
        }

        /** a state other than 0 with the message some screens show from the reply */
        public static Reply fail(int state, String message) {
            Reply reply = fail(state);
            reply.message = message;
            return reply;
        }

        String message;

        public static Reply raw(byte[] body, String contentType) {
            return new Reply(0, null, body, contentType);
        }
    }

    public static final int PORT = 8080;
    private static final byte[] PLACEHOLDER = resource("placeholder.png");

    public final State state;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private static final String LISTENER = "server.PortalServer.listener";
    private HttpHandler handler;

    public PortalServer() {
        state = State.seeded();
        LoginApi.register(this);
        HotelApi.register(this);
        AccountApi.register(this);
        OrdersApi.register(this);
        ScenicApi.register(this);
        EarnApi.register(this);
        TravelApi.register(this);
        WifiApi.register(this);
        GoodsApi.register(this);
        HubApi.register(this);
        IndexApi.register(this);
    }

    /** path below the context, e.g. "ucenter/userinfo/registerLoginMobile" */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /**
     * Answers on 127.0.0.1:8080 from now on. The listener is one for the process (held in the system
     * properties, which every class loader of a test run shares): a later server takes it over, its state
     * fresh, so the app's pooled connections stay good from one server to the next.
     */
    public PortalServer start() throws IOException {
        handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        listener().set(handler);
        return this;
    }

    /** stops answering for this server (a request then gets 503) */
    public void stop() throws IOException {
        listener().compareAndSet(handler, null);
    }

    @SuppressWarnings("unchecked")
    private static AtomicReference<HttpHandler> listener() throws IOException {
        synchronized (System.getProperties()) {
            Object held = System.getProperties().get(LISTENER);
            if (held == null) {
                final AtomicReference<HttpHandler> current = new AtomicReference<HttpHandler>();
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                HttpHandler handler = new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        HttpHandler server = current.get();
                        if (server == null) {
                            exchange.sendResponseHeaders(503, -1);
                            exchange.close();
                            return;
                        }
                        server.handle(exchange);
                    }
                };
                http.createContext("/wifi-web/", handler);
                http.createContext("/wifi-platform/", handler);
                http.start();
                System.getProperties().put(LISTENER, current);
                held = current;
            }
            return (AtomicReference<HttpHandler>) held;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        path = path.substring(path.indexOf('/', 1) + 1);
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        form.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        byte[] body;
        String contentType = "application/json;charset=utf-8";
        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null && path.startsWith("upload/")) {
            endpoint = new Endpoint() {
                @Override
                public Reply handle(Request request) {
                    return placeholder();
                }
            };
        }
        if (endpoint == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        try {
            Reply reply;
            JSONObject data = decodeRequest(form);
            if (data == null) {
                reply = Reply.fail(11008);
            } else {
                synchronized (state) {
                    reply = endpoint.handle(new Request(path, form, data));
                }
            }
            if (reply.raw != null) {
                body = reply.raw;
                contentType = reply.contentType;
            } else {
                body = encodeReply(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = encodeReply(Reply.fail(11010)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The request's JSON object; empty for a plain request, null for a protocol request that fails its key. */
    static JSONObject decodeRequest(Map<String, String> form) throws Exception {
        String data = form.get("data");
        String time = form.get("time");
        String dl = form.get("dl");
        if (data == null || time == null || dl == null) {
            return new JSONObject();
        }
        data = URLDecoder.decode(data, "utf-8");
        if (form.get("key") != null && !form.get("key").equals(md5(time + data))) {
            return null;
        }
        String seed = String.valueOf(Long.parseLong(time) + Integer.parseInt(dl));
        JSONObject json = JSON.parseObject(aes(Cipher.DECRYPT_MODE, data, seed));
        JSONObject inner = json.getJSONObject("data");
        if (inner == null) {
            inner = json.getJSONObject("userInfo");
        }
        return inner != null ? inner : new JSONObject();
    }

    static String encodeReply(Reply reply) {
        JSONObject bean = new JSONObject();
        bean.put("state", reply.state);
        long time = System.currentTimeMillis();
        bean.put("time", time);
        if (reply.message != null) {
            bean.put("message", reply.message);
        }
        if (reply.state == 0) {
            JSONObject payload = new JSONObject();
            payload.put("data", reply.result);
            String text = payload.toJSONString();
            bean.put("dl", text.length());
            try {
                bean.put("data", aes(Cipher.ENCRYPT_MODE, text, String.valueOf(text.length() + time)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return bean.toJSONString();
    }

    /** AES as the app's AESUtil: key = MD5 of the seed, ECB/PKCS5, Base64 text. */
    static String aes(int mode, String text, String seed) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "utf-8");
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
        }
        return form;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** the app reads many results one level below "data" (HttpRequest.DecodeResult) */
    static JSONObject wrap(Object data) {
        JSONObject result = new JSONObject();
        result.put("data", data);
        return result;
    }

    /** a number the request sent, or null when it sent none or not a number */
    static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** a file beside this class (seed data, the placeholder image) */
    static byte[] resource(String name) {
        try (InputStream in = PortalServer.class.getResourceAsStream(name)) {
            return readAll(in);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** the one picture the stand-in hands out (every "upload/" path without an endpoint of its own) */
    static Reply placeholder() {
        return Reply.raw(PLACEHOLDER, "image/png");
    }

    public static void main(String[] args) throws IOException {
        new PortalServer().start();
        System.out.println("server stand-in on http://127.0.0.1:" + PORT + "/wifi-web/");
    }
}
