/*
 * An int constant for matching the ServiceType value of an extra service.
 */
package com.torlezo.constant;

/**
 * ServiceType values of extra services sent by the server.
 */
public class ExtraServiceType {

    public static final int AIRPORT_PICKUP = 1;
}
