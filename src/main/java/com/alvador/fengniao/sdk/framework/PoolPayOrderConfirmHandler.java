/*
 * Polls a server about pending payment orders on a schedule and reports the orders it marks as
 * paid. One shared instance holds an application context, a CountDownTimer and a Handler on its
 * own "count_time" thread. getInstance(context, ...) must run first to set these up, and
 * startOrderConfirmOp then picks the request type and listener and restarts the timer. Each tick
 * posts a message, and the handler builds a JSON body for the chosen type and posts it to the
 * check URL. The answer is matched against the comma-separated query ids kept in the
 * "order_check_queryids" preferences, which are rewritten after every answer.
 */
package com.alvador.fengniao.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoolPayOrderConfirmHandler {

    /**
     * Lazily created shared instance; destrory sets it back to null, so the next getInstance
     * starts over with a new instance and thread.
     */
    private static PoolPayOrderConfirmHandler mPoolPayOrderConfirmHandler;
    private CountDownTimer mCountDownTimer;
    private Handler mCountTimeHandler;
    private HandlerThread mCountTimeHandlerThread;
    private Context mContext;

    private final String poolSdkVersion = "V1_0";

    private String mRequestOrderCheckUrl;
    /**
     * Both are milliseconds as CountDownTimer takes them. With total 30000 and interval 5000, the
     * timer ticks at start and then about every 5 seconds until 30 seconds have passed, and each
     * tick triggers one request.
     */
    private int mIntervalTime;
    private int mTotalTime;

    /**
     * Request types. The value held in mRequestType decides in handleMessage whether the body
     * carries the saved query ids, the ids from setConfirmIdsStr, or the device id and config
     * names.
     */
    public static final int mQueryOrderIdType = 0;
    /**
     * Written by startOrderConfirmOp on the caller's thread and read on the count_time thread at
     * each tick.
     */
    private int mRequestType = mQueryOrderIdType;

    private PoolPayListener mPoolPayListener;
    public static final int mConfirmIdsType = 1;
    /**
     * Sent as-is under "confirmIds"; it is read only when the request type is mConfirmIdsType.
     */
    private String mConfirmQueryIds;

    public static final int mReplacementType = 2;


    private  PoolPayOrderConfirmHandler(){};
    /**
     * Creates the bare instance only; the context, thread, timer and URL come from the overloads
     * below.
     */
    public static synchronized PoolPayOrderConfirmHandler getInstance() {
        if (mPoolPayOrderConfirmHandler == null) {
            mPoolPayOrderConfirmHandler = new PoolPayOrderConfirmHandler();
        }
        return mPoolPayOrderConfirmHandler;
    }
    public static synchronized PoolPayOrderConfirmHandler getInstance(Context context, int totalTime, int intervalTime) {

       // The check URL is read from the same preferences file that holds the query ids. If none
       // was stored the URL is "", and every request is then skipped with a log line.
       String sp_url = context.getSharedPreferences("order_check_queryids",
               context.MODE_PRIVATE)
               .getString("orderCheckUrl", "");
        return getInstance(context, sp_url, totalTime, intervalTime);
    }
    public static synchronized PoolPayOrderConfirmHandler getInstance(Context context, String requestOrderCheckUrl, int totalTime, int intervalTime) {

        // The handler thread is created once, also for an instance the no-argument getInstance
        // made; later calls just swap the context. The application context is kept, so a closed
        // activity is not held by the singleton.
        if (mPoolPayOrderConfirmHandler == null) {
            mPoolPayOrderConfirmHandler = new PoolPayOrderConfirmHandler();
        }
        mPoolPayOrderConfirmHandler.mContext = context.getApplicationContext();
        if (mPoolPayOrderConfirmHandler.mCountTimeHandler == null) {
            mPoolPayOrderConfirmHandler.initOrderRequestHandler();
        }

        // The timer is rebuilt only when it is missing or a timing has changed; otherwise the
        // existing timer, possibly mid-run, is kept.
        if (mPoolPayOrderConfirmHandler.mCountDownTimer == null||totalTime != mPoolPayOrderConfirmHandler.mTotalTime||intervalTime != mPoolPayOrderConfirmHandler.mIntervalTime ) {
            mPoolPayOrderConfirmHandler.mTotalTime = totalTime;
            mPoolPayOrderConfirmHandler.mIntervalTime = intervalTime;
            mPoolPayOrderConfirmHandler.initCountTime();
        }
        PoolSdkLog.logInfo("totalTime:"+totalTime);
        // The URL is replaced on every call, even by "", while the listener and request type are
        // set only by startOrderConfirmOp.
        mPoolPayOrderConfirmHandler.mRequestOrderCheckUrl = requestOrderCheckUrl;
        return mPoolPayOrderConfirmHandler;
    }

    /**
     * Returns "" when no context is set or nothing is stored.
     */
    private String getSavedQueryIds() {
        String queryIds="";
        if(mContext!=null){
            queryIds = mContext.getSharedPreferences("order_check_queryids",
                    mContext.MODE_PRIVATE)
                    .getString("queryids", "");
            PoolSdkLog.logInfo("queryIds:"+queryIds);
        }

        return queryIds;
    }


    /**
     * Overwrites the stored list with exactly queryList, joined by commas, and an empty list
     * removes the key. commit writes synchronously and its result is ignored.
     */
    private void saveUnknownQueryIds(List<String> queryList) {
        PoolSdkLog.logInfo("fail queryIds:" + queryList);
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences("order_check_queryids",
                    mContext.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            if (queryList.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < queryList.size(); i++) {
                    sb.append(queryList.get(i));
                    sb.append(",");
                }
                // Drops the trailing comma: [a, b] builds "a,b," and stores "a,b".
                sb.deleteCharAt(sb.length() - 1);
                editor.putString("queryids", sb.toString());
                editor.commit();

            } else {
                editor.remove("queryids");
                editor.commit();
            }
        }
    }


    /**
     * The one-argument form uses the replacement request, not the query type that mRequestType
     * starts with.
     */
    public void startOrderConfirmOp(PoolPayListener poolPayListener) {
        startOrderConfirmOp(poolPayListener,mReplacementType);
    }

    public   void startOrderConfirmOp(PoolPayListener poolPayListener, int requestType) {
        mRequestType = requestType;
        mPoolPayListener=poolPayListener;
        // Without the timings of getInstance(context, ...) there is no timer to run yet.
        if (mCountDownTimer == null) {
            return;
        }
        // Cancelling first makes a repeat call restart the countdown from its full length.
        mCountDownTimer.cancel();
        mCountDownTimer.start();

    }


    /**
     * Handles the answer to one poll. The top-level JSON object maps each query id to an item with
     * a "state". Items with state 0 are gathered and handed to onPaySuccess as one JSON array,
     * states 1 and 2 drop the id from the stored list, and any other state leaves it there.
     * Example: stored "a,b" and the answer {"a":{"state":1},"b":{"state":0}} call onPaySuccess
     * with [{"state":0}] and store "b", so b is asked about again on the next tick.
     */
    private void orderCheckResponseHandler(String response){

            JSONArray successQueryIdArray = new JSONArray();

            String queryIds=getSavedQueryIds();

            // An empty stored string splits into one empty id, so this list is never empty. Saving
            // it back then writes "" instead of removing the key.
            String [] queryIdsStr=queryIds.split(",");


            List<String> queryIdList = new ArrayList<String>();

            for (String queryIdStr : queryIdsStr) {
                queryIdList.add(queryIdStr);
            }

            PoolSdkLog.logInfo("queryIdList"+queryIdList);

            try {

                JSONObject jsonObject = new JSONObject(response);

                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {


                    String queryId = keys.next();

                    // getString returns the item as JSON text whether the server sent a nested
                    // object or a string holding JSON, and the next line parses either form.
                    String itemResult = jsonObject.getString(queryId);

                    JSONObject itemJsonOb = new JSONObject(itemResult);
                    // A missing or unparsable state throws and ends the loop. Control still
                    // reaches finally, so the successes found so far are reported.
                    int state = itemJsonOb.getInt("state");

                    switch (state) {
                        case 0:
                            successQueryIdArray.put(itemJsonOb);
                            break;
                        case 1:
                            PoolSdkLog.logInfo("confirm order state:1");
                            queryIdList.remove(queryId);
                            break;
                        case 2:
                            PoolSdkLog.logInfo("confirm order state:2");
                            queryIdList.remove(queryId);
                            break;
                    }
                    PoolSdkLog.logInfo("getqueryidvalue" + queryId);
                }



            } catch (Exception e) {
                e.printStackTrace();
            }finally {

                PoolSdkLog.logInfo("success:"+successQueryIdArray.toString());
                if(successQueryIdArray.length()>0&&mPoolPayListener!=null){

                    mPoolPayListener.onPaySuccess(successQueryIdArray.toString());
                }
                else {
                    PoolSdkLog.logInfo("success size 0");
                }

                // This also runs after a parse failure, and then stores the list minus only the
                // ids removed before the failure.
                saveUnknownQueryIds(queryIdList);
            }

    }


    /**
     * Builds {"queryIds":"a,b","version":"V1_0"} from the stored ids. It returns "" when no ids
     * are stored or the URL is "", and the handler logs that as a parameter error.
     */
    private String getQueryOrderIdsParame() {
        String jsonToServerStr = "";
        String queryIds = getSavedQueryIds();


        if ("".equals(queryIds) || "".equals(mRequestOrderCheckUrl)) {
            PoolSdkLog.logInfo("mRequestOrderCheckUrl:" + mRequestOrderCheckUrl);
        } else {
            JSONObject jsonQueryIdsOb = new JSONObject();
            try {
                jsonQueryIdsOb.put("queryIds", queryIds);
                jsonQueryIdsOb.put("version", poolSdkVersion);
                PoolSdkLog.logInfo("jsonQueryIdsOb:" + jsonQueryIdsOb.toString());
                jsonToServerStr = jsonQueryIdsOb.toString();

            } catch (JSONException e) {
                e.printStackTrace();
                PoolSdkLog.logInfo("url:" + mRequestOrderCheckUrl);
            }

        }

        return jsonToServerStr;
    }



    public  void setConfirmIdsStr(String confirmQueryIds){
    	mConfirmQueryIds=confirmQueryIds;
    }


    /**
     * Same shape as the query body, but with the ids from setConfirmIdsStr under "confirmIds";
     * null or "" ids give "".
     */
    private String getConfirmIdsParame() {
        String jsonToServerStr = "";


        if (mConfirmQueryIds==null || "".equals(mConfirmQueryIds) || "".equals(mRequestOrderCheckUrl)) {
            PoolSdkLog.logInfo("mRequestOrderCheckUrl:" + mRequestOrderCheckUrl);
        } else {
            JSONObject jsonConfirmIdsOb = new JSONObject();
            try {
                jsonConfirmIdsOb.put("confirmIds", mConfirmQueryIds);
                jsonConfirmIdsOb.put("version", poolSdkVersion);
                PoolSdkLog.logInfo("jsonConfirmIdsOb:" + jsonConfirmIdsOb.toString());
                jsonToServerStr = jsonConfirmIdsOb.toString();

            } catch (JSONException e) {
                e.printStackTrace();
                PoolSdkLog.logInfo("url:" + mRequestOrderCheckUrl);
            }

        }

        return jsonToServerStr;
    }

    /**
     * Builds
     * {"replacement":{"di":...,"sdk_simple_name":...,"game_simple_name":...},"version":"V1_0"}.
     * Unlike the other two bodies it ignores the URL, so an empty URL is caught later in
     * handleMessage.
     */
    private String getReplacementParame() {
        String jsonToServerStr = "";

        if(mContext==null){
            return jsonToServerStr;
        }

        String di = Installation.reportDeviceId(mContext);
        String sdksimplename= PoolSdkConfig.getConfigByKey("sdksimplename");
        String gamesimplename= PoolSdkConfig.getConfigByKey("gamesimplename");

        JSONObject jsonOb = new JSONObject();
        try {
            jsonOb.put("di", di);
            jsonOb.put("sdk_simple_name", sdksimplename);
            jsonOb.put("game_simple_name", gamesimplename);

            JSONObject paramJsonObject = new JSONObject();
            paramJsonObject.put("replacement", jsonOb);
            paramJsonObject.put("version", poolSdkVersion);
            jsonToServerStr = paramJsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonToServerStr;

    }


    private void initOrderRequestHandler() {
        PoolSdkLog.logInfo("initOrderRequestHandler");

        // This looper thread builds and posts every request, so the timer callbacks only send a
        // message; it runs until destrory quits it.
        mCountTimeHandlerThread = new HandlerThread("count_time");
        mCountTimeHandlerThread.start();

        mCountTimeHandler = new Handler(mCountTimeHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                PoolSdkLog.logInfo("handleMessage:" + Thread.currentThread().getName());

                try {
                    String jsonParame = "";
                    // An unknown request type leaves the body "", and the tick ends with a log
                    // line.
                    switch (mRequestType) {
                        case mQueryOrderIdType:
                            jsonParame = getQueryOrderIdsParame();
                            break;
                        case mConfirmIdsType:
                            jsonParame = getConfirmIdsParame();
                            break;
                        case mReplacementType:
                            jsonParame = getReplacementParame();
                            break;
                    }

                    if (jsonParame != null && jsonParame.length() > 0) {


                        if (mRequestOrderCheckUrl != null && mRequestOrderCheckUrl.length() > 0) {
                            PoolSdkLog.logInfo("request param:" + jsonParame);
                            OkHttpClientManager.getInstance().post(mRequestOrderCheckUrl,
                                    jsonParame,
                                    new OkHttpClientManager.ResultCallback<String>() {

                                        // Failed posts are ignored; the stored ids stay as they
                                        // were and the next tick asks again.
                                        @Override
                                        public void onError(Request request, Exception e) {
                                        }

                                        @Override
                                        public void onResponse(String response) {

                                            PoolSdkLog.logError("orderResult:" + response);

                                            orderCheckResponseHandler(response);
                                        }
                                    });

                        } else {
                            PoolSdkLog.logError(" mRequestOrderCheckUrl is null");
                        }

                    } else {
                        PoolSdkLog.logError(" request param error");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        };

    }


    private void initCountTime() {

        PoolSdkLog.logInfo("mTotalTime" + mTotalTime + "mIntervalTime" + mIntervalTime);

        if(mCountDownTimer!=null){
            mCountDownTimer.cancel();
        }

        mCountDownTimer = new CountDownTimer(mTotalTime, mIntervalTime) {

            @Override
            public void onTick(long millisUntilFinished) {
                PoolSdkLog.logInfo("millisuntilFinished:" + millisUntilFinished + Thread.currentThread().getName());
                // The message's what value is not read by handleMessage; only the arrival of a
                // message matters.
                mCountTimeHandler.sendEmptyMessage(0);

            }

            @Override
            public void onFinish() {
                // Nothing happens when the countdown ends, so polling stops until
                // startOrderConfirmOp runs again.
                PoolSdkLog.logInfo("CountTimeonFinish");


            }
        };

    }
    /**
     * The next getInstance builds a new instance with a new thread. A caller still holding this
     * one keeps a handler whose thread has stopped.
     */
    public void destrory() {

        if (mCountTimeHandlerThread != null) {

            mCountTimeHandlerThread.quit();
        }
        if(mCountDownTimer!=null){
            mCountDownTimer.cancel();
        }

        mPoolPayOrderConfirmHandler=null;


    }
}
