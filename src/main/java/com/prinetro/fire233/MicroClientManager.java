/*
 * Takes the app from startup to opening the game's index URL. It reads the bundled config, picks a
 * web core, asks the server for an app update or a core download, runs downloads and installs
 * through DownloadService, and loads the game into MainActivity. Work moves as Task objects. Each
 * branch of startTask does one step and, when that step yields a next Task, passes it back into
 * startTask, so the flow is a chain of self-dispatches. Each stage is reported through
 * changeCurrentState to one optional listener. Core-download progress persists across launches in
 * SharedPreferences under last_request_time, last_request_local and last_download_info.
 */
package com.prinetro.fire233;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.prinetro.fire233.download.DownloadService;
import com.prinetro.fire233.download.DownloadUtils;
import com.prinetro.fire233.model.PauseDownloadInfo;
import com.prinetro.fire233.model.VersionCheck;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.browser.base.GameBaseFactory;
import com.prinetro.fire233.sdk.util.ApiRequest;
import com.prinetro.fire233.sdk.util.CommonUtils;
import com.prinetro.fire233.utils.SharedPreferencesHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every step acts on the MainActivity given to the constructor: startGameImmediately finishes it,
 * startGameImmediatelyWithUrl loads pages into it, and the service and install intents are started
 * from it.
 */
public class MicroClientManager {

    /**
     * Values returned by getOpenGameTypeFromConfig from the config's open-game-type string; only
     * startTask's INIT branch reads them.
     */
    public static final int OPEN_GAME_TYPE_NORMAL = 1;
    public static final int OPEN_GAME_TYPE_X5 = 2;
    public static final int OPEN_GAME_TYPE_XWALK = 3;

    /**
     * Actions a Task can carry; startTask compares the action against each in turn, and an action
     * matching none of them does nothing.
     */
    public static final int MICRO_CLIENT_TASK_INIT = 0;
    public static final int MICRO_CLIENT_TASK_REQUEST_USER_VERSION = 1;
    public static final int MICRO_CLIENT_TASK_VERIFY_LAST_REQUEST = 2;
    public static final int MICRO_CLIENT_TASK_START_UPDATE_DOWNLOAD = 3;
    public static final int MICRO_CLIENT_TASK_START_XWALK_DOWNLOAD = 4;
    public static final int MICRO_CLIENT_TASK_START_INSTALL = 5;
    public static final int MICRO_CLIENT_TASK_START_GAME_NORMAL = 6;
    public static final int MICRO_CLIENT_TASK_CHECK_X5_ENVIRONMENT_AND_START = 7;
    public static final int MICRO_CLIENT_TASK_START_GAME_X5 = 8;
    public static final int MICRO_CLIENT_TASK_REQUEST_XWALK = 9;
    public static final int MICRO_CLIENT_TASK_PAUSE_DOWNLOAD = 16;
    public static final int MICRO_CLIENT_TASK_DOWNLOAD_BACKGROUND = 17;
    public static final int MICRO_CLIENT_TASK_RESUME_XWALK_DOWNLOAD = 18;
    public static final int MICRO_CLIENT_TASK_START_GAME_XWALK = 19;

    /**
     * Stages passed to the listener by changeCurrentState; they report progress and do not limit
     * which task may run next.
     */
    public static final int MICRO_CLIENT_STATE_IDLE = 0;
    public static final int MICRO_CLIENT_STATE_INIT = 1;
    public static final int MICRO_CLIENT_STATE_REQUEST_UPDATE = 2;
    public static final int MICRO_CLIENT_STATE_UPDATE_DOWNLOAD = 3;
    public static final int MICRO_CLIENT_STATE_INSTALL = 4;
    public static final int MICRO_CLIENT_STATE_OPEN_GAME = 5;
    public static final int MICRO_CLIENT_STATE_CHECK_LOCAL = 6;
    public static final int MICRO_CLIENT_STATE_REQUEST_XWALK_DOWNLOAD = 7;
    public static final int MICRO_CLIENT_STATE_XWALK_DOWNLOAD = 8;


