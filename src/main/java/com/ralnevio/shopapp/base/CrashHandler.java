/*
 * Hooks into uncaught-exception handling for the whole process. init installs the singleton as the
 * default handler and remembers the handler that was there before. On a crash, the trace is logged
 * and written to a timestamped file under the app's files directory, and then the exception is
 * passed to that earlier handler.
 */
package com.ralnevio.shopapp.base;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;

import com.ralnevio.shopapp.utils.Log;

/**
 * 崩溃处理: writes an uncaught exception's stack trace to files/crash/ and then hands the
 * exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// This check stops a second init from recording this handler as its own predecessor, which
		// would make uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", android.util.Log.getStackTraceString(ex));
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".log";
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, name)));
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			Log.e("CrashHandler", "can't save the crash log: " + e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
