/*
 * Answers the js action "getTicket" by sending a SUCCESS ticket result whose data is an empty JSON
 * object "{}", addressed to the js function hdJsConn.setTicket. Other actions go to GamePlugin's
 * default chain, which parses the arguments and reports the action as not handled.
 */
package com.prinetro.fire233.sdk.plugin;

import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.ticket.TicketResult;

import org.json.JSONException;

public class GameTicketPlugin extends GamePlugin {

    @Override
    public void pluginInitialize() {

    }
    @Override
    public boolean execute(String action, String rawArgs, GamePluginCallbackContext callbackContext) throws JSONException {
        if (action.equals("getTicket")) {
            // The context built by GamePluginManager.exec carries no callback name, so it must be
            // set before any result is sent; the queued js call uses this name as the function to
            // invoke.
            callbackContext.setCallbackName("hdJsConn.setTicket");
            onGetTicket(callbackContext);
            // Returning true keeps GamePluginManager.exec from also sending INVALID_ACTION.
            return true;
        }
        // The base chain parses rawArgs as a JSON array and returns false, so exec answers
        // INVALID_ACTION, or JSON_EXCEPTION when rawArgs is not an array.
        return super.execute(action, rawArgs, callbackContext);
    }

    //获取门票
    private void onGetTicket(GamePluginCallbackContext callbackContext) {

        sendGetTicketSuccessResult(callbackContext);
    }



    private void sendGetTicketFailResult(GamePluginCallbackContext callbackContext) {
        TicketResult result = new TicketResult(GamePluginResult.Status.ERROR, new TicketResult.TicketResultData("{}"));
        callbackContext.sendPluginResult(result);
    }

    private void sendGetTicketSuccessResult(GamePluginCallbackContext callbackContext) {
        TicketResult result = new TicketResult(GamePluginResult.Status.SUCCESS, new TicketResult.TicketResultData("{}"));
        callbackContext.sendPluginResult(result);
    }

    private void sendGetTicketCancelResult(GamePluginCallbackContext callbackContext) {
        TicketResult result = new TicketResult(GamePluginResult.Status.CANCEL, new TicketResult.TicketResultData("{}"));
        callbackContext.sendPluginResult(result);
    }
}
