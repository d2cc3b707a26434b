package appinfo;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public abstract class InstantAppDetector
{
	private static Context appContext;
	private static Boolean cachedInstantApp;

	/**
	 * Returns whether the current application is running as an instant app.
	 */
	public static synchronized boolean isInstantApp(Context context) {
		// The cache is keyed by identity of the application context, not by the context passed in.
		Context applicationContext = context.getApplicationContext();
		// Return the cached result only if it was computed for the same application context.
		if (appContext != null && cachedInstantApp != null && appContext == applicationContext)
		{
			return cachedInstantApp;
		}

		cachedInstantApp = null;
		// On Android O and later the package manager answers directly. Older releases count as
		// instant only when the instant-apps runtime class can be loaded.
		if (PlatformVersion.isAtLeastO())
		{
			cachedInstantApp = applicationContext.getPackageManager().isInstantApp();
		}
		else
		{
			try
			{
				context.getClassLoader()
					.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
				cachedInstantApp = true;
			}
			catch (ClassNotFoundException e)
			{
				cachedInstantApp = false;
			}
		}
		// Recorded only after a result exists, so a later call never pairs this context with a
		// null answer.
		appContext = applicationContext;
		return cachedInstantApp;
	}
}
