package ie.welvitec.welvitec_android.model.net.menu;

import ie.welvitec.welvitec_android.dao.model.SectionItem;

import java.util.ArrayList;
import java.util.List;

/** The menu as the server sends it: sections of items (items carry their options and elements). */
public class MenuServerModel {
    public static class Section {
        private Long id;
        private String name;
        private List<SectionItem> items = new ArrayList<>();

        public List<SectionItem> getItems() { return items; }
    }

    private Long id;
    private String versionGuid;
    /**
     * Sections and their items start empty, so a menu sent without them reads as empty. An
     * explicit JSON null still gives null.
     */
    private List<Section> sections = new ArrayList<>();

    public Long getId() { return id; }
    public String getVersionGuid() { return versionGuid; }
    public List<Section> getSections() { return sections; }
}
