/*
 * Holds one device record read from JSON. Every field has a getter, but only version and status
 * have setters, so only those two can change after parsing. The class is Serializable and offers a
 * public copy through clone.
 */
package com.welnorex.cleanrobot.bean;

import java.io.Serializable;

/**
 * One robot of the account, an entry of info.devlist in the 2012 reply; the field names are the JSON
 * keys. status 1 = online; defaultID 0 = not the account's default robot.
 */
public class Device implements Serializable, Cloneable {
    private int devid;
    private String alias;
    private String devsn;
    private String version;
    private String ctrlVersion;
    private int deviceType;
    private int status;
    private int defaultID;

    public int getDevid() {
        return devid;
    }

    public String getAlias() {
        return alias;
    }

    public String getDevsn() {
        return devsn;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCtrlVersion() {
        return ctrlVersion;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDefaultID() {
        return defaultID;
    }

    /**
     * Copies every field with Object.clone, and the copy shares the String references. Changing
     * the copy's version or status leaves the source untouched.
     */
    @Override
    public Device clone() {
        try {
            return (Device) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable; wrapping the checked exception
            // means callers need no try block.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Lists all eight fields, for logging.
        return "Device{devid=" + devid + ", alias=" + alias + ", devsn=" + devsn + ", version=" + version
                + ", ctrlVersion=" + ctrlVersion + ", deviceType=" + deviceType + ", status=" + status
                + ", defaultID=" + defaultID + "}";
    }
}
