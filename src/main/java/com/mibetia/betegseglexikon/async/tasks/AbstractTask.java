/*
 * Runs a callable off the caller's thread and posts its result to a Handler. start asks the
 * subclass for a URL and parameters and wraps the subclass's callable in a FutureTask. It then
 * launches a low-priority daemon thread whose run executes the task on a single-thread executor
 * and waits for it to finish. run then sends the result as a Message whose what is the code given
 * at construction. A failed task is delivered as a null object.
 */
package com.mibetia.betegseglexikon.async.tasks;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public abstract class AbstractTask<E> implements Runnable {

    protected int mMessage;
    protected Handler mHandler;

    /**
     * Set by start before the worker thread starts and read by run, so run cannot be invoked on
     * its own before start.
     */
    private FutureTask<E> mTask;

    public AbstractTask(Handler handler, int message) {
        mMessage = message;
        mHandler = handler;
    }

    public void start() {
        Entity entity = new Entity();
        entity.url = getUrl();
        // Replaces Entity's default empty list, so a task returning null here leaves params null.
        entity.params = getParameters();

        start(entity);
    }

    private void start(Entity entity) {
        Callable<E> callable = getCallable(entity);

        mTask = new FutureTask<E>(callable);

        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY - 1);

        thread.start();
    }

    @Override
    public void run() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(mTask);

        while (!mTask.isDone()) ;

        executor.shutdown();

        // The task is already done at this point, so get returns at once with the result or null.
        sendMessage(get(mTask));
    }

    protected void sendMessage(Object o) {
        mHandler.sendMessage(Message.obtain(mHandler, mMessage, o));
    }

    /**
     * Interruption and exceptions thrown by the callable are logged and become null, which
     * sendMessage still delivers to the handler.
     */
    protected Object get(FutureTask<E> task) {
        try {
            return task.get();
        } catch (InterruptedException e) {
            Log.e("", "This thread was interrupted", e);
        } catch (ExecutionException e) {
            Log.e("", "The execution was failed", e);
        }

        return null;
    }

    protected abstract Callable<E> getCallable(Entity entity);

    protected abstract String getUrl();

    protected abstract List<Pair<String, String>> getParameters();

    public static class Entity {
        public String url;
        public List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

        public void addParameter(String key, String value) {
            params.add(Pair.create(key, value));
        }
    }

}
