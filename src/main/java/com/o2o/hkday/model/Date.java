package com.o2o.hkday.model;

/**
 * A date range of an option's limit ("start" and "end" as the server sends them), built by
 * JsonParseItems.
 */
public class Date {
	private String start;
	private String end;

	public Date(String start, String end) {
		this.start = start;
		this.end = end;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}
}
