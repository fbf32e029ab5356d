package ie.welvitec.welvitec_android.presentation.view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

/**
 * onUnauthorized runs once and is not replayed when a view reattaches.
 */
interface BaseMvpVeiw : MvpView {
    /** The server answered HTTP 401: the view goes to sign-in. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onUnauthorized()
}
