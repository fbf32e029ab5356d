/*
 * A latitude and longitude pair, fixed at construction, that an order request sends as the user's
 * location.
 */
package ie.welvitec.welvitec_android.model.net;

public class CoordinatesServerModel {
    private double latitude;
    private double longitude;

    public CoordinatesServerModel(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
