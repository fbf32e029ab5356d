/*
 * The callbacks of the profile screen for the combined account and config load.
 */
package ie.welvitec.welvitec_android.presentation.view

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import ie.welvitec.welvitec_android.model.net.AccountDetailServerModel
import ie.welvitec.welvitec_android.model.net.AppConfigServerModel

interface ProfileDetailMvpView : BaseMvpVeiw {
    /**
     * One-execution strategy: delivered once and not replayed when a view attaches again.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onUpdateProfileSuccess(accountDetail: AccountDetailServerModel, appConfig: AppConfigServerModel)

    /**
     * Skip strategy: the call is dropped if no view is attached at that moment.
     */
    @StateStrategyType(SkipStrategy::class)
    fun onUpdateProfileFailed(error: Throwable)
}
