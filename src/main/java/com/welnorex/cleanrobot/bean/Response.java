package com.welnorex.cleanrobot.bean;

import com.google.gson.JsonObject;

/**
 * Every JSON reply of the native layer: {"result": int (0 ok), "errstr": String, "info": {...}}.
 */
public class Response {
    private int result;
    private String errstr;
    private JsonObject info;

    public int getResult() {
        return result;
    }

    public String getErrstr() {
        return errstr;
    }

    public JsonObject getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "Response{result=" + result + ", errstr=" + errstr + ", info=" + info + "}";
    }
}
