/*
 * Checks that MobileUtil.isMobile accepts eleven-digit numbers starting 13 or 19 and rejects null,
 * empty, prefix 12, wrong length, a letter or a leading space.
 */
package com.dorrivik.core.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MobileUtilTest {

    @Test
    public void phoneRuleWantsElevenDigitsFrom13To19() {
        assertTrue(MobileUtil.isMobile("13800001401"));
        assertTrue(MobileUtil.isMobile("19912345678"));
        for (String bad : new String[]{null, "", "12800001401", "1380000140", "138000014011", "1380000140a", " 13800001401"}) {
            // Each rejected input is the assertion message, so a failure names it.
            assertFalse(bad, MobileUtil.isMobile(bad));
        }
    }
}
