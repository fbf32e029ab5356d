/*
 * Records each basket view call made by a presenter and forwards it to every attached view, so
 * that a view attaching later can be replayed the calls it missed. Every override follows one
 * order: wrap the arguments in an inner command, let mViewCommands.beforeApply update the stored
 * queue by the command's strategy, call the same method on each attached view, then let afterApply
 * finish the strategy's work. With no view attached, delivery and afterApply are both skipped, so
 * the queue holds only what beforeApply put there.
 */
package ie.welvitec.welvitec_android.presentation.view

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy

import ie.welvitec.welvitec_android.model.net.ApplyCodeToOrder
import ie.welvitec.welvitec_android.model.net.PaymentAccountServerModel
import ie.welvitec.welvitec_android.model.net.SaveOrderResponseDmServerModel

/**
 * Implements all of BasketMvpView, including onUnauthorized inherited from BaseMvpVeiw, with one
 * inner command class per method.
 */
class `BasketMvpView$$State` : MvpViewState<BasketMvpView>(), BasketMvpView {


    override fun onLoadPaymentAccountsSuccess(paymentAccounts: List<PaymentAccountServerModel>) {
        val command = OnLoadPaymentAccountsSuccessCommand(paymentAccounts)
        // Under SkipStrategy beforeApply stores nothing, so with no view attached the account list
        // is lost rather than delivered later.
        mViewCommands.beforeApply(command)

        // Returning here skips afterApply as well, so whatever beforeApply queued stays until
        // MvpViewState replays it to the next view that attaches.
        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.onLoadPaymentAccountsSuccess(paymentAccounts)
        }

