// Stand-in for the Android support library's PermissionChecker: a permission counts as held only
// when it is granted and its app-op (if it has one) is allowed for the app.
package android.support.v4.content;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionChecker {
    public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;
    public static final int PERMISSION_DENIED = PackageManager.PERMISSION_DENIED;
    public static final int PERMISSION_DENIED_APP_OP = PackageManager.PERMISSION_DENIED - 1;

    private PermissionChecker() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return PERMISSION_DENIED;
        }
        // This only checks the op. The support class notes it as a proxy op.
        String op = AppOpsManager.permissionToOp(permission);
        if (op == null) {
            return PERMISSION_GRANTED;
        }
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        if (appOps != null && appOps.unsafeCheckOpNoThrow(op, Process.myUid(), context.getPackageName())
                != AppOpsManager.MODE_ALLOWED) {
            return PERMISSION_DENIED_APP_OP;
        }
        return PERMISSION_GRANTED;
    }
}
