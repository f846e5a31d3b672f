package com.prinetro.fire233.sdk.plugin;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prinetro.fire233.sdk.GameActivity;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.browser.base.GameBaseFactory;
import com.prinetro.fire233.download.DownloadService;
import com.prinetro.fire233.download.DownloadUtils;
import com.prinetro.fire233.sdk.model.DeviceInfo;
import com.prinetro.fire233.sdk.model.InstalledApps;
import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.mc.MicroClientInfo;
import com.prinetro.fire233.sdk.util.AESCryptHelper;
import com.prinetro.fire233.sdk.util.ApiRequest;
import com.prinetro.fire233.sdk.util.CommonUtils;
import com.prinetro.fire233.sdk.util.Config;
import com.prinetro.fire233.sdk.util.Const;
import com.prinetro.fire233.sdk.util.InstalledAppUtils;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 微端主插件
 */
public class GameMCPlugin extends GamePlugin
{
    
    public static final String POST_REPORT_DEVICE_INFO = "reportDeviceInfo";
    public static final String POST_REPORT_INSTALLED_APPS = "reportInstallapp";

    public static final String MC_DOWNLOAD_STATUS_SUCCESS = "success";
    public static final String MC_DOWNLOAD_STATUS_FAIL = "fail";
    public static final String MC_DOWNLOAD_STATUS_CANCEL = "cancel";

    public static final long REPORT_INSTALLED_APPS_DURATION = 1000 * 60 * 60 * 24;
    public static final String AES_KEY = "AES_KEY_16_BYTES";
    
    public GameMCPlugin()
    {
    }

    @Override
    public void pluginInitialize()
    {
        ArrayList<String> actionList = new ArrayList<String>();
        actionList.add("getMicroClientInfo");
        actionList.add("onClearMicroClientCache");
        actionList.add("onUpdateMicroClient");
        actionList.add("isSupportForceLogin");
        if(GameSDKAndroid.gethGameMicroClientCoreType().equals(Const.MC_CORE_TYPE_XWALK)) {
            actionList.add("isMicroClientXWalkCore");
        }
        actionList.add("getInstalledApp");
        actionList.add("getDeviceInfo");
        GamePluginConfig.registerAction("MC", actionList);

        // 初始化已安装的App
        initInstalledApp();
    }
    
    @Override
    public Object onPostResult(String callbackName, GamePluginResult result)
    {
        return super.onPostResult(callbackName, result);
    }

    @Override
    public Object onMessage(String id, Object data)
    {
        if(id.equals(POST_REPORT_DEVICE_INFO)) {
            requestReportDeviceInfo();
        }
        else if(id.equals(POST_REPORT_INSTALLED_APPS)) {
            if(shouldReportInstalledApps()) {
                requestReportInstalledApps();
            }
        }
        return super.onMessage(id, data);
    }

    @Override
    public boolean execute(String action, String rawArgs,
            GamePluginCallbackContext callbackContext) throws JSONException
    {
        boolean result = true;
        if (action.equals("onClearMicroClientCache")) {
            clearWebViewCache(rawArgs);
        }
        else if (action.equals("onUpdateMicroClient")) {
            if ((GameActivity.getCurrentOpenCoreType() == GameBaseFactory.HGameCoreType.SYSTEM_WEB_VIEW.ordinal())
                    && GameSDKAndroid.gethGameMicroClientOpenType().equals(
                            "xwalk")) {
                Toast.makeText(mActivityInterface.getActivity(),
                        "正在下载微端中，请耐心等待", Toast.LENGTH_SHORT).show();
            }
            else {
                onUpdateMicroClient(rawArgs);
            }
        }
        else if (action.equals("onInstallMicroClient")) {
            onInstallMicroClient();
        }
        else {
            result = super.execute(action, rawArgs, callbackContext);
        }

        return result;
    }

    @Override
    public Object syncExecute(String action, String rawArgs,
            GamePluginCallbackContext callbackContext) throws JSONException
    {
        if (action.equals("getMicroClientInfo")) {
            return getMicroClientInfo();
        }
        else if (action.equals("getUmengToken")){
            return "";
        }
        else if(action.equals("isSupportForceLogin")) {
            return String.valueOf(true);
        }
        else if(action.equals("getInstalledApp")){
            return String.valueOf(onGetInstalledApp());
        }
        else if (action.equals("getDeviceInfo")) {
            return String.valueOf(onGetDeviceInfo());
        }

        return super.syncExecute(action, rawArgs, callbackContext);
    }

