/*
 * A tip option that holds a percentage, a fixed amount or both, as nullable Doubles. Value
 * equality lets a selection rebuilt from JSON match an option of a config that was read
 * separately.
 */
package ie.welvitec.welvitec_android.dao.model;

import java.util.Objects;

public class RestaurantTipItem {
    private Double percentage;
    private Double fixedAmount;

    public RestaurantTipItem(Double percentage, Double fixedAmount) {
        this.percentage = percentage;
        this.fixedAmount = fixedAmount;
    }

    public Double getPercentage() { return percentage; }
    public Double getFixedAmount() { return fixedAmount; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RestaurantTipItem)) return false;
        RestaurantTipItem that = (RestaurantTipItem) o;
        // Objects.equals treats two nulls as equal, so two options that both lack a percentage
        // compare by fixed amount alone.
        return Objects.equals(percentage, that.percentage) && Objects.equals(fixedAmount, that.fixedAmount);
    }

    @Override
    public int hashCode() { return Objects.hash(percentage, fixedAmount); }
}
