/*
 * Holds one diary entry: its title, content, start and end as separate date and time strings,
 * status, colour, notification time, booking id and vaccine data, all set by the constructor. It
 * has no setters, so any change needs a new instance built with the same long argument list.
 */
package com.o2o.hkday.model;

import java.util.List;

/**
 * One entry of the town-health diary, built by JsonParseDiaryList. An entry with a vac_id other
 * than "0" is a vaccination and carries its vaccine in vac.
 */
public class HealthDiary {
    private String diary_id;
    private String title;
    private String content;
    /**
     * The start and end each come as a separate date string and time string, so a full moment
     * needs both halves joined.
     */
    private String startdate;
    private String starttime;
    private String enddate;
    private String endtime;
    private String status;
    private String color;
    private String notification_time;
    private String booking_id;
    /**
     * Test it with equals against "0"; a null here would throw when equals is called on it.
     */
    private String vac_id;
    /**
     * Stores the caller's list itself, not a copy.
     */
    private List<DiaryVac> vac;

    /**
     * Twelve of the thirteen parameters are Strings, so a misordered argument compiles and
     * silently lands in the wrong field.
     */
    public HealthDiary(String diary_id, String title, String content, String startdate, String starttime,
                       String enddate, String endtime, String status, String color, String notification_time,
                       String booking_id, String vac_id, List<DiaryVac> vac) {
        this.diary_id = diary_id;
        this.title = title;
        this.content = content;
        this.startdate = startdate;
        this.starttime = starttime;
        this.enddate = enddate;
        this.endtime = endtime;
        this.status = status;
        this.color = color;
        this.notification_time = notification_time;
        this.booking_id = booking_id;
        this.vac_id = vac_id;
        this.vac = vac;
    }

    public String getDiary_id() {
        return diary_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getStatus() {
        return status;
    }

    public String getVac_id() {
        return vac_id;
    }

    public List<DiaryVac> getVac() {
        return vac;
    }
}
