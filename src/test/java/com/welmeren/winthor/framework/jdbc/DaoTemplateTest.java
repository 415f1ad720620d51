/*
 * Tests DaoTemplate against an in-memory H2 database in Oracle mode, rebuilt before each test with
 * five PCCLIENT rows. Each test sends SQL through the template: named-parameter lists and
 * single-row queries, paged lists counted from one with an optional sort text, SQL files loaded by
 * name, a command file, and row mapping through DbParser and DbLocalDate. The shared CODCLI mapper
 * reads only the CODCLI column as a long.
 */
package com.welmeren.winthor.framework.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welmeren.winthor.framework.commons.pagination.Pagina;
import com.welmeren.winthor.framework.jdbc.parsers.DbParser;
import com.welmeren.winthor.framework.jdbc.querybuilder.DbLocalDate;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.RowMapper;

@SuppressWarnings("deprecation")
public class DaoTemplateTest {

	private static final RowMapper<Long> CODCLI = (rs, i) -> rs.getLong("CODCLI");

	private DaoTemplate dao;

	@Before
	public void setUp() {
		JdbcDataSource dataSource = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so the
		// table created here still exists when later calls open new ones. MODE=Oracle lets H2
		// accept types such as NUMBER and VARCHAR2.
		dataSource.setURL("jdbc:h2:mem:dao;MODE=Oracle;DB_CLOSE_DELAY=-1");
		dao = new DaoTemplate(dataSource);
		// Dropping first is needed because the database outlives each test: without it the CREATE
		// fails from the second test on.
		dao.getJdbcTemplate().execute("DROP TABLE IF EXISTS PCCLIENT");
		dao.getJdbcTemplate().execute("CREATE TABLE PCCLIENT (CODCLI NUMBER(8), CLIENTE VARCHAR2(60), "
				+ "BLOQUEIO CHAR(1), DTCADASTRO DATE, DTULTALTER TIMESTAMP)");
		// Even codes get 'S' and odd codes get 'N', so codes 2 and 4 are the two blocked rows that
		// later counts expect; both date columns start NULL.
		for (int codcli = 1; codcli <= 5; codcli++) {
			dao.getJdbcTemplate().update("INSERT INTO PCCLIENT VALUES (?, ?, ?, NULL, NULL)", codcli,
					"CLIENTE " + codcli, codcli % 2 == 0 ? "S" : "N");
		}
	}

	@Test
	public void listaEConsultaComParametrosNomeados() {
		String sql = "SELECT CODCLI FROM PCCLIENT WHERE CODCLI > :codcli ORDER BY CODCLI";
		// With :codcli bound to 3, only codes 4 and 5 pass the filter.
		assertEquals(Arrays.asList(4L, 5L), dao.list(sql, dao.params("codcli", 3), CODCLI));
		assertEquals(Long.valueOf(2), dao.query("SELECT CODCLI FROM PCCLIENT WHERE CLIENTE = :cliente",
				dao.params("cliente", "CLIENTE 2"), CODCLI));
		// chave montada em tempo de execução: o mapa de parâmetros não pode perdê-la
		Map<String, Object> params = dao.params(new StringBuilder("cod").append("cli").toString(), 3);
		// The key is a new String object rather than the interned literal, so a collection between
		// building the map and using it must not change which value is bound.
		System.gc();
		assertEquals(Arrays.asList(4L, 5L), dao.list(sql, params, CODCLI));
	}

	@Test
	public void paginaContandoDeUmComOrdenacao() {
		String sql = "SELECT CODCLI FROM PCCLIENT";
		// Pages count from one, and a leading minus sorts descending: page 1 of size 3 gives 5, 4,
		// 3 with more rows left, and page 2 gives the last two with none left.
		Pagina<Long> primeira = dao.pagedList(sql, 1, 3, dao.params(), "-CODCLI", CODCLI);
		assertEquals(Arrays.asList(5L, 4L, 3L), primeira.getContent());
		assertTrue(primeira.hasNext());
		Pagina<Long> segunda = dao.pagedList(sql, 2, 3, dao.params(), "-CODCLI", CODCLI);
		assertEquals(Arrays.asList(2L, 1L), segunda.getContent());
		assertFalse(segunda.hasNext());
		// The overload without a sort text returns 1, 2, 3 here.
		assertEquals(Arrays.asList(1L, 2L, 3L), dao.pagedList(sql, 1, 3, dao.params(), CODCLI).getContent());
	}

