/*
 * Holds a menu's id, versionGuid and items; the constructor keeps the list it is given, so a null
 * argument replaces the empty default.
 */
package ie.welvitec.welvitec_android.dao.model;

import java.util.ArrayList;
import java.util.List;

/** A stored menu: its items with their options and elements. */
public class Menu {
    private Long id;
    private String versionGuid;
    private List<SectionItem> items = new ArrayList<>();

    public Menu(Long id, String versionGuid, List<SectionItem> items) {
        this.id = id;
        this.versionGuid = versionGuid;
        this.items = items;
    }

    public Long getId() { return id; }
    public String getVersionGuid() { return versionGuid; }
    public List<SectionItem> getItems() { return items; }
}