    /**
     * Core selectors passed to startGameImmediately and startGameImmediatelyWithUrl.
     */
    public static final int MICRO_CLIENT_TYPE_USE_NORMAL = 1;
    public static final int MICRO_CLIENT_TYPE_USE_X5 = 2;
    public static final int MICRO_CLIENT_TYPE_USE_XWALK = 3;

    /**
     * Ten days in milliseconds: 10*24*60*60*1000 = 864,000,000. It is computed in int arithmetic,
     * which stays below Integer.MAX_VALUE (about 2,147,000,000) before widening to long.
     */
    public static final long XWALK_VERSION_LAST_REQUEST_INTERVAL = 10 * 24 * 60 * 60 * 1000;

    private MicroClientStatusChangeListener mMicroClientStatusChangeListener;
    private MainActivity mContext;
    private int mCurrentState = MICRO_CLIENT_STATE_IDLE;
    /**
     * Volatile because initX5 writes it on the caller's thread while the timer in
     * isX5EnvironmentReady reads it on the scheduler's thread.
     */
    private volatile boolean isX5Ready = false;

    public MicroClientManager(MainActivity context) {
        mContext = context;
    }

    public void setMicroClientStatusChangeListener(MicroClientStatusChangeListener microClientStatusChangeListener) {
        this.mMicroClientStatusChangeListener = microClientStatusChangeListener;
    }

    /**
     * Entry point; starts the chain with the INIT task.
     */
    public void startMicroClient() {
        startTask(new Task(MICRO_CLIENT_TASK_INIT));
    }

