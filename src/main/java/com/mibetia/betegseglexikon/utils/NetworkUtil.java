/*
 * Reads an entire buffered input stream into memory and decodes it as UTF-8 text, then closes the
 * input stream and the in-memory buffer whether or not the read succeeded.
 */
package com.mibetia.betegseglexikon.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;

public final class NetworkUtil {

    private static final String TAG = Utils.makeTag(NetworkUtil.class);
    private static final int BUFFER_SIZE = 32 * 1024; // 32k buffer

    private NetworkUtil() {}

    public static String readString(BufferedInputStream inputStream) {
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        try {
            byte[] data = new byte[BUFFER_SIZE];
            // Reads chunks of up to BUFFER_SIZE bytes until read returns -1 at end of stream, and
            // writes only count bytes from each chunk so a short final chunk is copied exactly.
            int count = inputStream.read(data, 0, BUFFER_SIZE);
            while (count > -1) {
                dataStream.write(data, 0, count);
                count = inputStream.read(data, 0, BUFFER_SIZE);
            }
            dataStream.flush();
            return new String(dataStream.toByteArray(), "UTF-8");

        } catch (Exception ex) {
            Log.e(TAG, "There was an error during reading bytes from input stream", ex);
        } finally {
            Utils.closeInputStream(inputStream, "");
            Utils.closeOutputStream(dataStream, "");
        }
        // Reached only after an exception was logged, so callers must handle null; the finally
        // block has still closed both streams.
        return null;
    }
}
