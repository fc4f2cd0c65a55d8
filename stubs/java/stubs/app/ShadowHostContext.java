package stubs.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * A stand-in for the system's side of bindService and registerReceiver, not the real thing: before
 * Robolectric hands the connection its binder, AppHost creates the app's service (BIND_AUTO_CREATE)
 * and offers the binder the service's onBind returns; when the app unbinds a service's last
 * connection, the service's onUnbind runs; a receiver registered again with an equal filter is not
 * registered twice (the system's receiver list skips it), so a broadcast reaches it once.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowHostContext extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(final Intent service, final ServiceConnection connection, final int flags) {
        AppHost.beforeBind(service, connection);
        return super.bindService(service, connection, flags);
    }

    @Implementation
    @Override
    protected void unbindService(final ServiceConnection connection) {
        super.unbindService(connection);
        AppHost.afterUnbind(connection);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
        return registered(receiver, filter) ? null : super.registerReceiver(receiver, filter);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(final BroadcastReceiver receiver, final IntentFilter filter, final int flags) {
        return registered(receiver, filter) ? null : super.registerReceiver(receiver, filter, flags);
    }

    private static boolean registered(final BroadcastReceiver receiver, final IntentFilter filter) {
        for (final ShadowApplication.Wrapper each : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (each.broadcastReceiver == receiver && IntentFilter.filterEquals(each.intentFilter, filter)) {
                return true;
            }
        }
        return false;
    }
}
