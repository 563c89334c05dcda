/*
 * Plain holder for twelve enquiry strings, set once by the constructor and read through getters.
 * It keeps both status and stat, and both bdate and edate, as separate values exactly as supplied.
 * No value is parsed, checked or defaulted, so a null passed in comes back as null.
 */
package com.event.onistech.eventplanner;

/**
 * One received enquiry (display_enquiry.php), as myenquiry lists it.
 */
public class Model3 {
    /**
     * Package-private fields, readable and writable by any class in this package as well as
     * through the getters.
     */
    String name, email, mobile, id, created, desc, status, bdate, rid, enqid, stat, edate;

    /**
     * Twelve String parameters of one type: a swapped pair compiles without complaint, so callers
     * must follow this exact order.
     */
    public Model3(String name, String email, String mobile, String id, String created, String desc, String status, String bdate, String rid, String enqid, String stat, String edate) {
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.id = id;
        this.created = created;
        this.desc = desc;
        this.status = status;
        this.bdate = bdate;
        this.rid = rid;
        this.enqid = enqid;
        this.stat = stat;
        this.edate = edate;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getId() {
        return id;
    }

    public String getCreated() {
        return created;
    }

    public String getDesc() {
        return desc;
    }

    public String getStatus() {
        return status;
    }

    public String getBdate() {
        return bdate;
    }

    public String getRid() {
        return rid;
    }

    public String getEnqid() {
        return enqid;
    }

    public String getStat() {
        return stat;
    }

    public String getEdate() {
        return edate;
    }
}
