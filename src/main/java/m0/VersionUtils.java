package m0;

import android.os.Build;

/** Checks of the running platform version. */
public final class VersionUtils
{
	private VersionUtils() {}

	public static boolean isAtLeastO()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	public static boolean isAtLeastQ()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}
}
