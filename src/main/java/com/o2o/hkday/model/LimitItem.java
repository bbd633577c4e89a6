package com.o2o.hkday.model;

import java.util.List;

/**
 * One limit of a date/time option: the date ranges and the time ranges allowed. Either list is
 * null when the limit did not give it.
 */
public class LimitItem {
	private List<Date> date;
	private List<Time> time;

	public LimitItem(List<Date> date, List<Time> time) {
		this.date = date;
		this.time = time;
	}

	public List<Date> getDate() {
		return date;
	}

	public List<Time> getTime() {
		return time;
	}
}
