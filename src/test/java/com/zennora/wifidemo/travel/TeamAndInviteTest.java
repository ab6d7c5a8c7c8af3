/*
 * Robolectric tests of HomePanel's team, invite and share-earnings views against the ServerCase
 * test server. Each test logs in a known user with TravelPanelTest.logIn, opens HomePanel with a
 * type via panel, and builds each child screen from the Intent the panel started. The child's
 * result is then fed back to the panel with receiveResult, since no real activity stack returns
 * it. Outcomes are checked both on screen and in the server's groups, groupMembers, users and
 * inviters tables. Before each test the device sits at the same lakeside point the travel tests
 * use.
 */
package com.zennora.wifidemo.travel;

import static com.zennora.wifidemo.travel.TravelPanelTest.logIn;
import static com.zennora.wifidemo.travel.TravelPanelTest.panel;
import static com.zennora.wifidemo.travel.TravelPanelTest.placeUser;
import static com.zennora.wifidemo.travel.TravelPanelTest.popup;
import static com.zennora.wifidemo.travel.TravelPanelTest.started;
import static com.zennora.wifidemo.travel.TravelPanelTest.text;
import static com.zennora.wifidemo.travel.TravelPanelTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.ServerCase;
import com.zennora.wifidemo.activity.HomePanel;
import com.zennora.wifidemo.activity.TeamBuildActivity;
import com.zennora.wifidemo.activity.TeamInputActivity;
import com.zennora.wifidemo.activity.TeamQRCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import zxing.scanning.CaptureActivity;

/** Team travel, inviting friends and the earnings they share. */
public class TeamAndInviteTest extends ServerCase {

    @Before
    public void standInTheLake() {
        // Every test starts from the same last-known GPS location inside the lake spot, so
        // location-dependent panel requests get the same answers.
        placeUser(30.25, 120.15625);
    }

    /**
     * Returns the groupMembers row of a user; once the user has left the team it is expected to be
     * null.
     */
    private JSONObject membership(String userId) {
        return server.state.find("groupMembers", "userId", userId);
    }

