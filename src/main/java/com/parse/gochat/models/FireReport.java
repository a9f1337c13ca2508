/*
 * Pairs the reported user with the reporting user, both kept as strings and set only by the
 * constructor.
 */
package com.parse.gochat.models;

public class FireReport {

    public String reportedUser;
    public String reportingUser;

    public FireReport(String reportedUser, String reportingUser) {
        this.reportedUser = reportedUser;
        this.reportingUser = reportingUser;
    }

    public String getReportedUser() {
        return reportedUser;
    }

    public String getReportingUser() {
        return reportingUser;
    }

}
