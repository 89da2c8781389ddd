/*
 * Fetches a URL and turns the reply into a typed response object. call opens an HTTP connection to
 * the entity's URL and reads the whole body as a string. It passes that string to the subclass's
 * processContent, or passes null when the fetch failed, so a failed read still produces a response
 * object. Subclasses usually route the text through process, which parses a JSON object and
 * records on the response whether no data arrived or the data could not be parsed. The remaining
 * helpers convert text to JSON, serialise request parameters and write a string to a file on
 * external storage.
 */
package com.mibetia.betegseglexikon.async.callables;

import android.os.Environment;
import android.util.Log;

import androidx.core.util.Pair;

import com.mibetia.betegseglexikon.async.responses.BaseResponse;
import com.mibetia.betegseglexikon.async.tasks.AbstractTask;
import com.mibetia.betegseglexikon.data.errors.ConnectionError;
import com.mibetia.betegseglexikon.data.errors.ServerError;
import com.mibetia.betegseglexikon.utils.NetworkUtil;
import com.mibetia.betegseglexikon.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractCallable<E> implements Callable<E> {

    private static final String UTF_8 = "UTF-8";

    /**
     * Request description (URL and parameters) set once by the task that created this callable.
     */
    protected AbstractTask.Entity mEntity;

    public AbstractCallable(AbstractTask.Entity entity) {
        mEntity = entity;
    }

    /**
     * Only failures while opening the input stream or reading it are caught. A malformed URL or an
     * openConnection failure is thrown out of call itself, and the owning FutureTask then reports
     * it as an execution failure.
     */
    public E call() throws Exception {
        URL url = new URL(mEntity.url);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        urlConnection.setDoInput(true);

        try {
            BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
            return processContent(NetworkUtil.readString(in));
        } catch (Exception e) {
            String tag = Utils.makeTag(getClass());
            Log.e(tag, "Network connection disabled", e);
            // Null tells processContent that nothing was fetched; process turns this into a
            // ConnectionError.
            return processContent(null);
        }
    }

    /**
     * Transform the parameters collection to a json format.
     *
     * <pre>
     *     Example:
     *          {
     *              "key0" : "value0",
     *              "key1" : "value1",
     *              ...
     *          }
     * </pre>
     *
     * @return The parameters in json format, or null if there are none.
     */
    protected String getEntities() throws UnsupportedEncodingException {
        int paramCount = mEntity.params == null ? 0 : mEntity.params.size();
        if (paramCount == 0) {
            return null;
        }

        StringBuilder result = new StringBuilder();

        result.append("{");

        for (Pair<String, String> entry : mEntity.params) {
            // The builder holds only "{" before the first entry, so a comma goes before every
            // entry except the first; for (a,1),(b,2) the result is {"a" : "1","b" : "2"}.
            if (result.length() > 1) {
                result.append(",");
            }
            result.append("\"").append(entry.first).append("\" : \"").append(entry.second).append("\"");
        }

        result.append("}");

        return result.toString();
    }

    public static void writeStringToFile(String fileName, String string) throws IOException {
        // Files go into a fixed subfolder of external storage, created by mkdirs when absent; an
        // existing file with the same name is overwritten, not appended to.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SlipToDebugFiles";
        File file = new File(path);
        file.mkdirs();
        File logFile = new File(file, fileName);
        FileOutputStream outputStream = new FileOutputStream(logFile);
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF8");
        Writer bufferedOutputStream = new BufferedWriter(outputStreamWriter);
        bufferedOutputStream.append(string);
        bufferedOutputStream.flush();
        bufferedOutputStream.close();
    }

    /**
     * Returns null both for null input and for text that is not a JSON object, logging the latter
     * together with the content.
     */
    protected JSONObject convertToJSONObject(String content) {
        JSONObject obj = null;
        if (content != null) {
            try {
                obj = new JSONObject(content);
            } catch (JSONException e) {
                Log.e("", "Can not convert to JSONObject: " + content, e);
                return null;
            }
        }

        return obj;
    }

    /**
     * Same contract as convertToJSONObject, for array payloads.
     */
    protected JSONArray convertToJSONArray(String content) {
        JSONArray obj = null;
        if (content != null) {
            try {
                obj = new JSONArray(content);
            } catch (JSONException e) {
                Log.e("", "Can not convert to JSONArray: " + content, e);
                return null;
            }
        }

        return obj;
    }

    /**
     * Records the outcome on r. A parsed object clears the error, null content (fetch failed) sets
     * ConnectionError, and non-null text that fails to parse, such as plain text, sets
     * ServerError.
     */
    protected JSONObject process(String content, BaseResponse r) {
        JSONObject obj = convertToJSONObject(content);

        if (obj != null) {
            r.error = null;
        } else {
            r.error = content == null ? new ConnectionError() : new ServerError();
        }

        return obj;
    }

    /**
     * Called with null when fetching failed, so implementations must cope with null and still
     * return a response.
     */
    protected abstract E processContent(String raw);

}
