/*
 * Drives the app end to end under Robolectric with native graphics. It builds SplashActivity,
 * waits for the log-in pop-up and enters a phone number. It then waits until server.state records
 * an SMS code for that number, types the code in and logs in. Each step polls with idleUntil
 * because replies arrive asynchronously, and the order is fixed because the code exists only after
 * the first click. Finally it checks that the splash started NewMainActivity, builds that activity
 * from the same intent, runs its looper for a while and draws its decor view into a PNG file.
 */
package com.zennora.wifidemo.hub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.ServerCase;
import com.zennora.wifidemo.SplashActivity;
import com.zennora.wifidemo.activity.NewMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): runs the app as a user starts it, in Robolectric, against the server
 * stand-in: SplashActivity, a phone number and the SMS code typed into the log-in window, the main
 * screen reached, and a screenshot of it saved to target/app-run.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends ServerCase {

    /**
     * The same number fills the pop-up field and looks up the sent code in server.state, so the
     * two stay in step.
     */
    private static final String PHONE = "13912345678";

    @Test
    public void startLogInAndReachTheMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
            }
        });
        // The pop-up's content view is held in a final local so that the later lookups of the code
        // field and the log-in button act on the same window.
        final View login = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) login.findViewById(R.id.login_pop_phone)).setText(PHONE);
        login.findViewById(R.id.login_pop_sure).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.state.smsCode(PHONE) != null;
            }
        });
        System.out.println("SMS code sent to " + PHONE + ": " + server.state.smsCode(PHONE));
        ((EditText) login.findViewById(R.id.login_pop_validcode)).setText(server.state.smsCode(PHONE));
        login.findViewById(R.id.login_pop_login).performClick();
        // A final copy lets the anonymous Callable read the splash activity.
        final SplashActivity from = splash;
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertTrue("the main screen is started", main != null
                && NewMainActivity.class.getName().equals(main.getComponent().getClassName()));
        NewMainActivity mainScreen = Robolectric.buildActivity(NewMainActivity.class, main).setup().get();
        // Forty rounds of idling with 50 ms sleeps give about two seconds of wall time for
        // background replies to post back to the main looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View decor = mainScreen.getWindow().getDecorView();
        // The decor may not have been laid out yet; a zero size falls back to 480x800, and the
        // explicit measure and layout below make draw() paint at that size.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File out = new File("target/app-run.png");
        // try-with-resources closes the stream; FileOutputStream throws if the target directory
        // does not exist.
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("main screen reached; screenshot saved to " + out.getAbsolutePath());
    }
}
