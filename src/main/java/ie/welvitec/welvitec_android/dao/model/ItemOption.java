package ie.welvitec.welvitec_android.dao.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One option of a menu item, with a required flag and its selectable elements; the elements list
 * starts empty rather than null.
 */
public class ItemOption {
    private Long id;
    private String name;
    private boolean required;
    private List<OptionElement> optionElements = new ArrayList<>();

    public Long getId() { return id; }
    public boolean isRequired() { return required; }
    public List<OptionElement> getOptionElements() { return optionElements; }
}
