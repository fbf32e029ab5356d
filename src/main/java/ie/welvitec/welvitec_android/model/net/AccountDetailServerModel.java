/*
 * Gson target for account details; field names must match the JSON keys as written, so the nested
 * type keeps PascalCase names.
 */
package ie.welvitec.welvitec_android.model.net;

public class AccountDetailServerModel {
    /** The server's age-confirmation prompt for alcohol orders (PascalCase keys). */
    public static class AgeConfirmationData {
        public boolean DisplayConfirmationPrompt;
        public String MessageText;
        public String ConfirmButtonText;
        public String DenyButtonText;
    }

    private String customerName;
    /**
     * Null when the reply has no such object.
     */
    private AgeConfirmationData requireAgeConfirmationForAlcoholOrdersData;

    public String getCustomerName() { return customerName; }
    public AgeConfirmationData getRequireAgeConfirmationForAlcoholOrdersData() { return requireAgeConfirmationForAlcoholOrdersData; }
}
