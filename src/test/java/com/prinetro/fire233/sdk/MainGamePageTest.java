package com.prinetro.fire233.sdk;

import static com.prinetro.fire233.sdk.GamePage.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.prinetro.fire233.LoadingScreen;
import com.prinetro.fire233.download.DownloadService;
import com.prinetro.fire233.sdk.browser.base.GameBaseFactory;
import com.prinetro.fire233.sdk.plugin.GameMCPlugin;
import com.prinetro.fire233.sdk.plugin.GameShortCutPlugin;
import com.prinetro.fire233.sdk.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/** The page's calls to the plugins on MainActivity's game page. */
@RunWith(RobolectricTestRunner.class)
public class MainGamePageTest {

    private static final String APK = "stubs/files/game-1.0.1.apk";

    @Rule
    public TemporaryFolder files = new TemporaryFolder();
    private StandInServer server;
    private GamePage page;

    @Before
    public void open() throws Exception {
        Files.copy(new File(APK).toPath(), files.getRoot().toPath().resolve("game-1.0.1.apk"));
        Files.copy(new File("src/main/res/drawable/logo.png").toPath(), files.getRoot().toPath().resolve("logo.png"));
        server = StandInServer.start(80, files.getRoot());
        page = GamePage.main();
    }

    @After
    public void close() {
        page.close();
        server.stop();
    }

    /** Presses the key as the system does; gives the javascript: URLs the web view was given. */
    private List<String> key(int code) {
        ShadowLog.clear();
        page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        List<String> urls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeToJsMessageQueue")) {
            urls.add(item.msg.replace("loadUrl tojS:", "javascript:"));
        }
        return urls;
    }

    @Test
    public void eachKeyReachesThePageOnce() {
        assertEquals(Arrays.asList("javascript:hdJsConn.menuButton()"), key(KeyEvent.KEYCODE_MENU));
        assertEquals(Arrays.asList("javascript:hdJsConn.searchButton()"), key(KeyEvent.KEYCODE_SEARCH));
        assertEquals(Arrays.asList("javascript:hdJsConn.volumeButton('up')"), key(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(Arrays.asList("javascript:hdJsConn.volumeButton('down')"), key(KeyEvent.KEYCODE_VOLUME_DOWN));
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
        assertFalse("the stand-in channel has no centre", page.api.hasChannelCenter());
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

        GamePage game = GamePage.game(page.activity, "http://play.example/game/10001/index.html", 2, false);
        game.api.getTicket();
        assertEquals("javascript:hdJsConn.setTicket('{}')", game.js());
        game.close();
    }

    @Test
    public void createShortCutFetchesTheIconAndAsksTheLauncher() throws Exception {
        page.api.createShortCut("Fire", "", "http://play.example/files/logo.png");
        assertEquals("-2", new JSONObject(page.arg("hdJsConn.createShortCutCallback")).getString("code"));

        page.api.createShortCut("Fire", "http://play.example/game/10001/index.html?pt=7", "http://play.example/files/logo.png");
        assertTrue(LoadingScreen.runUntil(() -> shortCut() != null, 5000));
        Intent shortCut = shortCut();
        assertEquals("Fire", shortCut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent start = shortCut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(GameShortCutPlugin.INTENT_ACTION_START_GAME, start.getAction());
        assertEquals("hgame://http://play.example/game/10001/index.html?pt=7&from=shortcut", start.getDataString());
        Bitmap icon = shortCut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        assertEquals((int) page.activity.getResources().getDimension(android.R.dimen.app_icon_size), icon.getWidth());
        assertTrue(server.received.contains("GET /files/logo.png 200 114 bytes"));
        assertEquals("已添加游戏至桌面", ShadowToast.getTextOfLatestToast());
        JSONObject done = new JSONObject(page.arg("hdJsConn.createShortCutCallback"));
        assertEquals("0", done.getString("code"));
        assertEquals("success", done.getString("message"));
    }

    private static Intent shortCut() {
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void microClientCacheUpdateAndInstall() throws Exception {
        page.api.onClearMicroClientCache(false);
        assertTrue(shadowOf(page.engine).wasClearCacheCalled());
        assertFalse(shadowOf(page.engine).didClearCacheIncludeDiskFiles());
        page.api.onClearMicroClientCache(true);
        assertTrue(shadowOf(page.engine).didClearCacheIncludeDiskFiles());

        page.api.onInstallMicroClient();
        assertNull("nothing downloaded yet", shadowOf(app()).getNextStartedActivity());

        page.api.onUpdateMicroClient("http://play.example/files/game-1.0.1.apk");
        Intent download = shadowOf(app()).getNextStartedService();
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        assertTrue(LoadingScreen.runUntil(() -> shadowOf(app()).peekNextStartedActivity() != null, 10000));
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        String apk = install.getData().getPath();
        assertTrue(apk, apk.endsWith("/" + download.getStringExtra(DownloadService.BUNDLE_NAME_STRING)));
        assertArrayEquals(Files.readAllBytes(Paths.get(APK)), Files.readAllBytes(Paths.get(apk)));

        page.api.onInstallMicroClient();
        Intent again = shadowOf(app()).getNextStartedActivity();
        assertEquals(install.getData(), again.getData());
        assertEquals(install.getType(), again.getType());
    }

    @Test
    public void reportsDeviceInfoOnEveryLoadAndInstalledAppsOncePerDay() throws Exception {
        String device = "POST /app/microTipsLogs/reportDeviceinfo info=";
        String apps = "POST /app/microTipsLogs/reportInstallapp list=";
        assertTrue(LoadingScreen.runUntil(() -> received(apps).size() == 1 && received(device).size() == 1
                && CommonUtils.getLastReportInstalledApps(app()) > 0, 5000));
        JSONObject info = new JSONObject(received(device).get(0).substring(device.length()));
        assertEquals("wifi", info.getString("nt"));
        assertEquals("1.0.1", info.getString("ver"));
        assertEquals("1000", info.getString("appid"));
        String list = received(apps).get(0).substring(apps.length());
        assertTrue(list, list.contains("\"apppackage\":\"com.bririza.huawei\"") && list.contains("info={"));

        String url = "http://play.example/game/10001/index.html";
        page.screen.activity.loadUrl(url, GameBaseFactory.HGameCoreType.X5_WEB_VIEW, false);
        assertTrue(LoadingScreen.runUntil(() -> received(device).size() == 2, 5000));
        Thread.sleep(300);
        assertEquals("installed apps once a day", 1, received(apps).size());

        CommonUtils.setLastReportInstalledApps(app(), System.currentTimeMillis() - GameMCPlugin.REPORT_INSTALLED_APPS_DURATION - 1000);
        page.screen.activity.loadUrl(url, GameBaseFactory.HGameCoreType.X5_WEB_VIEW, false);
        assertTrue(LoadingScreen.runUntil(() -> received(apps).size() == 2, 5000));
    }

    private java.util.List<String> received(String prefix) {
        java.util.List<String> found = new java.util.ArrayList<>();
        synchronized (server.received) {
            for (String line : server.received) {
                if (line.startsWith(prefix)) {
                    found.add(line);
                }
            }
        }
        return found;
    }
}
