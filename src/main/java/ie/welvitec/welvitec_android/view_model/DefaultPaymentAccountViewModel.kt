package ie.welvitec.welvitec_android.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ie.welvitec.welvitec_android.model.net.PaymentAccountServerModel

/** The default payment account chosen on one screen (wallet) for the others (basket); null when removed. */
class DefaultPaymentAccountViewModel : ViewModel() {
    /**
     * Shared between screens only when both obtain it from the same owner, such as the activity.
     */
    val liveData = MutableLiveData<PaymentAccountServerModel>()
}
