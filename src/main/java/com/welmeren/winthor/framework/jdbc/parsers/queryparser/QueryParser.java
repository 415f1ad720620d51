/*
 * Assembles a SQL string in fixed stages, where each stage returns the next interface.
 * Builder.parser gives an IFiltering, ordered or ignoreOrdering give an IPaged, paged, nextPage or
 * notPaged give an IBuild, and build returns the text. Every stage returns the same instance and
 * rewrites its sql field in place, so ordering is always applied before paging.
 */
package com.welmeren.winthor.framework.jdbc.parsers.queryparser;

import com.welmeren.winthor.framework.commons.pagination.PagerUtils;
import com.welmeren.winthor.framework.jdbc.parsers.WinthorDbUtils;

import org.springframework.data.domain.Pageable;

/**
 * Implementação totalmente dedicada para o Winthor.
 */
public final class QueryParser implements IFiltering, IPaged, IBuild {
  private String sql;
  private String ordering;
  
  private QueryParser() { }
  
  private QueryParser(final String sql, final String ordering) {
    this.sql = sql;
    this.ordering = ordering;
  }
  
  @Override
  public IPaged ordered() {
    // Appends the ordering clause that WinthorDbUtils produces from the ordering passed to the
    // builder.
    this.sql += WinthorDbUtils.order(this.ordering);
    return this;
  }
  
  @Override
  public IPaged ignoreOrdering() {
    return this;
  }
  
  @Override
  public IBuild paged(final int page, final int pageSize) {
    Pageable pageable = PagerUtils.pageable(page, pageSize);
    this.sql = WinthorDbUtils.pagerSelect(this.sql, pageable);
    return this;
  }
  
  @Override
  public IBuild nextPage(final int page, final int pageSize) {
    Pageable pageable = PagerUtils.pageable(page, pageSize);
    this.sql = WinthorDbUtils.nextPage(this.sql, pageable);
    return this;
  }
  
  @Override
  public IBuild notPaged() {
    return this;
  }
  
  @Override
  public String build() {
    return this.sql;
  }
  
  public static class Builder {
    private IFiltering parser;
    private String sql;
    private String ordering;
    
    public Builder(final String sql, final String ordering) {
      this.sql = sql;
      this.ordering = ordering;
    }
    
    /**
     * Each call creates a new parser from the stored text.
     */
    public IFiltering parser() {
      return new QueryParser(this.sql, this.ordering);
    }
  }
}
