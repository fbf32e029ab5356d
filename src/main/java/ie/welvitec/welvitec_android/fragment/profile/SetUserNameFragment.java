/*
 * Collects a customer name, saves it on the server, reloads the account details into AppSettings,
 * then opens the order submission screen with this fragment's own arguments. The save runs as one
 * Rx chain started from the button. Its subscription is kept so that it can be dropped when the
 * view goes away.
 */
package ie.welvitec.welvitec_android.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ie.welvitec.welvitec_android.NavigationHandler;
import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.fragment.SubmitOrderFragment;
import ie.welvitec.welvitec_android.model.AppSettings;
import ie.welvitec.welvitec_android.model.ServerError;
import ie.welvitec.welvitec_android.model.net.AccountDetailServerModel;
import ie.welvitec.welvitec_android.model.net.ResponseServerModel;
import ie.welvitec.welvitec_android.service.rest.AccountRestServiceRx;
import ie.welvitec.welvitec_android.util.MiscUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import static org.koin.java.KoinJavaComponent.get;

/** Asks for the customer name the restaurant requires, stores it, then goes on to submit the order. */
public class SetUserNameFragment extends Fragment {

    /**
     * Holds the latest save request; onDestroyView disposes it so its callbacks never touch a
     * destroyed view.
     */
    private Disposable mDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_user_name, container, false);
        EditText nameField = view.findViewById(R.id.userName);
        Button save = view.findViewById(R.id.saveUserName);
        save.setOnClickListener(v -> {
            String name = nameField.getText().toString().trim();
            // A name that is too short stops here with an inline error, and no request is sent.
            if (!MiscUtils.isUserNameLongEnough(name)) {
                nameField.setError(getString(R.string.Name_too_short));
                return;
            }
            // The button stays disabled during the request, so a second tap cannot start another
            // chain and overwrite mDisposable; both outcomes re-enable it.
            save.setEnabled(false);
            AccountRestServiceRx service = get(AccountRestServiceRx.class);
            // The name is stored on the server, then the account details (with it) are reloaded.
            mDisposable = service.setCustomerName(name)
                    .flatMap(response -> response.isSuccess() ? service.getAccountDetails()
                            : Observable.<ResponseServerModel<AccountDetailServerModel>>error(new ServerError(response)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        save.setEnabled(true);
                        if (response.getData() != null) {
                            // A reply without data leaves the stored account details as they were,
                            // yet navigation still goes ahead.
                            AppSettings.getInstance().setUserAccountDetail(response.getData());
                        }
                        ((NavigationHandler) requireActivity()).openFragment(SubmitOrderFragment.class, true, getArguments());
                    }, e -> {
                        save.setEnabled(true);
                        // A ServerError carries the server's user message; any other failure, or a
                        // missing message, shows the generic not-saved text.
                        nameField.setError(e instanceof ServerError && e.getMessage() != null ? e.getMessage() : getString(R.string.Name_not_saved));
                    });
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Null until the first save tap.
        if (mDisposable != null) mDisposable.dispose();
        super.onDestroyView();
    }
}