	@Test(expected = IllegalArgumentException.class)
	public void recusaOrdenacaoQueNaoEhColuna() {
		// Passes only when pagedList throws IllegalArgumentException for a sort text that holds
		// more than a column name.
		dao.pagedList("SELECT CODCLI FROM PCCLIENT", 1, 3, dao.params(), "CODCLI; DROP TABLE PCCLIENT", CODCLI);
	}

	@Test
	public void arquivosSqlRenderizadosComParametros() {
		// File names resolve with or without the .sql suffix. With no parameters, clientes renders
		// without its WHERE and returns all five rows; a codcli parameter adds the filter and
		// leaves one row.
		assertEquals(5, dao.listFile("clientes", CODCLI).size());
		assertEquals(Arrays.asList(3L), dao.listFile("clientes.sql", dao.params("codcli", 3), CODCLI));
		assertEquals(Long.valueOf(4), dao.queryFile("clientes", dao.params("codcli", 4), CODCLI));
		// conta_clientes counts rows: filtered by bloqueio 'S' it finds codes 2 and 4, unfiltered
		// it finds all five.
		assertEquals(Integer.valueOf(2), dao.queryFileObject("conta_clientes", dao.params("bloqueio", "S"), Integer.class));
		assertEquals(Integer.valueOf(5), dao.queryFileObject("conta_clientes", Integer.class));
		// A one-row result on page 1 of size 3 holds only code 5 and reports no next page.
		Pagina<Long> pagina = dao.pagedListFile("clientes", 1, 3, dao.params("codcli", 5), CODCLI);
		assertEquals(Arrays.asList(5L), pagina.getContent());
		assertFalse(pagina.hasNext());
		// The static form takes a class for the lookup and renders the filter when codcli is
		// present; the instance form with no parameters yields text with no WHERE.
		assertTrue(DaoTemplate.getSqlFile(DaoTemplateTest.class, "clientes", dao.params("codcli", 1))
				.contains("WHERE CODCLI = :codcli"));
		assertFalse(dao.getSqlFile("clientes").contains("WHERE"));
	}

	@Test
	public void arquivoInexistenteFalhaComONome() {
		try {
			dao.listFile("nao_existe", CODCLI);
			fail();
		} catch (RuntimeException ex) {
			// The message names the file with .sql appended, so a failure shows which lookup
			// missed.
			assertEquals("Não foi encontrado o arquivo: nao_existe.sql", ex.getMessage());
		}
	}

	@Test
	public void executaArquivoDeComando() {
		Map<String, Object> params = dao.params("codcli", 6);
		params.put("cliente", "NOVO");
		params.put("bloqueio", "S");
		// Inserts code 6 as blocked, so the blocked count goes from 2 to 3.
		dao.executeFile("insere_cliente", params);
		assertEquals(Integer.valueOf(3), dao.queryFileObject("conta_clientes", dao.params("bloqueio", "S"), Integer.class));
	}

	@Test
	public void leColunasDoWinthorComDbParser() {
		// Only row 2 gets a date and a timestamp; row 1 keeps NULLs so each reader's null handling
		// is checked.
		dao.getJdbcTemplate().update("UPDATE PCCLIENT SET DTCADASTRO = DATE '2026-01-31', "
				+ "DTULTALTER = TIMESTAMP '2026-01-31 10:15:00' WHERE CODCLI = 2");
		List<Object[]> linhas = dao.list("SELECT * FROM PCCLIENT WHERE CODCLI IN (1, 2) ORDER BY CODCLI", dao.params(),
				(rs, i) -> new Object[] { DbParser.valueOf(rs).bool().of("BLOQUEIO"),
						DbParser.valueOf(rs).date().of("DTCADASTRO"), DbParser.valueOf(rs).dateTime().of("DTULTALTER"), DbLocalDate.date(rs, "DTCADASTRO") });
		// Row 1: 'N' reads as false and each NULL column reads as null.
		assertEquals(Arrays.asList(false, null, null, null), Arrays.asList(linhas.get(0)));
		assertEquals(Arrays.asList(true, LocalDate.of(2026, 1, 31), LocalDateTime.of(2026, 1, 31, 10, 15),
				LocalDate.of(2026, 1, 31)),
				Arrays.asList(linhas.get(1)));
	}
}
