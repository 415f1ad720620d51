/*
 * Maps supported Java value classes to JDBC type codes: LocalDate to DATE, String to VARCHAR2, and
 * Integer, Long and BigDecimal to NUMERIC. from picks the type by instanceof and throws
 * IllegalArgumentException naming the class of any other value.
 */
package com.welmeren.winthor.framework.jdbc.querybuilder;

import java.math.BigDecimal;
import java.sql.Types;
import java.time.LocalDate;

public enum DbProcedureType {
  DATE(Types.DATE),
  VARCHAR2(Types.VARCHAR),
  NUMERIC(Types.NUMERIC);
  
  private int sqlType;
  
  private DbProcedureType(int sqlType) {
    this.sqlType = sqlType;
  }
  
  public static DbProcedureType from(Object object) {
    if (object instanceof LocalDate) {
      return DATE;
    } else if (object instanceof String) {
      return VARCHAR2;
    } else if (object instanceof Integer || object instanceof Long || object instanceof BigDecimal) {
      return NUMERIC;
    }
    throw new IllegalArgumentException("O tipo do valor do parâmetro não é suportado! (" + object.getClass() + ")");
  }

  public int getSqlType() {
    return sqlType;
  }
}
