/*
 * A pre-order slot: its label, the key matched to the basket's choice, and whether it is full.
 */
package ie.welvitec.welvitec_android.view.pre_order_view_slots;

public class DeliverySlot {
    private String label;
    private String key;
    private boolean full;

    public String getLabel() { return label; }
    public String getKey() { return key; }
    public boolean isFull() { return full; }
}
