/*
 * Holds a start and length for a page request, both fixed at construction with no range checks.
 */
package com.welmeren.winthor.framework.commons.pagination;

@Deprecated
public class PagerRequest {

	private final int start;
	private final int length;

	public PagerRequest(int start, int length) {
		this.start = start;
		this.length = length;
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}
}
