/*
 * Sign-in screen. The continue button disables itself and sends the trimmed number through the
 * Koin-provided AccountRestServiceRx off the main thread, handling the reply on it. A success with
 * non-empty data stores that data in AppSettings, and onSignedIn then closes the screen and may
 * open the wallet. Any other outcome re-enables the button and shows the server's message or a
 * default one. The request is disposed with the view.
 */
package ie.welvitec.welvitec_android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.model.AppSettings;
import ie.welvitec.welvitec_android.service.rest.AccountRestServiceRx;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.koin.java.KoinJavaComponent;


/**
 * Stand-in for the phone sign-in screen: sign-in is not rebuilt. Account/SignIn answers a session
 * cookie for the number, kept in AppSettings. With nextPage 1 the wallet opens next with the
 * extras this screen got; otherwise the screen just closes.
 */
public class UserPhoneNumberFragment extends BaseFragment {

    public static final String ARG_NEXT_PAGE = "nextPage";
    public static final int NEXT_PAGE_WALLET = 1;

    private Disposable mDisposable;
    private Button mContinueButton;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_user_phone_number;
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.setTitle(R.string.Sign_in);
    }

    @Override
    protected void initActions(Bundle savedInstanceState) {
        View view = requireView();
        EditText phone = view.findViewById(R.id.phoneNumber);
        mContinueButton = view.findViewById(R.id.continueSignIn);
        mContinueButton.setOnClickListener(v -> {
            mContinueButton.setEnabled(false);
            AccountRestServiceRx service = KoinJavaComponent.get(AccountRestServiceRx.class);
            mDisposable = service.signIn(phone.getText().toString().trim())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // A success with empty data counts as a failure, so no empty cookie is
                        // stored.
                        if (response.isSuccess() && !TextUtils.isEmpty(response.getData())) {
                            AppSettings.getInstance().setCookie(response.getData());
                            onSignedIn();
                        } else {
                            onSignInFailed(response.getUserMessage());
                        }
                    }, e -> onSignInFailed(null));
        });
    }

    private void onSignedIn() {
        // Without a navigation handler a successful sign-in leaves the screen open.
        if (mNavigationHandler == null) return;
        Bundle args = getArguments();
        mNavigationHandler.closeFragment(this);
        if (args != null && args.getInt(ARG_NEXT_PAGE, 0) == NEXT_PAGE_WALLET) {
            // Copies the arguments so that removing nextPage leaves this fragment's own Bundle
            // unchanged; the wallet gets every other extra, so nextPage=1 plus one other key
            // leaves just that key.
            Bundle extras = new Bundle(args);
            extras.remove(ARG_NEXT_PAGE);
            mNavigationHandler.openFragment(WalletFragment.class, true, extras);
        }
    }

    private void onSignInFailed(String message) {
        mContinueButton.setEnabled(true);
        showUserMessage(TextUtils.isEmpty(message) ? getString(R.string.Could_not_sign_in) : message, null, true);
    }

    @Override
    public void onDestroyView() {
        // Disposing here keeps a late reply from reaching the button of a destroyed view.
        if (mDisposable != null) mDisposable.dispose();
        super.onDestroyView();
    }
}
