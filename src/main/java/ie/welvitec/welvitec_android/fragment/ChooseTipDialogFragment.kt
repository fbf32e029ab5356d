/*
 * Dialog listing tip options. newInstance stores the config and the current selection as JSON in
 * the arguments, along with the order amount and currency code. onCreateView reads them back and
 * adds one button per option, showing its label and computed amount, and marks the button whose
 * option equals the selection. A click hands the option to the parent fragment, then dismisses the
 * dialog.
 */
package ie.welvitec.welvitec_android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import ie.welvitec.welvitec_android.R
import ie.welvitec.welvitec_android.dao.model.RestaurantTipItem
import ie.welvitec.welvitec_android.dao.model.RestaurantTipsConfig
import ie.welvitec.welvitec_android.util.Calculator
import ie.welvitec.welvitec_android.util.CurrencyUtil
import ie.welvitec.welvitec_android.util.PercentUtil

/** Lists the restaurant's tip options with their amounts; a choice goes to the parent fragment. */
class ChooseTipDialogFragment : DialogFragment() {

    /**
     * The parent fragment of this dialog must implement this; the click handler casts the parent
     * to it.
     */
    interface OnTipItemSelectListener {
        fun onTipItemSelect(item: RestaurantTipItem)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_choose_tip, container, false)
        val options = view.findViewById<LinearLayout>(R.id.tipOptions)!!
        val args = requireArguments()
        val gson = Gson()
        // A null config or selection round-trips through JSON as null; config?.items then adds no
        // buttons.
        val config = gson.fromJson(args.getString(ARG_CONFIG), RestaurantTipsConfig::class.java)
        val selected = gson.fromJson(args.getString(ARG_SELECTED), RestaurantTipItem::class.java)
        // The amount already holds food + delivery + fee + tax.
        val amount = args.getDouble(ARG_AMOUNT)
        val formatter = CurrencyUtil.Formatter.priceForCode(args.getString(ARG_ISO))
        config?.items?.forEach { item ->
            val name = item.percentage?.let { getString(R.string.Tip_value, PercentUtil.Formatter.get().format(it)) }
                    ?: getString(R.string.Tip)
            // The tip is computed from the whole amount, with an empty product list and the three
            // other sums set to 0.
            val price = Calculator.calculateTipsAmountForProducts(item, emptyList(), amount, 0.0, 0.0, 0.0)
            val button = Button(requireContext())
            button.text = getString(R.string.tip_option_row, name, formatter.format(price))
            button.setBackgroundResource(R.drawable.bg_pickup_button)
            // Uses RestaurantTipItem.equals, so the selection matches by percentage and fixed
            // amount even though both objects come from separate JSON reads.
            button.isSelected = item == selected
            button.setOnClickListener {
                (parentFragment as OnTipItemSelectListener).onTipItemSelect(item)
                dismiss()
            }
            options.addView(button, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return view
    }

    companion object {
        val TAG: String = ChooseTipDialogFragment::class.java.simpleName
        private const val ARG_CONFIG = "tipsConfig"
        private const val ARG_SELECTED = "selected"
        private const val ARG_AMOUNT = "amount"
        private const val ARG_ISO = "isoCurrencyCode"

        /**
         * Keeping JSON strings in the Bundle lets the arguments be saved and restored along with
         * the fragment.
         */
        fun newInstance(tipsConfig: RestaurantTipsConfig?, selected: RestaurantTipItem?, amount: Double,
                        isoCurrencyCode: String?): ChooseTipDialogFragment {
            val gson = Gson()
            return ChooseTipDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CONFIG, gson.toJson(tipsConfig))
                    putString(ARG_SELECTED, gson.toJson(selected))
                    putDouble(ARG_AMOUNT, amount)
                    putString(ARG_ISO, isoCurrencyCode)
                }
            }
        }
    }
}
