/*
 * A payment account as the server lists it: id, type string, bin, description and a default flag.
 * WalletPresenter keeps or drops each account by its type.
 */
package ie.welvitec.welvitec_android.model.net;

public class PaymentAccountServerModel {
    /**
     * Nullable; WalletPresenter.deleteCard sends no request when it is null.
     */
    private Integer paymentAccountId;
    /** e.g. "CashPaymentAccount" or "CardPaymentAccount". */
    private String paymentAccountType;
    private String bin;
    private String description;
    private boolean isDefaultPaymentMethod;

    public Integer getPaymentAccountId() { return paymentAccountId; }
    public String getPaymentAccountType() { return paymentAccountType; }
    public String getBin() { return bin; }
    public String getDescription() { return description; }
    public boolean getIsDefaultPaymentMethod() { return isDefaultPaymentMethod; }
}
