package ie.welvitec.welvitec_android.util.pickup;

import java.util.EnumSet;
import java.util.Set;

/** The pickup buttons a restaurant offers, from its pickup type codes. */
public enum PICKUP_TYPE_COMBINATION {
    TAKE_OUT_ONLY,
    TABLE_SERVICE_ONLY,
    DINE_IN_AND_TAKE_OUT,
    TABLE_SERVICE_AND_TAKE_OUT;

    /**
     * @param codes      comma-separated {@link PICKUP_TYPE} codes, e.g. "1,3"; unknown codes are ignored
     * @param isPhysical table service needs the restaurant's own tables, so only a physical
     *                   restaurant offers it
     */
    public static PICKUP_TYPE_COMBINATION fromValue(String codes, boolean isPhysical) {
        Set<PICKUP_TYPE> types = EnumSet.noneOf(PICKUP_TYPE.class);
        if (codes != null) {
            // Each part is trimmed, so "1, 3" parses; empty parts and non-numbers are skipped.
            for (String part : codes.split(",")) {
                try {
                    PICKUP_TYPE type = PICKUP_TYPE.fromCode(Integer.parseInt(part.trim()));
                    if (type != null) {
                        types.add(type);
                    }
                } catch (NumberFormatException ignored) {
                    // not a code
                }
            }
        }
        boolean otherThanTable = types.contains(PICKUP_TYPE.TAKE_OUT) || types.contains(PICKUP_TYPE.DINE_IN);
        // For a non-physical restaurant table service is dropped, e.g. "1,3" gives
        // TABLE_SERVICE_AND_TAKE_OUT when physical, else TAKE_OUT_ONLY.
        if (isPhysical && types.contains(PICKUP_TYPE.TABLE_SERVICE)) {
            return otherThanTable ? TABLE_SERVICE_AND_TAKE_OUT : TABLE_SERVICE_ONLY;
        }
        // With no dine-in this is TAKE_OUT_ONLY even when no code was recognised, e.g. for null or
        // "".
        return types.contains(PICKUP_TYPE.DINE_IN) ? DINE_IN_AND_TAKE_OUT : TAKE_OUT_ONLY;
    }
}