    /**
     * Checks the condition and, while it is false, runs idleUntil again, at most four times; it
     * does not fail by itself when the condition never holds, so the assertions that follow each
     * call catch that.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 4 && !condition.call(); i++) {
            idleUntil(condition);
        }
    }

    @Test
    public void aUserWithoutATeamBuildsOneAndShowsItsCode() throws Exception {
        // User 1 starts without a team: the no-team view shows and the map location button is
        // hidden.
        logIn("1", "13800000001");
        final HomePanel team = panel("team", null);
        waitFor(() -> team.findViewById(R.id.activity_team_build_no_team_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, team.home_panel_title_location_button.getVisibility());

        team.findViewById(R.id.team_no_team_build_btn).performClick();
        Intent build = started(team, TeamBuildActivity.class);
        // The builder is created from the exact Intent the panel started, as the system would.
        final TeamBuildActivity builder = Robolectric.buildActivity(TeamBuildActivity.class, build).setup().get();
        // With the name empty the build is refused before any request.
        builder.findViewById(R.id.team_build_build_team_button).performClick();
        assertEquals("请填写完整信息", toast());
        ((EditText) builder.findViewById(R.id.team_build_name_edit_view)).setText("灵隐半日游");
        builder.findViewById(R.id.team_build_build_team_button).performClick();
        // After the build the server holds the group with user 1 as admin and gpsStart 07:00,
        // though only the name was typed.
        waitFor(() -> builder.findViewById(R.id.activity_team_build_result).getVisibility() == View.VISIBLE);
        assertEquals("灵隐半日游", text(builder, R.id.activity_team_build_result_team_name_text));
        JSONObject group = server.state.find("groups", "groupName", "灵隐半日游");
        assertEquals("1", group.getString("adminId"));
        assertEquals("07:00", group.getString("gpsStart"));

        builder.findViewById(R.id.activity_team_build_result_retuan_tuan).performClick();
        // Feeding the builder's result code back makes the panel reload, show the has-team view
        // and reveal the location button.
        shadowOf(team).receiveResult(build, shadowOf(builder).getResultCode(), null);
        waitFor(() -> team.findViewById(R.id.activity_team_build_has_team_view).getVisibility() == View.VISIBLE);
        assertEquals("灵隐半日游", text(team, R.id.team_has_team_yizai_text_view));
        assertEquals(View.VISIBLE, team.home_panel_title_location_button.getVisibility());

        team.findViewById(R.id.team_qr_area).performClick();
        Intent qr = started(team, TeamQRCodeActivity.class);
        TeamQRCodeActivity card = Robolectric.buildActivity(TeamQRCodeActivity.class, qr).setup().get();
        // The QR card's title joins the team name with the groupId the server assigned.
        assertEquals("灵隐半日游 团号：" + group.getString("groupId"), text(card, R.id.activity_team_qr_code_team_name_text));
    }

    @Test
    public void aUserJoinsByNumberOrScanAndAnotherTeamIsRefused() throws Exception {
        logIn("1", "13800000001");
        final HomePanel team = panel("team", null);
        waitFor(() -> team.findViewById(R.id.activity_team_build_no_team_view).getVisibility() == View.VISIBLE);

        // by number: a team that does not exist, then 5001
        team.findViewById(R.id.team_no_team_input_id_btn).performClick();
        // Team 999 is refused with a toast; 5001 joins, the input screen finishes and user 1's
        // membership row points at group 5001.
        Intent input = started(team, TeamInputActivity.class);
        final TeamInputActivity typed = Robolectric.buildActivity(TeamInputActivity.class, input).setup().get();
        ((EditText) typed.findViewById(R.id.team_no_team_input_edit_text)).setText("999");
        typed.findViewById(R.id.team_no_team_input_btn).performClick();
        waitFor(() -> "该团不存在或已解散！".equals(toast()));
        assertEquals("该团不存在或已解散！", toast());
        ((EditText) typed.findViewById(R.id.team_no_team_input_edit_text)).setText("5001");
        typed.findViewById(R.id.team_no_team_input_btn).performClick();
        waitFor(() -> typed.isFinishing());
        assertEquals("5001", membership("1").getString("groupId"));
        // After the result is handed back the panel shows team 西湖一日游 with three members in its
        // grid.
        shadowOf(team).receiveResult(input, shadowOf(typed).getResultCode(), null);
        waitFor(() -> team.findViewById(R.id.activity_team_build_has_team_view).getVisibility() == View.VISIBLE);
        assertEquals("西湖一日游", text(team, R.id.team_has_team_yizai_text_view));
        assertEquals(3, ((GridView) team.findViewById(R.id.team_has_team_group_list)).getAdapter().getCount());

        // a scanned card of another team while in one
        team.findViewById(R.id.team_no_team_join_btn).performClick();
        Intent scan = started(team, CaptureActivity.class);
        // The scanner returns nextScan as its payload, so it is set before the scanner is built;
        // joining another team while in one is refused with a toast.
        CaptureActivity.nextScan = "{\"actionType\":\"addTeam\",\"teamId\":5001}";
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        shadowOf(team).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        waitFor(() -> "已经加入组团，不能再加入团！".equals(toast()));
        assertEquals("已经加入组团，不能再加入团！", toast());
    }

    @Test
    public void aMemberSeesTheTeamOnTheMapRenamesStopsSharingAndLeaves() throws Exception {
        // User 4 is already a member of a team, so the has-team view comes up.
        logIn("4", "13800000004");
        final HomePanel team = panel("team", null);
        waitFor(() -> team.findViewById(R.id.activity_team_build_has_team_view).getVisibility() == View.VISIBLE);

        // the members' last positions on the travel map
        team.home_panel_title_location_button.performClick();
        // The location button opens the travel panel, where the members' positions are drawn.
        Intent map = started(team, HomePanel.class);
        assertEquals("travel", map.getStringExtra("type"));

        // The nickname popup's confirm saves the new nickname on the users row.
        team.findViewById(R.id.team_has_team_tuan_nickname_bg).performClick();
        View rename = popup().getContentView();
        ((EditText) rename.findViewById(R.id.team_edit_nickname_edit)).setText("小四");
        rename.findViewById(R.id.team_edit_nickname_sure).performClick();
        waitFor(() -> "昵称修改成功".equals(toast()));
        assertEquals("小四", server.state.find("users", "userId", "4").getString("nickname"));

        // The switch turns shareGps off on user 4's membership row.
        team.findViewById(R.id.team_share_location_switch).performClick();
        waitFor(() -> !membership("4").getBooleanValue("shareGps"));
        assertTrue(!membership("4").getBooleanValue("shareGps"));

        team.findViewById(R.id.team_exit_button).performClick();
        // In the exit confirmation the negative button is the one that leaves; user 4's row goes
        // away while user 3 stays in the team.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negative).performClick();
        waitFor(() -> team.findViewById(R.id.activity_team_build_no_team_view).getVisibility() == View.VISIBLE);
        assertNull(membership("4"));
        assertEquals("3", membership("3").getString("userId"));
    }

    @Test
    public void theTravelMapShowsTheTeamMembersPositions() throws Exception {
        logIn("3", "13800000003");
        final HomePanel panel = panel("travel", false);
        waitFor(() -> text(panel, R.id.travel_senic_title_item_text).contains("西湖"));
        // Waits until the server has stored user 3's position as the placed latitude 30.25, so the
        // member list has a position to show.
        waitFor(() -> server.state.find("groupMembers", "userId", "3").getDoubleValue("lat") == 30.25);
        // the panel knows of the team once its centerTeam reply is in: until then the button shows the no-team pop-up
        waitFor(() -> {
            // Each attempt opens the team popup; while the panel still shows the no-team variant
            // it is dismissed so the next click opens a fresh one.
            panel.findViewById(R.id.travel_my_team).performClick();
            boolean inTeam = popup().getContentView().findViewById(R.id.travel_team_has_team_list_grid) != null;
            if (!inTeam) {
                popup().dismiss();
            }
            return inTeam;
        });
        final GridView members = (GridView) popup().getContentView().findViewById(R.id.travel_team_has_team_list_grid);
        assertEquals("西湖一日游", text(popup().getContentView(), R.id.travel_team_has_team_team_name_text));
        // Two members are listed; tapping the second puts at least one marker on the map.
        assertEquals(2, members.getAdapter().getCount());
        members.performItemClick(members.getAdapter().getView(1, null, members), 1, 1);
        com.baidu.mapapi.map.BaiduMap map = ((com.baidu.mapapi.map.MapView) panel.findViewById(R.id.senic_main_map_view)).getMap();
        waitFor(() -> map.getMarkers().size() > 0);
        assertTrue(map.getMarkers().size() > 0);
    }

    @Test
    public void invitationsShowTheCodeTakeAnInvitersCodeAndShare() throws Exception {
        logIn("1", "13800000001");
        final HomePanel invite = panel("invite", null);
        // The invite code is created on the server on first view; the wait ends once the row
        // exists and the label holds a code starting with Y.
        waitFor(() -> server.state.find("inviters", "userId", "1") != null && text(invite, R.id.invite_friends_yaoqingma_text).startsWith("Y"));
        String myCode = text(invite, R.id.invite_friends_yaoqingma_text);
        assertEquals(myCode, server.state.find("inviters", "userId", "1").getString("inviterCode"));
        // No friends have been invited yet, so the count reads 0.
        assertEquals("0", text(invite, R.id.invite_friends_yaoqingshu_text));

        invite.findViewById(R.id.invite_friends_yaoqingma_area).performClick();
        assertTrue(popup().isShowing());

        // a wrong code, then the inviter's code scanned
        invite.findViewById(R.id.invite_friends_invite_my).performClick();
        // A code that matches no inviter is refused with a toast.
        View edit = popup().getContentView();
        ((EditText) edit.findViewById(R.id.my_invite_edit_code_text)).setText("NOPE");
        edit.findViewById(R.id.my_invite_edit_code_sure).performClick();
        waitFor(() -> "邀请码填写错误".equals(toast()));
        assertEquals("邀请码填写错误", toast());
        edit.findViewById(R.id.my_invite_edit_code_qr).performClick();
        Intent scan = started(invite, CaptureActivity.class);
        android.support.v4.app.Fragment fragment = invite.getSupportFragmentManager().getFragments().get(0);
        // The invite fragment's onActivityResult is called directly with request 1001; a payload
        // that is a plain URL is rejected as an invalid QR code.
        fragment.onActivityResult(1001, 1002, new Intent().putExtra("data", "https://example.org/x"));
        assertEquals("二维码无效", toast());
        // A JSON payload with actionType myInviteCode goes through the scanner, which hands it
        // back; the edit popup reopens with the code filled in.
        scan.putExtra("data", "{\"actionType\":\"myInviteCode\",\"code\":\"A3C0DE\"}");
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        fragment.onActivityResult(1001, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        View scanned = popup().getContentView();
        assertEquals("A3C0DE", text(scanned, R.id.my_invite_edit_code_text));
        // Confirming binds user 3 as user 1's inviter, and the label then shows the inviter's
        // mobile.
        scanned.findViewById(R.id.my_invite_edit_code_sure).performClick();
        waitFor(() -> text(invite, R.id.invite_friends_invite_my).contains("13800000003"));
        assertEquals("我的邀请人：13800000003", text(invite, R.id.invite_friends_invite_my));
        assertEquals("3", server.state.find("inviters", "userId", "1").getString("inviterId"));

        invite.findViewById(R.id.invite_friends_invite_now).performClick();
        // Picking WeChat in the share popup is recorded on UMSocialService.lastPost.
        popup().getContentView().findViewById(R.id.share_pop_weixin).performClick();
        assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.lastPost.platform);
    }

    @Test
    public void theShareEarningsListTheInvitersProfitsAndRanking() throws Exception {
        logIn("3", "13800000003");
        final HomePanel invite = panel("invite", null);
        // User 3's accumulated earnings read 1.70, and the my-inviter area is hidden for this
        // user.
        waitFor(() -> "1.70".equals(text(invite, R.id.invite_friends_leiji_shouyi_text)));
        assertEquals("1.70", text(invite, R.id.invite_friends_leiji_shouyi_text));
        assertEquals(View.GONE, invite.findViewById(R.id.invite_friends_invite_my_area).getVisibility());

        invite.findViewById(R.id.invite_friends_xiangqing_area).performClick();
        // The details area opens HomePanel with type shareEarning, built from the started Intent.
        Intent earnings = started(invite, HomePanel.class);
        assertEquals("shareEarning", earnings.getStringExtra("type"));
        final HomePanel shared = Robolectric.buildActivity(HomePanel.class, earnings).setup().get();
        final ListView list = (ListView) shared.findViewById(R.id.share_earning_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The ranking lists two entries, the first earning 1.20.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("￥1.20", text(list.getAdapter().getView(0, null, list), R.id.share_earning_rank_earning_text_view));

        shared.findViewById(R.id.share_earning_detail_rl).performClick();
        // The detail toggle switches the list to one row per invited user: 13800000004 with a
        // count of 1.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("13800000004", text(list.getAdapter().getView(0, null, list), R.id.share_earning_user_text_view));
        assertEquals("1", text(list.getAdapter().getView(0, null, list), R.id.share_earning_detail_num_text_view));
    }
}
