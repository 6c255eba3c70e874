package com.melretia.utility;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.melretia.activity.R;
import com.prinerex.FontUtils;

public class MyWebView {

	private final static String TAG = "Webview";
	
	/**
	 * A local asset page that is loaded instead of content when there is no network or a load
	 * fails.
	 */
	private final static String BLANK_PAGE_PATH = "file:///android_asset/connectivity_error.htm"; // Blank Page
	
	public final static String POST_ENCODING_TYPE = "BASE64";

	private final static class SSL_MESSAGE {
		private final static String TITLE = "SSL Certificate Error";
	}

	/**
	 * Prefixes that Callback tests links against; the "o" forms mark links to open outside the app
	 * once their first character is dropped.
	 */
	private final class OverrideUrlFilter {
		private final static String HTTP = "http://";
		private final static String HTTPS = "https://";

		private final static String RELOAD = "reload://";

		private final static String OHTTP = "ohttp://";
		private final static String OHTTPS = "ohttps://";
	}

	/**
	 * Set by every OpenPage call; decides whether plain http(s) links load in this WebView or go
	 * to another app.
	 */
	private boolean OpenInApp = false;
	private Context context = null;
	private ProgressBar loadingProgressBar = null;
	private WebView mWebView = null;
	private LinearLayout llay_webview_container = null;
	private String URL_TEXT = null;
	private boolean IsURL = false;
	private byte[] PostData = null;

	@SuppressWarnings("deprecation")
	public MyWebView(Context context, ProgressBar loadingProgressBar, LinearLayout llay_webview_container) {
		this.context = context;
		this.loadingProgressBar = loadingProgressBar;
		this.llay_webview_container = llay_webview_container;

		if ((context != null) && (loadingProgressBar != null) && (llay_webview_container != null)) {
			CookieSyncManager.createInstance(context);
			CookieSyncManager.getInstance().startSync();
			initWebView();
		}

	}

	@TargetApi(16)
	public synchronized void setProgressBarColor(int drawable) {
		try {
			if (loadingProgressBar != null) {
				float r = 5;
				RoundRectShape rr = new RoundRectShape(new float[] { r, r, r, r, r, r, r, r }, null, null);

				ShapeDrawable pgDrawable = new ShapeDrawable(rr);
				pgDrawable.getPaint().setColor(drawable);

				ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
				loadingProgressBar.setProgressDrawable(progress);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					loadingProgressBar.setBackground(context.getResources().getDrawable(android.R.drawable.progress_horizontal));
				} else {
					loadingProgressBar.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.progress_horizontal));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void setCacheSettings() {
		try {
			// With the app cache off and LOAD_NO_CACHE, every load goes to the network.
			mWebView.getSettings().setAppCacheEnabled(false);
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private synchronized void initWebView() {
		try {
			mWebView = new WebView(context);
			mWebView.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			llay_webview_container.addView(mWebView);

			//Enable Zoom
			mWebView.getSettings().setBuiltInZoomControls(true);
			// Pinch zoom is on but the on-screen zoom buttons are hidden.
			mWebView.getSettings().setDisplayZoomControls(false);
			mWebView.getSettings().setSupportZoom(true);

			mWebView.setWebViewClient(new Callback());

			setCacheSettings();

			mWebView.getSettings().setLoadsImagesAutomatically(true);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);

			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);

					loadingProgressBar.setProgress(newProgress);
					// The bar hides at exactly 100 and shows for any lower value, so it reappears
					// at the start of each new load.
					if (newProgress == 100) {
						loadingProgressBar.setVisibility(View.GONE);
					} else {
						loadingProgressBar.setVisibility(View.VISIBLE);
					}
				}
			});

