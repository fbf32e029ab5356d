/*
 * The shared base for the app's MvpPresenter subclasses. Each presenter gets an RxExecutor for
 * running calls, the preferences helper, the current basket, and a 401 check that sends the view
 * to sign-in.
 */
package ie.welvitec.welvitec_android.presentation

import com.arellomobile.mvp.MvpPresenter
import ie.welvitec.welvitec_android.model.Basket
import ie.welvitec.welvitec_android.presentation.view.BaseMvpVeiw
import ie.welvitec.welvitec_android.util.PreferencesUtils
import org.koin.core.component.KoinComponent
import retrofit2.HttpException

abstract class BasePresenter<V : BaseMvpVeiw> : MvpPresenter<V>(), KoinComponent {
    val rxExecutor = RxExecutor()
    val preferences = PreferencesUtils
    /**
     * A getter, so each read asks Basket.getInstance() again rather than holding one reference.
     */
    val basket: Basket get() = Basket.getInstance()

    /** True (and the view is sent to sign-in) when the server answered HTTP 401. */
    fun isUnauthorized(e: Throwable): Boolean {
        // Only an HttpException with code 401 counts. Any other error returns false and is left to
        // the caller's handler.
        if (e is HttpException && e.code() == 401) {
            viewState.onUnauthorized()
            return true
        }
        return false
    }
}
