package com.welmeren.winthor.framework.commons.pagination;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.SliceImpl;

/**
 * Página de resultados, indicando se existe uma próxima página.
 */
public class Pagina<T> extends SliceImpl<T> {

	private static final long serialVersionUID = 1L;

	public Pagina(List<T> content, Pageable pageable, boolean hasNext) {
		super(content, pageable, hasNext);
	}
}
