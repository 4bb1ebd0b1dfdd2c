/*
 * Reads the status section as ten consecutive ints (40 bytes) from the buffer's current position,
 * in the buffer's byte order, and exposes each through a getter.
 */
package com.quadanex.drawmap.bean;

import java.nio.ByteBuffer;

/**
 * Robot status section (mask bit 0x01) of a 4015/4016 map payload: 10 x int32 in this order.
 */
public class StatusInfo {
    private int hasHistoryMap, cleanTime, batteryPercent, cleanSize, chargeState, workingMode,
            cleanPreference, repeatClean, faultType, faultCode;

    /**
     * The order of these reads is the wire order: reordering them shifts every later value. A
     * buffer with fewer than 40 bytes left throws BufferUnderflowException.
     */
    public StatusInfo(ByteBuffer b) {
        hasHistoryMap = b.getInt();
        cleanTime = b.getInt();
        batteryPercent = b.getInt();
        cleanSize = b.getInt();
        chargeState = b.getInt();
        workingMode = b.getInt();
        cleanPreference = b.getInt();
        repeatClean = b.getInt();
        faultType = b.getInt();
        faultCode = b.getInt();
    }

    public int getHasHistoryMap() { return hasHistoryMap; }
    public int getCleanTime() { return cleanTime; }
    public int getBatteryPercent() { return batteryPercent; }
    public int getCleanSize() { return cleanSize; }
    public int getChargeState() { return chargeState; }
    public int getWorkingMode() { return workingMode; }
    public int getCleanPreference() { return cleanPreference; }
    public int getRepeatClean() { return repeatClean; }
    public int getFaultType() { return faultType; }
    public int getFaultCode() { return faultCode; }
}
