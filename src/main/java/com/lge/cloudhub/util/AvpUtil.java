package com.lge.cloudhub.util;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class AvpUtil {
	
	/**
	 * Read once when the class loads; a missing file leaves every key unset.
	 */
	private static String CONFIG_FILE = "/storage/external_SD/cloudhub.conf";
	private static Hashtable<String, Object> configs = new Hashtable<String, Object>();

	static {
		loadConfiguration();
	}
	
	/**
	 * Can be called again to reload, but it only adds or overwrites keys and never removes them.
	 */
	public static void loadConfiguration() {
		if (FileUtil.exist(CONFIG_FILE) == false) return;
		
		try {
			String jsonText = FileUtil.read(CONFIG_FILE);
			
			JSONObject json = new JSONObject(jsonText);
			Iterator<String> iter = json.keys();
			
			while (iter.hasNext()) {
				String key = iter.next();
				Object value = json.get(key);
				
				// Values keep their JSON types, so each getter below casts and throws
				// ClassCastException on a mismatch; getLong takes any Number.
				configs.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getString(String key) {
		Object value = configs.get(key);
		
		return (value != null) ? (String) value : null;
	}
	
	public static boolean getBoolean(String key, boolean defVal) {
		Object value = configs.get(key);
		
		return (value != null) ? ((Boolean) value).booleanValue() : defVal;
	}

	public static int getInteger(String key, int defVal) {
		Object value = configs.get(key);
		
		return (value != null) ? ((Integer) value).intValue() : defVal;
	}

	public static long getLong(String key, long defVal) {
		Object value = configs.get(key);
		
		// JSON numbers that fit an int come back as Integer; getLong accepts any Number
		// for them.
		return (value != null) ? ((Number) value).longValue() : defVal;
	}
}
