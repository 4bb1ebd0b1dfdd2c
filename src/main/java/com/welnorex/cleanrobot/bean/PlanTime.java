package com.welnorex.cleanrobot.bean;

import java.io.Serializable;

/**
 * One scheduled cleaning of the robot; the field names are the JSON keys. enable 1 = on, repeat 1 =
 * weekly, weekday bit0 Sunday .. bit6 Saturday (127 daily), day_time minutes after midnight.
 */
public class PlanTime implements Serializable {
    private int orderid;
    private int enable;
    private int repeat;
    private int weekday;
    private int day_time;

    public int getOrderid() {
        return orderid;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getRepeat() {
        return repeat;
    }

    public int getWeekday() {
        return weekday;
    }

    public int getDay_time() {
        return day_time;
    }

    @Override
    public String toString() {
        return "PlanTime{orderid=" + orderid + ", enable=" + enable + ", repeat=" + repeat + ", weekday="
                + weekday + ", day_time=" + day_time + "}";
    }
}
