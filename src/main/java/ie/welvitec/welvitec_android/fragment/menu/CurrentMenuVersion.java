/*
 * Pairs a menu id with a version GUID string, both read-only through getters.
 */
package ie.welvitec.welvitec_android.fragment.menu;

public class CurrentMenuVersion {
    private Long menuId;
    private String versionGuid;

    public Long getMenuId() { return menuId; }
    public String getVersionGuid() { return versionGuid; }
}
