/*
 * Hears the findings of a batch scan once it is done.
 */
package com.misarel.acsdk.api;

import java.util.List;

public interface AcScanAppsListener
{
    void ScanAppComplete(List<CheatingItem> items);
}
