package com.zennora.wifidemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.wxapi.WXPayEntryActivity;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpParams;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import server.PortalServer;

/** Base of the tests that run against the server stand-in: starts it and waits for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {

    protected PortalServer server;

    /** refuses the app's requests to other machines, and starts the stand-in; while another test run holds its port, waits for it (at most 5 minutes) */
    @Before
    public void startServer() throws Exception {
        // the screens also load pictures from fixed addresses the code names (http://10.10.1.16/...): refused here
        final SocketFactory plain = PlainSocketFactory.getSocketFactory();
        HttpClientUtils.getClient().getHttpClient().getConnectionManager().getSchemeRegistry().register(
                new Scheme("http", new SocketFactory() {
                    @Override
                    public Socket createSocket() throws IOException {
                        return plain.createSocket();
                    }

                    @Override
                    public Socket connectSocket(Socket socket, String host, int port, InetAddress local, int localPort,
                                                HttpParams params) throws IOException {
                        if (!InetAddress.getByName(host).isLoopbackAddress()) {
                            throw new ConnectException("only this machine in tests: " + host);
                        }
                        return plain.connectSocket(socket, host, port, local, localPort, params);
                    }

                    @Override
                    public boolean isSecure(Socket socket) {
                        return false;
                    }
                }, 80));
        for (int i = 0; ; i++) {
            try {
                server = new PortalServer().start();
                return;
            } catch (BindException e) {
                if (i == 3000) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** the app's WeChat callback screen, as WeChat starts it with a payment's answer once the pay request reached it */
    protected static Intent fromWeChat() throws Exception {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** a finger pulling the view from one height to another */
    protected static void pull(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /**
     * idles the main looper until the condition holds (replies arrive there), for at most 10 s; often, since
     * loopj 1.4.4 holds a reply's handler only weakly while the reply waits in the looper's queue
     */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
