package com.dorriza.handlit.utility;

/**
 * One job request of the user. Only held in MyDataHolder's list.
 */
public class JobRequest {
}
