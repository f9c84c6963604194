/*
 * Robolectric tests for collecting payments on hacerPagosCliente, editing and deleting them on
 * editarPagos, reporting a non-paying client, and sending receipts to a Bluetooth printer. The
 * @Before step clears the printer service, opens a licence "1" session, seeds one client owing
 * 120000 in instalments of 4000, and puts 10000 in the cash box, so every test starts from saldo
 * 120000 and cash 10000. Each payment must move four things together: the client's saldo, the cash
 * box, the client's a1098 table in pagos and the resumen table in admin.
 */
package colombia.ancorp.prestacop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import colombia.ancorp.prestacop.AdministrarClientes.administrarGastos;
import colombia.ancorp.prestacop.AdministrarClientes.editarPagos;
import colombia.ancorp.prestacop.Ajustes.registrarImpresora;
import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.BluetoothImpresora.DeviceListActivity;
import colombia.ancorp.prestacop.HacerPagos.hacerPagosCliente;
import colombia.ancorp.prestacop.Servicios.servicioPRINTER;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class PagosTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private String codigo;

    @Before
    public void cliente() {
        // mService is static, so a connected service could otherwise carry over from one test to
        // the next. Clearing it makes the no-printer cases start disconnected.
        servicioPRINTER.mService = null;
        Servidor.sesion("ana@correo.co", "1");
        // clienteConPrestamo returns the client's code, which pantalla passes to the screen as the
        // id extra.
        codigo = Servidor.clienteConPrestamo("ANA PEREZ", "1098", 4000, 120000);
        meTodo.registrarCaja(context, true, 10000);
    }

    private hacerPagosCliente pantalla() {
        // Opens the payment screen for the seeded client with its name, code and list position 0,
        // as the client list would.
        Intent intent = new Intent(context, hacerPagosCliente.class).putExtra("nombre", "ANA PEREZ")
                .putExtra("id", codigo).putExtra("posicion", 0);
        return Robolectric.buildActivity(hacerPagosCliente.class, intent).setup().get();
    }

    private void abonar(hacerPagosCliente pantalla, String valor) {
        ((EditText) pantalla.findViewById(R.id.txtvalorpagos)).setText(valor);
        pantalla.findViewById(R.id.btnabonarpagos).performClick();
        Servidor.esperar();
    }


    @Test
    public void unAbonoBajaElSaldoYSubeLaCajaYElQueTerminaCierraElCredito() {
        hacerPagosCliente pantalla = pantalla();
        // An empty amount is refused with the "Valor invalido" alert. A non-numeric "mil" leaves
        // the saldo untouched at 120000.
        abonar(pantalla, "");
        assertEquals("Valor invalido", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        abonar(pantalla, "mil");
        assertEquals(120000, meTodo.verSaldo(context, "ANA PEREZ"), 0.001);

        // A valid 4000 payment gives saldo 120000 − 4000 = 116000 and cash 10000 + 4000 = 14000.
        // It also adds one a1098 row with abono 4000 and saldo 116000 and one "pago" summary row,
        // and marks the client as paid today.
        abonar(pantalla, "4000");
        assertEquals(116000, meTodo.verSaldo(context, "ANA PEREZ"), 0.001);
        assertEquals(14000, meTodo.saldoCaja(context), 0.001);
        assertEquals(1, Servidor.filas("pagos", "select * from a1098 where abono=4000 and saldo=116000"));
        assertEquals(1, Servidor.filas("admin", "select * from resumen where motivo='pago' and valor=4000 and nombre='ANA PEREZ'"));
        assertTrue(meTodo.yalePagoHoy(context, codigo));

        // Paying the whole remaining 116000 brings the saldo to 0, adds a "FINALIZO CREDITO"
        // summary row and ends with the "CREDITO TERMINADO" alert.
        abonar(pantalla, "116000");
        assertEquals(0, meTodo.verSaldo(context, "ANA PEREZ"), 0.001);
        assertEquals(1, Servidor.filas("admin", "select * from resumen where motivo='FINALIZO CREDITO'"));
        assertEquals("CREDITO TERMINADO", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void editarYBorrarPagosRecalculaSaldoYCaja() {
        // the loan as registrarRenovar records it: 100000 of capital, at the client's 20 %
        SQLiteDatabase bd = context.openOrCreateDatabase("admin", 0, null);
        // Inserted directly with only five columns, because the test needs nothing else from the
        // prestamos row. It is the loan editarPagos falls back on once every payment has been
        // deleted.
        bd.execSQL("insert into prestamos(nombre, cedula, fecha, saldo, plazo) values ('ANA PEREZ', '1098', ?, 100000, 30)",
                new Object[]{meTodo.fechaActual()});
        bd.close();
        hacerPagosCliente cobro = pantalla();
        // Two payments, 4000 then 6000, leave saldo 120000 − 10000 = 110000, cash 20000 and two
        // rows in a1098.
        abonar(cobro, "4000");
        abonar(cobro, "6000");
        cobro.findViewById(R.id.btneditarpagos).performClick();
        // btneditarpagos starts editarPagos. Building that screen from the same intent keeps the
        // client the payment screen passed along.
        editarPagos pantalla = Robolectric.buildActivity(editarPagos.class, Servidor.siguiente(cobro)).setup().get();
        ListView lista = pantalla.findViewById(R.id.mlistvieweditarpagos);
        assertEquals(2, lista.getAdapter().getCount());

        // the 6000 payment (lowest saldo, last row) is deleted: the saldo goes back to the 4000 one
        lista.getAdapter().getView(1, null, lista).findViewById(R.id.btnitemborrarpagos).performClick();
        // Confirming the delete puts the 6000 back: saldo 110000 + 6000 = 116000 and cash 20000 −
        // 6000 = 14000. It leaves one row and records the deletion as a "pagoborrado" summary row
        // of 6000.
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        assertEquals(116000, meTodo.verSaldo(context, "ANA PEREZ"), 0.001);
        assertEquals(14000, meTodo.saldoCaja(context), 0.001);
        assertEquals(1, Servidor.filas("pagos", "select * from a1098"));
        assertEquals(1, Servidor.filas("admin", "select * from resumen where motivo='pagoborrado' and valor=6000"));

        // the 4000 payment becomes 5000: the cash box takes the difference, the saldo follows the row
        android.view.View fila = lista.getAdapter().getView(0, null, lista);
        // An empty saldo is refused with an error on the field itself before any dialog appears,
        // so the edit button is pressed again before the next attempt.
        fila.findViewById(R.id.btnitemeditarpagos).performClick();
        ((EditText) fila.findViewById(R.id.txtitemsaldo)).setText("");
        fila.findViewById(R.id.btnguardaredicion).performClick();
        assertEquals("Escriba el saldo", ((EditText) fila.findViewById(R.id.txtitemsaldo)).getError().toString());
        fila.findViewById(R.id.btnitemeditarpagos).performClick();
        ((EditText) fila.findViewById(R.id.txtitemabono)).setText("5000");
        ((EditText) fila.findViewById(R.id.txtitemsaldo)).setText("115000");
        // Saving 5000 with saldo 115000 and confirming moves only the 1000 difference into the
        // cash box, 14000 + 1000 = 15000. The client's saldo takes the row's 115000.
        fila.findViewById(R.id.btnguardaredicion).performClick();
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        assertEquals(115000, meTodo.verSaldo(context, "ANA PEREZ"), 0.001);
        assertEquals(15000, meTodo.saldoCaja(context), 0.001);

        // the edited row, now the only one, is deleted: the client owes the loan with its interest (100000 at 20 %)
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.btnitemborrarpagos).performClick();
        // Once the last payment is deleted, a1098 is empty, and the section below relies on that
        // to edit the balance itself.
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Servidor.filas("pagos", "select * from a1098"));
        assertEquals(120000, meTodo.verSaldo(context, "ANA PEREZ"), 0.001);

        // without payments the balance itself is edited, twice in a row, then saved empty
        pantalla = Robolectric.buildActivity(editarPagos.class, new Intent(context, editarPagos.class).putExtra("nombre", "ANA PEREZ")).setup().get();
        // This time the screen is opened by hand with only the name extra.
        EditText saldo = pantalla.findViewById(R.id.txtsaldopagos);
        // Two saves in a row must both take effect: the saldo ends at the second value, 100000,
        // and the cash box at 30000.
        saldo.setText("110000");
        pantalla.findViewById(R.id.btnguardarhistorialpagos).performClick();
        saldo.setText("100000");
        pantalla.findViewById(R.id.btnguardarhistorialpagos).performClick();
        assertEquals(100000, meTodo.verSaldo(context, "ANA PEREZ"), 0.001);
        assertEquals(30000, meTodo.saldoCaja(context), 0.001);
        // No text is set before this third click, yet it is refused with the empty-saldo error.
        pantalla.findViewById(R.id.btnguardarhistorialpagos).performClick();
        assertEquals("Escriba el saldo", saldo.getError().toString());
    }



    @Test
    public void reportarDejaAlClienteEnReportadosYSinImpresoraNoImprimeSolo() {
        // With the local key noprint set to "true", a payment does not try to print by itself. The
        // "Impresora no conectada" toast therefore appears only after the explicit print click
        // while mService is null.
        meTodo.setdbLocal(context, "noprint", "true");
        hacerPagosCliente pantalla = pantalla();
        abonar(pantalla, "4000");
        assertEquals(116000, meTodo.verSaldo(context, "ANA PEREZ"), 0.001);
        assertTrue(ShadowToast.getTextOfLatestToast() == null || !ShadowToast.getTextOfLatestToast().equals("Impresora no conectada"));
        pantalla.findViewById(R.id.btnimprimirpagos).performClick();
        assertEquals("Impresora no conectada", ShadowToast.getTextOfLatestToast());

        ((EditText) pantalla.findViewById(R.id.txtvalorpagos)).setText("No paga");
        // btnreportarpagos takes the text of the amount field as the reason and writes it under
        // reportados/1098/motivo on the server. administrarGastos then loads the reported clients,
        // and esperarHasta waits until tabla2 has more than one child before the counter, which
        // must read 1, is checked.
        pantalla.findViewById(R.id.btnreportarpagos).performClick();
        Servidor.esperar();
        assertEquals("No paga", Servidor.leer("reportados/1098/motivo"));
        administrarGastos admin = Robolectric.buildActivity(administrarGastos.class).setup().get();
        Servidor.esperarHasta(() -> ((TableLayout) admin.findViewById(R.id.tabla2)).getChildCount() > 1);
        assertEquals("1", ((TextView) admin.findViewById(R.id.lblclientesreportados)).getText().toString());
    }

    @Test
    public void escogeLaImpresoraYElServicioConecta() {
        Servidor.impresoraVinculada();
        registrarImpresora ajustes = Robolectric.buildActivity(registrarImpresora.class).setup().get();
        // The search button shows a dialog whose positive button starts DeviceListActivity for a
        // result.
        ajustes.findViewById(R.id.btnregistrarimpresorabuscar).performClick();
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        Intent pedido = Servidor.siguiente(ajustes);
        assertEquals(DeviceListActivity.class.getName(), pedido.getComponent().getClassName());

        DeviceListActivity lista = Robolectric.buildActivity(DeviceListActivity.class, pedido).setup().get();
        // Clicking the first device ends the list with RESULT_OK. Feeding its result intent back
        // to registrarImpresora stores the device address under macimpresora and starts
        // servicioPRINTER.
        shadowOf((ListView) lista.findViewById(R.id.listadispositivos)).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());
        shadowOf(ajustes).receiveResult(pedido, Activity.RESULT_OK, shadowOf(lista).getResultIntent());
        assertEquals("00:11:22:33:AA:BB", meTodo.getdbLocal(context, "macimpresora"));
        assertEquals(servicioPRINTER.class.getName(), shadowOf(ajustes).getNextStartedService().getComponent().getClassName());

        // The connection goes through the static servicioPRINTER.mService that @Before cleared.
        Servidor.conectarImpresora();
        assertEquals(3, servicioPRINTER.mService.getState());
    }

    @Test
    public void elReciboDelAbonoLlegaALaImpresora() throws Exception {
        BluetoothDevice impresora = Servidor.impresoraVinculada();
        meTodo.setdbLocal(context, "macimpresora", "00:11:22:33:AA:BB");
        // With the printer connected and its address stored, a single payment must send its
        // receipt without a print click.
        Servidor.conectarImpresora();
        hacerPagosCliente pantalla = pantalla();
        abonar(pantalla, "4000");

        byte[] raster = {0x1D, 0x76, 0x30, 0x00, 48, 0};
        // Servidor.impreso gives the bytes written to the printer. indice returns the start offset
        // of a sequence, and a negative value is taken as not found. The second assert requires
        // the raster sequence to start after the first one, so order matters and not just
        // presence.
        byte[] bytes = Servidor.impreso(impresora, raster);
        int init = Servidor.indice(bytes, new byte[]{0x1B, 0x40, 0x0A});
        assertTrue("init", init >= 0);
        assertTrue("raster after init", Servidor.indice(bytes, raster) > init);
    }

}
