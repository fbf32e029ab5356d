package ie.welvitec.welvitec_android.fragment.basket;

/** How a basket item or option differs from the stored menu. */
public enum ItemChangeType {
    /**
     * Used on SelectedSectionItem, on SelectedItemOption and per element in elementsUpdated.
     */
    ITEM_AVAILABILITY, ITEM_OPTION_AVAILABILITY, NAME, OPTION_ELEMENT_AVAILABILITY_REQUIRED, PRICE
}
