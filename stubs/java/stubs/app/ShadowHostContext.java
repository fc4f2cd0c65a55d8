package stubs.app;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * A stand-in for the system's side of bindService, not the real thing: before Robolectric hands
 * the connection its binder, AppHost creates the app's service (BIND_AUTO_CREATE) and offers the
 * binder the service's onBind returns; when the app unbinds a service's last connection, the
 * service's onUnbind runs.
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
}
