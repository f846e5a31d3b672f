/*
 * Base for share handlers. share() downloads the image at data.img_url in an AsyncTask and stores
 * the decoded bitmap in the message's bundle under DOWNLOAD_ICON. It then posts the message to
 * mShareHandler, which passes the bundle and ShareData to the subclass's onSendShareData. The
 * message is posted even when the download fails, so subclasses must handle a bundle without a
 * bitmap.
 */
package com.prinetro.fire233.sdk.plugin.ext.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;

public abstract class ThirdShareHandler {

	protected static final String SHARE_TYPE_WEIBO = "weibo";
	protected static final String SHARE_TYPE_WX = "wx";
	protected static final String SHARE_TYPE_WX_TL = "wxtl";
	protected static final String SHARE_TYPE_QQ = "qq";

	protected static final int CREATE_SHARE_DATA = 1;

	protected static final String DOWNLOAD_ICON = "bundle_download_icon";

	protected Context mContext;
	protected GamePluginCallbackContext mCallbackContext;

	public ThirdShareHandler(Context context, GamePluginCallbackContext callbackContext) {
		mContext = context;
		mCallbackContext = callbackContext;
	}

	/**
	 * This constructor leaves mCallbackContext null.
	 */
	public ThirdShareHandler(Context context) {
		mContext = context;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * onSendShareData runs on that thread, typically the main thread.
	 */
	protected Handler mShareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CREATE_SHARE_DATA:
					if (msg.obj != null) {
						Bundle bundle = msg.getData();
						onSendShareData(bundle, (ShareData)msg.obj);
					}
					break;
			}
		}
	};

	public void share(ShareData data) {
		if (data != null) {
			// Message.obtain sets mShareHandler as the target, which is what later lets
			// sendToTarget deliver it there.
			Message msg = Message.obtain(mShareHandler, CREATE_SHARE_DATA);
			msg.obj = data;
			// A null user agent is passed to AndroidHttpClient.newInstance.
			DownloadShareIcon download = new DownloadShareIcon(msg, null);
			download.execute(data.img_url);
		}
	}


	public abstract void onSendShareData(Bundle bundle, ShareData data);
	public abstract void onHandleShareResponse(Object response);


	class DownloadShareIcon extends AsyncTask<String, Void, Void> {
		private Message iconMessage;
		private String iconUserAgent;

		public DownloadShareIcon(Message message, String userAgent) {
			iconMessage = message;
			iconUserAgent = userAgent;
		}

		@Override
		protected Void doInBackground(String... params) {
			String url = params[0];
			if (iconMessage != null) {
				AndroidHttpClient httpClient = null;
				HttpGet httpGet = null;
				try {
					httpClient = AndroidHttpClient.newInstance(iconUserAgent);
					httpGet = new HttpGet(url);
					// Redirects are followed, so an image URL that answers with a redirect still
					// reaches its final location.
					HttpClientParams.setRedirecting(httpClient.getParams(), true);
					HttpResponse response = httpClient.execute(httpGet);
					// Only a 200 status stores a bitmap, and any other status leaves the bundle
					// without DOWNLOAD_ICON.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							InputStream is = entity.getContent();
							if (is != null) {
								// decodeStream returns null for data it cannot decode, so a null
								// bitmap can be stored under the key.
								Bitmap iconBitmap = BitmapFactory.decodeStream(is, null, null);
								if (iconMessage != null) {
									iconMessage.getData().putParcelable(DOWNLOAD_ICON, iconBitmap);
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception aborts the request and is otherwise swallowed, so the message
					// is still sent with no icon.
					if (httpGet != null) {
						httpGet.abort();
					}
				} finally {
					if (httpClient != null) {
						httpClient.close();
					}
				}
			}
			if (iconMessage != null) {
				iconMessage.sendToTarget();
			}
			return null;
		}

	}


}
