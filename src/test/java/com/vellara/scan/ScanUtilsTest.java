/*
 * Checks that getCompany tries the S10 rule before the prefix rules and returns an empty string
 * when no rule fits.
 */
package com.vellara.scan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScanUtilsTest {

    @Test
    public void companyFollowsTheLocalRulesInOrder() {
        assertEquals("邮政EMS", ScanUtils.getCompany("EA123456789CN"));
        // S10 is tried before the SF rule.
        assertEquals("邮政EMS", ScanUtils.getCompany("SF123456789CN"));
        assertEquals("顺丰速运", ScanUtils.getCompany("SF1234567890"));
        assertEquals("圆通速递", ScanUtils.getCompany("YT1234567890"));
        assertEquals("极兔速递", ScanUtils.getCompany("JT1234567890"));
        assertEquals("京东快递", ScanUtils.getCompany("JDVA12345678"));
        // The X breaks the SF rule's all-digit tail, and EA12345678CN has eight digits, one short
        // of S10.
        assertEquals("", ScanUtils.getCompany("SF12345X"));
        assertEquals("", ScanUtils.getCompany("EA12345678CN"));
    }
}
