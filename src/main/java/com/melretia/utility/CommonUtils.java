/*
 * Provides static helpers for an Android app: plain HTTP GET and POST through OkHttp that return
 * the response text, connectivity checks that warn with a toast or a timed popup label, intents
 * for dialing, SMS, mail and sharing, file copying and writing, bitmap scaling, tinting, view
 * measurement, and input validation. Most helpers catch their own exceptions and report failure as
 * false, null or an empty string instead of throwing. Most static helpers are synchronized on the
 * class object, so they wait on one another across threads, while the two HTTP methods lock the
 * instance they are called on. The toast and popup helpers are reached both directly and through
 * the network and storage checks.
 */
package com.melretia.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.bugfender.MyBugfender;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.activity.R;
import com.prinerex.FontUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * Final and has no declared constructor, so it gets the default public one; the two HTTP methods
 * are instance methods and need an instance, while everything else is called statically.
 */
public final class CommonUtils {

	/**
	 * Log tag holding the fully qualified class name, used for all debug and error logs here.
	 */
	private static final String TAG = CommonUtils.class.getName();

	/**
	 * Timeouts in seconds, applied to connect, read and write on every client that the two HTTP
	 * methods build.
	 */
	private static final int TIMEOUTCONNECTION = 90, TIMEOUTREAD = 90,
			TIMEOUTWRITE = 90;

	/**
	 * Renders a request body as UTF-8 text only so it can be logged: the body is written into an
	 * okio Buffer that is then read back. Any failure returns a fixed marker string instead of
	 * throwing, so logging never stops the request.
	 */
	private static final synchronized String BodyToString(
			final RequestBody request) {
		try {
			final Buffer buffer = new Buffer();
			request.writeTo(buffer);
			return buffer.readUtf8();
		} catch (final Exception e) {
			e.printStackTrace();
			return "did not work";
		}
	}

	/**
	 * Builds the client from the given builder. If the first build throws, it calls build once
	 * more on the same builder and returns that result, so the second failure reaches the caller's
	 * catch.
	 */
	@SuppressLint("TrulyRandom")
	private static OkHttpClient getUnsafeOkHttpClient(OkHttpClient.Builder builder) {
		// Only the HTTPS branch of the two HTTP methods comes here; the other branch calls build
		// directly.
		OkHttpClient okHttpClient = null;
		try {
			okHttpClient = builder.build();
		} catch (Exception e) {
			e.printStackTrace();
			okHttpClient = builder.build();
		}
		return okHttpClient;
	}

