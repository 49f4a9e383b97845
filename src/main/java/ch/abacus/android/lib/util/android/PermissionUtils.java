/*
 * Checks runtime location permissions and reads the arrays passed to a permission-request result.
 */
package ch.abacus.android.lib.util.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionUtils
{
	/**
	 * Walks the two parallel arrays up to the shorter length. Any entry naming the permission with
	 * a granted result returns true, so a duplicate denied entry does not matter.
	 */
	public static boolean isGranted(String permission, String[] permissions, int[] grantResults)
	{
		int count = Math.min(permissions.length, grantResults.length);
		for (int i = 0; i < count; ++i)
		{
			if (permission.equals(permissions[i]))
			{
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Both coarse and fine location must be granted.
	 */
	public static boolean isLocationAccessGranted(Context context)
	{
		boolean result = ContextCompat.checkSelfPermission(context,
															android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		result &= ContextCompat.checkSelfPermission(context,
													android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		return result;
	}

	public static boolean isLocationBackgroundAccessGranted(Context context)
	{
		boolean result = isLocationAccessGranted(context);
		// Background location is a separate permission only from API level Q; below that,
		// foreground access is enough.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			result &= ContextCompat.checkSelfPermission(context,
														android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
		}
		return result;
	}
}
