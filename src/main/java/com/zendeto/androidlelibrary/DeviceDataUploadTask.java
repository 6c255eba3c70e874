package com.zendeto.androidlelibrary;

import android.content.Context;
import android.os.Environment;
import android.support.bugfender.MyBugfender;

import com.zendeto.androidlelibrary.connectivity.ICallBack;
import com.zendeto.configuration.Config;

import java.io.File;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

	/**
	 * Turns a string HTTP response into a JSONObject for subclasses, with one failure path for
	 * both transport and parse errors. onException stores the error and taskStart clears it, so an
	 * instance can serve a new run. For that run, taskCompleted must come after any onException
	 * call. It sends the stored error to onFailure, or else parses the response.
	 */
	public abstract	  class DeviceDataUploadTask   implements ICallBack<Object, Object, Object> {

		private Exception exception = null;;
	    private static final String TAG = DeviceDataUploadTask.class.getName();

	    private Context context = null;

	    public DeviceDataUploadTask(Context context) {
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
	    
	    	if (exception != null) // means an exception occurred
	    	{
	    		onFailure(exception);
	    	}
		    else{	    	
	    	try {

	                String response = (String) resultData;

				MyBugfender.Log.d(TAG,
						"Response : " + response);
	    	   
	    			// When Config.MemoryCardCheck() returns true, an empty or null response is
	    			// written to external storage as Response plus the current millis plus .txt.
	    			// It then still fails parsing below.
	    			if(TextUtils.isEmpty(response))
	    			{

						String FilePath = Environment.getExternalStorageDirectory() + File.separator + "Response" + System.currentTimeMillis() + ".txt";						
					  if(Config.MemoryCardCheck())
						 Config.WriteString(FilePath, response);
	    			
	    			}
	    			
	    			
	    			JSONObject jsonObj = new JSONObject(response);

	    			onSuccess(jsonObj);
	    	
	    	} catch (Exception e) {

	    		// Cast errors and JSON errors arrive here, so onFailure sees them the same way as
	    		// transport errors.
	    		if (e != null)
	    			e.printStackTrace();
	    		onFailure(e);

	    	}
		    }
	    }

	    @Override
	    public void taskProgress(Object... data) {

	    }

	    @Override
	    public void onException(Exception exception) {
	        this.exception = exception;
	        if (exception != null)
	            exception.printStackTrace();
	    }

	    protected abstract void onSuccess(JSONObject jsonObj);

	    protected abstract void onFailure(Exception exception);

	}