	/**
	 * Sends a request to URI and returns the whole response body as a string, or null when the
	 * call fails or has no body. Each call builds its own client with the 90-second timeouts. A
	 * null formBody leaves the builder without a post, so OkHttp sends a GET.
	 */
	public synchronized String OKHTTP_PostConnection(final String URI,
													 final RequestBody formBody) {
		MyBugfender.Log.d(TAG, "Request URI : " + URI);

		String Result = null;
		try {
			OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

			okHttpClientBuilder.connectTimeout(TIMEOUTCONNECTION, TimeUnit.SECONDS);
			okHttpClientBuilder.readTimeout(TIMEOUTREAD, TimeUnit.SECONDS);
			okHttpClientBuilder.writeTimeout(TIMEOUTWRITE, TimeUnit.SECONDS);

			OkHttpClient client = null;
			// The scheme decides which of the two client-building paths is used; both take the
			// same timeout settings.
			if (URLUtil.isHttpsUrl(URI)) {

				client = getUnsafeOkHttpClient(okHttpClientBuilder);

			} else {

				client = okHttpClientBuilder.build();

			}

			final Request.Builder builder = new Request.Builder();
			builder.url(URI);
			if (formBody != null) {
				// Logs the parameters before posting; BodyToString writes the body once just for
				// this log line.
				MyBugfender.Log.d(TAG,
						"Request Parameters : " + BodyToString(formBody));
				builder.post(formBody);
			}
			final Request request = builder.build();
			final Call call = client.newCall(request);
			// execute blocks the current thread until the response arrives or a timeout fires, so
			// this must not run on the main thread.
			final Response response = call.execute();
			if (response != null && response.body() != null) {
				// string() reads the body to the end; the explicit close then releases the
				// connection.
				Result = response.body().string();
				response.body().close();
			}
			// The call has already finished here; cancelling only makes sure nothing of it stays
			// active. Any exception above skips this and leaves Result null.
			if (call != null && !call.isCanceled()) {
				call.cancel();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// Logged in every case, so a null here in the logs marks a failed or empty call.
		MyBugfender.Log.d(TAG, "Response : " + Result);

		return Result;
	}

	/**
	 * Same flow as the POST method with no body: fresh client, timeouts, blocking execute, body
	 * read into a string, null on failure.
	 */
	public synchronized String OKHTTP_GetConnection(final String URI) {
		MyBugfender.Log.d(TAG, "Request URI : " + URI);

		String Result = null;
		try {
			OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

			okHttpClientBuilder.connectTimeout(TIMEOUTCONNECTION, TimeUnit.SECONDS);
			okHttpClientBuilder.readTimeout(TIMEOUTREAD, TimeUnit.SECONDS);
			okHttpClientBuilder.writeTimeout(TIMEOUTWRITE, TimeUnit.SECONDS);

			OkHttpClient client = null;
			if (URLUtil.isHttpsUrl(URI)) {

				client = getUnsafeOkHttpClient(okHttpClientBuilder);

			} else {
				client = okHttpClientBuilder.build();
			}

			final Request.Builder builder = new Request.Builder();
			builder.url(URI);

			final Request request = builder.build();
			final Call call = client.newCall(request);
			final Response response = call.execute();
			if (response != null && response.body() != null) {
				Result = response.body().string();
				response.body().close();
			}
			if (call != null && !call.isCanceled()) {
				call.cancel();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		MyBugfender.Log.d(TAG, "Response : " + Result);

		return Result;
	}

	/**
	 * Returns true when an active network is connected. Otherwise it shows a long toast near the
	 * top and returns false; an empty or null message falls back to the network_not_available
	 * string. Any exception, such as a null context, also gives false without a toast.
	 */
	public static final synchronized boolean CheckNetwork(Context context,
														  String message) {
		try {
			final ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo netinfo = connectivity.getActiveNetworkInfo();
			if (netinfo != null && netinfo.isConnected()) {
				return true;
			} else if (TextUtils.isEmpty(message)) {
				ShowToast(context, context.getString(R.string.network_not_available), Toast.LENGTH_LONG,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						context.getResources().getDimension(R.dimen.yOffset));
			} else {
				ShowToast(context, message, Toast.LENGTH_LONG,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						context.getResources().getDimension(R.dimen.yOffset));
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Connectivity check that reports an offline state through ShowPopup on the given label
	 * instead of a toast; delayMillis is how long the label stays visible.
	 */
	public static final synchronized boolean CheckNetworkPopup(Activity activity, TextView txt_popup,
			String message, int delayMillis) {
		try {
			final ConnectivityManager connectivity = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo netinfo = connectivity.getActiveNetworkInfo();
			if (netinfo != null && netinfo.isConnected()) {
				return true;
			} else {
				ShowPopup(activity, txt_popup, message, delayMillis);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Shows message in txt_popup and hides it again after delayMillis. The font is set before the
	 * null checks, so txt_popup must not be null. An empty message or null activity returns before
	 * anything is shown or scheduled.
	 */
	public static final synchronized void ShowPopup(final Activity activity, final TextView txt_popup,
			String message, final  int delayMillis) {
		txt_popup.setTypeface(FontUtils.getFont(activity, "Roboto_Regular.ttf"));
		if (TextUtils.isEmpty(message) || activity == null) {
			return;
		}
		if (!activity.isFinishing() && txt_popup != null) {
			txt_popup.setText(message);
			// When the label is already showing, only its text changes and no second hide is
			// scheduled, so the earlier timer still hides it on its original schedule.
			if (txt_popup.getVisibility() == View.VISIBLE) {
				return;
			}
			txt_popup.setVisibility(View.VISIBLE);
		}

		// Reached even when the activity is finishing, so a hide is still posted. new Handler()
		// binds to the calling thread's Looper, so this must be called from a thread that has one,
		// normally the main thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Checked again when the timer fires, because the activity may have started
				// finishing during the delay.
				if (activity != null && !activity.isFinishing()
						&& txt_popup != null) {
					txt_popup.setVisibility(View.GONE);
				}
			}

		}, delayMillis);
	}

	/**
	 * Same connectivity test as CheckNetwork but silent: true only for a connected active network,
	 * false otherwise or on any exception.
	 */
	public static final synchronized boolean CheckNetworkNoMessage(
			Context context) {
		try {
			final ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo netinfo = connectivity.getActiveNetworkInfo();
			if (netinfo != null && netinfo.isConnected()) {
				return true;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Opens the dialer with the trimmed number filled in; ACTION_DIAL does not place the call
	 * itself. A null number fails in trim and is only logged.
	 */
	public static final synchronized void Call(Context context, String number) {
		try {

			final Intent mIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + number.trim()));
			// NEW_TASK lets a non-Activity context, such as the application context, start the
			// activity.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens an SMS composer for phone_number through an sms: URI built by Uri.fromParts, which
	 * encodes the number part.
	 */
	public static final synchronized void SMS(Context context,
			String phone_number) {
		try {
			final Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts(
					"sms", phone_number, null));
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends an ACTION_SEND through a chooser titled with the send_mail string. EXTRA_EMAIL expects
	 * an array, so a single address is wrapped in one; the attachment stream is added only when
	 * mUri is not null.
	 */
	public static final synchronized void Mail(Context context, String emailid,
			String subject, String bodytext, Uri mUri) {
		try {
			final Intent mIntent = new Intent(Intent.ACTION_SEND);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.setType("text/html");
			if (emailid != null) {
				final String[] emailid_array = { emailid };
				mIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						emailid_array);
			}
			mIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			mIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodytext);
			if (mUri != null)
				mIntent.putExtra(android.content.Intent.EXTRA_STREAM, mUri);
			final Intent chooserIntent = Intent.createChooser(mIntent,
					context.getString(R.string.send_mail));
			chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(chooserIntent);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies a raw resource byte by byte to the path to, replacing any file there. Both streams
	 * are closed in nested finally blocks, the output first, so each is closed even when a read or
	 * write throws. Returns true only when the whole copy finished.
	 */
	public static final synchronized boolean copyFromResource(Context mContext,
			int resId, String to) {
		try {
			MyBugfender.Log.d(TAG, "resId :" + resId);
			MyBugfender.Log.d(TAG, "to :" + to);
			final InputStream is = mContext.getResources().openRawResource(resId);
			try {
				final OutputStream os = new FileOutputStream(to);
				try {
					final byte[] buffer = new byte[1024];
					int byteread;
					while ((byteread = is.read(buffer)) != -1) {
						os.write(buffer, 0, byteread);
					}
					os.flush();
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}
			return true;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/* #Sharing Text */
	public static final synchronized void ShareText(Context mContext,
			String Message, String DialogTitle) {
		// Shares Message as plain text through a chooser titled DialogTitle; NEW_TASK is set on
		// both intents so a non-Activity context can start it.
		try {

			final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, Message);
			final Intent newintent = Intent
					.createChooser(intent, DialogTitle);
			newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(newintent);

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole stream as UTF-8 lines, appending a newline after every line, the last one
	 * included, so line endings come out as single newlines; for example "a\r\nb" becomes
	 * "a\nb\n". A null stream gives null and an empty one gives "". The stream is closed only when
	 * reading succeeds.
	 */
	public static final synchronized String InputStreamToString(
			InputStream inputStream) {
		String Result = null;
		try {
			if (inputStream != null) {
				// The 8-character buffer only sets the reader's starting buffer size; the result
				// is the same with any size.
				final BufferedReader mBufferedReader = new BufferedReader(
						new InputStreamReader(inputStream,
								Charset.forName("UTF-8")), 8);
				final StringBuilder mStringBuilder = new StringBuilder();
				String Line = null;
				while ((Line = mBufferedReader.readLine()) != null) {
					mStringBuilder.append(Line + "\n");
				}
				Result = mStringBuilder.toString();
				inputStream.close();
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return Result;
	}

	/**
	 * Writes Text to FilePath, replacing any existing file, using the platform default charset of
	 * OutputStreamWriter. Returns false on any exception, including a null path or text.
	 */
	public static final synchronized boolean WriteString(final String FilePath,
			final String Text) {
		try {
			final File mFile = new File(FilePath);
			final FileOutputStream mFileOutputStream = new FileOutputStream(
					mFile);
			try {
				final OutputStreamWriter mOutputStreamWriter = new OutputStreamWriter(
						mFileOutputStream);
				mOutputStreamWriter.write(Text);
				mOutputStreamWriter.flush();
				// Closing the writer also closes the file stream; the close in finally covers a
				// failed write.
				mOutputStreamWriter.close();
			} finally {
				mFileOutputStream.close();
			}
			MyBugfender.Log.d(TAG, "File Store Sucessfully.");
			return true;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes the bytes to FilePath, deleting any existing file first. A null array or path returns
	 * false without touching the disk. An empty array creates an empty file and returns true.
	 */
	public static final synchronized boolean WriteFile(final String FilePath,
			final byte[] data) {
		try {
			if (data != null && FilePath != null) {
				final File mFile = new File(FilePath);
				if (mFile.exists()) {
					mFile.delete();
				}
				final FileOutputStream mFileOutputStream = new FileOutputStream(
						mFile);
				mFileOutputStream.write(data, 0, data.length);
				mFileOutputStream.flush();
				mFileOutputStream.close();
				MyBugfender.Log.d(TAG, "File Store Sucessfully.");
				return true;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes the bytes to a content URI through the ContentResolver. If openOutputStream returns
	 * null, the write throws and the method returns false.
	 */
	public static final synchronized boolean WriteFile(Context context,
			final Uri saveUri, final byte[] data) {
		try {
			if (data != null && saveUri != null) {
						final OutputStream outputStream = context.getContentResolver().openOutputStream(
								saveUri);
						outputStream.write(data, 0, data.length);
						outputStream.flush();
						outputStream.close();
					MyBugfender.Log.d(TAG, "File Store Sucessfully.");
					return true;

			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true when external storage is mounted; otherwise shows the sdcard_not_available
	 * toast and returns false.
	 */
	public static final synchronized boolean MemoryCardCheck(Context context) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			ShowToast(context, context.getString(R.string.sdcard_not_available), Toast.LENGTH_LONG,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					context.getResources().getDimension(R.dimen.yOffset));
			return false;
		}
		return true;
	}

	/**
	 * Same mounted test with no toast; used by the external-file helpers below.
	 */
	public static final synchronized boolean MemoryCardCheck() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Sends targetedShare to the first activity that resolves filterIntent, through a chooser
	 * titled title. The loop breaks after one entry, so the chooser gets exactly one target and an
	 * empty EXTRA_INITIAL_INTENTS array. Returns false when nothing resolves or an exception
	 * occurs.
	 */
	public static final synchronized boolean SingleIntentFilter(
			final Context context, final Intent filterIntent,
			Intent targetedShare, String title) {
		try {
			final List<Intent> targetedShareIntents = new ArrayList<Intent>();
			final List<ResolveInfo> resInfo = context.getPackageManager()
					.queryIntentActivities(filterIntent, 0);
			if (!resInfo.isEmpty()) {
				for (final ResolveInfo info : resInfo) {
					// Each target is a clone, so the caller's intent does not get this package and
					// component set on it.
					targetedShare = (Intent) targetedShare.clone();
					targetedShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShare.setComponent(new ComponentName(
							info.activityInfo.packageName, info.activityInfo.name));
					targetedShareIntents.add(targetedShare);
					break;
				}
				if (targetedShareIntents.size() > 0) {
					final Intent chooserIntent = Intent.createChooser(
							targetedShareIntents.remove(0), title);
					chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
							targetedShareIntents
									.toArray(new Parcelable[targetedShareIntents
											.size()]));
					context.startActivity(chooserIntent);
					MyBugfender.Log.d(TAG, "SingleIntentFilter Return TRUE");
					return true;
				}
				MyBugfender.Log.d(TAG, "targetedShareIntents Size = "
						+ targetedShareIntents.size());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		MyBugfender.Log.d(TAG, "SingleIntentFilter Return FALSE");
		return false;
	}

	/**
	 * Like SingleIntentFilter but keeps every resolved activity: the first clone becomes the
	 * chooser's main intent and the rest go into EXTRA_INITIAL_INTENTS. With three matches, for
	 * example, the chooser wraps the first and carries the other two.
	 */
	public static final synchronized boolean MultiIntentFilter(
			final Context context, final Intent filterIntent,
			Intent targetedShare, String title) {
		try {

			final List<Intent> targetedShareIntents = new ArrayList<Intent>();
			final List<ResolveInfo> resInfo = context.getPackageManager()
					.queryIntentActivities(filterIntent, 0);
			if (!resInfo.isEmpty()) {
				for (final ResolveInfo info : resInfo) {
					targetedShare = (Intent) targetedShare.clone();
					targetedShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					targetedShare.setComponent(new ComponentName(
							info.activityInfo.packageName, info.activityInfo.name));
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}
				if (targetedShareIntents.size() > 0) {
					// remove(0) takes the first intent out before the array is made, so it is not
					// listed twice.
					final Intent chooserIntent = Intent.createChooser(
							targetedShareIntents.remove(0), title);
					chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
							targetedShareIntents
									.toArray(new Parcelable[targetedShareIntents
											.size()]));
					context.startActivity(chooserIntent);
					MyBugfender.Log.d(TAG, "MultiIntentFilter Return TRUE");
					return true;
				}
				MyBugfender.Log.d(TAG, "targetedShareIntents Size = "
						+ targetedShareIntents.size());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		MyBugfender.Log.d(TAG, "MultiIntentFilter Return FALSE");
		return false;
	}

	/**
	 * Copies source to dest in 1 KB chunks and returns true only when the loop completed.
	 * Exceptions from the copy or from closing are logged and leave status as it was, so a failure
	 * while closing after a full copy still returns true. This method is not synchronized.
	 */
	public static boolean copyFileUsingStream(File source, File dest) {
		InputStream is = null;
		OutputStream os = null;
		boolean status = false;
		try {
			is = new FileInputStream(source);
			os = new FileOutputStream(dest);
			final byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of file, which fails the > 0 test and ends the loop.
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			status = true;
		} catch (final Exception e) {
			MyBugfender.Log.e(TAG,e);
		} finally {
			try {
				is.close();
				os.close();
			} catch (final Exception e) {
				MyBugfender.Log.e(TAG,e);
			}
		}
		return status;
	}

	/* get ExternalStorage files */
	public static final synchronized String getExternalStoragePrivateFilePath(
			final Context context, final String FileName) {
		// Builds the absolute path of FileName inside the app's external files directory. Returns
		// "" when that directory is unavailable, storage is not mounted, or an error occurs, so
		// callers must check for an empty result.
		try {

			final File ExternalFilesDir = context.getExternalFilesDir(null);
			if (ExternalFilesDir != null && MemoryCardCheck()) {
				final File mFile = new File(ExternalFilesDir, FileName);
				if (mFile != null) {
					return mFile.getAbsoluteFile().toString();
				}
			}

		} catch (final OutOfMemoryError e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/* Create ExternalStorage file */
	public static final synchronized boolean createExternalStorageFile(
			InputStream is, File FilePath) {
		// Copies the stream into FilePath when external storage is mounted, deleting any existing
		// file first. The stream is closed here only when a copy is attempted; in the early-return
		// cases the caller still owns it.
		try {
			if (MemoryCardCheck()) {
				if (FilePath != null) {
					if (FilePath.exists()) {
						FilePath.delete();
					}
					if (is != null) {
						final OutputStream os = new FileOutputStream(FilePath);
						try {
							int count;
							final byte[] databuffer = new byte[1024];
							while ((count = is.read(databuffer)) != -1) {
								os.write(databuffer, 0, count);
							}
							os.flush();
						} finally {
							try {
								os.close();
							} finally {
								is.close();
							}
						}
						// A zero-length result counts as a failure: the empty file is removed and
						// the method falls through to return false.
						if (FilePath.length() > 0) {
							MyBugfender.Log.d(TAG, "Image File Download Successfully.");
							return true;
						} else {
							if (FilePath.exists()) {
								FilePath.delete();
							}
							MyBugfender.Log.d(TAG, "Image delete due to empty byte.");
						}
					}
				}
			}
		} catch (final OutOfMemoryError e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		MyBugfender.Log.d(TAG, "Image File Not Download.");
		return false;
	}

	/* Delete ExternalStorageFile */
	public static final synchronized boolean deleteExternalStoragePrivateFilePath(
			final Context context, final String FileName) {
		// Deletes FileName from the app's external files directory. Returns true only when the
		// file existed and delete succeeded; a missing file, unmounted storage or an error gives
		// false.
		boolean isdelete = false;
		try {
			final File ExternalFilesDir = context.getExternalFilesDir(null);
			if (ExternalFilesDir != null && MemoryCardCheck()) {
				final File mFile = new File(ExternalFilesDir, FileName);
				if (mFile != null && mFile.exists()) {
					isdelete = mFile.delete();
				}
			}
		} catch (final OutOfMemoryError e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (isdelete) {
			MyBugfender.Log.d(TAG, String.format("Delete %s Successfully.", "" + FileName));
		}
		return isdelete;
	}

	/* Get in MD5 Format */
	public static final synchronized String getHashValue_MD5(final String data) {
		// Hashes the text with MD5 over its bytes in the default charset and returns the digest as
		// lowercase hex, two characters per byte, 32 in all. A null argument fails inside the try
		// and yields "".
		final StringBuffer hexString = new StringBuffer();
		try {
			final MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data.getBytes());
			final byte byteData[] = md.digest();
			final StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				sb.append(Integer
						.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}
			for (int i = 0; i < byteData.length; i++) {
				String hex = Integer.toHexString(0xff & byteData[i]);
				// toHexString drops the leading zero, so a byte of 0x0A would give "a"; padding
				// makes it "0a" and keeps each byte at two characters.
				if (hex.length() == 1) {
					hexString.append('0');
				}
				hexString.append(hex);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return hexString.toString();
	}

	public static final synchronized void ShowToast(final Context context,
			final String text, final int duration, final int gravity,
			final float yOffset) {
		// The text is passed through FontUtils with the Roboto_Regular font name before it becomes
		// the toast content.
		final Toast mToast = Toast.makeText(context,
				FontUtils.getSpannableFont(context, text, "Roboto_Regular.ttf"),
				duration);
		// Only offsets above 1 pixel move the toast; 0 or 1 keeps the system's default placement
		// and ignores gravity.
		if (yOffset > 1) {
			mToast.setGravity(gravity, 0, (int) yOffset);
		}
		mToast.show();
	}

	/**
	 * Decodes a drawable resource and scales it to fit inside Width by Height while keeping its
	 * aspect ratio. For a 400x400 image with a 200x100 box, the ratio is min(0.5, 0.25) = 0.25,
	 * which gives 100x100. The box can also enlarge an image when both ratios exceed 1.
	 */
	public static final synchronized Bitmap DecodeResourceGetBitmap(
			final int image_id, final Context context, final int Width,
			final int Height, final int defaultimage) {

		Bitmap original_bitmap = null;
		try {
			original_bitmap = BitmapFactory.decodeResource(
					context.getResources(), image_id, null);

			final float ratio = Math.min(
					(float) Width / original_bitmap.getWidth(),
					(float) Height / original_bitmap.getHeight());
			final int image_width = Math.round(original_bitmap.getWidth()
					* ratio);
			final int image_height = Math.round(original_bitmap.getHeight()
					* ratio);
			final Bitmap scaled_bitmap = Bitmap.createScaledBitmap(original_bitmap, image_width,
					image_height, true);
			// createScaledBitmap can return the same object when the size does not change;
			// clearing the reference stops the finally block from recycling the bitmap that is
			// returned.
			if (scaled_bitmap == original_bitmap) {
				original_bitmap = null;
			}
			return scaled_bitmap;
		} catch (final OutOfMemoryError e) {
			e.printStackTrace();
			// On any failure it tries again with defaultimage at the same box size. A failing
			// defaultimage returns null.
			if (image_id == defaultimage) {
				// Stops the fallback when the default image itself failed, so the retry recurses
				// at most once.
				return null;
			}
			return DecodeResourceGetBitmap(defaultimage, context, Width, Height,
					defaultimage);
		} catch (final Exception e) {
			e.printStackTrace();
			if (image_id == defaultimage) {
				return null;
			}
			return DecodeResourceGetBitmap(defaultimage, context, Width, Height,
					defaultimage);
		} finally {
			// Runs after every return path and frees the unscaled bitmap once the scaled copy
			// exists or the decode has failed.
			if (original_bitmap != null && !original_bitmap.isRecycled()) {
				original_bitmap.recycle();
			}
		}
	}

	/**
	 * Finds the largest power of two that still leaves both halved dimensions above the requested
	 * size. For 2000x1500 with a 500x500 request: halves are 1000 and 750, 1000>500 and 750>500
	 * give 2, then 500>500 fails, so 2 is returned. Images already within the request get 1. The
	 * options must already hold the bounds in outWidth and outHeight.
	 */
	public static final synchronized int calculateInSampleSize(

			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	public static final synchronized int getToolbarHeight(final Context context) {
		final TypedArray styledAttributes = context.getTheme()
				.obtainStyledAttributes(
						new int[] { R.attr.actionBarSize });
		// Uses the app-level actionBarSize attribute and falls back to 0 when the theme does not
		// define it; the typed array is recycled after the read as the API requires.
		int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();
		return toolbarHeight;
	}

	@SuppressLint("NewApi")
	public static final synchronized Drawable getColoredIcon(final Resources resources,
			final int resourcesId, final int color) {
		// Returns a tinted copy of a drawable resource, or null if loading throws. On Lollipop and
		// later the two-argument getDrawable is used with no theme; older versions use the
		// single-argument form.
		Drawable wrapped = null;
		try {
			final Drawable arrowDrawable;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				arrowDrawable = resources.getDrawable(resourcesId, null);
			} else {
				arrowDrawable = resources.getDrawable(resourcesId);
			}
			wrapped = DrawableCompat.wrap(arrowDrawable);
			if (arrowDrawable != null && wrapped != null) {
				// mutate gives this drawable its own state, so the tint does not spread to other
				// drawables loaded from the same resource.
				arrowDrawable.mutate();
				DrawableCompat.setTint(wrapped, color);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return wrapped;
	}

	/**
	 * Tints the toolbar's overflow menu icon. The icon may not exist yet, so a global layout
	 * listener searches the decor view on each layout pass for a view whose content description
	 * equals the overflow description string. The first match is cast to ImageView and tinted, and
	 * only then is the listener removed; until a match is found it keeps running on every layout.
	 */
	public static final void setOverflowButtonColor(final Activity activity,
			final int color) {
		try {
			final String overflowDescription = activity
					.getString(R.string.abc_action_menu_overflow_description);
			final ViewGroup decorView = (ViewGroup) activity.getWindow()
					.getDecorView();
			final ViewTreeObserver viewTreeObserver = decorView
					.getViewTreeObserver();
			viewTreeObserver
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							final ArrayList<View> outViews = new ArrayList<View>();
							decorView.findViewsWithText(outViews,
									overflowDescription,
									View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
							if (!outViews.isEmpty()) {
								final ImageView overflow = (ImageView) outViews
										.get(0);
								overflow.setColorFilter(color,
										PorterDuff.Mode.SRC_IN);
								removeOnGlobalLayoutListener(decorView, this);
							}
						}
					});
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private static void removeOnGlobalLayoutListener(
			final View v,
			final ViewTreeObserver.OnGlobalLayoutListener listener) {
		// Before Jelly Bean the platform has only the older removeGlobalOnLayoutListener name;
		// later versions use the newer one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}

	/*
	 * Check Only Http url
	 */
	public static final boolean isHTTPURLValid(String url) {
		// True only for non-empty text that URLUtil recognises as starting with an http or https
		// scheme; no further structure is checked.
		try {

			if (!TextUtils.isEmpty(url)) {
				return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static final synchronized boolean isURLValid(final String url) {
		try {
			// A URL must pass the scheme check and then fully match Patterns.WEB_URL; the match
			// runs on a lowercased copy, so upper-case letters cannot make it fail.
			if (!TextUtils.isEmpty(url) && isHTTPURLValid(url)) {
				final Pattern p = Patterns.WEB_URL;
				final Matcher m = p.matcher(url.toLowerCase());
				return m.matches();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static final synchronized boolean isPhoneNoValid(final String phoneno) {
		try {
			// The whole string must match Patterns.PHONE, so extra text around a number fails;
			// null or empty gives false.
			if (!TextUtils.isEmpty(phoneno)) {
				final Pattern p = Patterns.PHONE;
				final Matcher m = p.matcher(phoneno.toLowerCase());
				return m.matches();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static final synchronized boolean isEmailValid(final String email) {
		try {
			// The whole string must match Patterns.EMAIL_ADDRESS, which covers both letter cases,
			// so no lowercasing is done here.
			if (!TextUtils.isEmpty(email)) {
				final Pattern p = Patterns.EMAIL_ADDRESS;
				final Matcher m = p.matcher(email);
				return m.matches();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Hides the soft keyboard for the window that holds caller. The work is posted to the view's
	 * queue, so it runs on the UI thread after pending layout and input events rather than at
	 * once.
	 */
	public static final synchronized void hideSoftKeyboard(final View caller) {
		if (caller != null) {
			try {
				caller.post(new Runnable() {

					@Override
					public void run() {
						final InputMethodManager imm = (InputMethodManager) caller
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(caller.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});

			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static final synchronized void alerthideSoftKeyboard(AlertDialog alertDialog) {
		if (alertDialog != null) {
			try {
				// Unlike hideSoftKeyboard, this runs at once and uses the dialog's decor view
				// token, so it must be called on the UI thread while the dialog has a window.
				final InputMethodManager imm = (InputMethodManager) alertDialog
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(alertDialog.getWindow()
								.getDecorView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (final Exception e) {
				e.printStackTrace();
			}

		}
	}

	/* Set rating Bar Color */
	public static final synchronized void setRatingBarColor(
			final RatingBar ratingBar, final int color) {
		// Tints only the third layer (index 2) of the bar's progress drawable. Bars whose drawable
		// has fewer than three layers are left as they are, and a drawable that is not a
		// LayerDrawable fails the cast and is only logged.
		try {
			final LayerDrawable star = (LayerDrawable) ratingBar
					.getProgressDrawable();
			if (star != null && star.getNumberOfLayers() >= 3) {
				star.getDrawable(2).setColorFilter(color,
						PorterDuff.Mode.SRC_ATOP);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encodes data in the named charset. Null data, or a null or empty charset, returns null. An
	 * unknown charset name falls back to the platform default encoding.
	 */
	public static byte[] getBytes(final String data, final String charset) {
		byte[] bs = null;
		if (data != null && charset != null && charset.length() != 0) {
			try {
				bs = data.getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				bs = data.getBytes();
			}
		}
		return bs;
	}

	/* Convert dp to Pixel */
	public static final int dip2px(final Context context, final float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3.3 dp at density 1.5 is
		// 4.95 + 0.5 = 5.45, which becomes 5.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static final int getStatusBarHeight(final Context mContext) {
		int result = 0;
		try {
			// Looks up the platform's own status_bar_height dimension by name; when it is absent
			// the id is 0 and the result stays 0. Only an exception switches to the app's
			// status_bar_height dimension.
			final int resourceId = mContext.getResources().getIdentifier(
					"status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = mContext.getResources().getDimensionPixelSize(
						resourceId);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			result = (int) mContext.getResources().getDimension(
					R.dimen.status_bar_height);
		}
		return result;
	}

	public static final int getActionBarHeight(final Context mContext) {
		try {
			TypedValue tv = new TypedValue();
			// Resolves the platform actionBarSize attribute and converts it to pixels for the
			// current display. If it does not resolve, or an error occurs, the app's
			// action_bar_height dimension is used instead.
			if (mContext.getTheme().resolveAttribute(
					android.R.attr.actionBarSize, tv, true)) {
				return TypedValue.complexToDimensionPixelSize(tv.data, mContext
						.getResources().getDisplayMetrics());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return (int) mContext.getResources()
				.getDimension(R.dimen.action_bar_height);
	}

	public static final boolean isServiceRunning(final Context context,
			String serviceClassName) {
		// Asks for up to Integer.MAX_VALUE running services so the list is not cut short, then
		// compares each component's class name exactly with serviceClassName, so it needs the
		// fully qualified name.
		final ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (service.service.getClassName().equals(serviceClassName)) {
				return true;
			}
		}
		return false;
	}

	public static final String getGooglePlayLink(final Context context) {
		// Builds the Play Store details link from this app's own package name.
		return "https://play.google.com/store/apps/details?id="
				+ context.getPackageName();
	}

	public static final boolean isDozeWhiteListing(final Activity activity) {
		try {
			// Battery optimisation exemption only exists from Marshmallow on, so older versions
			// count as exempt.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				return true;
			}
			final Intent intent = new Intent();
			final String packageName = activity.getPackageName();
			final PowerManager pm = (PowerManager) activity.
					getSystemService(Context.POWER_SERVICE);
			if (pm.isIgnoringBatteryOptimizations(packageName)) {
				return true;
			}
			// When the app is not exempt, this opens the system request for the exemption and
			// still returns false, so the caller learns the outcome only on a later check.
			intent.setAction(Settings.
					ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
			intent.setData(Uri.parse("package:" + packageName));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static final boolean isIntentAvailable(final Context context,
											final Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, the same
		// set that startActivity can resolve for an implicit intent.
		final List<ResolveInfo> list = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
}
