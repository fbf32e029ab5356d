package ie.welvitec.welvitec_android.dao.model;

import java.util.List;

/**
 * Settings of a restaurant; MainActivity passes minOrder and deliveryFee to the basket as its
 * minimum and delivery price. Fields with primitive types read false or 0.0 when unset, while the
 * boxed ones read null, so callers of the Boolean, Integer and Double getters must handle null.
 * Fees and VAT are kept separately for cash and card, each as a percent and a fixed part.
 */
public class RestaurantDetails {
    private Long physicalRestaurantId;
    private Long virtualRestaurantId;
    private Restaurant.RestaurantType restaurantType;
    private boolean acceptCardOrders;
    private boolean acceptCashOrders;
    /**
     * A single boxed code, separate from the comma-separated list below; null when unset.
     */
    private Integer pickupLocationType;
    /** Comma-separated pickup type codes, e.g. "1,2". */
    private String pickupLocationTypeCodes;
    private Integer tableServiceCategory;
    private String pickupLocationOptions;
    private boolean allowChefNotes;
    private String chefNote;
    /**
     * Primitive, so a restaurant with no fee set reads 0.0, which is what the basket then receives
     * as its delivery price.
     */
    private double deliveryFee;
    private Double deliveryFeeTaxAmount;
    private Boolean displayTax;
    private Integer taxType;
    private Double tipTaxRate;
    /**
     * Also primitive; 0.0 when unset, and passed to the basket as ARG_MIN_PRICE.
     */
    private double minOrder;
    /**
     * Cash and card fees sit side by side, each with a percent and a fixed part; all four are
     * boxed and may be null.
     */
    private Double locationServicePercentFeeCash;
    private Double locationServiceFixedFeeCash;
    private Double locationServicePercentFeeCard;
    private Double locationServiceFixedFeeCard;
    /**
     * VAT splits the same way, with cash-specific values beside the general percentVat and
     * fixedVat.
     */
    private Double percentVatCash;
    private Double fixedVatCash;
    private Double percentVat;
    private Double fixedVat;
    private Boolean allowVouchers;
    /**
     * Boxed, so an unknown state reads null rather than closed.
     */
    private Boolean open;
    private Boolean allowPreOrders;
    private Boolean preorderTimesRequireExplicitSelect;
    private Boolean allowPreOrdersAndTableService;
    /**
     * No default list is given, so it is null until set rather than empty.
     */
    private List<String> timesForPreorderIfConsist;

    public Long getPhysicalRestaurantId() { return physicalRestaurantId; }
    public Restaurant.RestaurantType getRestaurantType() { return restaurantType; }
    public boolean getAcceptCardOrders() { return acceptCardOrders; }
    public boolean getAcceptCashOrders() { return acceptCashOrders; }
    public Integer getPickupLocationType() { return pickupLocationType; }
    public String getPickupLocationTypeCodes() { return pickupLocationTypeCodes; }
    public Integer getTableServiceCategory() { return tableServiceCategory; }
    public String getPickupLocationOptions() { return pickupLocationOptions; }
    public boolean getAllowChefNotes() { return allowChefNotes; }
    public String getChefNote() { return chefNote; }
    public double getDeliveryFee() { return deliveryFee; }
    public Double getDeliveryFeeTaxAmount() { return deliveryFeeTaxAmount; }
    public Boolean getDisplayTax() { return displayTax; }
    public Integer getTaxType() { return taxType; }
    public Double getTipTaxRate() { return tipTaxRate; }
    public double getMinOrder() { return minOrder; }
    public Double getLocationServicePercentFeeCash() { return locationServicePercentFeeCash; }
    public Double getLocationServiceFixedFeeCash() { return locationServiceFixedFeeCash; }
    public Double getLocationServicePercentFeeCard() { return locationServicePercentFeeCard; }
    public Double getLocationServiceFixedFeeCard() { return locationServiceFixedFeeCard; }
    public Double getPercentVatCash() { return percentVatCash; }
    public Double getFixedVatCash() { return fixedVatCash; }
    public Double getPercentVat() { return percentVat; }
    public Double getFixedVat() { return fixedVat; }
    public Boolean getAllowVouchers() { return allowVouchers; }
    public Boolean getOpen() { return open; }
    public Boolean getPreorderTimesRequireExplicitSelect() { return preorderTimesRequireExplicitSelect; }
    public Boolean getAllowPreOrdersAndTableService() { return allowPreOrdersAndTableService; }
    public List<String> getTimesForPreorderIfConsist() { return timesForPreorderIfConsist; }
}
