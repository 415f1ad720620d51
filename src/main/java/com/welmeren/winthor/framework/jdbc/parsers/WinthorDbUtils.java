package com.welmeren.winthor.framework.jdbc.parsers;

import com.google.common.collect.ImmutableSet;
import com.welmeren.winthor.framework.commons.pagination.PagerRequest;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Pageable;

/**
 * Note-se que o conversor de datas não executa transformação de fuso horário,
 * usando o fuso padrão do sistema.
 */
public final class WinthorDbUtils {

	/**
	 * ROWNUM starts at 1. The inner filter caps rows at the upper bound, the outer one drops rows
	 * below the start, and both bounds are inclusive.
	 */
	private static final String PAGER_TEMPLATE = "WITH TMP AS (%s) SELECT * FROM (SELECT ROWNUM AS RNUM, a.* FROM (TMP) a WHERE ROWNUM <= %s) WHERE RNUM >= %s";

	private static final Pattern ORDER_COLUMN = Pattern.compile("[A-Za-z0-9_$#.]+");

	private WinthorDbUtils() {
		// Construtor padrão
	}

	/**
	 * Converte um valor lógico para um CHAR de banco Winthor (S/N).
	 * 
	 * @param valor
	 * @return
	 */
	@Deprecated
	public static String booleanToDbWinthor(Boolean valor) {
		return toWinthor(valor);
	}

	@Deprecated
	public static String toWinthor(Boolean valor) {
		if (valor != null) {
			return valor ? "S" : "N";
		}
		return "N";
	}

	/**
	 * Faz o parse booleano de uma coluna do Winthor.
	 * 
	 * @param atributo
	 * @return
	 */
	@Deprecated
	public static boolean dbWinthorToBoolean(String atributo) {
		return fromWinthor(atributo);
	}

	@Deprecated
	public static boolean fromWinthor(String atributo) {
		return "S".equalsIgnoreCase(atributo);
	}

	/**
	 * Converte data e hora para data TIMESTAMP compatível com o banco WINTHOR.
	 * 
	 * @param data
	 * @return TIMESTAMP winthor
	 */
	@Deprecated
	public static Date toWinthorDate(LocalDateTime data) {
		// Same conversion as DbLocalDateParser.to, except that the zone is read on every call.
		return data != null ? Date.from(data.atZone(ZoneId.systemDefault()).toInstant()) : null;
	}

	@Deprecated
	public static LocalDateTime fromWinthorDate(Timestamp data) {
		return data != null ? LocalDateTime.ofInstant(data.toInstant(), ZoneId.systemDefault()) : null;
	}

	/**
	 * Cria uma pesquisa para recuperar resultados paginados. Qualquer SQL pode ser
	 * paginado usando o template:
	 * <code>WITH TMP AS (SQL) SELECT * FROM (SELECT ROWNUM AS RNUM, a.* FROM (TMP) a
	 * WHERE ROWNUM <= LENGTH) WHERE RNUM >= START</code>.
	 * 
	 * @param select
	 * @param start
	 * @param length
	 * @return
	 */
	public static String pagerSelect(String select, int start, int length) {
		// length is the last row number, not a count. Start 20, length 40 gives rows 21 to 40.
		// Start 0 stays 0, giving rows 1 to length.
		int startFixed = start == 0 ? start : (start + 1);
		return String.format(PAGER_TEMPLATE, select, length, startFixed);
	}

	public static String pagerSelect(String select, Pageable pageable) {
		// Start is the previous page's offset and end is this page's offset: offset 40, size 20
		// gives rows 21 to 40.
		return pagerSelect(select, pageable.previousOrFirst().getOffset(), pageable.getOffset());
	}

	@Deprecated
	public static String pagerSelect(String select, PagerRequest pagerRequest) {
		return pagerSelect(select, pagerRequest.getStart(), pagerRequest.getLength());
	}

	public static String nextPage(String select, Pageable pageable) {
		// Offset 40, size 20 gives rows 41 to 60.
		return pagerSelect(select, pageable.getOffset(), pageable.next().getOffset());
	}

	public static String order(String orderingFields) {
		// "" é valor default para indicar ordenação neutra "sem order-by"
		if (StringUtils.isEmpty(orderingFields)) {
			return "";
		}

		// Drops exact duplicates and keeps first-seen order. An empty field, as in "a,,b", fails
		// the check below.
		final Set<String> fields = ImmutableSet.copyOf(orderingFields.split(","));
		final StringBuilder builder = new StringBuilder();
		builder.append(" ").append("ORDER BY");
		for (final Iterator<String> iterator = fields.iterator(); iterator.hasNext();) {
			final String orderField = iterator.next();
			// A "-" anywhere marks the field descending: "nome,-data" becomes " ORDER BY nome ASC,
			// data DESC", with a leading space for appending.
			final String column = StringUtils.replace(orderField, "-", "");
			// apenas nomes de coluna são aceitos, evitando injeção de SQL
			if (!ORDER_COLUMN.matcher(column.trim()).matches()) {
				throw new IllegalArgumentException("Campo de ordenação inválido: " + orderField);
			}
			builder.append(" ").append(column).append(" ")
					.append(orderField.contains("-") ? "DESC" : "ASC");
			if (iterator.hasNext()) {
				builder.append(",");
			}
		}
		return builder.toString();
	}
}
