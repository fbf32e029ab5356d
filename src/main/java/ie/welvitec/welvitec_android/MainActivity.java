/*
 * Drives start-up through three flags shared with the presenter callbacks: loadStartData sets
 * mLoading and clears the two loaded flags, each presenter answer sets its own flag, and
 * openBasketIfLoaded opens BasketFragment once both are set while mLoading still holds. An
 * unauthorized answer clears mLoading and shows the phone-number screen instead. Every screen goes
 * through open, which tags the fragment with its simple class name plus a running counter and
 * keeps mLastTag in step.
 */
package ie.welvitec.welvitec_android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.arellomobile.mvp.MvpDelegate;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.gson.Gson;

import ie.welvitec.welvitec_android.dao.model.Menu;
import ie.welvitec.welvitec_android.dao.model.Restaurant;
import ie.welvitec.welvitec_android.dao.model.RestaurantDetails;
import ie.welvitec.welvitec_android.fragment.BasketFragment;
import ie.welvitec.welvitec_android.fragment.UserPhoneNumberFragment;
import ie.welvitec.welvitec_android.model.AppSettings;
import ie.welvitec.welvitec_android.model.Basket;
import ie.welvitec.welvitec_android.model.data_base.RestaurantDao;
import ie.welvitec.welvitec_android.model.net.AccountDetailServerModel;
import ie.welvitec.welvitec_android.model.net.AppConfigServerModel;
import ie.welvitec.welvitec_android.model.net.DeliveryAddressServerModel;
import ie.welvitec.welvitec_android.presentation.ProfileDetailPresenter;
import ie.welvitec.welvitec_android.presentation.RestaurantsPresenter;
import ie.welvitec.welvitec_android.presentation.view.ProfileDetailMvpView;
import ie.welvitec.welvitec_android.presentation.view.RestaurantsMvpView;

import java.util.List;

import static org.koin.java.KoinJavaComponent.get;

/**
 * The app's one activity: a toolbar over a fragment container. On start it loads the account and
 * the restaurants, then opens the basket screen for the stored basket.
 */
public class MainActivity extends AppCompatActivity implements NavigationHandler, ProfileDetailMvpView, RestaurantsMvpView {

    @InjectPresenter
    ProfileDetailPresenter mProfileDetailPresenter;

    @InjectPresenter
    RestaurantsPresenter mRestaurantsPresenter;

