/*
 * Runs Oracle PL/SQL through a Spring JdbcTemplate, either a caller-supplied anonymous block or
 * one generated around a procedure call. executeProcedure declares a local variable per parameter,
 * copies inputs from named binds, calls the procedure with named arguments and writes outputs back
 * to binds, then hands the block to executeBlocoAnonimo. Both methods copy the maps into TreeMaps
 * so that key order is alphabetical and the same for placeholders, SqlParameter list and Call's
 * positional binding.
 */
package com.welmeren.winthor.framework.jdbc.querybuilder;

import com.welmeren.winthor.framework.commons.errors.UmbrellaException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;

public class DbExecutor {
  private JdbcTemplate template;

  public DbExecutor(JdbcTemplate template) {
    super();
    this.template = template;
  }

  private static final Logger LOG = LoggerFactory.getLogger(DbExecutor.class);

  public Map<String, Object> executeBlocoAnonimo(final String blocoAnonimo, 
      final Map<String, Object> parametrosEntrada, 
      final Map<String, DbProcedureType> parametrosSaida) {
    // Sorting by key fixes one order shared by the declared SqlParameter list and Call's binding;
    // the caller's map order is not used.
    SortedMap<String, Object> entrada = new TreeMap<>(parametrosEntrada);
    SortedMap<String, DbProcedureType> saida = new TreeMap<>(parametrosSaida);
    List<SqlParameter> listSqlParameter = new LinkedList<>();
    
    // Inputs are declared first and typed from their values. Outputs follow, named by key, and the
    // map returned by template.call holds the output values under those names.
    listSqlParameter.addAll(entrada.entrySet().stream()
        .map(set -> new SqlParameter(DbProcedureType.from(set.getValue()).getSqlType()))
        .collect(Collectors.toList()));
    
    listSqlParameter.addAll(saida.entrySet().stream()
        .map(set -> new SqlOutParameter(set.getKey(), set.getValue().getSqlType()))
        .collect(Collectors.toList()));

    try {
      LOG.info("Executando bloco an\u00f4nimo: "
          + blocoAnonimo + "\n" +          
          "[" + entrada.entrySet().stream()
          .map(e -> e.getKey() + ": " + e.getValue())
          .reduce((a, b) -> a + "," + b).orElse("") + "]" + "\n" +
          "[" + saida.entrySet().stream().
          map(e -> e.getKey() + ": " + e.getValue())
          .reduce((a, b) -> a + "," + b).orElse("") + "]"
          );
      
      return template.call(new Call(blocoAnonimo, entrada, saida), listSqlParameter);
    } catch (EmptyResultDataAccessException ex) {
      // Both data-access failures are rethrown as UmbrellaException carrying the block text, with
      // the original exception as cause.
      throw new UmbrellaException("N\u00e3o foi poss\u00c3\u00advel executar o bloco anonimo: " + blocoAnonimo, ex);
    } catch (DataIntegrityViolationException ex) {
      String msg = "Dados n\u00e3o encontrados para executar o bloco anonimo:  " + blocoAnonimo;	 
      throw new UmbrellaException(msg, ex);	  
    }
  }

