/*
 * Pairs a list of search results with a separate total count; the list is kept by reference, as
 * given.
 */
package com.vellelia.myerp.mid.web.util;

import java.util.ArrayList;

public class WebSearchResultsPack
{
	private ArrayList results;
	private int totalCount;

	public WebSearchResultsPack(ArrayList results, int totalCount) {
		this.results = results;
		this.totalCount = totalCount;
	}

	public ArrayList getResults() {
		return results;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
