/*
 * Which apps a batch scan covers: every installed app, running third-party apps, every running
 * process, or running processes of third-party apps.
 */
package com.misarel.acsdk.api;

public enum ScanRange
{
    ALL, THIRD, RUNNING, THIRDRUNNING
}
