/*
 * Builds SQL condition fragments by filling each constant's format template with a column name and
 * values. parse picks the rendering by constant: LIKE variants wrap the escaped value in %
 * wildcards, null checks append a suffix, and BETWEEN and the plain comparisons quote strings and
 * turn LocalDate or LocalDateTime into TO_DATE calls. parseIn builds IN and NOT IN lists the same
 * way.
 */
package com.welmeren.winthor.framework.jdbc.querybuilder.enums;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

@Deprecated
public enum Operador {

	EQ("%s = %s"), NOT_EQ("%s <> %s"), LESS("%s < %s"), EQ_LESS("%s <= %s"), MAJOR("%s > %s"),
	EQ_MAJOR("%s >= %s"), LIKE("%s LIKE '%s%s%s'"),LIKE_UPPER("UPPER(%s) LIKE UPPER('%s%s%s')"), LIKE_LEFT("%s LIKE '%s%s'"), LIKE_RIGHT("%s LIKE '%s%s'"),
	/**
	 * IN and NOT_IN have no template, so getCondicao returns null for them; they are rendered only
	 * through parseIn.
	 */
	IS_NOT_NULL(" IS NOT NULL"), IS_NULL(" IS NULL"), BETWEEN("%s BETWEEN %s AND %s"), IN, NOT_IN, GROUP_BY("group by");
	
	private static final String TO_DATE_TIME = "TO_DATE('%s','dd/MM/yyyy hh24:mi')";
	
	private static final String TO_DATE = "TO_DATE('%s','dd/MM/yyyy')";
	
	/***
	 * formato (%s = %s)  separador onde os argumentos passados são respectivamente nome coluna e valor
	 */
	private String condicao;
	
	private Operador() {
	}
	
	
	private Operador(String condicao) {
		this.condicao = condicao;
	}
	
	public String getCondicao() {
		return condicao;
	}
	
	/**
	 * Any constant other than IN produces NOT IN. For example, IN with ("X", "a", null, 3) gives
	 * "X IN ( 'a' , 3 )".
	 */
	public String parseIn(String coluna, Object ... valores){
		List<Object> objetos = Arrays.asList(valores);
		StringBuilder paramBuilder = new StringBuilder(coluna);
		if(equals(IN)){
			paramBuilder.append(" IN ( ");
		}else{
			paramBuilder.append(" NOT IN ( ");
		}
		// The builder length where values start, so " , " is added only after a value already
		// written; skipped nulls leave no stray separator.
		int inicio = paramBuilder.length();
		Iterator<Object> iterator = objetos.iterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			if(Objects.nonNull(object)){
				if(paramBuilder.length() > inicio){
					paramBuilder.append(" , ");
				}
				if(object instanceof String){
					paramBuilder.append("'" + escapar(object) + "'");
				}else if(object instanceof LocalDate){
					paramBuilder.append(getDate(object));
				}
				else if(object instanceof LocalDateTime){
					paramBuilder.append(getDateTime(object));
				}else{
					paramBuilder.append(object);
				}
			}
		}
		paramBuilder.append(" )");
		return paramBuilder.toString();
	}
	
	/**
	 * When isColumn is true, a String valor1 is taken as a column reference and left unquoted.
	 * valor2 is read only for BETWEEN. For example, LIKE with "ab" gives "C LIKE '%ab%'".
	 */
	public String parse(String coluna, boolean isColumn, Object valor1, Object valor2){
		switch (this) {
		case LIKE:
		case LIKE_UPPER:
			return String.format(condicao, coluna, "%", escapar(valor1), "%");
		case LIKE_LEFT:
			return String.format(condicao, coluna, "%", escapar(valor1));
		case LIKE_RIGHT:
			return String.format(condicao, coluna, escapar(valor1), "%");
		case IS_NOT_NULL:
		case IS_NULL:
			return coluna.concat(condicao);
		case BETWEEN:
			if(Objects.nonNull(valor1) && Objects.nonNull(valor2)) {				
				return getConditionBetweenDefault(coluna, valor1, valor2);
			}
			// BETWEEN yields null when either bound is null.
			return null;
		default:
			return getConditionDefault(coluna, valor1,isColumn);
		}
	}

	private String getConditionBetweenDefault(String coluna, Object valor1, Object valor2) {
		// Only valor1's type is checked here; when it is a String, both bounds are escaped and
		// quoted.
		if(valor1 instanceof String) {
			valor1 = "'"+escapar(valor1)+"'";
			valor2 = "'"+escapar(valor2)+"'";
		}
		// Dates are converted only when both bounds share the type; otherwise both are inserted by
		// their toString.
		if(valor1 instanceof LocalDate && valor2 instanceof LocalDate) {			
			return String.format(condicao, coluna, getDate(valor1),getDate(valor2));
		}else if(valor1 instanceof LocalDateTime && valor2 instanceof LocalDateTime) {			
			return String.format(condicao, coluna, getDateTime(valor1), getDateTime(valor2));
		}
		return String.format(condicao, coluna, valor1, valor2);
	}

	private String getConditionDefault(String coluna, Object valor1, boolean isColumn) {
		// For example, EQ with "O'Brien" gives "C = 'O''Brien'".
		if(valor1 instanceof String && !isColumn) {
			valor1 = "'".concat(escapar(valor1)).concat("'");
		}
		if(valor1 instanceof LocalDate) {			
			return String.format(condicao, coluna, getDate(valor1));
		}else if(valor1 instanceof LocalDateTime) {			
			return String.format(condicao, coluna, getDateTime(valor1));
		}
		return String.format(condicao, coluna, valor1);
	}

	/**
	 * Duplica as aspas simples para que o valor não feche o literal SQL.
	 */
	private static String escapar(Object valor) {
		return String.valueOf(valor).replace("'", "''");
	}


	/**
	 * Seconds and smaller fields are dropped; the pattern keeps day, month, year, hour and minute.
	 */
	private String getDateTime(Object valor1) {
		LocalDateTime date = (LocalDateTime)valor1;
		String format = date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
		return String.format(TO_DATE_TIME, format);
	}


	/**
	 * Renders the date as day/month/year inside a TO_DATE call with a matching mask.
	 */
	private String getDate(Object valor1) {
		LocalDate date = (LocalDate)valor1;
		String format = date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		return String.format(TO_DATE, format);
	}
}
