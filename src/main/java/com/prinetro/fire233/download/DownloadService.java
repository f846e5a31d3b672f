/*
 * Runs downloads as a started Android service: each start intent is turned into a message for a
 * handler on a background looper, which starts, pauses or backgrounds a DownloadThread. The thread
 * reports back through the DownloadListener callbacks here, which post progress and results on
 * EventBus and record status and paths through CommonUtils and shared preferences. Because one
 * looper thread handles every message in order, a start request blocks that thread for about one
 * second before its download thread launches. Pause and background requests act only on the most
 * recently started thread held in mCurrentThread.
 */
package com.prinetro.fire233.download;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.prinetro.fire233.model.PauseDownloadInfo;
import com.prinetro.fire233.sdk.plugin.GameMCPlugin;
import com.prinetro.fire233.sdk.util.CommonUtils;
import com.prinetro.fire233.utils.SharedPreferencesHelper;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Intent extras use the BUNDLE_ keys, and the handler message bundle uses the ARGS_ keys;
 * onStartCommand copies values from the first set to the second.
 */
public class DownloadService extends Service implements DownloadListener {

    public final static String BUNDLE_URL_STRING = "intent_url";
    public final static String BUNDLE_PATH_STRING = "intent_path";
    public final static String BUNDLE_NAME_STRING = "intent_name";
    public final static String BUNDLE_ETAG_STRING = "intent_etag";

    public final static String BUNDLE_CURRENT_STRING = "intent_current";
    public final static String BUNDLE_TOTAL_STRING = "intent_total";

    public final static String BUNDLE_TYPE_STRING = "intent_type";
    public final static int START_SERVICE_TYPE_START = 1;
    public final static int START_SERVICE_TYPE_PAUSE = 2;
    public final static int START_SERVICE_TYPE_BACKGROUND = 3;

    private final static String TAG = "DownloadService";

    public final static String ARGS_URL_STRING = "url_string";
    public final static String ARGS_SAVE_PATH = "save_path";
    public final static String ARGS_SAVE_NAME = "save_name";
    public final static String ARGS_ETAG = "etag";
    public final static String ARGS_CURRENT = "current";
    public final static String ARGS_TOTAL = "total";

    /**
     * Both are created in onCreate and used by every later call, so onStartCommand relies on
     * onCreate having run first.
     */
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    /**
     * Replaced on each start request; an earlier thread is no longer reachable by pause or
     * background requests.
     */
    private DownloadThread mCurrentThread;

    @Override
    public void onProgress(long current,long totalLength){
        // Float division gives a percentage, for example 512 of 2048 bytes gives 25.0; a zero
        // totalLength gives Infinity or NaN rather than an exception.
        float progress = (float)current / (float)totalLength * 100;
        DownloadProgressInfo progressData = new DownloadProgressInfo(progress,current,totalLength);
        EventBus.getDefault().post(progressData);
    }

