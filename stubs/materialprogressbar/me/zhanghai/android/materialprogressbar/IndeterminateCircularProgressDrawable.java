package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

/** Stand-in for the materialprogressbar library (not served), which material-dialogs links to: a plain colour. */
public class IndeterminateCircularProgressDrawable extends ColorDrawable {
    public IndeterminateCircularProgressDrawable(Context context) {
        // Fixed colour; the library's drawable animates.
        super(0xFF607D8B);
    }
}