  /**
   * Execute procedure.
   * 
   * @param procedure
   *          the procedure
   * @param parametrosEntrada
   *          the parametros entrada
   * @param parametrosSaida
   *          the parametros saida
   * @param comitar
   *          define se deve comitar ou não
   * @return the map
   */
  public Map<String, Object> executeProcedure(final String procedure, 
                                              final Map<String, Object> parametrosEntrada,
                                              final Map<String, DbProcedureType> parametrosSaida, 
                                              boolean comitar) {
    SortedMap<String, Object> entrada = new TreeMap<>(parametrosEntrada);
    SortedMap<String, DbProcedureType> saida = new TreeMap<>(parametrosSaida);

    // Monta declaração dos parâmetros
    String params = generateParams(entrada) + generateParamsOut(saida);

    // Monta inicialização de parâmetros
    String paramsInit = generateParamsInit(entrada);

    // Monta valores para procedure
    LinkedList<String> paramsValues = new LinkedList<>();
    // Arguments are ordered as non-null inputs, then null inputs passed as the literal null, then
    // outputs. Named notation (name => value) makes this order independent of the procedure's own
    // parameter order. Null inputs get no variable, no initialization and no bind.
    paramsValues.addAll(generateParamsValues(entrada.entrySet().stream()
        .filter(parametro -> parametro.getValue() != null)
        .map(Map.Entry::getKey).collect(Collectors.toList())));    
    paramsValues.addAll(generateParamsNullValues(entrada.entrySet().stream()
        .filter(parametro -> parametro.getValue() == null)
        .map(Map.Entry::getKey).collect(Collectors.toList())));    
    paramsValues.addAll(generateParamsValues(saida.entrySet().stream().map(Map.Entry::getKey).collect(Collectors.toList())));

    // Monta atribuição dos parâmetros de saída
    String paramsResult = generateParamsResult(saida.entrySet().stream().map(Map.Entry::getKey).collect(Collectors.toList()));

    // Built after generateParams has trimmed the String values inside entrada, so the bound values
    // are the trimmed ones. Nulls are dropped because their arguments are literal and
    // DbProcedureType.from has no type for null.
    Map<String, Object> entradaNoNulls = entrada.entrySet().stream()
        .filter(parametro -> parametro.getValue() != null)
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    // For procedure P, inputs {B=" x ", A=5, C=null}, output {R=VARCHAR2} and comitar true, the
    // block is: DECLARE V_A NUMERIC; V_B VARCHAR2(1); V_R VARCHAR2(4000); BEGIN V_A := :A; V_B :=
    // :B; P(A => V_A, B => V_B, C => null, R => V_R); commit; :R := V_R; END; A and B are bound at
    // positions 1 and 2, and R is registered at 3.
    String metaBlocoAnonimo = 
        "DECLARE\n" +
        "__PARAMS__\n" +
        "BEGIN\n" +
        "__PARAMS_INIT__\n" +
        String.format("  " + procedure + "(__PARAMS_VALUES__\n  ); %s \n", comitar ? "\n commit; " : "") +
        "__PARAMS_RESULT__\n" +
        "END;";
    String blocoAnonimo = metaBlocoAnonimo.replace("__PARAMS__", params)
        .replace("__PARAMS_INIT__", paramsInit)
        .replace("__PARAMS_VALUES__", paramsValues.stream().reduce((a, b) -> a + "," + b).orElse(""))
        .replace("__PARAMS_RESULT__", paramsResult);

    return executeBlocoAnonimo(blocoAnonimo, entradaNoNulls, saida);
  }

  /**
   * Declares one local V_ variable per non-null input. String values are trimmed in the map entry
   * itself, and their VARCHAR2 size is the trimmed length with a minimum of 1, so an empty or
   * blank string becomes VARCHAR2(1).
   */
  private String generateParams(final Map<String, Object> items) {
    final StringBuilder retorno = new StringBuilder();
    items.entrySet().stream()
        .filter(parametro -> parametro.getValue() != null)
        .forEach(parametro -> {
          Object value = parametro.getValue();
          DbProcedureType type = DbProcedureType.from(value);
          if (type == DbProcedureType.VARCHAR2) {
            parametro.setValue(((String) value).trim());
          }
          String typeString = type.toString() + 
              ((type == DbProcedureType.VARCHAR2) 
                  ? "(" + Math.max(1, ((String) value).length()) + ")" : "");
          final String param = "V_" + parametro.getKey() + " " + typeString + ";";
          retorno.append("  ").append(param).append("\n");
        });
    return retorno.toString();
  }

  /**
   * VARCHAR2 output variables get a fixed size of 4000; other types are declared without a size.
   */
  private String generateParamsOut(final Map<String, DbProcedureType> items) {
    final StringBuilder retorno = new StringBuilder();
    items.forEach((key, value) -> {
      String typeString = value.toString() + (value == DbProcedureType.VARCHAR2 ? "(4000)" : "");
      retorno.append("  V_").append(key).append(" ")
      .append(typeString).append(";\n");
    });

    return retorno.toString();
  }

  /**
   * Copies each non-null bind :KEY into V_KEY in map order, which is the order in which Call binds
   * positions.
   */
  private String generateParamsInit(final Map<String, Object> items) {
    final StringBuilder retorno = new StringBuilder();

    items.entrySet().stream()
    .filter(parametro -> parametro.getValue() != null)
    .forEach(parametro -> {
      retorno.append("  V_").append(parametro.getKey())
      .append(" := :").append(parametro.getKey())
      .append(";\n");
    });

    return retorno.toString();
  }

  private List<String> generateParamsValues(final List<String> items) {
    return items.stream()
        .map(parametro -> "\n    " + parametro + " => V_" + parametro)
        .collect(Collectors.toList());
  }
  
  private List<String> generateParamsNullValues(final List<String> items) {
    return items.stream()
        .map(parametro -> "\n    " + parametro + " => null")
        .collect(Collectors.toList());
  }

  /**
   * Writes each output variable back to a bind :KEY after the call. These binds follow the input
   * binds, which matches the positions Call registers for outputs.
   */
  private String generateParamsResult(final List<String> items) {
    final StringBuilder retorno = new StringBuilder();

    items.forEach(parametro -> {
      retorno.append("  :").append(parametro).append(" := V_")
      .append(parametro).append(";\n");
    });

    return retorno.toString();
  }
}
