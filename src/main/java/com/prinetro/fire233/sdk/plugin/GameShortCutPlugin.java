/*
 * Creates a home-screen shortcut that launches a game URL. execute checks the arguments and then
 * starts DownloadTouchIcon, an AsyncTask that fetches the logo on a background thread and stores
 * the bitmap in a prepared Message. The task then sends the message to shortCutHandler, which
 * builds the launch intent and broadcasts the install-shortcut request. After that it sends a
 * success result. Only bad arguments produce a fail result, while a failed icon download still
 * ends in success without an icon.
 */
package com.prinetro.fire233.sdk.plugin;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.shortcut.ShortCutData;
import com.prinetro.fire233.sdk.util.CommonUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.json.JSONException;

public class GameShortCutPlugin extends GamePlugin {

    // handler message identify
    private static final int CREATE_SHORT_CUT = 1;

    /**
     * These bundle keys are shared by createShortCutPrepare, the download task and createShortCut.
     * DOWNLOAD_ICON is filled only when the download gets a 200 response with content.
     */
    private static final String DOWNLOAD_ICON = "bundle_download_icon";
    private static final String BUNDLE_URL = "bundle_url";
    private static final String BUNDLE_NAME = "bundle_name";

    /**
     * The shortcut launches an intent with this action and a data URI of this scheme.
     */
    public static final String INTENT_ACTION_START_GAME = "com.prinetro.fire233.sdk.START_GAME";
    public static final String INTENT_DATA_SCHEME = "hgame";

    private static final String CREATE_SUCCESS_TOAST = "已添加游戏至桌面";

    /**
     * new Handler() binds to the looper of the thread that constructs the plugin, so
     * createShortCut and its toast run there rather than on the download thread.
     */
    private Handler shortCutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CREATE_SHORT_CUT:
                    Bundle data = msg.getData();
                    // The shortcut is created first and success is reported afterwards. Success is
                    // sent whenever the message arrives, including when the bundle has no icon.
                    createShortCut(data);
                    // 返回创建成功的callback结果。
                    sendCreateShortCutSuccessResult((GamePluginCallbackContext) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void pluginInitialize() {

        ArrayList<String> regAction = new ArrayList<>();
        // createShortCut
        regAction.add(GamePluginConfig.PLUGIN_SHORT_CUT_SERVICE_ACTION_CREATE);
        GamePluginConfig.registerAction(GamePluginConfig.PLUGIN_SHORT_CUT_SERVICE_NAME, regAction);
    }

    @Override
    public boolean execute(String action, String rawArgs, GamePluginCallbackContext callbackContext) throws JSONException {
        if (action.equals(GamePluginConfig.PLUGIN_SHORT_CUT_SERVICE_ACTION_CREATE)) {
            callbackContext.setCallbackName(GamePluginConfig.PLUGIN_SHORT_CUT_CALLBACK_METHOD);

            // Only the argument checks throw IllegalArgumentException, and the shortcut itself is
            // built later on the handler. Either way execute returns true, and the outcome reaches
            // the page through the callback name set above.
            try {
                createShortCutPrepare(rawArgs, callbackContext);
            } catch (IllegalArgumentException e) {
                sendCreateShortCutFailResult(callbackContext);
            }

            return true;
        }
        return super.execute(action, rawArgs, callbackContext);
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requires non-empty rawArgs that parse to an object with a non-empty url, and throws
     * IllegalArgumentException otherwise. name and logoUrl are not checked here.
     */
    private void createShortCutPrepare(String rawArgs, GamePluginCallbackContext callbackContext) throws IllegalArgumentException {
        if(TextUtils.isEmpty(rawArgs)) {
            throw new IllegalArgumentException();
        }

        Gson gson = new Gson();
        // Malformed JSON makes Gson throw JsonSyntaxException. That is not an
        // IllegalArgumentException, so it passes the catch in execute.
        ShortCutData shortCutData = gson.fromJson(rawArgs, ShortCutData.class);
        if(shortCutData == null || TextUtils.isEmpty(shortCutData.url)) {
            throw new IllegalArgumentException();

        }

        // Message.obtain ties the message to shortCutHandler, so sendToTarget in the task delivers
        // it there.
        Message msg = Message.obtain(shortCutHandler, CREATE_SHORT_CUT);

        Bundle data = new Bundle();
        data.putString(BUNDLE_NAME, shortCutData.name);
        data.putString(BUNDLE_URL, shortCutData.url);
        msg.setData(data);

        // The task keeps the message until it sends it; name and url already travel in the bundle,
        // and the icon is added by the task. A null or malformed logoUrl fails inside the task,
        // which still sends the message.
        DownloadTouchIcon iconTask = new DownloadTouchIcon(msg, null, callbackContext);
        iconTask.execute(shortCutData.logoUrl);
    }

    /**
     * Builds the launch intent for the page URL with the from=shortcut parameter added. It then
     * asks the launcher to install a shortcut with the given name and the scaled icon.
     */
    private void createShortCut(Bundle data) {
        String iconTitle = data.getString(BUNDLE_NAME);
        String gameUrl = data.getString(BUNDLE_URL);
        // Example: "g.com/p?id=3" becomes "g.com/p?id=3&from=shortcut", and "g.com/p" becomes
        // "g.com/p?from=shortcut".
        String launchUrl = gameUrl + (gameUrl.contains("?") ? "&" : "?") + "from=shortcut";

        // Create shortcut for hot game
        Intent hotgameIntent = new Intent();
        hotgameIntent.setAction(INTENT_ACTION_START_GAME);
        hotgameIntent.addCategory(Intent.CATEGORY_DEFAULT);
        hotgameIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The game url is carried in the intent data under the game scheme
        String shortCutUrlStr = INTENT_DATA_SCHEME + "://" + launchUrl;
        Uri content_url = Uri.parse(shortCutUrlStr);
        hotgameIntent.setData(content_url);


        // This is null when the task stored no icon or decoding failed, and it is passed to the
        // scaling helper unchanged.
        Bitmap bitmap = data.getParcelable(DOWNLOAD_ICON);
        // set shortcut icon size
        Resources resources = mActivityInterface.getActivity().getResources();
        // Both sides use the platform app icon dimension, so the icon is scaled to a square. The
        // cast truncates the float pixel value.
        int width  = (int) resources.getDimension(android.R.dimen.app_icon_size);
        int height = (int) resources.getDimension(android.R.dimen.app_icon_size);
        bitmap = CommonUtils.createScaleIconBitmap(bitmap, width, height);

        Intent shortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, iconTitle);
        // This extra asks the launcher not to add a second shortcut of the same name.
        shortCutIntent.putExtra("duplicate", false);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, hotgameIntent);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);

