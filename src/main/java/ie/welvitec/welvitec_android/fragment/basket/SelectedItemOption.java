/*
 * A basket item's choice for one option: the option, the ids of its chosen elements, and
 * ItemChangeType markers for the option and its elements. Equality uses the option id and the set
 * of element ids, so the order and repetition of ids don't matter. elementsUpdated is transient,
 * so Gson leaves it out of JSON.
 */
package ie.welvitec.welvitec_android.fragment.basket;

import ie.welvitec.welvitec_android.dao.model.ItemOption;
import ie.welvitec.welvitec_android.dao.model.OptionElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** The elements chosen for one option of a basket item. */
public class SelectedItemOption {
    private ItemOption itemOption;
    private List<Long> optionElementIds = new ArrayList<>();
    private ItemChangeType changeType;
    /**
     * After reading JSON this is the empty map the no-arg constructor leaves, since Gson skips
     * transient fields.
     */
    private transient Map<OptionElement, ItemChangeType> elementsUpdated = new HashMap<>();

    /**
     * Lets Gson create instances with the field defaults above.
     */
    private SelectedItemOption() {
    }

    public SelectedItemOption(ItemOption itemOption) {
        this.itemOption = itemOption;
    }

    public ItemOption getItemOption() { return itemOption; }
    public void setItemOption(ItemOption itemOption) { this.itemOption = itemOption; }

    public List<Long> getOptionElementIds() { return optionElementIds; }

    /** The same ids as Integers, as the server takes them. */
    public List<Integer> getOptionElementsIds() {
        List<Integer> ids = new ArrayList<>();
        // intValue keeps the low 32 bits: an id of 2^31 becomes -2147483648.
        for (Long id : optionElementIds) ids.add(id.intValue());
        return ids;
    }

    /**
     * Appends without checking, so the same id added twice is stored twice.
     */
    public void setOptionElementId(long id) { optionElementIds.add(id); }

    public OptionElement getById(Long id) {
        // Linear search that returns null when no element has the id; Objects.equals also matches
        // a null id to a null element id.
        for (OptionElement element : itemOption.getOptionElements()) {
            if (Objects.equals(element.getId(), id)) return element;
        }
        return null;
    }

    public Map<OptionElement, ItemChangeType> getElementsUpdated() { return elementsUpdated; }

    public ItemChangeType getChangeType() { return changeType; }
    public void setChangeType(ItemChangeType changeType) { this.changeType = changeType; }

    /**
     * Lets equals and hashCode handle a missing option.
     */
    private Long optionId() { return itemOption != null ? itemOption.getId() : null; }

    /** Same option with the same chosen elements (in any order). */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SelectedItemOption)) return false;
        SelectedItemOption that = (SelectedItemOption) o;
        // Compares as sets, so ids [1, 2, 2] and [2, 1] count as the same choice.
        return Objects.equals(optionId(), that.optionId())
                && new HashSet<>(optionElementIds).equals(new HashSet<>(that.optionElementIds));
    }

    @Override
    public int hashCode() { return Objects.hash(optionId(), new HashSet<>(optionElementIds)); }
}
