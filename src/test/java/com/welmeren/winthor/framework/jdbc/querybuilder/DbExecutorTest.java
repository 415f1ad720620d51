/*
 * Tests DbExecutor.executeProcedure against PlSqlStandIn, whose data source runs the generated
 * PL/SQL block and dispatches calls to Java procedures registered by name. Each test registers a
 * procedure that reads named arguments and writes outputs into the same map. The tests then check
 * the returned outputs, a refused input type, and how an SQLException surfaces.
 */
package com.welmeren.winthor.framework.jdbc.querybuilder;

import static org.junit.Assert.assertEquals;

import com.welmeren.winthor.framework.commons.errors.UmbrellaException;

import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import standin.PlSqlStandIn;

public class DbExecutorTest {

	private final PlSqlStandIn oracle = new PlSqlStandIn();
	private final DbExecutor executor = new DbExecutor(new JdbcTemplate(oracle.dataSource()));
	/**
	 * A single VARCHAR2 output named RESUMO, shared by all the tests.
	 */
	private final Map<String, DbProcedureType> saida = Collections.singletonMap("RESUMO", DbProcedureType.VARCHAR2);

	@Test
	public void executaProcedureComArgumentosNomeados() {
		// The lambda joins its inputs into one string, so a single output shows how each input
		// arrived.
		oracle.registra("PKG_CLIENTE.RESUMO", args -> {
			args.put("RESUMO", args.get("NOME") + "|" + args.get("DTCADASTRO") + "|"
					+ (args.containsKey("OBS") ? args.get("OBS") : "ausente"));
			args.put("PROXIMO", (Integer) args.get("CODCLI") + 1);
		});
		Map<String, Object> entrada = new HashMap<>();
		// The spaces around the name must be trimmed away, as the expected 'ANA|' shows.
		entrada.put("NOME", "  ANA ");
		entrada.put("CODCLI", 41);
		entrada.put("DTCADASTRO", LocalDate.of(2026, 1, 31));
		// OBS is present but null, so the lambda prints "null" rather than "ausente"; COMPLEMENTO
		// is empty and never read.
		entrada.put("OBS", null);
		entrada.put("COMPLEMENTO", "");
		Map<String, DbProcedureType> saidas = new HashMap<>(saida);
		saidas.put("PROXIMO", DbProcedureType.NUMERIC);

		// The lower-case name still matches, because registration and lookup both upper-case it.
		Map<String, Object> resultado = executor.executeProcedure("pkg_cliente.resumo", entrada, saidas, true);

		assertEquals("ANA|2026-01-31|null", resultado.get("RESUMO"));
		// CODCLI 41 comes back incremented as PROXIMO 42 through the NUMERIC output.
		assertEquals(42, resultado.get("PROXIMO"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void recusaEntradaDeTipoNaoSuportado() {
		// A Double input must be refused with IllegalArgumentException.
		executor.executeProcedure("PKG_CLIENTE.RESUMO", Collections.singletonMap("VALOR", 1.5), saida, false);
	}

	@Test(expected = UmbrellaException.class)
	public void falhaDeIntegridadeVoltaComoUmbrellaException() {
		oracle.registra("PKG_CLIENTE.GRAVA", args -> {
			// SQLState 23000 is the integrity-constraint class; the test expects this error to
			// reach the caller wrapped in UmbrellaException.
			throw new SQLException("ORA-00001: restrição exclusiva violada", "23000", 1);
		});
		executor.executeProcedure("PKG_CLIENTE.GRAVA", Collections.singletonMap("CODCLI", 1), saida, false);
	}
}
