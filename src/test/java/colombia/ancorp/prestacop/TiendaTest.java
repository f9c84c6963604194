/*
 * Robolectric tests drive the store, recharge, purchases, invoice and upload screens against
 * accounts that Servidor creates with a given local licence. Each test builds its screen after
 * Servidor.sesion, pumps the main looper, then checks the text on screen, the intents started,
 * dialogs and toasts, or the values written under usuarios/uid. The server paths read back here
 * are the ones these screens write to.
 */
package colombia.ancorp.prestacop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import colombia.ancorp.prestacop.Ajustes.Factura;
import colombia.ancorp.prestacop.Compras.comprasEnEfectivo;
import colombia.ancorp.prestacop.Compras.comprasPrestaCOP;
import colombia.ancorp.prestacop.Tienda.pagoGooglePlay;
import colombia.ancorp.prestacop.Tienda.tiendaPrestaCOP;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TiendaTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Reads the text of a TextView found under the given root.
     */
    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    @Test
    public void losPlanesMuestranElSaldoYComprarPideElPlanSiAlcanza() {
        // Licence "2" and the 20 USD that Servidor gives every new account are what the header is
        // expected to show as BRONCE and 20 USD.
        String uid = Servidor.sesion("ana@correo.co", "2");
        tiendaPrestaCOP tienda = Robolectric.buildActivity(tiendaPrestaCOP.class).setup().get();
        Servidor.esperar();
        View raiz = tienda.getWindow().getDecorView();
        assertEquals("Tu saldo es 20 USD", texto(raiz, R.id.saldo_user));
        assertEquals("Tu plan actual es BRONCE", texto(raiz, R.id.plan_actual));
        RecyclerView paquetes = tienda.findViewById(R.id.listapaquetesbronce);
        // Lays out the list without tapping, because its adapter arrives after the first draw;
        // otherwise there is no view holder for row 0.
        Servidor.tocarFila(paquetes, -1);
        paquetes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btncomprarbronce).performClick();
        Servidor.esperar();
        // With enough balance, the first package writes the request "compraroro-40-10.0" to
        // datos/tienda.
        assertEquals("compraroro-40-10.0", Servidor.leer("usuarios/" + uid + "/datos/tienda"));

        Servidor.escribir("usuarios/" + uid + "/saldo/usd", "5");
        // Deleting the node means that a null read afterwards proves the second tap wrote nothing.
        Servidor.escribir("usuarios/" + uid + "/datos/tienda", null);
        paquetes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btncomprarbronce).performClick();
        Servidor.esperar();
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saldo faltante", shadowOf(aviso).getTitle().toString());
        assertEquals(null, Servidor.leer("usuarios/" + uid + "/datos/tienda"));
    }

    @Test
    public void laRecargaAbrePayPalGooglePlaySinPagarYWhatsApp() {
        Servidor.sesion("ana@correo.co", "1");
        tiendaPrestaCOP tienda = Robolectric.buildActivity(tiendaPrestaCOP.class).setup().get();
        ((BottomNavigationView) tienda.findViewById(R.id.navegaciontienda)).setSelectedItemId(R.id.navigation_recargar);
        Servidor.esperar();
        tienda.findViewById(R.id.btnpaypal).performClick();
        // PayPal is the first intent started, so it is read directly. It must be a browser view
        // whose address contains "agregarusd".
        Intent paypal = shadowOf(tienda).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, paypal.getAction());
        assertTrue(paypal.getDataString().contains("agregarusd"));

        tienda.findViewById(R.id.btngoogleplay).performClick();
        // siguiente skips intents that are not for this app's own screens.
        Intent google = Servidor.siguiente(tienda);
        assertEquals(pagoGooglePlay.class.getName(), google.getComponent().getClassName());
        pagoGooglePlay pago = Robolectric.buildActivity(pagoGooglePlay.class, google).setup().get();
        Servidor.esperar();
        // The billing connection reports that billing is unavailable, so the payment screen has to
        // show "Pago no realizado".
        assertTrue(texto(pago.getWindow().getDecorView(), R.id.lblestadogoogleplay).startsWith("Pago no realizado"));

        ((EditText) tienda.findViewById(R.id.txtabonarusd)).setText("10");
        Spinner entidad = tienda.findViewById(R.id.spinerentidad);
        entidad.setSelection(1);
        // The listener is called by hand so that the chosen entity is set before the cash button
        // is tapped.
        entidad.getOnItemSelectedListener().onItemSelected(entidad, null, 1, 1);
        tienda.findViewById(R.id.btnefectivo).performClick();
        Intent whatsapp = shadowOf(tienda).getNextStartedActivity();
        assertTrue(whatsapp.getDataString().startsWith("https://api.whatsapp.com/send"));
        // The amount 10 must appear, URL-encoded as "10%20usd", in the WhatsApp message.
        assertTrue(whatsapp.getDataString().contains("10%20usd"));
    }

    @Test
    public void comprasMuestraLaCuentaYLosPaquetes() {
        Servidor.sesion("ana@correo.co", "3");
        inicio principal = Robolectric.buildActivity(inicio.class).setup().get();
        while (Servidor.siguiente(principal) != null) Servidor.esperar();
        principal.findViewById(R.id.btnlistacomprainicio).performClick();
        Intent lista = Servidor.siguiente(principal);
        assertEquals(comprasPrestaCOP.class.getName(), lista.getComponent().getClassName());
        comprasPrestaCOP compras = Robolectric.buildActivity(comprasPrestaCOP.class, lista).setup().get();
        Servidor.esperar();
        View raiz = compras.getWindow().getDecorView();
        // Licence "3" and Servidor's 30 payment days are expected to read as ORO with 30 days
        // left.
        assertEquals("Eres ORO 30 dias disponibles", texto(raiz, R.id.lblmessage));
        RecyclerView usd = compras.findViewById(R.id.reciclerusd);
        RecyclerView dias = compras.findViewById(R.id.reciclerdias);
        assertEquals(3, usd.getAdapter().getItemCount());
        assertEquals(3, dias.getAdapter().getItemCount());
        // Lays out the days list so that row 1's buy button can be reached.
        Servidor.tocarFila(dias, -1);
        dias.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btncomprardiasd).performClick();
        assertEquals("Comprando usd 1.5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laFacturaSigueLosClientesYPagarPideElCobro() {
        String uid = Servidor.sesion("ana@correo.co", "3");
        // The client count is set on the server before the invoice screen opens, because the
        // screen reads it when it loads.
        Servidor.escribir("usuarios/" + uid + "/saldo/clientes", "100");
        Factura factura = Robolectric.buildActivity(Factura.class).setup().get();
        Servidor.esperar();
        assertEquals("100", texto(factura.getWindow().getDecorView(), R.id.lbltotalclientes));
        // The test expects an invoice value of 3.0 for 100 clients.
        assertEquals(3.0, Double.parseDouble(texto(factura.getWindow().getDecorView(), R.id.lblvalorfactura)), 0.001);
        factura.findViewById(R.id.btnpagarfactura).performClick();
        // The invoice only writes its payment request after the confirm dialog's positive button.
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        assertEquals("pagarmesoro", Servidor.leer("usuarios/" + uid + "/datos/tienda"));
    }

    @Test
    public void subirLaRutaConLicenciaOroOIrALaTienda() {
        String uid = Servidor.sesion("ana@correo.co", "3");
        meTodo.setdbLocal(context, "ruta", "NORTE");
        meTodo.registrarCaja(context, true, 50000);
        Servidor.clienteConPrestamo("ANA PEREZ", "1098", 4000, 120000);
        comprasEnEfectivo subir = Robolectric.buildActivity(comprasEnEfectivo.class).setup().get();
        Servidor.esperar();
        subir.findViewById(R.id.btnsubir).performClick();
        // The upload finishes off the main thread, so the server is polled until the client node
        // exists (10 s at most).
        Servidor.esperarHasta(() -> Servidor.leer("usuarios/" + uid + "/rutas/NORTE/clientes/1098") != null);
        Map<?, ?> cliente = (Map<?, ?>) Servidor.leer("usuarios/" + uid + "/rutas/NORTE/clientes/1098");
        assertEquals("ANA PEREZ", cliente.get("nombre"));
        // 50000L because Firebase returns whole numbers as Long. The cash node must also carry
        // tipointeres.
        assertEquals(50000L, ((Map<?, ?>) Servidor.leer("usuarios/" + uid + "/rutas/NORTE/caja")).get("caja"));
        assertTrue(((Map<?, ?>) Servidor.leer("usuarios/" + uid + "/rutas/NORTE/caja")).containsKey("tipointeres"));

        // A second account with licence "1" replaces the session and the local licence, while the
        // route and cash stored locally stay.
        Servidor.sesion("beto@correo.co", "1");
        subir = Robolectric.buildActivity(comprasEnEfectivo.class).setup().get();
        Servidor.esperar();
        // Below ORO, the screen sends the user to the store and hides the upload button instead of
        // uploading.
        assertEquals(tiendaPrestaCOP.class.getName(), Servidor.siguiente(subir).getComponent().getClassName());
        assertEquals(android.view.View.INVISIBLE, subir.findViewById(R.id.btnsubir).getVisibility());
    }
}
