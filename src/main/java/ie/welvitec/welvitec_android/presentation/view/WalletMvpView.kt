/*
 * The callbacks of the wallet screen for listing and deleting payment accounts.
 */
package ie.welvitec.welvitec_android.presentation.view

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import ie.welvitec.welvitec_android.model.net.PaymentAccountServerModel

interface WalletMvpView : BaseMvpVeiw {
    /**
     * AddToEndSingle keeps only the latest list in the view state, so a recreated view receives
     * the current accounts again.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun onLoadPaymentAccountsSuccess(paymentAccounts: List<PaymentAccountServerModel>)

    /**
     * Skip strategy: the error is dropped when no view is attached.
     */
    @StateStrategyType(SkipStrategy::class)
    fun onLoadPaymentAccountFailed(e: Throwable)

    /** [wasDefault]: the deleted account was the default one. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onDeletePaymentAccountSuccess(wasDefault: Boolean)

    /**
     * Skip strategy, like the load failure: the error is not kept for a later view.
     */
    @StateStrategyType(SkipStrategy::class)
    fun onDeletePaymentAccountFailed(e: Throwable)
}