    private String getMicroClientInfo()
    {
        MicroClientInfo mci = new MicroClientInfo();
        mci.mc_app_id = GameSDKAndroid.gethGameMicroClientAppId();
        mci.mc_game_id = GameSDKAndroid.gethGameMicroClientGameId();
        mci.mc_core_type = "xwalk";
        mci.mc_name = GameSDKAndroid.gethGameMicroClientName();
        mci.sdk_version = "1";
        mci.mc_version = GameSDKAndroid.gethGameMicroClientVersion();
        mci.mc_cpu = CommonUtils.getArchTypeOfPhone(mActivityInterface.getActivity());
        Gson g = new Gson();
        return g.toJson(mci, MicroClientInfo.class);
    }


    private void clearWebViewCache(String rawArgs)
    {
        boolean includeDiskFiles = false;
        if (rawArgs.equals("true")) {
            includeDiskFiles = true;
        }
        mWebView.clearCache(includeDiskFiles);
    }

    /**
     * 下载更新资源
     */
    private void onUpdateMicroClient(String url)
    {
        if (!TextUtils.isEmpty(url)) {
            Intent micIntent = new Intent(mActivityInterface.getActivity(),
                    DownloadService.class);
            // 记录下载地址
            micIntent.putExtra("intent_url", url);
            // 下载的本地路径
            micIntent.putExtra("intent_path",
                    DownloadUtils.getLocalPathRoot(mActivityInterface.getActivity()));
            // 文件名
            String apkname = "mc_" + System.currentTimeMillis() + ".apk";
            micIntent.putExtra("intent_name",
                    apkname);
            mActivityInterface.getActivity().startService(micIntent);
        }
    }
    
    /**
     * 准备安装已下载的微端
     */
    private void onInstallMicroClient() 
    {
        String lastUpdateStatus = CommonUtils.getLastUpdateStatus(mActivityInterface.getActivity());
        if (lastUpdateStatus.equals(MC_DOWNLOAD_STATUS_SUCCESS)) {
            String lastLocalPath = CommonUtils.getLastUpdateLocalFilePath(mActivityInterface.getActivity());
            if(!TextUtils.isEmpty(lastLocalPath)) {
                File apk = new File(lastLocalPath);
                if(apk != null && apk.exists() && lastLocalPath.endsWith(".apk")) {
                    Intent installApkIntent = new Intent(Intent.ACTION_VIEW);
                    installApkIntent.setDataAndType(Uri.fromFile(apk),
                            "application/vnd.android.package-archive");
                    installApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivityInterface.getActivity().startActivity(installApkIntent);
                }
            }
        }
    }
    
    /**
     * 初始化已安装App
     */
    private void initInstalledApp()
    {
        // 开启线程去生成App列表
        new Thread(new Runnable() {

            @Override
            public void run()
            {
                InstalledAppUtils.getInstance(mActivityInterface.getActivity());
            }
        }).start();
    }

    /**
     * 获取已安装App
     */
    private String onGetInstalledApp()
    {
        return InstalledAppUtils.getInstance(mActivityInterface.getActivity()).getInstalledAppStr();
    }
    
