/*
 * Holds the string constants for each plugin service: its service name, its plugin class name, its
 * action names and the callback names that results are routed to. It also keeps one static map of
 * registered action names. Plugins call registerAction from pluginInitialize to add their actions,
 * as the role-data, SSO login and shortcut plugins do, and unregisterAction to drop them.
 * getActiveActions turns the map into a JSON string of name-to-flag pairs. The map is keyed by
 * action name alone, so two services that register the same action name share one entry.
 */
package com.prinetro.fire233.sdk.plugin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * All members are static, so every plugin reads and writes the same registry through this class.
 */
public class GamePluginConfig {

	// App plugin service name
	public static final String PLUGIN_APP_SERVICE_NAME                      = "App";
	public static final String PLUGIN_APP_START_CALL_BUTTON                 = "hdJsConn.startCallButton";
	public static final String PLUGIN_APP_END_CALL_BUTTON                   = "hdJsConn.endCallButton";
	public static final String PLUGIN_APP_VALUME_BUTTON                     = "hdJsConn.volumeButton";
	public static final String PLUGIN_APP_MENU_BUTTON                       = "hdJsConn.menuButton";
	public static final String PLUGIN_APP_BACK_BUTTON                       = "hdJsConn.backButton";
	public static final String PLUGIN_APP_SEARCH                            = "hdJsConn.searchButton";


	public static final String PLUGIN_APP_KEYBOARD                          = "hdJsConn.keyboard";
	public static final String PLUGIN_APP_ONLINE                            = "hdJsConn.online";
	public static final String PLUGIN_APP_OFFLINE                           = "hdJsConn.offline";
	public static final String PLUGIN_APP_PAUSE                             = "hdJsConn.pause";
	public static final String PLUGIN_APP_RESUME                            = "hdJsConn.resume";
	public static final String PLUGIN_APP_RATATION                          = "hdJsConn.rotation";
	/**
	 * Bare action names for the App service, without the hdJsConn. prefix that the names above
	 * carry.
	 */
	public static final String PLUGIN_APP_SERVICE_ACTION_HAS_CHANNEL_CENTER = "hasChannelCenter";
	public static final String PLUGIN_APP_SERVICE_ACTION_OPEN_CHANNEL_CENTER = "openChannelCenter";
	public static final String PLUGIN_APP_SERVICE_ACTION_CHECK_INTERFACE = "checkInterface";
	public static final String PLUGIN_APP_SERVICE_ACTION_GO_TO_URL = "goToUrl";
	public static final String PLUGIN_APP_SERVICE_ACTION_LOGOUT = "logout";
	public static final String PLUGIN_APP_SERVICE_ACTION_BACK_TO_APP = "backToApp";
	/**
	 * Each service block pairs a service name with a fully qualified class name, and the plugin
	 * classes in this package match those names.
	 */
	public static final String PLUGIN_APP_SERVICE_CLASS_NAME                = "com.prinetro.fire233.sdk.plugin.GameAppPlugin";


	// Login plugin service name
	public static final String PLUGIN_LOGIN_SERVICE_NAME                    = "Login";
	public static final String PLUGIN_LOGIN_CLASS_NAME                      = "com.prinetro.fire233.sdk.plugin.GameLoginPlugin";
	public static final String PLUGIN_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW  = "showLoginView";
	public static final String PLUGIN_LOGIN_CALL_BACK                       = "loginCallback";
	public static final String PLUGIN_TICKET_CALL_BACK                      = "hdJsConn.setTicket";

	// SSOLogin plugin services name
	public static final String PLUGIN_SSO_LOGIN_SERVICE_NAME                    = "SSOLogin";
	public static final String PLUGIN_SSO_LOGIN_CLASS_NAME                      = "com.prinetro.fire233.sdk.plugin.GameSSOLoginPlugin";
	public static final String PLUGIN_SSO_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW  = "showSSOLoginView";
	public static final String PLUGIN_SSO_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW_WITH_EXT  = "showSSOLoginViewWithExt";
	/**
	 * GameSSOLoginPlugin sets this callback name for both of its show actions and also uses it
	 * when resending results to the web view.
	 */
	public static final String PLUGIN_SSO_LOGIN_CALL_BACK                       = "hdJsConn.ssoLogin";
	
	// Pay plugin service name
	public static final String PLUGIN_PAY_SERVICE_NAME                      = "Pay";
	public static final String PLUGIN_PAY_CLASS_NAME                        = "com.prinetro.fire233.sdk.plugin.GamePayPlugin";
	public static final String PLUGIN_PAY_SERVICE_ACTION_SHOW_PAY_VIEW    = "showPayView";
	public static final String PLUGIN_PAY_SERVICE_ACTION_CHECK_PAY        = "checkPay";
	public static final String PLUGIN_PAY_CALL_BACK                         = "payCallback";

	// Microclient plugin service name
	public static final String PLUGIN_MC_SERVICE_NAME                       = "MC";
	public static final String PLUGIN_MC_CLASS_NAME                         = "com.prinetro.fire233.sdk.plugin.GameMCPlugin";
	public static final String PLUGIN_MC_SERVICE_ACTION_ON_INSTALL_MICRO_CLIENT = "onInstallMicroClient";
	public static final String PLUGIN_MC_SERVICE_ACTION_ON_UPDATE_MICRO_CLIENT = "onUpdateMicroClient";
	public static final String PLUGIN_MC_SERVICE_ACTION_ON_IS_MICRO_CLIENT_XWALK_CORE = "isMicroClientXWalkCore";
	public static final String PLUGIN_MC_SERVICE_ACTION_ON_CLEAR_MICRO_CLIENT_CACHE = "onClearMicroClientCache";
	public static final String PLUGIN_MC_SERVICE_ACTION_IS_SUPPORT_FORCE_LOGIN = "isSupportForceLogin";
	public static final String PLUGIN_MC_SERVICE_ACTION_GET_MIRCO_CLIENT_INFO = "getMicroClientInfo";
	public static final String PLUGIN_MC_SERVICE_ACTION_GET_UMENG_TOKEN = "getUmengToken";
	public static final String PLUGIN_MC_SERVICE_ACTION_GET_DEVICE_INFO = "getDeviceInfo";
	public static final String PLUGIN_MC_SERVICE_ACTION_GET_INSTALLED_APP = "getInstalledApp";

