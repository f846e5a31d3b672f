/*
 * Passes role data from the page to PoolSdkHelper. pluginInitialize registers the single
 * submitRoleData action. When execute receives that action, it parses the raw arguments into an
 * outer object whose roleData field is itself a JSON string. submitRoleData then parses that inner
 * string, copies each field into a PoolRoleInfo and submits it with a listener that only logs
 * success. Every other action goes to the base class.
 */
package com.prinetro.fire233.sdk.plugin;

import com.google.gson.Gson;
import com.alvador.fengniao.sdk.framework.PoolRoleInfo;
import com.alvador.fengniao.sdk.framework.PoolRoleListener;
import com.alvador.fengniao.sdk.framework.PoolSdkHelper;
import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.ext.info.HuoshuRoleData;
import com.prinetro.fire233.sdk.plugin.ext.info.RoleDataArguments;
import com.prinetro.fire233.sdk.util.LOG;

import java.util.ArrayList;

import org.json.JSONException;

public class GameRoleDataPlugin extends GamePlugin {

    @Override
    public void pluginInitialize() {
        ArrayList<String> regAction = new ArrayList<>();
        // submit role data
        regAction.add(GamePluginConfig.PLUGIN_ROLEDATA_SERVICE_ACTION_SUBMIT_ROLEDATA);
        GamePluginConfig.registerAction(GamePluginConfig.PLUGIN_ROLEDATA_SERVICE_NAME, regAction);
    }

    @Override
    public boolean execute(String action, String rawArgs, GamePluginCallbackContext callbackContext) throws JSONException {
        // Logs every call, whatever the action, before the action is matched.
        LOG.i(TAG, "execute() call to unknown action:" + action + " rawArgs" + rawArgs);

        if(action.equals(GamePluginConfig.PLUGIN_ROLEDATA_SERVICE_ACTION_SUBMIT_ROLEDATA)) {
            LOG.i(TAG, "execute() call to unknown rawArgs:" + rawArgs);
            Gson gson = new Gson();
            // The JSON is parsed twice: rawArgs carries roleData as an encoded string beside
            // callType, for example {"roleData":"{\"roleID\":...}","callType":"..."}. Null or
            // empty rawArgs makes Gson return null, and the next line then throws
            // NullPointerException, which is not caught here.
            RoleDataArguments argu = gson.fromJson(rawArgs, RoleDataArguments.class);
            submitRoleData(argu.roleData,argu.callType);
            // Returns true as soon as the data is handed off, and no result is sent through
            // callbackContext for this action.
            return true;
        }
        return super.execute(action, rawArgs, callbackContext);
    }
    
    /**
     * 提交用户角色数据。
     * @param roleData
     * @param callType
     */
    private void submitRoleData(String roleData,final String callType) {
        Gson gson = new Gson();
    	// Parses the inner JSON string. Its fields are copied one by one below, so a field left
    	// out of this list never reaches PoolRoleInfo.
    	HuoshuRoleData data = gson.fromJson(roleData, HuoshuRoleData.class);
        LOG.i(TAG, "submitRoleData1:" + data);
    	PoolRoleInfo pri = new PoolRoleInfo();
    	pri.setRoleID(data.roleID);
    	pri.setRoleLevel(data.roleLevel);
    	pri.setRoleSex(data.roleSex);
    	pri.setRoleName(data.roleName);
    	pri.setServerID(data.serverID);
    	pri.setServerName(data.serverName);
    	pri.setCustom(data.custom);
    	pri.setRoleCTime(Long.valueOf(data.roleCTime));
    	pri.setPartyName(data.partyName);
    	pri.setRoleType(data.roleType);
    	pri.setRoleChangeTime(Long.valueOf(data.roleChangeTime));
    	pri.setVipLevel(data.vipLevel);
    	pri.setDiamond(data.diamond);
    	pri.setMoneyType(data.moneyType);
    	// callType comes from the outer arguments, not from the roleData JSON.
    	pri.setCallType(callType);
    	// The listener only logs the custom string on success, and nothing is reported back to the
    	// page from here.
    	PoolSdkHelper.submitRoleData(pri, new PoolRoleListener() {
			
			@Override
			public void onRoleDataSuccess(String paramCustom) {
				LOG.i(TAG, "submitRoleData onRoleDataSuccess:" + paramCustom);
				System.out.println("提交角色数据成功  = "+paramCustom);
			}
		});
    }
}
