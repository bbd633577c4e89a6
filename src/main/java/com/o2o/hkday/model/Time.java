package com.o2o.hkday.model;

/**
 * A time range of an option's limit ("start" and "end" as the server sends them), built by
 * JsonParseItems.
 */
public class Time {
	private String start;
	private String end;

	public Time(String start, String end) {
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
