/*
 * Implements the request logic behind the HTTP routes. It returns a fixed string, streams a dated
 * log file as a download, pages through history records from the database as JSON, and serves
 * image files that resolve inside the sync folder. Files are returned by setting a FileBody on the
 * response and also returning that body. A missing file or a rejected path raises
 * NotFoundException for the framework to turn into a 404.
 */
package com.dormenix.doorscontroller.httpServer;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.yanzhenjie.andserver.error.NotFoundException;
import com.yanzhenjie.andserver.framework.body.FileBody;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class BaseController {

    /**
     * Ignores any request data and always returns the same fixed string.
     */
    String userList() {
        return "德玛西亚";
    }

    /*
      Returns the log file whose name contains the given date as a download; 404 when there is none
     */
    ResponseBody testFile(String date, HttpResponse response) {

        // The folder name is appended to LOG_PATH with no separator in between, so LOG_PATH must
        // already end with one.
        String father = Constants.LOG_PATH + "com.dormenix.edus_gate";
        File targetFile = null;
        Log.d("HttpAndServer", father);
        Log.d("HttpAndServer", date);
        File fileFather = new File(father);
        if (fileFather.exists() && fileFather.isDirectory()) {
            File[] files = fileFather.listFiles();
            if (files != null) {
                for (File file : files) {
                    // This is a substring match and every hit overwrites targetFile. When several
                    // names contain the date text, the last one in listFiles order is served, and
                    // that order is not defined by File.
                    if (file.getName().contains(date)) {
                        Log.d("HttpAndServer", file.getAbsolutePath());
                        targetFile = file;
                        Log.d("targetFile", targetFile.toString());
                    }
                }
            }
        }

        // A missing directory, a listing that returns null and no matching name all end here.
        if (targetFile == null) {
            throw new NotFoundException(date);
        }
        String sno = Constants.CLIENT_ID;
        // The download name is prefixed with CLIENT_ID and a hyphen. For example, client id "A1"
        // and file "log.txt" give "A1-log.txt".
        response.setHeader("Content-Disposition", "attachment;filename=" + sno + "-" + targetFile.getName());
        ResponseBody body = new FileBody(targetFile);
        response.setBody(body);
        return body;

    }

    public JSONObject getLog(String name, String startDate, String endDate, int isUpdate, int roleType, int pageNum) {
        List<History> res = DatabaseImpl.getInstance().queryHistoryByNameAndIsUpdateAndTime(name, isUpdate, roleType, startDate, endDate, pageNum);
        // Echoes every filter back beside the rows, so the caller sees the defaults the handler
        // filled in for omitted parameters.
        JSONObject resData = new JSONObject();
        resData.put("name", name);
        resData.put("isUpdate", isUpdate);
        resData.put("roleType", roleType);
        resData.put("startDate", startDate);
        resData.put("endDate", endDate);
        resData.put("pageNum", pageNum);
        resData.put("resultList", res);

        JSONObject result = new JSONObject();
        // resCode is always 1 on return; an exception from the query propagates instead of
        // producing an error code here.
        result.put("resCode", 1);
        result.put("resData", resData);
        return result;
    }

    /*
      Serves a picture from the app's data folder (snapshots and person photos); 404 for a path outside it
     */
    public ResponseBody getImageByPath(String path, HttpResponse response) throws IOException {

        // Canonical resolution removes ".." segments and follows symlinks before the check. For
        // example, SYNC_PATH/a/../b.jpg becomes SYNC_PATH/b.jpg.
        File targetFile = new File(path).getCanonicalFile();
        // Appending the separator makes the test a folder match, not a text match. A sibling
        // folder whose name merely starts with the same text fails, and so does the sync folder
        // itself.
        if (!targetFile.getPath().startsWith(new File(Constants.SYNC_PATH).getCanonicalPath() + File.separator)) {
            throw new NotFoundException(path);
        }
        ResponseBody body = new FileBody(targetFile);
        response.setBody(body);
        return body;
    }
}
