/*
 * Calls getInstance on ten database helpers with the same context and discards each result.
 * Whatever those calls set up therefore happens here, in the listed order, instead of on first use
 * elsewhere.
 */
package com.syrivan.skitudelibrary.Helpers;

import android.content.Context;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperFavResorts;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperPoisNotification;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexGeophotos;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperStrings;

public class DatabaseInstantiatorHelper {

    /**
     * Nothing is returned, so callers reach a helper later through its own getInstance.
     */
    public static void createDatabaseInstances(Context context){
        DataBaseHelperFavResorts.getInstance(context);
        DataBaseHelperBratadexTracking.getInstance(context);
        DataBaseHelperBratadexGeophotos.getInstance(context);
        DataBaseHelperBratadexFF.getInstance(context);
        DataBaseHelperPoisNotification.getInstance(context);
        DataBaseHelperBratadexRTDATA.getInstance(context);
        DataBaseHelperAppData.getInstance(context);
        DataBaseHelperStrings.getInstance(context);
        DataBaseHelperBratadexPois_Dynamic.getInstance(context);
        // DataBaseHelperBratadexData comes last; ChangeResortTask later uses it together with the
        // RTDATA and Pois_Dynamic helpers.
        DataBaseHelperBratadexData.getInstance(context);
    }
}