    /**
     * Threads differ per branch. INIT hands its next task to an io thread, so REQUEST_USER_VERSION
     * and VERIFY_LAST_REQUEST begin there. VERIFY_LAST_REQUEST adds no scheduler, so its check and
     * the dispatch of its result stay on that io thread. The network branches return to the main
     * thread before dispatching. The listener is therefore called from both io and main threads.
     */
    public void startTask(Task task) {
        if (task.getTaskAction() == MICRO_CLIENT_TASK_INIT) {
            // Called for its side effect: it runs initX5, which marks X5 ready before the config
            // is read. The returned observable is not subscribed here.
            isX5EnvironmentReady();
            // initMCConfig parses synchronously on the calling thread, so config and SDK setup are
            // done before the map runs. The INIT state is also reported on that thread, before
            // observeOn switches to io.
            initMCConfig().map(new Func1<MCConfig, Integer>() {
                @Override
                public Integer call(MCConfig mcConfig) {
                    return getOpenGameTypeFromConfig(mcConfig);
                }
            }).doOnNext(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    changeCurrentState(MICRO_CLIENT_STATE_INIT);
                }
            }).observeOn(Schedulers.io()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer openGameType) {
                    // Normal and X5 types both go through the server version check. Any other
                    // type, such as xwalk, skips it and checks the saved core-download record
                    // instead.
                    if (openGameType == OPEN_GAME_TYPE_NORMAL) {
                        startTask(new Task(MICRO_CLIENT_TASK_REQUEST_USER_VERSION));
                    } else if (openGameType == OPEN_GAME_TYPE_X5) {
                        startTask(new Task(MICRO_CLIENT_TASK_REQUEST_USER_VERSION));
                    } else {
                        startTask(new Task(MICRO_CLIENT_TASK_VERIFY_LAST_REQUEST));
                    }
                }
            });
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_REQUEST_USER_VERSION) {
            // Reported before the request, so the listener sees REQUEST_UPDATE while the network
            // call is pending.
            changeCurrentState(MICRO_CLIENT_STATE_REQUEST_UPDATE);
            // The request runs on io, its result is mapped to the next task on the main thread,
            // and that task is dispatched from there.
            requestVersionCheck().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<VersionCheck, Observable<Task>>() {
                        @Override
                        public Observable<Task> call(VersionCheck versionCheck) {
                            return handleVersionCheckResult(versionCheck);
                        }
                    })
                    .subscribe(new Action1<Task>() {
                        @Override
                        public void call(Task newTask) {
                            startTask(newTask);
                        }
                    });

        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_UPDATE_DOWNLOAD) {
            changeCurrentState(MICRO_CLIENT_STATE_UPDATE_DOWNLOAD);
            // Task data is the update URL placed there by handleVersionCheckResult.
            startUpdateDownload((String) task.getTaskData());
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_GAME_NORMAL) {
            changeCurrentState(MICRO_CLIENT_STATE_OPEN_GAME);
            startGameImmediatelyWithUrl(MICRO_CLIENT_TYPE_USE_NORMAL, MCConfig.getInstance().getMcIndexUrl());
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_CHECK_X5_ENVIRONMENT_AND_START) {
            // The readiness check resolves after one timer tick. CHECK_LOCAL is reported on the
            // main thread just before the chosen X5 or normal launch task runs.
            isX5EnvironmentReady()
                    .flatMap(new Func1<Boolean, Observable<Task>>() {
                        @Override
                        public Observable<Task> call(Boolean isReady) {
                            return handleX5EnvironmentResult(isReady);
                        }
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Task>() {
                        @Override
                        public void call(Task newTask) {
                            changeCurrentState(MICRO_CLIENT_STATE_CHECK_LOCAL);
                            startTask(newTask);
                        }
                    });
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_GAME_X5) {
            changeCurrentState(MICRO_CLIENT_STATE_OPEN_GAME);
            startGameImmediatelyWithUrl(MICRO_CLIENT_TYPE_USE_X5, MCConfig.getInstance().getMcIndexUrl());
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_VERIFY_LAST_REQUEST) {
            // Both observables here wrap ready values with Observable.just, so the check, the
            // state report and the dispatch run synchronously on the current thread.
            checkLastRequest()
                    .flatMap(new Func1<Boolean, Observable<Task>>() {
                        @Override
                        public Observable<Task> call(Boolean hasRequest) {
                            return handleLastRequest(hasRequest);
                        }
                    })
                    .doOnNext(new Action1<Task>() {
                        @Override
                        public void call(Task task) {
                            changeCurrentState(MICRO_CLIENT_STATE_CHECK_LOCAL);
                        }
                    })
                    .subscribe(new Action1<Task>() {
                        @Override
                        public void call(Task task) {
                            startTask(task);
                        }
                    });
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_REQUEST_XWALK) {
            // Same threading as the version check. REQUEST_XWALK_DOWNLOAD is reported only after
            // the response, just before the resulting download or launch task sets its own state.
            requestXwalkDownload().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<VersionCheck, Observable<Task>>() {
                        @Override
                        public Observable<Task> call(VersionCheck versionCheck) {
                            return handleXwalkDownloadResult(versionCheck);
                        }
                    }).subscribe(new Action1<Task>() {
                @Override
                public void call(Task newTask) {
                    changeCurrentState(MICRO_CLIENT_STATE_REQUEST_XWALK_DOWNLOAD);
                    startTask(newTask);
                }
            });
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_INSTALL) {
            changeCurrentState(MICRO_CLIENT_STATE_INSTALL);
            // Task data is the saved local file path from checkLastRequestLocalFile.
            startInstallApk((String) task.getTaskData());
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_XWALK_DOWNLOAD) {
            changeCurrentState(MICRO_CLIENT_STATE_XWALK_DOWNLOAD);
            // Data is the core download URL; string data is the request timestamp, which becomes
            // part of the file name.
            startXwalkDownload((String) task.getTaskData(), task.getTaskStrData());
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_PAUSE_DOWNLOAD) {
            stopDownloadXWalk();
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_DOWNLOAD_BACKGROUND) {
            downloadXwalkBackground();
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_RESUME_XWALK_DOWNLOAD) {
            changeCurrentState(MICRO_CLIENT_STATE_XWALK_DOWNLOAD);
            // Data is the PauseDownloadInfo decoded by verifyLastDownloadInfo.
            resumeLastPausedDownload((PauseDownloadInfo) task.getTaskData());
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_GAME_XWALK) {
            changeCurrentState(MICRO_CLIENT_STATE_OPEN_GAME);
            startGameImmediately(MICRO_CLIENT_TYPE_USE_XWALK);
        }
    }

    /**
     * Reads the resource config into the MCConfig singleton and pushes its values into
     * GameSDKAndroid, all before returning. The Observable only carries the filled singleton, so a
     * caller that ignores it, like checkConfigOK, still gets the setup.
     */
    public Observable<MCConfig> initMCConfig() {
        //解析资源文件
        MCConfigXmlParser parser = new MCConfigXmlParser();
        parser.parse(mContext);

        MCConfig mcConfig = MCConfig.getInstance();
        
        // Each share platform is set up only when its entry is present; a missing wx, weibo or qq
        // entry leaves that platform untouched.
        MCConfig.MCShareItem wxShareConfig = MCConfig.getInstance().getShareItem("wx");
        if (wxShareConfig != null) {
            GameSDKAndroid.initWX(wxShareConfig.getId(), wxShareConfig.getKey());
        }
        MCConfig.MCShareItem weiboShareConfig = MCConfig.getInstance().getShareItem("weibo");
        if (weiboShareConfig != null) {
            GameSDKAndroid.initWeibo(weiboShareConfig.getId(), weiboShareConfig.getCallback(), weiboShareConfig.getScope());
        }
        MCConfig.MCShareItem qqShareConfig = MCConfig.getInstance().getShareItem("qq");
        if (qqShareConfig != null) {
            GameSDKAndroid.initQQ(qqShareConfig.getId(), qqShareConfig.getScope());
        }

        GameSDKAndroid.setMicroClientInfo(
                MCConfig.getInstance().getMcName(), MCConfig.getInstance().getMcAppVersion(),
                MCConfig.getInstance().getMcGameId(), MCConfig.getInstance().getMcAppId(),
                MCConfig.getInstance().getMcCoreType(), MCConfig.getInstance().getMcOpenGameType());
        // The icon's resource name is the icon name plus suffix, and its resource type is the icon
        // type. getIdentifier returns 0 when no such resource exists.
        GameSDKAndroid.setIcon(mContext.getResources().getIdentifier(MCConfig.getInstance().getIconName() + MCConfig.getInstance().getIconSuffix(), MCConfig.getInstance().getIconType(), mContext.getPackageName()));
        return Observable.just(mcConfig);
    }

    /**
     * Maps "webview" to NORMAL and "x5" to X5. Any other non-empty string, such as "xwalk", gives
     * XWALK. A null config or empty string falls back to NORMAL. The comparison is case-sensitive,
     * so "X5" also yields XWALK.
     */
    public Integer getOpenGameTypeFromConfig(MCConfig mcConfig) {
        if (mcConfig != null && !TextUtils.isEmpty(mcConfig.getMcOpenGameType())) {
            return mcConfig.getMcOpenGameType().equals("webview") ? OPEN_GAME_TYPE_NORMAL :
                    mcConfig.getMcOpenGameType().equals("x5") ? OPEN_GAME_TYPE_X5 :
                            OPEN_GAME_TYPE_XWALK;
        }
        return OPEN_GAME_TYPE_NORMAL;
    }

    /**
     * Stores the stage and notifies the listener synchronously, on whatever thread the caller is
     * on.
     */
    public void changeCurrentState(int newState) {
        this.mCurrentState = newState;

        if (mMicroClientStatusChangeListener != null) {
            mMicroClientStatusChangeListener.onMicroClientStatusChange(newState);
        }
    }

    /**
     * App id and game id are sent as integers. Both config values must be plain decimal strings,
     * or Integer.parseInt throws NumberFormatException before any request is made. The endpoint is
     * the apkUpdateUrl config entry.
     */
    public Observable<VersionCheck> requestVersionCheck() {
        ApiRequest<VersionCheck> versionCheckApiRequest = new ApiRequest<VersionCheck>(mContext);
        VersionCheck.Input body = new VersionCheck.Input();
        body.setAppid(Integer.parseInt(MCConfig.getInstance().getMcAppId()));
        body.setApplicationversion(MCConfig.getInstance().getMcAppVersion());
        body.setGameid(Integer.parseInt(MCConfig.getInstance().getMcGameId()));
        body.setType(MCConfig.getInstance().getMcCoreType());
        return versionCheckApiRequest.callApiWithRx(MCConfig.getInstance().getString("apkUpdateUrl", null),
                body, VersionCheck.class);
    }

    /**
     * An update is chosen only when the response has isNew equal to 1 and a non-empty update URL;
     * otherwise the open-game type picks the launch path. Example: isNew 1 with an empty URL falls
     * through, and with type "x5" yields CHECK_X5_ENVIRONMENT_AND_START.
     */
    public Observable<Task> handleVersionCheckResult(VersionCheck versionCheck) {
        if (versionCheck != null) {
            VersionCheck.VersionCheckData data = versionCheck.data;
            if (data.getIsNew() == 1) {
                String downloadUrl = data.getUpdateurl();
                if (!TextUtils.isEmpty(downloadUrl)) {
                    Task startDownloadTask = new Task(MICRO_CLIENT_TASK_START_UPDATE_DOWNLOAD, downloadUrl);
                    return Observable.just(startDownloadTask);
                }
            }
        }

        //不用更新
        if (MCConfig.getInstance().getMcOpenGameType().equals("x5")) {
            Task openGameTask = new Task(MICRO_CLIENT_TASK_CHECK_X5_ENVIRONMENT_AND_START);
            return Observable.just(openGameTask);
        } else if (MCConfig.getInstance().getMcOpenGameType().equals("webview")) {
            Task openGameTask = new Task(MICRO_CLIENT_TASK_START_GAME_NORMAL);
            return Observable.just(openGameTask);
        } else if (MCConfig.getInstance().getMcOpenGameType().equals("x5")) {
            Task openGameTask = new Task(MICRO_CLIENT_TASK_START_GAME_NORMAL);
            return Observable.just(openGameTask);
        } else {
            Task openGameTask = new Task(MICRO_CLIENT_TASK_START_GAME_NORMAL);
            return Observable.just(openGameTask);
        }
    }

    /**
     * The file name embeds the current time, so each update download gets its own name. For
     * example, a clock value of 1234 gives mc_update_1234.apk under DownloadUtils' local root.
     */
    public void startUpdateDownload(String downloadUrl) {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra(DownloadService.BUNDLE_TYPE_STRING, DownloadService.START_SERVICE_TYPE_START);
        intent.putExtra("intent_url", downloadUrl);
        intent.putExtra("intent_path", DownloadUtils.getLocalPathRoot(mContext));
        intent.putExtra("intent_name", "mc_update_" + System.currentTimeMillis() + ".apk");
        mContext.startService(intent);
    }

    /**
     * Opens the game view through the SDK, then finishes the activity. The third argument is 1
     * whenever the config's core type is the xwalk core; otherwise it is 0 for NORMAL and 2 for
     * X5.
     */
    public void startGameImmediately(int type) {
        if (type == MICRO_CLIENT_TYPE_USE_NORMAL) {
            GameSDKAndroid.openGameView(mContext,
                    MCConfig.getInstance().getMcIndexUrl(),
                    !MCConfig.getInstance().getMcCoreType().equals(Config.MC_CORE_TYPE_XWALK) ? 0 : 1, false);
            mContext.finish();
        } else if (type == MICRO_CLIENT_TYPE_USE_X5) {
            Log.i("url", "load startGameImmediatelyurl:" + MCConfig.getInstance().getMcIndexUrl());
            GameSDKAndroid.openGameView(mContext,
                    MCConfig.getInstance().getMcIndexUrl(),
                    !MCConfig.getInstance().getMcCoreType().equals(Config.MC_CORE_TYPE_XWALK) ? 2 : 1, false);
            mContext.finish();
        }
    }

    /**
     * Unlike startGameImmediately, this loads the URL into the current activity and keeps it open,
     * using either the system WebView or the X5 core.
     */
    public void startGameImmediatelyWithUrl(int type, String url) {
        Log.i("url", "load startGameImmediatelyWithUrl:" + url);
        if (type == MICRO_CLIENT_TYPE_USE_NORMAL) {
            // Reloads the config first if the SDK has lost its game id, so the page loads with the
            // SDK info filled in.
            checkConfigOK();
            mContext.loadUrl(url,
                    GameBaseFactory.HGameCoreType.SYSTEM_WEB_VIEW, false);
        } else if (type == MICRO_CLIENT_TYPE_USE_X5) {
            checkConfigOK();
            mContext.loadUrl(url,
                    GameBaseFactory.HGameCoreType.X5_WEB_VIEW, false);
        }
    }

    public void checkConfigOK() {
        // An empty game id in the SDK means the setMicroClientInfo values are absent, so the
        // config is parsed and pushed again.
        if (TextUtils.isEmpty(GameSDKAndroid.gethGameMicroClientGameId())) {
            initMCConfig();
        }
    }

    /**
     * The timer's first tick fires with no delay, and take(1) stops it after that one reading. The
     * result is the flag as read once; initX5 has just set it, so that reading is true. last()
     * then passes on the single value.
     */
    public Observable<Boolean> isX5EnvironmentReady() {
        initX5();
        return Observable.timer(0, 1000, TimeUnit.MILLISECONDS)
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        Log.e("TEST", "time " + aLong + ":" + System.currentTimeMillis());
                        return isX5Ready;
                    }
                })
                .take(1)
                .last();
    }

    /**
     * Sets the flag synchronously, so it is already true before any timer tick reads it.
     */
    private Observable<Boolean> initX5() {
        //直接标记为就绪
        isX5Ready = true;
        return Observable.just(true);
    }

    /**
     * True leads to the X5 launch, false to the system WebView launch.
     */
    public Observable<Task> handleX5EnvironmentResult(Boolean isReady) {
        if (isReady) {
            Task task = new Task(MICRO_CLIENT_TASK_START_GAME_X5);
            return Observable.just(task);
        } else {
            Task task = new Task(MICRO_CLIENT_TASK_START_GAME_NORMAL);
            return Observable.just(task);
        }
    }

    /**
     * 检查是否已经请求过xwalk下载地址且仍在有效期之内，
     * 结果交给handleLastRequest进行处理
     */
    public Observable<Boolean> checkLastRequest() {
        SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferences(mContext,
                SharedPreferencesHelper.getUserInfoPreName(), Context.MODE_PRIVATE);
        long lastRequestTime = sharedPreferences.getLong("last_request_time", 0);
        if (lastRequestTime != 0 && System.currentTimeMillis() - lastRequestTime < XWALK_VERSION_LAST_REQUEST_INTERVAL) {
            return Observable.just(true);
        } else {
            return Observable.just(false);
        }
    }

    /**
     * A recent request sends the flow to the saved-file and paused-download checks; otherwise a
     * new core request is made.
     */
    public Observable<Task> handleLastRequest(boolean hasLastRequest) {
        if (hasLastRequest) {
            return checkLastRequestLocalFile();
        } else {
            Task requestXwalkTask = new Task(MICRO_CLIENT_TASK_REQUEST_XWALK);
            return Observable.just(requestXwalkTask);
        }
    }

    /**
     * Checks in order: a finished file first, then a paused download, then a new request.
     */
    public Observable<Task> checkLastRequestLocalFile() {
        SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferences(mContext,
                SharedPreferencesHelper.getUserInfoPreName(), Context.MODE_PRIVATE);
        long lastRequestTime = sharedPreferences.getLong("last_request_time", 0);

        String lastRequestLocalFile = sharedPreferences.getString("last_request_local", "");

        String lastPauseDownloadInfo = sharedPreferences.getString("last_download_info", "");
        // The saved file name counts only if it contains the saved request time, since
        // startXwalkDownload builds names from that time. Example: time 1234567 matches a path
        // ending mc_xwalk_1234567.apk; a file named with any other time does not.
        if (!TextUtils.isEmpty(lastRequestLocalFile) && lastRequestLocalFile.contains(String.valueOf(lastRequestTime))) {
            Task installTask = new Task(MICRO_CLIENT_TASK_START_INSTALL, lastRequestLocalFile);
            return Observable.just(installTask);
        } else {
            Task nextTask;
            // With no paused-download record, the core is requested again from the server.
            if (TextUtils.isEmpty(lastPauseDownloadInfo)) {
                nextTask = new Task(MICRO_CLIENT_TASK_REQUEST_XWALK);
            } else {
                nextTask = verifyLastDownloadInfo(lastPauseDownloadInfo);
            }
            return Observable.just(nextTask);
        }
    }

    /**
     * 判断上次的下载到哪了
     */
    public Task verifyLastDownloadInfo(String lastDownloadInfo) {
        // The record is JSON for PauseDownloadInfo. A null result falls back to a new request
        // instead of a resume.
        Gson gson = new Gson();
        PauseDownloadInfo pauseDownloadInfo = gson.fromJson(lastDownloadInfo, PauseDownloadInfo.class);
        if (pauseDownloadInfo != null) {
            return new Task(MICRO_CLIENT_TASK_RESUME_XWALK_DOWNLOAD, pauseDownloadInfo);
        } else {
            return new Task(MICRO_CLIENT_TASK_REQUEST_XWALK);
        }
    }

    /**
     * Passes the saved URL, path, file name, ETag and byte counts (current and total) to
     * DownloadService with the start command.
     */
    public void resumeLastPausedDownload(PauseDownloadInfo pauseDownloadInfo) {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra(DownloadService.BUNDLE_TYPE_STRING, DownloadService.START_SERVICE_TYPE_START);
        intent.putExtra("intent_url", pauseDownloadInfo.baseUrl);
        intent.putExtra("intent_path", pauseDownloadInfo.baseFilePath);
        intent.putExtra("intent_name", pauseDownloadInfo.baseFileName);
        intent.putExtra("intent_etag", pauseDownloadInfo.headerETag);
        intent.putExtra("intent_current", pauseDownloadInfo.currentBytes);
        intent.putExtra("intent_total", pauseDownloadInfo.totalBytes);
        mContext.startService(intent);
    }

    /**
     * Same endpoint and body as requestVersionCheck, plus the device CPU architecture from
     * CommonUtils. The same numeric-id rule applies.
     */
    public Observable<VersionCheck> requestXwalkDownload() {
        ApiRequest<VersionCheck> versionCheckApiRequest = new ApiRequest<VersionCheck>(mContext);
        VersionCheck.Input body = new VersionCheck.Input();
        body.setAppid(Integer.parseInt(MCConfig.getInstance().getMcAppId()));
        body.setApplicationversion(MCConfig.getInstance().getMcAppVersion());
        body.setGameid(Integer.parseInt(MCConfig.getInstance().getMcGameId()));
        body.setType(MCConfig.getInstance().getMcCoreType());
        body.setCpu(CommonUtils.getArchTypeOfPhone(mContext));
        return versionCheckApiRequest.callApiWithRx(MCConfig.getInstance().getString("apkUpdateUrl", null),
                body, VersionCheck.class);
    }

    public Observable<Task> handleXwalkDownloadResult(VersionCheck versionCheck) {
        // No answer from the server opens the game, as the version check does.
        VersionCheck.VersionCheckData data = versionCheck != null ? versionCheck.data : null;
        String downloadUrl = data != null ? data.getXwalk_url() : null;
        // The request is saved only when a core URL came back. A missing response, missing data or
        // empty URL opens the game with the system WebView.
        if (!TextUtils.isEmpty(downloadUrl)) {
            //保存当前请求的信息
            long requestTime = saveLastRequestInfo(data);
            // The saved request time travels as string data and becomes the file-name suffix in
            // startXwalkDownload.
            Task startDownloadTask = new Task(MICRO_CLIENT_TASK_START_XWALK_DOWNLOAD, downloadUrl, String.valueOf(requestTime));
            return Observable.just(startDownloadTask);
        } else {
            Task openGameTask = new Task(MICRO_CLIENT_TASK_START_GAME_NORMAL);
            return Observable.just(openGameTask);
        }
    }

    /**
     * Writes the time and the response's update_url with two separate asynchronous apply calls. It
     * returns the same time, so the download name and the stored time match exactly.
     */
    public long saveLastRequestInfo(VersionCheck.VersionCheckData resultData) {
        SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferences(mContext,
                SharedPreferencesHelper.getUserInfoPreName(), Context.MODE_PRIVATE);
        //获取当前时间戳
        long requestTime = System.currentTimeMillis();
        sharedPreferences.edit().putLong("last_request_time", requestTime).apply();

        //保存本次请求返回的下载地址
        String lastUrl = resultData.update_url;
        sharedPreferences.edit().putString("last_request_url", lastUrl).apply();

        return requestTime;
    }

    /**
     * 保存上次下载的本地文件地址
     */
    public void saveXwalkDownloadInfo(String fileName) {
        SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferences(mContext,
                SharedPreferencesHelper.getUserInfoPreName(), Context.MODE_PRIVATE);

        //保存根据请求时间戳来的本地文件名称
        sharedPreferences.edit().putString("last_request_local", fileName).apply();
    }

    /**
     * Example: timeStamp "1234567" gives mc_xwalk_1234567.apk under the local root, the form that
     * checkLastRequestLocalFile matches.
     */
    public void startXwalkDownload(String downloadUrl, String timeStamp) {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra(DownloadService.BUNDLE_TYPE_STRING, DownloadService.START_SERVICE_TYPE_START);
        intent.putExtra("intent_url", downloadUrl);
        intent.putExtra("intent_path", DownloadUtils.getLocalPathRoot(mContext));
        intent.putExtra("intent_name", "mc_xwalk_" + timeStamp + ".apk");
        mContext.startService(intent);
    }

    /**
     * Does nothing unless the file exists and the path ends with ".apk". Otherwise it hands the
     * file to the system package installer through ACTION_VIEW with the package-archive MIME type.
     */
    public void startInstallApk(String localPath) {
        File installPath = new File(localPath);
        if (installPath != null && installPath.exists()) {
            if (localPath.endsWith(".apk")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(installPath),
                        "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Sends DownloadService a pause command that carries no URL or path.
     */
    public void stopDownloadXWalk() {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra(DownloadService.BUNDLE_TYPE_STRING, DownloadService.START_SERVICE_TYPE_PAUSE);
        mContext.startService(intent);
    }

    /**
     * Sends DownloadService the background command, again with no URL or path.
     */
    public void downloadXwalkBackground() {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra(DownloadService.BUNDLE_TYPE_STRING, DownloadService.START_SERVICE_TYPE_BACKGROUND);
        mContext.startService(intent);
    }

    /**
     * Receives MICRO_CLIENT_STATE_* values. Calls can arrive on io or main threads, so UI work in
     * an implementation has to move to the main thread.
     */
    public interface MicroClientStatusChangeListener {
        public void onMicroClientStatusChange(int microClientStatus);
    }


    /**
     * One step for startTask: an action code, an untyped payload whose type depends on the action
     * (a URL or path String, or a PauseDownloadInfo), and an optional string holding the xwalk
     * request time.
     */
    public static class Task {
        private int taskAction;
        private Object taskData;
        private String taskStrData;

        /**
         * The shorter constructors leave data and string data null.
         */
        public Task(int action) {
            this(action, null);
        }

        public Task(int action, Object data) {
            this(action, data, null);
        }

        public Task(int action, Object data, String strData) {
            this.taskAction = action;
            this.taskData = data;
            this.taskStrData = strData;
        }

        public int getTaskAction() {
            return taskAction;
        }

        public void setTaskAction(int taskAction) {
            this.taskAction = taskAction;
        }

        public Object getTaskData() {
            return taskData;
        }

        public void setTaskData(Object taskData) {
            this.taskData = taskData;
        }

        public String getTaskStrData() {
            return taskStrData;
        }

        public void setTaskStrData(String taskStrData) {
            this.taskStrData = taskStrData;
        }
    }
}
