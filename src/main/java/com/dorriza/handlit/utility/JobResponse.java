/*
 * Holds one response to a job request: the contractor's name, rating and verification, the
 * schedule and call-out fee, a set of request-state flags, a status code, the user's own rating
 * and an unread message count. It has no logic beyond getters and setters. MyDataHolder keeps
 * these objects in its response and call-out lists and in an integer-keyed map.
 */
package com.dorriza.handlit.utility;

public class JobResponse {

    int jobID;
    int responseUserID;
    /**
     * The schedule time and call-out fee are kept as the strings set, with no parsing or
     * validation here.
     */
    String sceduleTime;
    String callOutFee;
    /**
     * The contractor's rating is a double, kept apart from the float ownRating below.
     */
    double rating;
    String pin, contracorUserName, contractorUserSurname, message;
    String category, subcategory;
    String imgUrl;
    /**
     * Seven independent flags; nothing in this class keeps them exclusive, so for example canceled
     * and completed can both be true at once.
     */
    boolean sentRequestResponded, sentRequestCanceled, sentRequestCompleted, sentRequestOpened, sentRequestAccepted, sentRequestRemoved, contractorVerified;
    /**
     * A plain integer whose values are not interpreted anywhere in this class.
     */
    int jobStatus;
    float ownRating;
    /**
     * Starts false, as the other booleans do by default, until setRated is called.
     */
    boolean rated = false;
    /**
     * Defaults to 0 and changes only through setUnreadMsgs.
     */
    int unreadMsgs;

    /**
     * The no-argument constructor leaves numbers at 0, strings null and booleans false; callers
     * fill the fields through the setters.
     */
    public JobResponse() {
    }

    public int getJobID() {
        return jobID;
    }

    public void setJobID(int jobID) {
        this.jobID = jobID;
    }

    public int getResponseUserID() {
        return responseUserID;
    }

    public void setResponseUserID(int responseUserID) {
        this.responseUserID = responseUserID;
    }

    public String getSceduleTime() {
        return sceduleTime;
    }

    public void setSceduleTime(String sceduleTime) {
        this.sceduleTime = sceduleTime;
    }

    public String getCallOutFee() {
        return callOutFee;
    }

    public void setCallOutFee(String callOutFee) {
        this.callOutFee = callOutFee;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    /**
     * This getter and getContracorUserName both return the same field, and setContracorUserName is
     * the only setter that writes it.
     */
    public String getContractorUserName() {
        return contracorUserName;
    }

    public void setContracorUserName(String contracorUserName) {
        this.contracorUserName = contracorUserName;
    }

    public String getContracorUserName() {
        return contracorUserName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }



    public String getContractorUserSurname() {
        return contractorUserSurname;
    }

    public void setContractorUserSurname(String contractorUserSurname) {
        this.contractorUserSurname = contractorUserSurname;
    }

    public boolean isSentRequestResponded() {
        return sentRequestResponded;
    }

    public void setSentRequestResponded(boolean sentRequestResponded) {
        this.sentRequestResponded = sentRequestResponded;
    }

    public boolean isSentRequestCanceled() {
        return sentRequestCanceled;
    }

    public void setSentRequestCanceled(boolean sentRequestCanceled) {
        this.sentRequestCanceled = sentRequestCanceled;
    }

    public boolean isSentRequestCompleted() {
        return sentRequestCompleted;
    }

    public void setSentRequestCompleted(boolean sentRequestCompleted) {
        this.sentRequestCompleted = sentRequestCompleted;
    }

    public boolean isSentRequestOpened() {
        return sentRequestOpened;
    }

    public void setSentRequestOpened(boolean sentRequestOpened) {
        this.sentRequestOpened = sentRequestOpened;
    }

    public boolean isSentRequestAccepted() {
        return sentRequestAccepted;
    }

    public void setSentRequestAccepted(boolean sentRequestAccepted) {
        this.sentRequestAccepted = sentRequestAccepted;
    }

    public boolean isSentRequestRemoved() {
        return sentRequestRemoved;
    }

    public void setSentRequestRemoved(boolean sentRequestRemoved) {
        this.sentRequestRemoved = sentRequestRemoved;
    }

    /**
     * Like the other strings, the pin is null until setPin has been called.
     */
    public String getPin() {
        return pin;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(int jobStatus) {
        this.jobStatus = jobStatus;
    }

    public float getOwnRating() {
        return ownRating;
    }

    public void setOwnRating(float ownRating) {
        this.ownRating = ownRating;
    }

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public int getUnreadMsgs() {
        return unreadMsgs;
    }

    public void setUnreadMsgs(int unreadMsgs) {
        this.unreadMsgs = unreadMsgs;
    }

    public boolean isContractorVerified() {
        return contractorVerified;
    }

    public void setContractorVerified(boolean contractorVerified) {
        this.contractorVerified = contractorVerified;
    }

}
