/*
 * Base for lists persisted as one serialized ArrayList in a private app file whose name the
 * subclass passes in. load replaces mItems with the list read from that file and keeps the current
 * items if anything fails. save serializes mItems into memory first, then opens the file and
 * writes the bytes in one call. Neither method notifies observers; subclasses decide when to do
 * that.
 */
package com.mibetia.betegseglexikon.data.models;

import android.content.Context;
import android.util.Log;

import com.mibetia.betegseglexikon.Application;
import com.mibetia.betegseglexikon.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public abstract class FileViewModel<E> extends BaseViewModel<E> {
    private final String mFileName;

    public FileViewModel(String fileName) {
        super();
        mFileName = fileName;
    }

    @SuppressWarnings("unchecked")
    protected void load() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            fis = Application.getContext().openFileInput(mFileName);
            ois = new ObjectInputStream(fis);
            // The cast is unchecked; a stored list of another element type is not detected here,
            // only when its items are used.
            ArrayList<E> itemList = (ArrayList<E>) ois.readObject();
            // Cleared only after a successful read, so a missing or unreadable file leaves the
            // current items in place.
            mItems.clear();
            mItems.addAll(itemList);

        } catch (Exception e) {
            Log.e("", "", e);
        } finally {
            if (fis != null) {
                Utils.closeInputStream(fis, "");
            }
            if (ois != null) {
                Utils.closeInputStream(ois, "");
            }
        }
    }

    protected void save() {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;

        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(mItems);
            oos.flush();
        } catch (Exception e) {
            Log.e("", "", e);
        } finally {
            if (oos != null) {
                Utils.closeOutputStream(oos, "");
            }
        }

        if (baos != null) {
            Context context = Application.getContext();
            FileOutputStream fos = null;
            try {
                // MODE_PRIVATE replaces any earlier content of the file with the buffered bytes.
                fos = context.openFileOutput(mFileName, Context.MODE_PRIVATE);
                fos.write(baos.toByteArray());
                fos.flush();
            } catch (Exception e) {
                Log.e("", "", e);
            } finally {
                if (fos != null) {
                    Utils.closeOutputStream(fos, "");
                }
                Utils.closeOutputStream(baos, "");
            }
        }
    }
}
