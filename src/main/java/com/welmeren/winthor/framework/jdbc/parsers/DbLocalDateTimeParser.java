/*
 * Converts TIMESTAMP columns and java.util.Date values to LocalDateTime in the JVM default zone.
 * The of method reads from the wrapped ResultSet, and the static from method takes a Date
 * directly.
 */
package com.welmeren.winthor.framework.jdbc.parsers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public final class DbLocalDateTimeParser {
    /**
     * Read once when the class loads, so a later change to the default zone does not affect
     * conversions.
     */
    private static final ZoneId ZONE_ID = ZoneId.systemDefault();
    private final ResultSet resultSet;

    DbLocalDateTimeParser(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    /**
     * Obtém uma coluna DATETIME DO WINTHOR
     * 
     * @param column
     * @return
     * @throws SQLException
     */
    public LocalDateTime of(String column) throws SQLException {
        final Timestamp timestamp = resultSet.getTimestamp(column);
        // A SQL NULL comes back as a null Timestamp and is returned as null instead of being
        // converted.
        return timestamp != null ? localDateTime(timestamp.toInstant()) : null;
    }

    private LocalDateTime localDateTime(Instant instant) {
        return LocalDateTime.ofInstant(instant, ZONE_ID);
    }

    /**
     * Obtém bean LocalDateTime de uma data
     * 
     * @param data
     * @return LocalDateTime
     */
    public static <T extends Date> LocalDateTime from(T data) {
        return data != null ? LocalDateTime.ofInstant(data.toInstant(), ZONE_ID) : null;
    }
}
