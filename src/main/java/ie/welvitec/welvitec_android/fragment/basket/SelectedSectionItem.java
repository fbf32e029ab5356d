/*
 * One basket unit of a menu item: the SectionItem, its chosen options, a change marker, and two
 * flags that start true. Equality and hash use only the menu item's id, so two units of one item
 * with different options are equal.
 */
package ie.welvitec.welvitec_android.fragment.basket;

import ie.welvitec.welvitec_android.dao.model.SectionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** One unit of a menu item in the basket, with its chosen options. */
public class SelectedSectionItem {
    private SectionItem sectionItem;
    private List<SelectedItemOption> selectedItemOptions = new ArrayList<>();
    private boolean mCanRemoveFromBasket = true;
    private boolean simplifyToFree = true;
    private ItemChangeType changeType;

    /**
     * Lets Gson create instances with the field defaults above.
     */
    private SelectedSectionItem() {
    }

    public SelectedSectionItem(SectionItem sectionItem) {
        this.sectionItem = sectionItem;
    }

    public SectionItem getSectionItem() { return sectionItem; }
    public List<SelectedItemOption> getSelectedItemOptions() { return selectedItemOptions; }
    public boolean ismCanRemoveFromBasket() { return mCanRemoveFromBasket; }
    public void setmCanRemoveFromBasket(boolean canRemove) { mCanRemoveFromBasket = canRemove; }
    public boolean isSimplifyToFree() { return simplifyToFree; }
    public void setSimplifyToFree(boolean simplifyToFree) { this.simplifyToFree = simplifyToFree; }
    public ItemChangeType getChangeType() { return changeType; }
    public void setChangeType(ItemChangeType changeType) { this.changeType = changeType; }

    /** The same menu item; the chosen options are compared apart. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SelectedSectionItem)) return false;
        SectionItem other = ((SelectedSectionItem) o).sectionItem;
        // When either item or this item's id is null, falls back to identity of the two
        // SectionItems, so two units with null items are equal.
        if (sectionItem == null || other == null || sectionItem.getId() == null) return sectionItem == other;
        // Compared with equals, since Long identity holds only for small cached values.
        return sectionItem.getId().equals(other.getId());
    }

    @Override
    public int hashCode() { return sectionItem != null ? Objects.hashCode(sectionItem.getId()) : 0; }
}
