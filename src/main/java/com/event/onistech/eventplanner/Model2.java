/*
 * Plain holder for seven event strings, set only through the constructor and read back through
 * getters. Values are stored unconverted, so dates and times stay as the server's text.
 */
package com.event.onistech.eventplanner;

/**
 * One event row of a provider's diary (getdata.php), as ExactResult lists it.
 */
public class Model2 {
    String sd, ed, st, et, city, status, ename;

    /**
     * All parameters are Strings, so swapping two arguments still compiles; keep the constructor's
     * order.
     */
    public Model2(String sd, String ed, String st, String et, String city, String status, String ename) {
        this.sd = sd;
        this.ed = ed;
        this.st = st;
        this.et = et;
        this.city = city;
        this.status = status;
        this.ename = ename;
    }

    public String getSd() {
        return sd;
    }

    public String getEd() {
        return ed;
    }

    public String getSt() {
        return st;
    }

    public String getEt() {
        return et;
    }

    public String getCity() {
        return city;
    }

    public String getStatus() {
        return status;
    }

    public String getEname() {
        return ename;
    }
}
