/*
 * The callbacks of the restaurant list screen.
 */
package ie.welvitec.welvitec_android.presentation.view

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import ie.welvitec.welvitec_android.dao.model.Menu
import ie.welvitec.welvitec_android.dao.model.Restaurant

interface RestaurantsMvpView : BaseMvpVeiw {
    /**
     * Delivered once and not replayed to a view that attaches later.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onLoadRestaurantsSuccess(restaurants: List<Restaurant>)

    /**
     * Skip strategy: the call is lost when no view is attached.
     */
    @StateStrategyType(SkipStrategy::class)
    fun onLoadMenuSuccess(menu: Menu)
}
