package com.welmeren.winthor.framework.jdbc.parsers.queryparser;

/**
 * Interface funcional para composição de consultas SQL.
 * 
 *
 */
public interface IBuild {
  /**
   * Final step of the chain; returns the SQL text accumulated by the earlier steps.
   */
  String build();
}
