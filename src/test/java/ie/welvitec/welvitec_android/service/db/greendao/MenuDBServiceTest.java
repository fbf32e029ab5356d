/*
 * Checks that MenuDBService keeps one stored menu per menu id. Saving id 1 again with v2 replaces
 * both the v1 version and the one item, menu 2 stays untouched, and delete removes only the menu
 * it is given. A null or unknown id gives a null version and no menu.
 */
package ie.welvitec.welvitec_android.service.db.greendao;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ie.welvitec.welvitec_android.dao.model.Menu;
import ie.welvitec.welvitec_android.dao.model.SectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuDBServiceTest {

    private static Menu menu(long id, String version, String itemsJson) {
        List<SectionItem> items = new Gson().fromJson(itemsJson, new TypeToken<List<SectionItem>>() {}.getType());
        return new Menu(id, version, items);
    }

    @Test
    public void versionFollowsTheLatestSaveAndDeleteRemovesTheMenu() {
        // Built directly on the Robolectric application rather than taken from Koin.
        MenuDBService service = new MenuDBService(RuntimeEnvironment.getApplication());
        assertNull(service.getMenuVersion(1L));
        assertNull(service.getMenuVersion(null));
        assertNull(service.readWithRelationsByMenuId(1L));

        service.save(menu(1, "v1", "[{id:5,name:'Old',price:1.0}]"));
        service.save(menu(2, "w1", "[]"));
        service.save(menu(1, "v2", "[{id:5,name:'Salad',price:4.0,itemOptions:[{id:20,required:true,"
                + "optionElements:[{id:200,name:'Feta',price:1.0,available:false}]}]}]"));
        assertEquals("v2", service.getMenuVersion(1L));
        assertEquals("w1", service.getMenuVersion(2L));

        Menu stored = service.readWithRelationsByMenuId(1L);
        assertEquals("v2", stored.getVersionGuid());
        // Both saves of menu 1 hold item id 5, yet one item is stored, so the second save does not
        // add a copy.
        assertEquals(1, stored.getItems().size());
        SectionItem salad = stored.getItems().get(0);
        assertEquals("Salad", salad.getName());
        assertTrue(salad.getItemOptions().get(0).isRequired());
        // The required and available flags of nested options and elements survive storage,
        // including available false.
        assertFalse(salad.getItemOptions().get(0).getOptionElements().get(0).isAvailable());

        service.delete(stored);
        assertNull(service.getMenuVersion(1L));
        assertNull(service.readWithRelationsByMenuId(1L));
        assertEquals("w1", service.getMenuVersion(2L));
    }
}
