/*
 * Order data returned by the server and handed to the pay plugin.
 */
package com.galdarix.lufy.sdk.domain.pojo;

public class OrderInfo {
    public String orderId;
    public String payUrlStr;
    public String notifyUri;
}
