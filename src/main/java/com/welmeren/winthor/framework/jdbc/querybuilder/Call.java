/*
 * Binds a prepared anonymous block for Spring's callable execution. Input values are set by
 * position, in the iteration order of the input map, and output parameters are registered at the
 * positions that follow them. The caller must pass maps whose order matches the placeholder order
 * in the block; DbExecutor does this with sorted maps.
 */
package com.welmeren.winthor.framework.jdbc.querybuilder;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.CallableStatementCreator;

class Call implements CallableStatementCreator {
  private String blocoAnonimo;
  private Map<String, Object> parametrosEntrada;
  private Map<String, DbProcedureType> parametrosSaida;

  public Call(
      String blocoAnonimo, 
      Map<String, Object> parametrosEntrada, 
      Map<String, DbProcedureType> parametrosSaida) {
    super();
    this.blocoAnonimo = blocoAnonimo;
    this.parametrosEntrada = parametrosEntrada;
    this.parametrosSaida = parametrosSaida;
  }

  @Override
  public CallableStatement createCallableStatement(Connection con) throws SQLException {
    CallableStatement callable = con.prepareCall(blocoAnonimo);
    List<Object> inValues = parametrosEntrada.entrySet().stream()
        .map(Map.Entry::getValue)
        .collect(Collectors.toList());

    // JDBC positions start at 1, so position i takes element i - 1. The class of each value picks
    // the setter through DbProcedureType.from, which rejects any class it does not map.
    for (int i = 1; i <= inValues.size(); i++) {
      Object value = inValues.get(i - 1);
      DbProcedureType type = DbProcedureType.from(value);
      switch (type) {
        case VARCHAR2:
          callable.setString(i, (String) value);
          break;
        case DATE:
          callable.setDate(i, Date.valueOf((LocalDate) value));
          break;
        // NUMERIC covers three Java classes, so the concrete class chooses setInt, setLong or
        // setBigDecimal.
        case NUMERIC:
          if (value instanceof Integer) {
            callable.setInt(i, (Integer) value);
          } else if (value instanceof Long) {
            callable.setLong(i, (Long) value);
          } else if (value instanceof BigDecimal) {
            callable.setBigDecimal(i, (BigDecimal) value);
          } else {
            throw new IllegalArgumentException("Tipo nÃ£o suportado!");
          }
          break;
        default:
          throw new IllegalArgumentException("Tipo nÃ£o suportado!");
      }
    }
    
    List<DbProcedureType> outValues = parametrosSaida.entrySet().stream()
        .map(Map.Entry::getValue)
        .collect(Collectors.toList());
    
    // Parâmetros de saída vêm logo após os de entrada
    int j = 1 + inValues.size();
    // For example, with two input values the first output goes to position 3 and the second to 4,
    // each with its type's JDBC code.
    for (DbProcedureType outValue : outValues) {
      callable.registerOutParameter(j++, outValue.getSqlType());
    }

    return callable;
  }
}
