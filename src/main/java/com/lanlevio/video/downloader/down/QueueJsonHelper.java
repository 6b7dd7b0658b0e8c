/*
 * Stores the download queue as one JSON object in App.dataFile. Each item is kept under its id as
 * a string key, with the item's fields as the value. Every write method reads the whole file
 * through readQueueJson, parses it, changes one key and writes the whole object back indented by 4
 * spaces. loadItems reads the file back into DownloadItem objects sorted by status. A missing file
 * reads as "{}", so the first save starts from an empty queue. JSON errors are swallowed in the
 * write paths, while in loadItems they cause the data file to be deleted.
 */
package com.lanlevio.video.downloader.down;

import com.lanlevio.video.downloader.App;
import com.lanlevio.video.downloader.AppConfig;
import com.lanlevio.video.downloader.helper.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QueueJsonHelper {

    static String tag = "JsonHelper";

    public static void saveItem(JSONObject item){
        // If the file text cannot be parsed, tempObject stays null and the NullPointerException in
        // the write step is caught, so nothing is written. If a field is missing from item, the
        // file is rewritten with its old content.
        String dataString = readQueueJson();//read current content of file first
        //its now a string ,need to be converted to json
        JSONObject jsonObject = new JSONObject();
        JSONObject tempObject = null;
        try {
           tempObject = new JSONObject(dataString);
            jsonObject.put("_id",item.getLong("_id"));
            jsonObject.put("data_download_url",item.getString("data_download_url"));
            jsonObject.put("dash",item.getString("dash"));
            jsonObject.put(".json",item.getString(".json"));
            jsonObject.put("data_type",item.getString("data_type"));
            jsonObject.put("data_path",item.getString("data_path"));
            jsonObject.put("data_status",item.getString("data_status"));
            jsonObject.put("data_downloaded",item.getLong("data_downloaded"));
            jsonObject.put("data_total",item.getLong("data_total"));
            // The timestamp is the time of this save, not a value taken from item, so each save
            // refreshes it.
            jsonObject.put("data_timestamp",System.currentTimeMillis());

            // put replaces any entry already stored under the same id, so saving id 42 twice
            // leaves one "42" record.
            tempObject.put(String.valueOf(item.getLong("_id")),jsonObject);
        } catch (JSONException e) {

        }

        try {
            String content = tempObject.toString(4);
            Util.writeFile(App.dataFile,content);
        }catch (JSONException | NullPointerException e){

        }
    }
    /**
     * Keys must match the ones loadItems reads: filename is stored under "dash" and ext under
     * ".json".
     */
    public static void saveItemFields(long id, String url, String filename, String ext, String type,
                                      String path, String status, long downloaded, long total){
        // Performs the same read-modify-write as saveItem, but from separate values. id+"" gives
        // the same key as String.valueOf(long) in saveItem; for example, id 7 becomes "7".
        String dataString = readQueueJson();//read current content of file first
        //its now a string ,need to be converted to json
        JSONObject jsonObject = new JSONObject();
        JSONObject tempObject = null;
        try {
           tempObject = new JSONObject(dataString);
            jsonObject.put("_id",id);
            jsonObject.put("data_download_url",url);
            jsonObject.put("dash",filename);
            jsonObject.put(".json",ext);
            jsonObject.put("data_type",type);
            jsonObject.put("data_path",path);
            jsonObject.put("data_status",status);
            jsonObject.put("data_downloaded",downloaded);
            jsonObject.put("data_total",total);
            jsonObject.put("data_timestamp",System.currentTimeMillis());
            tempObject.put(id+"",jsonObject);
        } catch (JSONException e) {

        }

        try {
            String content = tempObject.toString(4);
            Util.writeFile(App.dataFile,content);
        }catch (JSONException | NullPointerException e){

        }

    }

    /**
     * Returns null when the file cannot be parsed or has no entry for the id, because
     * getJSONObject throws and the exception is caught.
     */
    public static JSONObject getItem(long id){
        String dataString = readQueueJson();//read current content of file first
        JSONObject jsonObject = null;
        try {
            JSONObject tempObject = new JSONObject(dataString);
            jsonObject = tempObject.getJSONObject(id+"");
        } catch (JSONException e) {

        }
        return jsonObject;
    }

    /**
     * Removing an id that is not present leaves the object unchanged, and the file is still
     * rewritten.
     */
    public static void removeItem(long id){
        String dataString = readQueueJson();//read current content of file first
        JSONObject tempObject = null;
        try {
            tempObject = new JSONObject(dataString);
            tempObject.remove(id+"");
        } catch (JSONException e) {

        }
        try {
            String content = tempObject.toString(4);
            Util.writeFile(App.dataFile,content);
        }catch (JSONException | NullPointerException e){

        }
    }

    /**
     * Falls back to "{}" when the file does not exist or reading it throws IOException, so callers
     * always get parseable text for an empty queue.
     */
    public static String readQueueJson(){
        String dataString = "{}";
        if(App.dataFile.exists()){
            try {
                dataString = Util.readFile(App.dataFile);
            }catch (IOException e){

            }
        }
        return dataString;
    }

    public static ArrayList<DownloadItem> loadItems(){

        String dataString = readQueueJson();


        ArrayList<DownloadItem> itemsList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(dataString);
            for(Iterator iterator = jsonObject.keys();iterator.hasNext();){
                String key = (String) iterator.next();
                JSONObject value = jsonObject.getJSONObject(key);

                // Progress is a whole-number percentage truncated by intValue. For example, 250 of
                // 1000 bytes gives 25.0, which becomes 25, and 1 of 3 gives 33.33, which becomes
                // 33. It stays 0 unless both counts are positive, which also avoids dividing by
                // zero.
                Float progress = 0f;
                long totalBytes = value.getLong("data_total");
                long downloadedBytes = value.getLong("data_downloaded");
                if (downloadedBytes > 0 && totalBytes > 0) {
                    progress = (float) (downloadedBytes * 100) / totalBytes;
                }

                DownloadItem downloadItem = new DownloadItem();
                downloadItem.setId(value.getLong("_id"));
                downloadItem.setTotalBytes(value.getLong("data_total"));
                downloadItem.setUrl(value.getString("data_download_url"));
                downloadItem.setBytesDownloaded(value.getLong("data_downloaded"));
                downloadItem.setFilename(value.getString("dash"));
                downloadItem.setExt(value.getString(".json"));
                downloadItem.setType(value.getString("data_type"));
                downloadItem.setPath(value.getString("data_path"));
                downloadItem.setProgress(progress.intValue());
                downloadItem.setTimestamp(value.getLong("data_timestamp"));
                downloadItem.setStatus(value.getString("data_status"));

                itemsList.add(downloadItem);
            }
        } catch (JSONException e) {
            AppConfig.logMessageWithTag(tag,e.getMessage()+"");
            App.dataFile.delete();
        }
        // Sorting with StatusAscComparator fixes the display order no matter what order the keys
        // come back from the JSON object.
        Collections.sort(itemsList, new DownloadItem.StatusAscComparator());

        return itemsList;
    }
}