        // The toast appears straight after the broadcast without any reply from the launcher, so
        // the success result that follows means only that the request was sent.
        mActivityInterface.getActivity().sendBroadcast(shortCutIntent);
        Toast.makeText(mActivityInterface.getActivity(), CREATE_SUCCESS_TOAST, Toast.LENGTH_LONG).show();
    }

    private void sendCreateShortCutFailResult(GamePluginCallbackContext callbackContext) {
        // This is sent only when the arguments fail validation, with ERROR status under the
        // shortcut callback name.
        GamePluginResult failResult = new GamePluginResult(GamePluginResult.Status.ERROR, "fail", "创建失败");
        callbackContext.sendPluginResult(failResult);
    }

    private void sendCreateShortCutSuccessResult(GamePluginCallbackContext callbackContext) {
        GamePluginResult successResult = new GamePluginResult(GamePluginResult.Status.SUCCESS, "success", "创建成功");
        callbackContext.sendPluginResult(successResult);
    }

    /**
     * Downloads the icon named by the first URL argument off the main thread. It always delivers
     * its message afterwards, so the handler step runs whether or not the download succeeds.
     */
    class DownloadTouchIcon extends AsyncTask<String, Void, Void> {
        private Message iconMessage;
        private String iconUserAgent;
        private GamePluginCallbackContext mCallbackContext;

        public DownloadTouchIcon(Message msg, String userAgent, GamePluginCallbackContext callbackContext) {
            iconMessage = msg;
            iconUserAgent = userAgent;
            mCallbackContext = callbackContext;
        }

        @Override
        protected Void doInBackground(String... params) {
            String url = params[0];
            // With no message there is nothing to fill or send, so the task does nothing.
            if (iconMessage != null) {
                AndroidHttpClient client = null;
                HttpGet getRequest = null;
                try {
                    client = AndroidHttpClient.newInstance(iconUserAgent);
                    getRequest = new HttpGet(url);
                    // Redirects are followed, so a logo URL that redirects still yields the image.
                    HttpClientParams.setRedirecting(client.getParams(), true);
                    HttpResponse response = client.execute(getRequest);
                    final int statusCode = response.getStatusLine().getStatusCode();
                    // Any status other than 200 leaves the bundle without an icon, but the message
                    // below is still sent.
                    if (statusCode == HttpStatus.SC_OK) {
                        final HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            InputStream inputStream = entity.getContent();
                            if (inputStream != null) {
                                // decodeStream returns null for data it cannot decode, and that
                                // null is then stored under DOWNLOAD_ICON.
                                Bitmap icon = BitmapFactory.decodeStream(
                                        inputStream, null, null);
                                if (iconMessage != null) {
                                    iconMessage.getData().putParcelable(
                                            DOWNLOAD_ICON, icon);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure aborts the request and is swallowed here, so the flow continues
                    // to send the message.
                    if (getRequest != null) {
                        getRequest.abort();
                    }
                } finally {
                    // The client is closed on every path, including the success path and the
                    // failure path.
                    if (client != null) {
                        client.close();
                    }
                }
            }
            if (iconMessage != null) {
                // The callback context travels in msg.obj so that the handler can send the success
                // result once the shortcut exists.
                iconMessage.obj = mCallbackContext;
                iconMessage.sendToTarget();
            }
            return null;
        }
    }
}
