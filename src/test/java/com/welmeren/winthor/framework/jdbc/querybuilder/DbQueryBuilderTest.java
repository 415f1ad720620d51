/*
 * Checks the SQL text built by DbQuerySelect and DbQueryUpdate. Values are inlined as literals
 * with quotes doubled, dates become TO_DATE calls, and a null value drops its condition. An
 * optional alias or table name prefixes the columns of most conditions.
 */
package com.welmeren.winthor.framework.jdbc.querybuilder;

import static org.junit.Assert.assertEquals;

import com.welmeren.winthor.framework.jdbc.querybuilder.enums.Condition;

import java.time.LocalDate;

import org.junit.Test;

@SuppressWarnings("deprecation")
public class DbQueryBuilderTest {

	@Test
	public void montaWhereComPrefixoDaTabela() {
		// Per the expected text, alias C prefixes the columns of eq, eqM, between, like and
		// groupBy, but not those of in or isNull.
		String sql = new DbQuerySelect("SELECT CODCLI, CLIENTE FROM PCCLIENT C", "C")
				.eq("CLIENTE", "D'AVILA")
				.eqM("DTCADASTRO", LocalDate.of(2026, 1, 31))
				.eq("CODCLIPRINC", null)
				.in("CODCLI", 1, "X")
				.isNull("DTEXCLUSAO")
				.between("LIMCRED", 10, 20)
				.like("FANTASIA", "SUP")
				.groupBy("CODCLI", "CLIENTE")
				.sql();
		// The apostrophe is doubled, eqM becomes >= with a dd/MM/yyyy TO_DATE, like wraps the
		// value in % on both sides, and group by comes out in lower case.
		assertEquals("SELECT CODCLI, CLIENTE FROM PCCLIENT C WHERE C.CLIENTE = 'D''AVILA'"
				+ " AND C.DTCADASTRO >= TO_DATE('31/01/2026','dd/MM/yyyy') AND CODCLI IN ( 1 , 'X' )"
				+ " AND DTEXCLUSAO IS NULL AND C.LIMCRED BETWEEN 10 AND 20 AND C.FANTASIA LIKE '%SUP%'"
				+ " group by C.CODCLI, C.CLIENTE", sql);
		// valores nulos no fim da lista do IN e condição nula por último não deixam separador sobrando
		assertEquals("SELECT * FROM PCCLIENT WHERE CODCLI IN ( 1 , 2 ) AND DTCADASTRO IS NOT NULL",
				new DbQuerySelect("SELECT * FROM PCCLIENT").in("CODCLI", 1, null, 2, null)
						.isNotNull("DTCADASTRO").between("DTCADASTRO", LocalDate.of(2026, 1, 1), null).sql());
	}

	@Test
	public void continuaWhereExistenteComOr() {
		// With a WHERE already in the SQL, the first added condition joins with AND and later ones
		// with the given Condition.OR.
		String sql = new DbQuerySelect("SELECT * FROM PCCLIENT WHERE CODCLI > 0", Condition.OR)
				.less("CODCLI", 10)
				.notEq("BLOQUEIO", "S")
				.sql();
		assertEquals("SELECT * FROM PCCLIENT WHERE CODCLI > 0 AND CODCLI < 10 OR BLOQUEIO <> 'S'", sql);
	}

	@Test
	public void montaUpdateComWhere() {
		// Each SET column gets the table name as prefix. A null value drops its column, while
		// updateColumnIsNull writes =null. Dates use a yyyy-MM-dd TO_DATE, unlike the WHERE
		// format.
		String sql = new DbQueryUpdate("PCCLIENT")
				.updateColumn("CLIENTE", "O'NEIL")
				.updateColumn("DTCADASTRO", LocalDate.of(2026, 1, 31))
				.updateColumn("LIMCRED", null)
				.updateColumnIsNull("DTEXCLUSAO")
				.where()
				.eq("CODCLI", 5)
				.sql();
		assertEquals("UPDATE PCCLIENT SET PCCLIENT.CLIENTE='O''NEIL' , "
				+ "PCCLIENT.DTCADASTRO=TO_DATE('2026-01-31', 'yyyy-MM-dd') , PCCLIENT.DTEXCLUSAO=null"
				+ " WHERE PCCLIENT.CODCLI = 5", sql);
	}
}
