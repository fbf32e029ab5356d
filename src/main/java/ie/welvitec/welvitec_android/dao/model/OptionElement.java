package ie.welvitec.welvitec_android.dao.model;

import java.util.Objects;

/**
 * An option's element with a price, image url and an availability flag that starts true. Equality
 * and hash use only the id, so elements with equal ids, or both null ids, match in sets and maps
 * whatever their other fields.
 */
public class OptionElement {
    private Long id;
    private String name;
    private Double price;
    private boolean available = true;
    private String imageurl;

    public Long getId() { return id; }
    public String getName() { return name; }
    public Double getPrice() { return price; }
    public boolean isAvailable() { return available; }
    public void setAvailable(boolean available) { this.available = available; }
    public String getImageurl() { return imageurl; }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof OptionElement && Objects.equals(id, ((OptionElement) o).id);
    }

    @Override
    public int hashCode() { return Objects.hashCode(id); }
}