    /**
     * 获取设备信息
     */
    private String onGetDeviceInfo() {
        DeviceInfo.DeviceInfoRequest request = new DeviceInfo.DeviceInfoRequest();
        request.setNetwork(CommonUtils.getNetworkType(mActivityInterface.getActivity()));
        request.setImei(CommonUtils.getIMEI(mActivityInterface.getActivity()));
        request.setMac(CommonUtils.getMacAddress(mActivityInterface.getActivity()));
        request.setId(CommonUtils.getAndroidID(mActivityInterface.getActivity()));
        request.setVer(CommonUtils.getPackageVersion(mActivityInterface.getActivity()));
        request.setInfo(CommonUtils.getDeviceBaseInfo(mActivityInterface.getActivity()));
        request.setLastTrafficBytes(CommonUtils.getTotalBytes(mActivityInterface.getActivity()));
        request.setIdMd5(CommonUtils.getAndroidIdMd5(mActivityInterface.getActivity()));
        request.setPt(GameSDKAndroid.gethGameMicroClientPtName());
        request.setApp_id(GameSDKAndroid.gethGameMicroClientAppId());
        
        String encryptedInfo = "";
        try {
            encryptedInfo =  AESCryptHelper.encrypt(AES_KEY, new Gson().toJson(request));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return encryptedInfo;
    }
    
    /**
     * 上报设备信息
     */
    private void requestReportDeviceInfo()
    {
        try {
            ApiRequest<DeviceInfo> apiRequestDeviceInfo = new ApiRequest<DeviceInfo>(mActivityInterface.getActivity())
            {
                @Override
                protected void onSuccess(DeviceInfo responseData)
                {
                    super.onSuccess(responseData);
                }

                @Override
                protected void onFail(int errno, String msg, String data)
                {
                    super.onFail(errno, msg, data);
                }

            };

            DeviceInfo.DeviceInfoRequest request = new DeviceInfo.DeviceInfoRequest();
            request.setNetwork(CommonUtils.getNetworkType(mActivityInterface.getActivity()));
            request.setImei(CommonUtils.getIMEI(mActivityInterface.getActivity()));
            request.setMac(CommonUtils.getMacAddress(mActivityInterface.getActivity()));
            request.setId(CommonUtils.getAndroidID(mActivityInterface.getActivity()));
            request.setVer(CommonUtils.getPackageVersion(mActivityInterface.getActivity()));
            request.setInfo(CommonUtils.getDeviceBaseInfo(mActivityInterface.getActivity()));
            request.setLastTrafficBytes(CommonUtils.getTotalBytes(mActivityInterface.getActivity()));
            request.setIdMd5(CommonUtils.getAndroidIdMd5(mActivityInterface.getActivity()));
            request.setPt(GameSDKAndroid.gethGameMicroClientPtName());
            request.setApp_id(GameSDKAndroid.gethGameMicroClientAppId());

            DeviceInfo.Input input = new DeviceInfo.Input();
            try {
                input.setInfo(AESCryptHelper.encrypt(AES_KEY, new Gson().toJson(request)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            apiRequestDeviceInfo.callApi(Config.HGAME_REPORT_DEVICE_INFO,
                    input,
                    DeviceInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /** 上报玩家所有游戏 */
    private void requestReportInstalledApps()
    {
        try {
            ApiRequest<InstalledApps> apiRequestApps = new ApiRequest<InstalledApps>(mActivityInterface.getActivity())
            {
                @Override
                protected void onSuccess(InstalledApps responseData)
                {
                    CommonUtils.setLastReportInstalledApps(mActivityInterface.getActivity(), System.currentTimeMillis());
                    super.onSuccess(responseData);
                }

                @Override
                protected void onFail(int errno, String msg, String data)
                {
                    super.onFail(errno, msg, data);
                }
            };

            InstalledApps.Input input = new InstalledApps.Input();
            try {
                input.setList(AESCryptHelper.encrypt(AES_KEY,
                        InstalledAppUtils.getInstance(mActivityInterface.getActivity()).getInstalledAppStr()));
                InstalledApps.InstalledAppDeviceInfo installedAppDeviceInfo = new InstalledApps.InstalledAppDeviceInfo();
                installedAppDeviceInfo.setApp_id(GameSDKAndroid.gethGameMicroClientAppId());
                installedAppDeviceInfo.setInfo(CommonUtils.getDeviceBaseInfo(mActivityInterface.getActivity()));
                installedAppDeviceInfo.setPt(GameSDKAndroid.gethGameMicroClientPtName());
                installedAppDeviceInfo.setId(CommonUtils.getAndroidID(mActivityInterface.getActivity()));
                input.setInfo(AESCryptHelper.encrypt(AES_KEY, new Gson().toJson(installedAppDeviceInfo)));
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            apiRequestApps.callApi(Config.HGAME_REPORT_INSTALLED_APPS,
                    input,
                    InstalledApps.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 是否需上传安装的App
     */
    private boolean shouldReportInstalledApps()
    {
        long lastTime = CommonUtils.getLastReportInstalledApps(mActivityInterface.getActivity());
        long currentTime = System.currentTimeMillis();
        if((currentTime - lastTime) > REPORT_INSTALLED_APPS_DURATION) {
            return true;
        }
        
        return false;
    }
}
