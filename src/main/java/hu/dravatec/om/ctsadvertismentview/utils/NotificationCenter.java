/*
 * Provides a publish/subscribe registry keyed by message string. Observers register per message,
 * and postNotification calls update on each one synchronously, on the posting thread, in
 * registration order. All state lives in one static table shared by every caller.
 */
package hu.dravatec.om.ctsadvertismentview.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

public class NotificationCenter {

    private static final String TAG = "NotificationCenter";

    public interface NCObserver{
        void update(Object sender, Object userInfo);
    }
    private static final Hashtable<String, ArrayList<NCObserver>> messageObservers = new Hashtable<>();

    /**
     * The list for a message is created on first use, and an observer already in it (by equals) is
     * not added twice; the same observer is returned so callers can keep it for removal.
     */
    public static NCObserver addObserver (String message, NCObserver observer){
        Log.i(TAG,"Adding observer for: "+ message + " " + observer.getClass().getName());
        ArrayList<NCObserver> observers = messageObservers.get(message);
        if (observers==null) {
            observers = new ArrayList<>();
            messageObservers.put(message, observers);
        }
        if (!observers.contains(observer)) {
            Log.i(TAG,"Adding observer " + observer.hashCode());
            observers.add(observer);
        }
        Log.i(TAG,message + " has "+ observers.size()+" observers");
        return observer;
    }

    public static void removeObserver (String message, NCObserver observer){
        Log.i(TAG,"Removing observer for: "+ message + " " + observer.getClass().getName());
        ArrayList<NCObserver> observers = messageObservers.get(message);
        if (observers!=null) {
            // Removes one matching entry; the list stays in the table even when it becomes empty,
            // so a later post just iterates nothing.
            observers.remove(observer);
            messageObservers.put(message, observers);
            Log.i(TAG,message + " has "+ observers.size()+" observers");
        } else {
            Log.i(TAG,"No observers for message");
        }
    }

    public static void postNotification(Object sender, String message, Object userInfo){
        Log.i(TAG,"Notifying observers about: "+ message );
        ArrayList<NCObserver> observers = messageObservers.get(message);
        if (observers!=null) {
            // This iterates a copy, so an observer may add or remove observers for the same message
            // inside update; those changes count from the next post.
            for (NCObserver observer : new ArrayList<>(observers)) {
                Log.i(TAG,"Notifying observer " + observer.hashCode());
                observer.update(sender,userInfo);
            }
        } else {
            Log.i(TAG,"No observers for: "+ message );
        }

    }

    @Override
    protected void finalize() throws Throwable {
        // Clears the shared static table, dropping every registration for all messages when an
        // instance is finalized.
        messageObservers.clear();
        super.finalize();
    }
}
