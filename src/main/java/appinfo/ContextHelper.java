package appinfo;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.google.android.gms.common.util.PlatformVersion;

/**
 * Thin wrapper around a context that gives access to package manager queries and permission
 * checks.
 **/
public class ContextHelper
{
	protected final Context context;
	/**
	 * @param context
	 *            The context from which underlying context member access will occur.
	 */
	public ContextHelper(Context context) { this.context = context; }

	/**
	 * @see android.content.Context#checkCallingOrSelfPermission(String)
	 */
	public int checkCallerPermission(String permission)
	{
		return context.checkCallingOrSelfPermission(permission);
	}

	/**
	 * @see android.content.pm.PackageManager#checkPermission(String, String)
	 */
	public int checkPackagePermission(String permission, String packageName)
	{
		return context.getPackageManager().checkPermission(permission, packageName);
	}

	/**
	 * @see android.content.pm.PackageManager#getApplicationInfo(String, int)
	 */
	public ApplicationInfo getApplicationInfo(String packageName, int flags)
		throws PackageManager.NameNotFoundException
	{
		return context.getPackageManager().getApplicationInfo(packageName, flags);
	}

	/**
	 * Returns the name the application known for this package.
	 */
	public CharSequence getApplicationLabel(String packageName) throws PackageManager.NameNotFoundException
	{
		// Looks up the application info with flags 0. Unknown packages throw
		// NameNotFoundException.
		return context
			.getPackageManager()
			.getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
	}

	/**
	 * @see android.content.pm.PackageManager#getPackageInfo(String, int)
	 */
	public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException
	{
		return context.getPackageManager().getPackageInfo(packageName, flags);
	}

	/**
	 * Returns whether the caller is an instant app.
	 */
	public boolean isCallerInstantApp()
	{
		// A call from our own uid is answered by the cached check on this context.
		if (Binder.getCallingUid() == android.os.Process.myUid())
		{
			return InstantAppDetector.isInstantApp(context);
		}
		// Other callers can only be checked on O and later. Before O, or when the uid has no
		// package name, the answer is false.
		if (PlatformVersion.isAtLeastO())
		{
			String packageName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
			if (packageName != null)
			{
				return context.getPackageManager().isInstantApp(packageName);
			}
		}
		return false;
	}

	/**
	 * Determines whether the {@code packageName} belongs to an apk specified by the {@code uid}.
	 */
	public final boolean isPackageOfUid(int uid, String packageName)
	{
		if (PlatformVersion.isAtLeastQ())
		{
			try
			{
				// On Q and later, checkPackage throws SecurityException when the package does not
				// belong to the uid, and that maps to false.
				AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				if (appOpsManager == null)
				{
					// Not caught below; only SecurityException turns into false.
					throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
				}
				appOpsManager.checkPackage(uid, packageName);
				return true;
			}
			catch (SecurityException e)
			{
				return false;
			}
		}
		else
		{
			// Before Q, a null package name or a uid with no packages gives false.
			String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
			if (packageName != null && packageNames != null)
			{
				for (int i = 0; i < packageNames.length; i++)
				{
					if (packageName.equals(packageNames[i]))
					{
						return true;
					}
				}
			}
			return false;
		}
	}
}
