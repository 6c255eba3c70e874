package com.zendeto.androidlelibrary;

import android.os.AsyncTask;

import com.zendeto.androidlelibrary.connectivity.ICallBack;

/**
 * An AsyncTask that hands its start, progress and result to a callback on the main thread.
 */
public abstract class ITaskRunner<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final ICallBack<Params, Progress, Result> callBack;

    public ITaskRunner(ICallBack<Params, Progress, Result> callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        callBack.taskStart();
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        callBack.taskProgress(values);
    }

    @Override
    protected void onPostExecute(Result result) {
        callBack.taskCompleted(result);
    }
}
