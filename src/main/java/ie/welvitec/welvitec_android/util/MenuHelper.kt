package ie.welvitec.welvitec_android.util

import ie.welvitec.welvitec_android.dao.model.Menu
import ie.welvitec.welvitec_android.dao.model.Restaurant
import ie.welvitec.welvitec_android.model.net.menu.MenuServerModel
import ie.welvitec.welvitec_android.service.db.greendao.MenuDBService
import org.koin.java.KoinJavaComponent

object MenuHelper {

    /** Stores the server's menu (its sections' items) through MenuDBService. */
    @JvmStatic
    fun saveServerMenu(serverMenu: MenuServerModel) {
        // Sections are flattened into one item list in section order; the section grouping is not
        // kept in the stored menu.
        val menu = Menu(serverMenu.id, serverMenu.versionGuid, serverMenu.sections.flatMap { it.items })
        // The service is looked up through Koin on every call, so Koin must be started before this
        // runs.
        KoinJavaComponent.get<MenuDBService>(MenuDBService::class.java).save(menu)
    }

    /** True when the restaurant's menu is the menu with this id. */
    @JvmStatic
    fun isTheSameMenu(restaurant: Restaurant?, menuId: Long?): Boolean =
            restaurant?.menuId != null && restaurant.menuId == menuId
}
