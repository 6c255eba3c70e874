/*
 * Plain JUnit tests of UrlPrefixUtils. getValidPrefixIndex turns an optional environment prefix
 * ending in a colon, at the start of the typed e-mail, into a PrefixIndex, and getServerURL maps
 * that index to a base URL. getUserNameWithoutPrefix returns what is left of the name once the
 * prefix is removed.
 */
package com.melretia.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The environment prefix typed before the e-mail picks the server and is stripped from the name. */
public class UrlPrefixUtilsTest {

    @Test
    public void prefixPicksServerAndIsStripped() {
        // The leading space and the upper-case prefix still pick QA.
        assertEquals(UrlPrefixUtils.PrefixIndex.PRODUCTION_QA, UrlPrefixUtils.getValidPrefixIndex(" QA:bob@x.com"));
        assertEquals("bob@x.com", UrlPrefixUtils.getUserNameWithoutPrefix(" QA:bob@x.com"));
        assertEquals("https://portal-qa.coolerapp.example", UrlPrefixUtils.getServerURL(UrlPrefixUtils.PrefixIndex.PRODUCTION_QA));
        // Lower-case "test:" also picks its server.
        assertEquals("https://test.fridgeapp.example", UrlPrefixUtils.getServerURL(UrlPrefixUtils.getValidPrefixIndex("test:a@b.c")));
    }

    @Test
    public void noPrefixMeansProductionAndTheNameAsTyped() {
        // With no prefix the index is 0, which getServerURL maps to the production portal.
        assertEquals(0, UrlPrefixUtils.getValidPrefixIndex("bob@x.com"));
        assertEquals("bob@x.com", UrlPrefixUtils.getUserNameWithoutPrefix("bob@x.com"));
        assertEquals("https://portal.coolerapp.example", UrlPrefixUtils.getServerURL(0));
    }

    @Test
    public void aPrefixAloneLeavesNoName() {
        // The spaces after the prefix are trimmed away, leaving an empty name, while the prefix
        // still picks STAGING.
        assertEquals("", UrlPrefixUtils.getUserNameWithoutPrefix("stg:  "));
        assertEquals(UrlPrefixUtils.PrefixIndex.STAGING, UrlPrefixUtils.getValidPrefixIndex("stg:  "));
    }
}
