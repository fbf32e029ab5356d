/*
 * A delivery address from the server, made of an optional location id, a building and a street,
 * exposed through getters only.
 */
package ie.welvitec.welvitec_android.model.net;

public class DeliveryAddressServerModel {
    private Integer deliveryLocationId;
    private String building;
    private String street;

    public Integer getDeliveryLocationId() { return deliveryLocationId; }
    public String getBuilding() { return building; }
    public String getStreet() { return street; }
}
