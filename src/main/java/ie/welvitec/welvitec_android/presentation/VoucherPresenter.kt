/*
 * Sends one voucher code for the presenter's order and payment account. It reports the first
 * returned voucher line, or the failure, to the voucher view.
 */
package ie.welvitec.welvitec_android.presentation

import com.arellomobile.mvp.InjectViewState
import ie.welvitec.welvitec_android.model.ServerError
import ie.welvitec.welvitec_android.presentation.view.VoucherMvpView
import ie.welvitec.welvitec_android.service.rest.OrderRestServiceRx
import io.reactivex.functions.Consumer
import org.koin.core.component.inject

/** Applies a voucher code to the order [orderId] paid with the account [paymentId]. */
@InjectViewState
class VoucherPresenter(private val paymentId: Int, private val orderId: Int, restaurantId: Long) : BasePresenter<VoucherMvpView>() {
    /**
     * Injected lazily by Koin on first use.
     */
    private val orderService: OrderRestServiceRx by inject()

    fun applyVoucher(code: String) {
        // The data field is always sent as an empty string.
        rxExecutor.execute(orderService.applyVoucherCodeToOrder(orderId, code, paymentId, ""), Consumer { model ->
            val voucher = model.data?.firstOrNull()
            // Success needs both the flag and at least one voucher line. Only the first line is
            // passed on, so an empty or null list becomes ServerError(model).
            if (model.isSuccess && voucher != null) {
                viewState.onApplyVoucherSuccess(voucher)
            } else {
                viewState.onApplyVoucherFailed(ServerError(model))
            }
        }, Consumer { e -> if (!isUnauthorized(e)) viewState.onApplyVoucherFailed(e) })
    }
}
