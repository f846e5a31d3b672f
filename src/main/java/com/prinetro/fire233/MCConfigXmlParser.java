/*
 * Reads the app's "config" XML resource and copies its elements into the MCConfig instance. It
 * handles content attributes, icon fields, share and pay entries, and name/value preferences.
 * parse(Activity) finds the resource, passes its parser to parse(XmlResourceParser), and closes it
 * afterwards. The second method walks events with a pull loop and ignores unknown tags. An
 * attribute that is absent is read as null and stored as null.
 */
package com.prinetro.fire233;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class MCConfigXmlParser {
    public final static String TAG = "ConfigXmlParser";

    private String mIndexUrl = "http://play.example";

    public void parse(Activity activity) {
        // Looks up the resource in the activity class's Java package first, then in the
        // application package name, since the two can differ. If neither has it, the method
        // returns and MCConfig stays unchanged.
        int id = activity.getResources().getIdentifier("config", "xml", activity.getClass().getPackage().getName());

        if (id == 0) {
            id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
            if (id == 0) return ;
        }

        // The parser is closed only after parse returns normally.
        XmlResourceParser xml = activity.getResources().getXml(id);
        parse(xml);
        xml.close();
    }

    public void parse(XmlResourceParser xml) {
        // -1 is not a parser event, so the loop is entered and the tag check is skipped until
        // next() has read the first real event.
        int eventType = -1 ;

        while (eventType != XmlResourceParser.END_DOCUMENT) {
            if (eventType == XmlResourceParser.START_TAG) {
                String startName = xml.getName() ;
                // Each content element sets all nine fields; a later content element overwrites
                // them, including with null for attributes it lacks.
                if (startName.equals("content")) {
                    String name = xml.getAttributeValue(null, "name");
                    String description = xml.getAttributeValue(null, "description");
                    String version = xml.getAttributeValue(null, "version");
                    String appVersion = xml.getAttributeValue(null, "appVersion");
                    String gameId = xml.getAttributeValue(null, "gameId");
                    String appId = xml.getAttributeValue(null, "appId");
                    String indexUrl = xml.getAttributeValue(null, "indexUrl");
                    String coreType = xml.getAttributeValue(null, "coreType");
                    String openGameType = xml.getAttributeValue(null, "openGameType");

                    MCConfig.getInstance().setMcName(name);
                    MCConfig.getInstance().setMcDescription(description);
                    MCConfig.getInstance().setMcVersion(version);
                    MCConfig.getInstance().setMcAppVersion(appVersion);
                    MCConfig.getInstance().setMcGameId(gameId);
                    MCConfig.getInstance().setMcAppId(appId);
                    MCConfig.getInstance().setMcIndexUrl(indexUrl);
                    MCConfig.getInstance().setMcCoreType(coreType);
                    MCConfig.getInstance().setMcOpenGameType(openGameType);
                } else if (startName.equals("icon")) {
                    String name = xml.getAttributeValue(null, "name");
                    String type = xml.getAttributeValue(null, "type");
                    String suffix = xml.getAttributeValue(null, "suffix");

                    MCConfig.getInstance().setIconName(name);
                    MCConfig.getInstance().setIconType(type);
                    MCConfig.getInstance().setIconSuffix(suffix);
                } else if (startName.equals("share")) {
                    String name = xml.getAttributeValue(null, "name");
                    String id = xml.getAttributeValue(null, "id");
                    String key = xml.getAttributeValue(null, "key");
                    String scope = xml.getAttributeValue(null, "scope");
                    String callback = xml.getAttributeValue(null, "callback");

                    // The constructor takes callback before scope, which is the reverse of the
                    // order the attributes are read above.
                    MCConfig.MCShareItem item = new MCConfig.MCShareItem(name, id, key, callback, scope);
                    MCConfig.getInstance().addShareItem(item);

                } else if (startName.equals("pay")) {
                    String name = xml.getAttributeValue(null, "name");
                    String id = xml.getAttributeValue(null, "id");
                    String key = xml.getAttributeValue(null, "key");
                    String scope = xml.getAttributeValue(null, "scope");

                    MCConfig.MCPayItem item = new MCConfig.MCPayItem(name, id, key, scope);
                    MCConfig.getInstance().addPayItem(item);
                } else if (startName.equals("preference")) {
                    // A preference element needs a name attribute, because setPref lowercases it;
                    // a missing value is stored as null, and the getters then return their
                    // defaults.
                    String name = xml.getAttributeValue(null, "name");
                    String value = xml.getAttributeValue(null, "value");
                    MCConfig.getInstance().setPref(name, value);
                }
            }

            // A parse or read error ends the document, so the loop never retries the same event.
            try {
                eventType = xml.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                eventType = XmlResourceParser.END_DOCUMENT;
            } catch (IOException e) {
                e.printStackTrace();
                eventType = XmlResourceParser.END_DOCUMENT;
            }
        }
    }


    public String getIndexUrl() {
        return mIndexUrl;
    }
}
