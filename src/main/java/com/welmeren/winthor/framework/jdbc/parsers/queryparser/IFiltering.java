package com.welmeren.winthor.framework.jdbc.parsers.queryparser;

/**
 * Interface funcional para filtrar totalmente consultas SQL.
 * 
 *
 */
public interface IFiltering {
  /**
   * Appends the ordering clause before paging, so the paging step receives the ordered SQL.
   */
  IPaged ordered();
  
  /**
   * Skips ordering; the chain still moves on to the paging step.
   */
  IPaged ignoreOrdering();
}