    private MvpDelegate<MainActivity> mMvpDelegate;
    /**
     * Only grows, so each tag is unique; e.g. a BasketFragment opened as the third screen gets the
     * tag BasketFragment3.
     */
    private int mFragmentCounter;
    private String mLastTag = "";
    /**
     * True from loadStartData until the basket opens, onUnauthorized or openRoot; it blocks a
     * second load and stops the basket opening after an unauthorized answer.
     */
    private boolean mLoading;
    private boolean mProfileLoaded;
    private boolean mRestaurantsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FragmentManager fm = getSupportFragmentManager();
        // Runs after each back-stack change and reads the new top fragment, so popping restores
        // the tag of the screen below; no fragment or no tag gives an empty tag.
        fm.addOnBackStackChangedListener(() -> {
            Fragment top = fm.findFragmentById(R.id.fragment_container);
            mLastTag = top == null || top.getTag() == null ? "" : top.getTag();
            getSupportActionBar().setDisplayHomeAsUpEnabled(fm.getBackStackEntryCount() > 0);
            // Back from the sign-in screen opened before the basket: load again.
            if (top == null) {
                loadStartData();
            }
        });
        mMvpDelegate = new MvpDelegate<>(this);
        mMvpDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMvpDelegate.onAttach();
        // Only with an empty container, so returning to a screen already shown does not reload the
        // start data.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            loadStartData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMvpDelegate.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMvpDelegate.onDetach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMvpDelegate.onDetach();
        mMvpDelegate.onDestroyView();
        // On a configuration change the presenters are kept for the recreated activity; only a
        // real finish destroys them.
        if (!isChangingConfigurations()) {
            mMvpDelegate.onDestroy();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void loadStartData() {
        // Ignored while a load is running, so onStart and a back-stack change together start only
        // one load.
        if (mLoading) {
            return;
        }
        mLoading = true;
        mProfileLoaded = false;
        mRestaurantsLoaded = false;
        mProfileDetailPresenter.updateProfileDetails(getApplicationContext());
        mRestaurantsPresenter.updateRestaurantsList();
    }

    /** Opens the basket once both the profile and the restaurants have answered. */
    private void openBasketIfLoaded() {
        // E.g. if the profile answers first, the restaurants flag is still false and this returns;
        // when the restaurants answer, all three hold. Clearing mLoading next means a repeated
        // callback cannot open a second basket.
        if (!mLoading || !mProfileLoaded || !mRestaurantsLoaded) {
            return;
        }
        mLoading = false;
        Bundle args = new Bundle();
        Restaurant restaurant = Basket.getInstance().getRestaurant();
        // With no stored restaurant the basket gets no currency or prices; with a restaurant but
        // no stored details it gets only the currency.
        if (restaurant != null) {
            args.putString("arg.iso.currency.code", restaurant.getIsoCurrency());
            RestaurantDao dao = get(RestaurantDao.class);
            RestaurantDetails details = dao.restaurantDetailsByRestaurant(restaurant);
            if (details != null) {
                args.putDouble(BasketFragment.ARG_MIN_PRICE, details.getMinOrder());
                args.putDouble(BasketFragment.ARG_DELIVERY_PRICE, details.getDeliveryFee());
            }
        }
        DeliveryAddressServerModel address = AppSettings.getInstance().getCurrentAddress();
        if (address != null) {
            args.putString(BasketFragment.ARG_ADDRESS, new Gson().toJson(address));
        }
        openFragment(BasketFragment.class, false, args);
    }

    /** Back to the first screen: the stack is cleared, the data reloaded and the basket reopened. */
    public void openRoot() {
        FragmentManager fm = getSupportFragmentManager();
        // A null name with INCLUSIVE pops every back-stack entry at once; the bottom fragment was
        // never on the stack, so it is removed separately.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment root = fm.findFragmentById(R.id.fragment_container);
        if (root != null) {
            fm.beginTransaction().remove(root).commitNow();
        }
        // Cleared so loadStartData is not skipped because of a load still running; answers still
        // due from that load then count toward this one.
        mLoading = false;
        loadStartData();
    }

    @Override
    public String getLastOpenedFragmentTag() {
        return mLastTag;
    }

    @Override
    public void openFragment(Class<? extends Fragment> cls, boolean addToBackStack, Bundle extras) {
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), cls.getName());
        fragment.setArguments(extras);
        open(fragment, addToBackStack);
    }

    @Override
    public void openFragment(Fragment fragment) {
        open(fragment, true);
    }

    private void open(Fragment fragment, boolean addToBackStack) {
        // The tag is set before the transaction, which commits later, so getLastOpenedFragmentTag
        // names the new screen at once.
        mLastTag = fragment.getClass().getSimpleName() + (++mFragmentCounter);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, mLastTag);
        if (addToBackStack) {
            ft.addToBackStack(mLastTag);
        }
        ft.commit();
    }

    @Override
    public void closeFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // A fragment not on top is removed directly; the top one is popped when there is a stack
        // entry, and with none the activity finishes.
        if (fragment != fm.findFragmentById(R.id.fragment_container)) {
            fm.beginTransaction().remove(fragment).commit();
        } else if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onUpdateProfileSuccess(AccountDetailServerModel accountDetail, AppConfigServerModel appConfig) {
        mProfileLoaded = true;
        openBasketIfLoaded();
    }

    @Override
    public void onUpdateProfileFailed(Throwable error) {
        // A failed profile load still counts as answered, so the basket opens anyway.
        mProfileLoaded = true;
        openBasketIfLoaded();
    }

    @Override
    public void onLoadRestaurantsSuccess(List<? extends Restaurant> restaurants) {
        mRestaurantsLoaded = true;
        openBasketIfLoaded();
    }

    @Override
    public void onLoadMenuSuccess(Menu menu) {
    }

    @Override
    public void onUnauthorized() {
        mLoading = false;
        // Only the prefix is compared because the counter suffix changes on every open; this keeps
        // a second sign-in screen from stacking on the first.
        if (!mLastTag.startsWith(UserPhoneNumberFragment.class.getSimpleName())) {
            openFragment(UserPhoneNumberFragment.class, true, null);
        }
    }
}
