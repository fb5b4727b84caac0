/*
 * Runtime-permission helpers that accept an Activity, a support Fragment or a platform Fragment as
 * the host. requestPermissions shows a rationale Snackbar first when the platform asks for one,
 * and otherwise asks for the permissions at once. hasPermissions checks grants, and
 * anyPermanentlyDenied with showSettingsSnackbar lead the user to the app's settings page. The
 * private helpers dispatch on the host's type, and checkHost rejects any other host type.
 */
package com.evtebex.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

public class PermissionUtil {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Activity getActivity(Object host) {
        if (host instanceof Activity) {
            return (Activity) host;
        } else if (host instanceof Fragment) {
            return ((Fragment) host).getActivity();
        } else if (host instanceof android.app.Fragment) {
            return ((android.app.Fragment) host).getActivity();
        }
        return null;
    }

    private static void requestWithRationale(final Object host, String rationale,
                                             @StringRes int positiveButton, final int requestCode, final String... perms) {
        checkHost(host);

        // The || stops querying after the first permission that needs a rationale, and one such
        // permission is enough to show the Snackbar.
        boolean shouldShowRationale = false;
        for (String perm : perms) {
            shouldShowRationale = shouldShowRationale || shouldShowRationale(host, perm);
        }

        if (shouldShowRationale) {
            Activity activity = getActivity(host);
            // With no activity, no Snackbar is shown and no permission request is made either.
            if (activity != null)
                Snackbar.make(activity.findViewById(android.R.id.content), rationale, Snackbar.LENGTH_LONG)
                        .setAction(positiveButton, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The request is made only if the user taps the action button. A
                                // Snackbar that times out leaves the permissions unrequested.
                                requestPermissionsFrom(host, perms, requestCode);
                            }
                        })
                        .show();
        } else {
            requestPermissionsFrom(host, perms, requestCode);
        }
    }

    /**
     * Always labels the rationale action with the platform's OK string.
     */
    public static void requestPermissions(@NonNull Object host, @NonNull String rationale,
                                           int requestCode, @NonNull String... perms) {
        requestWithRationale(host, rationale, android.R.string.ok, requestCode, perms);
    }

    public static void showSettingsSnackbar(@NonNull final Object host, @NonNull String rationale,
                                            @NonNull String setting, final int requestCode) {
        checkHost(host);
        final Activity activity = getActivity(host);
        // Shows nothing when the host resolves to no activity.
        if (activity != null)
            Snackbar.make(activity.findViewById(android.R.id.content), rationale, Snackbar.LENGTH_SHORT)
                    .setAction(setting, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens this app's details page in system settings. The requestCode is
                            // passed through so that the host's activity-result callback can
                            // recognise the return.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            startForResult(host, intent, requestCode);
                        }
                    })
                    .show();
    }

    public static boolean hasPermissions(Context context, @NonNull String... perms) {
        // Before API 23, permissions are granted at install time, so this always returns true
        // there. An empty perms array also returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : perms) {
                boolean hasPerm = (ContextCompat.checkSelfPermission(context, perm) ==
                        PackageManager.PERMISSION_GRANTED);
                if (!hasPerm) {
                    return false;
                }
            }
            return true;
        }

        return true;
    }

    /**
     * Counts a permission as permanently denied whenever the platform says no rationale should be
     * shown. A host of any other type always counts as denied, because shouldShowRationale returns
     * false for it.
     */
    private static boolean isPermanentlyDenied(Object host, @NonNull String perm) {
        return !shouldShowRationale(host, perm);
    }

    /**
     * Returns on the first match, and an empty array gives false.
     */
    public static boolean anyPermanentlyDenied(Object host, @NonNull String... permissions) {
        for (String permission : permissions) {
            if (isPermanentlyDenied(host, permission)) {
                return true;
            }
        }
        return false;
    }

    private static void checkHost(Object host) {
        if (host instanceof Activity || host instanceof Fragment) {
            return;
        }

        // A platform Fragment is accepted only on API 23 or higher, where its permission methods
        // exist. On lower versions it throws.
        if (host instanceof android.app.Fragment && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        } else if (host instanceof android.app.Fragment) {
            throw new IllegalArgumentException("Target SDK needs to be greater than 23 if caller is android.app.Fragment");
        }

        throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void startForResult(@NonNull Object host, Intent intent, int requestCode) {
        // A host of any other type starts nothing, silently.
        if (host instanceof Activity) {
            ((Activity) host).startActivityForResult(intent, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).startActivityForResult(intent, requestCode);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment) host).startActivityForResult(intent, requestCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissionsFrom(@NonNull Object host, String[] perms, int requestCode) {
        // Checked again here because the Snackbar's click listener reaches this method without
        // passing through requestWithRationale.
        checkHost(host);
        if (host instanceof Activity)
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        else if (host instanceof Fragment)
            ((Fragment) host).requestPermissions(perms, requestCode);
        else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment) host).requestPermissions(perms, requestCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean shouldShowRationale(Object host, @NonNull String perm) {
        if (host instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) host, perm);
        } else if (host instanceof Fragment) {
            return ((Fragment) host).shouldShowRequestPermissionRationale(perm);
        } else if (host instanceof android.app.Fragment) {
            return ((android.app.Fragment) host).shouldShowRequestPermissionRationale(perm);
        }

        // Any other host type never asks for a rationale.
        return false;
    }

}
