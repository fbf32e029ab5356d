/*
 * Shows the checkout basket for one restaurant and keeps a server-side order in step with it.
 * Setup in initActions and onCreate reads the arguments, picks a payment account, adds a
 * pickup-type child fragment and builds the adapter. updateAdapter turns Basket products into
 * grouped rows and appends processing-fee, delivery and tax rows. updateTotalPrice sums the same
 * amounts plus the tip into mAllPrice. Payment, voucher, tip, pickup-type and pre-order slot
 * changes end in createOrder, which packs these amounts into OrderBasketData for BasketPresenter.
 * Presenter callbacks then report the outcome or open the voucher and submit screens.
 */
package ie.welvitec.welvitec_android.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import ie.welvitec.welvitec_android.MainActivity;
import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.adapter.BasketAdapter;
import ie.welvitec.welvitec_android.common.Status;
import ie.welvitec.welvitec_android.dao.model.Menu;
import ie.welvitec.welvitec_android.dao.model.Restaurant;
import ie.welvitec.welvitec_android.dao.model.RestaurantDetails;
import ie.welvitec.welvitec_android.dao.model.RestaurantTipItem;
import ie.welvitec.welvitec_android.dao.model.RestaurantTipsConfig;
import ie.welvitec.welvitec_android.dao.model.SectionItem;
import ie.welvitec.welvitec_android.fragment.basket.SelectedItemOption;
import ie.welvitec.welvitec_android.fragment.basket.SelectedSectionItem;
import ie.welvitec.welvitec_android.fragment.basket.SnackBarHelper;
import ie.welvitec.welvitec_android.fragment.menu.BrandNewMenuPopUp;
import ie.welvitec.welvitec_android.fragment.pickupType.DineInAndTakeOutFragment;
import ie.welvitec.welvitec_android.fragment.pickupType.IPickupTypeButtonsFragment;
import ie.welvitec.welvitec_android.fragment.pickupType.IPickupTypeButtonsHolder;
import ie.welvitec.welvitec_android.fragment.pickupType.TableServiceAndTakeOutFragment;
import ie.welvitec.welvitec_android.fragment.pickupType.TableServiceOnlyFragment;
import ie.welvitec.welvitec_android.fragment.pickupType.TakeOutFragment;
import ie.welvitec.welvitec_android.fragment.profile.SetUserNameFragment;
import ie.welvitec.welvitec_android.misc.RestaurantInfoUtils;
import ie.welvitec.welvitec_android.model.AppSettings;
import ie.welvitec.welvitec_android.model.Basket;
import ie.welvitec.welvitec_android.model.LocationSingleton;
import ie.welvitec.welvitec_android.model.ServerError;
import ie.welvitec.welvitec_android.model.net.AccountDetailServerModel;
import ie.welvitec.welvitec_android.model.net.AppConfigServerModel;
import ie.welvitec.welvitec_android.model.net.ApplyCodeToOrder;
import ie.welvitec.welvitec_android.model.net.CoordinatesServerModel;
import ie.welvitec.welvitec_android.model.net.DeliveryAddressServerModel;
import ie.welvitec.welvitec_android.model.net.PaymentAccountServerModel;
import ie.welvitec.welvitec_android.model.net.ResponseServerModel;
import ie.welvitec.welvitec_android.model.net.SaveOrderResponseDmServerModel;
import ie.welvitec.welvitec_android.presentation.BasketPresenter;
import ie.welvitec.welvitec_android.presentation.ProfileDetailPresenter;
import ie.welvitec.welvitec_android.presentation.RestaurantsPresenter;
import ie.welvitec.welvitec_android.presentation.view.BasketMvpView;
import ie.welvitec.welvitec_android.presentation.view.ProfileDetailMvpView;
import ie.welvitec.welvitec_android.presentation.view.RestaurantsMvpView;
import ie.welvitec.welvitec_android.util.Calculator;
import ie.welvitec.welvitec_android.util.CurrencyUtil;
import ie.welvitec.welvitec_android.util.EventTrackerUtils;
import ie.welvitec.welvitec_android.util.IconUtil;
import ie.welvitec.welvitec_android.util.MiscUtils;
import ie.welvitec.welvitec_android.util.PercentUtil;
import ie.welvitec.welvitec_android.util.PreferencesUtils;
import ie.welvitec.welvitec_android.util.RxUtils;
import ie.welvitec.welvitec_android.util.pickup.PICKUP_TYPE;
import ie.welvitec.welvitec_android.util.pickup.PICKUP_TYPE_COMBINATION;
import ie.welvitec.welvitec_android.view.PreOrderManager;
import ie.welvitec.welvitec_android.view.cardView.creditcardentry.internal.CreditCardUtil;
import ie.welvitec.welvitec_android.view.cardView.creditcardentry.library.CardType;
import ie.welvitec.welvitec_android.view.pre_order_view_slots.DeliverySlot;
import ie.welvitec.welvitec_android.view.pre_order_view_slots.PreOrderSlotsPopUp;
import ie.welvitec.welvitec_android.view_model.DefaultPaymentAccountViewModel;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Acts as the view for three presenters and as the listener for location updates, pickup-type
 * buttons, voucher entry and tip choice. Its state lives in fields shared by the update methods
 * below, so createOrder, updateAdapter and updateTotalPrice must all see the same fee rows,
 * voucher and tip.
 */
public class BasketFragment extends BaseFragment implements LocationSingleton.FlipLocationListener, IPickupTypeButtonsHolder, BasketMvpView, ProfileDetailMvpView, RestaurantsMvpView, VoucherCodeFragment.OnVoucherApplyListener, ChooseTipDialogFragment.OnTipItemSelectListener {

    /**
     * Toolbar title view, inflated anew by each setToolbarTitle call and added to mToolbar.
     */
    protected View mTitleView;

    @BindView(R.id.basketTitleView)
    protected TextView basketTitleView;

    /**
     * Replaced on each initAdapter call and null before the first one; the update methods check it
     * for null before using it.
     */
    protected BasketAdapter mAdapter;
    protected LinearLayoutManager mLayoutManager;
    /**
     * Footer holding the chef notes field, and the tip row view. Both are inflated in initActions
     * before initAdapter, because the adapter constructor takes them.
     */
    protected View mFooter;
    protected View mTipItemView;
    protected TextView mTipPriceText;
    protected TextView mTipText;

    @InjectPresenter
    BasketPresenter mBasketPresenter;

    @InjectPresenter
    ProfileDetailPresenter mProfileDetailPresenter;

    @InjectPresenter(tag = "restaurant_presenter", type = PresenterType.WEAK)
    RestaurantsPresenter mRestaurantsPresenter;

    @BindView(R.id.flagsBottom)
    View mFlagsBottom;

    @BindView(R.id.flagsTop)
    View mFlagsTop;

    @BindView(R.id.basketOrder)
    TextView btnPlaceOrder;

    @BindView(R.id.typePaymentGroup)
    View btnChangePayment;

    @BindView(R.id.icCard)
    ImageView mIcCard;

    @BindView(R.id.cardName)
    TextView mPaymentName;

    @BindView(R.id.allPrice)
    TextView mAllPrice;

    /**
     * Delivery row built by addDeliveryLikeProduct; null until updateAdapter first runs for a
     * restaurant that is not pickup type. Its price feeds the totals, the tip and the
     * processing-fee base.
     */
    protected SelectedSectionItem mProductDelivery;
    /**
     * Processing-fee row from addProcessingFee. It is null when there is no payment account, no
     * restaurant details, or a card without a BIN.
     */
    protected SelectedSectionItem mProductVat;
    /**
     * Tax row from addTaxLikeProduct, present only when the restaurant sets displayTax.
     */
    protected SelectedSectionItem mTax;
    /**
     * Current tip choice, taken from the stored choice, from the tips config in initTipItem, or
     * from the user in onTipItemSelect.
     */
    protected RestaurantTipItem mSelectedTipItem;

    /**
     * Address from ARG_ADDRESS, else the current address from AppSettings. A null value makes
     * setToolbarTitle return early and leaves the delivery location id to
     * mPreviousOrderDeliveryLocationId.
     */
    protected DeliveryAddressServerModel mAddress;
    /**
     * Chosen payment account; createOrder and navigateToSubmitScreen do nothing while it is null.
     */
    protected PaymentAccountServerModel mPaymentModel;
    protected EditText mChefNotes;
    /**
     * Note text copied in onDestroyView so that setChefNotes can put it back into a recreated
     * view.
     */
    private String mChefNotesText;
    private TextWatcher mChefNotesWatcher;

    @BindView(R.id.rvBasket)
    RecyclerView mRecyclerView;

    @BindView(R.id.minOrderTitle)
    TextView minOrderTitleTv;

    @BindView(R.id.minOrderSubTitle)
    TextView minOrderSubTitleTv;

    @BindView(R.id.deliverAsap)
    TextView mPreOrderSlotsTime;

    /**
     * Created in initPreOrderTimes. requestPreOrderTimes checks it for null, but the other
     * pre-order helpers use it directly.
     */
    private PreOrderManager preOrderManager;
    private PreOrderSlotsPopUp preOrderSlotsPopUp;
    /**
     * snackbar and wasSnackBarShown together limit the menu-change snackbar to a single showing;
     * see showSnackBarAboutMenuUpdate.
     */
    private Snackbar snackbar = null;
    private boolean wasSnackBarShown = false;

    /**
     * Saved state captured in initActions and reused by onLoadRestaurantsSuccess when it sets up
     * the chef notes again.
     */
    private Bundle mSaveBundleState;

    // Voucher
    @BindView(R.id.voucherGroup)
    View mVoucherGroup;

    @BindView(R.id.voucherName)
    TextView mVoucherName;

    @BindView(R.id.voucherPrice)
    TextView mVoucherPrice;

    /**
     * Voucher from onApplyVoucherSuccess. Its amount is added to the totals as stored, and its tax
     * amount is added to the tax figures.
     */
    protected ApplyCodeToOrder mVoucher;
    /**
     * Becomes true once the user picks a tip; after that, setRestaurantTipItemFromConfig no longer
     * replaces mSelectedTipItem.
     */
    private boolean isUserSelection = false;

