/*
 * Bookmark list persisted in the app's private file bookmarks.dat. add, remove and clear change
 * the list and then rewrite the whole file, while invalidate reloads the list from the file and
 * notifies observers. The file holds an int count followed by that many serialized BetlexItem
 * objects, written by saveQueue and read back in the same order by loadQueue.
 */
package com.mibetia.betegseglexikon.data.models;

import android.content.Context;
import android.util.Log;

import com.mibetia.betegseglexikon.Application;
import com.mibetia.betegseglexikon.data.BetlexItem;
import com.mibetia.betegseglexikon.utils.Utils;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * MODEL for bookmarks.
 * Loads, saves the bookmarks.
 */
public class BookmarksViewModel extends BaseViewModel<BetlexItem> {
    private static final String FILENAME = "bookmarks.dat";

    @Override
    public void invalidate() {
        loadQueue();
        notifyDataSetChanged();
    }

    @Override
    public synchronized void add(BetlexItem item) {
        super.add(item);
        saveQueue();
    }

    @Override
    public boolean remove(BetlexItem item) {
        // Saves only when the item was present, so removing an absent item leaves the file
        // untouched.
        boolean change = super.remove(item);
        if (change) {
            saveQueue();
        }
        return change;
    }

    @Override
    public synchronized void clear() {
        super.clear();
        saveQueue();
    }

    private synchronized void loadQueue() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            fis = Application.getContext().openFileInput(FILENAME);
            ois = new ObjectInputStream(fis);
            // Uses super.clear so reloading does not rewrite the file. A missing file or bad
            // header throws before this and keeps the current list, but a failure mid-read leaves
            // only the items read so far.
            super.clear();
            int c = ois.readInt();
            for (int i = 0; i < c; i++) {
                BetlexItem item = (BetlexItem) ois.readObject();
                super.add(item);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so invalidate still notifies observers with
            // whatever list is held.
            Log.e("", "FAILURE IN LOAD", e);
        } finally {
            Utils.closeInputStream(ois, "Can't close the object input file");
            Utils.closeInputStream(fis, "Can't close the input file");
        }
    }

    private synchronized void saveQueue() {
        OutputStream os = null;
        ObjectOutputStream oos = null;
        try {
            os = Application.getContext().openFileOutput(FILENAME, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(os);

            // The count written first tells loadQueue how many objects follow; e.g. three
            // bookmarks give 3 then three objects.
            int c = super.getCount();
            oos.writeInt(c);
            for (int i = 0; i < c; i++) {
                final BetlexItem item = super.getItem(i);
                oos.writeObject(item);
            }
            oos.flush();
            os.flush();
        } catch (Exception e) {
            Log.e("", "FAILURE IN SAVE", e);
        } finally {
            Utils.closeOutputStream(oos, "Can't close the object output file");
            Utils.closeOutputStream(os, "Can't close the output file");
        }
    }
}
