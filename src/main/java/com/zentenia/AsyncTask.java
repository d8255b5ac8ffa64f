package com.zentenia;

/**
 * The app's base for background work: the platform's AsyncTask, whose default serial executor
 * runs the tasks one after another in the order they were started.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
