package com.welmeren.winthor.framework.commons.pagination;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

public final class PagerUtils {

	private PagerUtils() {
		// Construtor padrão
	}

	/**
	 * Cria a paginação do Spring Data, mantendo o número da página como informado.
	 * 
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static Pageable pageable(int page, int pageSize) {
		return new PageRequest(page, pageSize);
	}
}
