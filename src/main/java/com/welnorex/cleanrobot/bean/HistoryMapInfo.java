/*
 * Carries one cleaning record filled from JSON, which can pass between components as a Parcelable
 * or as Serializable.
 */
package com.welnorex.cleanrobot.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One cleaning record, an entry of info.cleantask; the field names are the JSON keys. beginTime in
 * epoch seconds, cleanRate = minutes cleaned, totalArea in 1/100 m2.
 */
public class HistoryMapInfo implements Parcelable, Serializable {
    private int taskId;
    private long beginTime;
    private int cleanRate;
    private int totalArea;

    public int getTaskId() {
        return taskId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public int getCleanRate() {
        return cleanRate;
    }

    public int getTotalArea() {
        return totalArea;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes int, long, int, int. createFromParcel must read in exactly this order and width, or
     * every later value is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(taskId);
        dest.writeLong(beginTime);
        dest.writeInt(cleanRate);
        dest.writeInt(totalArea);
    }

    /**
     * Builds each record through the implicit no-argument constructor and sets the fields
     * directly, since the class has no setters.
     */
    public static final Creator<HistoryMapInfo> CREATOR = new Creator<HistoryMapInfo>() {
        @Override
        public HistoryMapInfo createFromParcel(Parcel in) {
            HistoryMapInfo info = new HistoryMapInfo();
            info.taskId = in.readInt();
            info.beginTime = in.readLong();
            info.cleanRate = in.readInt();
            info.totalArea = in.readInt();
            return info;
        }

        @Override
        public HistoryMapInfo[] newArray(int size) {
            // Returns an array of nulls for Parcel to fill.
            return new HistoryMapInfo[size];
        }
    };
}