        mViewCommands.afterApply(command)
    }

    override fun onLoadPaymentAccountFromLocal(paymentAccountServerModel: PaymentAccountServerModel) {
        val command = OnLoadPaymentAccountFromLocalCommand(paymentAccountServerModel)
        // AddToEndSingleStrategy first removes any queued command of this same class, then appends
        // this one: calls with account A and then account B leave only the B command for replay.
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.onLoadPaymentAccountFromLocal(paymentAccountServerModel)
        }

        mViewCommands.afterApply(command)
    }

    override fun onAgeConfirmationAgree() {
        val command = OnAgeConfirmationAgreeCommand()
        // SingleStateStrategy clears the whole queue before adding this command: if an
        // order-success and a local-account command were queued, only this age-confirmation
        // command remains, so a later view never receives those earlier results.
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.onAgeConfirmationAgree()
        }

        mViewCommands.afterApply(command)
    }

    override fun onNewBrandMenu() {
        val command = OnNewBrandMenuCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.onNewBrandMenu()
        }

        mViewCommands.afterApply(command)
    }

    override fun onValidateChanges() {
        val command = OnValidateChangesCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.onValidateChanges()
        }

        mViewCommands.afterApply(command)
    }

    override fun onCreateOrderSuccess(order: SaveOrderResponseDmServerModel) {
        // A newer order result replaces an older queued one, so a reattached view sees only the
        // latest order.
        val command = OnCreateOrderSuccessCommand(order)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.onCreateOrderSuccess(order)
        }

        mViewCommands.afterApply(command)
    }

    override fun onCreateOrderFailed(throwable: Throwable) {
        val command = OnCreateOrderFailedCommand(throwable)
        // A failure reaches only views attached right now; it is never queued for replay.
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.onCreateOrderFailed(throwable)
        }

        mViewCommands.afterApply(command)
    }

    override fun addVoucher(orderId: Int) {
        val command = AddVoucherCommand(orderId)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.addVoucher(orderId)
        }

        mViewCommands.afterApply(command)
    }

    override fun onApplyVoucherSuccess(voucher: ApplyCodeToOrder?) {
        // A null voucher is queued and replayed as null, the same way as a real one.
        val command = OnApplyVoucherSuccessCommand(voucher)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.onApplyVoucherSuccess(voucher)
        }

        mViewCommands.afterApply(command)
    }

    override fun submitOrder(orderId: Int) {
        val command = SubmitOrderCommand(orderId)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.submitOrder(orderId)
        }

        mViewCommands.afterApply(command)
    }

    override fun closeBasketScreen() {
        val command = CloseBasketScreenCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.closeBasketScreen()
        }

        mViewCommands.afterApply(command)
    }

    override fun onMinOrderRequired(minOrderRequired: Double, addMore: Double) {
        // Both amounts are passed through unchanged and not queued; with no view attached the
        // minimum-order notice is dropped.
        val command = OnMinOrderRequiredCommand(minOrderRequired, addMore)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.onMinOrderRequired(minOrderRequired, addMore)
        }

        mViewCommands.afterApply(command)
    }

    override fun onUnauthorized() {
        val command = OnUnauthorizedCommand()
        // OneExecutionStateStrategy appends the command and removes it again in afterApply, so it
        // runs once: now if a view is attached, or otherwise on the first view to attach, after
        // which replay removes it.
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.onUnauthorized()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Each inner command stores the call's arguments, a tag string and a strategy class;
     * mViewCommands applies this strategy class rather than the interface annotation, and apply
     * repeats the original call on a view during replay.
     */
    inner class OnUnauthorizedCommand : ViewCommand<BasketMvpView>("onUnauthorized", OneExecutionStateStrategy::class.java) {
        override fun apply(view: BasketMvpView) = view.onUnauthorized()
    }

     inner class OnMinOrderRequiredCommand(val minOrderRequired: Double, val addMore: Double) : ViewCommand<BasketMvpView>("onMinOrderRequired", SkipStrategy::class.java) {
         override fun apply(view: BasketMvpView) = view.onMinOrderRequired(minOrderRequired, addMore)
     }

    inner class CloseBasketScreenCommand : ViewCommand<BasketMvpView>("closeBasketScreen", SkipStrategy::class.java) {
        override fun apply(view: BasketMvpView) = view.closeBasketScreen()
    }

    inner class SubmitOrderCommand(val orderId: Int) : ViewCommand<BasketMvpView>("submitOrder", SkipStrategy::class.java) {
        override fun apply(view: BasketMvpView) = view.submitOrder(orderId)
    }

    inner class OnApplyVoucherSuccessCommand(val voucher: ApplyCodeToOrder?) : ViewCommand<BasketMvpView>("onApplyVoucherSuccess", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BasketMvpView) = view.onApplyVoucherSuccess(voucher)
    }

    inner class AddVoucherCommand(val orderId: Int) : ViewCommand<BasketMvpView>("addVoucher", SkipStrategy::class.java) {
        override fun apply(view: BasketMvpView) = view.addVoucher(orderId)
    }

    inner class OnCreateOrderFailedCommand(val throwable: Throwable) : ViewCommand<BasketMvpView>("onCreateOrderFailed", SkipStrategy::class.java) {
        override fun apply(view: BasketMvpView) = view.onCreateOrderFailed(throwable)
    }

    inner class OnCreateOrderSuccessCommand(val order: SaveOrderResponseDmServerModel) : ViewCommand<BasketMvpView>("onCreateOrderSuccess", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BasketMvpView) = view.onCreateOrderSuccess(order)
    }

    /**
     * Same SingleStateStrategy as the interface, so queuing this command clears all others.
     */
    inner class OnValidateChangesCommand : ViewCommand<BasketMvpView>("onValidateChanges", SingleStateStrategy::class.java) {
        override fun apply(view: BasketMvpView) = view.onValidateChanges()
    }

    inner class OnNewBrandMenuCommand : ViewCommand<BasketMvpView>("onNewBrandMenu", SingleStateStrategy::class.java) {
        override fun apply(view: BasketMvpView) = view.onNewBrandMenu()
    }

    inner class OnAgeConfirmationAgreeCommand : ViewCommand<BasketMvpView>("onAgeConfirmationAgree", SingleStateStrategy::class.java) {
        override fun apply(view: BasketMvpView) = view.onAgeConfirmationAgree()
    }

    inner class OnLoadPaymentAccountFromLocalCommand(val paymentAccountServerModel: PaymentAccountServerModel) : ViewCommand<BasketMvpView>("onLoadPaymentAccountFromLocal", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BasketMvpView) = view.onLoadPaymentAccountFromLocal(paymentAccountServerModel)
    }

    inner class OnLoadPaymentAccountsSuccessCommand(val paymentAccounts: List<PaymentAccountServerModel>) : ViewCommand<BasketMvpView>("onLoadPaymentAccountsSuccess", SkipStrategy::class.java) {
        override fun apply(view: BasketMvpView) = view.onLoadPaymentAccountsSuccess(paymentAccounts)
    }
}
