/*
 * The answer to creating or submitting an order: the order id plus the voucher lines applied to
 * it.
 */
package ie.welvitec.welvitec_android.model.net;

import java.util.List;

public class SaveOrderResponseDmServerModel {
    private int orderId;
    private List<ApplyCodeToOrder> voucherBasketItems;

    public int getOrderId() { return orderId; }
    public List<ApplyCodeToOrder> getVoucherBasketItems() { return voucherBasketItems; }
}
