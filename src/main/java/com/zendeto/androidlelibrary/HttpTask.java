/*
 * Runs one HTTP request in the background and reports errors to an ICallBack. Callers set the
 * timeout, params, url or upload file through the setters before executing. doInBackground then
 * chooses the request kind from that state and its arguments, logs it, and calls the matching
 * HttpHelper method with itself. One lazily created HttpParams holds every timeout setting and
 * goes with each request.
 */
package com.zendeto.androidlelibrary;

import android.os.AsyncTask;
import android.os.Build;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import com.zendeto.androidlelibrary.connectivity.ICallBack;

import galvoRix.HarborCredentials;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

	public class HttpTask extends ITaskRunner<Object, Object, Object> {

		private static final String TAG = HttpTask.class.getName();

		private HttpParams httpParams = null;
		private String fileName = null;
		private byte[] fileData = null;
		private List<NameValuePair> parameters = null;
		private String url = null;
		private HarborCredentials credentials = null;
		/**
		 * Used when no timeout was set: 120000 ms, or two minutes.
		 */
		private static int defaultConnectionTimeout = 120000;
		private ICallBack<Object, Object, Object> callBack;
		/**
		 * Zero means unset, and doInBackground then applies the default.
		 */
		private int requestTimeout = 0;

		public HttpTask(HarborCredentials credentials,
				ICallBack<Object, Object, Object> asyncTaskRunner) {
			super(asyncTaskRunner);
			this.credentials = credentials;
			callBack = asyncTaskRunner;
		}

		/**
		 * Adds a Basic Authorization header, encoded as US-ASCII, only when both username and
		 * password are non-null and non-empty. Otherwise the request is left unchanged.
		 */
		public void setCredentials(AbstractHttpMessage request) {

			if (credentials != null) {
				String userName = credentials.Username;
				String password = credentials.Password;
				if (userName != null && !userName.isEmpty() && password != null
						&& !password.isEmpty()) {

					request.addHeader(BasicScheme.authenticate(
							new UsernamePasswordCredentials(userName, password),
							"US-ASCII", false));
				}
			}
		}

		/**
		 * Creating this lazily lets setConnectionTimeout write into the same object that
		 * doInBackground later passes to HttpHelper.
		 */
		public HttpParams getHttpParams() {
			if (httpParams == null)
				httpParams = new BasicHttpParams();

			return httpParams;
		}

		public void setHttpParams(HttpParams httpParams) {
			this.httpParams = httpParams;
		}

		public void setUploadFile(String fileName, byte[] fileData) {
			this.fileName = fileName;
			this.fileData = fileData;
		}

		public void setParameters(List<NameValuePair> parameters) {
			this.parameters = parameters;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getConnectionTimeout() {
			return requestTimeout;
		}

		/**
		 * Sets the connection manager, connection and socket timeouts
		 * 
		 * @param milliseconds
		 *            time in mills sec
		 */
		@SuppressWarnings("deprecation")
		public void setConnectionTimeout(int milliseconds) {
			// The same value sets the connection-manager wait, the connect timeout and the socket
			// read timeout, so 5000 gives five seconds to each.
			requestTimeout = milliseconds;
			// set the connection manager timeout for the http client.
			ConnManagerParams.setTimeout(getHttpParams(), milliseconds);
			// set the connection timeout and socket timeout parameters
			HttpConnectionParams.setConnectionTimeout(getHttpParams(),
					milliseconds);
			HttpConnectionParams.setSoTimeout(getHttpParams(), milliseconds);
		}

		/**
		 * Runs the http request on the thread pool where supported.
		 */
		public void executeFromThreadPool(Object... params) {
			// executeOnExecutor is used from Honeycomb on; older devices fall back to execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			else
				execute(params);
		}
		/**
		 * Only logs. Pairs go into a JSONObject, so a repeated name shows only its last value, and
		 * any error is printed and swallowed.
		 */
		private void printNameValuePair(List<NameValuePair> nameValuePair)
		{
	    	try {
	    		JSONObject jsonObject = new JSONObject();

	    		if(nameValuePair != null)
	    		{
	    			for (NameValuePair nvp : nameValuePair) {
	    				jsonObject.put(nvp.getName(), nvp.getValue());
	    			}
	    		}
	    		if (!TextUtils.isEmpty(jsonObject.toString()))
	    			MyBugfender.Log
	    					.d(TAG,
	    							"Request Parameters : " + jsonObject.toString());
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	  /**
	   * Copies each byte into one char with no charset decoding, so bytes 0x4F 0x4B give "OK".
	   * Null, empty or non-byte[] input returns "".
	   */
	  public static final String ByteToString(Object requestParametersResponse)
	  {
		  if(requestParametersResponse != null)
		  {
	  		try{
	  		byte[] requestParameters = (byte[])requestParametersResponse;
	  		if(requestParameters != null && requestParameters.length > 0)
	  		{
	  			StringBuilder s = new StringBuilder(requestParameters.length);
	  			 for(int i = 0; i < requestParameters.length;i++) {
	  			        s.append((char) requestParameters[i]);
	  			    }
	  		    return s.toString();
	  		}
	        } catch(Exception e) {
	            e.printStackTrace();
	        }
	    }
	    return "";
	  }
		@Override
		protected Object doInBackground(Object... params) {
			Object uploaderResponse = null;
			try {
				// Applies the two-minute default when setConnectionTimeout was never called. This
				// also creates httpParams before the calls below use it.
				if (requestTimeout == 0) {
					/**
					 * If hasn't set time out then we are setting default time
					 * out.
					 */
					setConnectionTimeout(defaultConnectionTimeout);
				}
				// With no upload file, the arguments decide: params[0] is the URL, and a second
				// argument chooses a binary post (byte[]) or a form post.
				if (fileData == null) {
					if(params.length > 1)
					{
						if(params[1] instanceof byte[])
						{
							MyBugfender.Log.d(TAG, "Request URI : " + (String) params[0]);
							MyBugfender.Log.d(TAG, "Request Parameters : " +  HttpTask.ByteToString((byte[])params[1]));
							uploaderResponse = HttpHelper.postBinary((String) params[0], (byte[])params[1], httpParams,
									this);
							
						}
						else
						{
							  MyBugfender.Log.d(TAG,	"Request URI : " + (String) params[0]);
				    		  printNameValuePair((List<NameValuePair>) params[1]);
				 	    	  // A form post expects params[1] as a NameValuePair list or null and
				 	    	  // params[2] as a String. With only two arguments, the index error
				 	    	  // lands in the catch.
				 	    	  uploaderResponse = HttpHelper.post((String) params[0], params[1] != null ? (List<NameValuePair>) params[1] : null, (String) params[2], httpParams,
									  this);
						}
					}
					else
					{
					  MyBugfender.Log.d(TAG,	"Request URI : " + (String) params[0]);
					  MyBugfender.Log.d(TAG,	"Request Parameters : " + httpParams.toString());
					 	      // A single argument sends params[0] through getUrlResponse.
					 	      uploaderResponse = HttpHelper.getUrlResponse((String) params[0],
				    		  httpParams, this);
					}
				} else {
		    		  // With a file set, the url and parameters fields from the setters are used
		    		  // and the execute arguments are ignored.
		    		  MyBugfender.Log.d(TAG,	"Request URI : " + url);
		    		  printNameValuePair(parameters);
		    		  
					uploaderResponse = HttpHelper.postFile(url
							,
							parameters, httpParams, fileName, fileData, this);
				}
			} catch (Exception e) {
				// Errors reach the callback instead of being thrown, and the run returns null.
				callBack.onException(e);
			}
			return uploaderResponse;

		}
	}
