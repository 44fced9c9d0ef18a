/*
 * What ProcessMonitorService calls: findNewProcess for each package it sees running for the first
 * time (true when it was found cheating), isVirus for one the signature engine flags instead.
 */
package com.misarel.acsdk.api;

public interface NewProcessCaller
{
    Boolean findNewProcess(String pkgName);

    void isVirus(String pkgName);
}
