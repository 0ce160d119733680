package com.common.vendorutil;

import com.common.thermalimage2.ThermalImageUtil2;

/**
 * Vendor storage of older devices: the thermal module's model and compensation records.
 */
public class VendorUtil {

    /** "model_compensate_0" from vendor records 18 and 19. */
    public static String readVendorStorage() {
        return ThermalImageUtil2.readModuleCompensate(18) + "_" + ThermalImageUtil2.readModuleCompensate(19) + "_0";
    }
}
