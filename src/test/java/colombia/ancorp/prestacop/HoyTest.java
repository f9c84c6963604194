/*
 * Robolectric tests for the hoy day-summary screen. unDiaDeTrabajo records one day through the
 * registration, payment and expense screens, with 200000 cash at the start. Tests then open hoy
 * through abrirHoy and check the totals and tables, the liquidation export and balance, the
 * printed summary, the upload to the session's server path and the OneDrive backup. @Before resets
 * the static printer service and sets the route both in settings and in inicio.ruta.
 */
package colombia.ancorp.prestacop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import colombia.ancorp.prestacop.AdministrarClientes.registrarRenovar;
import colombia.ancorp.prestacop.Ajustes.nuevoGasto;
import colombia.ancorp.prestacop.HacerPagos.hacerPagosCliente;
import colombia.ancorp.prestacop.Servicios.servicioPRINTER;

import com.onedrive.sdk.extensions.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HoyTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private String uid;

    @Before
    public void ruta() {
        servicioPRINTER.mService = null;
        uid = Servidor.sesion("ana@correo.co", "1");
        meTodo.setdbLocal(context, "ruta", "NORTE");
        inicio.ruta = "NORTE";
    }

    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** A day's work through the screens: a loan of 100000 at 20%, a payment of 4000 and an expense of 5000. */
    private void unDiaDeTrabajo() {
        // Opening cash of 200000; after the day it is 200000 − 100000 + 4000 − 5000 = 99000, the
        // figure asserted at 495.
        meTodo.registrarCaja(context, true, 200000);
        registrarRenovar registro = Robolectric.buildActivity(registrarRenovar.class).setup().get();
        String[][] campos = {{"1098", ""}};
        ((EditText) registro.findViewById(R.id.txtcedularegistrar)).setText(campos[0][0]);
        // The ID number is verified first, with a wait, before the other fields are filled and the
        // client is registered.
        registro.findViewById(R.id.btnverificarcedula).performClick();
        Servidor.esperar();
        ((EditText) registro.findViewById(R.id.txtnombreclienteregistrar)).setText("Ana Perez");
        ((EditText) registro.findViewById(R.id.txtdireccionregistra)).setText("Calle 1");
        ((EditText) registro.findViewById(R.id.txtinteresregistrar)).setText("20");
        ((EditText) registro.findViewById(R.id.txtplazoregistrar)).setText("30");
        ((EditText) registro.findViewById(R.id.txtsaldoregistrar)).setText("100000");
        // Selects the daily mode before registering a 100000 loan at 20% over 30.
        registro.findViewById(R.id.radiodiario).performClick();
        registro.findViewById(R.id.btnregistrarcliente).performClick();
        Servidor.esperar();

        // The payment screen takes the client's name, an id and a list position as extras.
        Intent cobro = new Intent(context, hacerPagosCliente.class).putExtra("nombre", "ANA PEREZ")
                .putExtra("id", "1").putExtra("posicion", 0);
        hacerPagosCliente pago = Robolectric.buildActivity(hacerPagosCliente.class, cobro).setup().get();
        ((EditText) pago.findViewById(R.id.txtvalorpagos)).setText("4000");
        pago.findViewById(R.id.btnabonarpagos).performClick();
        Servidor.esperar();

        // The expense dialog is shown directly over the payment screen, and the latest dialog is
        // then filled and accepted.
        new nuevoGasto().show(pago.getFragmentManager(), "gasto");
        Servidor.esperar();
        android.app.Dialog gasto = ShadowDialog.getLatestDialog();
        ((EditText) gasto.findViewById(R.id.txtarticulogasto)).setText("Gasolina");
        ((EditText) gasto.findViewById(R.id.txtvalorgasto)).setText("5000");
        gasto.findViewById(R.id.btnaceptargastos).performClick();
        Servidor.esperar();
    }

    private hoy abrirHoy() {
        hoy pantalla = Robolectric.buildActivity(hoy.class).setup().get();
        Servidor.esperar();
        return pantalla;
    }

    @Test
    public void elResumenDelDiaSumaCobradoPrestadoYGastos() {
        unDiaDeTrabajo();
        hoy pantalla = abrirHoy();
        View raiz = pantalla.getWindow().getDecorView();
        // Collected and lent totals show as whole numbers, while the expense shows as "5000.0".
        assertEquals("4000", texto(raiz, R.id.lblcobradohoy));
        assertEquals("100000", texto(raiz, R.id.lblprestamoshoy));
        assertEquals("5000.0", texto(raiz, R.id.lblgastohoy));
        assertEquals(2, ((TableLayout) pantalla.findViewById(R.id.tabla)).getChildCount());
        assertEquals(2, ((TableLayout) pantalla.findViewById(R.id.tablag)).getChildCount());
        assertTrue(texto(raiz, R.id.lblmovimientos).contains("pago 4000"));
        assertEquals(99000, meTodo.saldoCaja(context), 0.001);
    }

    @Test
    public void liquidarExportaGuardaElBalanceYLimpiaElDia() {
        unDiaDeTrabajo();
        meTodo.setdbLocal(context, "liquidacion", "si");
        // With "liquidacion" at "si" the button is hidden; only "no" shows it.
        assertEquals(View.INVISIBLE, abrirHoy().findViewById(R.id.btnliquidar).getVisibility());

        meTodo.setdbLocal(context, "liquidacion", "no");
        hoy pantalla = abrirHoy();
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.btnliquidar).getVisibility());
        pantalla.findViewById(R.id.btnliquidar).performClick();
        // Confirming exports both databases and two dated PDFs under PrestaCOP and stores one
        // balancesrecogidos row with the day's totals. resumen is left with one row.
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        File prestacop = new File(Environment.getExternalStorageDirectory(), "PrestaCOP");
        assertTrue(new File(prestacop, "admin.db").length() > 0);
        assertTrue(new File(prestacop, "pagos.db").length() > 0);
        assertEquals(1, Servidor.filas("admin", "select * from balancesrecogidos where cobrado=4000 and prestamos=100000 and gastos=5000"));
        assertEquals(1, Servidor.filas("admin", "select * from resumen"));
        assertTrue(new File(prestacop, "Liquidaciones/" + meTodo.fechaActualGuion() + ".pdf").length() > 0);
        assertTrue(new File(prestacop, "Liquidaciones/clientes " + meTodo.fechaActualGuion() + ".pdf").length() > 0);
    }

    @Test
    public void imprimeElResumenDelDia() throws Exception {
        unDiaDeTrabajo();
        BluetoothDevice impresora = Servidor.impresoraVinculada();
        meTodo.setdbLocal(context, "macimpresora", "00:11:22:33:AA:BB");
        Servidor.conectarImpresora();
        hoy pantalla = abrirHoy();
        // The print button sends the summary, and the encoded title must appear in the bytes the
        // printer received.
        pantalla.findViewById(R.id.btnhoyimprimirresumen).performClick();
        byte[] titulo = "RESUMEN DEL DIA".getBytes("ISO-8859-1");
        assertTrue(Servidor.indice(Servidor.impreso(impresora, titulo), titulo) >= 0);
    }

    @Test
    public void conLicenciaOroAbrirHoySubeLosMovimientosAlServidor() {
        uid = Servidor.sesion("oro@correo.co", "3");
        Servidor.escribir("usuarios/" + uid + "/inforutas/NORTE/datos/cambiosweb", "-");
        unDiaDeTrabajo();
        abrirHoy();
        String ruta = "usuarios/" + uid + "/rutas/NORTE/";
        // The upload runs in the background, so the test polls until the server's resumen map
        // holds three entries.
        Servidor.esperarHasta(() -> Servidor.leer(ruta + "resumen") != null && ((Map<?, ?>) Servidor.leer(ruta + "resumen")).size() == 3);
        Map<?, ?> cliente = (Map<?, ?>) Servidor.leer(ruta + "clientes/1098");
        assertEquals("ANA PEREZ", cliente.get("nombre"));
        // The client's server record holds its one payment under "pagos".
        assertEquals(1, ((Map<?, ?>) cliente.get("pagos")).size());
        assertTrue(((Map<?, ?>) Servidor.leer(ruta + "resumen")).size() >= 3);
        // the expense and its replay from the summary share one key
        assertEquals(1, ((Map<?, ?>) Servidor.leer(ruta + "gastos")).size());

        // the 4000 payment edited to 5000 reaches the server's payment; the loan keeps its date
        Object fecha = cliente.get("fecha");
        // The edit screen's first row is built with getView, put in edit mode, set to 5000 and
        // saved after confirming the alert.
        android.widget.ListView lista = Robolectric.buildActivity(colombia.ancorp.prestacop.AdministrarClientes.editarPagos.class,
                new Intent().putExtra("nombre", "ANA PEREZ")).setup().get().findViewById(R.id.mlistvieweditarpagos);
        View fila = lista.getAdapter().getView(0, null, lista);
        fila.findViewById(R.id.btnitemeditarpagos).performClick();
        ((EditText) fila.findViewById(R.id.txtitemabono)).setText("5000");
        fila.findViewById(R.id.btnguardaredicion).performClick();
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        // Reopening hoy uploads again, adding a fourth resumen entry. The edit must change only
        // the payment's abono, not the loan date or a top-level abono.
        abrirHoy();
        Servidor.esperarHasta(() -> ((Map<?, ?>) Servidor.leer(ruta + "resumen")).size() == 4);
        cliente = (Map<?, ?>) Servidor.leer(ruta + "clientes/1098");
        assertEquals(fecha, cliente.get("fecha"));
        assertEquals(null, cliente.get("abono"));
        assertEquals("5000.0", String.valueOf(((Map<?, ?>) ((Map<?, ?>) cliente.get("pagos")).values().iterator().next()).get("abono")));
    }

    @Test
    public void laCopiaAOneDriveSubeLasBasesYSePuedeCerrarSesion() {
        unDiaDeTrabajo();
        hoy pantalla = abrirHoy();
        pantalla.findViewById(R.id.btnsubircopiahoy).performClick();
        Intent copia = Servidor.siguiente(pantalla);
        assertEquals(subirCopia.class.getName(), copia.getComponent().getClassName());
        subirCopia subir = Robolectric.buildActivity(subirCopia.class, copia).setup().get();
        Servidor.esperar();
        // With only one client the copy is refused, and the alert title reads "No permitido!".
        subir.findViewById(R.id.btnsubircopia).performClick();
        // one client is not a copy worth keeping
        assertEquals("No permitido!", org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Servidor.clienteConPrestamo("BETO DIAZ", "2000", 4000, 60000);
        ((BaseApplication) subir.getApplication()).getOneDriveClient().getDrive().getItems("root").getChildren()
                .buildRequest().create(carpeta("NORTE"), new DefaultCallback<Item>(context) {
                    @Override
                    public void success(Item item) {
                    }
                });
        subir = Robolectric.buildActivity(subirCopia.class, copia).setup().get();
        Servidor.esperar();
        subir.findViewById(R.id.btnsubircopia).performClick();
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        // The test's OneDrive files are read from this private app directory, one folder per
        // route.
        File drive = context.getDir("onedrive", Context.MODE_PRIVATE);
        // the upload writes on a background thread: the file exists before its bytes are in
        Servidor.esperarHasta(() -> new File(drive, "NORTE/admin.db").length() > 0 && new File(drive, "NORTE/pagos.db").length() > 0);
        assertTrue(new File(drive, "NORTE/admin.db").length() > 0);
        assertTrue(new File(drive, "NORTE/pagos.db").length() > 0);

        Button sesion = subir.findViewById(R.id.lblrevalidar);
        // The label is set by hand to the signed-in text so the click takes the sign-out branch.
        sesion.setText("CERRAR SESION ONEDRIVE");
        sesion.performClick();
        assertEquals("INICIAR SESION ONEDRIVE", sesion.getText().toString());
        // After sign-out getOneDriveClient must throw UnsupportedOperationException; if it
        // returns, the AssertionError fails the test.
        try {
            ((BaseApplication) subir.getApplication()).getOneDriveClient();
            throw new AssertionError("still signed in to OneDrive");
        } catch (UnsupportedOperationException cerrada) {
            // signed out
        }
    }

    /**
     * Builds a drive Item with a Folder facet, so the create request makes a folder named after
     * the route.
     */
    private static Item carpeta(String nombre) {
        Item carpeta = new Item();
        carpeta.name = nombre;
        carpeta.folder = new com.onedrive.sdk.extensions.Folder();
        return carpeta;
    }
}
