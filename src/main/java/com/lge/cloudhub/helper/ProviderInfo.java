/*
 * Loads provider records from the CloudHubMediaStore.ProviderInfo content URI into value objects
 * and filters them by bitmask flags for features and content types. Each lookup queries the
 * content resolver, passes the cursor to read to map rows, and closes the cursor in a finally
 * block. Failures are printed, and the caller gets an empty list, null or false instead of an
 * exception. Upload checks need the provider's UPLOAD feature together with the content types of
 * an app found by package name.
 */
package com.lge.cloudhub.helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lge.cloudhub.iface.CloudHubMediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance per provider row; fields are set only inside read, so instances built any other way
 * keep the zero and null defaults.
 */
public class ProviderInfo {

	private long code = 0;
	private String name = null;
	private String displayName = null;
	private String description = null;
	/**
	 * Bitmask decoded by Feature.parse, or tested directly with a bitwise AND in
	 * isSupportedFeature(int).
	 */
	private int supportedFeatures = 0;
	private int supportedContentTypes = 0;
	private int accountNum = 0;

	/**
	 * Walks every row from first to last and builds a new instance from each, looking columns up
	 * by name, so the query projection must include all seven columns. An empty cursor yields an
	 * empty list. The cursor is not closed here; the caller closes it.
	 */
	private static List<ProviderInfo> read(Context context, Cursor cursor) throws Exception {
		List<ProviderInfo> providers = new ArrayList<ProviderInfo>();

		if (context == null) {
			throw new NullPointerException("Invalid context");
		}

		if (cursor == null) {
			throw new NullPointerException("Invalid cursor");
		}

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			ProviderInfo info = new ProviderInfo();

			info.code = cursor.getLong(cursor.getColumnIndex("_code"));
			info.name = cursor.getString(cursor.getColumnIndex("name"));
			info.displayName = cursor.getString(cursor.getColumnIndex("display_name"));
			info.description = cursor.getString(cursor.getColumnIndex("description"));
			info.supportedFeatures = cursor.getInt(cursor.getColumnIndex("supported_features"));
			info.supportedContentTypes = cursor.getInt(cursor.getColumnIndex("supported_content_types"));
			info.accountNum = cursor.getInt(cursor.getColumnIndex("account_num"));

			providers.add(info);
		}

