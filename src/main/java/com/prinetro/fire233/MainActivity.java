/*
 * Runs the game's launch screen. It sets up a fullscreen splash layout, forwards its lifecycle
 * callbacks to the Pool SDK, and starts a MicroClientManager once the phone-state permission has
 * been checked or answered, whether granted or denied. The manager reports stages through
 * onMicroClientStatusChange, which drives the title, the progress bar and a delayed start button.
 * EventBus delivers download progress and the finished base download, and the finished download is
 * turned into an install task. SDK login results are repackaged and posted to GameSDKAndroid, and
 * the back key goes through the SDK's exit dialog or a local confirm dialog; permission request
 * state lives in static fields shared by the static helpers and onRequestPermissionsResult.
 */
package com.prinetro.fire233;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvador.fengniao.sdk.framework.PoolExitDialogListener;
import com.alvador.fengniao.sdk.framework.PoolExitListener;
import com.alvador.fengniao.sdk.framework.PoolLoginInfo;
import com.alvador.fengniao.sdk.framework.PoolLoginListener;
import com.alvador.fengniao.sdk.framework.PoolLogoutListener;
import com.alvador.fengniao.sdk.framework.PoolSDKCallBackListener;
import com.alvador.fengniao.sdk.framework.PoolSdkHelper;
import com.alvador.fengniao.sdk.framework.PoolSdkLog;
import com.prinetro.fire233.download.DownloadBaseInfo;
import com.prinetro.fire233.download.DownloadService;
import com.prinetro.fire233.sdk.GameBaseActivity;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.browser.base.lib.PermissionListener;
import com.prinetro.fire233.sdk.browser.base.lib.PermissionsUtil;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.login.GameHuoshuLoginResult;
import com.prinetro.fire233.utils.NetworkUtils;
import com.prinetro.fire233.view.RoundCornerProgressBar;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements the status listener so that MicroClientManager can push its state changes into this
 * activity.
 */
public class MainActivity extends GameBaseActivity implements MicroClientManager.MicroClientStatusChangeListener {

    /**
     * Message code for mHandle that shows the start button. dismissStartGameButton and onDestroy
     * also use it to cancel a show that is still queued.
     */
    private static int SHOW_START_GAME = 1;
    private String mGameUrl;
    private ImageView mImageScreenView;

    private RelativeLayout mProgressInfoView;
    private TextView       mProgressInfoTitle;
    private TextView       mProgressInfoMessage;
    private RoundCornerProgressBar      mProgressInfoProgress;
    private TextView       mStartGameButton;
    /**
     * Subscription of the cycling progress timer from startProgressLoop. It is unsubscribed in
     * stopProgressLoop and onDestroy so that ticks stop touching the bar.
     */
    private Subscription   mSubscription ;

    private MicroClientManager mMicroClientManager;


