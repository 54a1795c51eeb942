/*
 * Holds one payment record: the payment ids, amount and date, the job it paid for, its category
 * and subcategory names, the contractor's name and the job address. It has getters and setters
 * only. MyDataHolder keeps a list of these objects, which starts empty.
 */
package com.dorriza.handlit.utility;

public class PaymentHistory {

    /**
     * The integer ids default to 0 until they are set, so 0 here can also mean "never filled".
     */
    int paymentID, paymentContractorID, paymentUserID, paymentJobID, jobCategoryID, jobUserID, jobSubcategoryID;
    /**
     * Amounts, ids, dates and time are stored as strings with no parsing, so arithmetic on
     * paymentAmount needs a conversion first.
     */
    String paymentAmount, paymentTransactionID, paymentPayRequestID, paymentDate, jobCompletedDate, jobTime;
    /**
     * The field name keeps its underscores, and its getter and setter names mirror it exactly.
     */
    String job_address_google_street_address;
    /**
     * Three of these names start with a capital letter, so their setters assign the field without
     * "this." because the parameter name differs only in case.
     */
    String CategoryName, SubcategoryName, contractorName, ContractorSurname;

    /**
     * Leaves every string null and every id 0 until the setters run.
     */
    public PaymentHistory() {
    }

    public int getPaymentID() {
        return paymentID;
    }

    public void setPaymentID(int paymentID) {
        this.paymentID = paymentID;
    }

    public int getPaymentContractorID() {
        return paymentContractorID;
    }

    public void setPaymentContractorID(int paymentContractorID) {
        this.paymentContractorID = paymentContractorID;
    }

    public int getPaymentUserID() {
        return paymentUserID;
    }

    public void setPaymentUserID(int paymentUserID) {
        this.paymentUserID = paymentUserID;
    }

    public int getPaymentJobID() {
        return paymentJobID;
    }

    public void setPaymentJobID(int paymentJobID) {
        this.paymentJobID = paymentJobID;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public String getPaymentTransactionID() {
        return paymentTransactionID;
    }

    public void setPaymentTransactionID(String paymentTransactionID) {
        this.paymentTransactionID = paymentTransactionID;
    }

    public String getPaymentPayRequestID() {
        return paymentPayRequestID;
    }

    public void setPaymentPayRequestID(String paymentPayRequestID) {
        this.paymentPayRequestID = paymentPayRequestID;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getJobCompletedDate() {
        return jobCompletedDate;
    }

    public void setJobCompletedDate(String jobCompletedDate) {
        this.jobCompletedDate = jobCompletedDate;
    }

    public int getJobCategoryID() {
        return jobCategoryID;
    }

    public void setJobCategoryID(int jobCategoryID) {
        this.jobCategoryID = jobCategoryID;
    }

    public int getJobSubcategoryID() {
        return jobSubcategoryID;
    }

    public void setJobSubcategoryID(int jobSubcategoryID) {
        this.jobSubcategoryID = jobSubcategoryID;
    }

    public int getJobUserID() {
        return jobUserID;
    }

    public void setJobUserID(int jobUserID) {
        this.jobUserID = jobUserID;
    }

    public String getJob_address_google_street_address() {
        return job_address_google_street_address;
    }

    public void setJob_address_google_street_address(String job_address_google_street_address) {
        this.job_address_google_street_address = job_address_google_street_address;
    }

    public String getJobTime() {
        return jobTime;
    }

    public void setJobTime(String jobTime) {
        this.jobTime = jobTime;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    /**
     * Writes the capitalised CategoryName field; the lower-case parameter is a separate name.
     */
    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public String getSubcategoryName() {
        return SubcategoryName;
    }

    public void setSubcategoryName(String subcategoryName) {
        SubcategoryName = subcategoryName;
    }

    public String getContractorName() {
        return contractorName;
    }

    public void setContractorName(String contractorName) {
        this.contractorName = contractorName;
    }

    public String getContractorSurname() {
        return ContractorSurname;
    }

    /**
     * Writes ContractorSurname, while contractorName above uses a lower-case field name.
     */
    public void setContractorSurname(String contractorSurname) {
        ContractorSurname = contractorSurname;
    }
}
