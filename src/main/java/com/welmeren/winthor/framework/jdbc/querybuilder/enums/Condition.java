/*
 * Supplies SQL joiners AND and OR, space-padded so toString output can sit directly between
 * clauses.
 */
package com.welmeren.winthor.framework.jdbc.querybuilder.enums;

@Deprecated
public enum Condition {

	AND(" AND "), OR(" OR ");

	private final String condicao;

	private Condition(String condicao) {
		this.condicao = condicao;
	}

	@Override
	public String toString() {
		return condicao;
	}
}
