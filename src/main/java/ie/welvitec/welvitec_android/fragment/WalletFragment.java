/*
 * Lists the user's payment accounts in a RecyclerView through WalletAdapter and reloads them from
 * WalletPresenter on each onResume. The presenter is built from the accept-cash and accept-card
 * argument flags, which are both true when absent. Tapping the last row opens NewCardFragment.
 * Choosing a card publishes it to the activity-scoped DefaultPaymentAccountViewModel, saves it
 * locally, and closes the screen when the close flag was passed. Deleting a card asks the
 * presenter to delete it, drops it from local storage if it is the stored method, and on success
 * clears the shared default when needed.
 */
package ie.welvitec.welvitec_android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.adapter.WalletAdapter;
import ie.welvitec.welvitec_android.gdpr.AboutMyDataActivity;
import ie.welvitec.welvitec_android.model.AppSettings;
import ie.welvitec.welvitec_android.model.net.AppConfigServerModel;
import ie.welvitec.welvitec_android.model.net.PaymentAccountServerModel;
import ie.welvitec.welvitec_android.presentation.WalletPresenter;
import ie.welvitec.welvitec_android.presentation.view.WalletMvpView;
import ie.welvitec.welvitec_android.util.EventTrackerUtils;
import ie.welvitec.welvitec_android.view_model.DefaultPaymentAccountViewModel;

import java.util.ArrayList;
import java.util.List;

public class WalletFragment extends BaseFragment implements WalletAdapter.WalletClickListener, WalletMvpView {

    /**
     * Argument keys for this screen; absent values mean close is false while cash and card are
     * both true.
     */
    public static final String ARG_FLAG_CLOSE_FRAGMENT = "flagCloseFragment";
    public static final String ARG_FLAG_ACCEPT_CASH_ORDER = "acceptCashOrder";
    public static final String ARG_FLAG_ACCEPT_CARD_ORDER = "acceptCardOrder";
    @BindView(R.id.rvWallet)
    RecyclerView mRecyclerView;
    @BindView(R.id.text_about_my_data)
    TextView mAboutMyDataText;
    @BindView(R.id.aboutMyDataContent)
    LinearLayout aboutMyDataContent;
    protected WalletAdapter mAdapter;
    @InjectPresenter
    WalletPresenter mWalletPresenter;
    /**
     * Stops NewCardFragment from opening twice in one visit; onResume resets it.
     */
    protected boolean mNewCardScreenOpened = false;
    protected boolean mFlagCloseFragment = false;

    @ProvidePresenter
    WalletPresenter provideWalletPresenter() {

            Bundle args = getArguments();

            if (args == null) {
                    return new WalletPresenter(true, true);
            } else {
                    boolean acceptCash = args.getBoolean(ARG_FLAG_ACCEPT_CASH_ORDER, true);
                    boolean acceptCard = args.getBoolean(ARG_FLAG_ACCEPT_CARD_ORDER, true);
                    return new WalletPresenter(acceptCash, acceptCard);
            }

    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.setTitle(R.string.Payment_Methods);
    }

