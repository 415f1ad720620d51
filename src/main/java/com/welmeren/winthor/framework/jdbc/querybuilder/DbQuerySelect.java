/*
 * Appends optional filter predicates and a GROUP BY to a base SQL string. Each filter method
 * renders one predicate through Operador and stores it. sql() joins the stored predicates with the
 * configured Condition, attaches them with WHERE or AND, and then adds the grouping. A filter
 * whose value is null is skipped, so callers can pass optional criteria directly.
 */
package com.welmeren.winthor.framework.jdbc.querybuilder;

import com.welmeren.winthor.framework.jdbc.querybuilder.enums.Condition;
import com.welmeren.winthor.framework.jdbc.querybuilder.enums.Operador;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public final class DbQuerySelect {

	/**
	 * Rendered predicates in call order; sql() keeps this order when joining them.
	 */
	private final List<String> parametros;
	private final StringBuilder sqlFile;
	private Condition condition;
	private StringBuilder groupBy;
	private String table;
	/**
	 * When true, predicates are always introduced with WHERE. Otherwise sql() chooses between
	 * WHERE and AND by scanning the base text.
	 */
	private boolean useWhere;
	
	public DbQuerySelect(String sqlFile, String table, Condition condition) {
		super();
		this.sqlFile = new StringBuilder(sqlFile);
		this.groupBy = new StringBuilder();
		this.parametros = new LinkedList<>();
		this.table = table;
		this.condition = condition;
	}
	
	public DbQuerySelect(String sqlFile, String table) {
		this(sqlFile, table, Condition.AND);
	}
	
	public DbQuerySelect(String sqlFile, Condition condition) {
		this(sqlFile, "", condition);
	}
	
	public DbQuerySelect(String sqlFile) {
		this(sqlFile, Condition.AND);
	}
	
	public DbQuerySelect isUseWhere(boolean useWhere) {
	  this.useWhere = useWhere;
	  return this;
	}
	
	private boolean isUseWhere() {
	  return this.useWhere;
	}
	
	public DbQuerySelect eq(final String coluna, final Object valor) {
		eq(coluna, valor, false);
		return this;
	}
	
	/**
	 * With isColumn true the value is a column name and also gets the table prefix, so the
	 * predicate compares two columns.
	 */
	public DbQuerySelect eq(final String coluna, final Object valor, final boolean isColumn) {
		addParametro(coluna, Operador.EQ, isColumn, valor, null);
		return this;
	}
	
	public DbQuerySelect notEq(final String coluna, final Object valor) {
		notEq(coluna, valor, false);
		return this;
	}
	
	public DbQuerySelect notEq(final String coluna, final Object valor, final boolean isColumn) {
		addParametro(coluna, Operador.NOT_EQ, isColumn, valor, null);
		return this;
	}
	
	public DbQuerySelect less(final String coluna, final Object valor) {
		less(coluna, valor, false);
		return this;
	}
	
	public DbQuerySelect less(final String coluna, final Object valor, final boolean isColumn) {
		addParametro(coluna, Operador.LESS, isColumn, valor, null);
		return this;
	}
	
	public DbQuerySelect eqL(final String coluna, final Object valor) {
		eqL(coluna, valor, false);
		return this;
	}
	
	public DbQuerySelect eqL(final String coluna, final Object valor, final boolean isColumn) {
		addParametro(coluna, Operador.EQ_LESS, isColumn, valor, null);
		return this;
	}
	
	public DbQuerySelect major(final String coluna, final Object valor) {
		major(coluna, valor, false);
		return this;
	}
	
	public DbQuerySelect major(final String coluna, final Object valor, final boolean isColumn) {
		addParametro(coluna, Operador.MAJOR, isColumn, valor, null);
		return this;
	}
	
	public DbQuerySelect eqM(final String coluna,final Object valor) {
		eqM(coluna, valor, false);
		return this;
	}
	
	public DbQuerySelect eqM(final String coluna,final Object valor, final boolean isColumn) {
		addParametro(coluna, Operador.EQ_MAJOR, isColumn, valor, null);
		return this;
	}
	
	public DbQuerySelect like(final String coluna, final String valor) {
		addParametro(coluna, Operador.LIKE, valor, null);
		return this;
	}
	
	public DbQuerySelect likeL(final String coluna, final String valor) {
		addParametro(coluna, Operador.LIKE_LEFT, valor, null);
		return this;
	}
	
	public DbQuerySelect likeR(final String coluna, final String valor) {
		addParametro(coluna, Operador.LIKE_RIGHT, valor, null);
		return this;
	}
	
	public DbQuerySelect likeUpper(final String coluna, final String valor) {
		addParametro(coluna, Operador.LIKE_UPPER, valor, null);
		return this;
	}
	
	public DbQuerySelect isNotNull(final String coluna) {
		addParametro(coluna, Operador.IS_NOT_NULL);
		return this;
	}
	
	public DbQuerySelect isNull(final String coluna) {
		addParametro(coluna, Operador.IS_NULL);
		return this;
	}
	
	/**
	 * A null or empty value list adds nothing. The column is used as given, without the table
	 * prefix.
	 */
	public DbQuerySelect in(final String coluna, final Object...valores) {
		addParametro(coluna, Operador.IN, valores);
		return this;
	}
	
	public DbQuerySelect notIn(final String coluna, final Object...valores) {
		addParametro(coluna, Operador.NOT_IN, valores);
		return this;
	}
	
	public DbQuerySelect between(final String coluna, final Object valor1, final Object valor2) {
		addParametro(coluna, Operador.BETWEEN, valor1, valor2);
		return this;
	}
	
	public DbQuerySelect groupBy(String...column) {
		groupBy(Arrays.asList(column));
		return this;
	}
	
	/**
	 * Each column is followed by a comma and a space, and the last comma is removed at length - 2.
	 * For example, columns a and b with table t give the GROUP_BY text followed by t.a, t.b. A
	 * second call appends another clause after the first.
	 */
	public DbQuerySelect groupBy(List<String> params) {
		if(params != null && !params.isEmpty()) {
			this.groupBy.append(Operador.GROUP_BY.getCondicao()).append(" ");
			params.forEach(column -> this.groupBy.append(concatTable(column).concat(",")).append(" "));
			// Remove a vírgula final
			this.groupBy.deleteCharAt(this.groupBy.length() - 2);
		}
		this.groupBy = new StringBuilder(this.groupBy.toString().trim());
		return this;
	}
		
	/**
	 * BigDecimal values are passed to Operador as double, and a null first value drops the
	 * predicate entirely.
	 */
	private void addParametro(String coluna, Operador operador, boolean isColumn, Object valor1, Object valor2) {
		if(Objects.nonNull(valor1)) {
			if(valor1 instanceof BigDecimal) {
				valor1 = ((BigDecimal) valor1).doubleValue();
			}
			// getValor1 gives a column-name value the table prefix; other values pass through
			// unchanged.
			parametros.add(operador.parse(concatTable(coluna), isColumn, getValor1(isColumn, valor1), valor2));
		}
	}
	
	private Object getValor1(boolean isColumn, Object valor1) {
		if(isColumn) {
			return concatTable(String.valueOf(valor1));
		}
		return valor1;
	}

	private void addParametro(final String coluna, final Operador operador, Object valor1, Object valor2) {
		addParametro(coluna, operador, false, valor1, valor2);
	}
	
	private void addParametro(final String coluna, final Operador operador, Object...valores) {
		if(Objects.nonNull(valores) && valores.length > 0) {
			parametros.add(operador.parseIn(coluna,valores));
		}
	}
	
	/**
	 * Used by isNull and isNotNull, which take no value and use the column as given, without the
	 * table prefix.
	 */
	private void addParametro(final String coluna, final Operador operador, boolean isColumn) {
		if(Objects.nonNull(coluna)) {
			parametros.add(operador.parse(coluna, isColumn, null, null));
		}
	}
	
	private void addParametro(final String coluna, final Operador operador) {
		addParametro(coluna, operador, false);
	}

	/**
	 * Prefixes the table and a dot unless the table is null or blank, as it is with the
	 * constructors that take no table.
	 */
	private String concatTable(String coluna) {
		if(Objects.nonNull(table) && StringUtils.isNotBlank(table)) {
			return table.concat(".").concat(coluna);
		}
		return coluna;
	}
	
	public StringBuilder sqlBuilder() {
		return new StringBuilder(sql());
	}
	
	/**
	 * Appends to sqlFile itself, so each call builds on the text left by the previous one;
	 * sqlBuilder also calls it.
	 */
	public String sql() {
		final Iterator<String> iterator = parametros.iterator();
		final StringBuilder paramBuilder = new StringBuilder();
		while (iterator.hasNext()) {
			String next = iterator.next();
			// Null predicates from Operador are skipped, and the Condition text goes only between
			// predicates.
			if(Objects.nonNull(next)) {
				if(paramBuilder.length() > 0) {
					paramBuilder.append(condition.toString());
				}
				paramBuilder.append(next);
			}
		}
		
		if(!parametros.isEmpty() && paramBuilder.length() > 0) {
		  if (isUseWhere()) {
		    this.sqlFile.append(" WHERE ");
		  } else {
		    // This is a case-insensitive substring match anywhere in the base text, so SELECT ...
		    // WHERE X = 1 gets AND appended.
		    if (this.sqlFile.toString().toUpperCase().contains("WHERE")) {
	        this.sqlFile.append(" AND ");
	      } else {
	        this.sqlFile.append(" WHERE ");
	      }
      }  
			this.sqlFile.append(paramBuilder.toString());
		}
		
		addGroupBy();
		return this.sqlFile.toString();
	}
	
	private void addGroupBy() {
		final String group = groupBy.toString();
		if(!group.isEmpty()) {
			this.sqlFile.append(" ").append(group);
		}
	}
	
}
