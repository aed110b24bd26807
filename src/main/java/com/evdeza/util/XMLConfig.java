/*
 * Loads the app's channel and analytics settings once from the raw XML resource hucnconfig and
 * keeps them in a singleton, falling back to built-in defaults for anything absent. Each setting
 * is read from a meta-data element by its name attribute. setApiUrlByXML then derives the API base
 * URL from channelCode and writes it into Constant.BASE_URL, so it takes effect only after the
 * config is loaded. isMotherChannelId is a standalone check against a fixed list of channel ids.
 */
package com.evdeza.util;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLConfig {
    private static XMLConfig instance;
    private boolean isSuccess = false;
    private String appId = "YOUR_APP_ID";
    private String channelId = "1";
    private String channelCode = "1";
    private String toutiaoAppName = "sanguo";
    private int toutiaoAppId = 0;
    private int scoreMode = 0;
    private int privacyDoc = 0;

    /**
     * The first call's Context builds the instance; later calls ignore their argument and only log
     * the current values.
     */
    public static XMLConfig getInstance(Context context) {
        if (instance == null) {
            instance = new XMLConfig(context);
        }
        LogUtilSDcard.e("LFF",
                "Config=" + instance.getChannelId() + "/" + instance.getToutiaoAppId() + "/" + instance.getToutiaoAppName() + "/" + instance.getScoreMode() + "/" + instance.getPrivacyDoc());
        return instance;
    }

    /**
     * Without a hucnconfig resource nothing is read, isLoadSuccess stays false and every default
     * is kept.
     */
    public XMLConfig(Context context) {
        int hucnconfig = context.getResources().getIdentifier("hucnconfig", "raw", context.getPackageName());
        if (hucnconfig > 0) {
            InputStream inStream = null;
            try {
                inStream = context.getResources().openRawResource(hucnconfig);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(inStream);
                this.appId = getXmlNodeValue(document, "appId", "YOUR_APP_ID");
                this.channelCode = getXmlNodeValue(document, "channelCode", "1");
                this.toutiaoAppName = getXmlNodeValue(document, "toutiaoAppName", "sanguo");
                // A non-numeric value throws NumberFormatException, which is caught below: fields
                // set before it keep their parsed values, later ones keep their defaults, and
                // isSuccess is false.
                this.toutiaoAppId = Integer.parseInt(getXmlNodeValue(document, "toutiaoAppId", "0"));
                this.scoreMode = Integer.parseInt(getXmlNodeValue(document, "scoreMode", "0"));
                this.privacyDoc = Integer.parseInt(getXmlNodeValue(document, "privacyDoc", "0"));
                // channelId comes from HumeSDK only when toutiaoAppId is above 10 and the app name
                // has at most 10 characters, and an empty result falls back to the meta-data value
                // with default "3". In every other case the meta-data value is used, with default
                // "1".
                if (this.toutiaoAppId > 10) {
                    if (this.toutiaoAppName.length() <= 10) {
                        if (TextUtils.isEmpty(this.channelId = HumeSDK.getChannel(context))) {
                            this.channelId = getXmlNodeValue(document, "channelId", "3");
                        }
                    } else {
                        this.channelId = getXmlNodeValue(document, "channelId", "1");
                    }
                } else {
                    this.channelId = getXmlNodeValue(document, "channelId", "1");
                }
                isSuccess = true;
            } catch (Exception e) {
                isSuccess = false;
                e.printStackTrace();
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getChannelCode() {
        return channelCode;
    }


    public String getToutiaoAppName() {
        return toutiaoAppName;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getToutiaoAppId() {
        return toutiaoAppId;
    }

    public int getScoreMode() {
        return scoreMode;
    }

    public int getPrivacyDoc() {
        return privacyDoc;
    }

    public boolean isLoadSuccess() {
        return isSuccess;
    }

    /**
     * Returns the value attribute of the first meta-data element at any depth under the root whose
     * name matches; a matching element with no value attribute yields "", as DOM getAttribute
     * does, not the default.
     */
    private String getXmlNodeValue(Document document, String name, String defaultVal) {
        String ret = defaultVal;
        Element root = document.getDocumentElement();
        NodeList metas = root.getElementsByTagName("meta-data");
        for (int i = 0; i < metas.getLength(); i++) {
            Element meta = (Element) metas.item(i);
            if (name.equals(meta.getAttribute("name"))) {
                return meta.getAttribute("value");
            }
        }
        return ret;
    }

    public void setApiUrlByXML() {
        if (TextUtils.isEmpty(channelCode)) return;
        String[] tmp = channelCode.split("\\.");
        if (tmp.length < 3) return;
        if (!chkRegex(tmp[2], "^\\d$")) return;
        String[] sld = new String[]{"host-a.example", "host-b.example", "host-c.example", "host-d.example"};
        String protocol = "http://";
        if (tmp[0].equals("s")) protocol = "https://";
        int idx = Integer.parseInt(tmp[2]);
        if (idx > 3) idx = 0;
        String d = protocol + tmp[1] + "." + sld[idx];
        // A fourth part is used only when it is 1 to 5 digits; otherwise no port is added.
        if (tmp.length >= 4 && chkRegex(tmp[3], "^\\d{1,5}$")) d += ":" + tmp[3];
        d += "/";
        LogUtilSDcard.e(0, "LFF", "刷新api网址：" + d);
        Constant.BASE_URL = d;
    }

    /**
     * Because the patterns use ^ and $, find() acts as a whole-string match; null is tested as "".
     */
    private boolean chkRegex(String param, String match) {
        if (param == null) param = "";
        Pattern pattern = Pattern.compile(match, Pattern.CASE_INSENSITIVE);
        Matcher regexMatcher = pattern.matcher(param);
        return regexMatcher.find();
    }

    /**
     * Both sides are wrapped in commas so only whole ids match: "88187" is found, but "8818" is
     * not, because ",8818," does not occur. A null target becomes ",null," and is never found.
     */
    public static boolean isMotherChannelId(String targetChannelId) {
        String search = ",88187,87972,87215,84922,82727,82726,82725,81724,77816,76925,76469,76282,76132,76131,";
        String find = "," + targetChannelId + ",";
        return search.indexOf(find) >= 0;
    }
}
