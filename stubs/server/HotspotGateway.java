/*
 * Stand-in for the gateway of the hotspot the phone has joined (one hotspot of seed.json's "hotspots",
 * of its vendor: ruijie, h3c or huawei) and for the Ruijie WMC controller, which can't be had. One JDK
 * HTTP server on 127.0.0.1:80 answers by host name (the names resolve through src/test/hosts):
 *  - any page of the internet (www.sina.com.cn, the page WifiVarification asks for) while the phone is
 *    not let through: a Ruijie gateway answers its captive script, which sends the browser to its
 *    portal with serialno, mac, userip and id (the user the cloud issued a portal token for that ip);
 *    the other gateways redirect to their portal page (gateway.example/portal/login). Once let
 *    through, the page itself.
 *  - gateway.example/portal/h3c (lvzhou app authentication in the app's protocol: the user of the
 *    request's click part must hold a portal token) and gateway.example/portal/huawei (authRequest with
 *    userName and password = the user's portal token), each only on a gateway of that vendor.
 *  - wmc.ruijieyun.com/open/service, the controller: checks the merchant's app_id and the HMAC-SHA256
 *    sign as ClientHelper makes it, then auth.userOnlineWithDecrypt lets the user online on the
 *    merchant's hotspot of that serialno.
 * A user let through is a row of the state's "portalSessions" table.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HotspotGateway {

    public static final int PORT = 80;
    static final String PORTAL = "http://gateway.example/portal/";

    private final State state;
    private final JSONObject hotspot;
    private String stationMac = "";
    private String stationIp = "";
    private HttpServer http;

    /** the gateway of the hotspot with this ssid */
    public HotspotGateway(State state, String ssid) {
        this.state = state;
        this.hotspot = state.find("hotspots", "ssid", ssid);
        if (hotspot == null) {
            throw new IllegalArgumentException("no hotspot " + ssid);
        }
    }

    /** the phone joined the hotspot: its MAC and the ip the gateway leased it */
    public void associate(String mac, String ip) {
        synchronized (state) {
            stationMac = mac;
            stationIp = ip;
        }
    }

    public HotspotGateway start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = PortalServer.parseForm(exchange.getRequestURI().getRawQuery());
        form.putAll(PortalServer.parseForm(new String(PortalServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String vendor = hotspot.getString("vendor");
        try {
            synchronized (state) {
                if (host.equals("wmc.ruijieyun.com") && path.equals("/open/service")) {
                    reply(exchange, 200, "application/json;charset=utf-8", controller(form));
                } else if (host.equals("gateway.example") && path.equals("/portal/h3c") && vendor.equals("h3c")) {
                    h3c(exchange, form);
                } else if (host.equals("gateway.example") && path.equals("/portal/huawei") && vendor.equals("huawei")) {
                    huawei(exchange, form);
                } else if (host.equals("gateway.example") && (path.equals("/portal/login") || path.equals("/portal/" + vendor))) {
                    reply(exchange, 200, "text/html;charset=utf-8", "<html><body>" + hotspot.getString("ssid") + "</body></html>");
                } else if (host.equals("gateway.example")) {
                    reply(exchange, 404, "text/plain", "");
                } else if (online()) {
                    reply(exchange, 200, "text/html;charset=utf-8", "<html><body>" + host + "</body></html>");
                } else if (vendor.equals("ruijie")) {
                    JSONObject token = state.find("wifiTokens", "ip", stationIp);
                    String portal = PORTAL + "ruijie?serialno=" + hotspot.getString("serialno") + "&mac=" + stationMac
                            + "&userip=" + stationIp + "&id=" + (token == null ? "" : token.getString("userId"));
                    reply(exchange, 200, "text/html;charset=utf-8", "<script>self.location.href='" + portal + "'</script>\n");
                } else {
                    redirect(exchange, PORTAL + "login");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** the H3C lvzhou app authentication: in the app's protocol from the app, a redirect for a browser */
    private void h3c(HttpExchange exchange, Map<String, String> form) throws Exception {
        if (form.get("data") == null) {
            if (online()) {
                reply(exchange, 200, "text/html;charset=utf-8", "<html><body>online</body></html>");
            } else {
                redirect(exchange, PORTAL + "login");
            }
            return;
        }
        JSONObject click = WifiApi.click(form);
        String userId = click.getString("userId");
        boolean ok = "lvzhouapp".equals(form.get("authtype")) && state.find("wifiTokens", "userId", userId) != null;
        if (ok) {
            letThrough(userId, click.getString("ip"));
        }
        reply(exchange, 200, "application/json;charset=utf-8",
                PortalServer.encodeReply(ok ? PortalServer.Reply.ok(new JSONObject()) : PortalServer.Reply.fail(WifiApi.BAD_PARAMETER)));
    }

    /** the Huawei portal's authRequest: userName and its portal token as the password */
    private void huawei(HttpExchange exchange, Map<String, String> form) throws Exception {
        JSONObject token = state.find("wifiTokens", "userId", form.get("userName"));
        boolean ok = "authRequest".equals(form.get("messageType")) && token != null
                && token.getString("token").equals(form.get("password"));
        if (ok) {
            letThrough(form.get("userName"), form.get("clientIp"));
        }
        reply(exchange, 200, "application/json;charset=utf-8",
                PortalServer.encodeReply(ok ? PortalServer.Reply.ok(new JSONObject()) : PortalServer.Reply.fail(WifiApi.BAD_PARAMETER)));
    }

    /** the Ruijie controller's open service */
    private String controller(Map<String, String> form) throws Exception {
        JSONObject merchant = state.find("ruijieMerchants", "appId", form.get("app_id"));
        if (merchant == null || !merchant.getString("merchantId").equals(form.get("merchant_id"))) {
            return answer(1002, "unknown app");
        }
        String signed = "app_id=" + form.get("app_id") + "&merchant_id=" + form.get("merchant_id")
                + "&params=" + form.get("params") + "&timestamp=" + form.get("timestamp");
        if (!hmacSha256Hex(merchant.getString("secret"), signed).equals(form.get("sign"))) {
            return answer(1001, "sign error");
        }
        JSONObject params = JSON.parseObject(form.get("params"));
        if (!"auth.userOnlineWithDecrypt".equals(params.getString("method"))) {
            return answer(1003, "unknown method");
        }
        JSONObject ap = state.find("hotspots", "serialno", params.getString("serialno"));
        if (ap == null || !merchant.getString("merchantId").equals(ap.getString("merchantId"))) {
            return answer(2001, "unknown device");
        }
        String userId = params.getString("userId");
        if (state.find("wifiTokens", "userId", userId) == null) {
            return answer(2002, "unknown user");
        }
        if (ap == hotspot) {
            letThrough(userId, params.getString("ip"));
        }
        return answer(0, "success");
    }

    private static String answer(int code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer.toJSONString();
    }

    /** the station is let through to the internet as this user */
    private void letThrough(String userId, String ip) {
        JSONObject session = new JSONObject();
        session.put("serialno", hotspot.getString("serialno"));
        session.put("vendor", hotspot.getString("vendor"));
        session.put("userId", userId);
        session.put("mac", stationMac);
        session.put("ip", ip);
        state.table("portalSessions").add(session);
    }

    private boolean online() {
        for (Object row : state.table("portalSessions")) {
            JSONObject session = (JSONObject) row;
            if (session.getString("serialno").equals(hotspot.getString("serialno")) && session.getString("mac").equals(stationMac)) {
                return true;
            }
        }
        return false;
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        reply(exchange, 302, "text/plain", "");
    }

    private static void reply(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String hmacSha256Hex(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
