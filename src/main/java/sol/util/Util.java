package sol.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import sol.admin.Database;

public class Util {

	private static final String[] DATE_MASKS = {"dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy"};

	/**
	 * Converte uma data no formato dd/MM/yyyy, seguida ou não de HH:mm ou HH:mm:ss
	 * @return a data, ou null se o texto não for uma data
	 */
	public static GregorianCalendar stringToCalendar(String value) {
		if (value == null)
			return null;
		for (int i = 0; i < DATE_MASKS.length; i++) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(DATE_MASKS[i]);
				format.setLenient(false);
				Date date = format.parse(value.trim());
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTime(date);
				return calendar;
			} catch (ParseException e) {}
		}
		return null;
	}

	public static String formatDateTime(GregorianCalendar date, String mask) {
		return date == null ? null : formatDateTime(date.getTime(), mask);
	}

	public static String formatDateTime(Date date, String mask) {
		return date == null ? null : new SimpleDateFormat(mask).format(date);
	}

	public static GregorianCalendar convDateCalendar(Timestamp timestamp) {
		if (timestamp == null)
			return null;
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timestamp.getTime());
		return calendar;
	}

	/**
	 * Escapa, com uma barra invertida, cada ocorrência do caractere informado
	 */
	public static String getStringWithCaractereScape(String value, char ch) {
		return value == null ? null : value.replace(String.valueOf(ch), "\\" + ch);
	}

	public static String convertStringToCharSetIso8859_1(String value) throws Exception {
		return Database.UTF8toISO88591(value);
	}

}
