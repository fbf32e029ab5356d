package ie.welvitec.welvitec_android;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Opens and closes the app's screens; fragment tags start with the fragment's simple class name. */
public interface NavigationHandler {
    /**
     * Returns "" when nothing is open. Compare by prefix, because tags end in a counter.
     */
    String getLastOpenedFragmentTag();

    void openFragment(Class<? extends Fragment> cls, boolean addToBackStack, Bundle extras);

    void openFragment(Fragment fragment);

    void closeFragment(Fragment fragment);
}
