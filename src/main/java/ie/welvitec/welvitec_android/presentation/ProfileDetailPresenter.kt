/*
 * Fetches the user's account details and the app configuration as a pair and stores both in
 * AppSettings. It then reports success with both models, or a single failure, to the profile view.
 */
package ie.welvitec.welvitec_android.presentation

import android.content.Context
import com.arellomobile.mvp.InjectViewState
import ie.welvitec.welvitec_android.model.AppSettings
import ie.welvitec.welvitec_android.model.ServerError
import ie.welvitec.welvitec_android.presentation.view.ProfileDetailMvpView
import ie.welvitec.welvitec_android.service.rest.AccountRestServiceRx
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import org.koin.core.component.inject

@InjectViewState
class ProfileDetailPresenter : BasePresenter<ProfileDetailMvpView>() {
    private val accountService: AccountRestServiceRx by inject()

    /** Loads the account details and the app config together and keeps both in AppSettings. */
    fun updateProfileDetails(@Suppress("UNUSED_PARAMETER") context: Context) {
        // zip waits for one answer from each call and pairs them. If either call errors, no pair
        // is emitted and the error consumer runs, which applies the 401 check first.
        rxExecutor.execute(Observable.zip(accountService.accountDetails, accountService.appConfig, BiFunction { a, c -> Pair(a, c) }),
            Consumer { (account, config) ->
                if (account.isSuccess && account.data != null && config.isSuccess && config.data != null) {
                    // Both models are stored only when both answers succeeded with data, so this
                    // path never writes just one of them.
                    AppSettings.getInstance().setUserAccountDetail(account.data)
                    AppSettings.getInstance().setAppConfigServerModel(config.data)
                    viewState.onUpdateProfileSuccess(account.data, config.data)
                } else {
                    // The account answer is reported when its success flag is false; every other
                    // failing case reports the config answer.
                    viewState.onUpdateProfileFailed(ServerError(if (account.isSuccess) config else account))
                }
            }, Consumer { e -> if (!isUnauthorized(e)) viewState.onUpdateProfileFailed(e) })
    }
}
