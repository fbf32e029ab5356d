/*
 * The body that OrderRestServiceRx.createOrder posts. It carries the ordered items, the tip, the
 * delivery or pickup choice, the payment account, the user location, the restaurant ids, the
 * requested time and a tax breakdown. Callers fill it through setters before the call. orderVm is
 * the only field with a setter and no getter. Boxed fields stay null until set, while the two int
 * fields default to 0.
 */
package ie.welvitec.welvitec_android.model.request;

import ie.welvitec.welvitec_android.model.net.CoordinatesServerModel;
import ie.welvitec.welvitec_android.model.net.OrderItemDmServerModel;

import java.util.List;

public class RequestOrderServerModel {
    private Double tipAmount;
    /**
     * The ordered items; each entry gives a menu item id with its chosen option ids.
     */
    private List<OrderItemDmServerModel> orderVm;
    /**
     * Primitive int, so it is 0 until setDeliveryLocationId is called.
     */
    private int deliveryLocationId;
    /** 0 delivery, 1 pickup. */
    private int deliveryType;
    /**
     * Nullable; it stays null when no account has been chosen.
     */
    private Integer paymentAccountId;
    private CoordinatesServerModel userLocation;
    private Long physicalRestaurantId;
    private Long virtualRestaurantId;
    /**
     * Held as plain text; nothing here checks or formats the value.
     */
    private String requestedDeliveryOrPickupTimeUtc;
    /**
     * The pickup type and id are boxed, so both stay null for a delivery order unless set.
     */
    private Integer pickupLocationType;
    private Integer pickupLocationId;
    /**
     * The four tax amounts are stored exactly as the caller passes them; nothing here checks that
     * the total equals the sum of the parts.
     */
    private Double foodTaxAmount;
    private Double tipTaxAmount;
    private Double deliveryTaxAmount;
    private Double totalTax;

    /**
     * Keeps the caller's list reference, so changes to that list before the call show up in the
     * request.
     */
    public void setOrderVm(List<OrderItemDmServerModel> orderVm) { this.orderVm = orderVm; }

    public Double getTipAmount() { return tipAmount; }
    public void setTipAmount(Double tipAmount) { this.tipAmount = tipAmount; }
    public int getDeliveryLocationId() { return deliveryLocationId; }
    public void setDeliveryLocationId(int deliveryLocationId) { this.deliveryLocationId = deliveryLocationId; }
    public int getDeliveryType() { return deliveryType; }
    public void setDeliveryType(int deliveryType) { this.deliveryType = deliveryType; }
    public Integer getPaymentAccountId() { return paymentAccountId; }
    public void setPaymentAccountId(Integer paymentAccountId) { this.paymentAccountId = paymentAccountId; }
    public CoordinatesServerModel getUserLocation() { return userLocation; }
    public void setUserLocation(CoordinatesServerModel userLocation) { this.userLocation = userLocation; }
    public Long getPhysicalRestaurantId() { return physicalRestaurantId; }
    public void setPhysicalRestaurantId(Long id) { this.physicalRestaurantId = id; }
    public Long getVirtualRestaurantId() { return virtualRestaurantId; }
    public void setVirtualRestaurantId(Long id) { this.virtualRestaurantId = id; }
    public String getRequestedDeliveryOrPickupTimeUtc() { return requestedDeliveryOrPickupTimeUtc; }
    public void setRequestedDeliveryOrPickupTimeUtc(String key) { this.requestedDeliveryOrPickupTimeUtc = key; }
    public Integer getPickupLocationType() { return pickupLocationType; }
    public void setPickupLocationType(Integer pickupLocationType) { this.pickupLocationType = pickupLocationType; }
    public Integer getPickupLocationId() { return pickupLocationId; }
    public void setPickupLocationId(Integer pickupLocationId) { this.pickupLocationId = pickupLocationId; }
    public Double getFoodTaxAmount() { return foodTaxAmount; }
    public void setFoodTaxAmount(Double v) { this.foodTaxAmount = v; }
    public Double getTipTaxAmount() { return tipTaxAmount; }
    public void setTipTaxAmount(Double v) { this.tipTaxAmount = v; }
    public Double getDeliveryTaxAmount() { return deliveryTaxAmount; }
    public void setDeliveryTaxAmount(Double v) { this.deliveryTaxAmount = v; }
    public Double getTotalTax() { return totalTax; }
    public void setTotalTax(Double v) { this.totalTax = v; }
}
