/*
 * Holds a login result's Logged value and ID as strings, set together by the constructor and
 * changeable later through setters.
 */
package com.o2o.hkday.model;

public class Login {
    private String Logged;
    private String ID;

    public Login(String logged, String id) {
        super();
        Logged = logged;
        ID = id;
    }

    public String getLogged() {
        return Logged;
    }

    public void setLogged(String logged) {
        Logged = logged;
    }

    public String getID() {
        return ID;
    }

    public void setID(String id) {
        ID = id;
    }

}