    /**
     * Set once the player taps the start button. After that, a finished base download no longer
     * triggers the xwalk install task in onEventMainThread.
     */
    private boolean escXwalkDownload = false;
    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * uses the main looper and handleMessage may touch views.
     */
    protected Handler mHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == SHOW_START_GAME){
                showStartGameButton();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // sContext must be set before checkPermission runs, because the static requestPermissions
        // passes it to ActivityCompat.
        sContext = MainActivity.this;

        PoolSdkLog.logInfo("callback: init begin:"+System.currentTimeMillis());

        // requestFeature must come before any content is set, so it precedes initMainScreenViews,
        // which calls setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.initMainScreenViews();
        // Starts the micro client, either directly or after the permission answer; see init.
        checkPermission(MainActivity.this);
        PoolSdkLog.setIsShowLog(true);
        PoolSdkHelper.init(this, new PoolSDKCallBackListener() {
            @Override
            public void poolSdkCallBack(int code, String msg) {
                PoolSdkLog.logInfo("callback: code:"+code+"msg:"+msg);
                // Only code 11, init success, is acted on, and only by logging; every other code
                // is ignored.
                switch (code) {
                    case 11:
                        PoolSdkLog.logInfo("游戏中POOLSDK_INIT_SUCCESS");
                        PoolSdkLog.logInfo("callback: init end:"+System.currentTimeMillis());
                        break;
                    default:
                        break;
                }
            }
        });



        // After an SDK logout the login flow starts again at once, so the player is asked to log
        // in anew.
        PoolSdkHelper.setLogoutCallback(new PoolLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                login();
                Log.i("GamePlugin","此处处理SDK登出的逻辑");
                PoolSdkLog.logInfo("游戏中logoutSuccess");
            }
        });

    }

    /**
     * 登录成功之后的回调函数
     */
    private void loginSuccessListener(String userType, String timestamp, String serverSign, String openID){
        // Copies the four SDK login values into a success result, adds the channel id taken from
        // the SDK, and posts the result to the game side under the name loginCallback.
        GameHuoshuLoginResult.HGameHuoshuLoginResultData loginData = new GameHuoshuLoginResult.HGameHuoshuLoginResultData();
        loginData.setOpenId(openID);
            /** 在登录成功之后返回的服务器 sign */
        loginData.setServerSign(serverSign);
            /** 在登录成功之后返回的时间戳 */
        loginData.setTimestamp(timestamp);
            /** 在登录成功之后返回的用户类型 */
        loginData.setUserType(userType);
        loginData.setCode(GamePluginResult.RESULT_CODE_SUCCESS);
        loginData.setGamechannelid(PoolSdkHelper.getGameChannelId());
        // 登录的结果
        GameHuoshuLoginResult res = new GameHuoshuLoginResult(GamePluginResult.Status.SUCCESS ,loginData);
        GameSDKAndroid.onPostResult("loginCallback", res);
    }

    private void login(){
        // The first argument is a custom field passed through to the SDK login. On success the
        // values go to loginSuccessListener. On failure the message is only printed and no result
        // is posted.
        PoolSdkHelper.login("登录自定义字段", new PoolLoginListener() {
            @Override
            public void onLoginSuccess(PoolLoginInfo poolLoginInfo) {
                // poolLoginInfo 依次为
                //  用户类型, 时间戳, 服务器验签 , openID
                String userType     = poolLoginInfo.getUserType();
                String timestamp    = poolLoginInfo.getTimestamp();
                String serverSign   = poolLoginInfo.getServerSign();

                    String openId = poolLoginInfo.getOpenID();
                Log.i(TAG, "登录成功  userType = "
                        + userType
                        + "; timestamp = "
                        + timestamp
                        + "; openId = "
                        + openId);

                // 回调结果
                loginSuccessListener(userType, timestamp, serverSign, openId);
            }

            @Override
            public void onLoginFailed(String s) {
                System.out.println("登录失败  = "+s);
            }
        });
    }

    public void onStart(){
        // Each lifecycle override below calls super first and then forwards the same event to
        // PoolSdkHelper.
        super.onStart();
        PoolSdkHelper.onStart();
    }

    public void onStop(){
        super.onStop();
        PoolSdkHelper.onStop();
    }

    protected void onDestroy(){
        super.onDestroy();

        // Teardown stops EventBus delivery, stops the progress timer and drops a queued
        // start-button message, so none of them reaches the views of a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mHandle.removeMessages(SHOW_START_GAME);
        PoolSdkHelper.onDestroy();
    }

    protected void onPause(){
        super.onPause();

        PoolSdkHelper.onPause();
    }

    protected void onResume(){
        super.onResume();

        PoolSdkHelper.onResume();
    }

    public void onRestart(){
        super.onRestart();

        PoolSdkHelper.onRestart();
    }


    public void onCloseApp()
    {
        // When the SDK supplies its own exit dialog, that dialog decides. Only result code 1
        // finishes the activity and ends the process with System.exit(0); any other code leaves
        // the game running.
        if (PoolSdkHelper.hasExitDialog()){
            PoolSdkHelper.showExitDialog(new PoolExitDialogListener() {
                @Override
                public void onDialogResult(int code, String msg) {
                    switch (code){
                        case 1:
                            MainActivity.this.finish();
                            System.exit(0);
                            break;
                    }
                }
            });
        }else {
            // Without an SDK dialog, a local confirm dialog is shown instead.
            showGameExitTips();
        }
    }

    //Add Keycode hook code;
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("来到这里了","sssssss点击退出");
        // ret stays true for the back key, so the key is consumed even when appView is null and
        // nothing else happens.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (appView != null) {
                onCloseApp();
            }
        } else {
            // Menu, search and volume keys go to GameBaseActivity, which passes them to the web
            // view as messages and then to the system, so the volume change also happens.
            ret = super.onKeyDown(keyCode, event);
        }
        return (ret);
    }

    private void showGameExitTips(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否退出游戏?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming hands the exit to the SDK. finish and System.exit run only when the
                // SDK calls onExitGame back.
                PoolSdkHelper.exitGame(new PoolExitListener() {
                    @Override
                    public void onExitGame() {
                        finish();
                        System.exit(0);
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog, and the game keeps running.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        PoolSdkHelper.onNewIntent(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PoolSdkHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        PoolSdkHelper.onConfigurationChanged(newConfig);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        PoolSdkHelper.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        PoolSdkHelper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        PoolSdkHelper.onWindowFocusChanged(hasFocus);
    }

    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);

        PoolSdkHelper.onWindowAttributesChanged(params);
    }


    private void initMainScreenViews() {
        Resources r = getResources();

        // The layout and view ids are looked up by name at runtime rather than through R
        // constants. getIdentifier returns 0 for an unknown name, so the layout must contain every
        // name used here; the calls below expect each view to be found.
        int layoutId = r.getIdentifier("main", "layout", getPackageName());
        setContentView(layoutId);

        int imgScreenViewId = r.getIdentifier("welcome_screen_image", "id", getPackageName());
        Log.e("ss","imgScreenViewId :"+imgScreenViewId);
        mImageScreenView  = (ImageView) findViewById(imgScreenViewId);
        Log.e("ss","mImageScreenView:"+  mImageScreenView);

        int proInfoViewId = r.getIdentifier("progress_info_view", "id", getPackageName());
        Log.e("ss","proInfoViewId :"+proInfoViewId);
        mProgressInfoView = (RelativeLayout) findViewById(proInfoViewId);
        Log.e("ss","mProgressInfoView:"+ mProgressInfoView);


        int proInfoTitleId = r.getIdentifier("info_text_title", "id", getPackageName());
        Log.e("ss","proInfoTitleId :"+proInfoTitleId);
        mProgressInfoTitle = (TextView) findViewById(proInfoTitleId);
        Log.e("ss","mProgressInfoTitle:"+ mProgressInfoTitle);


        int proInfoMessageId = r.getIdentifier("info_text_message", "id", getPackageName());
        Log.e("ss","proInfoMessageId :"+proInfoMessageId);
        mProgressInfoMessage= (TextView) findViewById(proInfoMessageId);
        Log.e("ss","mProgressInfoMessage:"+mProgressInfoMessage);


        int proInfoProgressId = r.getIdentifier("info_text_progress_bar", "id", getPackageName());
        Log.e("ss","proInfoProgressId :"+proInfoProgressId);
        mProgressInfoProgress= (RoundCornerProgressBar) findViewById(proInfoProgressId);
        Log.e("ss","mProgressInfoProgress:"+mProgressInfoProgress);


        int startGameButtonId = r.getIdentifier("start_game", "id", getPackageName());
        Log.e("ss","startGameButtonId :"+startGameButtonId);
        mStartGameButton= (TextView) findViewById(startGameButtonId);
        Log.e("ss","mStartGameButton:"+mStartGameButton);

        // Starting state: the progress panel and the start button are hidden, the texts are empty
        // and the bar is at zero until the first status change fills them.
        mProgressInfoView.setVisibility(View.GONE);
        mProgressInfoTitle.setText("");
        mProgressInfoMessage.setText("");
        mProgressInfoProgress.setProgress(0.0F);
        mStartGameButton.setVisibility(View.GONE);

        // View.setBackground exists only from API 16 (Jelly Bean), so older devices keep the
        // layout's own background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int loadPageId = r.getIdentifier("load_page", "drawable", getPackageName());
            mImageScreenView.setBackground(getResources().getDrawable(loadPageId));

        }

    }

    private void startProgressLoop() {
        mProgressInfoProgress.setVisibility(View.VISIBLE);

        // Emits a tick every 500 ms, starting at once from 0. Tick n becomes n*10 wrapped below
        // 100: tick 3 gives 30, tick 10 gives 100 then 0, and tick 12 gives 120 then 20. take(100)
        // ends the stream after 100 ticks, about 50 seconds. The bar therefore sweeps from 0 to 90
        // every 5 seconds as a busy indicator, not as real progress. Timing runs on a new thread.
        Observable<Integer> timerObservable = Observable.timer(0, 500, TimeUnit.MILLISECONDS)
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        int ret = (int)(aLong * 10);
                        if (ret >= 100) {
                            ret = ret % 100;
                        }
                        return ret;
                    }
                })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .take(100);

        // observeOn moves values to the main thread, so the subscriber may set the bar directly.
        // The subscription is kept for stopProgressLoop.
        mSubscription = timerObservable.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                mProgressInfoProgress.setProgress(integer);
            }
        });
    }

    private void stopProgressLoop() {

        // The guard lets this run when no loop was ever started or when the loop has already
        // ended. The bar is made invisible rather than gone, so the layout keeps its space.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        mProgressInfoProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * 开始下载进度条
     * @param progress : 当前进度
     * @param max      : 最大进度
     * @param title      : 提示
     */
    private void onStartDownloadProgress(float progress, float max, String title) {
        // Shows the panel, the bar and the message. The message is the title plus the whole part
        // of progress, so an empty title with progress 0 gives "0  %  ".
        mProgressInfoView.setVisibility(View.VISIBLE);
        mProgressInfoProgress.setVisibility(View.VISIBLE);
        mProgressInfoMessage.setVisibility(View.VISIBLE);
        mProgressInfoProgress.setProgress(progress);
        mProgressInfoProgress.setMax(max);
        String tip = title + String.valueOf((int) progress) + "  %  ";
        mProgressInfoMessage.setText(tip);
    }

    /**
     * 更新下载进度条
     * @param progress
     * @param currentSize
     */
    private void onUpdateDownloadProgressTitle(float progress, long currentSize) {
        mProgressInfoMessage.setVisibility(View.VISIBLE);
        // The cast binds before the division, so currentSize is made an int and then divided by
        // 1,000,000 with truncation. For example, progress 42.7 with size 25,500,000 displays as
        // "42 %  (25M)".
        String text = String.valueOf((int) progress) + " %  (" + String.valueOf((int)currentSize / 1000000) + "M)";
        mProgressInfoMessage.setText(text);
    }

    /**
     * 下载提示
     * @param title
     */
    private void onChangeTitle(String title) {
        // Shows only the title and hides the bar and the message. Callers that need those must
        // call the progress methods after this one, as onMicroClientStatusChange does.
        mProgressInfoView.setVisibility(View.VISIBLE);
        mProgressInfoProgress.setVisibility(View.INVISIBLE);
        mProgressInfoMessage.setVisibility(View.INVISIBLE);
        mProgressInfoTitle.setText(title);
    }

    private void showStartGameButton() {

        mStartGameButton.setVisibility(View.VISIBLE);
        mStartGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks that the player chose to start early. This blocks the install path in
                // onEventMainThread(DownloadBaseInfo).
                escXwalkDownload = true;
                // 暂停下载
                MicroClientManager.Task task = new MicroClientManager.Task(MicroClientManager.MICRO_CLIENT_TASK_PAUSE_DOWNLOAD);
                // The pause task is issued before the start task, so the background download is
                // asked to pause before the game is loaded normally.
                mMicroClientManager.startTask(task);

                //load web app
                task = new MicroClientManager.Task(MicroClientManager.MICRO_CLIENT_TASK_START_GAME_NORMAL);
                mMicroClientManager.startTask(task);
            }
        });
    }

    private void showStartGameButtonWithDelay(long duration){

        // The button appears through mHandle on the main thread after the delay, unless
        // dismissStartGameButton removes the queued message first.
        mHandle.sendEmptyMessageDelayed(SHOW_START_GAME, duration);
    }

    private void dismissStartGameButton() {
        // Removing the queued message first keeps a pending delayed show from bringing the button
        // back after it is hidden. The click listener is cleared as well.
        mHandle.removeMessages(SHOW_START_GAME);
        mStartGameButton.setVisibility(View.GONE);
        mStartGameButton.setOnClickListener(null);
    }

    /**
     * 根据当前状态回调进度
     *
     * @param newState
     */
    @Override
    public void onMicroClientStatusChange(int newState) {

        // Maps each manager state to screen text. Any state not listed changes nothing.
        switch (newState) {

            case MicroClientManager.MICRO_CLIENT_STATE_INIT:
                onChangeTitle("正在初始化");
                break;

            case MicroClientManager.MICRO_CLIENT_STATE_REQUEST_UPDATE:

                onChangeTitle("请求版本更新");
                break;
            case MicroClientManager.MICRO_CLIENT_STATE_UPDATE_DOWNLOAD:
                onChangeTitle("下载最新版本");
                // onChangeTitle hides the bar and the message, so the progress call after it makes
                // them visible again at 0 of 100.
                onStartDownloadProgress(0,100,"");
                break;
            case MicroClientManager.MICRO_CLIENT_STATE_INSTALL:
                onChangeTitle("开始安装游戏");
                break;
            case MicroClientManager.MICRO_CLIENT_STATE_REQUEST_XWALK_DOWNLOAD:
                onChangeTitle("请求游戏");
                break;
            case MicroClientManager.MICRO_CLIENT_STATE_XWALK_DOWNLOAD:
                onChangeTitle("游戏加载中");
                // Order matters here. onChangeTitle hides the bar, startProgressLoop shows it and
                // starts the cycling timer, and onStartDownloadProgress then shows the panel and
                // the message at 0. The start button is offered after 5000 ms only on Wi-Fi;
                // otherwise no button is shown in this state.
                startProgressLoop();
                onStartDownloadProgress(0,100,"");
                if(NetworkUtils.isConnectedWithWifi(this)){
                    showStartGameButtonWithDelay(5*1000);
                }
                break;
            case MicroClientManager.MICRO_CLIENT_STATE_OPEN_GAME:
                // Stops the timer. dismissStartGameButton then also cancels a start button still
                // queued from the download state.
                this.stopProgressLoop();
                onChangeTitle("打开游戏");
                dismissStartGameButton();
                break;

            default:
                break;
        }
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name, once init has
     * registered the activity. Null events are ignored.
     */
    public void onEventMainThread(DownloadService.DownloadProgressInfo progressInfo) {
        if(progressInfo != null){
            onUpdateDownloadProgressTitle(progressInfo.progressPercent,progressInfo.currentSize);
        }
    }

    public void onEventMainThread(DownloadBaseInfo baseInfo) {
        // The path is the two strings joined with no separator added, so baseFilePath is expected
        // to end with one. This is skipped after the start button was tapped, since the player has
        // then already started the game.
        if(baseInfo != null && !escXwalkDownload){
            String package_path = baseInfo.baseFilePath + baseInfo.baseFileName;
            MicroClientManager.Task task = new MicroClientManager.Task(MicroClientManager.MICRO_CLIENT_TASK_START_INSTALL, package_path, "xwalk");
            mMicroClientManager.startTask(task);
        }
    }

    /**
     * Returns false at the first permission not granted. With no permissions passed, the loop
     * never runs and the result is true.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        boolean hasPermission = true;
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                break;
            }
        }
        return hasPermission;
    }

    private static void requestPermissions(String[] permissions) {
        // Uses sContext, set in onCreate. The answer arrives in onRequestPermissionsResult with
        // PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(sContext, permissions, PERMISSION_REQUEST_CODE);
    }

    private static void permissionsGranted() {
        // fetchListener removes the entry, so the listener stored under sKey is called at most
        // once; a later call finds null and only logs.
        final PermissionListener listener = fetchListener(sKey);
        if (listener != null) {
            listener.permissionGranted(sPermission);
        } else {
            Log.e("GameActivity", "get listener to callback is null");
        }
    }

    /**
     * onRequestPermissionsResult compares this code to tell this request apart from other
     * permission results.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x40;
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Key of the listener for the current request, taken from the clock in requestPermission. Each
     * newer request replaces it.
     */
    private static String sKey;
    static PermissionListener fetchListener(String key) {
        return sListenerMap.remove(key);
    }
    private static Activity sContext;
    private static String[] sPermission;
    private static boolean sShowTip;
    private static PermissionsUtil.TipInfo sTip;
    /**
     * Holds listeners waiting for an answer, keyed by sKey. Entries leave only through
     * fetchListener.
     */
    private static HashMap<String, PermissionListener> sListenerMap = new HashMap<>();
    private static boolean isRequireCheck = true;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The flag is reset before the result is handled so that a new request can reach the
        // system again. Success needs the matching request code, granted results and a fresh
        // permission check; anything else goes to the denied path.
        isRequireCheck = true;
        if (requestCode == PERMISSION_REQUEST_CODE
                && PermissionsUtil.isGranted(grantResults)
                && PermissionsUtil.hasPermission(this, permissions)) {
            permissionsGranted();
        } else {
            permissionsDenied();
        }
    }

    private void permissionsDenied() {
        final PermissionListener listener = fetchListener(sKey);
        if (listener != null) {
            listener.permissionDenied(sPermission);
        }
    }

    public static void requestPermission(Activity activity,
                                         PermissionListener listener,
                                         String... permission) {
        // Shortcut that asks for a tip to be shown, with no custom tip info.
        requestPermission(activity, listener, permission, true, null);
    }

    public static void requestPermission(Activity activity,
                                         PermissionListener listener,
                                         String[] permission,
                                         boolean isNeedShowTip,
                                         PermissionsUtil.TipInfo tip) {
        if (listener == null) {
            Log.e(TAG, "listener is null");
            return;
        }
        // Before Android 6.0, permissions are granted at install. The current state is therefore
        // reported to the listener at once, and nothing is stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (hasPermission(activity, permission)) {
                listener.permissionGranted(permission);
            } else {
                listener.permissionDenied(permission);
            }
            Log.e(TAG, "API level : " + Build.VERSION.SDK_INT + "不需要申请动态权限!");

        } else {
            // The request's state goes into static fields so that the static callbacks can reach
            // it after the system dialog returns.
            sKey = String.valueOf(System.currentTimeMillis());
            sListenerMap.put(sKey, listener);
            sPermission = permission;
            sShowTip = isNeedShowTip;
            sTip = tip;

            // isRequireCheck is static and is false while a system request is open, until
            // onRequestPermissionsResult. Requests made meanwhile that are not already granted
            // only log, and their listener stays in the map without being called.
            if (isRequireCheck) {
                if (hasPermission(activity, permission)) {
                    Log.e(TAG, "isRequireCheck and hasPermission");
                    permissionsGranted();
                } else {
                    Log.e(TAG, "isRequireCheck and to req permission");
                    requestPermissions(permission);
                    // Set after the request is made, and stays false until
                    // onRequestPermissionsResult.
                    isRequireCheck = false;
                }
            } else {
                Log.e(TAG, "no need to req permission");
            }
        }
    }



    private void checkPermission(final MainActivity activity) {

        // init runs either way: directly when READ_PHONE_STATE is already held, or from the
        // listener after a grant or a denial. The client therefore starts even without the
        // permission.
        if(hasPermission(getApplicationContext(),Manifest.permission.READ_PHONE_STATE)){
              Log.i("MainActivity","permission:hasPermission");
              init(activity);
        }else{
            requestPermission(this, new PermissionListener() {
                @Override
                public void permissionDenied(String[] permissions) {
                    Log.i("MainActivity","permission:permissionDenied");
                    init(activity);
                }

                @Override
                public void permissionGranted(String[] permissions) {
                    Log.i("MainActivity","permission:permissionGranted");
                    init(activity);
                }
            }, Manifest.permission.READ_PHONE_STATE);
        }
    }

    private void init(MainActivity activity) {
        // The status listener is set before startMicroClient so it is in place when the client
        // starts. Registering with EventBus enables the two onEventMainThread handlers.
        mMicroClientManager = new MicroClientManager(activity);
        mMicroClientManager.setMicroClientStatusChangeListener(activity);
        mMicroClientManager.startMicroClient();
        EventBus.getDefault().register(activity);
    }


}
