package com.zennora.wifidemo.earn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.ServerCase;
import com.zennora.wifidemo.WifiApplication;


import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The earning screens' tests: user 3 of seed.json logged in; requests reach only this machine. */
public abstract class EarnCase extends ServerCase {

    static final String USER = "3";

    @Before
    public void logIn() {
        WifiApplication.getInstance().setUserId(USER);
        // The login flag is kept as the string "true".
        WifiApplication.getInstance().setIsLogin("true");
        WifiApplication.getInstance().setMobile("13800000003");
    }

    /**
     * This is the server's record, not what the screen shows. WalletTest writes to it to change
     * the balance the server sees.
     */
    JSONObject user(String userId) {
        return server.state.find("users", "userId", userId);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** the activity the screen started last, checked to be of the expected class */
    static Intent started(Activity screen, Class<?> expected) {
        // Each call takes one intent off the queue, so a second call sees the next one, or null.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // This throws NullPointerException when nothing was started.
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        // Searching from the decor view covers the whole window.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** types into a field as the keyboard does: the field's own text is edited in place */
    static void type(Activity screen, int id, String text) {
        Editable editable = ((EditText) screen.findViewById(id)).getText();
        // Replacing the whole range fires the field's TextWatchers, which screens use to check or
        // clamp what was typed.
        editable.replace(0, editable.length(), text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static String toast() {
        // This is null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** waits until the screen's list holds the count of rows */
    static AdapterView<?> rows(final Activity screen, final int id, final int count) throws Exception {
        // The list is looked up again on each poll, since a screen may put a new list view in
        // place. The count must match exactly.
        idleUntil(() -> {
            AdapterView<?> view = (AdapterView<?>) screen.findViewById(id);
            return view != null && view.getAdapter() != null && view.getAdapter().getCount() == count;
        });
        AdapterView<?> view = (AdapterView<?>) screen.findViewById(id);
        org.junit.Assert.assertEquals(count, view.getAdapter().getCount());
        return view;
    }

    /** the row's view, for reading what it shows */
    static View row(AdapterView<?> list, int position) {
        // A null convertView makes the adapter build a fresh row, so this works without a layout
        // pass.
        return list.getAdapter().getView(position, null, list);
    }
}
