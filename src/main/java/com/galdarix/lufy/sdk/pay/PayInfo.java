/*
 * One payment the game asks for: the product, the amount of money (yuan, two decimals), the
 * paying role, and the order id and notify address the server's order adds.
 */
package com.galdarix.lufy.sdk.pay;

public class PayInfo {
    private String productId;
    private float amount;
    private String roleId;
    private String roleName;
    private String customExtInfo;
    private String notifyUrl;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getCustomExtInfo() {
        return customExtInfo;
    }

    public void setCustomExtInfo(String customExtInfo) {
        this.customExtInfo = customExtInfo;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }
}
