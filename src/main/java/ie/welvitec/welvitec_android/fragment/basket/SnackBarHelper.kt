package ie.welvitec.welvitec_android.fragment.basket

import android.content.Context
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import ie.welvitec.welvitec_android.R

/** Makes the basket's notice snackbar readable in full and dismissable with OK. */
class SnackBarHelper {
    companion object {
        fun setupSnackBar(context: Context?, snackbar: Snackbar) {
            // Applied even without a context. Five lines let longer notices show in full.
            snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.maxLines = 5
            // With no context there is no OK action; the snackbar just times out.
            context ?: return
            snackbar.setAction(context.getString(R.string.OK)) { snackbar.dismiss() }
        }
    }
}
