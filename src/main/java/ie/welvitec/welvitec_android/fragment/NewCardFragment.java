/*
 * Card entry screen. The add button disables itself and sends the typed number, with all
 * whitespace removed, through the Koin-provided PaymentRestServiceRx on the io scheduler, handling
 * the reply on the main thread. A successful reply closes the screen through the navigation
 * handler. A failed reply or an error re-enables the button and shows the server's message, or a
 * default one when that is empty. The pending request is disposed with the view.
 */
package ie.welvitec.welvitec_android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.service.rest.PaymentRestServiceRx;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.koin.java.KoinJavaComponent;


/**
 * Stand-in for the card entry screen: the card processor is not rebuilt. The typed number goes to
 * the server's Payment/Card call, which keeps a card account for it; the wallet shows it on resume.
 */
public class NewCardFragment extends BaseFragment {

    private Disposable mDisposable;
    private Button mAddButton;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_new_card;
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        // Set after super.initToolbar, which puts the app name, so this title replaces it.
        mToolbar.setTitle(R.string.Add_card);
    }

    @Override
    protected void initActions(Bundle savedInstanceState) {
        View view = requireView();
        EditText number = view.findViewById(R.id.cardNumber);
        mAddButton = view.findViewById(R.id.addCard);
        mAddButton.setOnClickListener(v -> {
            // Stays disabled until the reply, so repeated taps cannot send the number twice.
            mAddButton.setEnabled(false);
            PaymentRestServiceRx service = KoinJavaComponent.get(PaymentRestServiceRx.class);
            // replaceAll("\\s", "") turns "1234 5678" into "12345678" before sending.
            mDisposable = service.addCard(number.getText().toString().replaceAll("\\s", ""))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (!response.isSuccess()) {
                            onAddFailed(response.getUserMessage());
                        } else if (mNavigationHandler != null) {
                            mNavigationHandler.closeFragment(this);
                        }
                    }, e -> onAddFailed(null));
        });
    }

    private void onAddFailed(String message) {
        mAddButton.setEnabled(true);
        showUserMessage(TextUtils.isEmpty(message) ? getString(R.string.Could_not_add_card) : message, null, true);
    }

    @Override
    public void onDestroyView() {
        // Disposing before the view goes stops a late reply from touching the button or showing a
        // dialog for a destroyed view.
        if (mDisposable != null) mDisposable.dispose();
        super.onDestroyView();
    }
}