		return providers;
	}

	/**
	 * Counts the rows at the id-specific URI. Any exception, including a null context or a null
	 * cursor, is caught and turns into false.
	 */
	public static boolean isValid(Context context, long providerId) {
		Cursor c = null;

		try {
			if (context == null) {
				throw new NullPointerException("Invalid context");
			}

			c = context.getContentResolver().query(
				CloudHubMediaStore.ProviderInfo.getContentUri(providerId),
				new String[] { "COUNT(*)" },
				null,
				null,
				null);

			if (c == null) {
				throw new NullPointerException("Invalid cursor for " + providerId);
			}

			// A COUNT(*) query returns a single row, so column 0 of that row holds the count.
			c.moveToFirst();

			return (c.getInt(0) > 0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return false;
	}

	public boolean isUploadable(Context context) {
		if (context != null) {
			return isUploadable(context, context.getPackageName());
		}
		return false;
	}

	/**
	 * A null pkgName falls back to the context's own package, so context must be non-null in that
	 * case. Returns true only when UPLOAD is among the decoded features and the app's content
	 * types pass isSupportedContentType.
	 */
	public boolean isUploadable(Context context, String pkgName) {
		if (pkgName == null) {
			pkgName = context.getPackageName();
		}
		AppInfo appInfo = AppInfo.getApp(pkgName);
		return (isSupportedFeature(Feature.UPLOAD) && isSupportedContentType(appInfo.getContentTypes()));
	}

	public static List<ProviderInfo> getUploadableProviders(Context context) {
		if (context != null) {
			return getUploadableProviders(context, context.getPackageName());
		}
		return new ArrayList<ProviderInfo>();
	}

	/**
	 * Fetches every provider and keeps those that pass isUploadable for the given package. The
	 * result is empty when the query fails.
	 */
	public static List<ProviderInfo> getUploadableProviders(Context context, String pkgName) {
		if (pkgName == null) {
			pkgName = context.getPackageName();
		}
		List<ProviderInfo> providerList = new ArrayList<ProviderInfo>();
		for (ProviderInfo providerInfo : getList(context)) {
			if (providerInfo.isUploadable(context, pkgName)) {
				providerList.add(providerInfo);
			}
		}
		return providerList;
	}

	public static List<ProviderInfo> getList(Context context) {
		String[] projection = new String[] {
			"_code",
			"name",
			"display_name",
			"description",
			"supported_features",
			"supported_content_types",
			"account_num"
			};
		Cursor c = null;

		try {
			if (context == null) {
				throw new NullPointerException("Invalid context");
			}

			c = context.getContentResolver().query(
				CloudHubMediaStore.ProviderInfo.getContentUri(),
				projection,
				null,
				null,
				null);

			// The return value is computed before finally runs, so the list is fully built before
			// the cursor is closed.
			return read(context, c);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return new ArrayList<ProviderInfo>();
	}

	/**
	 * Adds each provider once if it supports any of the requested types. For requested types {A,
	 * B} with a provider that supports both, the contains check keeps it to one entry.
	 */
	public static List<ProviderInfo> getList(Context context, ContentType[] contentTypes) {
		List<ProviderInfo> list = new ArrayList<ProviderInfo>();

		if (contentTypes == null) {
			return getList(context);
		}

		for (ProviderInfo info : getList(context)) {
			for (ContentType type : contentTypes) {
				if (info.isSupportedContentType(type) && !list.contains(info)) {
					list.add(info);
				}
			}
		}

		return list;
	}

	/**
	 * When contentTypes is null, this returns the unfiltered list from getList(context, null), and
	 * feature is not applied.
	 */
	public static List<ProviderInfo> getList(Context context, ContentType[] contentTypes, Feature feature) {
		List<ProviderInfo> list = new ArrayList<ProviderInfo>();

		if (contentTypes == null) {
			return getList(context, contentTypes);
		}

		for (ProviderInfo info : getList(context, contentTypes)) {
			if (info.isSupportedFeature(feature) && !list.contains(info)) {
				list.add(info);
			}
		}

		return list;
	}

	/**
	 * Binds name as a selection argument and returns the first matching row. Returns null when no
	 * row matches or on any error.
	 */
	public static ProviderInfo get(Context context, String name) {
		String[] projection = new String[] {
			"_code",
			"name",
			"display_name",
			"description",
			"supported_features",
			"supported_content_types",
			"account_num"
			};
		Cursor c = null;

		try {
			if (context == null) {
				throw new NullPointerException("Invalid context");
			}

			c = context.getContentResolver().query(
				CloudHubMediaStore.ProviderInfo.getContentUri(),
				projection,
				"name=?",
				new String[] { name },
				null);

			List<ProviderInfo> list = read(context, c);

			if (list.size() > 0) {
				return list.get(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return null;
	}

	public static ProviderInfo get(Context context, long code) {
		String[] projection = new String[] {
			"_code",
			"name",
			"display_name",
			"description",
			"supported_features",
			"supported_content_types",
			"account_num"
			};
		Cursor c = null;

		try {
			if (context == null) {
				throw new NullPointerException("Invalid context");
			}

			// The numeric code is concatenated directly into the selection, so no selection
			// arguments are passed.
			c = context.getContentResolver().query(
				CloudHubMediaStore.ProviderInfo.getContentUri(),
				projection,
				"_code=" + code,
				null,
				null);

			List<ProviderInfo> list = read(context, c);

			if (list.size() > 0) {
				return list.get(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return null;
	}

	public long getCode() {
		return code;
	}

	// Provider code is the id with its lower six decimal digits cleared.
	public static long getCode(long accountId) {
		// Integer division truncates, so 3000123 / 1000000 = 3, and 3 * 1000000 = 3000000.
		return accountId / 1000000 * 1000000;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDescription() {
		return description;
	}

	public List<Feature> getSupportedFeatures() {
		return Feature.parse(supportedFeatures);
	}

	public int getSupportedFeatureValue() {
		return supportedFeatures;
	}

	/**
	 * Decodes the mask into a list on every call, then searches that list.
	 */
	public boolean isSupportedFeature(Feature feature) {
		return getSupportedFeatures().contains(feature);
	}

	public boolean isSupportedFeature(int value) {
		// True if any bit of value is set. For example, mask 5 & 4 = 4, so the result is true.
		return ((this.supportedFeatures & value) != 0);
	}

	public List<ContentType> getSupportedContentTypes() {
		return ContentType.parse(supportedContentTypes);
	}

	public int getSupportedContentTypeValue() {
		return supportedContentTypes;
	}

	public boolean isSupportedContentType(ContentType type) {
		return getSupportedContentTypes().contains(type);
	}

	public boolean isSupportedContentType(int value) {
		// A value of 0 always gives false. For example, 6 & 3 = 2, which is nonzero, so the result
		// is true.
		return ((this.supportedContentTypes & value) != 0);
	}

	/**
	 * Reads the icon blob of the provider whose _code equals providerId. Returns null when no row
	 * exists, when the blob is null, or when decoding fails.
	 */
	public static Bitmap getIcon(Context context, long providerId) {
		String[] projection = new String[] {
			"icon"
			};
		Cursor c = null;

		try {
			if (context == null) {
				throw new NullPointerException("Invalid context");
			}

			c = context.getContentResolver().query(
				CloudHubMediaStore.ProviderInfo.getContentUri(),
				projection,
				"_code=" + providerId,
				null,
				null);

			if (c == null) {
				throw new NullPointerException("Invalid cursor for " + providerId);
			}

			// An empty result is signalled with an exception, so the catch block handles it and
			// the method returns null.
			if (c.getCount() == 0) {
				throw new NullPointerException("No records for " + providerId);
			}

			c.moveToFirst();

			byte[] iconBytes = c.getBlob(0);
			if (iconBytes != null) {
				Bitmap bmp = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
				// BitmapFactory returns null for undecodable bytes, and this call then throws,
				// which is caught. DENSITY_NONE makes the bitmap draw without density scaling.
				bmp.setDensity(Bitmap.DENSITY_NONE);
				return bmp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return null;
	}

	public int getAccountNum() {
		return accountNum;
	}

	@Deprecated
	public void debug() {

	}
}