			mWebView.requestFocus(View.FOCUS_DOWN);
			// Focus is requested again on each down and up touch so that the WebView holds focus
			// for input in the page; returning false lets the WebView still handle the touch
			// itself.
			mWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View mView, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						try {
							if (!mView.hasFocus()) {
								mView.requestFocus();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					return false;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public synchronized void OpenPage(boolean openInApp, String URL_TEXT, boolean IsURL, byte[] PostData) {
		try {

			
			OpenInApp = openInApp;
			
			if(mWebView != null){
			
				this.URL_TEXT = URL_TEXT;
				this.IsURL = IsURL;
				this.PostData = PostData;
	
				if (!TextUtils.isEmpty(URL_TEXT)) {
					if (IsURL == true) {
						if (PostData == null) {
							mWebView.loadUrl(URL_TEXT);
						} else {
							mWebView.postUrl(URL_TEXT, PostData);
						}
					} else {
						mWebView.loadDataWithBaseURL(null, URL_TEXT, "text/html", "UTF-8", null);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void onPause() {
		if (mWebView != null) {
			// sync() on pause flushes cookies to storage, and startSync() on resume restarts
			// background syncing.
			CookieSyncManager.getInstance().sync();
		}
	}

	public synchronized void onResume() {
		if (mWebView != null) {
			CookieSyncManager.getInstance().startSync();
		}
	}

	public synchronized void onDestroy() {
		if (mWebView != null) {

			try {
				// The destroy call is posted to run after the zoom-controls timeout rather than at
				// once. new Handler() needs a thread with a Looper, such as the main thread;
				// without one, the exception is caught here and the view is not destroyed.
				long timeout = ViewConfiguration.getZoomControlsTimeout();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mWebView != null) {
							mWebView.destroy();
						}
					}
				}, timeout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class Callback extends WebViewClient {

		@Override
		public synchronized boolean shouldOverrideUrlLoading(WebView webview, String url) {

			MyBugfender.Log.d(TAG, "shouldOverrideUrlLoading");
			boolean returnValue = false;
			try {
				MyBugfender.Log.d(TAG, "URL = " + url);
				if (url.startsWith(OverrideUrlFilter.HTTP) || url.startsWith(OverrideUrlFilter.HTTPS)) {
					returnValue = false;
					if (OpenInApp == true) {
						if (CommonUtils.CheckNetworkNoMessage(context) == true) {
							webview.loadUrl(url);
						} else {
							webview.loadUrl(BLANK_PAGE_PATH);
						}
					} else {
						// TO OPEN IN DEFAULT BROWSER
						returnValue = true;
						context.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));

					}
				} else if (url.startsWith(OverrideUrlFilter.OHTTP) || url.startsWith(OverrideUrlFilter.OHTTPS)) {
					// TO OPEN IN DEFAULT BROWSER

					returnValue = true;
					String ourl = url.substring(1, url.length());
					Intent intent = Intent.parseUri(ourl, Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					context.startActivity(intent);
				} else if (url.startsWith(OverrideUrlFilter.RELOAD)) {
					/**
					 * "reload://" START
					 */
					returnValue = true;
					// Replays the last OpenPage call, including any POST body.
					OpenPage(OpenInApp, URL_TEXT, IsURL, PostData);
					/**
					 * "reload://" END
					 */

				} else {
					// TO OPEN IN DEFAULT BROWSER
					returnValue = true;
					// Any other scheme, such as mailto: or tel:, is handed to another app with the
					// same browsable-only limits.
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					context.startActivity(intent);
				}
			} catch (Exception e) {
				// Errors such as a URI that cannot be parsed or no app to handle the intent are
				// printed, and true still stops the WebView from loading the link.
				e.printStackTrace();
				returnValue = true;
			}

			return returnValue;
		}

		@Override
		public synchronized void onPageFinished(WebView webview, String url) {
			MyBugfender.Log.d(TAG, "onPageFinished");
			super.onPageFinished(webview, url);
		}

		@Override
		public synchronized void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {

			MyBugfender.Log.e(TAG, "onReceivedSslError");

			try {
				AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Theme_MyAlertDialog).create();
				alertDialog.setTitle(FontUtils.getSpannableFont(context, SSL_MESSAGE.TITLE, "Roboto_Medium.ttf"));

				String Message = "Certificate error.";

				// Error codes not listed keep the general "Certificate error." text;
				// SSL_DATE_INVALID and SSL_NOTYETVALID share the same message.
				switch (error.getPrimaryError()) {
				case SslError.SSL_DATE_INVALID:
					Message = "Certificate is not yet valid.";
					break;
				case SslError.SSL_EXPIRED:
					Message = "Certificate has expired.";
					break;
				case SslError.SSL_IDMISMATCH:
					Message = "Certificate ID is mismatched.";
					break;
				case SslError.SSL_UNTRUSTED:
					Message = "Certificate is untrusted.";
					break;
				case SslError.SSL_NOTYETVALID:
					Message = "Certificate is not yet valid.";
					break;
				}
				Message = Message + " Do you want to continue anyway?";

				alertDialog.setMessage(FontUtils.getSpannableFont(context, Message, "Roboto_Regular.ttf"));
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setIcon(R.drawable.ic_error);

				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, FontUtils.getSpannableFont(context, context.getString(R.string.alert_YES), "Roboto_Regular.ttf"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						handler.proceed();
						view.reload();
					}
				});

				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, FontUtils.getSpannableFont(context, context.getString(R.string.alert_NO), "Roboto_Regular.ttf"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						handler.cancel();
						((Activity) context).finish();
					}
				});

				// The dialog is not shown over an Activity that is already finishing.
				if (!((Activity) context).isFinishing()) {
					alertDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if (view.canGoBack()) {
						view.goBack();
					} else {
						view.loadUrl(BLANK_PAGE_PATH);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public synchronized void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			MyBugfender.Log.e(TAG, "onReceivedError");

			try {

				if (view.canGoBack()) {
					view.goBack();
				} else {
					view.loadUrl(BLANK_PAGE_PATH);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
