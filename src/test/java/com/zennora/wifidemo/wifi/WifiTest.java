/*
 * Exercises the hotspot screens and portal verification under Robolectric against the ServerCase
 * server. Setup logs user 1 in and fixes a GPS position and a Wi-Fi scan of two hotspots.
 * onHotspot then sets connection info and network state and broadcasts the change the way the
 * system would. Tests build a host activity or fragment, wait with idleUntil for a list to reach
 * an expected row count, and click rows or buttons. They check started intents, networks
 * configured in the shadow WifiManager, toasts, and rows written to the server's state tables.
 */
package com.zennora.wifidemo.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTask.WifiVarification;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.ServerCase;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.WebWindowActivity;
import com.zennora.wifidemo.activity.WifiConnActivity;
import com.zennora.wifidemo.fragment.ConnNetFragment;
import com.zennora.wifidemo.fragment.ConnectNetFragment;
import com.zennora.wifidemo.util.UrlUtil;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import server.HotspotGateway;

/** Hotspots near the user, connecting to one, the portal verification, the invitation. */
public class WifiTest extends ServerCase {

    /** the user stands by 断桥, 70 m from XiHu-Free and 350 m from HuPan-Hotel; LingYin-WiFi is over 5 km off */
    static final double LAT = 30.2588;
    static final double LON = 120.1515;
    /**
     * Set on every WifiInfo and associated with each gateway; portal sessions are expected to
     * carry it back.
     */
    static final String PHONE_MAC = "02:00:00:5a:17:01";
    /**
     * Must match the four address bytes set in onHotspot.
     */
    static final String PHONE_IP = "192.168.10.23";

    /**
     * Both fields are assigned in logInHere before every test.
     */
    WifiApplication app;
    WifiManager wifi;

