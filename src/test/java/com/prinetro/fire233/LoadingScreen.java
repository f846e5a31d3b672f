package com.prinetro.fire233;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.prinetro.fire233.download.DownloadService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for MainActivity on a Wi-Fi device: starts it without READ_PHONE_STATE,
 * answers the request as a user would, records every title and message the loading screen shows
 * and lets the main looper run over real time while the flow works.
 */
public class LoadingScreen {

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final TextView title;
    public final TextView message;
    /** The permission request MainActivity made. */
    public final ShadowActivity.PermissionsRequest request;
    /** Every title shown, in order. */
    public final List<String> titles = Collections.synchronizedList(new ArrayList<String>());
    /** Every message shown, in order. */
    public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    private ServiceController<DownloadService> service;
    private int startId;

    /** Starts MainActivity and answers its permission request. */
    public LoadingScreen(boolean grantWhenAsked) throws Exception {
        this();
        answer(grantWhenAsked);
    }

    /** Starts MainActivity and leaves its permission request unanswered. */
    public LoadingScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // A request left open holds MainActivity's later requests back; each test is a new start.
        Field isRequireCheck = MainActivity.class.getDeclaredField("isRequireCheck");
        isRequireCheck.setAccessible(true);
        isRequireCheck.set(null, true);

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        title = (TextView) activity.findViewById(R.id.info_text_title);
        message = (TextView) activity.findViewById(R.id.info_text_message);
        record(title, titles, "title");
        record(message, messages, "message");
        request = shadowOf(activity).getLastRequestedPermission();
    }

    /** Answers the permission request as the user would. */
    public void answer(boolean grantWhenAsked) {
        if (grantWhenAsked) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {
                grantWhenAsked ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    private static void record(TextView view, final List<String> shown, final String what) {
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
                System.out.println("loading screen " + what + ": " + s);
            }
        });
    }

    /**
     * Runs the main looper in 50 ms steps of real and looper time until the condition holds;
     * false when it did not within the time given.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public boolean titleIs(String text) {
        return text.equals(title.getText().toString());
    }

    /**
     * Hands the DownloadService intents the app started to one DownloadService, as Android would
     * (created on the first), and waits until its handler has taken each of them.
     */
    public void deliverServiceIntents() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(DownloadService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
            Looper looper = ReflectionHelpers.getField(service.get(), "mServiceLooper");
            shadowOf(looper).idle();
        }
    }

    /** Ends the activity, so it leaves EventBus and its receivers, and the download service. */
    public void close() {
        controller.pause().stop().destroy();
        if (service != null) {
            ((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).quit();
        }
    }
}
