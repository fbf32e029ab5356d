/*
 * Declares the basket screen's view callbacks and tags each with a Moxy state strategy that
 * decides whether a call is kept for a view that attaches later. SkipStrategy calls reach only
 * views attached at that moment, AddToEndSingleStrategy keeps just the latest call of its kind,
 * and SingleStateStrategy replaces everything stored.
 */
package ie.welvitec.welvitec_android.presentation.view

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

import ie.welvitec.welvitec_android.model.net.ApplyCodeToOrder
import ie.welvitec.welvitec_android.model.net.PaymentAccountServerModel
import ie.welvitec.welvitec_android.model.net.SaveOrderResponseDmServerModel

interface BasketMvpView : BaseMvpVeiw {

    /**
     * Queuing this call discards every earlier stored call, including a stored order or payment
     * account result.
     */
    @StateStrategyType(SingleStateStrategy::class)
    fun onValidateChanges()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun onLoadPaymentAccountFromLocal(paymentAccountServerModel: PaymentAccountServerModel)

    @StateStrategyType(SkipStrategy::class)
    fun onLoadPaymentAccountsSuccess(paymentAccounts: List<PaymentAccountServerModel>)

    @StateStrategyType(SingleStateStrategy::class)
    fun onAgeConfirmationAgree()

    @StateStrategyType(SingleStateStrategy::class)
    fun onNewBrandMenu()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun onCreateOrderSuccess(order: SaveOrderResponseDmServerModel)

    @StateStrategyType(SkipStrategy::class)
    fun onCreateOrderFailed(throwable: Throwable)

    @StateStrategyType(SkipStrategy::class)
    fun addVoucher(orderId: Int)

    /**
     * The voucher may be null, so implementations must handle a call carrying no voucher.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun onApplyVoucherSuccess(voucher: ApplyCodeToOrder?)

    @StateStrategyType(SkipStrategy::class)
    fun submitOrder(orderId: Int)

    @StateStrategyType(SkipStrategy::class)
    fun closeBasketScreen()

    @StateStrategyType(SkipStrategy::class)
    fun onMinOrderRequired(minOrderRequired: Double, addMore: Double)

}
