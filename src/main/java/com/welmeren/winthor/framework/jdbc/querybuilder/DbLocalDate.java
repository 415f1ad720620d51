/*
 * Null-safe conversions between java.time dates and java.sql.Date. A null input gives null, a
 * LocalDateTime loses its time of day, and date reads a nullable DATE column by name from a
 * ResultSet.
 */
package com.welmeren.winthor.framework.jdbc.querybuilder;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Objects;

@Deprecated
public class DbLocalDate {

	public static Date converte(LocalDate date) {
		return Objects.nonNull(date) ? Date.valueOf(date) : null;
	}
	
	public static Date converte(LocalDateTime dateTime) {
		return Objects.nonNull(dateTime) ? Date.valueOf(dateTime.toLocalDate()) : null;
	}
	
	public static LocalDate date(ResultSet rs, String field) throws SQLException {
		Date data = rs.getDate(field);
		return Objects.nonNull(data) ? data.toLocalDate() : null;
	}
}
