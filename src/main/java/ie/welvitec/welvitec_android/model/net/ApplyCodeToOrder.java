/*
 * One line that a voucher code adds to an order, holding a name, a description, a signed amount
 * and its tax. The fields are exposed through getters only.
 */
package ie.welvitec.welvitec_android.model.net;

public class ApplyCodeToOrder {
    private String name;
    private String description;
    /** Negative for a discount. */
    private Double amount;
    private Double taxAmount;

    public String getName() { return name; }
    public String getDescription() { return description; }
    public Double getAmount() { return amount; }
    public Double getTaxAmount() { return taxAmount; }
}
