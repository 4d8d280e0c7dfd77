/*
 * Static entry points for listing, saving and removing generosity items. Each method gets the
 * shared APMServicesImpl singleton and passes its arguments and listener through unchanged, so any
 * connection check, request and callback handling is left to that instance.
 */
package com.evrara.apmservices.sdk.generosity;

import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.sdk.APMServicesImpl;

public class APMServicesGenerosity {
    public static void generosityList(String classId, APMGenerosityListListener listener) {
        APMServicesImpl.getInstance()
               .listGenerosity(classId, listener);
    }

    public static void generositySave(APMGenerosity generosity, int value, int frequency, int ceiling, APMGenerositySaveListener listener) {
        APMServicesImpl.getInstance()
               .saveGenerosity(generosity, value, frequency, ceiling, listener);
    }

    public static void generosityRemove(APMGenerosity generosity, APMGenerosityRemoveListener listener) {
        APMServicesImpl.getInstance()
               .removeGenerosity(generosity, listener);
    }
}
