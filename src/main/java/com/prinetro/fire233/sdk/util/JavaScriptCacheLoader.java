package com.prinetro.fire233.sdk.util;

import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class JavaScriptCacheLoader {
	
	private static final String RESOURCE_XML_FILE = "res/resource.xml";
	/**
	 * Age limit in whole days; a bundle exactly 7 days old is still fresh.
	 */
	private static final long RESOURCE_OVER_DURATION = 7;
	
	private ArrayList<JSCacheItem> mJsCacheList = new ArrayList<JSCacheItem>();
	private Context mContext;
	private static JavaScriptCacheLoader mInstance;
	/**
	 * Static and separate from ImageCacheLoader's flag; it is set once from the XML time.
	 */
	private static boolean isOverTime = false;
	
	private JavaScriptCacheLoader(Context context) {
		mContext = context;
		initWithLoadAssets();
	}
	
	/**
	 * The first caller's context is kept and the XML is parsed only then; later arguments are
	 * ignored.
	 */
	public static JavaScriptCacheLoader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new JavaScriptCacheLoader(context);
		}
		return mInstance;
	}
	
	private void initWithLoadAssets() {
		if (mContext != null) {
			InputStream is = null;
			try {
				XmlPullParserFactory factories = XmlPullParserFactory.newInstance();
				factories.setNamespaceAware(false);
				XmlPullParser pullParser = factories.newPullParser();
				is = returnXmlInputStream();
				pullParser.setInput(is, null);

				getLoadedXmlValues(pullParser);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(is);
			}
		}
	}
	
	public boolean shouldLoadFromCache(WebResourceRequest resourceRequest) {
		return shouldLoadFromCache(resourceRequest.getUrl());
	}
	
	/**
	 * No extension or staleness check is made here, and null comes back when nothing matches.
	 */
	public JSCacheItem getJSCacheItem(Uri url) {

		for (JSCacheItem anItem : mJsCacheList) {
			if (anItem.jsUrl.equals(url.toString())) {
				return anItem;

			}
		}

		return null;
	}

	public boolean shouldLoadFromCache(Uri url) {

		// ".js" is a substring test, so "app.json" and "a.js?v=2" pass, while ".modo" must end the
		// URL; both tests are case-sensitive.
		if (url == null || (!url.toString().contains(".js") && !url.toString().endsWith(".modo"))) {
			return false;
		}

		if (isOverTime) {
			return false;
		}

		// The match is exact string equality with an item's url attribute.
		for (JSCacheItem anItem : mJsCacheList) {
			if (anItem.jsUrl.equals(url.toString())) {

				return true;
			}
		}

		return false;
	}
	
	private void addCacheItemToList(JSCacheItem item) {
		if (mJsCacheList == null) {
			mJsCacheList = new ArrayList<JSCacheItem>();
		}
		mJsCacheList.add(item);
	}
	
	private void removeCacheItemFromList() {
		
	}
	
	private void cleanCacheItems() {
		mJsCacheList = null;
	}
	
	private InputStream returnXmlInputStream() throws IOException {
		InputStream is = mContext.getAssets().open(RESOURCE_XML_FILE);
		
		return is;
	}
	
	private boolean checkResOverTime(String resUpdateTime) {
	    boolean result= false;
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	    Calendar calendar = Calendar.getInstance();
	    long nowDate = calendar.getTime().getTime(); 
	    long pastDate;
	    long diff;
	    // A null or badly formed time throws inside the try; it is caught and result stays false,
	    // so the bundle counts as fresh.
	    try {
	        pastDate = sdf.parse(resUpdateTime).getTime();
	        // Truncating division gives whole days: 7 days and 20 hours gives 7, which is not over
	        // the limit, while 8 days gives true.
	        diff = (nowDate - pastDate) / (1000 * 60 * 60 * 24);

	        if (diff > RESOURCE_OVER_DURATION) { 
	          result = true;
	        } else { 
	          result = false;
	        } 
	      } catch (Exception e) { 
	    	
	      } 
	    return result;
	}
	
	private void getLoadedXmlValues(XmlPullParser pullParser)
			throws XmlPullParserException, IOException {

		int eventType = pullParser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {

				String eltName = pullParser.getName();

				// A later resource element overwrites the flag; items are collected either way.
				if (eltName.equals("resource")) {  
					String resUpdateTime = pullParser.getAttributeValue(null, "time");
					isOverTime = checkResOverTime(resUpdateTime);
					
				}
				
				if (eltName.equals("item")) {
					String jsName = pullParser.getAttributeValue(null, "name");
					String jsLocalPath = pullParser.getAttributeValue(null, "path");
					String jsUrl = pullParser.getAttributeValue(null, "url");

					JSCacheItem entity = new JSCacheItem();
					entity.jsLocalPath = jsLocalPath;
					entity.jsName = jsName;
					entity.jsUrl = jsUrl;

					addCacheItemToList(entity);
					
				}
			}

			// An error from next() ends the document, so the loop never repeats the same event.
			try {
				eventType = pullParser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			}
		}
	}

	/**
	 * Callers get onLoadingStarted, then either onLoadingComplete with the whole file's bytes or
	 * onLoadingFailed.
	 */
	public interface JSLoadingListener {
		void onLoadingStarted(String url);
		void onLoadingComplete(String url, byte[] file);
		void onLoadingFailed(String url);
	}

	public class JSDownloader {
		protected final Context context;

		public JSDownloader(Context context) {
			// Holds the application context rather than the context passed in.
			this.context = context.getApplicationContext();
		}

		public InputStream getStream(String uri, Object extra) throws IOException {
			InputStream result;
			// The scheme is detected with Universal Image Loader's ImageDownloader.Scheme. Only
			// ASSETS gets a stream, so http, file and content URIs return null, which LoadJSTask
			// reports as a failure.
			switch (ImageDownloader.Scheme.ofUri(uri)) {
				case ASSETS:
					result = getStreamFromAssets(uri, extra);
					break;
				default:
					result = null;
					break;
			}
			return result;
		}

		/**
		 * Retrieves {@link InputStream} of a script by URI (the script is located in the assets of application).
		 *
		 * @return {@link InputStream} of the script
		 * @throws IOException if some I/O error occurs reading from assets
		 */
		protected InputStream getStreamFromAssets(String uri, Object extra) throws IOException {
			String filePath = Scheme.ASSETS.crop(uri);
			return context.getAssets().open(filePath);
		}
	}
	
	public enum Scheme {
		/**
		 * ofUri tests the constants in this order. UNKNOWN's prefix is "://", and UNKNOWN is also
		 * the fallback when nothing matches.
		 */
		HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE("drawable"), UNKNOWN("");

		private String scheme;
		private String uriPrefix;

		Scheme(String scheme) {
			this.scheme = scheme;
			uriPrefix = scheme + "://";
		}

		/**
		 * Defines scheme of incoming URI
		 *
		 * @param uri URI for scheme detection
		 * @return Scheme of incoming URI
		 */
		public static Scheme ofUri(String uri) {
			if (uri != null) {
				for (Scheme s : values()) {
					if (s.belongsTo(uri)) {
						return s;
					}
				}
			}
			return UNKNOWN;
		}

		private boolean belongsTo(String uri) {
			return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
		}

		public String wrap(String path) {
			return uriPrefix + path;
		}

		/**
		 * Removed scheme part ("scheme://") from incoming URI
		 *
		 * @throws IllegalArgumentException if incoming URI has unsupported scheme
		 */
		public String crop(String uri) {
			if (!belongsTo(uri)) {
				throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, scheme));
			}
			return uri.substring(uriPrefix.length());
		}
	}

	/**
	 * onLoadingStarted fires on the caller's thread, and the other callbacks fire on a new thread.
	 */
	public void loadJSFileAsync(String url, JSLoadingListener listener) {
		if (listener != null) {
			listener.onLoadingStarted(url);
		}
		LoadJSTask task = new LoadJSTask(url, listener);
		// Each call starts its own thread, with no pool and no limit on concurrent loads.
		new Thread(task).start();
	}

	public class LoadJSTask implements Runnable {

		private String jsUrl;
		private JSLoadingListener jsListener;


		public LoadJSTask(String url, JSLoadingListener listener) {
			jsUrl = url;
			jsListener = listener;
		}

		@Override
		public void run() {

			// A null listener gets no calls; an IOException is reported as a failure.
			JSDownloader downloader = new JSDownloader(mContext);

			try {
				InputStream is = downloader.getStream(jsUrl, null);
				if (is == null) {
					if (jsListener != null) {
						jsListener.onLoadingFailed(jsUrl);
					}
					return;
				}
				try {
					// The whole script is read into memory before the callback.
					byte[] targetArray =  IOUtils.toByteArray(is);
					if (jsListener != null) {
						jsListener.onLoadingComplete(jsUrl, targetArray);
					}
				} finally {
					// Closes the stream even when the listener throws.
					IOUtils.closeQuietly(is);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (jsListener != null) {
					jsListener.onLoadingFailed(jsUrl);
				}
			}
		}
	}
	
	public static class JSCacheItem {
		public String jsLocalPath;
		public String jsName;
		public String jsUrl;
	}
}
