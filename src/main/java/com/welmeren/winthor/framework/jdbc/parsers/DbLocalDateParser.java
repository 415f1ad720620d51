package com.welmeren.winthor.framework.jdbc.parsers;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

public final class DbLocalDateParser {
    /**
     * The system zone is read once, at class load. Later changes to the default zone are not seen.
     */
    private static final ZoneId ZONE_ID = ZoneId.systemDefault();
    private final ResultSet resultSet;

    DbLocalDateParser(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    /**
     * Obtém uma coluna DATE do WINTHOR
     * 
     * @param column
     * @return
     * @throws SQLException
     */
    public LocalDate of(String column) throws SQLException {
        final Date date = this.resultSet.getDate(column);
        return date != null ? date.toLocalDate() : null;
    }

    /**
     * Converte data e hora para data TIMESTAMP compatível com o banco WINTHOR.
     * 
     * @param data
     * @return TIMESTAMP winthor
     */
    public static java.util.Date to(LocalDateTime data) {
        // The value is taken as wall-clock time in that zone. A time inside a daylight-saving gap
        // is moved forward by the gap.
        return data != null ? java.util.Date.from(data.atZone(ZONE_ID).toInstant()) : null;
    }
}
