/*
 * Drives the basket screen: it checks the stored menu against the server's current menu version,
 * loads payment accounts from preferences or the server, enforces the restaurant's minimum order,
 * builds and sends the order request, and then applies a voucher to the new order. Results reach
 * the view only through viewState callbacks. Two pieces of state are shared across calls. mOrderId
 * stays 0 until an order is created, and the voucher and submit clicks do nothing before that.
 * disposable holds the pending create-order request, and each new createOrder call cancels it
 * first.
 */
package ie.welvitec.welvitec_android.presentation

import com.arellomobile.mvp.InjectViewState
import com.google.gson.Gson

import ie.welvitec.welvitec_android.dao.model.Menu
import ie.welvitec.welvitec_android.dao.model.Restaurant
import ie.welvitec.welvitec_android.dao.model.RestaurantDetails
import ie.welvitec.welvitec_android.dao.model.RestaurantTipItem
import ie.welvitec.welvitec_android.fragment.basket.SelectedSectionItem
import ie.welvitec.welvitec_android.fragment.menu.CurrentMenuVersion
import ie.welvitec.welvitec_android.model.Basket
import ie.welvitec.welvitec_android.model.ServerError
import ie.welvitec.welvitec_android.model.data_base.RestaurantDao
import ie.welvitec.welvitec_android.model.net.ApplyCodeToOrder
import ie.welvitec.welvitec_android.model.net.CoordinatesServerModel
import ie.welvitec.welvitec_android.model.net.OrderItemDmServerModel
import ie.welvitec.welvitec_android.model.net.PaymentAccountServerModel
import ie.welvitec.welvitec_android.model.net.ResponseServerModel
import ie.welvitec.welvitec_android.model.net.SaveOrderResponseDmServerModel
import ie.welvitec.welvitec_android.model.net.menu.MenuServerModel
import ie.welvitec.welvitec_android.model.request.RequestOrderServerModel
import ie.welvitec.welvitec_android.presentation.view.BasketMvpView
import ie.welvitec.welvitec_android.presentation.view.`BasketMvpView$$State`
import ie.welvitec.welvitec_android.service.db.greendao.MenuDBService
import ie.welvitec.welvitec_android.service.rest.AccountRestServiceRx
import ie.welvitec.welvitec_android.service.rest.OrderRestServiceRx
import ie.welvitec.welvitec_android.service.rest.PaymentRestServiceRx
import ie.welvitec.welvitec_android.service.rest.RestaurantRestServiceRx
import ie.welvitec.welvitec_android.util.Calculator
import ie.welvitec.welvitec_android.util.MenuHelper

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.ArrayList
import java.util.HashSet

import org.koin.core.component.inject

import timber.log.Timber

/**
 * View commands go through the named generated state class rather than straight to the view.
 */
@InjectViewState(value = `BasketMvpView$$State`::class)
class BasketPresenter : BasePresenter<BasketMvpView>() {
    /**
     * Koin resolves these dependencies lazily, on first access, not when the presenter is built.
     */
    private val mPaymentAccountRestService: PaymentRestServiceRx by inject()
    private val mAccountRestService: AccountRestServiceRx by inject()
    private val mOrderRestServiceRx: OrderRestServiceRx by inject()
    private val restaurantDao: RestaurantDao by inject()

    private val mMenuDbService: MenuDBService by inject()
    private val mRestaurantRestService: RestaurantRestServiceRx by inject()
    /**
     * Only the create-order request is stored here, so it is the only one cancelPreviousRequest
     * can stop; every other request runs to completion.
     */
    private var disposable: Disposable? = null
    private val gson: Gson by inject()
    /**
     * Stays 0 until createOrderApiRequest gets a successful response, so 0 means no order exists
     * yet.
     */
    private var mOrderId: Int = 0

    /**
     * Does nothing until an order id exists.
     */
    fun onApplyVoucherClick() {
        if (mOrderId != 0) {
            viewState.addVoucher(mOrderId)
        }
    }

    fun onSubmitOrderClick() {
        if (mOrderId != 0) {
            viewState.submitOrder(mOrderId)
        }
    }

    /**
     * When set, applyVoucher sends this code's name to the server; when null, the voucher is read
     * from the create-order response instead.
     */
    var voucher: ApplyCodeToOrder? = null