    /**
     * Fallback delivery fee from ARG_DELIVERY_PRICE. addDeliveryLikeProduct uses it only when
     * restaurant details are missing.
     */
    protected double mDeliveryPrice = 0;
    /**
     * Delivery location id from ARG_PREV_ORDER_DELIVERY_LOCATION_ID; createOrder uses it only when
     * mAddress gives no id.
     */
    private Integer mPreviousOrderDeliveryLocationId = null;
    /**
     * Grand total last computed by updateTotalPrice, passed to the submit screen as totalPrice.
     */
    protected double mTotalBasketPrice;
    /**
     * Minimum food total from ARG_MIN_PRICE, or 0 when the argument is absent. The alcohol-removal
     * and delete-item paths compare against it.
     */
    protected double mMinPrice = 0;
    protected String isoCurrencyCode = "";
    /**
     * Assigned whenever a failure dialog is shown. Once it is set, createOrder's null-restaurant
     * branch returns without showing another dialog.
     */
    private MaterialDialog mDialogFailCreateOrder = null;
    /**
     * True when ARG_ONLY_PREORDER is set. Location updates then also trigger createOrder, and a
     * restaurant with no pre-order times closes the screen.
     */
    private boolean onlyPreorder = false;
    /**
     * Restaurant flags that filter selectable accounts: cash account types need acceptCashOrder,
     * and every other type needs acceptCardOrder.
     */
    private boolean acceptCardOrder = false;
    private boolean acceptCashOrder = false;
    /**
     * Held while this fragment iterates or edits Basket products in onResume, updateAdapter,
     * deleteItem and the price sums.
     */
    private final Object BASKET_PRODUCTS_LOCK = new Object();

    /**
     * Argument keys read in initActions and createTipItem.
     */
    public static final String ARG_PREV_ORDER_TIP_AMOUNT = "prev_order_tip_amount";
    public static final String ARG_PREV_ORDER_DELIVERY_LOCATION_ID = "location_id";
    public static final String ARG_ADDRESS = "address";
    public static final String ARG_CUSTOMER_NAME = "customerName";

    public static final String ARG_ONLY_PREORDER = "only_preorder";

    public static final String ARG_DELIVERY_PRICE = "deliveryPrice";

    public static final String ARG_MIN_PRICE = "min_price";

    /**
     * Bundle key for the chef note, written in onSaveInstanceState and read in setChefNotes.
     */
    private static final String KEY_NOTES_FOR = "key_notes_for";

    /**
     * Response code for which onReloadRestaurant shows no dialog.
     */
    public static final int MENU_UPDATE_CODE = 99;

