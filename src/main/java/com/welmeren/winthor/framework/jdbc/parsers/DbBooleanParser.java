package com.welmeren.winthor.framework.jdbc.parsers;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class DbBooleanParser {
    private ResultSet resultSet;

    DbBooleanParser(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    /**
     * Lê uma coluna do Winthor convertendo 'S'/'N' para booleano.
     * 
     * @param column
     * @return
     * @throws SQLException
     */
    public boolean of(String column) throws SQLException {
        // A SQL NULL column reads as false.
        return DbBooleanParser.from(resultSet.getString(column));
    }

    /**
     * Faz o parse booleano de uma coluna do Winthor.
     * 
     * @param atributo
     * @return
     */
    public static boolean from(String atributo) {
        // Only "S" in either case is true. "N", null and any other text are false.
        return "S".equalsIgnoreCase(atributo);
    }

     /**
      * Converte um valor lógico para um CHAR de banco Winthor (S/N).
      * 
      * @param valor
      * @return
      */
    public static String to(Boolean valor) {
        // Null is written as "N", so null and false look the same once stored.
        if (valor != null) {
            return valor ? "S" : "N";
        }
        return "N";
    }
}
