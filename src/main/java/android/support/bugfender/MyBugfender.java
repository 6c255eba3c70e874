/*
 * Static helpers for debug, warning and error logs, nested in Log so calls read
 * MyBugfender.Log.d(...) like the platform class, and neither class can be instantiated.
 */
package android.support.bugfender;

/**
 * The app's own logging wrapper: every call goes to android.util.Log under the caller's tag.
 */
public final class MyBugfender
{
	private MyBugfender()
	{
	}

	public static final class Log
	{
		private Log()
		{
		}

		public static void d(String tag, String msg)
		{
			// String.valueOf turns a null message into the text "null" before it is logged.
			android.util.Log.d(tag, String.valueOf(msg));
		}

		public static void w(String tag, String msg)
		{
			android.util.Log.w(tag, String.valueOf(msg));
		}

		public static void e(String tag, String msg)
		{
			android.util.Log.e(tag, String.valueOf(msg));
		}

		public static void e(String tag, Throwable t)
		{
			// The throwable's own text serves as the message, and the throwable is also passed so
			// its stack trace is logged.
			android.util.Log.e(tag, String.valueOf(t), t);
		}

		public static void e(String tag, String msg, Throwable t)
		{
			android.util.Log.e(tag, String.valueOf(msg), t);
		}
	}
}
