/*
 * Reads JSON files from the app's assets and keeps every parsed object in a static, process-wide
 * list. Later requests for the same asset name return the same JSONObject instance without reading
 * the asset again.
 */
package au.com.elravik.checkin;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class LocalData {
    static class CacheItem {
        String mAssetName;
        JSONObject mObject;
    }
    /**
     * Searched linearly by asset name; entries are only ever added, never removed, for the life of
     * the process.
     */
    private static ArrayList<CacheItem> JSON_OBJECT_CACHE = new ArrayList<CacheItem>();

    /**
     * Load a JSON file from our assets folder
     */
    public static JSONObject loadJSON(Context context, String assetName) {
        // Lookup cache
        for(int i = 0; i < JSON_OBJECT_CACHE.size(); i++){
            CacheItem item = JSON_OBJECT_CACHE.get(i);
            if(assetName.equals(item.mAssetName)){
                return item.mObject;
            }
        }
        // Not cached yet, read from assets
        JSONObject object;
        try {
            InputStream assetStream = context.getAssets().open(assetName);
            int size = assetStream.available();
            byte[] buffer = new byte[size];
            assetStream.read(buffer);
            assetStream.close();
            String jsonStr = new String(buffer, "UTF-8");
            object = new JSONObject(jsonStr);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Failures are not cached, so the next call for the same name tries the asset again.
            return null;
        }
        // Add to cache and return
        CacheItem item = new CacheItem();
        item.mAssetName = assetName;
        item.mObject = object;
        JSON_OBJECT_CACHE.add(item);
        return object;
    }
}
