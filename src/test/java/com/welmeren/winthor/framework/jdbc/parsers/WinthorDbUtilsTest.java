/*
 * Checks the static converters between Java values and Winthor column conventions ('S'/'N' flags,
 * SQL Date and Timestamp). Also checks the SQL text that QueryParser and WinthorDbUtils produce
 * for ordering and ROWNUM paging. PAGINA is the expected paging wrapper: the query becomes a WITH
 * clause, rows are numbered with ROWNUM, cut at an upper bound and then at a lower one.
 */
package com.welmeren.winthor.framework.jdbc.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmeren.winthor.framework.commons.pagination.PagerRequest;
import com.welmeren.winthor.framework.jdbc.parsers.queryparser.QueryParser;
import com.welmeren.winthor.framework.jdbc.querybuilder.DbLocalDate;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.Test;

@SuppressWarnings("deprecation")
public class WinthorDbUtilsTest {

	/**
	 * Placeholders in order: inner query, last row number, first row number; page 2 of size 10
	 * fills them with 20 and 11.
	 */
	private static final String PAGINA = "WITH TMP AS (%s) SELECT * FROM (SELECT ROWNUM AS RNUM, a.* FROM (TMP) a WHERE ROWNUM <= %s) WHERE RNUM >= %s";

	@Test
	public void converteValoresDoWinthor() {
		LocalDateTime dataHora = LocalDateTime.of(2026, 1, 31, 10, 15);
		// Flag parsing ignores case, so 's' is true, and null reads as false; writing null gives
		// 'N'.
		assertTrue(DbBooleanParser.from("s"));
		assertFalse(DbBooleanParser.from(null));
		assertEquals("S", DbBooleanParser.to(true));
		assertEquals("N", DbBooleanParser.to(null));
		// Converting out and back yields the same date-time, so DbLocalDateParser.to keeps the
		// time of day.
		assertEquals(dataHora, DbLocalDateTimeParser.from(DbLocalDateParser.to(dataHora)));
		assertNull(DbLocalDateParser.to(null));
		assertEquals(Date.valueOf("2026-01-31"), DbLocalDate.converte(LocalDate.of(2026, 1, 31)));
		// converte drops the time of a LocalDateTime and gives the same Date as the bare date; the
		// cast on null selects the LocalDate overload.
		assertEquals(Date.valueOf("2026-01-31"), DbLocalDate.converte(dataHora));
		assertNull(DbLocalDate.converte((LocalDate) null));
		assertEquals("S", WinthorDbUtils.booleanToDbWinthor(true));
		assertEquals("N", WinthorDbUtils.toWinthor(false));
		assertTrue(WinthorDbUtils.dbWinthorToBoolean("S"));
		assertFalse(WinthorDbUtils.fromWinthor("N"));
		// A Timestamp built from the Winthor date's milliseconds converts back to the original
		// date-time.
		assertEquals(dataHora, WinthorDbUtils.fromWinthorDate(new Timestamp(WinthorDbUtils.toWinthorDate(dataHora).getTime())));
		assertNull(WinthorDbUtils.fromWinthorDate(null));
	}

	@Test
	public void compoeConsultaOrdenadaEPaginada() {
		String sql = "SELECT * FROM PCCLIENT";
		String ordenado = sql + " ORDER BY CODCLI ASC, CLIENTE DESC";
		// Sort text is comma separated: no prefix gives ASC, a leading minus gives DESC.
		assertEquals(ordenado, new QueryParser.Builder(sql, "CODCLI,-CLIENTE").parser().ordered().notPaged().build());
		// ignoreOrdering leaves the SQL untouched even when a sort text is given.
		assertEquals(sql, new QueryParser.Builder(sql, "CODCLI").parser().ignoreOrdering().notPaged().build());
		// paged(2, 10) covers rows 11 to 20.
		assertEquals(String.format(PAGINA, ordenado, 20, 11),
				new QueryParser.Builder(sql, "CODCLI,-CLIENTE").parser().ordered().paged(2, 10).build());
		// nextPage(1, 10) yields the same bounds as paged(2, 10), and an empty sort text adds no
		// ORDER BY.
		assertEquals(String.format(PAGINA, sql, 20, 11),
				new QueryParser.Builder(sql, "").parser().ordered().nextPage(1, 10).build());
		// Arguments 0 and 5 give upper bound 5 and lower bound 0.
		assertEquals(String.format(PAGINA, sql, 5, 0), WinthorDbUtils.pagerSelect(sql, 0, 5));
		// PagerRequest(10, 20) yields bounds 11 to 20, matching page 2 of size 10.
		assertEquals(String.format(PAGINA, sql, 20, 11), WinthorDbUtils.pagerSelect(sql, new PagerRequest(10, 20)));
	}
}
