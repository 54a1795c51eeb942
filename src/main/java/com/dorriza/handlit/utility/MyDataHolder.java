/*
 * Keeps the app's loaded data in one process-wide object shared by every screen. It holds the
 * categories, subcategories, job requests, responses and call-outs, addresses and payment history,
 * plus a few counters. Callers swap whole collections with the setters and read them with the
 * getters. Each getter returns the held collection itself, so an edit made through it is seen by
 * every other caller. There is no synchronization, so all access is expected to come from one
 * thread at a time.
 */
package com.dorriza.handlit.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDataHolder {

    /**
     * Created once when the class loads; getInstance always returns this same object.
     */
    private static final MyDataHolder holder = new MyDataHolder();

    private ArrayList<Category> categoryList;
    /**
     * This is the only collection the constructor does not create, so it stays null until
     * setSubCategoryList is called.
     */
    private ArrayList<SubCategory> subCategoryList;
    /**
     * The Integer keys are not interpreted here; callers decide what they mean.
     */
    private HashMap<Integer, ArrayList<SubCategory>> subCategoryHashMap;
    private ArrayList<JobRequest> jobRequestList;
    private ArrayList<JobResponse> jobResponseList;
    private HashMap<Integer, ArrayList<JobResponse>> jobResponseHashMap;
    private ArrayList<JobResponse> jobCallOutList;
    private ArrayList<Address> addressList;
    private ArrayList<PaymentHistory> paymentHistoryList;
    /**
     * A public mutable flag that starts true; nothing in this class sets it back.
     */
    public boolean firstLoad = true;
    /**
     * The three counters start at 0 and change only through their plain setters; there is no
     * increment method.
     */
    private int unreadMessages = 0;
    private int unseenCallouts = 0;
    private int numberOfresponses = 0;

    /**
     * Package-private, so classes in this package could create instances other than the shared
     * one.
     */
    MyDataHolder() {
        this.categoryList = new ArrayList<Category>();
        this.subCategoryHashMap = new HashMap<Integer, ArrayList<SubCategory>>();
        this.jobRequestList = new ArrayList<JobRequest>();
        this.jobResponseList = new ArrayList<JobResponse>();
        this.jobResponseHashMap = new HashMap<Integer, ArrayList<JobResponse>>();
        this.jobCallOutList = new ArrayList<JobResponse>();
        this.addressList = new ArrayList<Address>();
        this.paymentHistoryList = new ArrayList<PaymentHistory>();
    }

    public static MyDataHolder getInstance() {
        return holder;
    }

    /**
     * Each setter stores the reference it is given, with no copy and no null check.
     */
    public void setCategoryList(ArrayList<Category> categoryList) {
        this.categoryList = categoryList;
    }

    public ArrayList<Category> getCategoryList() {
        return this.categoryList;
    }

    public void setSubCategoryList(ArrayList<SubCategory> subCategoryList) {
        this.subCategoryList = subCategoryList;
    }

    /**
     * Returns null until setSubCategoryList has been called.
     */
    public ArrayList<SubCategory> getSubCategoryList() {
        return this.subCategoryList;
    }

    public void setSubCategoryHashMap(HashMap<Integer, ArrayList<SubCategory>> subCategoryHashMap) {
        this.subCategoryHashMap = subCategoryHashMap;
    }

    public HashMap<Integer, ArrayList<SubCategory>> getSubCategoryHashMap() {
        return this.subCategoryHashMap;
    }

    public void setJobRequestList(ArrayList<JobRequest> jobRequestList) {
        this.jobRequestList = jobRequestList;
    }

    public ArrayList<JobRequest> getJobRequestList() {
        return this.jobRequestList;
    }

    public ArrayList<JobResponse> getJobResponseList() {
        return this.jobResponseList;
    }

    public void setJobResponseList(ArrayList<JobResponse> jobResponseList) {
        this.jobResponseList = jobResponseList;
    }

    public HashMap<Integer, ArrayList<JobResponse>> getJobResponseHashMap() {
        return this.jobResponseHashMap;
    }

    public void setJobResponseHashMap(HashMap<Integer, ArrayList<JobResponse>> jobResponseHashMap) {
        this.jobResponseHashMap = jobResponseHashMap;
    }

    public ArrayList<JobResponse> getJobCallOutList() {
        return this.jobCallOutList;
    }

    public void setJobCallOutList(ArrayList<JobResponse> jobCallOutList) {
        this.jobCallOutList = jobCallOutList;
    }

    public void setAddressList(ArrayList<Address> addressList) {
        this.addressList = addressList;
    }

    public ArrayList<Address> getAddressList() {
        return this.addressList;
    }

    /**
     * Builds a new list of address names in addressList order; an empty address list gives an
     * empty result, and a null one set through setAddressList makes the loop throw.
     */
    public List<String> getAddressStringList() {
        List<String> addressStringList = new ArrayList<String>();
        for (Address address : this.addressList) {
            addressStringList.add(address.getName());
        }
        return addressStringList;
    }

    public ArrayList<PaymentHistory> getPaymentHistoryList() {
        return this.paymentHistoryList;
    }

    public void setPaymentHistoryList(ArrayList<PaymentHistory> paymentHistoryList) {
        this.paymentHistoryList = paymentHistoryList;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public int getUnseenCallouts() {
        return unseenCallouts;
    }

    public void setUnseenCallouts(int unseenCallouts) {
        this.unseenCallouts = unseenCallouts;
    }

    public int getNumberOfresponses() {
        return numberOfresponses;
    }

    public void setNumberOfresponses(int numberOfresponses) {
        this.numberOfresponses = numberOfresponses;
    }

}