    /**
     * Does nothing when no restaurant details are stored. If the server's menu id differs from the
     * basket's menu, the view is told the brand menu changed. If the menu is the same but the
     * stored version guid differs, the menu is fetched again. Failures are only logged.
     */
    fun requestCurrentMenuVersionGuid() {
        getCurrentRestaurantDetails()?.let {
            rxExecutor
                .execute(mOrderRestServiceRx.getCurrentMenuVersionGuid(it.physicalRestaurantId),
                    Consumer<ResponseServerModel<CurrentMenuVersion>> { model ->
                        if (model.isSuccess && model.data != null) {
                            val basket = basket
                            if (!basket.isTheSameMenu(model.data.menuId)) {
                                viewState.onNewBrandMenu()
                            } else if (mMenuDbService.getMenuVersion(basket.restaurant?.menuId)
                                            != model.data.versionGuid) {
                                // Throws if the basket has no restaurant at this point.
                                getRestaurantMenuFromServer(basket.restaurant!!)
                            }
                        }
                    }, Consumer { e ->
                    Timber.e("Getting current version guid: " + e.message)
                }
                )
        }
    }

    private fun getRestaurantMenuFromServer(restaurant: Restaurant) {
        // The request uses the restaurant's own menuId and versionGuid, not the guid just returned
        // by the version check.
        rxExecutor.execute(mRestaurantRestService.getMenu(restaurant.menuId, restaurant.versionGuid),
                Consumer<ResponseServerModel<MenuServerModel>> { model ->
                    if (model.isSuccess) {
                        // The view is asked to revalidate only after the new menu has been written
                        // locally.
                        saveMenu(model.data)

                        viewState.onValidateChanges()
                    }
                }, Consumer { e -> Timber.e("Error getting menu" + e.message) }
        )
    }

    /**
     * Deletes any stored menu with the same id, with its relations, before MenuHelper writes the
     * server copy, so only the server's version of that menu remains.
     */
    private fun saveMenu(menu: MenuServerModel) {
        val databaseMenu = mMenuDbService.readWithRelationsByMenuId(menu.id)
        if (databaseMenu != null) {
            mMenuDbService.delete(databaseMenu)
        }
        MenuHelper.saveServerMenu(menu)
    }

    /**
     * A stored payment method takes priority and no request is made. Without one, the server list
     * is requested, and on error it is tried exactly once more through reCallPaymentAccounts.
     */
    fun getPaymentAccounts() {
        val allLocalPayments = retrieveStoredPaymentMethod()

        if (allLocalPayments != null) {
            viewState.onLoadPaymentAccountFromLocal(allLocalPayments)
        } else {
            rxExecutor
                    .execute(mPaymentAccountRestService.paymentAccounts,
                            Consumer { model ->
                                if (model.isSuccess && model.data != null) {
                                    viewState.onLoadPaymentAccountsSuccess(model.data)
                                }
                            }, Consumer { reCallPaymentAccounts() })
        }
    }

    /**
     * Second and final attempt: on error it logs and passes the error to isUnauthorized, with no
     * further retry.
     */
    private fun reCallPaymentAccounts() {
        rxExecutor.execute(
                mPaymentAccountRestService.paymentAccounts,
                Consumer { model ->
                    if (model.isSuccess && model.data != null) {
                        viewState.onLoadPaymentAccountsSuccess(model.data)
                    }
                },
                Consumer { e ->
                    Timber.w(e, "It couldn't get payment methods (/Payment/PaymentAccounts)")
                    isUnauthorized(e)
                }
        )
    }

    /**
     * The filter drops unsuccessful responses, so onAgeConfirmationAgree fires only on success;
     * errors go to isUnauthorized.
     */
    fun ageConfirmationForAlcoholOrdersAgree() {
        rxExecutor
                .execute(mAccountRestService
                        .agreeOldEnoughToHaveAlcohol("")
                        .filter { it.isSuccess },
                        Consumer { viewState.onAgeConfirmationAgree() },
                        Consumer { e -> isUnauthorized(e) })
    }

    /**
     * Only when the basket's restaurant uses this menu id are the basket items removed and the
     * screen closed; other menus leave the basket untouched.
     */
    fun checkMenuUpdate(menu: Menu) {
        if (MenuHelper.isTheSameMenu(basket.restaurant, menu.id)) {
            basket.onRemoveItemsFromBasket()
            viewState.closeBasketScreen()
        }
    }

    /**
     * A minimum of 0.0 disables the check. Example: minimum 15.0 and food total 12.5 give a
     * shortfall of 2.5 sent to the view. Because price is below the minimum here, the shortfall is
     * already positive.
     */
    fun checkMinOrder(minimumOrder: Double) {
        val orderedItems = basket.listOfValidatedItems
        val price = Calculator.calculateTotalFoodPrice(orderedItems)

        if (minimumOrder != 0.0 && price < minimumOrder) {
            val nextPrice = minimumOrder - price
            viewState.onMinOrderRequired(minimumOrder, Math.abs(nextPrice))
        }
    }

