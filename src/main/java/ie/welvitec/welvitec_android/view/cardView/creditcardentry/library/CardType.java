/*
 * Lists the card networks findCardType can return, each with its card-face drawable; INVALID
 * carries the unknown-card image for numbers that match no network.
 */
package ie.welvitec.welvitec_android.view.cardView.creditcardentry.library;

import ie.welvitec.welvitec_android.R;

public enum CardType {
    VISA(R.drawable.card_visa),
    MASTERCARD(R.drawable.card_mastercard),
    DISCOVER(R.drawable.card_discover),
    DINERS(R.drawable.card_diners),
    JCB(R.drawable.card_jcb),
    AMEX(R.drawable.card_amex),
    INVALID(R.drawable.card_unknown);

    public final int frontResource;

    CardType(int frontResource) {
        this.frontResource = frontResource;
    }
}
