/*
 * Decides whether a web request for an image may be answered from files bundled in the app. On
 * first use the singleton parses the asset "res/resource.xml". The "time" attribute of its
 * resource element, in yyyyMMdd form, marks the bundle stale once it is more than 30 whole days
 * old, and each item element adds an entry with a name, local path and URL. shouldLoadFromCache
 * needs an image extension, a fresh bundle and an exact URL match. getImageCacheItem returns the
 * matching entry so the caller can reach its local path. JavaScriptCacheLoader reads the same
 * asset with a 7-day limit.
 */
package com.prinetro.fire233.sdk.util;

import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.io.IOUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ImageCacheLoader {
	
	private static final String RESOURCE_XML_FILE = "res/resource.xml";
	/**
	 * Age limit in whole days; an age equal to it still counts as fresh.
	 */
	private static final long RESOURCE_OVER_DURATION = 30;
	
	private ArrayList<ImageCacheItem> mImageCacheList = new ArrayList<ImageCacheItem>();
	private Context mContext;
	private static ImageCacheLoader mInstance;
	/**
	 * Static, so it is set once from the XML time and then holds for the process.
	 */
	private static boolean isOverTime = false;
	
	private ImageCacheLoader(Context context) {
		mContext = context;
		initWithLoadAssets();
	}
	
	/**
	 * The context from the first call is kept and the XML is parsed only then; later calls reuse
	 * the instance and ignore their argument.
	 */
	public static ImageCacheLoader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ImageCacheLoader(context);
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
				// A null encoding lets the parser detect it from the document.
				pullParser.setInput(is, null);

				getLoadedXmlValues(pullParser);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on failure, and closeQuietly accepts a null stream when the
				// asset failed to open.
				IOUtils.closeQuietly(is);
			}
		}
	}
	
	public boolean shouldLoadFromCache(WebResourceRequest resourceRequest) {
		return shouldLoadFromCache(resourceRequest.getUrl());
	}
	
	/**
	 * Returns null when no item has this URL, also when the XML listed none.
	 */
	public ImageCacheItem getImageCacheItem(Uri url) {

		// Unlike shouldLoadFromCache, this applies neither the extension test nor the staleness
		// flag.
		for (ImageCacheItem anItem : mImageCacheList) {
			if (anItem.imageUrl.equals(url.toString())) {
				return anItem;
				
			}
		}
		
		return null;
	}
	
	public boolean shouldLoadFromCache(Uri url) {

		// The extension test is case-sensitive and looks at the end of the whole URL string, so
		// "a.png?v=2" and "a.PNG" both return false.
		if (url == null || (!url.toString().endsWith(".jpeg") && !url.toString().endsWith(".png") && !url.toString().endsWith(".jpg"))) {
			return false;
		}

		if (isOverTime) {
			return false;
		}
		
		// The match is exact string equality with an item's url attribute, so a different query or
		// scheme misses.
		for (ImageCacheItem anItem : mImageCacheList) {
			if (anItem.imageUrl.equals(url.toString())) {
				
				return true;
			}
		}
		
		return false;
	}
	
	private void addCacheItemToList(ImageCacheItem item) {
		// cleanCacheItems sets the list to null, so the next add starts a fresh list.
		if (mImageCacheList == null) {
			mImageCacheList = new ArrayList<ImageCacheItem>();
		}
		mImageCacheList.add(item);
	}
	
	private void removeCacheItemFromList() {
		
	}
	
	private void cleanCacheItems() {
		mImageCacheList = null;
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
	    // A missing time attribute (null) or a string not in yyyyMMdd form throws inside the try;
	    // the exception is caught and result stays false, so the bundle counts as fresh.
	    try {
	        pastDate = sdf.parse(resUpdateTime).getTime();
	        // Integer division truncates to whole days: 30 days and 23 hours gives 30, which is
	        // not over the limit of 30, while 31 days gives true.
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

				// A later resource element would overwrite the flag. Items are kept either way,
				// because staleness is applied only at lookup.
				if (eltName.equals("resource")) {  
					String resUpdateTime = pullParser.getAttributeValue(null, "time");
					isOverTime = checkResOverTime(resUpdateTime);
					
				}
				
				// Attributes missing from an item are stored as null.
				if (eltName.equals("item")) {
					String imageName = pullParser.getAttributeValue(null, "name");
					String imageLocalPath = pullParser.getAttributeValue(null, "path");
					String imageUrl = pullParser.getAttributeValue(null, "url");  

					ImageCacheItem entity = new ImageCacheItem();
					entity.imageLocalPath = imageLocalPath;
					entity.imageName = imageName;
					entity.imageUrl = imageUrl;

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
	
	public static class ImageCacheItem {
		public String imageLocalPath;
		public String imageName;
		public String imageUrl;
	}
}
