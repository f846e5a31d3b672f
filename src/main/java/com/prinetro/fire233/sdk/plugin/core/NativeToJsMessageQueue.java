/*
 * Collects js statements and plugin results bound for the page and delivers them in order by
 * loading a javascript: URL on the UI thread. Each enqueue schedules a flush unless the queue is
 * paused; GameBridge pauses it around plugin calls, and unpausing schedules one flush for whatever
 * accumulated. A flush removes every queued message and chains them with try/finally, so a
 * throwing statement does not stop the ones after it.
 */
package com.prinetro.fire233.sdk.plugin.core;

import android.text.TextUtils;
import android.util.Log;

import com.prinetro.fire233.sdk.browser.GameInterface;
import com.prinetro.fire233.sdk.browser.base.GameWebView;
import com.prinetro.fire233.sdk.util.LOG;

import java.util.LinkedList;

/**
 * A message queue used to serialize all of the messages that are being passed back
 * into JavaScript.
 */

public class NativeToJsMessageQueue {

    private static final String TAG = "NativeToJsMessageQueue";
    private static final boolean DISABLE_EXEC_CHAINING = false;
    /**
     * While true, enqueueing only stores messages; setPaused(false) triggers the flush.
     */
    private boolean paused;
    private final LinkedList<JsMessage> queue = new LinkedList<JsMessage>();
    private final GameInterface mInterface;
    private final GameWebView mWebView;
    /**
     * Several flushes may be posted for one batch; later runs find the queue empty, get null and
     * load nothing.
     */
    final Runnable toJsRunnable = new Runnable(){
        @Override
        public void run() {
            String js = popAndEncodeAsJs();
            if(!TextUtils.isEmpty(js)){
                Log.i(TAG,"loadUrl tojS:"+js);
                mWebView.loadUrl("javascript:"+js);
            }
        }
    };


    public NativeToJsMessageQueue(GameInterface gameInterface, GameWebView webView) {
        this.mInterface = gameInterface;
        this.mWebView = webView;
    }

    public void reset() {
        synchronized (this) {
            queue.clear();
        }
    }

    private void packMessage(JsMessage message,StringBuilder sb) {
        message.encodeAsMessage(sb);
    }

    public String popAndEncode() {
        synchronized (this) {
            if (queue.isEmpty()) {
                return null;
            }
            int numMessagesToSend = 0;
            for (JsMessage message : queue) {
                numMessagesToSend += 1;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < numMessagesToSend; ++i) {
                JsMessage message = queue.removeFirst();
            }
            return null;
        }
    }

    private String popAndEncodeAsJs() {
        synchronized (this) {
            int length = queue.size();
            if (length == 0) {
                return null;
            }
            int numMessagesToSend = 0;
            for (JsMessage message : queue ) {
                numMessagesToSend++;
            }
            // numMessagesToSend equals the queue size here, so this is true and the last message
            // is emitted without a try wrapper.
            boolean willSendAllMessage = numMessagesToSend == queue.size();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < numMessagesToSend; i++) {
                JsMessage message = queue.removeFirst();
                // For three messages A, B and C this builds try{A}finally{try{B}finally{C}}: each
                // earlier statement is wrapped, so the next one runs in its finally block even if
                // it throws.
                if (willSendAllMessage && (i + 1 == numMessagesToSend)) {
                    message.encodeAsJsMessage(sb);
                } else {
                    sb.append("try{");
                    message.encodeAsJsMessage(sb);
                    sb.append("}finally{");
                }
            }
            // Closes one brace per finally block; the unwrapped last message opens none, hence the
            // start at 1.
            int i = willSendAllMessage ? 1 : 0;
            for ( ; i < numMessagesToSend; i++) {
                sb.append("}");
            }
            return sb.toString();
        }
    }

    public void addJavaScript(String statement, String callbackName) {
        enqueueMessage(new JsMessage(statement, callbackName));
    }

    public void addPluginResult(GamePluginResult result, String callbackName, String callbackId) {
        // Results without a callback id are dropped after a log line and never reach js.
        if (callbackId == null) {
            LOG.d(TAG, "got plugin result with no callback id");
            return;
        }

        JsMessage message = new JsMessage(callbackId, result, callbackName);
        enqueueMessage(message);
    }

    private void enqueueMessage(JsMessage message) {
        synchronized (this) {
             queue.add(message);
            if (!paused) {
                onNativeToJsMessageAvailable();
            }
        }
    }

    /**
     * Checking the queue under the lock means a result enqueued while paused is flushed when the
     * pause ends.
     */
    public void setPaused(boolean value) {
        // If the queue is being resumed, schedule a callback to flush it's contents.
        paused = value;
        if (!value) {
            synchronized (this) {
                if (!queue.isEmpty()) {
                    onNativeToJsMessageAvailable();
                }
            }
        }
    }

    private void onNativeToJsMessageAvailable() {
        // WebView.loadUrl must run on the UI thread, so the flush is posted to the activity's UI
        // thread.
        mInterface.getActivity().runOnUiThread(toJsRunnable);
    }

    /**
     * Either a raw js statement (pluginResult null) or a plugin result addressed to a callback
     * name; for a result, only the name and the packaged result appear in the js text.
     */
    private static class JsMessage {
        final String jsPayloadOrCallbackId;
        final GamePluginResult pluginResult;
        final String jsCallbackName;

        public JsMessage( String jsPayloadOrCallbackId, GamePluginResult pluginResult, String jsCallbackName) {
            if (jsPayloadOrCallbackId == null || pluginResult == null || jsCallbackName == null) {
                throw new NullPointerException();
            }
            this.jsPayloadOrCallbackId = jsPayloadOrCallbackId;
            this.pluginResult = pluginResult;
            this.jsCallbackName = jsCallbackName;
        }

        public JsMessage(String statement, String jsCallbackName) {
            if (statement == null) {
                throw new NullPointerException();
            }
            jsPayloadOrCallbackId = statement;
            this.pluginResult = null;
            this.jsCallbackName = jsCallbackName;
        }

        private void encodeAsMessage(StringBuilder sb) {

        }

        protected void encodeAsJsMessage(StringBuilder sb) {
            if(pluginResult == null){
                sb.append(jsPayloadOrCallbackId);
            }else{

                if(TextUtils.isEmpty(pluginResult.getPackageResultStr())){
                    sb.append(jsCallbackName+"()");
                }else {
                    // A result becomes name('json'), for example
                    // hdJsConn.setTicket('{"code":"0"}'). Backslashes are doubled before quotes
                    // are escaped, because the reverse order would double the backslash just added
                    // before each quote; "it's" becomes it\'s.
                    sb.append(jsCallbackName+"('");
                    // escape for a single-quoted js string literal
                    sb.append(pluginResult.getPackageResultStr().replace("\\", "\\\\").replace("'", "\\'"));
                    sb.append("')");
                }
            }
        }
    }
}