	// Info plugin service name
	public static final String PLUGIN_INFO_SERVICE_NAME     = "Info";
	public static final String PLUGIN_INFO_CLASS_NAME       = "com.prinetro.fire233.sdk.plugin.GameInfoPlugin";
	public static final String PLUGIN_INFO_SERVICE_ACTION_PAGE_INFO = "pageInfo";
	public static final String PLUGIN_INFO_SERVICE_ACTION_GAME_INFO = "gameInfo";

	// RoleData plugin service name
	public static final String PLUGIN_ROLEDATA_SERVICE_NAME     = "RoleData";
	public static final String PLUGIN_ROLEDATA_CLASS_NAME       = "com.prinetro.fire233.sdk.plugin.GameRoleDataPlugin";
	public static final String PLUGIN_ROLEDATA_SERVICE_ACTION_SUBMIT_ROLEDATA = "submitRoleData";

	// Ticket plugin service name
	public static final String PLUGIN_TICKET_SERVICE_NAME                    = "Ticket";
	public static final String PLUGIN_TICKET_CLASS_NAME                      = "com.prinetro.fire233.sdk.plugin.GameTicketPlugin";
	public static final String PLUGIN_TICKET_SERVICE_ACTION_GET_TICKET  = "getTicket";

	/**
	 * GameShortCutPlugin sets this callback name before it creates a shortcut, so both the success
	 * result and the fail result are delivered under it.
	 */
	public static final String PLUGIN_SHORT_CUT_CALLBACK_METHOD    = "hdJsConn.createShortCutCallback";
	public static final String PLUGIN_SHORT_CUT_SERVICE_NAME    = "ShortCut";
	public static final String PLUGIN_SHORT_CUT_CLASS_NAME    = "com.prinetro.fire233.sdk.plugin.GameShortCutPlugin";
	public static final String PLUGIN_SHORT_CUT_SERVICE_ACTION_CREATE    = "createShortCut";

	/**
	 * The shared registry of action names. Its value is false for showLoginView and getTicket and
	 * true for every other action. The field is public and not final, so the register and
	 * unregister methods recreate an empty map if they find it null.
	 */
	public static HashMap<String, Boolean> mActiveActionList = new HashMap<>();

	/**
	 * 注册某个功能
	 * @param serviceName
	 * @param actionName
     */
	public static void registerAction(String serviceName, String actionName) {
		// A null or empty action name is ignored, so the map is left unchanged.
		if(!TextUtils.isEmpty(actionName)) {
			if(mActiveActionList == null) {
				mActiveActionList = new HashMap<>();
			}
			// Re-registering a name replaces its old entry, so the map holds at most one entry per
			// action name and the flag comes from the latest call.
			if(mActiveActionList.containsKey(actionName)) {
				mActiveActionList.remove(actionName);
			}

			// For example, after GameRoleDataPlugin initialises, submitRoleData maps to true,
			// while registering showLoginView would store false. getActiveActions reports these
			// flags exactly as stored.
			if(actionName.equals(PLUGIN_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW) || actionName.equals(PLUGIN_TICKET_SERVICE_ACTION_GET_TICKET)) {
				mActiveActionList.put(actionName, false);
			} else {
				mActiveActionList.put(actionName, true);
			}
		}
	}

	/**
	 * 取消注册
	 * @param serviceName
	 * @param actionName
     */
	public static void unregisterAction(String serviceName, String actionName) {
		// A null or empty name is ignored, and removing a name that was never registered leaves
		// the map as it was.
		if(!TextUtils.isEmpty(actionName)) {
			if(mActiveActionList == null) {
				mActiveActionList = new HashMap<>();
			}
			if(mActiveActionList.containsKey(actionName)) {
				mActiveActionList.remove(actionName);
			}
		}

	}
	/**
	 * Passes each name in list order to the single-name overload, so empty names in the list are
	 * skipped. The list itself must be non-null, or the loop throws NullPointerException.
	 */
	public static void registerAction(String serviceName, ArrayList<String> list) {
		for(String action : list) {
			registerAction(serviceName, action);
		}
	}

	/**
	 * This is the list counterpart of unregisterAction, with the same skip rule for empty names
	 * and the same need for a non-null list.
	 */
	public static void unRegisterAction(String serviceName, ArrayList<String> list) {
		for(String action : list) {
			unregisterAction(serviceName, action);
		}
	}

	/**
	 * Returns the live shared map rather than a copy, so any change the caller makes alters the
	 * registry itself.
	 */
	public static HashMap<String, Boolean> getActiveActionList() {
		return mActiveActionList;
	}

	/**
	 * Returns an empty string, not "{}", when the map is null or has no entries. Otherwise it
	 * returns a JSON object such as {"submitRoleData":true,"showLoginView":false}, whose key order
	 * is not fixed because it follows the HashMap.
	 */
	public static String getActiveActions() {
		String ret = "";
		if(mActiveActionList != null && mActiveActionList.size() > 0) {
			JSONObject actions = new JSONObject(mActiveActionList);
			ret = actions.toString();
		}
		return ret;
	}
}
