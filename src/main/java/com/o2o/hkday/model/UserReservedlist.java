/*
 * Carries the twelve text values of one booking, set once in the constructor and read through
 * getters. There are no setters, so a changed booking means building a new object.
 */
package com.o2o.hkday.model;

/**
 * One town-health booking of the user, built by JsonParseReserveList, JsonParseUserMsg and
 * JsonParseUserMsgUpdate, or locally by ReservationBooking after a booking succeeds.
 */
public class UserReservedlist {
	private String schedule_id;
	private String date;
	/**
	 * Start and end times are kept apart from the date as separate text values; nothing here
	 * checks that the end comes after the start.
	 */
	private String timestart;
	private String timeend;
	private String vendor_name;
	private String specialist_name;
	private String status;
	private String thumburl;
	private String vendor_id;
	private String doctor_id;
	private String doctor_name;
	private String group;

	/**
	 * All twelve parameters are Strings, so each caller's argument order must match this one. A
	 * swap, for example of timestart and timeend, compiles but puts the data in the wrong fields.
	 */
	public UserReservedlist(String schedule_id, String date, String timestart, String timeend,
			String vendor_name, String specialist_name, String status, String thumburl,
			String vendor_id, String doctor_id, String doctor_name, String group) {
		this.schedule_id = schedule_id;
		this.date = date;
		this.timestart = timestart;
		this.timeend = timeend;
		this.vendor_name = vendor_name;
		this.specialist_name = specialist_name;
		this.status = status;
		this.thumburl = thumburl;
		this.vendor_id = vendor_id;
		this.doctor_id = doctor_id;
		this.doctor_name = doctor_name;
		this.group = group;
	}

	public String getSchedule_id() {
		return schedule_id;
	}

	public String getDate() {
		return date;
	}

	public String getTimestart() {
		return timestart;
	}

	public String getTimeend() {
		return timeend;
	}

	public String getVendor_name() {
		return vendor_name;
	}

	public String getSpecialist_name() {
		return specialist_name;
	}

	public String getStatus() {
		return status;
	}

	public String getThumburl() {
		return thumburl;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public String getGroup() {
		return group;
	}
}
