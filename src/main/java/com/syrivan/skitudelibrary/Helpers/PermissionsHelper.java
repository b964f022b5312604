/*
 * Reports whether a named runtime permission is granted, choosing the permission check by platform
 * version.
 */
package com.syrivan.skitudelibrary.Helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

public class PermissionsHelper {

    public static boolean checkPermission(String prmPermission, Context prmContext){

        Boolean hasPermission = false;

        // From API 23 permissions are granted at runtime; older versions use PermissionChecker,
        // which also reflects app-op restrictions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(prmContext, prmPermission)
                    == PackageManager.PERMISSION_GRANTED) {

                hasPermission = true;
            }

        }else{

            if (PermissionChecker.checkSelfPermission(prmContext, prmPermission) == PackageManager.PERMISSION_GRANTED){

                hasPermission = true;
            }
        }

        return hasPermission;
    }
}
