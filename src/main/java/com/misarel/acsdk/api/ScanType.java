/*
 * Which checks a batch scan runs after the rule table: the signature engine, the similarity
 * engine, or both.
 */
package com.misarel.acsdk.api;

public enum ScanType
{
    VSCAN, SIMSCAN, ALL
}