    /**
     * Checkout inputs gathered by the screen, passed whole into createOrder and copied into the
     * request by buildOrderServerModel.
     */
    data class OrderBasketData(
            val coordinatesServerModel: CoordinatesServerModel?,
            val deliveryLocationId: Int,
            val paymentAccount: PaymentAccountServerModel?,
            val pickupLocationType: Int?,
            val pickupLocationId: Int?,
            val currentPreOrderKey: String?,
            val tipAmount: Double,
            val restaurantDetails: RestaurantDetails)

    /**
     * Cancels any pending create-order request, then validates the order. Example: minOrder 10.0
     * and total 8.0 fail the check and report a shortfall of 2.0. An empty basket with minOrder
     * 0.0 fails the check and shows nothing.
     */
    fun createOrder(orderBasketData: OrderBasketData) {
        cancelPreviousRequest()

        val restaurant = basket.restaurant
        val paymentAccountId = orderBasketData.paymentAccount?.paymentAccountId

        val orderedItems = basket.listOfValidatedItems
        val totalPrice = Calculator.calculateTotalFoodPrice(orderedItems)
        val minOrder = orderBasketData.restaurantDetails.minOrder

        /**
         * With minOrder 0.0 any total passes, so only an empty item list can fail the check.
         */
        if (isValidOrder(orderedItems, minOrder <= totalPrice)) {
            disposable = createOrderApiRequest(orderedItems, orderBasketData, restaurant, paymentAccountId)
        } else if (minOrder != 0.0) {
            val nextPrice = minOrder - totalPrice
            viewState.onMinOrderRequired(minOrder, nextPrice)
        }
    }

    /**
     * The request body is built inside Observable.create, so the item mapping runs on
     * subscription, inside the same chain as the network call. A non-success response becomes a
     * ServerError. A thrown error reaches the view only when isUnauthorized returns false.
     */
    private fun createOrderApiRequest(
            itemsToOrder: List<SelectedSectionItem>,
            orderBasketData: OrderBasketData,
            restaurant: Restaurant?,
            paymentAccountId: Int?
    ): Disposable {
        return rxExecutor
                .execute(Observable.create(
                        ObservableOnSubscribe<RequestOrderServerModel> { e ->
                            val userOrderItems = getUserOrderItems(itemsToOrder)
                            e.onNext(buildOrderServerModel(orderBasketData, userOrderItems, restaurant, paymentAccountId))
                            e.onComplete()
                        })
                        .flatMap { order -> mOrderRestServiceRx.createOrder(order) },
                        Consumer { model: ResponseServerModel<SaveOrderResponseDmServerModel> ->
                            if (model.isSuccess) {
                                val orderResponseServerModel = model.data
                                mOrderId = orderResponseServerModel.orderId
                                // The voucher request is asynchronous, so its callback arrives
                                // after onCreateOrderSuccess even though it is started first.
                                applyVoucher(orderResponseServerModel, paymentAccountId)
                                viewState.onCreateOrderSuccess(orderResponseServerModel)
                            } else {
                                viewState.onCreateOrderFailed(ServerError(model))
                            }
                        },
                        Consumer { e ->
                            Timber.w(e, "It couldn't create order (/Order/Order)")
                            if (!isUnauthorized(e)) viewState.onCreateOrderFailed(e)
                        })
    }

    /**
     * Tax fields are filled only when displayTax is exactly true; null counts as false. Example:
     * product tax 1.20, tip tax 0.30 and delivery fee tax 0.50 give a totalTax of 2.00.
     */
    private fun buildOrderServerModel(
            orderBasketData: OrderBasketData,
            userOrderItems: ArrayList<OrderItemDmServerModel>,
            restaurant: Restaurant?,
            paymentAccountId: Int?
    ): RequestOrderServerModel {
        val requestOrderServerModel = RequestOrderServerModel()
        requestOrderServerModel.tipAmount = orderBasketData.tipAmount

        requestOrderServerModel.setOrderVm(userOrderItems)
        requestOrderServerModel.deliveryLocationId = orderBasketData.deliveryLocationId
        requestOrderServerModel.deliveryType = getDeliveryType(restaurant)
        requestOrderServerModel.paymentAccountId = paymentAccountId
        requestOrderServerModel.userLocation = orderBasketData.coordinatesServerModel

        restaurant?.let {
            requestOrderServerModel.physicalRestaurantId = it.physicalRestaurantId
            requestOrderServerModel.virtualRestaurantId = it.virtualRestaurantId
        }

        requestOrderServerModel.requestedDeliveryOrPickupTimeUtc = orderBasketData.currentPreOrderKey
        requestOrderServerModel.pickupLocationType = orderBasketData.pickupLocationType
        requestOrderServerModel.pickupLocationId = orderBasketData.pickupLocationId

        if (orderBasketData.restaurantDetails.displayTax == true) {
            val basket = Basket.getInstance()
            // Product tax is computed from the Basket singleton's products, not from the validated
            // items passed to createOrder.
            val products = basket.getProducts()

            val totalProductsTax = Calculator.calculateProductTaxAmount(products)

            val totalTipTax = Calculator.calculateTipTaxAmount(orderBasketData.tipAmount,
                    orderBasketData.restaurantDetails.tipTaxRate)


            // A missing delivery fee tax counts as 0.0, so the total stays defined.
            val totalDeliveryFee = orderBasketData.restaurantDetails.deliveryFeeTaxAmount ?: 0.0

            val totalTax = totalProductsTax + totalTipTax + totalDeliveryFee

            requestOrderServerModel.foodTaxAmount = totalProductsTax
            requestOrderServerModel.tipTaxAmount = totalTipTax
            requestOrderServerModel.deliveryTaxAmount = totalDeliveryFee
            requestOrderServerModel.totalTax = totalTax
        }

        return requestOrderServerModel
    }

