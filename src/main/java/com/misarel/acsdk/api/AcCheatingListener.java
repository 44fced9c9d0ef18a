/*
 * Hears each finding of the install monitor and the process listener, one at a time.
 */
package com.misarel.acsdk.api;

public interface AcCheatingListener
{
    void findOne(CheatingItem item);
}
