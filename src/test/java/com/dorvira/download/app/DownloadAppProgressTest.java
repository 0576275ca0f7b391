/*
 * Checks that DownloadAppProgress keeps its percent between 0 and 100. The constructor takes the
 * total first and the done amount second. 100 of 300 gives 33 by integer truncation, 150 of 100 is
 * capped at 100, a negative done gives 0, and a total of 0 gives 0 instead of failing.
 */
package com.dorvira.download.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The progress the download notifications show. */
public class DownloadAppProgressTest {

    @Test
    public void percentStaysWithinZeroAndHundred() {
        assertEquals(33, new DownloadAppProgress(300, 100).getPercent());
        assertEquals(100, new DownloadAppProgress(100, 150).getPercent());
        assertEquals(0, new DownloadAppProgress(100, -5).getPercent());
        assertEquals(0, new DownloadAppProgress(0, 0).getPercent());
    }
}
