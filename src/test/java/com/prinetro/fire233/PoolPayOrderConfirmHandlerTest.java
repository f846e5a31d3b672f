package com.prinetro.fire233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvador.fengniao.sdk.framework.Installation;
import com.alvador.fengniao.sdk.framework.PoolPayListener;
import com.alvador.fengniao.sdk.framework.PoolPayOrderConfirmHandler;
import com.prinetro.fire233.sdk.GamePage;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Order checks on the timer's ticks, against an order server answering states 0-3. */
@RunWith(RobolectricTestRunner.class)
public class PoolPayOrderConfirmHandlerTest {

    /** The state the server answers for each query id. */
    private static final String STATES = "abcd";
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> paid = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pay/order/check", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            bodies.add(body);
            JSONObject answer = new JSONObject();
            try {
                for (String id : new JSONObject(body).optString("queryIds").split(",")) {
                    if (!id.isEmpty()) {
                        answer.put(id, new JSONObject().put("queryId", id).put("state", STATES.indexOf(id)));
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pay/order/check";
    }

    @After
    public void stop() {
        PoolPayOrderConfirmHandler.getInstance().destrory();
        server.stop(0);
    }

    private final PoolPayListener listener = new PoolPayListener() {
        @Override
        public void onPaySuccess(String paramCustom) {
            paid.add(paramCustom);
        }

        @Override
        public void onPayFailed(String paramCustom, String errorMsg) {
            paid.add("failed " + paramCustom);
        }
    };

    @Test
    public void eachTickPostsTheStoredIdsAndKeepsTheUnsettledOnes() throws Exception {
        Context app = GamePage.app();
        SharedPreferences stored = app.getSharedPreferences("order_check_queryids", Context.MODE_PRIVATE);
        stored.edit().putString("queryids", "a,b,c,d").commit();

        PoolPayOrderConfirmHandler handler = PoolPayOrderConfirmHandler.getInstance(app, url, 2000, 1000);
        handler.startOrderConfirmOp(listener, PoolPayOrderConfirmHandler.mQueryOrderIdType);
        assertTrue(LoadingScreen.runUntil(() -> paid.size() == 2, 5000));
        assertEquals("{\"queryIds\":\"a,b,c,d\",\"version\":\"V1_0\"}", bodies.get(0));
        assertEquals("paid a reaches the listener, b and c are dropped, a and d stay",
                "{\"queryIds\":\"a,d\",\"version\":\"V1_0\"}", bodies.get(1));
        JSONArray first = new JSONArray(paid.get(0));
        assertEquals(1, first.length());
        assertEquals("a", first.getJSONObject(0).getString("queryId"));
        assertEquals("a,d", stored.getString("queryids", null));

        handler.setConfirmIdsStr("x,y");
        handler.startOrderConfirmOp(listener, PoolPayOrderConfirmHandler.mConfirmIdsType);
        assertTrue(LoadingScreen.runUntil(() -> bodies.size() == 3, 5000));
        assertEquals("{\"confirmIds\":\"x,y\",\"version\":\"V1_0\"}", bodies.get(2));

        handler.startOrderConfirmOp(listener);
        assertTrue(LoadingScreen.runUntil(() -> bodies.size() == 4, 5000));
        JSONObject replacement = new JSONObject(bodies.get(3)).getJSONObject("replacement");
        assertEquals(Installation.reportDeviceId(app), replacement.getString("di"));
        assertEquals("poolsdk", replacement.getString("sdk_simple_name"));
        assertEquals("fire233", replacement.getString("game_simple_name"));
        assertEquals(2, paid.size());
    }

    @Test
    public void theNoArgumentInstanceWaitsForItsTimingsThenPolls() throws Exception {
        Context app = GamePage.app();
        app.getSharedPreferences("order_check_queryids", Context.MODE_PRIVATE).edit().putString("queryids", "a").commit();

        PoolPayOrderConfirmHandler.getInstance().startOrderConfirmOp(listener, PoolPayOrderConfirmHandler.mQueryOrderIdType);
        PoolPayOrderConfirmHandler.getInstance(app, url, 2000, 1000)
                .startOrderConfirmOp(listener, PoolPayOrderConfirmHandler.mQueryOrderIdType);
        assertTrue(LoadingScreen.runUntil(() -> paid.size() == 1, 5000));
        assertEquals("{\"queryIds\":\"a\",\"version\":\"V1_0\"}", bodies.get(0));
    }
}
