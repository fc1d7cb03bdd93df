package com.zentetix.miacore.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Builds a task whose work operations run in order on a new worker thread; when they are done,
 * its post operations run in order on the main thread.
 */
public class TaskBuilder {

    public interface WorkOperation {
        void doWork();
    }

    public interface PostOperation {
        void doWork();
    }

    private final ArrayList<WorkOperation> workOperations = new ArrayList<>();
    private final ArrayList<PostOperation> postOperations = new ArrayList<>();

    public TaskBuilder addWorkOperation(WorkOperation operation) {
        workOperations.add(operation);
        return this;
    }

    public TaskBuilder addPostOperation(PostOperation operation) {
        postOperations.add(operation);
        return this;
    }

    /**
     * @return the task; its run() starts the worker thread and returns at once
     */
    public Runnable build() {
        final Runnable post = new Runnable() {
            @Override
            public void run() {
                for (PostOperation operation : postOperations) {
                    operation.doWork();
                }
            }
        };
        final Runnable work = new Runnable() {
            @Override
            public void run() {
                for (WorkOperation operation : workOperations) {
                    operation.doWork();
                }
                if (!postOperations.isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(post);
                }
            }
        };
        return new Runnable() {
            @Override
            public void run() {
                new Thread(work).start();
            }
        };
    }
}
