/*
 * The callbacks of the voucher screen for applying a code.
 */
package ie.welvitec.welvitec_android.presentation.view

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import ie.welvitec.welvitec_android.model.net.ApplyCodeToOrder

interface VoucherMvpView : BaseMvpVeiw {
    /**
     * Both callbacks use one-execution, so each result reaches the view only once and is not
     * replayed on reattach.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onApplyVoucherSuccess(applyCodeToOrder: ApplyCodeToOrder)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onApplyVoucherFailed(e: Throwable)
}
