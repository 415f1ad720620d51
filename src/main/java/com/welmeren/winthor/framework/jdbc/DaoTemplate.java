/*
 * Wraps a DataSource in Spring JDBC templates and offers query, list, paging and update helpers
 * driven by named parameters. SQL comes either as a string or from a classpath .sql file, which
 * loadFile renders through SqlTemplateUtils. The params map that renders the file is then passed
 * as the bind values, so one map feeds both template variables and :name placeholders. Paged calls
 * run the page query plus a next-page query and wrap the rows in a Pagina.
 */
package com.welmeren.winthor.framework.jdbc;

import com.welmeren.winthor.framework.commons.pagination.PagerUtils;
import com.welmeren.winthor.framework.commons.pagination.Pagina;
import com.welmeren.winthor.framework.jdbc.parsers.queryparser.QueryParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class DaoTemplate {

	/**
	 * Both templates share the constructor's DataSource; every helper in this class goes through
	 * the named one.
	 */
	private NamedParameterJdbcTemplate namedTemplate;
	private JdbcTemplate jdbcTemplate;

	/**
	 * Construtor padrão
	 * 
	 * @param dataSource
	 */
	public DaoTemplate(DataSource dataSource) {
		this.namedTemplate = new NamedParameterJdbcTemplate(dataSource);
		// The true flag is Spring's lazyInit, so the exception translator is created on first use
		// rather than here.
		this.jdbcTemplate = new JdbcTemplate(dataSource, true);
	}

	/**
	 * Returns a fresh mutable HashMap on each call, so callers can add entries without affecting
	 * other queries.
	 */
	public Map<String, Object> params() {
		return new HashMap<>(2);
	}

	public Map<String, Object> params(String key, Object value) {
		Map<String, Object> params = params();
		params.put(key, value);
		return params;
	}

	public <T> List<T> list(String sql, Map<String, Object> params, RowMapper<T> mapper) {
		return getNamedTemplate().query(sql, params, mapper);
	}

	public <T> Pagina<T> pagedList(String sql, Integer page, Integer pageSize, Map<String, Object> params, RowMapper<T> mapper) {
		return pagedList(sql, page, pageSize, params, "", mapper);
	}

	/**
	 * Runs two queries built from one QueryParser.Builder, the page itself and the page after it,
	 * with the same params; the third Pagina argument is true only when the second query returns
	 * at least one row.
	 */
	public <T> Pagina<T> pagedList(String sql, Integer page, Integer pageSize, Map<String, Object> params, String ordering, RowMapper<T> mapper) {
		Pageable pageable = PagerUtils.pageable(page, pageSize);
		QueryParser.Builder queryParser = new QueryParser.Builder(sql, ordering);

		String pagedScript = queryParser.parser().ordered().paged(page, pageSize).build();
		String nextPageScript = queryParser.parser().ordered().nextPage(page, pageSize).build();

		List<T> result = getNamedTemplate().query(pagedScript, params, mapper);
		List<T> nextPageResult = getNamedTemplate().query(nextPageScript, params, mapper);

		return new Pagina<>(result, pageable, !nextPageResult.isEmpty());
	}

	public <T> List<T> listFile(String sqlFile, Map<String, Object> params, RowMapper<T> mapper) {
		return getNamedTemplate().query(getSqlFile(sqlFile, params), params, mapper);
	}

	public <T> Pagina<T> pagedListFile(String sqlFile, Integer page, Integer pageSize, Map<String, Object> params,
			RowMapper<T> mapper) {
		return pagedList(getSqlFile(sqlFile, params), page, pageSize, params, mapper);
	}

	/**
	 * Spring's queryForObject expects exactly one row and throws
	 * IncorrectResultSizeDataAccessException on zero or several.
	 */
	public <T> T query(String sql, Map<String, Object> params, RowMapper<T> mapper) {
		return getNamedTemplate().queryForObject(sql, params, mapper);
	}

	public <T> T queryFile(String sqlFile, Map<String, Object> params, RowMapper<T> mapper) {
		return query(getSqlFile(sqlFile, params), params, mapper);
	}

	public <T> T queryFile(String sqlFile, RowMapper<T> mapper) {
		// With no parameters, an immutable empty map is both the template model and the bind map,
		// so a file using template variables or :name placeholders fails here.
		return query(getSqlFile(sqlFile, Collections.emptyMap()), Collections.emptyMap(), mapper);
	}

	public <T> T queryFileObject(String sqlFile, Map<String, Object> params, Class<T> type) {
		return getNamedTemplate().queryForObject(getSqlFile(sqlFile, params), params, type);
	}

	public <T> T queryFileObject(String sqlFile, Class<T> type) {
		return getNamedTemplate().queryForObject(getSqlFile(sqlFile, Collections.emptyMap()), Collections.emptyMap(), type);
	}

	public <T> List<T> listFile(String sqlFile, RowMapper<T> mapper) {
		return list(getSqlFile(sqlFile, Collections.emptyMap()), Collections.emptyMap(), mapper);
	}

	public void executeFile(String sqlFile, Map<String, Object> params) {
		getNamedTemplate().update(getSqlFile(sqlFile, params), params);
	}

	public void executeFile(String sqlFile) {
		executeFile(sqlFile, Collections.emptyMap());
	}

	public String getSqlFile(String fileName, Map<String, Object> params) {
		// getClass() gives the runtime class, so a subclass instance loads templates through its
		// own class.
		return loadFile(getClass(), fileName, params);
	}

	public String getSqlFile(String fileName) {
		return loadFile(getClass(), fileName, Collections.emptyMap());
	}

	public static String getSqlFile(Class<?> clazz, String fileName, Map<String, Object> params) {
		return loadFile(clazz, fileName, params);
	}

	public static String getSqlFile(Class<?> clazz, String fileName) {
		return loadFile(clazz, fileName, Collections.emptyMap());
	}

	public static String loadFile(Class<?> clazz, String fileName, Map<String, Object> params) {
		// Adds the extension only when it is absent: "orders" and "orders.sql" both resolve to
		// "orders.sql".
		String fileNameSql = StringUtils.appendIfMissing(fileName, ".sql");
		return SqlTemplateUtils.parseFile(clazz, fileNameSql, params);
	}

	public NamedParameterJdbcTemplate getNamedTemplate() {
		return namedTemplate;
	}

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}
}
