/*
 * Runnable demonstration: builds a seven-row PCCLIENT table in H2 in Oracle mode and prints the
 * first page of a file-based query mapped through DbParser. It then calls a procedure through
 * DbExecutor on a PlSqlStandIn data source, where a registered Java lambda computes the output map
 * that is printed.
 */
package com.welmeren.winthor.framework.jdbc;

import com.welmeren.winthor.framework.commons.pagination.Pagina;
import com.welmeren.winthor.framework.jdbc.parsers.DbParser;
import com.welmeren.winthor.framework.jdbc.querybuilder.DbExecutor;
import com.welmeren.winthor.framework.jdbc.querybuilder.DbProcedureType;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;
import org.springframework.jdbc.core.JdbcTemplate;

import standin.PlSqlStandIn;

/**
 * Exemplo de uso: consultas no H2 em modo Oracle e uma procedure no stand-in do PL/SQL.
 */
public class Exemplo {

	public static void main(String[] args) {
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL("jdbc:h2:mem:exemplo;MODE=Oracle;DB_CLOSE_DELAY=-1");
		DaoTemplate dao = new DaoTemplate(dataSource);
		dao.getJdbcTemplate().execute("CREATE TABLE PCCLIENT (CODCLI NUMBER(8), CLIENTE VARCHAR2(60), BLOQUEIO CHAR(1), DTCADASTRO DATE)");
		for (int codcli = 1; codcli <= 7; codcli++) {
			// Every third code is blocked, so codes 3 and 6 get 'S'; the day of the month of each
			// registration date equals the code.
			dao.getJdbcTemplate().update("INSERT INTO PCCLIENT VALUES (?, ?, ?, ?)", codcli, "CLIENTE " + codcli,
					codcli % 3 == 0 ? "S" : "N", java.sql.Date.valueOf(LocalDate.of(2026, 1, codcli)));
		}

		// Each row becomes one text line, with BLOQUEIO read as a boolean and DTCADASTRO as a
		// date.
		Pagina<String> pagina = dao.pagedListFile("exemplo_clientes", 1, 3, dao.params("cliente", "CLIENTE%"),
				(rs, i) -> rs.getLong("CODCLI") + " " + rs.getString("CLIENTE") + " bloqueado="
						+ DbParser.valueOf(rs).bool().of("BLOQUEIO") + " cadastro=" + DbParser.valueOf(rs).date().of("DTCADASTRO"));
		// getNumber reports the page number as the underlying Slice holds it, next to whether
		// another page exists.
		System.out.println("Página " + pagina.getNumber() + ", há próxima: " + pagina.hasNext());
		pagina.getContent().forEach(System.out::println);

		// The registered procedure reads RENDA and writes LIMITE = RENDA × 0.3 into the same
		// argument map, so 5000 yields 1500.0.
		PlSqlStandIn oracle = new PlSqlStandIn().registra("PKG_CLIENTE.LIMITE", argumentos -> argumentos.put("LIMITE",
				((BigDecimal) argumentos.get("RENDA")).multiply(new BigDecimal("0.3"))));
		DbExecutor executor = new DbExecutor(new JdbcTemplate(oracle.dataSource()));
		// RENDA goes in by name; LIMITE is declared as a NUMERIC output and is read back into the
		// returned map.
		Map<String, Object> saida = executor.executeProcedure("PKG_CLIENTE.LIMITE",
				Collections.singletonMap("RENDA", new BigDecimal("5000")),
				Collections.singletonMap("LIMITE", DbProcedureType.NUMERIC), true);
		System.out.println("PKG_CLIENTE.LIMITE(RENDA => 5000): " + saida);
	}
}
