package mcg.game.app.core.util;

import android.app.Service;
import android.content.Intent;

/**
 * Sends an action code to one of the app's services (delivered to its onStartCommand as the "action" extra).
 */
public class ServiceHelper {

    public static void sendAction(Service service, int action) {
        // A null service is ignored.
        if (service != null) {
            // The intent names the service's own class, so a stopped service starts and a running
            // one gets onStartCommand again.
            service.startService(new Intent(service, service.getClass()).putExtra("action", action));
        }
    }
}
