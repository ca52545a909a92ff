/*
 * Treats the device as an emulator when Build.PRODUCT starts with "sdk_"; a null PRODUCT raises
 * the caught exception and also counts as an emulator.
 */
package garradex.buslogic.utils;

import android.os.Build;

public class DeviceUtils {

    public static boolean isEmulator()
    {
        boolean isEmulator = false;
        try
        {

            if( Build.PRODUCT.startsWith("sdk_") ) {
                isEmulator = true;
            }
        } // end try
        catch (NullPointerException npe)
        {
            isEmulator = true;
        }

        return isEmulator;
    }
}
