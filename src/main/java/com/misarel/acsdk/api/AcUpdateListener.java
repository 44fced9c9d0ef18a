/*
 * Hears the outcome of a virus-data update: the status and info VersionHelper gives.
 */
package com.misarel.acsdk.api;

public interface AcUpdateListener
{
    void updateComplete(int status, String info);
}