    private fun isValidOrder(
            sectionItems: List<SelectedSectionItem>,
            hasValidTotalPrice: Boolean
    ) = sectionItems.isNotEmpty() && hasValidTotalPrice

    /**
     * Returns 1 for a pickup restaurant and 0 otherwise, including when the restaurant is null.
     */
    private fun getDeliveryType(restaurant: Restaurant?): Int {
        return if (restaurant != null && restaurant.isPickupType) {
            1
        } else {
            0
        }
    }

    /**
     * Each selected item becomes one order item whose option ids are the flattened element ids of
     * all its option sets. Example: sets [3, 5] and [5] give [3, 5, 5]; the set size 2 differs
     * from 3, so duplicates are flagged. Duplicates are kept in the request and only logged.
     */
    private fun getUserOrderItems(sectionItems: List<SelectedSectionItem>): ArrayList<OrderItemDmServerModel> {
        var hasDuplicates = false
        val result = ArrayList<OrderItemDmServerModel>()
        for (selectedSectionItem in sectionItems) {
            val orderItem = OrderItemDmServerModel()
            // Throws if the section item id is null; toInt truncates the value.
            orderItem.menuItemId = selectedSectionItem.sectionItem.id!!.toInt()

            val elementsIds = ArrayList<Int>()

            for (selectedItemOptions in selectedSectionItem.selectedItemOptions) {
                elementsIds.addAll(selectedItemOptions.getOptionElementsIds())
            }

            if (HashSet(elementsIds).size != elementsIds.size) {
                hasDuplicates = true
            }

            orderItem.menuItemOptionSetItemIds = elementsIds
            result.add(orderItem)
        }

        if (hasDuplicates) {
            Timber.w("MenuItemOptionSetItemIds has Duplicates")
            Timber.e("MenuItemOptionSetItemIds has Duplicates")
        }

        return result
    }

    /**
     * Looks up details for the Basket singleton's restaurant; the result is null when the DAO
     * finds none.
     */
    fun getCurrentRestaurantDetails(): RestaurantDetails? {
        val basket = Basket.getInstance()
        return restaurantDao.restaurantDetailsByRestaurant(basket.restaurant)
    }

    /**
     * Does nothing without a payment account. With a voucher code set, the view gets the first
     * returned item, or null on error. Otherwise it gets the first voucher basket item from the
     * order response, or null.
     */
    private fun applyVoucher(order: SaveOrderResponseDmServerModel, paymentAccountId: Int?) {
        if (paymentAccountId != null) {
            voucher?.let {
                rxExecutor.execute(mOrderRestServiceRx.applyVoucherCodeToOrder(order.orderId, it.name, paymentAccountId, ""),
                        Consumer { model ->
                            viewState.onApplyVoucherSuccess(model.data?.firstOrNull())
                        }, Consumer { viewState.onApplyVoucherSuccess(null) })

            } ?: run {
                viewState.onApplyVoucherSuccess(order.voucherBasketItems?.firstOrNull())
            }
        }
    }

    /**
     * Stored through preferences with Gson serialization; retrieveStoredRestaurantTipItem reads it
     * back the same way.
     */
    fun saveRestaurantTipItem(tipItem: RestaurantTipItem?) {
        preferences.saveRestaurantTipItem(tipItem, gson)
    }

    fun retrieveStoredRestaurantTipItem() =
            preferences.retrieveRestaurantTipItem(gson)

    fun retrieveStoredPaymentMethod() =
            preferences.retrievePaymentMethod(gson)

    /**
     * A null item is ignored, so any previously stored method stays.
     */
    fun savePaymentMethodLocally(item: PaymentAccountServerModel?) {
        item?.let {
            preferences.savePaymentMethod(it, gson)
        }
    }

    /**
     * Setting the field to null after dispose makes repeated calls harmless.
     */
    private fun cancelPreviousRequest() {
        disposable?.dispose()
        disposable = null
    }

}
