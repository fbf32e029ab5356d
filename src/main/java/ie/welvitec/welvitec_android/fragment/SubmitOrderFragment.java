/*
 * Order submission screen that starts the request in onCreate, before any view exists, and keeps
 * the latest status text in mMessage. show updates mMessage and the TextView when one exists, and
 * onCreateView applies mMessage, so the status survives view recreation. On success the shared
 * basket is cleared and saved, and the status shows the order id and the formatted total;
 * otherwise it shows the server's message or a default one. The request is disposed in onDestroy
 * rather than with the view.
 */
package ie.welvitec.welvitec_android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.model.Basket;
import ie.welvitec.welvitec_android.service.rest.OrderRestServiceRx;
import ie.welvitec.welvitec_android.util.CurrencyUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import static org.koin.java.KoinJavaComponent.get;

/** Submits the basket's order (id, payment account, chef notes from the arguments) and shows the outcome. */
public class SubmitOrderFragment extends Fragment {

    private Disposable mDisposable;
    private String mMessage;
    private TextView mStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        // Shown until a reply arrives.
        mMessage = getString(R.string.Placing_your_order);
        OrderRestServiceRx service = get(OrderRestServiceRx.class);
        // Missing orderId or paymentId read as 0; missing chefNotes reads as an empty string.
        mDisposable = service.submitOrder(args.getInt("orderId"), args.getInt("paymentId"), args.getString("chefNotes", ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A success without data falls through to the failure message and leaves the
                    // basket as it is.
                    if (response.isSuccess() && response.getData() != null) {
                        Basket.getInstance().clearBasket();
                        Basket.getInstance().saveBasket();
                        show(getString(R.string.Order_placed, response.getData().getOrderId(),
                                CurrencyUtil.Formatter.priceForCode(args.getString("arg.iso.currency.code"))
                                        .format(args.getDouble("totalPrice"))));
                    } else {
                        show(TextUtils.isEmpty(response.getUserMessage()) ? getString(R.string.Order_not_placed) : response.getUserMessage());
                    }
                }, e -> show(getString(R.string.Order_not_placed)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_order, container, false);
        mStatus = view.findViewById(R.id.submitOrderStatus);
        mStatus.setText(mMessage);
        return view;
    }

    private void show(String message) {
        mMessage = message;
        // mStatus is null before onCreateView, so an early reply is only stored and is shown once
        // the view is built.
        if (mStatus != null) mStatus.setText(message);
    }

    @Override
    public void onDestroy() {
        // Tied to onDestroy, so the request keeps running while the view is rebuilt.
        mDisposable.dispose();
        super.onDestroy();
    }
}
