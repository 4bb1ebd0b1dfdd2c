/*
 * Holds one mode option's display data: resource ids for its disabled image, enabled image and
 * label text, plus an enabled flag, exposed through plain getters and setters without validation.
 */
package com.welnorex.cleanrobot.bean;

public class ModeInfo {

    /**
     * Every field keeps its Java default (0 or false) until its setter is called.
     */
    private int mDisableImageResId;

    private int mEnableImageResId;

    private int mTextResId;

    private boolean mIsEnable;

    public int getDisableImageResId() {
        return mDisableImageResId;
    }

    public void setDisableImageResId(int disableImageResId) {
        mDisableImageResId = disableImageResId;
    }

    public int getEnableImageResId() {
        return mEnableImageResId;
    }

    public void setEnableImageResId(int enableImageResId) {
        mEnableImageResId = enableImageResId;
    }

    public int getTextResId() {
        return mTextResId;
    }

    public void setTextResId(int textResId) {
        mTextResId = textResId;
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    public void setEnable(boolean enable) {
        mIsEnable = enable;
    }
}
