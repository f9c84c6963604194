/*
 * Base for OneDrive callbacks, where subclasses supply success. failure logs the error with its
 * stack trace and shows its message in a long toast, and does nothing for a null error.
 */
package colombia.ancorp.prestacop;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

/**
 * OneDrive callback whose failure tells the user; each use says what success does.
 */
public abstract class DefaultCallback<T> implements ICallback<T> {

    private final Context context;

    public DefaultCallback(Context context) {
        this.context = context;
    }

    @Override
    public void failure(ClientException error) {
        if (error != null) {
            Log.e("DefaultCallback", error.getMessage(), error);
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
