/*
 * Opens a connection to Google Play Billing when the screen is created and reports its state in a
 * single label. No purchase is started here, so the balance is never changed. onCreate builds the
 * client and starts the connection, the listener's callbacks rewrite the label with the result,
 * and onDestroy ends the connection.
 */
package colombia.ancorp.prestacop.Tienda;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * Recarga de saldo por Google Play: se conecta con la facturacion de Google Play y dice si se
 * puede pagar. Sin pago, la cuenta no cambia.
 */
public class pagoGooglePlay extends AppCompatActivity {

    /**
     * Set in onCreate and kept so that onDestroy can end the same connection.
     */
    private BillingClient facturacion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pago_google_play);
        final TextView estado = findViewById(R.id.lblestadogoogleplay);
        estado.setText("Conectando con Google Play...");
        facturacion = BillingClient.newBuilder(this).build();
        facturacion.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult resultado) {
                // Only the OK response code counts as ready. Any other code shows the library's
                // debug message instead.
                if (resultado.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    estado.setText("Google Play listo para pagar");
                } else {
                    estado.setText("Pago no realizado: " + resultado.getDebugMessage() + ". Su saldo no cambio.");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // This can arrive after a successful setup and replaces the ready text. The code
                // does not try to reconnect.
                estado.setText("Google Play se desconecto. Su saldo no cambio.");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Ends the connection before the activity is torn down.
        facturacion.endConnection();
        super.onDestroy();
    }
}
