/*
 * Collects permissions through chained permission() calls, then request() checks each one against
 * the activity. When all are held, the callback fires at once on the caller's thread. Otherwise a
 * headless ProxyFragment is added to the activity; it asks the system for the missing ones,
 * removes itself and hands grantResults to onResult, which splits them into granted and denied
 * lists. The kit, callback and missing array live only in the fragment's fields, so a fragment the
 * system recreates has none of them and cannot answer.
 */
package cn.evmevex.support.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests: PermissionKit.with().permission(...).request(activity, callback).
 * Missing permissions are asked for through a headless fragment that receives the system's answer.
 */
public class PermissionKit {

    /** When true, a refusal the system will not ask again offers a dialog that opens the app's settings. */
    public static boolean enablePermissionDialog = true;

    /**
     * Tags the system's answer so the fragment ignores results that belong to other requests.
     */
    private static final int REQUEST_CODE = 0x5150;

    /**
     * Every permission added, in order and including duplicates; request never clears it, so
     * reusing one kit keeps adding to it.
     */
    private final List<String> permissions = new ArrayList<>();

    public static PermissionKit with() {
        return new PermissionKit();
    }

    public PermissionKit permission(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    public PermissionKit permission(String[] group) {
        // addAll copies the elements, so later changes to the group array do not reach the kit.
        this.permissions.addAll(Arrays.asList(group));
        return this;
    }

    public void request(Activity activity, IPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            // Only permissions not yet held are asked for; a duplicate appears in missing twice.
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            // Everything already held: reports the full list with allGranted true and never
            // touches the fragment manager.
            callback.onGranted(new ArrayList<>(permissions), true);
            callback.onProxyFinish();
            return;
        }
        ProxyFragment fragment = new ProxyFragment();
        fragment.kit = this;
        fragment.callback = callback;
        fragment.missing = missing.toArray(new String[0]);
        // commitAllowingStateLoss lets the request go through even after the activity has saved
        // its state. The fragment's onCreate then starts the system request.
        activity.getFragmentManager().beginTransaction().add(fragment, "permission_kit").commitAllowingStateLoss();
    }

    private void onResult(Activity activity, String[] asked, int[] results, IPermissionCallback callback) {
        // Starts from every permission the kit holds, including ones granted before the request,
        // and removes each refused one. Kit [A, B] with A already held and B refused gives
        // onGranted([A], false), then onDenied([B], ...).
        List<String> granted = new ArrayList<>(permissions);
        List<String> denied = new ArrayList<>();
        boolean neverAsk = false;
        for (int i = 0; i < asked.length; i++) {
            // A results array shorter than asked, such as the empty one the system gives when the
            // prompt is interrupted, counts the remainder as denied.
            if (i >= results.length || results[i] != PackageManager.PERMISSION_GRANTED) {
                // remove(Object) drops only the first match, so a permission listed twice stays in
                // granted once.
                granted.remove(asked[i]);
                denied.add(asked[i]);
                // After a refusal, the rationale check is false when the system will not prompt
                // again. One such permission makes neverAsk true for the whole result.
                neverAsk |= !activity.shouldShowRequestPermissionRationale(asked[i]);
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            // The settings dialog is shown on the same activity before onDenied runs.
            if (neverAsk && enablePermissionDialog) {
                showSettingsDialog(activity);
            }
            callback.onDenied(denied, neverAsk);
        }
        callback.onProxyFinish();
    }

    private static void showSettingsDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("权限被拒绝，请在设置中开启")
                .setPositiveButton("去设置", (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton("取消", null)
                .show();
    }

    /** Asks the system once when attached, hands the answer back, then removes itself. */
    public static class ProxyFragment extends Fragment {
        /**
         * Set by request before the fragment is added. kit is cleared after the answer, and it
         * stays null in a fragment the system recreates.
         */
        private PermissionKit kit;
        private IPermissionCallback callback;
        private String[] missing;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (kit == null) {
                // Recreated by the system without its request: nothing to answer.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // The system delivers its answer to onRequestPermissionsResult below.
            requestPermissions(missing, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || kit == null) {
                return;
            }
            Activity activity = getActivity();
            // The removal is queued before the result is handed on; onResult uses the activity
            // captured above for its rationale checks and the dialog.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            kit.onResult(activity, missing, grantResults, callback);
            // Clearing kit makes the guard above drop any repeated result.
            kit = null;
        }
    }
}
