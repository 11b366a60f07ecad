package com.fennono.mobile.bean;

/**
 * The data of one fraud request (BrAgent.onFraud): who asks, for what, and how to reach them.
 */
public class FraudInfo {

    public String event;
    public String uid;
    public String name;
    public String idNumber;
    public String cell;
}
