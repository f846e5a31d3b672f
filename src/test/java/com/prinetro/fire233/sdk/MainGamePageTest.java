package com.prinetro.fire233.sdk;

import static com.prinetro.fire233.sdk.GamePage.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import server.StandInServer;

/** Jobs 9-14 and 17 on MainActivity's game page. */
@RunWith(RobolectricTestRunner.class)
public class MainGamePageTest {

    private StandInServer server;
    private GamePage page;

    @Before
    public void open() throws Exception {
        server = StandInServer.start(80, new File("stubs/files"));
        page = GamePage.main();
    }

    @After
    public void close() {
        page.close();
        server.stop();
    }

    private void key(int code) {
        page.activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void keysReachThePage() {
        key(KeyEvent.KEYCODE_MENU);
        assertEquals("javascript:hdJsConn.menuButton()", page.js());
        key(KeyEvent.KEYCODE_SEARCH);
        assertEquals("javascript:hdJsConn.searchButton()", page.js());
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("javascript:hdJsConn.volumeButton('up')", page.js());
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("javascript:hdJsConn.volumeButton('down')", page.js());
    }

    @Test
    public void lifecycleNetworkAndCallsReachThePage() {
        page.screen.controller.pause();
        assertEquals("javascript:hdJsConn.pause()", page.js());
        page.screen.controller.resume();
        assertEquals("javascript:hdJsConn.resume()", page.js());

        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GamePage.idleFor(10);
        assertEquals("javascript:hdJsConn.online('wifi')", page.js());
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GamePage.idleFor(10);
        assertEquals("javascript:hdJsConn.offline()", page.js());

        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals("javascript:hdJsConn.startCallButton()", page.js());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals("javascript:hdJsConn.endCallButton()", page.js());
    }

    private static void phone(String state) {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        GamePage.idleFor(10);
    }

    @Test
    public void loginAnswersLoginCallbackAndSdkLogoutLogsInAgain() throws Exception {
        page.api.showLoginView();
        JSONObject login = new JSONObject(page.arg("loginCallback"));
        assertEquals("guest", login.getString("userType"));
        assertEquals("10001", login.getString("gamechannelid"));
        assertFalse(login.getString("openId").isEmpty());

        page.mark();
        page.api.logout();
        assertEquals(login.getString("openId"), new JSONObject(page.arg("loginCallback")).getString("openId"));
    }

    @Test
    public void payAnswersUnpaidForTheChannelTypeOnly() throws Exception {
        String order = "{\"amount\":\"6\",\"productID\":\"p1\",\"productName\":\"gems\",\"custom\":\"order42\"}";
        JSONObject support = new JSONObject(page.api.checkPay());
        assertTrue(support.getBoolean("alipay_sdk"));
        assertFalse(support.getBoolean("pay_huoshu_sdk"));

        page.mark();
        page.api.showPayView(order, "pay_weixin_sdk");
        assertEquals("about:blank", page.js());

        page.api.showPayView(order, "pay_huoshu_sdk");
        JSONObject paid = new JSONObject(page.arg("payCallback"));
        assertEquals("-2", paid.getString("code"));
        assertEquals("fail:order42", paid.getString("message"));
        assertEquals("order42", paid.getString("data"));
    }

    @Test
    public void roleDataReachesTheChannelWithEveryFieldAndBadTimesStopIt() throws Exception {
        String role = "{\"roleID\":\"r1\",\"roleLevel\":\"9\",\"roleSex\":\"1\",\"roleName\":\"Ann\",\"serverID\":\"s1\","
                + "\"serverName\":\"One\",\"custom\":\"c\",\"roleCTime\":\"%s\",\"partyName\":\"P\",\"roleType\":\"mage\","
                + "\"roleChangeTime\":\"1700000001\",\"vipLevel\":\"3\",\"diamond\":\"50\",\"moneyType\":\"gold\"}";
        page.api.submitRoleData(String.format(role, "1700000000"), "levelUp");
        assertEquals("submitRoleData PoolRoleInfo{roleID=r1, roleLevel=9, roleSex=1, roleName=Ann, serverID=s1, "
                + "serverName=One, custom=c, roleCTime=1700000000, partyName=P, roleType=mage, roleChangeTime=1700000001, "
                + "vipLevel=3, diamond=50, moneyType=gold, callType=levelUp}", lastSdkLog("submitRoleData"));

        ShadowLog.clear();
        page.api.submitRoleData(String.format(role, "yesterday"), "levelUp");
        assertNull(lastSdkLog("submitRoleData"));
    }

    private static String lastSdkLog(String prefix) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PoolSdk")) {
            if (item.msg.startsWith(prefix)) {
                found = item.msg;
            }
        }
        return found;
    }

    @Test
    public void appActions() throws Exception {
        assertTrue(page.api.hasChannelCenter());
        page.api.openChannelCenter();
        assertNull(lastSdkLog("openChannelCenter"));

        JSONObject actions = new JSONObject(page.api.checkInterface());
        assertTrue(actions.getBoolean("goToUrl") && actions.getBoolean("showPayView") && actions.getBoolean("submitRoleData"));
        assertFalse(actions.getBoolean("showLoginView"));

        page.api.goToUrl("");
        assertNull(shadowOf(app()).getNextStartedActivity());
        page.api.goToUrl("http://play.example/news");
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://play.example/news", view.getDataString());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));

        page.api.backToApp();
        assertEquals("是否退出游戏?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void microClientInfoAndTicket() throws Exception {
        JSONObject info = new JSONObject(page.api.getMicroClientInfo());
        assertEquals("1000", info.getString("mc_app_id"));
        assertEquals("100000", info.getString("mc_game_id"));
        assertEquals("fire233", info.getString("mc_name"));
        assertEquals("1.0.1", info.getString("mc_version"));

        JSONObject device = new JSONObject(StandInServer.decrypt(page.api.getDeviceInfo()));
        assertEquals("wifi", device.getString("nt"));
        assertEquals("1000", device.getString("appid"));
        assertTrue(page.api.getInstalledApp().contains("\"apppackage\":\"com.bririza.huawei\""));
        new JSONArray(page.api.getInstalledApp());
        assertTrue(page.api.isSupportForceLogin());
        assertEquals("", page.api.getUmengToken());

        // Not registered for this x5 core: MC has no such async action, so nothing reaches the page.
        page.mark();
        page.api.isMicroClientXWalkCore();
        assertEquals("about:blank", page.js());

        GamePage game = GamePage.game(page.activity, "http://play.example/game/10001/index.html", false);
        game.api.getTicket();
        assertEquals("javascript:hdJsConn.setTicket('{}')", game.js());
        game.close();
    }
}
