/*
 * Drives the wallet screen. It loads payment accounts filtered by the two accept flags given at
 * construction, deletes an account and then reloads the list. It also keeps a chosen account in
 * preferences, serialized with the injected Gson.
 */
package ie.welvitec.welvitec_android.presentation

import com.arellomobile.mvp.InjectViewState
import com.google.gson.Gson
import ie.welvitec.welvitec_android.model.ServerError
import ie.welvitec.welvitec_android.model.net.PaymentAccountServerModel
import ie.welvitec.welvitec_android.presentation.view.WalletMvpView
import ie.welvitec.welvitec_android.service.rest.PaymentRestServiceRx
import io.reactivex.functions.Consumer
import org.koin.core.component.inject

@InjectViewState
class WalletPresenter(private val acceptCash: Boolean, private val acceptCard: Boolean) : BasePresenter<WalletMvpView>() {
    private val paymentService: PaymentRestServiceRx by inject()
    /**
     * The same Gson instance both saves and restores the stored payment method.
     */
    private val gson: Gson by inject()

    /** Loads the accounts, keeping cash only if cash is accepted and cards only if cards are. */
    fun getPaymentAccounts() {
        // Consumers run on the main thread; a 401 sends the view to sign-in instead of reporting a
        // failure.
        rxExecutor.execute(paymentService.paymentAccounts, Consumer { model ->
            if (model.isSuccess && model.data != null) {
                viewState.onLoadPaymentAccountsSuccess(model.data.filter {
                    // A type containing "CashPaymentAccount" follows acceptCash, and every other
                    // type, null included, follows acceptCard. For example, acceptCash=false and
                    // acceptCard=true keep only the non-cash accounts.
                    if (it.paymentAccountType?.contains("CashPaymentAccount") == true) acceptCash else acceptCard
                })
            } else {
                viewState.onLoadPaymentAccountFailed(ServerError(model))
            }
        }, Consumer { e -> if (!isUnauthorized(e)) viewState.onLoadPaymentAccountFailed(e) })
    }

    fun deleteCard(card: PaymentAccountServerModel) {
        // An account without an id is ignored: no request is sent and no callback is made.
        val id = card.paymentAccountId ?: return
        rxExecutor.execute(paymentService.deletePaymentAccount(id), Consumer { model ->
            if (model.isSuccess) {
                // A null or false data value both map to false. The list is then fetched again so
                // the view gets a fresh set of accounts.
                viewState.onDeletePaymentAccountSuccess(model.data == true)
                getPaymentAccounts()
            } else {
                viewState.onDeletePaymentAccountFailed(ServerError(model))
            }
        }, Consumer { e -> if (!isUnauthorized(e)) viewState.onDeletePaymentAccountFailed(e) })
    }

    /**
     * Returns null when preferences hold nothing to restore.
     */
    fun retrieveStoredPaymentMethod(): PaymentAccountServerModel? = preferences.retrievePaymentMethod(gson)

    fun removeStoredPaymentMethod() = preferences.removePaymentMethod()

    /**
     * A null item is ignored, leaving any stored method in place.
     */
    fun savePaymentMethodLocally(item: PaymentAccountServerModel?) {
        item?.let { preferences.savePaymentMethod(it, gson) }
    }
}
