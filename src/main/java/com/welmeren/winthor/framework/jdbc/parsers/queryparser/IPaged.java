package com.welmeren.winthor.framework.jdbc.parsers.queryparser;

/**
 * Interface funcional para paginar consultas SQL.
 * 
 *
 */
public interface IPaged {
  /**
   * page and pageSize both go to PagerUtils.pageable, and the SQL is rewritten by
   * WinthorDbUtils.pagerSelect.
   */
  IBuild paged(final int page, final int pageSize);
  
  IBuild nextPage(final int page, final int pageSize);
  
  /**
   * Leaves the SQL as built so far.
   */
  IBuild notPaged();
}
