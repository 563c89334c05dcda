/*
 * Plain holder for ten strings, filled once through the constructor and then only read.
 * ChangeEvent maps JSON keys into it in constructor order: bdate to sd, edate to ed, btime to st,
 * etime to et, name to ename and bvenue to loc. CustomFilter matches against getEname and getCity.
 */
package com.event.onistech.eventplanner;

/**
 * One event row of show.php, as Showevent and shwevnt list it.
 */
public class Model {
    /**
     * Package-private, so classes in this package can read user, which has no getter.
     */
    String user, sd, ed, st, et, city, ename, loc, eid, status;

    public Model(String user, String sd, String ed, String st, String et, String city, String ename, String loc, String eid, String status) {
        this.user = user;
        this.sd = sd;
        this.ed = ed;
        this.st = st;
        this.et = et;
        this.city = city;
        this.ename = ename;
        this.loc = loc;
        this.eid = eid;
        this.status = status;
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

    public String getEname() {
        return ename;
    }

    public String getLoc() {
        return loc;
    }

    public String getEid() {
        return eid;
    }

    public String getStatus() {
        return status;
    }
}
