/*
 * Wraps the phone's Bluetooth adapter, which the constructor takes once from the system
 * BluetoothManager, and answers whether Bluetooth LE is present and whether it is switched on.
 * askUserToEnableBluetoothIfNeeded combines both checks before it starts the system request to
 * enable Bluetooth.
 */
package galvoRix;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Access to the Bluetooth adapter of the phone.
 */
public class BluetoothUtils {
    /**
     * Request code sent with the enable request; the user's answer comes back to the given
     * activity's onActivityResult under this code.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 1000;
    private final Context mContext;
    private final BluetoothAdapter mBluetoothAdapter;

    public BluetoothUtils(Context context) {
        mContext = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Stays null when the system offers no Bluetooth service, so isBluetoothOn then reports
        // false instead of failing.
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    /**
     * Asks the user to switch Bluetooth on when the phone has Bluetooth LE and it is off.
     */
    public void askUserToEnableBluetoothIfNeeded(Activity activity) {
        if (isBluetoothLeSupported() && !isBluetoothOn()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
        }
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean isBluetoothLeSupported() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothOn() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }
}
