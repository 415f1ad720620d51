/*
 * Builds an UPDATE statement with table-qualified SET assignments and literal values. where() can
 * then hand the text to DbQuerySelect for WHERE predicates on the same table.
 */
package com.welmeren.winthor.framework.jdbc.querybuilder;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

@Deprecated
public class DbQueryUpdate {

	private final StringBuilder stringBuilder;
	private final String tabela;
	
	public DbQueryUpdate(String tabela) {
		this.tabela = tabela;
		this.stringBuilder = new StringBuilder("UPDATE").append(" ").append(tabela)
				.append(" ").append("SET").append(" ");
	}
	
	/**
	 * Null values are skipped. To set a column to null, use updateColumnIsNull, which add renders
	 * as the text null.
	 */
	public DbQueryUpdate updateColumn(String column, Object value) {
		if(Objects.nonNull(value)) {			
			stringBuilder.append(getCondition(column, value)).append(" ").append(",").append(" ");
		}
		return this;
	}
	
	public DbQueryUpdate updateColumnIsNull(String column) {
		stringBuilder.append(getCondition(column, null)).append(" ").append(",").append(" ");
		return this;
	}
	
	private String getCondition(String column, Object value) {
		return tabela.concat(".").concat(column).concat("=").concat(add(value));
	}
	
	/**
	 * Strings are quoted with inner single quotes doubled, dates become TO_DATE calls with
	 * matching format masks, and any other value uses its String.valueOf text.
	 */
	private String add(Object value) {
		String valueOf = String.valueOf(value);
		if(value instanceof String) {
			// Escapa aspas simples do literal SQL
			return "'" + valueOf.replace("'", "''") + "'";
		} else if (value instanceof LocalDate) {
			final DateTimeFormatter ofPattern = DateTimeFormatter.ofPattern("yyyy-MM-dd");
			return String.format("TO_DATE('%s', 'yyyy-MM-dd')", ((LocalDate) value).format(ofPattern));
		} else if(value instanceof LocalDateTime) {
			final DateTimeFormatter ofPattern = DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm");
			return String.format("TO_DATE('%s', 'yyyy-MM-dd hh24:mi')", ((LocalDateTime) value).format(ofPattern));
		}
		return valueOf;
	}
	
	public DbQuerySelect where() {
		return new DbQuerySelect(sql(), tabela);
	}
	
	/**
	 * Every assignment ends with " , ", so the last two characters are cut: UPDATE T SET T.A=5 ,
	 * becomes UPDATE T SET T.A=5 after trim. Each call cuts two more characters, so call it only
	 * once.
	 */
	public String sql() {
		final int length = this.stringBuilder.length();
		final int start = length - 2;
		this.stringBuilder.replace(start, length, "");
		return this.stringBuilder.toString().trim();
	}
	
	public StringBuilder sqlBuilder() {
		return this.stringBuilder;
	}
	
}
