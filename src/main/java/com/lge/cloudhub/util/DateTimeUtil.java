/*
 * Converts between date-time text and Unix seconds, formats times as text, and computes whole-day
 * or whole-hour differences. Parsing tries the caller's pattern first and, only on a
 * ParseException, a fixed list of fallback patterns. Parsing and formatting default to the device
 * time zone and Locale.US when given null.
 */
package com.lge.cloudhub.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {

	public static TimeZone TIMEZONE_GMT = TimeZone.getTimeZone("GMT");
	public static TimeZone TIMEZONE_KR = TimeZone.getTimeZone("GMT+9");

	/* Private Methods */
	private static long timestamp(String pattern, String datetime,
			TimeZone timezone, Locale locale) throws Exception {
		Date now = null;
		SimpleDateFormat fmt = null;

		// Empty input throws NullPointerException. toTimestamp catches that in its general branch
		// and returns -1 without trying the fallback patterns.
		if (StringUtil.empty(datetime)) {
			throw new NullPointerException("Invalid date");
		}

		timezone = (timezone != null) ? timezone : TimeZone.getDefault();
		locale = (locale != null) ? locale : Locale.US;

		fmt = new SimpleDateFormat(pattern, locale);
		fmt.setTimeZone(timezone);

		now = fmt.parse(datetime);

		// Milliseconds are cut to whole seconds by integer division.
		return (now != null) ? now.getTime() / 1000 : -1;
	}

	private static long timestamp(String datetime, TimeZone timezone,
			Locale locale) {
		// Patterns are tried in order and the first that parses wins. parse may stop before the
		// end of the text, so order matters: "2020-01-02T03:04:05" fails both zoned 'T' patterns
		// and matches "yyyy-MM-dd'T'HH:mm:ss", while the final "yyyy-MM-dd" accepts any text that
		// starts with a date.
		String[] patterns = { "EEE, d MMM yyyy HH:mm:ss Z",
				"EEE, dd MMM yyyy HH:mm:ss Z", "EEE, MMM d yyyy HH:mm:ss Z",
				"EEE, MMM d yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ssZ",
				"EEE, dd MMM yyyy HH:mm:ssZ", "EEE, MMM d yyyy HH:mm:ssZ",
				"EEE, MMM d yyyy HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
				"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss",
				"yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd'T'HHmmss.SSSZ",
				"yyyy-MM-dd'T'HHmmssZ", "yyyy-MM-dd'T'HHmmss",
				"yyyy-MM-dd'T'HHmm", "yyyyMMdd'T'HH:mm:ss.SSSZ",
				"yyyyMMdd'T'HH:mm:ssZ", "yyyyMMdd'T'HH:mm:ss", "yyyyMMdd'T'HH:mm",
				"yyyyMMdd'T'HHmmss.SSSZ", "yyyyMMdd'T'HHmmssZ",
				"yyyyMMdd'T'HHmmss", "yyyyMMdd'T'HHmm", "yyyy-MM-dd HH:mm:ss.SSSZ",
				"yyyy-MM-dd HH:mm:ssZZ", "yyyy-MM-dd HH:mm:ssZ",
				"yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd HH:mm:ss.SSSZ",
				"yyyy.MM.dd HH:mm:ssZ", "yyyy.MM.dd HH:mm:ss",
				"yyyy.MM.dd HH:mm", "yyyy-MM-dd" };
		// Stays -1 when no pattern parses.
		long seconds = -1;

		for (String pattern : patterns) {
			try {
				seconds = timestamp(pattern, datetime, timezone, locale);

				// Reached only when parsing succeeded; a failure moves on to the next pattern.
				break;
			} catch (Exception e) {

			}
		}

		return seconds;
	}

	/* Public Methods */
	public static long toTimestamp(String pattern, String datetime,
			TimeZone timezone, Locale locale) {
		long timestamp = -1;

		try {
			timestamp = timestamp(pattern, datetime, timezone, locale);
		} catch (ParseException e) {
			// Only a parse failure triggers the fallback list. Other failures, such as an invalid
			// pattern, print a stack trace and return -1.
			timestamp = timestamp(datetime, timezone, locale);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return timestamp;
	}

	public static long toTimestamp(String pattern, String datetime) {
		return toTimestamp(pattern, datetime, null, null);
	}

	public static long getSeconds(String mmss) {
		long seconds = -1;

		try {
			List<String> mmssArray = StringUtil.split(mmss, ":");

			if (mmssArray.size() == 2) {
				// "05:30" gives 5*60+30 = 330 and "01:02:03" gives 3723. Any other part count, or
				// a non-numeric part, leaves -1.
				seconds = Long.parseLong(mmssArray.get(0)) * 60
						+ Long.parseLong(mmssArray.get(1));
			} else if (mmssArray.size() == 3) {
				seconds = Long.parseLong(mmssArray.get(0)) * 3600
						+ Long.parseLong(mmssArray.get(1)) * 60
						+ Long.parseLong(mmssArray.get(2));
			}
		} catch (Exception e) {

		}

		return seconds;
	}

	/* Public Methods */
	public static String toDateTimeString(long seconds, String pattern,
			TimeZone timezone, Locale locale) {
		String text = null;
		SimpleDateFormat fmt = null;

		timezone = (timezone != null) ? timezone : TimeZone.getDefault();
		locale = (locale != null) ? locale : Locale.US;

		fmt = new SimpleDateFormat(pattern, locale);
		fmt.setTimeZone(timezone);

		// DateFormat.format treats the Number as milliseconds since the epoch, which is why the
		// overload below passes currentTimeMillis().
		text = fmt.format(seconds);

		return text;
	}

	public static String toDateTimeString(long seconds) {
		// In GMT, the Z field prints as +0000.
		return toDateTimeString(seconds, "yyyy.MM.dd HH:mm:ssZ", TIMEZONE_GMT,
				Locale.US);
	}

	public static String toDateTimeString(String pattern) {
		return toDateTimeString(System.currentTimeMillis(), pattern,
				TIMEZONE_GMT, Locale.US);
	}

	public static String convertToDefaultDateTime(Context context, long milliseconds) {
		DateFormat datefmt = null;
		DateFormat timefmt = null;

		datefmt = android.text.format.DateFormat.getDateFormat(context);
		datefmt.setTimeZone(TimeZone.getDefault());

		timefmt = android.text.format.DateFormat.getTimeFormat(context);
		timefmt.setTimeZone(TimeZone.getDefault());

		// Uses the device's user-chosen short date and time formats, joined by a space, in the
		// default time zone.
		return datefmt.format(milliseconds) + " "
				+ timefmt.format(milliseconds);
	}

	public static long getDiffByDays(long later, long before) {
		// Inputs are milliseconds, and integer division truncates: 129600000 ms (36 hours) gives 1
		// day.
		return (later - before) / 1000 / 86400;
	}

	public static long getDiffByHours(long later, long before) {
		return (later - before) / 1000 / 3600;
	}

	public static long currentTimeSeconds() {
		return (System.currentTimeMillis() / 1000);
	}
}
