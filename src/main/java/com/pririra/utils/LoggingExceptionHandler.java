package com.pririra.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception (time, thread, stack trace) to a log file in the app's files
 * directory, then passes it on to the handler that was installed before, so the app still stops
 * as usual. SplashScreen reads the file on the next start and sends it as a crash report.
 */
public class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String LOG_FILE_NAME = "exceptions.log";

	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mPreviousHandler;

	/**
	 * Installs itself as the default handler. An earlier LoggingExceptionHandler is replaced, not
	 * chained, so a crash is written once.
	 */
	public LoggingExceptionHandler(Context context) {
		// The application context outlives every activity, so keeping it here holds no activity
		// alive for as long as the handler lives.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping an earlier instance avoids a chain in which every handler writes the same crash
		// before passing it on.
		if (previous instanceof LoggingExceptionHandler)
			previous = ((LoggingExceptionHandler) previous).mPreviousHandler;
		mPreviousHandler = previous;
		// Constructing the handler installs it; no separate call is needed.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while writing is caught, so the hand-off to the previous handler below still
		// happens and the app stops as usual.
		try {
			StringWriter text = new StringWriter();
			PrintWriter writer = new PrintWriter(text);
			// Locale.US keeps the digits and the format fixed whatever the device language. Z adds
			// the zone offset, for example -0500.
			String time = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z", Locale.US).format(new Date());
			writer.println("Crash at " + time + " in thread " + thread.getName());
			ex.printStackTrace(writer);
			writer.flush();

			// Appended, so crashes that happen before the next report are all kept.
			OutputStream out = new FileOutputStream(getLogFile(mContext), true);
			try {
				out.write(text.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This is null when no default handler existed before; then nothing more happens after the
		// write.
		if (mPreviousHandler != null)
			mPreviousHandler.uncaughtException(thread, ex);
	}

	/**
	 * Returns the saved crash text, or null when there is none.
	 */
	public static String readExceptions(Context context) {
		File file = getLogFile(context);
		if (!file.exists())
			return null;
		try {
			InputStream in = new FileInputStream(file);
			try {
				// The buffer is sized from the file length. The loop covers short reads, and it
				// stops early if the file ended sooner than expected.
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0)
						break;
					read += n;
				}
				// Only the bytes actually read are decoded, in the same UTF-8 the writer used.
				return new String(data, 0, read, StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A missing file is not an error. If the delete fails, the file stays and its text would be
	 * read again next time.
	 */
	public static void deleteExceptionLogFile(Context context) {
		File file = getLogFile(context);
		if (file.exists() && !file.delete())
			System.out.println("LoggingExceptionHandler could not delete " + file);
	}

	private static File getLogFile(Context context) {
		return new File(context.getFilesDir(), LOG_FILE_NAME);
	}
}
