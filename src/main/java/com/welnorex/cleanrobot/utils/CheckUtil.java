package com.welnorex.cleanrobot.utils;

import java.util.regex.Pattern;

/**
 * Validators of the account typed on the login, register and find-password screens.
 */
public class CheckUtil {
    private static final Pattern EMAIL =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** Mainland mobile number: 11 digits starting with 1. */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /** Loose test that only tells an e-mail account from a phone number. */
    public static boolean isEmail(String s) {
        return s != null && s.contains("@");
    }

    public static boolean isCorrecetEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean checkMobile(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }
}
