/*
 * Shows a screen where the user types a voucher code for an order, sends it to VoucherPresenter
 * and reacts through onApplyVoucherSuccess or onApplyVoucherFailed. newInstance stores the
 * payment, order and restaurant ids in the arguments, and provideVoucherPresenter reads them back,
 * so the fragment must be created through newInstance. A text watcher enables the confirm button
 * only while the field is non-empty. On success the result goes to the target fragment if it
 * implements OnVoucherApplyListener, and the screen then closes.
 */
package ie.welvitec.welvitec_android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.model.ServerError;
import ie.welvitec.welvitec_android.model.net.ApplyCodeToOrder;
import ie.welvitec.welvitec_android.presentation.VoucherPresenter;
import ie.welvitec.welvitec_android.presentation.view.VoucherMvpView;
import ie.welvitec.welvitec_android.util.EventTrackerUtils;

public class VoucherCodeFragment extends BaseFragment implements VoucherMvpView {

    public static final String ARG_PAYMENT_ID = "paymentId";
    public static final String ARG_ORDER_ID = "orderId";
    public static final String ARG_RESTAURANT_ID = "restaurantId";

    @InjectPresenter
    VoucherPresenter mVoucherPresenter;

    @BindView(ie.welvitec.fd8627.R.id.progress)
    View mProgress;

    @BindView(R.id.voucherCode)
    EditText mVoucherCode;

    @BindView(R.id.confirmVoucher)
    Button mConfirmButton;

    /**
     * Order and payment ids are stored as ints and the restaurant id as a long, matching the
     * getters in provideVoucherPresenter.
     */
    public static VoucherCodeFragment newInstance(int orderId, int paymentId, long restaurantId, BaseFragment targetFragment) {
        VoucherCodeFragment fragment = new VoucherCodeFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PAYMENT_ID, paymentId);
        args.putInt(ARG_ORDER_ID, orderId);
        args.putLong(ARG_RESTAURANT_ID, restaurantId);
        fragment.setArguments(args);

        fragment.setTargetFragment(targetFragment, 0);

        return fragment;
    }

    @ProvidePresenter
    VoucherPresenter provideVoucherPresenter() {
        Bundle args = getArguments();
        // Relies on the arguments bundle set by newInstance; missing ids default to 0.
        return new VoucherPresenter(args.getInt(ARG_PAYMENT_ID, 0), args.getInt(ARG_ORDER_ID, 0), args.getLong(ARG_RESTAURANT_ID));
    }

    @OnClick(R.id.confirmVoucher)
    void confirmVoucher() {
        EventTrackerUtils.logConfirmVoucher();

        // Showing progress and disabling the button before the request stops a second tap from
        // resending the code; both callbacks hide the progress, and only the failure callback
        // re-enables the button.
        mProgress.setVisibility(View.VISIBLE);
        mConfirmButton.setEnabled(false);

        // The field text is sent as typed, without trimming.
        mVoucherPresenter.applyVoucher(mVoucherCode.getText().toString());
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.setTitle(R.string.Add_voucher_code);
    }

    @Override
    protected void initActions(Bundle savedInstanceState) {
        EventTrackerUtils.logOpenConfirmVoucherScreen();
        mVoucherCode.requestFocus();
        // Focus is requested first so the soft keyboard opens on the voucher field; SHOW_IMPLICIT
        // lets the system decline to show it.
        InputMethodManager input = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        input.showSoftInput(mVoucherCode, InputMethodManager.SHOW_IMPLICIT);

        mVoucherCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so deleting the last character disables the button and
                // typing one character enables it again.
                verifyVoucher(s.toString());
            }
        });
    }

    private void verifyVoucher(String voucher) {
        if (voucher.isEmpty()) {
            mConfirmButton.setEnabled(false);
        } else {
            mConfirmButton.setEnabled(true);
        }
    }

    @Override
    public void onApplyVoucherSuccess(ApplyCodeToOrder applyCodeToOrder) {
        mProgress.setVisibility(View.GONE);

        Fragment targetFragment = getTargetFragment();
        // If the target fragment does not implement the listener, the result is dropped and the
        // screen still closes.
        if (targetFragment instanceof OnVoucherApplyListener) {
            ((OnVoucherApplyListener)targetFragment).onVoucherApply(applyCodeToOrder);
        }
        mNavigationHandler.closeFragment(this);
    }

    @Override
    public void onApplyVoucherFailed(Throwable e) {
        mProgress.setVisibility(View.GONE);
        mConfirmButton.setEnabled(true);
        String message;
        // Server text is shown only for a ServerError with a non-empty message; every other error
        // gets the fixed fallback text.
        if (e instanceof ServerError && !TextUtils.isEmpty(e.getMessage())) {
            message = e.getMessage();
        } else {
            message = "We were unable to apply this voucher to your order.";
        }
        showUserMessage(message, null, true);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_voucher_code;
    }

    /**
     * Implemented by the target fragment passed to newInstance to receive the applied-code result.
     */
    interface OnVoucherApplyListener {
        void onVoucherApply(ApplyCodeToOrder applyCodeToOrder);
    }
}
