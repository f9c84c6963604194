/*
 * Robolectric unit tests for the static helpers of meTodo: day counting, interest and capital,
 * overdue instalments, the cash box, the daily summary, per-client payment tables and local
 * lookups. The private cliente helper inserts a row into the clientes table of the admin database
 * and returns its generated code, which the loan helpers use to find the client. Dates come from
 * Servidor.haceDias, so every result is relative to the day the test runs. The cash box reading 0
 * at the start of its test shows each test begins with empty databases.
 */
package colombia.ancorp.prestacop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.BasedeDatos.basePagos;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MeTodoTest {
    private final Context context = ApplicationProvider.getApplicationContext();


    private String cliente(String cedula, double cuota, double saldo, String fecha, int plazo, String modalidad, String noSeCobra) {
        ContentValues fila = new ContentValues();
        fila.put("nombre", "CLIENTE " + cedula);
        fila.put("cedula", cedula);
        fila.put("cota", cuota);
        fila.put("saldo", saldo);
        fila.put("fecha", fecha);
        fila.put("plazo", plazo);
        fila.put("modalidad", modalidad);
        fila.put("dato3", noSeCobra);
        fila.put("diapago", fecha);
        SQLiteDatabase bd = new baseDatos(context, "admin", null, 1).getWritableDatabase();
        long codigo = bd.insert("clientes", null, fila);
        bd.close();
        return String.valueOf(codigo);
    }

    @Test
    public void diasCorridosConYSinSabadosYDomingos() {
        // Today counts as 0 elapsed days, and mirarDiasCorridos counts 14 calendar days back as
        // 14. The two-argument diasCorridos is checked only against the difference of two
        // one-argument counts, so this check holds whatever counting rule diasCorridos applies.
        assertEquals(0, meTodo.diasCorridos(meTodo.fechaActual()));
        assertEquals(14, meTodo.mirarDiasCorridos(Servidor.haceDias(14)));
        assertEquals(meTodo.diasCorridos(Servidor.haceDias(20)) - meTodo.diasCorridos(Servidor.haceDias(6)),
                meTodo.diasCorridos(Servidor.haceDias(20), Servidor.haceDias(6)));
        // any 14 days after the loan day hold two Saturdays and two Sundays
        assertEquals(4, meTodo.descontarSabadosDomingos(context, cliente("1", 4000, 120000, Servidor.haceDias(14), 30, "Diario", "S/D")));
        // With "S/-" only the first part of the pattern is set, so 2 days are discounted over the
        // same 14. With "-/-" none are discounted.
        assertEquals(2, meTodo.descontarSabadosDomingos(context, cliente("2", 4000, 120000, Servidor.haceDias(14), 30, "Diario", "S/-")));
        assertEquals(0, meTodo.descontarSabadosDomingos(context, cliente("3", 4000, 120000, Servidor.haceDias(14), 30, "Diario", "-/-")));
    }

    @Test
    public void interesCapitalYCuotasDeAtraso() {
        // agregarInteres adds the percentage on top: 100000 + 20 % of 100000 = 120000.
        // verDineroCapital reverses it: 120000 / 1.20 = 100000.
        assertEquals(120000, meTodo.agregarInteres(100000, 20), 0.001);
        assertEquals(100000, meTodo.verDineroCapital(120000, 20), 0.001);
        String fecha = Servidor.haceDias(10);
        int corridos = meTodo.diasCorridos(fecha);
        // nothing paid: every elapsed day is an instalment behind
        assertEquals(corridos, meTodo.coutasAtraso(context, cliente("4", 4000, 120000, fecha, 30, "Diario", "-/-")), 0.001);
        // five instalments paid
        assertEquals(corridos - 5, meTodo.coutasAtraso(context, cliente("5", 4000, 100000, fecha, 30, "Diario", "-/-")), 0.001);
        // a weekly loan counts weeks
        assertEquals(corridos / 7, meTodo.coutasAtraso(context, cliente("6", 30000, 120000, fecha, 28, "Semanal", "-/-")), 0.001);
        // With a saldo of 0 nothing is owed, so no instalment counts as overdue however many days
        // have passed.
        assertEquals(0, meTodo.coutasAtraso(context, cliente("7", 4000, 0, fecha, 30, "Diario", "-/-")), 0.001);
    }

    @Test
    public void cajaSumaRestaYGuardaLosIntereses() {
        // The cash box starts at 0. registrarCaja adds when its flag is true and subtracts when it
        // is false, so 50000 − 20000 = 30000.
        assertEquals(0, meTodo.saldoCaja(context), 0.001);
        meTodo.registrarCaja(context, true, 50000);
        meTodo.registrarCaja(context, false, 20000);
        assertEquals(30000, meTodo.saldoCaja(context), 0.001);

        // Writes the settings straight into the caja row with codigo 1. Reading them back shows
        // dato1 is the interest percentage, dato2 the penalty percentage, saldo the penalty type
        // and dato3 the number of overdue instalments to charge.
        SQLiteDatabase bd = new baseDatos(context, "admin", null, 1).getWritableDatabase();
        ContentValues intereses = new ContentValues();
        intereses.put("saldo", "2");
        intereses.put("dato1", "20");
        intereses.put("dato2", "5");
        intereses.put("dato3", "3");
        bd.update("caja", intereses, "codigo=1", null);
        bd.close();
        assertEquals(20, meTodo.verPorcentajeInteres(context), 0.001);
        assertEquals(5, meTodo.verPorcentajeInteresMulta(context), 0.001);
        assertEquals(2, meTodo.verTipoInteresMulta(context), 0.001);
        assertEquals(3, meTodo.verNumeroCotasCobrarAtraso(context));
        // The context form of verDineroCapital takes the stored 20 %, so 120000 gives 100000.
        // Setting saldo of row 1 to "2" leaves saldoCaja at 30000.
        assertEquals(100000, meTodo.verDineroCapital(context, 120000), 0.001);
        assertEquals(30000, meTodo.saldoCaja(context), 0.001);
    }

    @Test
    public void resumenDelDiaGuardaInteresYClaveDelServidor() {
        String tiempo = meTodo.tiempoActual();
        // The arguments are the time, the motive, the amount, the name, the remaining balance, an
        // empty field and the interest. Column 2 stores the motive, column 3 the amount, and
        // column 7 the interest and the same time joined as interest/time.
        meTodo.resumenDiaMixto(context, tiempo, "pago", 4000, "ANA", 116000, "", 20);
        SQLiteDatabase bd = new baseDatos(context, "admin", null, 1).getWritableDatabase();
        Cursor fila = bd.rawQuery("select * from resumen", null);
        assertTrue(fila.moveToFirst());
        assertEquals("pago", fila.getString(2));
        assertEquals(4000, fila.getDouble(3), 0.001);
        String[] interes = fila.getString(7).split("/");
        assertEquals(20, Double.parseDouble(interes[0]), 0.001);
        assertEquals(tiempo, interes[1]);
        // The time part is later used as a child key on the server. Firebase rejects keys
        // containing characters such as '.', so the final setValue would throw if tiempoActual
        // produced one.
        fila.close();
        bd.close();
        // the key is a valid server key
        FirebaseDatabase.getInstance().getReference().child("resumen").child(interes[1]).setValue("pago");
    }

    @Test
    public void tablaDePagosSeCreaYSeVacia() {
        // crearTablaPagos makes the client's table in the pagos database, named "a" followed by
        // the cédula, so "1098" becomes a1098. The test puts one payment in it before emptying it.
        meTodo.crearTablaPagos(context, "1098");
        SQLiteDatabase bd = new basePagos(context, "pagos", null, 1).getWritableDatabase();
        ContentValues pago = new ContentValues();
        pago.put("fecha", meTodo.fechaActual());
        pago.put("abono", 4000);
        pago.put("saldo", 116000);
        bd.insert("a1098", null, pago);
        bd.close();
        // borrarTablaPagos returns "ok" and leaves the table in place with all its nine columns,
        // only without rows.
        assertEquals("ok", meTodo.borrarTablaPagos(context, "1098"));
        bd = new basePagos(context, "pagos", null, 1).getWritableDatabase();
        Cursor filas = bd.rawQuery("select * from a1098", null);
        assertEquals(0, filas.getCount());
        assertEquals(9, filas.getColumnCount());
        filas.close();
        bd.close();
        // For a name with no matching table it returns something other than "ok" instead of
        // throwing.
        assertFalse(meTodo.borrarTablaPagos(context, "sin tabla").equals("ok"));
    }

    @Test
    public void consultasDeClientesYBaseLocal() {
        String codigo = cliente("1098", 4000, 120000, meTodo.fechaActual(), 30, "Diario", "-/-");
        // cedulaCliente looks a client up by code and nombreCliente by cédula. A miss gives "" and
        // "ninguno" respectively.
        assertEquals("1098", meTodo.cedulaCliente(context, codigo));
        assertEquals("CLIENTE 1098", meTodo.nombreCliente(context, "1098"));
        assertEquals("ninguno", meTodo.nombreCliente(context, "5555"));
        assertEquals("", meTodo.cedulaCliente(context, "99"));
        // yalePagoHoy is true for this row, whose diapago is today and which has no payment
        // recorded. sumarTotalCalle sums the only saldo present, 120000.
        assertTrue(meTodo.yalePagoHoy(context, codigo));
        assertEquals(120000, meTodo.sumarTotalCalle(context), 0.001);
        // An unset local key reads as "no", and setdbLocal overwrites it.
        assertEquals("no", meTodo.getdbLocal(context, "ruta"));
        meTodo.setdbLocal(context, "ruta", "NORTE");
        assertEquals("NORTE", meTodo.getdbLocal(context, "ruta"));
        // 1.5E7 is written out as the plain digits 15000000 with no exponent, and a text shorter
        // than the 40 limit comes back unchanged.
        assertEquals("15000000", meTodo.convertirNumeroCientificoAnormal(1.5E7));
        assertEquals("abc", meTodo.recortarTexto("abc", 0, 40));
    }
}
