/*
 * Pins down how firmware versions compare: part by part as numbers, with missing parts counted as
 * zero and quotes stripped. Null and empty rank lowest. isMemoryMapVersion applies this with 2.0.0
 * as its threshold.
 */
package com.welnorex.cleanrobot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionManagementUtilTest {

    @Test
    public void compareVersionIsNumericPerPart() {
        assertTrue(VersionManagementUtil.compareVersion("2.3.1", "2.3.0") > 0);
        assertTrue(VersionManagementUtil.compareVersion("1.6.2", "2.0") < 0);
        // Numeric, not textual: 10 > 9, whereas a string compare would put 1.10 below 1.9.
        assertTrue(VersionManagementUtil.compareVersion("1.10", "1.9") > 0);
        // A missing third part counts as 0.
        assertEquals(0, VersionManagementUtil.compareVersion("2.0", "2.0.0"));
    }

    @Test
    public void compareVersionTakesQuotedAndMissingInput() {
        assertEquals(0, VersionManagementUtil.compareVersion("\"2.3.1\"", "2.3.1"));
        assertTrue(VersionManagementUtil.compareVersion(null, "1.0") < 0);
        assertTrue(VersionManagementUtil.compareVersion("1.0", "") > 0);
        // Null and empty compare equal, and both rank below 1.0.
        assertEquals(0, VersionManagementUtil.compareVersion(null, ""));
    }

    @Test
    public void memoryMapFromFirmware2() {
        assertFalse(VersionManagementUtil.isMemoryMapVersion("1.6.2"));
        assertFalse(VersionManagementUtil.isMemoryMapVersion(null));
        assertTrue(VersionManagementUtil.isMemoryMapVersion("2.0.0"));
        // Quotes around the version are ignored here too.
        assertTrue(VersionManagementUtil.isMemoryMapVersion("\"2.3.1\""));
    }
}
