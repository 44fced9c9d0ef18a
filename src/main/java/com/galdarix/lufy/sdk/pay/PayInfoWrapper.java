/*
 * What LufyPay hands the pay plug-in: the game's PayInfo and the server's order (null on
 * platform 1, which makes no server order).
 */
package com.galdarix.lufy.sdk.pay;

import com.galdarix.lufy.sdk.domain.pojo.OrderInfo;

public class PayInfoWrapper {
    public PayInfo payInfo;
    public OrderInfo orderInfo;
}
