/*
 * Checks the installed CloudHub framework package and reads or writes its profile settings through
 * the package manager and the CloudHubMediaStore profile content provider. Getters catch every
 * error and return a fallback (false, 0 or -1), and setters print errors without reporting
 * success, so callers cannot tell a failure from a stored default. The mobile-network and
 * log-level settings each use one profile URI for both reading and writing.
 */
package com.lge.cloudhub.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.lge.cloudhub.iface.CloudHubMediaStore;

public class Framework {
	/**
	 * True when the framework package is in its default or explicitly enabled state; disabled
	 * states, a null context or a missing package, which makes getApplicationEnabledSetting throw,
	 * all give false.
	 */
	public static boolean isAvailable(Context context) {
		try {
			if(context == null) {
				throw new NullPointerException("context is null");
			}

			int enabledState = context.getPackageManager().getApplicationEnabledSetting("com.lge.cloudhub");

			if(enabledState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
					enabledState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				return true;
			}
		}
		catch(Exception e) {
		}

		return false;
	}

	public static int getFrameworkVersionCode(Context context) {
		try {
			if(context == null) {
				throw new NullPointerException("context is null");
			}

			// A missing package throws NameNotFoundException, which is caught below, so 0 is
			// returned.
			PackageInfo info = context.getPackageManager().getPackageInfo("com.lge.cloudhub", 0);

			return info.versionCode;
		}
		catch(Exception e) {
		}

		return 0;
	}
	
	public static boolean getUseMobileNetwork(Context context) {
		Cursor cursor = null;
		boolean value = false;
		
		try {
			if(context == null) {
				throw new Exception("Invalid context");
			}
			
			// Reads the same profile row 103 that setUseMobileNetwork writes.
			Uri uri = CloudHubMediaStore.Profile.getContentUri(103L);

			cursor = context.getContentResolver().query(
					uri,
					null,
					null,
					null,
					null
			);
			
			if(cursor != null && cursor.moveToFirst()) {
				// The setting comes from column 1 of the first row and is true only when it equals
				// 1; a null or empty cursor is turned into an exception so the method falls back
				// to false.
				value = (cursor.getInt(1) == 1 ? true : false);
			}
			else {
				throw new Exception("Invalid result");
			}			
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return value;
	}
	
	public static void setUseMobileNetwork(Context context, boolean value) {
		try {
			if(context == null) {
				throw new Exception("Invalid context");
			}
			
			ContentValues values = new ContentValues();
			// Stored as a boolean under the value column; the number of updated rows is ignored.
			values.put("value", value);
						
			Uri uri = CloudHubMediaStore.Profile.getContentUri(103L);
			
			context.getContentResolver().update(
					uri,
					values,
					null,
					null
			);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getLogLevel(Context context) {
		Cursor cursor = null;
		// -1 is returned whenever the profile row cannot be read.
		int value = -1;
		
		try {
			if(context == null) {
				throw new Exception("Invalid context");
			}
			
			Uri uri = CloudHubMediaStore.Profile.getContentUri(101L);

			cursor = context.getContentResolver().query(
					uri,
					null,
					null,
					null,
					null
			);
			
			if(cursor != null && cursor.moveToFirst()) {
				// Column 1 of the first row, the same position getUseMobileNetwork reads.
				value = cursor.getInt(1);
			}
			else {
				throw new Exception("Invalid result");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return value;
	}
	
	public static void setLogLevel(Context context, int value) {
		try {
			if(context == null) {
				throw new Exception("Invalid context");
			}
						
			ContentValues values = new ContentValues();
			values.put("value", value);
			
			// Writes the same profile row 101 that getLogLevel reads; failures are only printed.
			Uri uri = CloudHubMediaStore.Profile.getContentUri(101L);
			
			context.getContentResolver().update(
					uri,
					values,
					null,
					null
			);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	@Deprecated
	public static int getClientVersionCode(Context context) {
		// Always 0, whatever the context.
		return 0;
	}
}
