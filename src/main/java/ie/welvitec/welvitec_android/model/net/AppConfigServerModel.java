/*
 * Server app configuration; holds only a read-only GDPR-compliance flag.
 */
package ie.welvitec.welvitec_android.model.net;

public class AppConfigServerModel {
    private boolean gdprCompliance;

    public boolean isGDPRCompliance() { return gdprCompliance; }
}
