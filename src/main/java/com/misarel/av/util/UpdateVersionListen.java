/*
 * Hears the outcome of VersionHelper.updateVirus: status 1 done (data fetched or findings
 * reported), 0 data already up to date, -1 failed; info is the data version, the server's answer
 * or the error.
 */
package com.misarel.av.util;

public interface UpdateVersionListen
{
    void updateComplete(int status, String info);
}