    @Override
    public void onSuccess(DownloadBaseInfo downloadInfo){
        // The path is joined with no separator, so baseFilePath must end with one, for example
        // "/dl/" plus "xwalk.apk" gives "/dl/xwalk.apk".
        String path = downloadInfo.baseFilePath + downloadInfo.baseFileName;
        CommonUtils.setLastUpdateLocalFilePath(this, path);
        CommonUtils.setLastUpdateStatus(this, GameMCPlugin.MC_DOWNLOAD_STATUS_SUCCESS);
        Log.d(TAG,"on Success downloadInfo:" + downloadInfo.baseUrl + "local path:"+ downloadInfo.baseFilePath
                + downloadInfo.baseFileName);

        // Only files whose name contains "xwalk" get the permission changes, the stored path and
        // the background branch; every other file is posted straight to subscribers.
        if (!TextUtils.isEmpty(downloadInfo.baseFileName)
                && downloadInfo.baseFileName.contains("xwalk")){
            SharedPreferences preferences = SharedPreferencesHelper.getSharedPreferences(this, SharedPreferencesHelper.getUserInfoPreName(),
                    MODE_PRIVATE);
            preferences.edit().putString("last_request_local", path).apply();
            File file = new File(path);
            if (file!= null && file.exists()){
                //make the xwalkCore to be executable!
                if (!file.setReadable(true, false)
                        || !file.setExecutable(true, false)
                        || !file.setWritable(true, true)) {
                    Log.e(TAG, "failed to set permissions on " + file.getAbsolutePath());
                }
            }

            // A background download is not posted on EventBus; only an .apk opens the package
            // installer, and any other background file gets no further action.
            if (downloadInfo.inBackground){
                if (path.endsWith(".apk")){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // Starting an activity from a service context needs a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            } else {
                EventBus.getDefault().post(downloadInfo);
            }
        } else {
            EventBus.getDefault().post(downloadInfo);
        }
    }

    @Override
    public void onError(String errorMessage){
        // Failure is only logged and stored as the update status; nothing is posted on EventBus.
        Log.d(TAG,"onError:" + errorMessage);
        CommonUtils.setLastUpdateStatus(this, GameMCPlugin.MC_DOWNLOAD_STATUS_FAIL);
    }

    @Override
    public void onPause(DownloadThread.State state) {
        SharedPreferences preferences = SharedPreferencesHelper.getSharedPreferences(this, SharedPreferencesHelper.getUserInfoPreName(),
                MODE_PRIVATE);

        // The state is saved as JSON under one key, so each pause overwrites the previous saved
        // state.
        PauseDownloadInfo downloadInfo = new PauseDownloadInfo(state);
        Gson gson = new Gson();
        String stringInfo = gson.toJson(downloadInfo);
        Log.e("onPause", stringInfo);
        preferences.edit().putString("last_download_info",stringInfo).apply();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start the service, never bind to it.
        return null;
    }

    /**
     * Event posted on EventBus for each progress report; the one-argument constructor leaves both
     * sizes at zero.
     */
    public class DownloadProgressInfo{
        public float progressPercent;
        public long currentSize;
        public long fileLength;

        public DownloadProgressInfo(float progress){
            this.progressPercent = progress;
        }
        public DownloadProgressInfo(float progress, long current, long total){
            this.progressPercent = progress;
            this.currentSize = current;
            this.fileLength= total;
        }
    }
    @Override
    public void onCreate(){
        super.onCreate();

        // Background priority keeps download scheduling off the main thread, and the single thread
        // processes messages strictly in order.
        HandlerThread thread = new HandlerThread("Update", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Quitting the looper ends the handler thread.
        mServiceLooper.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // A sticky restart after the process died brings no intent, and so no request.
        int mode = intent != null ? intent.getIntExtra(BUNDLE_TYPE_STRING,START_SERVICE_TYPE_START) : 0;
        // A missing type extra defaults to a start request, while the value 0 from a null intent
        // matches none of the three branches.
        if (mode == START_SERVICE_TYPE_START) {

            String urlString = intent.getStringExtra(BUNDLE_URL_STRING);
            String savePath = intent.getStringExtra(BUNDLE_PATH_STRING);
            String saveName = intent.getStringExtra(BUNDLE_NAME_STRING);
            String etag = intent.getStringExtra(BUNDLE_ETAG_STRING);

            long current = intent.getLongExtra(BUNDLE_CURRENT_STRING, 0);
            long total = intent.getLongExtra(BUNDLE_TOTAL_STRING, 0);

            // A start request with a null or empty URL is dropped without queuing any message.
            if (urlString != null && urlString.length() > 0) {
                Message message = mServiceHandler.obtainMessage(START_SERVICE_TYPE_START);
                message.arg1 = startId;

                Bundle bundle = new Bundle();
                bundle.putString(ARGS_URL_STRING, urlString);
                bundle.putString(ARGS_SAVE_PATH, savePath);
                bundle.putString(ARGS_SAVE_NAME, saveName);
                bundle.putString(ARGS_ETAG, etag);

                bundle.putLong(ARGS_CURRENT, current);
                bundle.putLong(ARGS_TOTAL, total);

                message.setData(bundle);
                mServiceHandler.sendMessage(message);
            }
        } else if (mode == START_SERVICE_TYPE_PAUSE){
            Message message = mServiceHandler.obtainMessage(START_SERVICE_TYPE_PAUSE);
            mServiceHandler.sendMessage(message);
        } else if (mode == START_SERVICE_TYPE_BACKGROUND) {
            Message message = mServiceHandler.obtainMessage(START_SERVICE_TYPE_BACKGROUND);
            mServiceHandler.sendMessage(message);
        }
        return super.onStartCommand(intent,flags,startId);
    }

    /**
     * Handles all three message types on the looper thread; a start message occupies that thread
     * for about a second, so pause or background messages queued meanwhile run after the new
     * DownloadThread exists.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message message){
            if (message.what == START_SERVICE_TYPE_START) {
                // Start is delayed by one second; for example, with endTime at now plus 1000 ms,
                // each pass waits the remaining milliseconds until the deadline passes.
                long endTime = System.currentTimeMillis() + 1000 * 1;
                while (System.currentTimeMillis() < endTime) {
                    // Object.wait needs the handler's own monitor, or it throws
                    // IllegalMonitorStateException.
                    synchronized (this) {
                        try {
                            // wait(0) would wait for a notify that never comes.
                            wait(Math.max(1, endTime - System.currentTimeMillis()));
                        } catch (Exception ignored) {

                        }
                        // An early wake-up waits out the rest, so one thread starts per request.
                        if (System.currentTimeMillis() < endTime) {
                            continue;
                        }

                        Bundle bundle = message.getData();
                        String urlString = bundle.getString(ARGS_URL_STRING);
                        String savePath = bundle.getString(ARGS_SAVE_PATH);
                        String saveName = bundle.getString(ARGS_SAVE_NAME);
                        String etag = bundle.getString(ARGS_ETAG);

                        // Missing longs read as 0, so a request without resume extras starts from
                        // zero bytes.
                        long current = bundle.getLong(ARGS_CURRENT);
                        long total = bundle.getLong(ARGS_TOTAL);

                        DownloadBaseInfo baseInfo = new DownloadBaseInfo();
                        baseInfo.baseFileName = saveName;
                        baseInfo.baseFilePath = savePath;
                        baseInfo.baseUrl = urlString;
                        baseInfo.headerETag = etag;

                        baseInfo.currentBytes = current;
                        baseInfo.totalBytes = total;

                        // Once the thread starts, the deadline has passed, so the while condition
                        // ends the loop after exactly this one start.
                        mCurrentThread = new DownloadThread(baseInfo, DownloadService.this, getApplicationContext());
                        mCurrentThread.start();
                    }
                }
            } else if (message.what == START_SERVICE_TYPE_PAUSE){
                // A pause arriving before any start has nothing to stop and is ignored.
                if (mCurrentThread != null) {
                    mCurrentThread.stopCurrentDownload();
                }
            } else if (message.what == START_SERVICE_TYPE_BACKGROUND) {
                if (mCurrentThread != null) {
                    mCurrentThread.downloadInBackground();
                }
            }
        }
    }
}
