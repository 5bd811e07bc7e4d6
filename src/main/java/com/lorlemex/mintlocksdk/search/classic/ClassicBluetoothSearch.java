/*
 * Runs classic Bluetooth discovery and keeps it going. startSearch registers one receiver for
 * found-device and discovery-finished broadcasts. The receiver forwards each found device to found
 * and restarts discovery whenever a round ends while searching is still true. The receiver stays
 * registered across stop and start, and only destroy unregisters it.
 */
package com.lorlemex.mintlocksdk.search.classic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorlemex.mintlocksdk.search.BluetoothSearch;

/**
 * Classic discovery. Found devices arrive as ACTION_FOUND broadcasts; a discovery that ends while
 * the search is on is started again and counted.
 */
public class ClassicBluetoothSearch extends BluetoothSearch {
    private final Context context;
    private final BroadcastReceiver receiver = new DiscoveryReceiver();
    private boolean registered = false;

    public ClassicBluetoothSearch(Context context, BluetoothAdapter adapter) {
        super(adapter);
        this.context = context;
    }

    @Override
    public void startSearch() {
        if (adapter == null || !adapter.isEnabled()) {
            failed(-1);
            return;
        }
        // The flag stops the same receiver from being registered twice across repeated starts, and
        // lets destroy unregister only what was registered.
        if (!registered) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(receiver, filter);
            registered = true;
        }
        // Set before discovery starts so that this round's finished broadcast triggers a restart;
        // if discovery is already running, it is reused rather than started again.
        searching = true;
        if (!adapter.isDiscovering() && !adapter.startDiscovery()) {
            searching = false;
            failed(-1);
        }
    }

    @Override
    public void stopSearch() {
        searching = false;
        if (adapter != null && adapter.isDiscovering()) {
            // searching is cleared before cancelling, so the finished broadcast that cancelling
            // produces does not restart discovery.
            adapter.cancelDiscovery();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // super.destroy has already stopped discovery and dropped the listener before the receiver
        // is removed.
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    private class DiscoveryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // When the broadcast has no RSSI extra, Short.MIN_VALUE (-32768) is reported as
                // the signal strength.
                found((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE),
                        intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
            } else if (searching) {
                // The only other action in the filter is discovery finished; each restart adds one
                // to searchCount.
                searchCount++;
                adapter.startDiscovery();
            }
        }
    }
}
