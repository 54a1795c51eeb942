/*
 * Pairs two Profile objects in the public fields auction and response, and has no behaviour of its
 * own.
 */
package com.dorriza.handlit.utility;

public class Notification {
    public Profile auction;
    public Profile response;

    public Notification() {

    }

    public Notification(Profile auction, Profile response) {
        this.auction = auction;
        this.response = response;
    }
}
