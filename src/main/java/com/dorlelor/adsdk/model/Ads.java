package com.dorlelor.adsdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad of the ad server's answer, a JSON array of objects whose field names follow the getters.
 */
public class Ads {
    /**
     * Fields are read from the JSON on each call; a missing one gives 0, false or an empty string.
     */
    private final JSONObject json;
    private boolean shown;

    private Ads(JSONObject json) {
        this.json = json;
    }

    /**
     * Reads the ads of an answer; an answer that is not a JSON array gives none.
     */
    public static List<Ads> parseList(String answer) {
        List<Ads> list = new ArrayList<>();
        try {
            // An empty array gives an empty list, not an error.
            JSONArray array = new JSONArray(answer);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws for an element that is not an object, which ends the loop
                // in the catch.
                list.add(new Ads(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // One bad element drops the whole answer, so callers get all the ads or none.
            list.clear();
        }
        return list;
    }

    public int getId() {
        return json.optInt("id");
    }

    public int getType() {
        return json.optInt("type");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getAdCallToAction() {
        return json.optString("adCallToAction");
    }

    public String getIcon_link() {
        return json.optString("icon_link");
    }

    public String getPreview_link() {
        return json.optString("preview_link");
    }

    public int getUrl_type() {
        return json.optInt("url_type");
    }

    public String getLanding_page_url() {
        return json.optString("landing_page_url");
    }

    public String getAdCPEUrl() {
        return json.optString("adCPEUrl");
    }

    /**
     * Taken from the answer's storeUrl field, not from the form of the url.
     */
    public boolean isStoreUrl() {
        return json.optBoolean("storeUrl");
    }

    /**
     * Marks the ad as shown.
     */
    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
