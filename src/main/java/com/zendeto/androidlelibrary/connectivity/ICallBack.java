package com.zendeto.androidlelibrary.connectivity;

import android.content.Context;

/**
 * Receives the life cycle of a background task: its start, progress, result and the exception
 * that ended it. An exception is reported before the (null) result.
 */
public interface ICallBack<Params, Progress, Result> {
    Context getContext();

    void taskStart();

    void taskProgress(Progress... data);

    void taskCompleted(Result result);

    void onException(Exception exception);
}
