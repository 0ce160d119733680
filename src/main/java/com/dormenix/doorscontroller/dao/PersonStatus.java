package com.dormenix.doorscontroller.dao;

/**
 * A person id with its photo download status (Person.DOWNLOAD_*).
 */
public class PersonStatus {

    private String id;

    private int status;

    public PersonStatus() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
