/*
 * Holds the process-wide OneDrive client. createOneDriveClient signs in and stores the client, and
 * getOneDriveClient hands it out afterwards but throws before that. signOut logs out and clears
 * the client, so screens must sign in again before the next use. The class also opens Wi-Fi
 * settings when there is no active, connected network.
 */
package colombia.ancorp.prestacop;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;

/**
 * The app's Application: it owns the OneDrive client that the backup and route screens share.
 */
public class BaseApplication extends Application {

    private IOneDriveClient oneDriveClient;

    /** Throws UnsupportedOperationException until createOneDriveClient has signed in. */
    public IOneDriveClient getOneDriveClient() {
        if (oneDriveClient == null) {
            throw new UnsupportedOperationException("Unable to generate a new service object");
        }
        return oneDriveClient;
    }

    /** Signs in to OneDrive; the callback hears success(null) once the client is ready. */
    public void createOneDriveClient(Activity activity, final ICallback<Void> serviceCreated) {
        new OneDriveClient.Builder().loginAndBuildClient(activity, new DefaultCallback<IOneDriveClient>(activity) {
            @Override
            public void success(IOneDriveClient result) {
                // The client is stored before the caller's success runs, so that callback can
                // already call getOneDriveClient.
                oneDriveClient = result;
                serviceCreated.success(null);
            }

            // Overriding failure replaces DefaultCallback's toast; the error only goes on to the
            // caller's callback.
            @Override
            public void failure(ClientException error) {
                serviceCreated.failure(error);
            }
        });
    }

    public void signOut() {
        if (oneDriveClient == null) {
            return;
        }
        oneDriveClient.getAuthenticator().logout();
        oneDriveClient = null;
        Toast.makeText(this, "Sesion de OneDrive cerrada", Toast.LENGTH_SHORT).show();
    }

    public void goToWifiSettingsIfDisconnected() {
        NetworkInfo red = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (red == null || !red.isConnected()) {
            Toast.makeText(this, "Sin conexion a internet", Toast.LENGTH_LONG).show();
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // Application context, not from an Activity.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
