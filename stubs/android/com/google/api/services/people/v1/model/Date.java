// A stand-in for com.google.api.services.people.v1.model.Date (Google People API client), not the real thing.
package com.google.api.services.people.v1.model;

public class Date {

    private Integer year;
    private Integer month;
    private Integer day;

    public Integer getYear() {
        return year;
    }

    public Integer getMonth() {
        return month;
    }

    public Integer getDay() {
        return day;
    }
}
