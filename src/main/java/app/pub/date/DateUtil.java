/*
 * Formats and parses dates with a SimpleDateFormat pattern, creating a new formatter on each call
 * so no instance is shared between threads.
 */
package app.pub.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	public static String parse(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	public static Date parseDate(String text, String format) throws ParseException {
		return new SimpleDateFormat(format).parse(text);
	}
}
