package ie.welvitec.welvitec_android.util

import ie.welvitec.welvitec_android.dao.model.Restaurant
import ie.welvitec.welvitec_android.dao.model.RestaurantDetails
import ie.welvitec.welvitec_android.dao.model.RestaurantTipItem
import ie.welvitec.welvitec_android.fragment.basket.SelectedSectionItem
import ie.welvitec.welvitec_android.model.net.AccountDetailServerModel
import ie.welvitec.welvitec_android.model.net.AppConfigServerModel
import ie.welvitec.welvitec_android.model.net.PaymentAccountServerModel

/** Basket money rules: item prices, taxes and tips. */
object Calculator {

    /** One unit of the item: its price plus the prices of its selected option elements. */
    private fun unitPrice(item: SelectedSectionItem): Double {
        var price = item.sectionItem.price
        // Element ids that getById cannot find add 0, and null option or id lists add nothing.
        item.selectedItemOptions?.forEach { option ->
            option.optionElementIds?.forEach { id -> price += option.getById(id)?.price ?: 0.0 }
        }
        return price
    }

    /**
     * Adds one unitPrice per entry in the list.
     */
    fun calculateTotalFoodPrice(items: List<SelectedSectionItem>): Double = items.sumOf { unitPrice(it) }

    /**
     * taxRate is a percentage and a missing rate counts as 0. For example, a 10.00 unit at 23
     * gives 2.30.
     */
    fun calculateProductTaxAmount(products: List<SelectedSectionItem>): Double =
            products.sumOf { unitPrice(it) * (it.sectionItem.taxRate ?: 0.0) / 100.0 }

    fun calculateTotalTaxDisplayed(items: List<SelectedSectionItem>, details: RestaurantDetails): Double =
            calculateProductTaxAmount(items) + (details.deliveryFeeTaxAmount ?: 0.0)

    /**
     * For example, a 5.00 tip at a 10 rate gives 0.50 tax.
     */
    fun calculateTipTaxAmount(tipAmount: Double, tipTaxRate: Double?): Double = tipAmount * (tipTaxRate ?: 0.0) / 100.0

    /** A fixed tip is taken as it is; a percentage applies to food + delivery + fee + tax + voucher, floored at 0. */
    fun calculateTipsAmountForProducts(item: RestaurantTipItem, products: List<SelectedSectionItem>,
                                       delivery: Double, fee: Double, tax: Double, voucher: Double): Double {
        // A fixed amount takes precedence over any percentage.
        item.fixedAmount?.let { return it }
        // The voucher is added, so a discount passes in negative. The floor keeps the tip from
        // going negative. For example, 10% of (20 + 3 + 1 + 2 - 5) gives 2.10.
        val base = maxOf(0.0, calculateTotalFoodPrice(products) + delivery + fee + tax + voucher)
        return (item.percentage ?: 0.0) / 100.0 * base
    }

    /** A tip applies to a signed-in user (account details and app config loaded) with a payment account,
     *  at a restaurant that offers tip options. */
    fun isTipCalculated(appConfig: AppConfigServerModel?, account: PaymentAccountServerModel?,
                        restaurant: Restaurant?, accountDetail: AccountDetailServerModel?): Boolean =
            appConfig != null && account != null && accountDetail != null &&
                    restaurant?.tipsConfig?.items?.isNotEmpty() == true

    /**
     * Zero when no tip is selected or when isTipCalculated is false.
     */
    fun calculateTipsAmount(appConfig: AppConfigServerModel?, account: PaymentAccountServerModel?,
                            restaurant: Restaurant?, accountDetail: AccountDetailServerModel?,
                            tip: RestaurantTipItem?, items: List<SelectedSectionItem>,
                            delivery: Double, fee: Double, tax: Double, voucher: Double): Double =
            if (tip == null || !isTipCalculated(appConfig, account, restaurant, accountDetail)) 0.0
            else calculateTipsAmountForProducts(tip, items, delivery, fee, tax, voucher)
}
