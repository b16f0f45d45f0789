/*
 * Holds one search hit: a URL, title, summary and relevance score. It is serialised as a JSON
 * object of the first three and ordered by score.
 */
package com.vellelia.myerp.mid.web.util;

import net.sf.json.JSONObject;

public class WebSearchResult implements Comparable {

	private String url;
	private String title;
	private String summary;
	private float score;

	public WebSearchResult(String url, String title, String summary, float score) {
		this.url = url;
		this.title = title;
		this.summary = summary;
		this.score = score;
	}

	@Override
	public String toString() {
		// The score is left out of the JSON.
		JSONObject jo = new JSONObject();
		jo.put("url", url);
		jo.put("title", title);
		jo.put("summary", summary);
		return jo.toString();
	}

	/**
	 * Orders by ascending score: 0.8 compares greater than 0.5, so a plain sort puts the best hit
	 * last.
	 */
	public int compareTo(WebSearchResult b) {
		double scoreB = b.getScore();
		return this.score > scoreB ? 1 : (this.score < scoreB ? -1 : 0);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	@Override
	public int compareTo(Object o) {
		return this.compareTo((WebSearchResult)o);
	}
}
