/*
 * Drives the loan screens under Robolectric against the Servidor test helper. Each test fills a
 * form through its view ids and clicks buttons as a user would. It then checks the local databases
 * opened by name ("admin", "pagos"), the cash-box balance read through meTodo, and paths on the
 * server. Loans are created through prestamo, which verifies a cedula first, because the client
 * fields only appear after verification. Tests that cross several screens build the next activity
 * from the Intent returned by Servidor.siguiente, so extras set by one screen reach the next. Some
 * tests set local keys such as the route or company name before opening a screen.
 */
package colombia.ancorp.prestacop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import colombia.ancorp.prestacop.AdministrarClientes.administrarGastos;
import colombia.ancorp.prestacop.AdministrarClientes.editarClientes;
import colombia.ancorp.prestacop.AdministrarClientes.registrarRenovar;
import colombia.ancorp.prestacop.AdministrarClientes.reportadosClientes;
import colombia.ancorp.prestacop.Ajustes.caja;
import colombia.ancorp.prestacop.Ajustes.nuevoGasto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ClientesTest {
    /**
     * Application context shared by the meTodo calls and the direct openOrCreateDatabase reads, so
     * the checks read the same app-private databases and settings the screens use.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    private String uid;

    @Before
    public void sesion() {
        // Runs before each test, so every screen opens with this account signed in; the second
        // argument is "1" here, while the gold-license test opens its own session with "3".
        uid = Servidor.sesion("ana@correo.co", "1");
    }

    /**
     * Fills an EditText found by id on the activity; a wrong id fails the test at the step that
     * typed rather than at a later assertion.
     */
    private static void escribir(Activity pantalla, int id, String texto) {
        ((EditText) pantalla.findViewById(id)).setText(texto);
    }

    /**
     * Reads the shown text of a TextView under raiz; tests pass an activity's decor view or a
     * dialog's, so this also reaches views inside dialogs.
     */
    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /**
     * Returns a registration form with the cedula verified and every client and loan field filled,
     * at 20 percent interest in daily mode, but not submitted. Callers click btnregistrarcliente
     * themselves, so they can first check the computed total and quota, or let verification raise
     * its own dialogs.
     */
    private registrarRenovar prestamo(String cedula, String capital, String plazo) {
        // opened as the lists open it: an empty form, the client and loan cards hidden until a cedula is verified
        Intent desdeLaLista = new Intent(context, registrarRenovar.class).putExtra("CEDULA", 0);
        registrarRenovar pantalla = Robolectric.buildActivity(registrarRenovar.class, desdeLaLista).setup().get();
        // Both checks confirm the blank starting state before typing, so a later failure points at
        // verification rather than at how the form opened.
        assertEquals("", texto(pantalla.getWindow().getDecorView(), R.id.txtcedularegistrar));
        assertEquals(View.GONE, pantalla.findViewById(R.id.card3registrar).getVisibility());
        escribir(pantalla, R.id.txtcedularegistrar, cedula);
        pantalla.findViewById(R.id.btnverificarcedula).performClick();
        // The card is checked only after Servidor.esperar, because verification is treated as
        // finishing asynchronously.
        Servidor.esperar();
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.card3registrar).getVisibility());
        escribir(pantalla, R.id.txtnombreclienteregistrar, "Ana Perez");
        escribir(pantalla, R.id.txttelefonoregistrar, "3001234567");
        escribir(pantalla, R.id.txtdireccionregistra, "Calle 1");
        escribir(pantalla, R.id.txtinteresregistrar, "20");
        escribir(pantalla, R.id.txtplazoregistrar, plazo);
        escribir(pantalla, R.id.txtsaldoregistrar, capital);
        // The daily radio button picks the payment mode; the quota asserted in the first test
        // (4000) is the total divided by the 30 daily terms.
        pantalla.findViewById(R.id.radiodiario).performClick();
        return pantalla;
    }


    /**
     * Reads the title of the most recent dialog. A framework AlertDialog is read through its
     * Robolectric shadow; otherwise the dialog is cast to an AndroidX AlertDialog and its title is
     * taken from the window attributes.
     */
    private static String tituloDelAviso() {
        Dialog aviso = ShadowDialog.getLatestDialog();
        return aviso instanceof AlertDialog ? shadowOf((AlertDialog) aviso).getTitle().toString()
                : String.valueOf(((androidx.appcompat.app.AlertDialog) aviso).getWindow().getAttributes().getTitle());
    }

    @Test
    public void registraClienteYPrestamoConSuCuotaCajaYResumen() {
        // Seeds the cash box with 200000 so the 100000 loan fits.
        meTodo.registrarCaja(context, true, 200000);
        registrarRenovar pantalla = prestamo("1098", "100000", "30");
        // Worked example: 100000 capital at 20 percent gives 100000 + 20000 = 120000 total, and
        // 120000 / 30 terms = 4000 per quota.
        assertEquals("Total: 120000.0", texto(pantalla.getWindow().getDecorView(), R.id.lbltotalregistro));
        assertEquals("4000.0", texto(pantalla.getWindow().getDecorView(), R.id.txtcotaregistrar));
        pantalla.findViewById(R.id.btnregistrarcliente).performClick();
        Servidor.esperar();

        // After registering, the client owes the full 120000 and the cash box drops by the lent
        // capital, from 200000 to 100000. The client's payments table a1098 exists with no rows,
        // and one resumen row records the new client with the capital of 100000.
        assertEquals(120000, meTodo.verSaldo(context, "ANA PEREZ"), 0.001);
        assertEquals(100000, meTodo.saldoCaja(context), 0.001);
        assertEquals(0, Servidor.filas("pagos", "select * from a1098"));
        assertEquals(1, Servidor.filas("admin", "select * from resumen where motivo='nuevocliente' and valor=100000"));
        assertEquals(1, Servidor.filas("admin", "select * from prestamos where cedula='1098'"));
    }

    @Test
    public void conLicenciaOroElClienteVaAlServidorYElContratoAPdf() {
        // A separate session with "3" replaces the one from @Before, and its uid is where the
        // client record is expected.
        String oro = Servidor.sesion("oro@correo.co", "3");
        // The route must be set locally, because the client's server path includes it
        // (rutas/NORTE).
        meTodo.setdbLocal(context, "ruta", "NORTE");
        meTodo.registrarCaja(context, true, 200000);
        registrarRenovar pantalla = prestamo("1098", "100000", "30");
        pantalla.findViewById(R.id.btnregistrarcliente).performClick();
        Servidor.esperar();
        Map<?, ?> cliente = (Map<?, ?>) Servidor.leer("usuarios/" + oro + "/rutas/NORTE/clientes/1098");
        assertEquals("ANA PEREZ", cliente.get("nombre"));
        // The contract file is named after the cedula and today's date from
        // meTodo.fechaActualGuion, under PrestaCOP/Prestamos on external storage; a non-zero
        // length shows it was written.
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                "PrestaCOP/Prestamos/1098_" + meTodo.fechaActualGuion() + ".pdf").length() > 0);
    }

    @Test
    public void sinCajaSuficienteVaALaCajaYElPlazoDebeSerEntero() {
        // 50000 is less than the 100000 capital, so the register click stops at a dialog instead
        // of saving.
        meTodo.registrarCaja(context, true, 50000);
        registrarRenovar pantalla = prestamo("1098", "100000", "30");
        pantalla.findViewById(R.id.btnregistrarcliente).performClick();
        assertEquals("No hay dinero en caja", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Accepting the dialog must open the cash-box screen with vienedeclientes=si, the same
        // extra the cash-box test combines with the restriccion setting.
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        Intent siguiente = Servidor.siguiente(pantalla);
        assertEquals(caja.class.getName(), siguiente.getComponent().getClassName());
        assertEquals("si", siguiente.getStringExtra("vienedeclientes"));

        // A plazo of 2.5 with a small capital isolates the whole-number rule from the cash check,
        // which 10000 passes against the 50000 in the box.
        pantalla = prestamo("1099", "10000", "2.5");
        pantalla.findViewById(R.id.btnregistrarcliente).performClick();
        assertEquals("El plazo debe ser completo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Neither attempt stored a client.
        assertEquals(0, meTodo.totalClientes(context));
    }

    @Test
    public void renuevaSoloSinSaldoYGuardaElHistorial() {
        meTodo.registrarCaja(context, true, 300000);
        // The existing client still owes 8000, so verification warns at once and the register
        // click is refused under a second title; the returned code is used below to clear the
        // debt.
        String codigo = Servidor.clienteConPrestamo("ANA PEREZ", "1098", 4000, 8000);
        registrarRenovar pantalla = prestamo("1098", "100000", "30");
        assertEquals("NO SE PUEDE RENOVAR!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        pantalla.findViewById(R.id.btnregistrarcliente).performClick();
        assertEquals("NO SE PUDO RENOVAR!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Zeroing the balance directly in the local table, by the client's code, is what makes the
        // same cedula renewable on the next attempt.
        SQLiteDatabase bd = context.openOrCreateDatabase("admin", 0, null);
        bd.execSQL("update clientes set saldo=0 where codigo=" + codigo);
        bd.close();
        pantalla = prestamo("1098", "100000", "30");
        // With no debt the button text changes to renew, and the assertion must match its padding
        // spaces too.
        assertEquals("  RENOVAR CLIENTE  ", ((TextView) pantalla.findViewById(R.id.btnregistrarcliente)).getText().toString());
        // a cedula typed after verifying does not take over the verified client's row
        escribir(pantalla, R.id.txtcedularegistrar, "2222");
        pantalla.findViewById(R.id.btnregistrarcliente).performClick();
        Servidor.esperar();
        assertEquals(0, Servidor.filas("admin", "select * from clientes where cedula='2222'"));
        escribir(pantalla, R.id.txtcedularegistrar, "1098");
        pantalla.findViewById(R.id.btnregistrarcliente).performClick();
        Servidor.esperar();
        // The renewal sets the balance to the new 120000 total and logs one renovadocliente row in
        // resumen.
        assertEquals(120000, meTodo.verSaldo(context, "ANA PEREZ"), 0.001);
        assertEquals(1, Servidor.filas("admin", "select * from resumen where motivo='renovadocliente'"));

        // The history dialog's tablapagos table is expected to hold two children after the earlier
        // loan and this renewal.
        pantalla.findViewById(R.id.btnhistorialdeprestamos).performClick();
        Servidor.esperar();
        TableLayout historial = ShadowDialog.getLatestDialog().findViewById(R.id.tablapagos);
        assertEquals(2, historial.getChildCount());
    }

    @Test
    public void clienteReportadoMuestraElReporteYLimpiaElAviso() {
        Map<String, Object> reporte = new HashMap<>();
        // Each pair becomes one field of the report stored on the server under reportados/1098,
        // the cedula the form verifies next.
        String[][] campos = {{"nombre", "ANA PEREZ"}, {"saldo", "50000"}, {"cota", "4000"}, {"motivo", "No pago"},
                {"nombreempresa", "OTRA"}, {"telefonoempresa", "300"}, {"direccion", "Calle 1"}, {"plazo", "30"},
                {"fecha", "01/01/2026"}, {"modalidad", "Diario"}};
        for (String[] campo : campos) reporte.put(campo[0], campo[1]);
        Servidor.escribir("reportados/1098", reporte);
        // The company name and phone set here are what verification writes back as the report's
        // aviso, joined by a slash.
        meTodo.setdbLocal(context, "nombreempresa", "PRESTAMOS ANA");
        meTodo.setdbLocal(context, "telefonoempresa", "3001234567");
        registrarRenovar pantalla = prestamo("1098", "100000", "30");
        // Verifying a reported cedula starts reportadosClientes, and the test reuses that Intent
        // to open the screen.
        Intent aviso = Servidor.siguiente(pantalla);
        assertEquals(reportadosClientes.class.getName(), aviso.getComponent().getClassName());
        assertEquals("PRESTAMOS ANA/3001234567", Servidor.leer("reportados/1098/aviso"));

        reportadosClientes reportado = Robolectric.buildActivity(reportadosClientes.class, aviso).setup().get();
        assertEquals("No pago", texto(reportado.getWindow().getDecorView(), R.id.lblmotivoreporte));
        // Sending the notice sets the aviso field to an empty string instead of removing it.
        reportado.findViewById(R.id.btnenviaravisoreporte).performClick();
        Servidor.esperar();
        assertEquals("", Servidor.leer("reportados/1098/aviso"));
    }

    @Test
    public void editaYEliminaUnClienteDesdeAdministrar() {
        meTodo.setdbLocal(context, "ruta", "NORTE");
        // The client owes 120000 at a 4000 quota, the same numbers a 100000 loan at 20 percent
        // over 30 days gives.
        Servidor.clienteConPrestamo("ANA PEREZ", "1098", 4000, 120000);
        administrarGastos admin = Robolectric.buildActivity(administrarGastos.class).setup().get();
        // The table is filled asynchronously, so the test waits until it holds more than one child
        // before clicking the child at index 1.
        Servidor.esperarHasta(() -> ((TableLayout) admin.findViewById(R.id.tabla4)).getChildCount() > 1);
        ((TableLayout) admin.findViewById(R.id.tabla4)).getChildAt(1).performClick();
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        Intent editar = Servidor.siguiente(admin);
        assertEquals(editarClientes.class.getName(), editar.getComponent().getClassName());

        // These static fields of inicio are set by hand because editarClientes is opened without
        // going through that screen; licencia is set back to null at the end.
        inicio.licencia = "3";
        inicio.ruta = "NORTE";
        editarClientes pantalla = Robolectric.buildActivity(editarClientes.class, editar).setup().get();
        assertEquals("1098", texto(pantalla.getWindow().getDecorView(), R.id.txtcedulaadministra));
        // The box is set only after the form has loaded, so the 124000 asserted below starts from
        // this 100000.
        meTodo.registrarCaja(context, true, 100000);
        escribir(pantalla, R.id.txtsaldoadministra, "96000");
        pantalla.findViewById(R.id.btnregistrarcambioad).performClick();
        Servidor.esperar();
        assertEquals(96000, meTodo.verSaldo(context, "ANA PEREZ"), 0.001);
        // 24000 less in the street: its capital at the default interest (0) goes back to the cash box
        assertEquals(124000, meTodo.saldoCaja(context), 0.001);
        // the server's cash box is the local one
        Servidor.esperar();
        // The server copy sits under the @Before account's uid and the route NORTE.
        assertEquals(124000.0, ((Number) Servidor.leer("usuarios/" + uid + "/rutas/NORTE/caja/caja")).doubleValue(), 0.001);

        // Reopened from the same Intent, the form loads the client again with the 96000 balance
        // saved above.
        pantalla = Robolectric.buildActivity(editarClientes.class, editar).setup().get();
        // with the balance field emptied, the delete counts the balance as loaded
        escribir(pantalla, R.id.txtsaldoadministra, "");
        pantalla.findViewById(R.id.btneliminarclientead).performClick();
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        // Deleting returns that balance to the box, 124000 + 96000 = 220000, and no clients
        // remain.
        assertEquals(0, meTodo.totalClientes(context));
        assertEquals(220000, meTodo.saldoCaja(context), 0.001);
        inicio.licencia = null;
    }

    @Test
    public void cajaSumaRestaGuardaInteresesYRespetaLaRestriccion() {
        // Opened without extras, so the subtract switch starts enabled.
        caja pantalla = Robolectric.buildActivity(caja.class).setup().get();
        escribir(pantalla, R.id.txtdinerocaja, "80000");
        escribir(pantalla, R.id.txtporcentajeinteres, "20");
        // Choosing the late-interest radio is stored as multa type 2 with a 5 percent rate; the
        // count of 3 overdue quotas is typed but not asserted.
        pantalla.findViewById(R.id.radioinetresatraso).performClick();
        escribir(pantalla, R.id.txtporcentajeinteresatraso, "5");
        escribir(pantalla, R.id.txtnumerocotasatraso, "3");
        pantalla.findViewById(R.id.btnguardarcaja).performClick();
        // The first save sets the box to the typed 80000 and the interest to 20.
        assertEquals(80000, meTodo.saldoCaja(context), 0.001);
        assertEquals(20, meTodo.verPorcentajeInteres(context), 0.001);
        assertEquals(2, meTodo.verTipoInteresMulta(context), 0.001);
        assertEquals(5, meTodo.verPorcentajeInteresMulta(context), 0.001);

        // With the subtract switch on, the typed amount is taken from the box, 80000 - 30000 =
        // 50000, and logged as one restocaja row.
        escribir(pantalla, R.id.txtdinerocaja, "30000");
        ((Switch) pantalla.findViewById(R.id.switchrestarsaldocaja)).setChecked(true);
        pantalla.findViewById(R.id.btnguardarcaja).performClick();
        assertEquals(50000, meTodo.saldoCaja(context), 0.001);
        assertEquals(1, Servidor.filas("admin", "select * from resumen where motivo='restocaja' and valor=30000"));

        // With both the restriccion setting and the vienedeclientes extra, the screen disables the
        // subtract switch.
        meTodo.setdbLocal(context, "restriccion", "si");
        Intent desdeClientes = new Intent(context, caja.class).putExtra("vienedeclientes", "si");
        pantalla = Robolectric.buildActivity(caja.class, desdeClientes).setup().get();
        assertFalse(pantalla.findViewById(R.id.switchrestarsaldocaja).isEnabled());
    }

    @Test
    public void gastosSeAgreganSinPasarLaCajaYSeEditanOBorran() {
        meTodo.setdbLocal(context, "ruta", "NORTE");
        meTodo.registrarCaja(context, true, 20000);
        administrarGastos admin = Robolectric.buildActivity(administrarGastos.class).setup().get();
        // The dialog fragment is shown on the activity's framework FragmentManager, and its views
        // are reached through the latest dialog.
        new nuevoGasto().show(admin.getFragmentManager(), "gasto");
        Servidor.esperar();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.txtarticulogasto)).setText("Gasolina");
        ((EditText) dialogo.findViewById(R.id.txtvalorgasto)).setText("30000");
        dialogo.findViewById(R.id.btnaceptargastos).performClick();
        // 30000 exceeds the 20000 in the box, so nothing is taken and the dialog shows the
        // message; 5000 then fits and leaves 15000.
        assertEquals("No hay suficiente dinero en caja", texto(dialogo.getWindow().getDecorView(), R.id.lblmensajegastos1));
        ((EditText) dialogo.findViewById(R.id.txtvalorgasto)).setText("5000");
        dialogo.findViewById(R.id.btnaceptargastos).performClick();
        assertEquals(15000, meTodo.saldoCaja(context), 0.001);

        admin = Robolectric.buildActivity(administrarGastos.class).setup().get();
        Servidor.esperar();
        // The saved expense name is read back from the admin database to type it into the
        // autocomplete. The item-click listener is then invoked with position 0, selecting the
        // first suggestion without a popup; the edit and delete buttons below act on that
        // selection.
        Cursor gasto = context.openOrCreateDatabase("admin", 0, null).rawQuery("select articulo from gastos", null);
        gasto.moveToFirst();
        ((EditText) admin.findViewById(R.id.autocompletegastos)).setText(gasto.getString(0));
        gasto.close();
        ((android.widget.AutoCompleteTextView) admin.findViewById(R.id.autocompletegastos))
                .getOnItemClickListener().onItemClick(null, null, 0, 0);
        escribir(admin, R.id.txtvalor, "7000");
        // Editing from 5000 to 7000 takes only the 2000 difference, 15000 - 2000 = 13000.
        admin.findViewById(R.id.lineareditar).performClick();
        assertEquals(13000, meTodo.saldoCaja(context), 0.001);
        assertEquals(1, Servidor.filas("admin", "select * from gastos where valor=7000"));
        // Deleting returns the whole 7000, 13000 + 7000 = 20000, which is back to the seeded
        // amount, and leaves the table empty.
        admin.findViewById(R.id.btnborrragasto).performClick();
        assertEquals(20000, meTodo.saldoCaja(context), 0.001);
        assertEquals(0, Servidor.filas("admin", "select * from gastos"));
    }
}