    @Override
    protected void initActions(Bundle savedInstanceState) {
        EventTrackerUtils.logOpenWalletScreen();

        if (getArguments() != null) {
            // When true, picking a card in changePaymentOrder closes this screen.
            mFlagCloseFragment = getArguments().getBoolean(ARG_FLAG_CLOSE_FRAGMENT, false);
        }
        mRecyclerView.setHasFixedSize(true);

        // Scrolling must be switched on explicitly, because CustomLinearLayoutManager starts with
        // it disabled.
        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(getActivity());
        customLinearLayoutManager.setCanScroll(true);
        mRecyclerView.setLayoutManager(customLinearLayoutManager);

        // The adapter starts with no data; rows arrive in onLoadPaymentAccountsSuccess after
        // onResume requests them.
        mAdapter = new WalletAdapter(this, null, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        removeToolbarTitle();
        setAboutMyDataText();
        mToolbar.setTitle(R.string.Payment_Methods);
        // Reloading on each resume means cards added in NewCardFragment appear when this screen
        // shows again.
        mWalletPresenter.getPaymentAccounts();
        mNewCardScreenOpened = false;
    }

    private void setAboutMyDataText() {
        // Skipped while detached, when getActivity returns null.
        if (getActivity() != null) {
            String aboutMyDataString = getActivity().getResources().getString(R.string.about_my_data);
            mAboutMyDataText.setText(aboutMyDataString);
            setupAboutMyDataClickListener();
        }
    }

    private void setupAboutMyDataClickListener() {
        mAboutMyDataText.setOnClickListener(view -> {
            if (getContext() != null) {
                Intent intent = new Intent(getContext(), AboutMyDataActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public synchronized void onItemClick(int position) {
        // The last position is the add-card row: with 3 items, position 2 opens NewCardFragment,
        // and positions 0 and 1 go to setDefaultCardClickedItem.
        if (mAdapter.getItemCount() - 1 == position) {
            EventTrackerUtils.logAddNewCardBegin();
            if (!mNewCardScreenOpened) {
                if (mNavigationHandler != null) {
                    mAdapter.clearTouch();
                    mNavigationHandler.openFragment(NewCardFragment.class, true, null);
                }
                // Set even when mNavigationHandler is null, so later add-card taps do nothing
                // until the next onResume.
                mNewCardScreenOpened = true;
            }
        } else {
            mAdapter.setDefaultCardClickedItem();
        }
    }

    @Override
    public void onItemLongClick(int position) {
        mAdapter.getModel(position);
    }

    @Override
    public void deleteItem(int position) {
        PaymentAccountServerModel model = mAdapter.getModel(position);
        mWalletPresenter.deleteCard(model);
        deleteStoredPaymentMethodIfNeeded(model);
    }

    /**
     * if the user deleting the stored payment method - delete it from the storage
     */
    private void deleteStoredPaymentMethodIfNeeded(PaymentAccountServerModel modelForDeletion)
    {
        PaymentAccountServerModel storedPaymentMethod = mWalletPresenter.retrieveStoredPaymentMethod();

        // Ids are compared by int value rather than object identity, so two models for the same
        // account match; with no stored method nothing is removed.
        if (storedPaymentMethod != null && storedPaymentMethod.getPaymentAccountId().intValue() == modelForDeletion.getPaymentAccountId().intValue())
            mWalletPresenter.removeStoredPaymentMethod();
    }

    @Override
    public void changePaymentOrder(int position) {
        PaymentAccountServerModel card = mAdapter.getModel(position);
        // Scoping the view model to the activity lets other fragments in the same activity observe
        // the chosen card.
        DefaultPaymentAccountViewModel defaultPaymentAccountViewModel = ViewModelProviders.of(getActivity()).get(DefaultPaymentAccountViewModel.class);
        defaultPaymentAccountViewModel.getLiveData().setValue(card);
        mWalletPresenter.savePaymentMethodLocally(card);
        // Closes only when the close flag was passed and the adapter's clickedItems is empty.
        if (mFlagCloseFragment && mAdapter.clickedItems.size() == 0) {
            if (mNavigationHandler != null) {
                mAdapter.clearTouch();
                mNavigationHandler.closeFragment(this);
            }
        }
    }

    @Override
    public void onLoadPaymentAccountsSuccess(List<? extends PaymentAccountServerModel> paymentAccounts) {
        // Copied into a new ArrayList, so the adapter holds its own list rather than the one
        // passed in.
        mAdapter.setData(new ArrayList<>(paymentAccounts));
        showAboutMyDataInfoIfNeeded();
    }

    private void showAboutMyDataInfoIfNeeded () {
        AppConfigServerModel appConfigServerModel = AppSettings.getInstance().getAppConfigServerModel();
        if (appConfigServerModel != null) {
            // The panel is only ever made visible here and never hidden; with a null config it
            // keeps the layout's visibility.
            if (appConfigServerModel.isGDPRCompliance()
                    && aboutMyDataContent.getVisibility() == View.GONE) {
                aboutMyDataContent.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadPaymentAccountFailed(Throwable error) {
    }

    @Override
    public void onDeletePaymentAccountSuccess(boolean wasDefault) {

        // noCardsLeft is 1 when the list is empty or null, else 0. For example, after deleting the
        // last card the list is empty, so noCardsLeft is 1 and the default is cleared.
        int noCardsLeft = mAdapter.getData() == null || mAdapter.getData().size() == 0 ? 1 : 0;

        // The shared default is cleared when the deleted account was the default or no cards are
        // left, so no screen keeps showing a deleted card.
        if (wasDefault || noCardsLeft != 0) {
            DefaultPaymentAccountViewModel defaultPaymentAccountViewModel = ViewModelProviders.of(getActivity()).get(DefaultPaymentAccountViewModel.class);
            defaultPaymentAccountViewModel.getLiveData().setValue(null);
        }
    }

    @Override
    public void onDeletePaymentAccountFailed(Throwable error) {
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_wallet;
    }



    /**
     * Vertical scrolling is off until setCanScroll(true) is called, because mCanScroll starts
     * false.
     */
    public static class CustomLinearLayoutManager extends LinearLayoutManager {

        private boolean mCanScroll;

        public CustomLinearLayoutManager(Context context) {
            super(context);
        }

        public boolean isCanScroll() {
            return mCanScroll;
        }

        public void setCanScroll(boolean canScroll) {
            mCanScroll = canScroll;
        }

        @Override
        public boolean canScrollVertically() {
            return mCanScroll;
        }
    }

}
