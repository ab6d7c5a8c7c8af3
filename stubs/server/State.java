/*
 * The server stand-in's state, in memory: the tables of seed.json (users, ...) and the SMS codes it
 * has "sent". Endpoints read and change it under the server's lock.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class State {

    private final JSONObject tables;
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Random random = new Random();
    private int nextId = 1000;

    private State(JSONObject tables) {
        this.tables = tables;
    }

    static State seeded() {
        return new State(JSON.parseObject(new String(PortalServer.resource("seed.json"), StandardCharsets.UTF_8)));
    }

    public JSONArray table(String name) {
        JSONArray table = tables.getJSONArray(name);
        if (table == null) {
            table = new JSONArray();
            tables.put(name, table);
        }
        return table;
    }

    /** the first row of a table whose field equals the value, or null */
    public JSONObject find(String table, String field, Object value) {
        for (Object row : table(table)) {
            JSONObject object = (JSONObject) row;
            if (value != null && String.valueOf(value).equals(object.getString(field))) {
                return object;
            }
        }
        return null;
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** "sends" a six-digit code to a phone: printed, and kept for smsCode and checkSms */
    public synchronized String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[server stand-in] SMS to " + mobile + ": " + code);
        return code;
    }

    /** the last code sent to a phone, for tests */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** whether the code is the one last sent to the phone; a matching code is used up */
    public synchronized boolean checkSms(String mobile, String code) {
        if (code == null || !code.equals(smsCodes.get(mobile))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    /** a WeChat prepay id for an order (one per order, kept in the "payments" table); the order stays unpaid */
    public synchronized String prepay(String flowCode, String ip) {
        JSONObject payment = find("payments", "flowCode", flowCode);
        if (payment == null) {
            payment = new JSONObject();
            payment.put("flowCode", flowCode);
            payment.put("prepayId", "wx" + newId());
            payment.put("paid", false);
            table("payments").add(payment);
        }
        payment.put("ip", ip);
        return payment.getString("prepayId");
    }

    /** the prepay id sent for an order, or null when it never went to WeChat */
    public synchronized String prepayId(String flowCode) {
        JSONObject payment = find("payments", "flowCode", flowCode);
        return payment == null ? null : payment.getString("prepayId");
    }

    /** for tests only: WeChat reports the order's prepaid payment as paid (nothing in the stand-in calls this) */
    public synchronized boolean markPaid(String flowCode) {
        JSONObject payment = find("payments", "flowCode", flowCode);
        if (payment == null) {
            return false;
        }
        payment.put("paid", true);
        return true;
    }

    /** whether an order's WeChat payment went through */
    public synchronized boolean isPaid(String flowCode) {
        JSONObject payment = find("payments", "flowCode", flowCode);
        return payment != null && payment.getBooleanValue("paid");
    }
}
