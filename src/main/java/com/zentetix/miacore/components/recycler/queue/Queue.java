package com.zentetix.miacore.components.recycler.queue;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.LinkedList;

/**
 * Runs data operations one at a time, in the order they were enqueued. Each operation's work runs
 * on its own background thread and its completion on the main thread; the next operation starts
 * only after the previous one has completed.
 */
public class Queue {

    private final LinkedList<DataOperation> pending = new LinkedList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running = false;

    public synchronized void enqueue(DataOperation operation) {
        pending.add(operation);
        if (!running) {
            runNext();
        }
    }

    private synchronized void runNext() {
        final DataOperation operation = pending.poll();
        running = operation != null;
        if (operation == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                try {
                    result = operation.onWork();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final JSONObject dataModel = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failing completion must not stall the operations behind it.
                        try {
                            operation.onComplete(dataModel);
                        } finally {
                            runNext();
                        }
                    }
                });
            }
        }).start();
    }
}
