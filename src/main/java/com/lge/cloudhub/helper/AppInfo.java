/*
 * Maps known app package names to the content-type bitmask each app works with, written in
 * ContentType flag values; for example ContentType.parse(5) for GALLERY yields VIDEO and IMAGES.
 */
package com.lge.cloudhub.helper;

public enum AppInfo {
	GALLERY( "com.android.gallery3d",	5 ),
	MUSIC(   "com.lge.music",			2 ),
	VIDEOS(  "com.lge.videoplayer",		4 ),
	POLARIS_OFFICE( "com.infraware",	8 ),	// Polaris Office
	FILE_MANAGER( "com.lge.filemanager",16 ),	// File Manager
	UNKNOWN( "unknown",	255 );

	private String packageName = null;
	private int contentTypes = 0;

	private AppInfo(String packageName, int contentTypes) {
		this.packageName = packageName;
		this.contentTypes = contentTypes;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getContentTypes() {
		return contentTypes;
	}

	/**
	 * Matches by substring in declaration order, so any package name containing a listed name maps
	 * to that entry; null or no match gives UNKNOWN.
	 */
	public static AppInfo getApp(String packageName) {
		if(packageName != null) {
			for(AppInfo app : AppInfo.values()) {
				if(packageName.contains(app.packageName)) {
					return app;
				}
			}
		}

		return AppInfo.UNKNOWN;
	}
}
