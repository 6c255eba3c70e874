package com.zendeto.androidlelibrary;

import android.content.Context;
import android.support.bugfender.MyBugfender;

import com.zendeto.androidlelibrary.connectivity.ICallBack;

/**
 * Turns an HTTP callback into either a byte[] success or an exception failure. onException records
 * an error and taskStart clears it. taskCompleted logs the response text and calls onSuccess or
 * onFailure depending on whether an error was recorded.
 */
public abstract class DeviceDataBinaryUploadTask implements ICallBack<Object, Object, Object>{

	private Exception exception ;
    private static final String TAG = DeviceDataBinaryUploadTask.class.getName();
	 private Context context = null;

	    public DeviceDataBinaryUploadTask(Context context) {
	        this.context = context;
	    }

	 @Override
	    public Context getContext() {

	        return context;
	    }
	@Override
	public void taskStart() {
		exception = null;
	}

	@Override
	public void taskCompleted(Object resultData) {
		// ByteToString returns "" for a null or non-byte[] result, so this log line cannot throw.
		String response = HttpTask.ByteToString(resultData);
		MyBugfender.Log.d(TAG,	"Response : " + response);
	  
		if (exception != null) // means an exception occurred
		{
			onFailure(exception);
	    }
		else
		 {	
			// A null result with no recorded error still reaches onSuccess, as null.
			onSuccess((byte[]) resultData);
		    }
	}

	@Override
	public void taskProgress(Object... data) {

	}

	@Override
	public void onException(Exception exception) {
		this.exception = exception;
	}

	protected abstract void onSuccess(byte[] data);

	protected abstract void onFailure(Exception exception);
}
