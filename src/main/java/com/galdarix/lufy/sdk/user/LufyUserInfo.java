/*
 * A game role as the game reports it to createRole, loginRole and roleLevelUp.
 */
package com.galdarix.lufy.sdk.user;

public class LufyUserInfo {
    /**
     * No setter checks or converts its value, so null or empty values are kept exactly as given.
     */
    private String roleID;
    private String roleName;
    /**
     * The level is a String, matching the String roleLevel that NetworkApi's serverLogin and
     * roleLevelUp send.
     */
    private String roleLevel;
    /**
     * The server id is an int, like the serverId field NetworkApi sends. It reads 0 until it is
     * set.
     */
    private int serverID;
    private String serverName;
    /**
     * vipLevel and balance are ints and read 0 when never set.
     */
    private int vipLevel;
    private int balance;
    private String partName;
    /**
     * A long that reads 0 until it is set. Nothing here fixes its unit.
     */
    private long createServerTime;

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public long getCreateServerTime() {
        return createServerTime;
    }

    public void setCreateServerTime(long createServerTime) {
        this.createServerTime = createServerTime;
    }
}
