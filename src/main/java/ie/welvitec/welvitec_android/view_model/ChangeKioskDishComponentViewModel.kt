/*
 * Holds selected item options in a ViewModel, so they outlive configuration changes.
 */
package ie.welvitec.welvitec_android.view_model

import androidx.lifecycle.ViewModel
import ie.welvitec.welvitec_android.fragment.basket.SelectedItemOption

class ChangeKioskDishComponentViewModel: ViewModel() {
    /**
     * Stays null until a caller assigns it.
     */
    var item: List<SelectedItemOption>? = null
}
