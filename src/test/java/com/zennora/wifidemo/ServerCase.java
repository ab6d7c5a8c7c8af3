package com.zennora.wifidemo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.BindException;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.PortalServer;

/** Base of the tests that run against the server stand-in: starts it and waits for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {

    protected PortalServer server;

    /** starts the stand-in; while another test run holds its port, waits for it (at most 5 minutes) */
    @Before
    public void startServer() throws Exception {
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
    public void stopServer() {
        server.stop();
    }

    /** idles the main looper until the condition holds (replies arrive there), for at most 10 s */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
