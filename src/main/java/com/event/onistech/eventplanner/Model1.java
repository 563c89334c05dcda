/*
 * Plain holder for nine provider strings, set once by the constructor and read back through
 * getters. Nothing is checked or converted, so values keep the server's text exactly as given.
 */
package com.event.onistech.eventplanner;

/**
 * One provider row of find.php, as showfilter lists it.
 */
public class Model1 {
    /**
     * Package-private fields, so any class in this package can also read or change them directly.
     */
    String id, name, email, mobile, img, status, service, sr, exp;

    /**
     * Arguments are stored in declaration order; callers must pass them in that order, since all
     * nine share one type and a swap compiles silently.
     */
    public Model1(String id, String name, String email, String mobile, String img, String status, String service, String sr, String exp) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.img = img;
        this.status = status;
        this.service = service;
        this.sr = sr;
        this.exp = exp;
    }

    public String getId() {
        return id;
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

    public String getImg() {
        return img;
    }

    public String getStatus() {
        return status;
    }

    public String getService() {
        return service;
    }

    public String getSr() {
        return sr;
    }

    public String getExp() {
        return exp;
    }
}
