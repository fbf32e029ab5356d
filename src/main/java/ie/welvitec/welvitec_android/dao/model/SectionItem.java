/*
 * A menu item as a basket unit wraps it: id, name, price, optional tax rate and alcohol flag,
 * availability and options. Name and price have setters, so they can be overwritten in place.
 */
package ie.welvitec.welvitec_android.dao.model;

import java.util.ArrayList;
import java.util.List;

public class SectionItem {
    private Long id;
    private String name;
    /**
     * Primitive, so a price that was never set reads as 0 rather than null, unlike taxRate.
     */
    private double price;
    /** Product tax rate in percent. */
    private Double taxRate;
    private Boolean alcohol;
    /**
     * A new item counts as available until this field is set otherwise.
     */
    private boolean available = true;
    private List<ItemOption> itemOptions = new ArrayList<>();

    public Long getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public Double getTaxRate() { return taxRate; }
    public Boolean getAlcohol() { return alcohol; }
    public boolean isAvailable() { return available; }
    public List<ItemOption> getItemOptions() { return itemOptions; }
}
