package com.o2o.hkday.model;

/**
 * One time slot of a doctor's day, built by JsonParseReservetime. status is the text "true" when
 * the slot can still be booked.
 */
public class ReservationSchedule {
	private String timestart;
	private String timeend;
	private String status;

	public ReservationSchedule(String timestart, String timeend, String status) {
		this.timestart = timestart;
		this.timeend = timeend;
		this.status = status;
	}

	public String getTimestart() {
		return timestart;
	}

	public String getTimeend() {
		return timeend;
	}

	public String getSatus() {
		return status;
	}
}
