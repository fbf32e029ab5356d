package ie.welvitec.welvitec_android.dao.model;

/**
 * A restaurant with its physical and virtual ids, currency code, pickup flag, tips config, menu
 * reference and details; MainActivity passes getIsoCurrency to the basket. requireCustomerName is
 * boxed, so it reads null when unset, while isPickupType reads false.
 */
public class Restaurant {
    /**
     * Only one restaurant type is defined.
     */
    public enum RestaurantType { PHYSICAL }

    private Long physicalRestaurantId;
    private Long virtualRestaurantId;
    private String name;
    private boolean isPickupType;
    private String isoCurrency;
    private RestaurantTipsConfig tipsConfig;
    private Boolean requireCustomerName;
    private Long menuId;
    private String versionGuid;
    private RestaurantDetails restaurantDetails;

    public Long getPhysicalRestaurantId() { return physicalRestaurantId; }
    public Long getVirtualRestaurantId() { return virtualRestaurantId; }
    public boolean getIsPickupType() { return isPickupType; }
    public String getIsoCurrency() { return isoCurrency; }
    public RestaurantTipsConfig getTipsConfig() { return tipsConfig; }
    public Boolean getRequireCustomerName() { return requireCustomerName; }
    public Long getMenuId() { return menuId; }
    public String getVersionGuid() { return versionGuid; }
    public RestaurantDetails getRestaurantDetails() { return restaurantDetails; }
}
