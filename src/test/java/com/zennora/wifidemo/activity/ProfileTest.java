package com.zennora.wifidemo.activity;

import static com.zennora.wifidemo.activity.AccountTest.await;
import static com.zennora.wifidemo.activity.AccountTest.click;
import static com.zennora.wifidemo.activity.AccountTest.open;
import static com.zennora.wifidemo.activity.AccountTest.text;
import static com.zennora.wifidemo.activity.AccountTest.toast;
import static com.zennora.wifidemo.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.ServerCase;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.fragment.CityFragment;
import com.zennora.wifidemo.model.CityBean;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

/** The profile (BaseDocActivity) and its editors, each saving to the server stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends ServerCase {

    /**
     * One controller is kept across profile() calls, so later calls pause and resume the same
     * screen and do not build a new one.
     */
    private ActivityController<BaseDocActivity> profile;

    @Before
    public void logIn() {
        WifiApplication.getInstance().setUserId("1");
        WifiApplication.getInstance().setIsLogin("true");
        WifiApplication.getInstance().setMobile(AccountTest.MOBILE);
    }

    JSONObject user() {
        return server.state.find("users", "userId", "1");
    }

    /** opens (or resumes) the profile and waits until it shows the nickname */
    BaseDocActivity profile(final String nickname) throws Exception {
        // The first call builds and sets up the screen. Later calls clear the nickname first, so
        // the wait below can pass only after the resumed screen has reloaded it from the server.
        if (profile == null) {
            profile = Robolectric.buildActivity(BaseDocActivity.class).setup();
        } else {
            ((TextView) profile.get().findViewById(R.id.base_doc_nickname_text)).setText("");
            profile.pause().resume();
        }
        await(() -> nickname.equals(text(profile.get(), R.id.base_doc_nickname_text)));
        return profile.get();
    }

    /** clicks a row of a screen and opens the screen it starts */
    static <T extends Activity> T next(Activity from, int id, Class<T> screen) {
        click(from, id);
        // The screen reached by the tap is opened by hand from the intent the tap recorded.
        return open(screen, shadowOf(from).getNextStartedActivity());
    }

    static void pick(Activity screen, int listId, int position) throws Exception {
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
        // The list is filled only after the server's reply, so the wait is for enough rows to
        // click the given position.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // If the rows never came, the failure message shows the latest toast, which usually
        // carries the server's error.
        assertTrue("not loaded: " + toast(), list.getAdapter().getCount() > position);
        // performItemClick with a null view calls the list's item-click listener directly with
        // position and id both set to the position.
        list.performItemClick(null, position, position);
    }

    @Test
    public void profileShowsTheServersDataAndSavesEachEditor() throws Exception {
        BaseDocActivity doc = profile("游客一");
        assertEquals("男", text(doc, R.id.base_doc_sex_text));
        assertEquals("1990-05-01", text(doc, R.id.base_doc_birthday_text));
        assertEquals("软件工程师", text(doc, R.id.base_doc_profession_text));
        assertEquals("杭州市", text(doc, R.id.base_doc_address_text));
        assertEquals("旅游、摄影", text(doc, R.id.base_doc_interest_text));

        NickNameActivity nick = next(doc, R.id.base_doc_nickname_area, NickNameActivity.class);
        assertEquals("游客一", text(nick, R.id.setting_nick_name_text));
        type(nick, R.id.setting_nick_name_text, "小明");
        click(nick, R.id.setting_nick_name_sure);
        await(nick::isFinishing);
        // Reopening the profile and waiting for the new name shows the nickname was saved on the
        // server.
        doc = profile("小明");

        SexActivity sex = next(doc, R.id.base_doc_sex_area, SexActivity.class);
        // The male mark is shown at first, since the initial sex is male. Tapping the female row
        // saves and closes the screen, and the server then stores sex 1.
        assertEquals(View.VISIBLE, sex.findViewById(R.id.setting_sex_man_choose).getVisibility());
        click(sex, R.id.setting_sex_woman_area);
        await(sex::isFinishing);
        assertEquals(1, user().getIntValue("sex"));

        click(doc, R.id.base_doc_birthday_area);
        // The birthday editor is a popup, not an activity. Its set button confirms the picker's
        // default date, which is today, so the server stores today's date with a zero time.
        PopupWindow dates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        dates.getContentView().findViewById(R.id.set).performClick();
        await(() -> "生日设置成功".equals(toast()));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00", user().getString("birthday"));

        OfficeSelectActivity trades = next(doc, R.id.base_doc_profession_area, OfficeSelectActivity.class);
        // The first trade, then the second job, gives the server careerId "102".
        pick(trades, R.id.province_list_view, 0);
        JobActivity jobs = open(JobActivity.class, shadowOf(trades).getNextStartedActivity());
        pick(jobs, R.id.job_list_view, 1);
        jobs.findViewById(R.id.title_activity_right_button).performClick();
        await(jobs::isFinishing);
        assertEquals("102", user().getString("careerId"));

        AddressSelectActivity provinces = next(doc, R.id.base_doc_address_area, AddressSelectActivity.class);
        // The first province, then the second city, gives the server cityId "100102".
        pick(provinces, R.id.province_list_view, 0);
        CityActivity cities = open(CityActivity.class, shadowOf(provinces).getNextStartedActivity());
        pick(cities, R.id.city_list_view, 1);
        cities.findViewById(R.id.title_activity_right_button).performClick();
        await(cities::isFinishing);
        assertEquals("100102", user().getString("cityId"));

        InterestsActivity interests = next(doc, R.id.base_doc_interest_area, InterestsActivity.class);
        // Grid positions 3 and then 0 are picked, and the server ends up with interest "3,4".
        pick(interests, R.id.interest_grid_view, 3);
        pick(interests, R.id.interest_grid_view, 0);
        interests.findViewById(R.id.title_activity_right_button).performClick();
        await(interests::isFinishing);
        assertEquals("3,4", user().getString("interest"));

        // A final reload checks that the profile now shows each edited value from the server.
        doc = profile("小明");
        assertEquals("女", text(doc, R.id.base_doc_sex_text));
        assertEquals("产品经理", text(doc, R.id.base_doc_profession_text));
        assertEquals("宁波市", text(doc, R.id.base_doc_address_text));
        assertEquals("摄影、运动", text(doc, R.id.base_doc_interest_text));
    }

    /** the gallery's answer to a pick: the picked image's file path in the DATA column */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider itself and the test cannot pass it the
         * path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG image, and the write methods do nothing.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void headImagePickedFromTheGalleryIsUploaded() throws Exception {
        // A real 64×64 JPEG is written to a temporary file, so the screen has an actual image to
        // read and upload.
        File picture = File.createTempFile("picked", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");

        BaseDocActivity doc = profile("游客一");
        click(doc, R.id.base_doc_head_area);
        ActivityController<UploadHeadImageActivity> head =
                Robolectric.buildActivity(UploadHeadImageActivity.class, shadowOf(doc).getNextStartedActivity()).setup();
        click(head.get(), R.id.camera_button);
        // Tapping the button starts an ACTION_PICK request for a result. Robolectric only records
        // it, so the result is fed back by hand.
        Intent picker = shadowOf(head.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(head.get()).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));
        // The screen goes through pause and resume after the result, as it would when coming back
        // from the picker.
        head.pause().resume();
        await(() -> "头像设置成功".equals(toast()));
        assertEquals("头像设置成功", toast());
        // The stored head URL names the uploaded file as user id 1, a dash and digits, under
        // /upload/avatar/.
        assertTrue(user().getString("headUrl").matches(".*/upload/avatar/1-\\d+\\.jpg"));
    }

    @Test
    public void areaListsLoadByParent() throws Exception {
        EditLocationActivity location = open(EditLocationActivity.class, null);
        // The three lists load level by level: each pick requests the next level's children from
        // the server.
        pick(location, R.id.edit_location_listView0, 0);
        pick(location, R.id.edit_location_listView1, 0);
        pick(location, R.id.edit_location_listView2, 1);
        // Picking the second district ends the screen with result code 1001 and the district's
        // name in the "CityName" extra.
        assertEquals(1001, shadowOf(location).getResultCode());
        assertEquals("上城区", shadowOf(location).getResultIntent().getStringExtra("CityName"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new CityFragment();
        Bundle args = new Bundle();
        args.putString("parentId", "1001");
        fragment.setArguments(args);
        // The fragment is placed in a bare host with commitNow, so its view exists as soon as the
        // call returns. parentId 1001 selects which area list it loads.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AdapterView<?> list = (AdapterView<?>) fragment.getView().findViewById(R.id.area_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 1, 1);
        // Tapping the second row stores the city name in the "wifi_shared" preferences under
        // "city".
        assertEquals("宁波市", host.getSharedPreferences("wifi_shared", 0).getString("city", null));
    }

    @Test
    public void profileErrors() throws Exception {
        NickNameActivity nick = open(NickNameActivity.class, new Intent().putExtra("nickName", ""));
        // An empty nickname passed in the intent is refused at once, with no request.
        click(nick, R.id.setting_nick_name_sure);
        assertEquals("请设置您的昵称", toast());

        CityBean province = new CityBean();
        province.setCityId("1001");
        CityActivity cities = open(CityActivity.class, new Intent().putExtra("province", province));
        // A province is given but no city has been picked yet, so confirming is refused.
        cities.findViewById(R.id.title_activity_right_button).performClick();
        assertEquals("请选择城市", toast());

        // No user has id 99 on the server, so the profile's load fails with the server's
        // user-missing toast.
        WifiApplication.getInstance().setUserId("99");
        BaseDocActivity unknown = Robolectric.buildActivity(BaseDocActivity.class).setup().get();
        await(() -> "用户不存在！".equals(toast()));
        assertEquals("用户不存在！", toast());
        // With no profile loaded, the interest editor is given an empty JSON array as its
        // "interests" extra.
        assertEquals("[]", next(unknown, R.id.base_doc_interest_area, InterestsActivity.class).getIntent().getStringExtra("interests"));
    }
}