    /**
     * Returns the pickup-type child fragment, or null if none has been added yet. Any other
     * fragment class in that container throws IllegalStateException.
     */
    private IPickupTypeButtonsFragment pickupTypeButtons() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.pickup_types_buttons_holder);
        if (fragment == null) {
            return null;
        }

        if (!(fragment instanceof IPickupTypeButtonsFragment)) {
            throw new IllegalStateException("this fragment should implement IPickupTypeButtonsFragment interface");
        }
        return (IPickupTypeButtonsFragment) fragment;
    }

    /**
     * Picks the child fragment for the restaurant's pickup-type combination. The table-service
     * variants receive tableServiceCategory (null becomes 0) and the pickup location options; any
     * other combination throws.
     */
    private void addPickupLocationTypeView(PICKUP_TYPE_COMBINATION type, Integer tableServiceCategory, String pickupLocationOptions) {
        Fragment fragment;
        switch (type) {
            case TAKE_OUT_ONLY: {
                fragment = new TakeOutFragment();
                break;
            }
            case TABLE_SERVICE_ONLY: {
                int category = 0;
                if (tableServiceCategory != null) {
                    category = tableServiceCategory.intValue();
                }
                fragment = TableServiceOnlyFragment.newInstance(category, pickupLocationOptions);
                break;
            }
            case DINE_IN_AND_TAKE_OUT: {
                fragment = new DineInAndTakeOutFragment();
                break;
            }
            case TABLE_SERVICE_AND_TAKE_OUT: {
                int category = 0;
                if (tableServiceCategory != null) {
                    category = tableServiceCategory.intValue();
                }
                fragment = TableServiceAndTakeOutFragment.newInstance(category, pickupLocationOptions);
                break;
            }
            default: {
                throw new IllegalArgumentException(String.format("unsupported type: %s", type.name()));
            }
        }

        // commit is asynchronous, so pickupTypeButtons can still return null until the transaction
        // runs. Until then createOrder sends no pickup location or type.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.pickup_types_buttons_holder, fragment);
        // Every combination except take-out-only hides the divider under the voucher row; this is
        // skipped if there is no view yet.
        if (type != PICKUP_TYPE_COMBINATION.TAKE_OUT_ONLY) {
            View view = getView();
            if (view != null) {
                view.findViewById(R.id.dividerVoucherBottom).setVisibility(View.GONE);
            }
        }
        ft.commit();
    }

    /**
     * The manager and popup must exist before requestPreOrderTimes and the slot observer use them.
     * The popup holds only weak references to the context and the lifecycle.
     */
    private void initPreOrderTimes() {
        preOrderManager = new PreOrderManager();
        preOrderSlotsPopUp = new PreOrderSlotsPopUp(new WeakReference<>(getContext()), new WeakReference<>(getLifecycle()));
        requestPreOrderTimes();
        updatePopUpUIIfNeeded();

    }

    private void updatePopUpUIIfNeeded() {
        // Refreshes the open slot list whenever the manager reports new slot data. It is bound to
        // the view lifecycle, so it stops with the view.
        preOrderManager.observeSlotsDataChanged().observe(getViewLifecycleOwner(), b -> {
            if (preOrderSlotsPopUp.isShowing()) {
                preOrderSlotsPopUp.notifyDataHasChanged();
            }
        });
    }

    /**
     * Asks the presenter for slots for the manager's restaurant details. On success the slots go
     * into the manager, the initial time is shown and the label becomes clickable. On error the
     * label is hidden, and other statuses are ignored. createOrder, navigateToSubmitScreen and
     * onLoadRestaurantsSuccess call this again to refresh slot fullness.
     */
    private void requestPreOrderTimes() {
        if (preOrderManager != null) {
            RestaurantDetails restaurantDetails = preOrderManager.getRestaurantDetails();
            mRestaurantsPresenter.getPreOrderSlots(restaurantDetails)
                    .observe(getViewLifecycleOwner(), resource -> {
                        if (resource.getStatus() == Status.SUCCESS) {
                            preOrderManager.setDeliverySlots(resource.getData());
                            showSelectedOrDefaultPreOrderTime();
                            setupPreOrderTextClickListener();
                        } else if (resource.getStatus() == Status.ERROR) {
                            Timber.e(resource.getMessage());
                            mPreOrderSlotsTime.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Confirming the new-menu popup empties the shared basket, closes this screen and refreshes
     * the restaurant list.
     */
    private void showNewMenuPopUpIfNeeded() {
        new BrandNewMenuPopUp(new WeakReference<>(getContext()), new WeakReference<>(getLifecycle()))
                .create(() -> {
                    Basket.getInstance().clearBasket();
                    onClose();
                    updateRestaurantList();
                })
                .show();
    }

    private void setupPreOrderTextClickListener() {
        mPreOrderSlotsTime.setOnClickListener(v -> {

            EventTrackerUtils.logChangeCollectionTime();

            // Opens the picker only while some slot still has room; otherwise the all-full dialog
            // is shown.
            if (!preOrderManager.areAllPreOrderSlotsFull()) {
                showPreOrderSlotsPopUp();
            } else {
                allSlotsTakenMessage();
            }

        });
    }

    private void allSlotsTakenMessage() {
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .customView(R.layout.all_slots_full_pop_up_view, false)
                .build();

        View customView = dialog.getCustomView();
        Button okButton = customView.findViewById(R.id.okButton);
        okButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * timePrefix is a string resource that takes the slot label as its argument. The label is
     * hidden when the manager says times cannot be shown. The initial slot's key is stored in the
     * Basket so that createOrder sends it.
     */
    private void showSelectedOrDefaultPreOrderTime() {
        int timePrefix = preOrderManager.getTimePrefix();
        boolean canShowTimesForPreOrder = preOrderManager.canShowTimesForPreOrder();
        mPreOrderSlotsTime.setVisibility(canShowTimesForPreOrder ? View.VISIBLE : View.GONE);
        if (canShowTimesForPreOrder) {
            DeliverySlot initialPreOrderTime = preOrderManager.getInitialPreOrderTime();
            if (initialPreOrderTime != null) {
                String preOrderTime = getString(timePrefix, initialPreOrderTime.getLabel());
                mPreOrderSlotsTime.setText(preOrderTime);
                Basket.getInstance().setPreOrderKey(initialPreOrderTime.getKey());
            }
        }
    }

    /**
     * The alert does not stop showPreOrderSlotsPopUp from opening the picker right after it.
     */
    private void showCannotSelectPreOrderAndTableServiceMessageIfneeded() {
        // show message if user selected 'Table Service' and opens the pre-order slots
        if (isLockPreOrdersAndTableService(preOrderManager.getRestaurantDetails())) {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.Alert)
                    .content(R.string.Sorry___you_cannot_both_pre_order_and_select_a_table)
                    .positiveText(R.string.OK)
                    .show();
        }
    }

    /**
     * Not cancelable, so the user has to press OK, which reopens the picker to choose a different
     * slot.
     */
    private void showSelectedTimeNotAvailableMessage() {
        DeliverySlot selectedTime = preOrderManager.getInitialPreOrderTime();
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .cancelable(false)
                .customView(R.layout.slot_is_now_full, false)
                .build();

        View customView = dialog.getCustomView();
        TextView time = customView.findViewById(R.id.content);
        time.setText(getString(R.string.Order_slot_full_try_another, selectedTime.getLabel()));
        Button okButton = customView.findViewById(R.id.okButton);
        okButton.setOnClickListener(v -> {
            dialog.dismiss();
            showPreOrderSlotsPopUp();
        });
        dialog.show();
    }

    /**
     * When a slot is picked, checkForAlcohol runs first and may already call createOrder with the
     * previous key. The new key is stored afterwards, and createOrder runs again with it.
     */
    private void showPreOrderSlotsPopUp() {
        showCannotSelectPreOrderAndTableServiceMessageIfneeded();
        if (preOrderSlotsPopUp != null) {
            preOrderSlotsPopUp
                    .create(preOrderManager, preOrderSlot -> {
                        checkForAlcohol();
                        String preOrderTime = getString(preOrderManager.getTimePrefix(), preOrderSlot.getLabel());
                        mPreOrderSlotsTime.setText(preOrderTime);
                        Basket.getInstance().setPreOrderKey(preOrderSlot.getKey());
                        createOrder();
                    })
                    .show();
        }
    }

    /**
     * Closes the picker before an error dialog appears; does nothing if initPreOrderTimes has not
     * run.
     */
    private void hidePreOrderSlotsPopUpIfShown() {
        if (preOrderSlotsPopUp != null) {
            preOrderSlotsPopUp.makePopUpDismiss();
        }
    }

    /**
     * The order of setup matters. The footer and tip views are inflated before initAdapter needs
     * them, mAddress is settled before setToolbarTitle, and the pickup child fragment is added
     * before the first price pass. The method ends with either the slot picker or the alcohol
     * check, which leads on to createOrder.
     */
    @Override
    protected void initActions(Bundle savedInstanceState) {

        RxUtils.click(btnPlaceOrder, v -> navigateToSubmitScreen());

        RxUtils.click(btnChangePayment, v -> changePayment());

        EventTrackerUtils.logOpenCheckoutScreen();

        TintBackgroundColor(getActivity(), mFlagsTop.getBackground(), R.color.background_light);

        initPreOrderTimes();

        RestaurantDetails restaurantDetails = mBasketPresenter.getCurrentRestaurantDetails();

        // Without restaurant details, neither cash nor card accounts are accepted, so both payment
        // filters reject every account.
        acceptCardOrder = restaurantDetails == null ? false : restaurantDetails.getAcceptCardOrders();
        acceptCashOrder = restaurantDetails == null ? false : restaurantDetails.getAcceptCashOrders();

        // The address arrives as Gson JSON; if it is missing, mAddress stays null and falls back
        // to AppSettings below.
        if (getArguments() != null) {
            mAddress = new Gson().fromJson(getArguments().getString(ARG_ADDRESS), DeliveryAddressServerModel.class);
            mDeliveryPrice = getArguments().getDouble(ARG_DELIVERY_PRICE);

            // The containsKey check keeps the id null when the key is absent, where getInt would
            // return 0.
            if (getArguments().containsKey(ARG_PREV_ORDER_DELIVERY_LOCATION_ID)) {
                mPreviousOrderDeliveryLocationId = getArguments().getInt(ARG_PREV_ORDER_DELIVERY_LOCATION_ID);
            }
            // Currency code under "arg.iso.currency.code", defaulting to empty. It drives all
            // price formatting here and is forwarded to the submit screen.
            isoCurrencyCode = getArguments().getString("arg.iso.currency.code", "");
            mMinPrice = getArguments().getDouble(ARG_MIN_PRICE);
            onlyPreorder = getArguments().getBoolean(ARG_ONLY_PREORDER, false);
        }

        if (mAddress == null) {
            mAddress = AppSettings.getInstance().getCurrentAddress();
        }


        setToolbarTitle();

        // Track current location changes
        LocationSingleton.getInstance().addLocationListener(this);

        // Loads the accounts; onLoadPaymentAccountsSuccess chooses one and may trigger
        // createOrder.
        mBasketPresenter.getPaymentAccounts();

        // The custom layout manager starts with vertical scrolling disabled.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new CustomLinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mFooter = LayoutInflater.from(getActivity()).inflate(R.layout.footer_basket_field_for_text, mRecyclerView, false);
        mTipItemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_basket_tip, mRecyclerView, false);
        mTipText = mTipItemView.findViewById(R.id.tipText);
        mTipPriceText = mTipItemView.findViewById(R.id.tipPrice);

        // Setup pick up options
        if (restaurantDetails != null && restaurantDetails.getPickupLocationType() != null) {
            // Pickup buttons are added only for restaurants with a pickup location type. fromValue
            // also receives whether the restaurant is PHYSICAL.
            PICKUP_TYPE_COMBINATION type = PICKUP_TYPE_COMBINATION.fromValue(restaurantDetails.getPickupLocationTypeCodes(),
                    restaurantDetails.getRestaurantType() == Restaurant.RestaurantType.PHYSICAL);
            addPickupLocationTypeView(type, restaurantDetails.getTableServiceCategory(), restaurantDetails.getPickupLocationOptions());
        }

        // Setup Adapter
        initAdapter();
        updatePaymentAccountView();
        updateVoucherView();
        updateTipsView();

        // The same bundle is kept in mSaveBundleState so that setupChefNotes can rerun with the
        // saved note after restaurants reload.
        setupChefNotes(restaurantDetails, savedInstanceState);

        this.mSaveBundleState = savedInstanceState;

        // An empty pre-order key at a restaurant that needs an explicit time choice forces the
        // slot picker. Otherwise the alcohol check runs and ends in createOrder unless the user
        // has to answer a prompt.
        if (TextUtils.isEmpty(Basket.getInstance().getPreOrderKey()) &&
                RestaurantInfoUtils.isPreorderTimesRequireExplicitSelect(restaurantDetails)) {
            showPreOrderSlotsPopUp();
        } else {
            checkForAlcohol();
        }
    }

    private String getChefNoteHint() {
        return AppSettings.getInstance().getChefNoteHint(getContext());
    }

    /**
     * Shows the notes footer only when the restaurant allows chef notes, then sets its hint, text
     * and newline watcher; otherwise it hides both footer and field. Runs from initActions and
     * again from onLoadRestaurantsSuccess.
     */
    private void setupChefNotes(RestaurantDetails details, Bundle savedInstanceState) {

        final View footer = mFooter;
        mChefNotes = footer.findViewById(R.id.notesForChef);
        TextInputLayout til = footer.findViewById(R.id.chefNoteLayout);

        if (details != null && details.getAllowChefNotes()) {
            showChefNotes();
            setChefNotesHint(til);
            setChefNotes(savedInstanceState, details);
            setChefNotesEditTexListener();
        } else {
            hideChefNotes();
        }

    }

    private void hideChefNotes() {
        mFooter.setVisibility(View.GONE);
        mChefNotes.setVisibility(View.GONE);
    }

    private void showChefNotes() {
        mFooter.setVisibility(View.VISIBLE);
        mChefNotes.setVisibility(View.VISIBLE);
    }

    private void setChefNotesHint(TextInputLayout til) {
        String hint = getChefNoteHint();
        til.setHint(hint);
        mChefNotes.setHint(hint);
    }

    /**
     * A note already in the field (typed, or set by an earlier load) wins, then a saved note, then
     * the restaurant's default chef note. An empty saved note lets the default be used again.
     */
    private void setChefNotes(Bundle savedInstanceState, RestaurantDetails details) {
        if (mChefNotes.getText().length() > 0) {
            mChefNotesText = mChefNotes.getText().toString();
        } else if (savedInstanceState != null) {
            mChefNotesText = savedInstanceState.getString(KEY_NOTES_FOR, "");
        }

        if (!TextUtils.isEmpty(mChefNotesText)) {
            mChefNotes.setText(mChefNotesText);
        } else if (details != null && details.getChefNote() != null) {
            mChefNotes.setText(details.getChefNote());
        }
    }

    private void setChefNotesEditTexListener() {
        // The watcher of an earlier load is removed first, so reloads do not stack handlers.
        mChefNotes.removeTextChangedListener(mChefNotesWatcher);
        mChefNotesWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence c, int i, int i1, int i2) {
                // A newline works as a done key: it is stripped, the cursor moves to the end and
                // the keyboard closes. setText fires this callback again, but the new text has no
                // newline, so it stops there. For example, typing "no onions" and pressing Enter
                // leaves "no onions".
                if (c.toString().contains("\n")) {
                    mChefNotes.setText(c.toString().replaceAll("\n", ""));
                    mChefNotes.setSelection(mChefNotes.getText().toString().length());
                    EventTrackerUtils.logAddNote();
                    closeKeyboard();

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        mChefNotes.addTextChangedListener(mChefNotesWatcher);
    }

    /**
     * Rebuilds the list and the payment, voucher and tip views when the fragment is shown again,
     * because the basket may have changed while it was hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        if (!hidden) {
            initAdapter();
            updatePaymentAccountView();
            updateVoucherView();
            updateTipsView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persists the shared basket; onCreate restores it when the fragment is recreated from
        // saved state.
        Basket.getInstance().saveBasket();

        // Null until initActions has run setupChefNotes.
        if (mChefNotes != null) {
            outState.putString(KEY_NOTES_FOR, mChefNotes.getText().toString());
        }
    }

    /**
     * The payment observer uses the activity-scoped view model, so a default account chosen on
     * another screen arrives here. Accounts of a type the restaurant does not accept are ignored,
     * and a locally stored method is preferred over the one pushed in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBasketPresenter.requestCurrentMenuVersionGuid();

        if (savedInstanceState != null) {
            Basket.getInstance().restoreBasket();
        }
        ViewModelProviders.of(getActivity())
                .get(DefaultPaymentAccountViewModel.class)
                .getLiveData()
                .observe(this, model -> {
                    if (model != null) { // is returning default payment account
                        // Cash is recognised by substring, and any other type counts as card. For
                        // example, "CashPaymentAccount" with acceptCashOrder false returns with no
                        // change.
                        if (model.getPaymentAccountType().contains("CashPaymentAccount") && !acceptCashOrder ||
                                !model.getPaymentAccountType().contains("CashPaymentAccount") && !acceptCardOrder) {
                            return;
                        }
                        mPaymentModel = getStoredPaymentMethod() != null ? getStoredPaymentMethod() : model;
                        initAdapter();
                        updatePaymentAccountView();
                        updateTipsView();
                        createOrder();
                    }
                });

    }

    /**
     * A stored tip choice wins. Otherwise the tips config supplies one, unless the user has
     * already chosen.
     */
    private void initTipItem() {
        RestaurantTipItem restaurantTipItem = mBasketPresenter.retrieveStoredRestaurantTipItem();
        if (null != restaurantTipItem) {
            mSelectedTipItem = restaurantTipItem;
        } else {
            setRestaurantTipItemFromConfig();
        }
    }

    private void setRestaurantTipItemFromConfig() {
        if (!isUserSelection) {
            mSelectedTipItem = createTipItem(Basket.getInstance().getRestaurant());
        }
    }

    /**
     * Needs a restaurant whose tips config has items. With a previous-order tip amount, it picks
     * the config item whose computed tip is within 0.01 of that amount. If none matches, an
     * earlier mSelectedTipItem is kept, or else an item carrying that amount is built. Without a
     * previous amount, the first config item is used. Any missing restaurant, config or items
     * gives an item built from 0.0 and null.
     */
    private RestaurantTipItem createTipItem(Restaurant restaurant) {
        if (null != restaurant) {
            RestaurantTipsConfig restaurantTipsConfig = restaurant.getTipsConfig();
            if (null != restaurantTipsConfig) {
                if (restaurantTipsConfig.getItems().size() > 0) {
                    if (null != getArguments() && getArguments().containsKey(ARG_PREV_ORDER_TIP_AMOUNT)) {
                        double prevAmount = getArguments().getDouble(ARG_PREV_ORDER_TIP_AMOUNT);

                        calculateItemsTips(restaurantTipsConfig, prevAmount);
                        if (null == mSelectedTipItem) {
                            return new RestaurantTipItem(null, prevAmount);
                        }
                        return mSelectedTipItem;
                    } else {
                        return restaurantTipsConfig.getItems().get(0);
                    }
                }
            }
        }
        return new RestaurantTipItem(0.0, null);
    }

    /**
     * Computes each configured item's tip on the current products and fee rows and stops at the
     * first item within 0.01 of prevAmount. For example, prevAmount 1.50 and an item computing
     * 1.495 differ by 0.005, so that item is chosen; 1.48 differs by 0.02 and is skipped.
     */
    private void calculateItemsTips(RestaurantTipsConfig tipsConfig, double prevAmount) {
        for (RestaurantTipItem item : tipsConfig.getItems()) {
            double tipsForItem = Calculator.INSTANCE.calculateTipsAmountForProducts(item,
                    Basket.getInstance().getProducts(),
                    mProductDelivery != null ? mProductDelivery.getSectionItem().getPrice() : 0.0,
                    mProductVat != null ? mProductVat.getSectionItem().getPrice() : 0.0,
                    mTax != null ? mTax.getSectionItem().getPrice() : 0.0,
                    mVoucher != null ? mVoucher.getAmount().doubleValue() : 0.0);

            if (Math.abs(prevAmount - tipsForItem) <= 0.01) {
                mSelectedTipItem = item;
                break;
            }
        }
    }

    /**
     * Asks for age confirmation when the basket has alcohol items and the account requires a
     * prompt; otherwise goes straight to createOrder. Each condition below is evaluated only if
     * the ones before it hold, so the getters are never called on a null account.
     */
    private void checkForAlcohol() {

        final AccountDetailServerModel accountDetails = AppSettings.getInstance().getUserAccountDetail();
        final List<SelectedSectionItem> products = Basket.getInstance().getProducts();
        List<SelectedSectionItem> alcoholProducts = new ArrayList<>(0);

        boolean needToShowAlert = false;

        // A null alcohol flag counts as non-alcoholic.
        for(SelectedSectionItem item : products) {
            boolean alcohol = item.getSectionItem().getAlcohol() != null && item.getSectionItem().getAlcohol();
            if (alcohol) {
                alcoholProducts.add(item);
            }
        }

        needToShowAlert = alcoholProducts.size() > 0;
        needToShowAlert = needToShowAlert && (accountDetails != null);
        needToShowAlert = needToShowAlert && (accountDetails.getRequireAgeConfirmationForAlcoholOrdersData() != null);
        needToShowAlert = needToShowAlert && (accountDetails.getRequireAgeConfirmationForAlcoholOrdersData().DisplayConfirmationPrompt);

        if (needToShowAlert) {
            String messageText = accountDetails.getRequireAgeConfirmationForAlcoholOrdersData().MessageText;
            String positiveText = accountDetails.getRequireAgeConfirmationForAlcoholOrdersData().ConfirmButtonText;
            String negativeText = accountDetails.getRequireAgeConfirmationForAlcoholOrdersData().DenyButtonText;

            new MaterialDialog.Builder(getActivity())
                    .content(messageText)
                    .positiveText(positiveText)
                    .negativeText(negativeText)
                    .onPositive((dialog, which) -> {
                        // Agreement is passed to the presenter; createOrder is not called from
                        // this branch.
                        mBasketPresenter.ageConfirmationForAlcoholOrdersAgree();
                    })
                    .onNegative((dialog, which) -> {
                        // Declining removes every alcohol line and recomputes. A food total below
                        // the minimum closes the screen with the minimum-order alert; otherwise
                        // the order is rebuilt. For example, with a minimum of 10 and a basket of
                        // 14 that includes 6 of wine, 8 remains after removal, which is below 10,
                        // so the screen closes.
                        Basket.getInstance().getProducts().removeAll(alcoholProducts);
                        updateTotalPrice();
                        updateAdapter();
                        double totalPrice = Basket.getInstance().getTotalProductsPrice();
                        if (totalPrice < mMinPrice) {
                            showMinPriceDialog(mMinPrice);
                            onClose();
                        } else {
                            createOrder();
                        }
                    })
                    .show();

        } else {
            createOrder();
        }
    }

    /**
     * Uses the currency symbol of the basket's restaurant, or a null currency code when the basket
     * has no restaurant.
     */
    private void showMinPriceDialog(double minPrice) {
        String currency = Basket.getInstance().getRestaurant() != null ?
                Basket.getInstance().getRestaurant().getIsoCurrency() : null;
        new MaterialDialog.Builder(getActivity())
                .title(R.string.Alert)
                .content(AppSettings.getInstance().convertString(getString(R.string.Minimum_order_for_this_restaurants_is),
                        getString(R.string.restaurant),
                        getString(R.string.cafe),
                        getString(R.string.store),
                        CurrencyUtil.symbolFrom(currency),
                        minPrice))
                .positiveText(R.string.OK)
                .show();
    }

    /**
     * Without a focused view there is no window token to hide the keyboard from.
     */
    private void closeKeyboard() {
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * An empty basket closes the screen at once and skips the toolbar update; otherwise the order
     * is recreated so prices are fresh.
     */
    @Override
    public void onResume() {
        super.onResume();

        synchronized (BASKET_PRODUCTS_LOCK) {
            if (Basket.getInstance().isEmpty()) {
                onClose();
                return;
            } else {
                createOrder();
            }
        }

        setToolbarTitle();
    }

    @Override
    protected void setToolbarTitle() {
        // This runs before the null-address return, so the icon is reset even without an address.
        if (mNavigationHandler.getLastOpenedFragmentTag().startsWith(SubmitOrderFragment.class.getSimpleName())) {
            mToolbar.setNavigationIcon(null); // Reset navigation icon
        }

        if (mAddress == null) {
            return;
        }

        // Without an address, neither the base title nor the custom title is set.
        super.setToolbarTitle();

        // Delivery
        mTitleView = getActivity().getLayoutInflater().inflate(R.layout.tool_bar_title, null);
        TextView title = mTitleView.findViewById(R.id.titleBar);

        // A non-zero delivery location id means delivery. The title is underlined, joins building
        // and street with a space, and reopens address selection when tapped. For example,
        // building "12" and street "Main St" give "12 Main St"; with no building the result is "
        // Main St". A null or 0 id means collection.
        if (mAddress.getDeliveryLocationId() != null && mAddress.getDeliveryLocationId() != 0) {
            title.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            title.setText("");

            if (mAddress.getBuilding() != null)
                title.setText(mAddress.getBuilding());

            if (mAddress.getStreet() != null)
                title.setText(title.getText().toString() + " " + mAddress.getStreet());

            mTitleView.setOnClickListener(v -> Workflows.openRootWithDeliveryAddress((MainActivity) getActivity(), mAddress));
        } else // Collection
        {
            title.setText(R.string.Place_Collection_Order);
            mTitleView.setOnClickListener(null);
        }

        // A new title view is added to the toolbar on every call.
        mToolbar.addView(mTitleView);
    }

    /**
     * Groups identical basket products into rows with counts, appends the fee rows, and hands both
     * to the adapter; groups maps each row index to its quantity. For example, products A(x),
     * A(x), A(y), B, where x and y are option lists, give the rows A(x)=2, A(y)=1, B=1.
     */
    private void updateAdapter() {
        List<SelectedSectionItem> products = new ArrayList<>();
        Map<Integer, Integer> groups = new HashMap<>();

        synchronized (BASKET_PRODUCTS_LOCK) {
            for (SelectedSectionItem product : Basket.getInstance().getProducts()) {
                if (products.size() == 0) {
                    products.add(product);
                    groups.put(products.size() - 1,1);
                    continue;
                }

                // contains compares by equals only. The inner loop also compares option lists, so
                // an equal product with different options still gets its own row.
                if (products.contains(product)) {
                    boolean contains = true;
                    for (int i = 0; i < products.size(); i++) {
                        if (products.get(i).equals(product) && equalsListSelectedOption(products.get(i).getSelectedItemOptions(), product.getSelectedItemOptions())) {
                            groups.put(i, groups.get(i) + 1);
                            contains = false;
                            break;
                        }
                    }

                    if (contains) {
                        products.add(product);
                        groups.put(products.size() - 1,1);
                    }
                } else {
                    products.add(product);
                    groups.put(products.size() - 1,1);
                }
            }
        }
        Restaurant restaurant = Basket.getInstance().getRestaurant();

        if (restaurant != null) {
            RestaurantDetails details = mBasketPresenter.getCurrentRestaurantDetails();

            // The processing fee is built before the delivery row, so its base uses
            // mProductDelivery as left by the previous pass (null the first time). The fee row is
            // listed only when its price is above 0.
            if (details != null) {
                mProductVat = addProcessingFee();

                if (mProductVat != null && mProductVat.getSectionItem() != null && mProductVat.getSectionItem().getPrice() > 0) {
                    products.add(mProductVat);
                    groups.put(products.size() - 1, 1);
                }
            }

            // Pickup-type restaurants get no delivery row.
            if (!Basket.getInstance().getRestaurant().getIsPickupType()) {
                mProductDelivery = addDeliveryLikeProduct();
                if (mProductDelivery != null) {
                    products.add(mProductDelivery);
                    groups.put(products.size() - 1, 1);
                }
            }

            mTax = addTaxLikeProduct();
            if (mTax != null) {
                products.add(mTax);
                groups.put(products.size() - 1, 1);
            }
            // The tip is recalculated after the fee rows exist, because tip matching in
            // createTipItem uses their prices.
            initTipItem();
        }

        if (null != mAdapter) {
            mAdapter.swapData(products,groups);
        }
    }

    /**
     * Recomputes the total, then creates a fresh adapter bound to the list, footer and tip view,
     * and fills it through updateAdapter. The old adapter is dropped, so callers use this as a
     * full refresh.
     */
    private void initAdapter() {

        updateTotalPrice();

        mAdapter = new BasketAdapter(mRecyclerView, new BasketAdapter.BasketAdapterListener() {
            @Override
            public void showSnackBar() {
                showSnackBarAboutMenuUpdate();
            }

            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemLongClick(int position) {

            }

            @Override
            public void deleteItem(int position) {
                // Removes one matching basket product for the tapped row, not the whole row. For
                // example, a row showing A×2 becomes A×1.
                SelectedSectionItem itemToRemove = mAdapter.getDataByPosition(position);

                if (itemToRemove == null) {
                    return;
                }

                synchronized (BASKET_PRODUCTS_LOCK) {
                    for (int i = 0; i < Basket.getInstance().getProducts().size(); i++) {
                        SelectedSectionItem product = Basket.getInstance().getProducts().get(i);
                        if (product.equals(itemToRemove) && equalsListSelectedOption(product.getSelectedItemOptions(),itemToRemove.getSelectedItemOptions())) {
                            Basket.getInstance().getProducts().remove(i);
                            EventTrackerUtils.logRemoveItemFromBasket(product.getSectionItem().getName());
                            // Dropping below the minimum or emptying the basket closes the screen;
                            // otherwise the order and the list are rebuilt.
                            if (mMinPrice > Basket.getInstance().getTotalProductsPrice()) {
                                showMinPriceDialog(mMinPrice);
                                onClose();
                            } else {
                                if (Basket.getInstance().isEmpty()) {
                                    onClose();
                                } else {
                                    createOrder();
                                    initAdapter();
                                }
                            }
                            break;
                        }
                    }
                }

            }
        },mFooter,mTipItemView, isoCurrencyCode);
        mAdapter.setOnTipClickListener(onTipClickListener);
        mAdapter.setOnAddVoucherButtonClickListener(onCheckoutHaveVoucher);

        mRecyclerView.setAdapter(mAdapter);
        updateAdapter();
    }


    /**
     * Unregisters the location listener, keeps the note text for the next view, and dismisses an
     * open snackbar before the view goes away.
     */
    @Override
    public void onDestroyView() {
        LocationSingleton.getInstance().deleteListener(this);

        mChefNotesText = mChefNotes.getText().toString();

        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            snackbar = null;
        }

        // Stop track changes
        Basket.getInstance().resetUpdatesView();

        super.onDestroyView();
    }

    // Create order and get price from order
    private void createOrder() {
        // Without a payment account the call returns silently.
        if (mPaymentModel == null)
            return;

        final Restaurant restaurant = Basket.getInstance().getRestaurant();

        // A missing restaurant shows a failure dialog whose OK closes the screen. Once any failure
        // dialog has been assigned to mDialogFailCreateOrder, later calls here return without
        // another one.
        if (restaurant == null) {
            if (mDialogFailCreateOrder != null) {
                return;
            }

            Timber.e("Cannot create order - restaurant is null");

            hidePreOrderSlotsPopUpIfShown();

            mDialogFailCreateOrder = showUserMessage(getString(R.string.Sorry_the_order_is_not_created), (dialog, which) -> {
                BasketFragment.this.onClose();
                dialog.dismiss();
            }, false);

            return;
        }
        // The voucher, tip and total views are refreshed before the order is sent.
        updateVoucherView();
        updateTipsView();
        updateTotalPrice();

        int deliveryLocationId = 0;
        Integer pickupLocationId = null;

        // The address's delivery location id wins, then the previous order's id; otherwise 0 is
        // sent.
        if (mAddress != null && mAddress.getDeliveryLocationId() != null) {
            deliveryLocationId = mAddress.getDeliveryLocationId();
        } else if (mPreviousOrderDeliveryLocationId != null) {
            deliveryLocationId = mPreviousOrderDeliveryLocationId.intValue();
        }

        // PICK UP //
        IPickupTypeButtonsFragment pickupButtons = pickupTypeButtons();
        Integer locationType = null;
        if (pickupButtons != null) {
            pickupLocationId = pickupButtons.getPickupLocationId();
            PICKUP_TYPE pickupType = pickupButtons.getPickupType();
            locationType = pickupType.code();

            // Table service without a chosen table cannot be ordered yet, so nothing is sent.
            if (pickupType == PICKUP_TYPE.TABLE_SERVICE && pickupLocationId == null) {
                return;
            }
        }

        final RestaurantDetails restaurantDetails = mBasketPresenter.getCurrentRestaurantDetails();

        if (restaurantDetails == null) {
            return;
        }

        // When table service is chosen and the restaurant forbids combining it with pre-orders,
        // the pre-order key is cleared and the time label hidden before the order is built.
        if (isLockPreOrdersAndTableService(restaurantDetails)) {
            preOrderManager.clearPreOrderKey();
            mPreOrderSlotsTime.setVisibility(View.GONE);
        }
        requestPreOrderTimes();
        final Location location = LocationSingleton.getInstance().getLocation();
        // The tip amount uses the same inputs as updateTotalPrice and updateTipsView, so the
        // server order and the displayed tip agree.
        BasketPresenter.OrderBasketData orderBasketData = new BasketPresenter.OrderBasketData(
                new CoordinatesServerModel(location.getLatitude(), location.getLongitude()),
                deliveryLocationId,
                mPaymentModel,
                locationType,
                pickupLocationId,
                Basket.getInstance().getPreOrderKey(),
                Calculator.INSTANCE.calculateTipsAmount(
                        AppSettings.getInstance().getAppConfigServerModel(),
                        mPaymentModel,
                        Basket.getInstance().getRestaurant(),
                        AppSettings.getInstance().getUserAccountDetail(),
                        mSelectedTipItem,
                        Basket.getInstance().getListOfValidatedItems(),
                        mProductDelivery != null ? mProductDelivery.getSectionItem().getPrice() : 0.0,
                        mProductVat != null ? mProductVat.getSectionItem().getPrice() : 0.0,
                        mTax != null ? mTax.getSectionItem().getPrice() : 0.0,
                        mVoucher != null ? mVoucher.getAmount().doubleValue() : 0.0
                ),
                restaurantDetails
        );

        mBasketPresenter.createOrder(orderBasketData);

    }

    /**
     * True only when the table-service-and-take-out buttons are shown, table service is selected,
     * and the restaurant does not allow pre-orders together with table service.
     */
    private boolean isLockPreOrdersAndTableService(RestaurantDetails restaurantDetails) {
        IPickupTypeButtonsFragment pickupButtons = pickupTypeButtons();
        return pickupButtons instanceof TableServiceAndTakeOutFragment
                && pickupButtons.getPickupType() == PICKUP_TYPE.TABLE_SERVICE
                && !RestaurantInfoUtils.isAllowPreOrdersAndTableService(restaurantDetails);
    }

    /**
     * Base for the percentage processing fee: all basket products plus the delivery row and the
     * voucher amount, without the fee and tax rows.
     */
    private double getTotalPriceWithoutVat() {
        double total = 0;
        synchronized (BASKET_PRODUCTS_LOCK) {
            total += Calculator.INSTANCE.calculateTotalFoodPrice(Basket.getInstance().getProducts());
        }
        total += mProductDelivery != null ? mProductDelivery.getSectionItem().getPrice() : 0;
        total += mVoucher != null ? mVoucher.getAmount().doubleValue() : 0;
        return total;
    }

    /**
     * A null voucher or a null tax amount counts as 0.
     */
    private Double getTaxAmountFromVoucher(ApplyCodeToOrder voucher) {
        if (voucher != null && voucher.getTaxAmount() != null) {
            return voucher.getTaxAmount();
        }
        return 0.0;
    }
    // Update Total price
    private void updateTotalPrice() {
        // Sums validated food, delivery, voucher and processing fee, and clamps the result at 0.
        // It then adds tax when the restaurant's tax type is 1 and a tax row exists, and finally
        // the tip. For example, food 20, delivery 3, voucher -5 and fee 0.75 give 18.75; tax 1.5
        // and a tip of 2 (with no voucher tax) make 22.25.
        mTotalBasketPrice = 0;
        synchronized (BASKET_PRODUCTS_LOCK) {
            mTotalBasketPrice = Calculator.INSTANCE.calculateTotalFoodPrice(Basket.getInstance().getListOfValidatedItems());
        }

        mTotalBasketPrice += mProductDelivery != null ? mProductDelivery.getSectionItem().getPrice() : 0;
        // The voucher amount is added as stored, so it lowers the total only when it is negative.
        mTotalBasketPrice += mVoucher != null ? mVoucher.getAmount() : 0;
        mTotalBasketPrice += mProductVat != null ? mProductVat.getSectionItem().getPrice() : 0;

        final NumberFormat formatter = CurrencyUtil.Formatter.priceForCode(isoCurrencyCode);

        // Clamping happens before tax and tip, so for an over-discounted basket those are added on
        // top of 0.
        if (mTotalBasketPrice < 0)
            mTotalBasketPrice = 0;


        RestaurantDetails details = mBasketPresenter.getCurrentRestaurantDetails();

        if (details != null) {
            if (details.getTaxType() != null && details.getTaxType() == 1 && mTax != null) {
                double tax = mTax.getSectionItem().getPrice();
                mTotalBasketPrice += tax;
                // The voucher's tax amount is added only when the tax row is positive.
                if (tax > 0) {
                    mTotalBasketPrice += getTaxAmountFromVoucher(mVoucher);
                }
            }
        }

        if (mSelectedTipItem != null) {
            // Get tip amount
            mTotalBasketPrice += Calculator.INSTANCE.calculateTipsAmount(
                    AppSettings.getInstance().getAppConfigServerModel(),
                    mPaymentModel,
                    Basket.getInstance().getRestaurant(),
                    AppSettings.getInstance().getUserAccountDetail(),
                    mSelectedTipItem,
                    Basket.getInstance().getListOfValidatedItems(),
                    mProductDelivery != null ? mProductDelivery.getSectionItem().getPrice() : 0.0,
                    mProductVat != null ? mProductVat.getSectionItem().getPrice() : 0.0,
                    mTax != null ? mTax.getSectionItem().getPrice() : 0.0,
                    mVoucher != null ? mVoucher.getAmount().doubleValue() : 0.0
            );
        }

        updateTipsView();
        // Commas in the formatted price become dots; for example, 12,50 is shown as 12.50.
        mAllPrice.setText(formatter.format(mTotalBasketPrice).replaceAll(",", "."));

    }

    /**
     * Always returns a row, priced from restaurant details or from the argument fallback without
     * them. Unlike the processing fee, it is listed even at price 0.
     */
    private SelectedSectionItem addDeliveryLikeProduct() {
        SelectedSectionItem product = null;

        RestaurantDetails restaurantDetails = mBasketPresenter.getCurrentRestaurantDetails();

        SectionItem addedItem = new SectionItem();
        addedItem.setName(getString(R.string.Delivery_Fee));

        if (restaurantDetails != null)
            addedItem.setPrice(restaurantDetails.getDeliveryFee());
        else {
            addedItem.setPrice(mDeliveryPrice);
        }

        // The fee row cannot be removed from the basket
        product = new SelectedSectionItem(addedItem);
        product.setmCanRemoveFromBasket(false);
        return product;
    }

    /**
     * Null details or displayTax off returns null, so no tax row is listed and none is counted in
     * the totals.
     */
    private SelectedSectionItem addTaxLikeProduct() {

        RestaurantDetails restaurantDetails = mBasketPresenter.getCurrentRestaurantDetails();

        if (restaurantDetails == null) {
            return null;
        }

        Boolean displayTax = restaurantDetails.getDisplayTax();
        if (displayTax != null && displayTax) {
            SectionItem addedItem = new SectionItem();
            addedItem.setName(getString(R.string.Tax));
            addedItem.setPrice(getTotalTaxDisplayed(restaurantDetails));

            SelectedSectionItem product = new SelectedSectionItem(addedItem);
            product.setmCanRemoveFromBasket(false);
            product.setSimplifyToFree(false);
            return product;
        }
        return null;
    }

    /**
     * Adds the voucher's tax amount to the calculated displayed tax and clamps the result at 0.
     */
    private Double getTotalTaxDisplayed(RestaurantDetails restaurantDetails) {
        Double tax = Calculator.INSTANCE.calculateTotalTaxDisplayed(Basket.getInstance().getListOfValidatedItems(), restaurantDetails) + getTaxAmountFromVoucher(mVoucher);
        if (tax < 0) {
            tax = 0.0;
        }
        return tax;
    }

    /**
     * Checks the class of the buttons fragment as well as the chosen type.
     */
    private boolean isTableServiceSelected() {
        IPickupTypeButtonsFragment pickupButtons = pickupTypeButtons();
        return pickupButtons instanceof TableServiceAndTakeOutFragment &&
                pickupButtons.getPickupType() == PICKUP_TYPE.TABLE_SERVICE;
    }

    /**
     * Reached only after addProcessingFee has checked mPaymentModel for null. The match is exact,
     * unlike the substring checks in onCreate and onLoadPaymentAccountsSuccess.
     */
    private boolean isCashPaymentMethod() {
        return "CashPaymentAccount".equals(mPaymentModel.getPaymentAccountType());
    }

    private boolean isCardPaymentMethod() {
        return "CardPaymentAccount".equals(mPaymentModel.getPaymentAccountType());
    }

    /**
     * Chooses percentage and fixed fees by payment type and by whether table service is selected;
     * table service uses the location service fees. A card without a BIN gives no fee row, and a
     * missing fee value counts as 0.
     */
    private SelectedSectionItem addProcessingFee() {
        if (mPaymentModel == null) {
            return null;
        }

        RestaurantDetails currentRestaurantDetails = mBasketPresenter.getCurrentRestaurantDetails();

        if (currentRestaurantDetails == null) {
            return null;
        }

        // For example, fixed 0.25, percent 2.5 and a base total of 20 give 0.25 + 20 × 2.5 / 100 =
        // 0.75.
        double fee = 0;
        Double vatPercent = null;
        Double vatFixed = null;
        Double validTotalPrice = getTotalPriceWithoutVat();

        if (isCashPaymentMethod()) {
            if (isTableServiceSelected()) {
                vatPercent = currentRestaurantDetails.getLocationServicePercentFeeCash() != null ?  currentRestaurantDetails.getLocationServicePercentFeeCash(): 0;
                vatFixed = currentRestaurantDetails.getLocationServiceFixedFeeCash() != null ? currentRestaurantDetails.getLocationServiceFixedFeeCash() : 0;
            } else {
                vatPercent = currentRestaurantDetails.getPercentVatCash() != null ? currentRestaurantDetails.getPercentVatCash() : 0;
                vatFixed = currentRestaurantDetails.getFixedVatCash() != null ? currentRestaurantDetails.getFixedVatCash() : 0;
            }
        } else if (isCardPaymentMethod()) {
            if (TextUtils.isEmpty(mPaymentModel.getBin())) {
                return null;
            }

            if (isTableServiceSelected()) {
                vatPercent = currentRestaurantDetails.getLocationServicePercentFeeCard() != null ? currentRestaurantDetails.getLocationServicePercentFeeCard() : 0;
                vatFixed = currentRestaurantDetails.getLocationServiceFixedFeeCard() != null ? currentRestaurantDetails.getLocationServiceFixedFeeCard() : 0;
            } else {
                vatPercent = currentRestaurantDetails.getPercentVat() != null ? currentRestaurantDetails.getPercentVat() : 0;
                vatFixed = currentRestaurantDetails.getFixedVat() != null ? currentRestaurantDetails.getFixedVat() : 0;
            }
        } else { // other payment types use the cash fees
            if (isTableServiceSelected()) {
                vatPercent = currentRestaurantDetails.getLocationServicePercentFeeCash() != null ? currentRestaurantDetails.getLocationServicePercentFeeCash() : 0;
                vatFixed = currentRestaurantDetails.getLocationServiceFixedFeeCash() != null ? currentRestaurantDetails.getLocationServiceFixedFeeCash() : 0;
            } else {
                vatPercent = currentRestaurantDetails.getPercentVatCash() != null ? currentRestaurantDetails.getPercentVatCash() : 0;
                vatFixed = currentRestaurantDetails.getFixedVatCash() != null ? currentRestaurantDetails.getFixedVatCash() : 0;
            }
        }


        /*
         * Process Fee Calculation
         * = fixed fee + cart total * percentage (ten percent = 10) / 100
         */
        fee = vatFixed + (validTotalPrice * vatPercent / 100.0);
        SectionItem addedItem = new SectionItem();
        addedItem.setName(getString(R.string.Processing_Fee));
        addedItem.setPrice(fee);

        // The fee row cannot be removed from the basket
        SelectedSectionItem product = new SelectedSectionItem(addedItem);
        product.setmCanRemoveFromBasket(false);
        Timber.d("Processing Fee: " + " %s",fee);
        product.setSimplifyToFree(false);
        return product;
    }

    /**
     * Order-insensitive comparison using containsAll in both directions. Two nulls match, and a
     * single null does not. Duplicate counts are not compared, so [a, a, b] matches [a, b].
     */
    private boolean equalsListSelectedOption(List<SelectedItemOption> itemList1, List<SelectedItemOption> itemList2) {
        if (itemList1 == null && itemList2 == null) {
            return true;
        }

        if (itemList1 == null || itemList2 == null) {
            return false;
        }

        if (!itemList1.containsAll(itemList2) || !itemList2.containsAll(itemList1)) {
            return false;
        }

        return true;
    }

    ///////////////////////////////////////////////
    //       Voucher
    ///////////////////////////////////////////////

    private View.OnClickListener onCheckoutHaveVoucher = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // A voucher needs a payment account id, so without one only an alert is shown.
            if(mPaymentModel ==null || mPaymentModel.getPaymentAccountId()==null) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.Alert))
                        .content(R.string.Please_select_a_payment_method_before_adding_a_voucher)
                        .positiveText(getString(R.string.OK))
                        .show();
            }else{
                mBasketPresenter.onApplyVoucherClick();
            }

        }
    };

    /**
     * With no voucher, the voucher group is hidden and the adapter's add-voucher button is shown
     * unless the restaurant explicitly disallows vouchers. Unknown details or a null flag keep the
     * button visible.
     */
    private void updateVoucherView() {

        RestaurantDetails restaurantDetails = mBasketPresenter.getCurrentRestaurantDetails();

        if (mVoucher == null) {
            mVoucherGroup.setVisibility(View.GONE);

            final BasketAdapter adapter = mAdapter;
            if (null != adapter) {
                if (null == restaurantDetails || restaurantDetails.getAllowVouchers() == null) {
                    mAdapter.toggleVoucherButtonVisibility(true);
                } else {
                    adapter.toggleVoucherButtonVisibility(restaurantDetails.getAllowVouchers());
                }
            }
            return;
        }

        mVoucherGroup.setVisibility(View.VISIBLE);

        // Shows the name, followed by the description after a space when there is one.
        mVoucherName.setText(String.format("%s%s", mVoucher.getName(),
                TextUtils.isEmpty(mVoucher.getDescription()) ? "" : " " + mVoucher.getDescription()));

        final NumberFormat formatter = CurrencyUtil.Formatter.priceForCode(isoCurrencyCode);
        // Shown as a minus sign plus the absolute amount, so an amount of -2.5 appears as "- "
        // followed by the formatted 2.5.
        mVoucherPrice.setText(String.format("- %s", formatter.format(
                Math.abs(mVoucher.getAmount().doubleValue())).replaceAll(",", ".")));
    }

    private View.OnClickListener onTipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final FragmentManager fragmentManager = getChildFragmentManager();

            // A dialog already attached under this tag blocks a second one, for example on a
            // double tap.
            Fragment chooseTipDialogFragment = fragmentManager.findFragmentByTag(ChooseTipDialogFragment.Companion.getTAG());
            if (null != chooseTipDialogFragment) {
                return;
            }
            Restaurant restaurant = Basket.getInstance().getRestaurant();

            if (restaurant != null) {

                // Base passed to the tip dialog: validated food plus the delivery, processing-fee
                // and tax rows, without the voucher. For example, food 20, delivery 3, fee 0.75
                // and tax 0 give 23.75.
                double amount = 0.0;
                amount += Calculator.INSTANCE.calculateTotalFoodPrice(Basket.getInstance().getListOfValidatedItems());
                amount += mProductDelivery != null ? mProductDelivery.getSectionItem().getPrice() : 0.0;
                amount += mProductVat != null ? mProductVat.getSectionItem().getPrice() : 0.0;
                amount += mTax != null ? mTax.getSectionItem().getPrice() : 0.0;

                ChooseTipDialogFragment.Companion.newInstance(
                        restaurant.getTipsConfig(),
                        mSelectedTipItem,
                        amount,
                        isoCurrencyCode)
                        .show(getChildFragmentManager(), ChooseTipDialogFragment.Companion.getTAG());
            }
        }
    };

    /**
     * Labels the tip row with its percentage when the item has one and prices it with Calculator.
     * It then collapses the row when no tip applies to the current config, payment account,
     * restaurant and user account.
     */
    private void updateTipsView() {
        if(mTipItemView!=null) {
            if (mSelectedTipItem != null) {

                if (mSelectedTipItem.getPercentage() != null) {
                    mTipText.setText(getString(R.string.Tip_value, PercentUtil.Formatter.get().format(mSelectedTipItem.getPercentage())));
                } else {
                    mTipText.setText(R.string.Tip);
                }

                //setup tip price
                double tipPrice = Calculator.INSTANCE.calculateTipsAmount(
                        AppSettings.getInstance().getAppConfigServerModel(),
                        mPaymentModel,
                        Basket.getInstance().getRestaurant(),
                        AppSettings.getInstance().getUserAccountDetail(),
                        mSelectedTipItem, Basket.getInstance().getListOfValidatedItems(),
                        mProductDelivery != null ? mProductDelivery.getSectionItem().getPrice() : 0.0,
                        mProductVat != null ? mProductVat.getSectionItem().getPrice() : 0.0,
                        mTax != null ? mTax.getSectionItem().getPrice() : 0.0,
                        mVoucher != null ? mVoucher.getAmount().doubleValue() : 0.0
                );

                NumberFormat currencyFormatter = CurrencyUtil.Formatter.priceForCode(isoCurrencyCode);
                mTipPriceText.setText(currencyFormatter.format(tipPrice));
            }
        }
        if (null != mAdapter) {
            boolean isTipCalculated = Calculator.INSTANCE.isTipCalculated(
                    AppSettings.getInstance().getAppConfigServerModel(),
                    mPaymentModel,
                    Basket.getInstance().getRestaurant(),
                    AppSettings.getInstance().getUserAccountDetail()
            );
            // Height 0 hides the row while keeping it inside the adapter.
            final ViewGroup.LayoutParams layoutParams = mTipItemView.getLayoutParams();

            if (isTipCalculated) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = 0;
            }
            mTipItemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Without an account, a cash icon and a prompt to choose one are shown. A BIN selects a brand
     * icon for the listed card types, and other card types leave the previous icon in place.
     * Without a BIN, the icon comes from the account type.
     */
    private void updatePaymentAccountView()  {
        if(mPaymentModel==null) {
            mIcCard.setImageResource(R.drawable.ic_cash);
            mPaymentName.setText(R.string.Select_Payment_Account);
        }
        else{
        mPaymentName.setText(mPaymentModel.getDescription());
        if (!TextUtils.isEmpty(mPaymentModel.getBin())) {
            CardType cardType = CreditCardUtil.findCardType(mPaymentModel.getBin());
            switch (cardType) {
                case VISA:
                case MASTERCARD:
                case DISCOVER:
                case DINERS:
                case JCB:
                case AMEX:
                    mIcCard.setImageResource(cardType.frontResource);
                    break;
            }
        }else{
            String paymentAccountType=mPaymentModel.getPaymentAccountType();
            int res=IconUtil.Companion.getIconBaseOnPaymentAccountType(paymentAccountType);
            mIcCard.setImageResource(res);
        }}
    }

    /**
     * Passes the restaurant's accept flags to the next screen. Without a stored cookie the
     * phone-number screen opens with nextPage 1 instead of the wallet.
     */
    private void changePayment() {
        EventTrackerUtils.logPaymentMethodSelected();
        Bundle extras = new Bundle();
        extras.putBoolean("flagCloseFragment", true);
        extras.putBoolean("acceptCardOrder", acceptCardOrder);
        extras.putBoolean("acceptCashOrder", acceptCashOrder);
        if (AppSettings.getInstance().getCookie().isEmpty()) {
            extras.putInt("nextPage", 1);
            mNavigationHandler.openFragment(UserPhoneNumberFragment.class, true, extras);
        } else {
            mNavigationHandler.openFragment(WalletFragment.class, true, extras);
        }
    }

    private String buildChefNotes() {
        return mChefNotes.getText().toString();
    }

    /**
     * Refreshes slots, then checks in order: payment account, a table chosen for table service,
     * some slot free, and the selected slot free. The presenter gets the submit click only when
     * all checks pass. The slot checks read data already held, because the refresh reply arrives
     * later.
     */
    private void navigateToSubmitScreen() {
        requestPreOrderTimes();

        EventTrackerUtils.logPlaceOrder();

        if (mPaymentModel == null) {
            return;
        }

        IPickupTypeButtonsFragment pickupButtons = pickupTypeButtons();
        if (pickupButtons != null) {
            Integer pickupLocationId = pickupButtons.getPickupLocationId();
            PICKUP_TYPE pickupType = pickupButtons.getPickupType();

            if (pickupType == PICKUP_TYPE.TABLE_SERVICE && pickupLocationId == null) {
                Toast.makeText(getContext(), R.string.Please_select_table, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (preOrderManager.areAllPreOrderSlotsFull()) {
            allSlotsTakenMessage();
            return;
        }

        if (preOrderManager.isSelectedPreOrderTimeFull()) {
            showSelectedTimeNotAvailableMessage();
            return;
        }

        mBasketPresenter.onSubmitOrderClick();
    }

    /**
     * The name is forced only when an account exists, its name is not long enough, and the
     * restaurant requires a customer name.
     */
    private boolean shouldForceUserSetName() {
        AccountDetailServerModel accountDetails = AppSettings.getInstance().getUserAccountDetail();
        boolean should = accountDetails != null && !MiscUtils.isUserNameLongEnough(accountDetails.getCustomerName());
        Restaurant restaurant = Basket.getInstance().getRestaurant();
        should = should && (restaurant != null && restaurant.getRequireCustomerName() != null && restaurant.getRequireCustomerName());

        return should;
    }

    /**
     * A location change rebuilds the order only for pre-order-only baskets, while a reconnect
     * always rebuilds it.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (onlyPreorder) {
            createOrder();
        }
    }

    @Override
    public void onLocationConnectResumed() {
        createOrder();
    }

    @Override
    public void onLocationConnectFailed(LocationSingleton.Error errorCode) {
    }

    @Override
    public void onUpdateProfileFailed(final Throwable error) {
    }

    private void updateRestaurantList() {
        mRestaurantsPresenter.updateRestaurantsList();
    }

    /**
     * The pickup type affects the processing fee, so both the order and the list are rebuilt. A
     * button can also ask to go straight to submission.
     */
    @Override
    public void selectedPickupTypeButton(PICKUP_TYPE type, boolean immediatelyNavigateToSubmitScreen) {
        createOrder();
        updateAdapter();

        if (immediatelyNavigateToSubmitScreen) {
            navigateToSubmitScreen();
        }
    }

    /**
     * Applies the locally stored account and refreshes the total, account view and tip row without
     * creating an order.
     */
    @Override
    public void onLoadPaymentAccountFromLocal(PaymentAccountServerModel paymentAccount) {
        mPaymentModel = paymentAccount;

        updateTotalPrice();
        updatePaymentAccountView();
        updateTipsView();
    }


    /**
     * Skips accounts the restaurant does not accept; a null type counts as card. The first
     * accepted account is taken only if none is set yet, and after that the first default account
     * replaces it and ends the loop. For example, accepted [card A, default cash B] with none set
     * picks A, then B. The result is always saved locally, and createOrder runs only if the choice
     * changed.
     */
    @Override
    public void onLoadPaymentAccountsSuccess(List<? extends PaymentAccountServerModel> paymentAccountServerModels) {
        boolean changed = false;
        for (PaymentAccountServerModel item : paymentAccountServerModels) {
            boolean isCash = item.getPaymentAccountType() != null && item.getPaymentAccountType().contains("CashPaymentAccount");
            if (isCash ? !acceptCashOrder : !acceptCardOrder) {
                continue;
            }

            if(mPaymentModel == null) {
                mPaymentModel = item;
                changed= true;
                continue;
            }

            if (item.getIsDefaultPaymentMethod()) {
                mPaymentModel = item;
                changed = true;
                break;
            }

        }

        mBasketPresenter.savePaymentMethodLocally(mPaymentModel);
        updatePaymentAccountView();
        updateTipsView();
        if (changed) {
            createOrder();
        }

        updateAdapter();
    }

    private PaymentAccountServerModel getStoredPaymentMethod() {
        return mBasketPresenter.retrieveStoredPaymentMethod();
    }


    @Override
    public void onAgeConfirmationAgree() {
        // Refresh account details after the age confirmation
        if(getActivity()!=null) {
            mProfileDetailPresenter.updateProfileDetails(getActivity().getApplicationContext());
        }
    }

    /**
     * A successful profile refresh rebuilds the order.
     */
    @Override
    public void onUpdateProfileSuccess(AccountDetailServerModel accountDetailModel, AppConfigServerModel model) {
        createOrder();
    }

    /**
     * Server errors that ask for a restaurant reload go to onReloadRestaurant. Every other failure
     * is logged as JSON and handled as unrecoverable.
     */
    @Override
    public void onCreateOrderFailed(Throwable error) {
        if (error instanceof ServerError) {
            ResponseServerModel<?> response = ((ServerError) error).getResponse();

            if (response.getReloadRestaurant() != null && response.getReloadRestaurant()) {
                onReloadRestaurant(response.getUserMessage(), response.getCode());
                return;
            }
        }
        Timber.e("CreateOrderFailed => " + new Gson().toJson(error));
        onUnrecoverableError(error);
    }

    @Override
    public void onCreateOrderSuccess(SaveOrderResponseDmServerModel response) {
        btnPlaceOrder.setAlpha(1f);
        mFlagsBottom.setAlpha(1f);
    }

    /**
     * A non-null voucher is stored, and the tip, voucher view and list are recomputed; the total
     * is refreshed either way.
     */
    @Override
    public void onApplyVoucherSuccess(ApplyCodeToOrder voucher) {
        if (voucher != null) {
            mVoucher = voucher;
            initTipItem();
            updateVoucherView();
            updateAdapter();
        }
        updateTotalPrice();
    }

    @Override
    public void closeBasketScreen() {
        onClose();
    }

    /**
     * Refreshes restaurants and closes the slot picker, then may show the failure dialog.
     */
    private void onUnrecoverableError(Throwable error) {
        updateRestaurantList();
        hidePreOrderSlotsPopUpIfShown();
        showOrderNotCreatedPopUpIfNeeded(error);
        Timber.e(error, "unrecoverable error while creating order");
    }

    /**
     * Errors that are not server errors always qualify. A server error qualifies only with a
     * response whose code is not 0. The dialog is skipped when the submit screen was the last one
     * opened.
     */
    private void showOrderNotCreatedPopUpIfNeeded(Throwable e) {

        ResponseServerModel errorResponse = e instanceof ServerError ? ((ServerError)e).getResponse() : null;
        if (!(e instanceof ServerError) || errorResponse != null && errorResponse.getCode() != 0) {
            Timber.i("Last Opened Fragment:%s", mNavigationHandler.getLastOpenedFragmentTag());
            if (!mNavigationHandler.getLastOpenedFragmentTag().startsWith(SubmitOrderFragment.class.getSimpleName()))
                mDialogFailCreateOrder = showUserMessage(getString(R.string.Sorry_the_order_is_not_created), (dialog, which) -> {
                    dialog.dismiss();
                }, false);
        }
    }

    /**
     * Opens voucher entry for this order and passes this fragment as the listener, so
     * onVoucherApply receives the result.
     */
    @Override
    public void addVoucher(int orderId) {
        EventTrackerUtils.logAddVoucher();
        Restaurant restaurant = Basket.getInstance().getRestaurant();
        if (restaurant != null) {
            mNavigationHandler.openFragment(VoucherCodeFragment.newInstance(
                    orderId, mPaymentModel.getPaymentAccountId(), restaurant.getVirtualRestaurantId(), this));
        }
    }

    /**
     * Bundles what the submit screen needs. collectionOrDelivery is 0 for delivery and 1 for
     * collection, and deliveryFee is included only when a delivery row exists. Users whose
     * required name is too short go to the name screen first.
     */
    @Override
    public void submitOrder(int orderId) {
        Bundle extras = new Bundle();
        extras.putString("chefNotes", buildChefNotes());
        extras.putString("arg.iso.currency.code", isoCurrencyCode);
        extras.putInt("paymentId", mPaymentModel.getPaymentAccountId());
        extras.putString("paymentType", mPaymentModel.getPaymentAccountType());
        extras.putInt("orderId", orderId);
        extras.putDouble("totalPrice", mTotalBasketPrice);
        if (mProductDelivery != null && mProductDelivery.getSectionItem() != null) {
            extras.putDouble("deliveryFee", mProductDelivery.getSectionItem().getPrice());
        }
        extras.putInt("collectionOrDelivery", PreferencesUtils.restoreIsDelivery(getActivity()) ? 0 : 1);
        extras.putString("address", new Gson().toJson(mAddress));

        if (shouldForceUserSetName()) {
            mNavigationHandler.openFragment(SetUserNameFragment.class, true, extras);
        } else {
            mRestaurantsPresenter.updateRestaurantsList();
            mNavigationHandler.openFragment(SubmitOrderFragment.class, true, extras);
        }
    }

    /**
     * MENU_UPDATE_CODE gets no dialog here. Any other code shows the server message, and OK
     * returns to the root screen, with the current address when one is set.
     */
    private void onReloadRestaurant(String message, Integer code) {
        if (code != MENU_UPDATE_CODE) {
            mDialogFailCreateOrder = showUserMessage(message, (dialog, which) -> {
                if (mNavigationHandler != null) {
                    DeliveryAddressServerModel address = AppSettings.getInstance().getCurrentAddress();
                    if (address == null) {
                        Workflows.openRootFragment((MainActivity) getActivity());
                    } else {
                        Workflows.openRootWithDeliveryAddress((MainActivity) getActivity(), address);
                    }
                }
                dialog.dismiss();
            }, true);
        }
    }

    @Override
    public void onVoucherApply(ApplyCodeToOrder voucher) {
        mBasketPresenter.setVoucher(voucher);
    }

    /**
     * Marks the tip as the user's own choice so the config no longer overrides it. Picking the
     * same item again does nothing; a new item updates the row, total and order and is saved.
     */
    @Override
    public void onTipItemSelect(RestaurantTipItem item) {
        isUserSelection = true;
        if (!item.equals(mSelectedTipItem)) {
            mSelectedTipItem = item;
            updateTipsView();
            updateTotalPrice();
            createOrder();
            mBasketPresenter.saveRestaurantTipItem(mSelectedTipItem);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_basket;
    }

    /**
     * Replaces the order button and total with the formatted minimum-order title and subtitle.
     */
    @Override
    public void onMinOrderRequired(double minOrderTitle, double minOrderSubTitle) {
        resetPlaceOrderButton();
        final NumberFormat formatter = CurrencyUtil.Formatter.priceForCode(isoCurrencyCode);
        setMinOrderTitle(minOrderTitle, formatter);
        setMinOrderSubTitle(minOrderSubTitle, formatter);
    }

    private void resetPlaceOrderButton() {
        btnPlaceOrder.setVisibility(View.GONE);
        mAllPrice.setVisibility(View.GONE);
    }

    private void setMinOrderSubTitle(double minOrderSubTitle, NumberFormat formatter) {
        minOrderSubTitleTv.setVisibility(View.VISIBLE);
        final String formattedMinOrderSubTitle = getString(R.string.place_order_button_minimum_order_not_met_subtitle,
                formatter.format(minOrderSubTitle));
        minOrderSubTitleTv.setText(formattedMinOrderSubTitle);
    }

    private void setMinOrderTitle(double minOrderTitle, NumberFormat formatter) {
        final String formattedMinOrderTitle = getString(R.string.place_order_button_minimum_order_not_met_title,
                formatter.format(minOrderTitle));
        minOrderTitleTv.setVisibility(View.VISIBLE);
        minOrderTitleTv.setText(formattedMinOrderTitle);
    }

    /**
     * Creates the indefinite snackbar once and shows it at most once per fragment instance, since
     * wasSnackBarShown is never cleared in this class.
     */
    private void showSnackBarAboutMenuUpdate() {
        if (snackbar == null) {
            snackbar = Snackbar.make(mRecyclerView, getString(R.string.changes_in_basket_overlay), Snackbar.LENGTH_INDEFINITE);
            SnackBarHelper.Companion.setupSnackBar(getContext(), snackbar);
        }

        if (!snackbar.isShown() && !wasSnackBarShown) {
            snackbar.show();
            wasSnackBarShown = true;
        }
    }

    /**
     * mCanScroll starts false, so the list does not scroll vertically until setCanScroll(true) is
     * called.
     */
    public class CustomLinearLayoutManager extends LinearLayoutManager {
        private boolean mCanScroll;

        public CustomLinearLayoutManager(Context context) {
            super(context);
        }

        public boolean isCanScroll() {
            return mCanScroll;
        }

        public void setCanScroll(boolean mCanScroll) {
            this.mCanScroll = mCanScroll;
        }

        @Override
        public boolean canScrollVertically() {
            return mCanScroll;
        }
    }

    @Override
    public void onLoadMenuSuccess(Menu menu) {}

    @Override
    public void onNewBrandMenu() {
        showNewMenuPopUpIfNeeded();
    }

    /**
     * Applies the basket's update checks, then rebuilds the order and the list.
     */
    @Override
    public void onValidateChanges() {
        Basket.getInstance().checkForUpdates();
        createOrder();
        initAdapter();
    }

    /**
     * After restaurants reload, refreshes slots and chef notes. A restaurant marked closed with
     * null pre-order times shows the closed alert. Otherwise, a pre-order-only basket at a
     * restaurant with no times gets a non-cancelable alert. In both cases OK closes the screen.
     */
    @Override
    public void onLoadRestaurantsSuccess(List<? extends Restaurant> restaurants) {
        RestaurantDetails restaurantDetails = mBasketPresenter.getCurrentRestaurantDetails();
        requestPreOrderTimes();
        setupChefNotes(restaurantDetails, mSaveBundleState);
        if (restaurantDetails != null
                && restaurantDetails.getOpen() != null
                && !restaurantDetails.getOpen()
                && restaurantDetails.getTimesForPreorderIfConsist() == null) {
            showUserMessage(dialogMessage(getString(R.string.Sorry_This_restaurant_is_currently_closed)), (dialog, which) -> {
                BasketFragment.this.onClose();
                dialog.dismiss();
            }, false);
        } else if ((restaurantDetails != null) &&
                (restaurantDetails.getTimesForPreorderIfConsist() == null || restaurantDetails.getTimesForPreorderIfConsist().size() == 0) &&
                onlyPreorder) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.Alert)
                    .cancelable(false)
                    .autoDismiss(false)
                    .content(dialogMessage(getString(R.string.Sorry_This_restaurant_is_currently_closed)))
                    .positiveText(getActivity().getResources().getString(R.string.OK))
                    .onPositive((dialog, which) -> {
                        BasketFragment.this.onClose();
                        dialog.dismiss();
                    })
                    .show();
        }

    }
}