    @Before
    public void logInHere() {
        app = WifiApplication.getInstance();
        app.setUserId("1");
        app.setIsLogin("true");
        app.setMobile("13800000001");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LON);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Two scan results, with frequencies in MHz and levels in dBm. XiHu-Free advertises only
        // [ESS] and must be configured open; HuPan-Hotel advertises WPA2-PSK. LingYin-WiFi is
        // never scanned.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("XiHu-Free", "a4:56:02:00:00:01", "[ESS]", 2412, -50),
                ShadowScanResult.newInstance("HuPan-Hotel", "a4:56:02:00:00:02", "[WPA2-PSK-CCMP][ESS]", 2437, -70)));
    }

    /** the system's part: the phone is (or is not) on a hotspot, told to the screens as Android tells it */
    NetworkInfo onHotspot(String ssid, String bssid, boolean sticky) throws Exception {
        // With a null ssid the WifiInfo gets no SSID or BSSID and the Wi-Fi network is reported
        // DISCONNECTED; otherwise it is CONNECTED. The MAC and IP are set in both cases.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setBSSID(bssid);
        }
        shadowOf(info).setMacAddress(PHONE_MAC);
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 10, 23}));
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo.State state = ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED;
        NetworkInfo network = ShadowNetworkInfo.newInstance(ssid == null ? NetworkInfo.DetailedState.DISCONNECTED
                : NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
        // The network info is stored in the connectivity shadow before the broadcast, so a
        // receiver that queries connectivity sees the same state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network);
        // A sticky broadcast also reaches receivers registered later, which the first test needs
        // because its fragment is built after this call.
        if (sticky) {
            app.sendStickyBroadcast(changed);
        } else {
            app.sendBroadcast(changed);
        }
        // Idles the main looper so the receivers have run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return network;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View row(final ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Condition for idleUntil: true once the list has an adapter with exactly count rows.
     */
    static Callable<Boolean> rows(final ListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = list.getAdapter();
                return adapter != null && adapter.getCount() == count;
            }
        };
    }

    /**
     * Searches the portalSessions table in order for the row with this serial number. It returns
     * null until one is written, which the wait conditions rely on.
     */
    JSONObject session(String serialno) {
        for (Object row : server.state.table("portalSessions")) {
            if (serialno.equals(((JSONObject) row).getString("serialno"))) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    @Test
    public void nearbyHotspotsAndWhatTheirProviderOffers() throws Exception {
        // Sticky, so the fragment created afterwards still learns that the phone is on XiHu-Free.
        onHotspot("XiHu-Free", "a4:56:02:00:00:01", true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConnectNetFragment()).commitNow();
        View screen = host.findViewById(android.R.id.content);
        ListView hotspots = (ListView) screen.findViewById(R.id.listView_netList);
        ListView shops = (ListView) screen.findViewById(R.id.listView_currentShop);
        // Waits for the provider's offers list to reach one row; the other assertions are made
        // after it.
        idleUntil(rows(shops, 1));

        assertEquals("成功连接", text(screen, R.id.connect_net_title));
        assertEquals("XiHu-Free", text(screen, R.id.connect_net_ssid));
        assertEquals("西湖特产店", text(screen, R.id.connect_net_provider));
        // Two nearby hotspots are listed, nearest first, and the joined one is named with its
        // provider.
        assertEquals(2, hotspots.getAdapter().getCount());
        View nearest = row(hotspots, 0);
        assertEquals("XiHu-Free", text(nearest, R.id.wifi_cell_ssid));
        assertEquals("提供方：西湖特产店", text(nearest, R.id.wifi_cell_provider));
        assertEquals("HuPan-Hotel", text(row(hotspots, 1), R.id.wifi_cell_ssid));

        // the provider of the joined hotspot offers the hotel beside it; its page opens in WebWindowActivity
        View hotel = row(shops, 0);
        assertEquals("西湖湖畔酒店", text(hotel, R.id.textView_supplyName));
        hotel.performClick();
        // Idles so that a click handler posted to the looper runs before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebWindowActivity.class.getName(), page.getComponent().getClassName());
        // The URL joins the H5 host, the hotel id and the user's position, longitude before
        // latitude, as the doubles print by default.
        assertEquals(UrlUtil.H5Host + "mobile/hotel/hotel-detail.html?hotelId=1&lon=" + LON + "&lat=" + LAT,
                page.getStringExtra("url"));

        // WiFi on and joined to no network: the connect button joins the nearest hotspot
        onHotspot(null, null, false);
        screen.findViewById(R.id.connect_net_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's click guard opens again
        // Joining a hotspot starts no activity. Instead the shadow WifiManager gains a
        // configuration, with the SSID wrapped in quotes as WifiConfiguration expects.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("\"XiHu-Free\"", wifi.getConfiguredNetworks().get(0).SSID);
    }

    @Test
    public void connectsOpenAndWithPasswordThenInvitesToTheHotspot() throws Exception {
        // On an unrelated network, so neither scanned hotspot is the current one.
        onHotspot("Home", "02:11:22:33:44:55", false);
        WifiConnActivity screen = Robolectric.buildActivity(WifiConnActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        idleUntil(rows(list, 2));
        // This screen's provider row adds the access point's name in brackets, unlike the
        // fragment's row.
        assertEquals("提供方：西湖特产店(断桥AP)", text(row(list, 0), R.id.wifi_cell_provider));

        // XiHu-Free is scanned open, HuPan-Hotel with WPA2: each configuration as the scan tells
        list.performItemClick(row(list, 0), 0, 0);
        list.performItemClick(row(list, 1), 1, 1);
        WifiConfiguration open = null;
        WifiConfiguration locked = null;
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (config.SSID.equals("\"XiHu-Free\"")) {
                open = config;
            } else if (config.SSID.equals("\"HuPan-Hotel\"")) {
                locked = config;
            }
        }
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertNull(open.preSharedKey);
        assertTrue(locked.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The passphrase is stored quoted, as WifiConfiguration expects for an ASCII key.
        assertEquals("\"hupan2018\"", locked.preSharedKey);
        // The network enabled last is the locked one, the second clicked.
        assertEquals(locked.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals("正在连接...", ShadowToast.getTextOfLatestToast());

        // the system joins HuPan-Hotel: the screen shows it and invites friends to it on the server
        onHotspot("HuPan-Hotel", "a4:56:02:00:00:02", false);
        assertEquals("连接成功", text(screen.getWindow().getDecorView(), R.id.textView_connectState));
        assertEquals("HuPan-Hotel", text(screen.getWindow().getDecorView(), R.id.textView_connectedSsid));
        // The invite is written by a request to the server, so the test waits for the table to
        // gain its row.
        final JSONArray invites = server.state.table("hotspotInvites");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return invites.size() == 1;
            }
        });
        assertEquals("1", invites.getJSONObject(0).getString("userId"));
        assertEquals("2", invites.getJSONObject(0).getString("apId"));
    }

    @Test
    public void noWifiOnOpensTheSettingsAndARejectedPasswordIsReported() throws Exception {
        // With Wi-Fi disabled, a row click must open the system Wi-Fi settings and add no
        // configuration.
        wifi.setWifiEnabled(false);
        onHotspot(null, null, false);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // ConnNetFragment is a platform fragment, so it is added through getFragmentManager rather
        // than the support manager.
        home.getFragmentManager().beginTransaction().add(android.R.id.content, new ConnNetFragment()).commitNow();
        ListView list = (ListView) home.findViewById(R.id.listView);
        idleUntil(rows(list, 2));
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());

        // WiFi on and joined to no network, but the system does not take the hotspot's password
        wifi.setWifiEnabled(true);
        onHotspot(null, null, false);
        // Makes addNetwork fail. The screen must then show the wrong-password toast and enable no
        // network.
        shadowOf(wifi).setAddNetworkFailure();
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("密码错误，请与商家联系!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wifi).getLastEnabledNetwork());
    }

    @Test
    public void verifiesOnTheHotspotsPortal() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // one hotspot of each vendor: Ruijie (its controller), H3C (lvzhou app auth) and Huawei (token as password)
        String[][] hotspots = {{"XiHu-Free", "RJ1000000001"}, {"HuPan-Hotel", "H3C2000000002"}, {"LingYin-WiFi", "HW3000000003"}};
        // For each hotspot: start a gateway, associate the phone's MAC and IP with it, report the
        // phone as joined, start verification, and wait for the session with that serial number.
        for (final String[] hotspot : hotspots) {
            HotspotGateway gateway = new HotspotGateway(server.state, hotspot[0]).start();
            try {
                gateway.associate(PHONE_MAC, PHONE_IP);
                // The BSSID ends in the serial's last character; for example, RJ1000000001 gives
                // a4:56:02:00:00:01, so the three hotspots get distinct BSSIDs.
                onHotspot(hotspot[0], "a4:56:02:00:00:0" + hotspot[1].charAt(hotspot[1].length() - 1), false);
                WifiVarification.start(WifiApplication.getInstance().getUserId_2(), screen);
                idleUntil(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return session(hotspot[1]) != null;
                    }
                });
            } finally {
                // Stopped even when the wait fails, so the next round or test can start its own
                // gateway.
                gateway.stop();
            }
            JSONObject session = session(hotspot[1]);
            assertEquals("1", session.getString("userId"));
            assertEquals(PHONE_MAC, session.getString("mac"));
            assertEquals(PHONE_IP, session.getString("ip"));
        }
        // One session per hotspot, three in all, and user 1's token row carries the phone's IP.
        assertEquals(3, server.state.table("portalSessions").size());
        assertEquals(PHONE_IP, server.state.find("wifiTokens", "userId", "1").getString("ip"));
    }

    @Test
    public void aPortalNotAnsweringLetsNobodyThrough() throws Exception {
        onHotspot("XiHu-Free", "a4:56:02:00:00:01", false);
        // No HotspotGateway is started here, so nothing answers as the portal.
        WifiVarification.start(WifiApplication.getInstance().getUserId_2(), Robolectric.buildActivity(Activity.class).setup().get());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A token row for user 1 shows that verification got past the server step.
                return server.state.find("wifiTokens", "userId", "1") != null;
            }
        });
        // After the token exists, a real one-second sleep gives background work time to reach the
        // portal, and idling runs anything it posted. Even so, no session may be written.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.state.table("portalSessions").isEmpty());
    }
}
