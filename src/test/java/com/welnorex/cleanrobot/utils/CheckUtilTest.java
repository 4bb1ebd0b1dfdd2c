/*
 * Pins down the account checks: a loose e-mail test that only tells an e-mail from a phone number,
 * a strict e-mail pattern, and an 11-digit mobile rule. Each of the three returns false for null.
 */
package com.welnorex.cleanrobot.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckUtilTest {

    @Test
    public void isEmailOnlyTellsEmailFromPhone() {
        // The loose check passes bad@, so it only separates an e-mail attempt from a number.
        assertTrue(CheckUtil.isEmail("bad@"));
        assertFalse(CheckUtil.isEmail("13800138000"));
        assertFalse(CheckUtil.isEmail(null));
    }

    @Test
    public void strictEmail() {
        assertTrue(CheckUtil.isCorrecetEmail("first.last+1@mail.example.com"));
        assertFalse(CheckUtil.isCorrecetEmail("user@"));
        // The strict check requires a dot in the host.
        assertFalse(CheckUtil.isCorrecetEmail("user@host"));
        assertFalse(CheckUtil.isCorrecetEmail("us er@host.com"));
        assertFalse(CheckUtil.isCorrecetEmail("@host.com"));
        assertFalse(CheckUtil.isCorrecetEmail(null));
    }

    @Test
    public void mobileIsElevenDigitsStartingWithOne() {
        assertTrue(CheckUtil.checkMobile("13800138000"));
        assertFalse(CheckUtil.checkMobile("23800138000"));
        // Ten and twelve digits both fail, so exactly 11 are required.
        assertFalse(CheckUtil.checkMobile("1380013800"));
        assertFalse(CheckUtil.checkMobile("138001380001"));
        assertFalse(CheckUtil.checkMobile("1380013800a"));
        assertFalse(CheckUtil.checkMobile(null));
    }
}
