/*
 * Base for the app's screens: subclasses give a layout id and an initActions hook, and this class
 * runs them in order. onCreateView inflates the layout; onViewCreated then binds views with
 * ButterKnife, takes the activity's toolbar, and only after that calls initActions. The
 * MvpDelegate is created lazily and follows the lifecycle: it is created in onCreate, attached on
 * start, detached on stop and on view destruction, saved with the state, and destroyed only when
 * the activity is not just changing configuration. The host, if it is a NavigationHandler, opens
 * and closes screens.
 */
package ie.welvitec.welvitec_android.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.arellomobile.mvp.MvpDelegate;

import ie.welvitec.welvitec_android.NavigationHandler;
import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.model.AppSettings;

/**
 * A screen of the app: inflates its layout, binds its views, gets the host's toolbar and
 * navigation, and drives the Moxy delegate that binds and attaches its presenters.
 */
public abstract class BaseFragment extends Fragment {

    /** Tag of the root view of tool_bar_title: custom title views that screens add to the toolbar. */
    private static final String TITLE_VIEW_TAG = "toolbar_title";

    protected Toolbar mToolbar;
    protected NavigationHandler mNavigationHandler;
    /**
     * Created on first use by getMvpDelegate, so any lifecycle callback may reach it without setup
     * order mattering.
     */
    private MvpDelegate<? extends BaseFragment> mMvpDelegate;

    @LayoutRes
    protected abstract int getLayoutResourceId();

    /**
     * Runs at the end of onViewCreated, after views are bound and the toolbar is set, so
     * subclasses may use both.
     */
    protected abstract void initActions(Bundle savedInstanceState);

    public MvpDelegate getMvpDelegate() {
        if (mMvpDelegate == null) {
            mMvpDelegate = new MvpDelegate<>(this);
        }
        return mMvpDelegate;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stays null when the host is not a NavigationHandler, so each use in this class checks
        // for null first.
        if (context instanceof NavigationHandler) {
            mNavigationHandler = (NavigationHandler) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The toolbar belongs to the activity and so is shared by every screen; initToolbar
        // removes what the previous screen left on it.
        initToolbar(requireActivity().findViewById(R.id.toolbar));
        initActions(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getMvpDelegate().onAttach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        getMvpDelegate().onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        getMvpDelegate().onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches before destroying the view, even when onStop has already detached.
        getMvpDelegate().onDetach();
        getMvpDelegate().onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenters outlive a configuration change only.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            getMvpDelegate().onDestroy();
        }
    }

    /** Takes the host's toolbar, without the title views an earlier screen added to it. */
    public void initToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        removeToolbarTitle();
        mToolbar.setTitle(R.string.app_name);
    }

    /** Clears the toolbar's title; screens then add their own title view. */
    protected void setToolbarTitle() {
        removeToolbarTitle();
        // An empty title keeps the app name from showing beside the screen's own title view.
        mToolbar.setTitle("");
    }

    protected void removeToolbarTitle() {
        if (mToolbar == null) {
            return;
        }
        // Walks from the last child down so that removeViewAt does not shift indexes still to
        // visit: with tagged views at 1 and 2, removing 2 leaves 1 where it was.
        for (int i = mToolbar.getChildCount() - 1; i >= 0; i--) {
            if (TITLE_VIEW_TAG.equals(mToolbar.getChildAt(i).getTag())) {
                mToolbar.removeViewAt(i);
            }
        }
    }

    /** Shows a message with an OK button; onOk (may be null) runs on OK. */
    protected MaterialDialog showUserMessage(String message, MaterialDialog.SingleButtonCallback onOk, boolean cancelable) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(requireActivity())
                .content(message)
                .positiveText(R.string.OK)
                .cancelable(cancelable);
        if (onOk != null) {
            builder.onPositive(onOk);
        }
        return builder.show();
    }

    /** Fills the restaurant-kind placeholders of a message (see AppSettings.convertString). */
    protected String dialogMessage(String message) {
        return AppSettings.getInstance().convertString(message, getString(R.string.restaurant),
                getString(R.string.cafe), getString(R.string.store), "", 0);
    }

    public void onClose() {
        if (mNavigationHandler != null) {
            mNavigationHandler.closeFragment(this);
        }
    }

    protected void TintBackgroundColor(Context context, Drawable background, @ColorRes int color) {
        if (background != null) {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // views sharing the same resource drawable.
            DrawableCompat.setTint(background.mutate(), ContextCompat.getColor(context, color));
        }
    }

    public void onUnauthorized() {
        // Opens sign-in unless the last opened tag already starts with UserPhoneNumberFragment's
        // simple name, so the sign-in screen is not stacked twice.
        if (mNavigationHandler != null && !mNavigationHandler.getLastOpenedFragmentTag()
                .startsWith(UserPhoneNumberFragment.class.getSimpleName())) {
            mNavigationHandler.openFragment(UserPhoneNumberFragment.class, true, null);
        }
    }
}
