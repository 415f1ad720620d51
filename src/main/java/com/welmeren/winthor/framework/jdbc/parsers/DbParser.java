package com.welmeren.winthor.framework.jdbc.parsers;

import java.sql.ResultSet;

/**
 * Entry point over one ResultSet. Each accessor returns a new parser that reads the current row,
 * and none of them moves the cursor.
 */
public class DbParser {
    private ResultSet resultSet;

    DbParser(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    ResultSet getResultSet() {
        return resultSet;
    }

    /**
     * Retorna um parser de colunas booleanas (S/N)
     * @return
     */
    public DbBooleanParser bool() {
        return new DbBooleanParser(this.resultSet);
    }

    /**
     * Retorna um parser de colunas do tipo DateTime 
     * @return
     */
    public DbLocalDateTimeParser dateTime() {
        return new DbLocalDateTimeParser(this.resultSet);
    }

    /**
     * Retorna um parser de colunas do tipo data 
     * @return
     */
    public DbLocalDateParser date() {
        return new DbLocalDateParser(this.resultSet);
    }

    /**
     * Public factory, since the constructor is package-private.
     */
    public static DbParser valueOf(ResultSet resultSet) {
        return new DbParser(resultSet);
    }
}
