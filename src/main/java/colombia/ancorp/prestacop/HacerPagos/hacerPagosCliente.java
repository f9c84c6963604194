/*
 * Manages collections on one client's loan: it shows the client, takes payments toward the balance
 * or the interest, undoes today's last payment, and stores flags, alarms and notes. On create, on
 * restart and after every money action, cargarCliente reloads one clientes row, keyed by codigo,
 * into the fields. The actions calculate from those cached fields. Each money action checks the
 * amount typed in txtvalor, then writes the changed columns through actualizarCliente. It then
 * records the movement with meTodo's cash and day-summary calls and reloads. A payment also adds a
 * row to the client's payments table and a line to a text file. Receipts are views placed in
 * contenedorRecibo and kept in recibo, which imprimirRecibo turns into a printer image.
 */
package colombia.ancorp.prestacop.HacerPagos;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.AdministrarClientes.editarPagos;
import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.BasedeDatos.basePagos;
import colombia.ancorp.prestacop.BluetoothImpresora.Command;
import colombia.ancorp.prestacop.BluetoothImpresora.PrintPicture;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.Servicios.servicioPRINTER;
import colombia.ancorp.prestacop.meTodo;

import com.google.firebase.database.FirebaseDatabase;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Cobro de un cliente: abonos al saldo y al interes, cancelar el ultimo abono del dia, ocultar,
 * reportar, alarma y observacion, con su recibo en pantalla y en la impresora. Cada movimiento
 * queda en la tabla de pagos del cliente, en la caja y en el resumen del dia.
 * Extras: "nombre", "id" (clientes.codigo) y "posicion".
 */
public class hacerPagosCliente extends AppCompatActivity {

    /**
     * The field is static, so it keeps the view passed by the most recently created instance, and
     * other classes can reach it without an instance.
     */
    public static View animacionConectando;

    protected Context context;
    /**
     * These fields are filled from the clientes row by cargarCliente. codigo comes from the "id"
     * extra and keys every update. cedula names the payments table and the payments file.
     */
    private String codigo, nombre, cedula, direccion, fechaPrestado, modalidad, telefono;
    /**
     * saldo, cuota and interesDebe are cached copies of the row. abonar, abonarInteres and
     * cancelarUltimoPago calculate new values from them, so each action ends by reloading them.
     */
    private double cuota, saldo, interesDebe, porcentaje;
    private int plazo;
    /**
     * This value is read as text from column 16 and passed as the detail text of the
     * interest-payment day-summary entry.
     */
    private String cantidadPrestamos;
    private EditText txtvalor;
    private FrameLayout contenedorRecibo;
    /**
     * Holds the receipt view shown last, and stays null until a receipt is shown. imprimirRecibo
     * picks how to render it by its class.
     */
    private View recibo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagos_cliente);
        context = this;
        codigo = getIntent().getStringExtra("id");
        nombre = getIntent().getStringExtra("nombre");
        // The title uses the name from the extra. cargarCliente later replaces nombre with the
        // row's value but does not update the title.
        setTitle(nombre);
        mostrarConectando(findViewById(R.id.animacionconectandopagos));
        txtvalor = findViewById(R.id.txtvalorpagos);
        contenedorRecibo = findViewById(R.id.contenedorrecibopagos);

        findViewById(R.id.btnabonarpagos).setOnClickListener(v -> abonar());
        findViewById(R.id.btnabonarinterespagos).setOnClickListener(v -> abonarInteres());
        findViewById(R.id.btncancelarpagopagos).setOnClickListener(v -> cancelarUltimoPago());
        findViewById(R.id.btnocultarpagos).setOnClickListener(v -> ocultar());
        findViewById(R.id.btnreportarpagos).setOnClickListener(v -> reportar());
        findViewById(R.id.btnalarmapagos).setOnClickListener(v -> alarma());
        findViewById(R.id.btnobservacionpagos).setOnClickListener(v -> observacion());
        findViewById(R.id.btnimprimirpagos).setOnClickListener(v -> imprimirRecibo());
        // The lambda reads nombre and cedula when clicked, so it gets the values loaded by
        // cargarCliente rather than the ones present when the listener was created.
        findViewById(R.id.btntodospagos).setOnClickListener(v -> mostrarRecibo(new reciboTodosCanvas(context, nombre, cedula)));
        findViewById(R.id.btneditarpagos).setOnClickListener(v ->
                startActivity(new Intent(context, editarPagos.class).putExtra("nombre", nombre)));
        // This runs after the views and listeners are set up, because it writes into the labels.
        // The listeners only read the fields when clicked.
        cargarCliente();
    }

    /** De vuelta de editar los pagos, el cliente se lee otra vez. */
    @Override
    protected void onRestart() {
        super.onRestart();
        cargarCliente();
    }

    /** La vista que se oculta cuando la impresora termina de conectar. */
    protected void mostrarConectando(View vista) {
        animacionConectando = vista;
    }

    private void cargarCliente() {
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        // Columns are read by position from "select *", so this depends on the column order of the
        // clientes table. If no row matches, the fields keep their previous values (null or 0 on
        // the first load), and the labels are still rewritten.
        try (Cursor fila = bd.rawQuery("select * from clientes where codigo=?", new String[]{codigo})) {
            if (fila.moveToFirst()) {
                nombre = fila.getString(1);
                cedula = fila.getString(2);
                telefono = fila.getString(3);
                cuota = fila.getDouble(4);
                saldo = fila.getDouble(5);
                direccion = fila.getString(6);
                fechaPrestado = fila.getString(9);
                plazo = fila.getInt(10);
                modalidad = fila.getString(12);
                cantidadPrestamos = fila.getString(16);
                interesDebe = fila.getDouble(17);
                porcentaje = fila.getDouble(20);
            }
        }
        admin.close();
        ((TextView) findViewById(R.id.lblclientepagos)).setText(nombre + "\nCC " + cedula + "\n" + direccion);
        ((TextView) findViewById(R.id.lblsaldopagos)).setText("Saldo: $" + meTodo.convertirNumeroCientificoAnormal(saldo)
                + "\nCuota: $" + meTodo.convertirNumeroCientificoAnormal(cuota) + " " + modalidad
                + "\nCuotas de atraso: " + meTodo.coutasAtraso(context, codigo)
                + "\nInteres por pagar: $" + meTodo.convertirNumeroCientificoAnormal(interesDebe));
    }

    /** El valor escrito, o null (con el aviso) si no es un numero mayor que cero. */
    private Double valorEscrito() {
        // Text such as "abc" throws and falls through to the alert. "0" or "-5" parse but fail the
        // > 0 test and reach the same alert.
        try {
            double valor = Double.parseDouble(txtvalor.getText().toString().trim());
            if (valor > 0) {
                return valor;
            }
        } catch (NumberFormatException e) {
            // se avisa abajo
        }
        meTodo.mensajeAlerta(context, "Valor invalido", "Escriba el valor del abono en numeros");
        // Callers treat null as "stop here". The alert has already been shown.
        return null;
    }

    private void abonar() {
        Double abono = valorEscrito();
        if (abono == null) {
            return;
        }
        // An amount equal to the balance is accepted and leads to the finished-credit branch. Only
        // a larger amount is refused.
        if (abono > saldo) {
            meTodo.mensajeAlerta(context, "Abono mayor al saldo", "El cliente solo debe $" + meTodo.convertirNumeroCientificoAnormal(saldo));
            return;
        }
        // Worked example: saldo 100000 minus abono 25000 gives nuevoSaldo 75000, which is passed
        // through meTodo.dejarDosoMenosDecimales before it is stored.
        double nuevoSaldo = meTodo.dejarDosoMenosDecimales(saldo - abono);
        // tiempo serves as the identificador of the payment row and as the key of the day-summary
        // entry. cancelarUltimoPago later rebuilds its own key from it as "ca" plus this value.
        String tiempo = meTodo.tiempoActual();
        String hora = meTodo.horaActual();
        ContentValues cliente = new ContentValues();
        cliente.put("saldo", nuevoSaldo);
        // diapago becomes today's date. cancelarUltimoPago sets it back to the previous payment's
        // date.
        cliente.put("diapago", meTodo.fechaActual());
        actualizarCliente(cliente);
        // The payment row is inserted before sumaPagos runs below, so the total it reads includes
        // this payment.
        guardarPago(meTodo.fechaActual(), abono, nuevoSaldo, hora, tiempo);
        meTodo.registrarCaja(context, true, abono);
        meTodo.resumenDiaMixto(context, tiempo, "pago", abono, nombre, nuevoSaldo, "", porcentaje);
        // The "-fin" suffix gives the finished-credit entry a key distinct from the payment entry
        // written at the same moment. The test is an exact comparison, so it holds only when the
        // rounded balance is exactly zero.
        if (nuevoSaldo == 0) {
            meTodo.resumenDiaMixto(context, tiempo + "-fin", "FINALIZO CREDITO", 0, nombre, 0, "Pago todo el credito", porcentaje);
            meTodo.mensajeAlerta(context, "CREDITO TERMINADO", nombre + " pago todo su credito");
        }
        // The cuota > 0 guard avoids dividing by zero. Example: nuevoSaldo 75000, cuota 25000
        // gives pendientes 3. An abono of 25000 gives pagadasHoy 1. If payments total 25000,
        // totalCuotas is (75000 + 25000) / 25000 = 4, so the receipt shows 4 - 3 = 1 installment
        // paid.
        double pendientes = cuota > 0 ? meTodo.dejarDosoMenosDecimales(nuevoSaldo / cuota) : 0;
        double pagadasHoy = cuota > 0 ? meTodo.dejarDosoMenosDecimales(abono / cuota) : 0;
        double totalCuotas = cuota > 0 ? meTodo.dejarDosoMenosDecimales((nuevoSaldo + sumaPagos("total(abono)")) / cuota) : 0;
        txtvalor.setText("");
        // The client is reloaded before the receipt is built, so interesDebe and fechaPrestado
        // come from the stored row.
        cargarCliente();
        mostrarRecibo(new reciboCanvas(context, nombre, cedula, meTodo.convertirNumeroCientificoAnormal(abono),
                meTodo.convertirNumeroCientificoAnormal(nuevoSaldo), "Cuotas de atraso",
                String.valueOf(meTodo.coutasAtraso(context, codigo)), String.valueOf(pendientes),
                String.valueOf(meTodo.dejarDosoMenosDecimales(totalCuotas - pendientes)), fechaPrestado,
                String.valueOf(pagadasHoy), interesDebe, tiempo, hora, meTodo.fechaHoy(), true));
        // con "no tengo impresora" en ajustes el recibo no se imprime solo (el boton imprimir sigue)
        if (!meTodo.getdbLocal(context, "noprint").equals("true")) imprimirRecibo();
    }

    private void abonarInteres() {
        Double abono = valorEscrito();
        if (abono == null) {
            return;
        }
        // The interest payment is checked against interesDebe in the same way abonar checks
        // against saldo. An amount equal to the interest owed is accepted.
        if (abono > interesDebe) {
            meTodo.mensajeAlerta(context, "Abono mayor al interes", "El cliente debe $" + meTodo.convertirNumeroCientificoAnormal(interesDebe) + " de interes");
            return;
        }
        // Example: interesDebe 12000 and abono 5000 give 7000, which is stored in column "dato1".
        // No row goes to the payments table; only the cash and the day summary record this
        // movement.
        double nuevoInteres = meTodo.dejarDosoMenosDecimales(interesDebe - abono);
        String tiempo = meTodo.tiempoActual();
        ContentValues cliente = new ContentValues();
        cliente.put("dato1", nuevoInteres);
        actualizarCliente(cliente);
        meTodo.registrarCaja(context, true, abono);
        meTodo.resumenDiaMixto(context, tiempo, "abonointeres", abono, nombre, nuevoInteres, cantidadPrestamos, porcentaje);
        txtvalor.setText("");
        cargarCliente();
        mostrarRecibo(new reciboMoraCanvas(context, nombre, cedula, (int) meTodo.verTipoInteresMulta(context),
                meTodo.convertirNumeroCientificoAnormal(abono), meTodo.convertirNumeroCientificoAnormal(nuevoInteres),
                tiempo, meTodo.fechaHoy()));
        if (!meTodo.getdbLocal(context, "noprint").equals("true")) imprimirRecibo();
    }

    /** Deshace el ultimo abono de hoy: vuelve al saldo y sale de la caja. */
    private void cancelarUltimoPago() {
        // Finds the row with the highest id dated today. Columns are read by position: 0 is the
        // id, 2 is the amount and 5 is the identificador.
        basePagos pagos = new basePagos(context, "pagos", null, 1);
        SQLiteDatabase bd = pagos.getWritableDatabase();
        // The table name is built from cedula and pasted into the SQL. Only the date is a bound
        // parameter.
        String tabla = meTodo.tablaPagos(cedula);
        String id = null, identificador = null;
        double abono = 0;
        try (Cursor fila = bd.rawQuery("select * from " + tabla + " where fecha=? order by id desc limit 1",
                new String[]{meTodo.fechaActual()})) {
            if (fila.moveToFirst()) {
                id = fila.getString(0);
                abono = fila.getDouble(2);
                identificador = fila.getString(5);
            }
        }
        // With no payment today, nothing is deleted or changed. The database is closed before the
        // alert.
        if (id == null) {
            pagos.close();
            meTodo.mensajeAlerta(context, "Sin abonos hoy", nombre + " no tiene abonos de hoy para cancelar");
            return;
        }
        bd.delete(tabla, "id=?", new String[]{id});
        // If no rows remain after the delete, diapago falls back to the loan date.
        String ultimoPago = fechaPrestado;
        try (Cursor fila = bd.rawQuery("select fecha from " + tabla + " order by id desc limit 1", null)) {
            if (fila.moveToFirst()) {
                ultimoPago = fila.getString(0);
            }
        }
        pagos.close();
        // Example: saldo 75000 plus the cancelled 25000 restores 100000.
        double nuevoSaldo = meTodo.dejarDosoMenosDecimales(saldo + abono);
        ContentValues cliente = new ContentValues();
        cliente.put("saldo", nuevoSaldo);
        cliente.put("diapago", ultimoPago);
        actualizarCliente(cliente);
        // Passing false to registrarCaja takes the amount out of the cash, where abonar passed
        // true to add it.
        meTodo.registrarCaja(context, false, abono);
        // "ca" plus the original identificador ties this entry to the day-summary key that abonar
        // wrote for the payment.
        meTodo.resumenDiaMixto(context, "ca" + identificador, "pagocancelado", abono, nombre, nuevoSaldo, "", porcentaje);
        meTodo.mensajeToast(context, "Abono de $" + meTodo.convertirNumeroCientificoAnormal(abono) + " cancelado");
        cargarCliente();
    }

    private void ocultar() {
        ContentValues cliente = new ContentValues();
        // Sets diapago to the text "oculto". A later payment overwrites it with today's date. The
        // screen is not reloaded here.
        cliente.put("diapago", "oculto");
        actualizarCliente(cliente);
        meTodo.resumenDiaMixto(context, meTodo.tiempoActual(), "ocultado", 0, nombre, saldo, "", porcentaje);
        meTodo.mensajeToast(context, nombre + " ocultado");
    }

    /** Reporta al cliente con el motivo escrito, aqui y en la lista de reportados que ven las demas empresas. */
    private void reportar() {
        // The same text field that holds amounts is read here as the reason, and it must not be
        // blank.
        String motivo = txtvalor.getText().toString().trim();
        if (motivo.length() == 0) {
            meTodo.mensajeAlerta(context, "Falta el motivo", "Escriba el motivo del reporte");
            return;
        }
        ContentValues cliente = new ContentValues();
        cliente.put("reporte", "reportado");
        actualizarCliente(cliente);
        // All values are sent as strings. The installment goes under the key "cota".
        Map<String, Object> reporte = new HashMap<>();
        reporte.put("nombre", nombre);
        reporte.put("saldo", String.valueOf(saldo));
        reporte.put("cota", String.valueOf(cuota));
        reporte.put("motivo", motivo);
        reporte.put("nombreempresa", meTodo.nombreEmpresaPuntos_espacio(context).trim());
        reporte.put("telefonoempresa", meTodo.getdbLocal(context, "telefonoempresa").trim());
        reporte.put("direccion", direccion);
        reporte.put("plazo", String.valueOf(plazo));
        reporte.put("fecha", fechaPrestado);
        reporte.put("modalidad", modalidad);
        // updateChildren merges these keys into reportados/<cedula> and leaves other children of
        // that node in place. The day summary and toast run without waiting for the write to
        // finish.
        FirebaseDatabase.getInstance().getReference().child("reportados").child(cedula).updateChildren(reporte);
        meTodo.resumenDiaMixto(context, meTodo.tiempoActual(), "reportado", 0, nombre, saldo, motivo, porcentaje);
        txtvalor.setText("");
        meTodo.mensajeToast(context, nombre + " reportado");
    }

    /** La alarma es la fecha escrita (dd/MM/yyyy) en que hay que volver donde el cliente. */
    private void alarma() {
        String fecha = txtvalor.getText().toString().trim();
        // Only the shape of two digits, two digits and four digits is checked, so impossible days
        // or months such as 99 still pass.
        if (!fecha.matches("\\d{2}/\\d{2}/\\d{4}")) {
            meTodo.mensajeAlerta(context, "Fecha invalida", "Escriba la fecha de la alarma como dd/MM/yyyy");
            return;
        }
        ContentValues cliente = new ContentValues();
        cliente.put("alarma", fecha);
        actualizarCliente(cliente);
        meTodo.resumenDiaMixto(context, meTodo.tiempoActual(), "alarma", 0, nombre, saldo, fecha, porcentaje);
        txtvalor.setText("");
        meTodo.mensajeToast(context, "Alarma para el " + fecha);
    }

    private void observacion() {
        // Blank text is accepted and stored, which replaces any earlier observation with an empty
        // one.
        String texto = txtvalor.getText().toString().trim();
        ContentValues cliente = new ContentValues();
        cliente.put("observacion", texto);
        actualizarCliente(cliente);
        meTodo.resumenDiaMixto(context, meTodo.tiempoActual(), "observacion", 0, nombre, saldo, texto, porcentaje);
        txtvalor.setText("");
        meTodo.mensajeToast(context, "Observacion guardada");
    }

    private void actualizarCliente(ContentValues cambios) {
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        // Only the columns put into cambios are written, in the single row whose codigo matches
        // this client.
        admin.getWritableDatabase().update("clientes", cambios, "codigo=?", new String[]{codigo});
        admin.close();
    }

    /** El abono queda en la tabla del cliente y en su archivo de pagos (files/cedula.txt). */
    private void guardarPago(String fecha, double abono, double nuevoSaldo, String hora, String identificador) {
        // This runs before every insert into the table named by meTodo.tablaPagos(cedula).
        meTodo.crearTablaPagos(context, cedula);
        basePagos pagos = new basePagos(context, "pagos", null, 1);
        ContentValues pago = new ContentValues();
        pago.put("fecha", fecha);
        pago.put("abono", abono);
        pago.put("saldo", nuevoSaldo);
        pago.put("hora", hora);
        pago.put("identificador", identificador);
        pago.put("dato1", 0);
        pago.put("dato2", 0);
        pago.put("dato3", 0);
        pagos.getWritableDatabase().insert(meTodo.tablaPagos(cedula), null, pago);
        pagos.close();
        // The true argument opens the file in append mode. Each payment adds one line of the form
        // fecha--abono--saldo--hora--identificador, with the doubles printed such as 25000.0. If
        // writing fails, the error is reported and the database row already inserted stays.
        try (FileWriter archivo = new FileWriter(getFileStreamPath(cedula + ".txt"), true)) {
            archivo.write(fecha + "--" + abono + "--" + nuevoSaldo + "--" + hora + "--" + identificador + "\n");
        } catch (IOException e) {
            meTodo.errorPrestaCOP(context, "hacerPagosCliente", "guardarPago", e.toString());
        }
    }

    /** Un total de la tabla de pagos del cliente, como "total(abono)" o "count(*)". */
    private double sumaPagos(String funcion) {
        basePagos pagos = new basePagos(context, "pagos", null, 1);
        double total = 0;
        try (Cursor fila = pagos.getWritableDatabase().rawQuery(
                "select " + funcion + " from " + meTodo.tablaPagos(cedula), null)) {
            if (fila.moveToFirst()) {
                total = fila.getDouble(0);
            }
        }
        pagos.close();
        return total;
    }

    private void mostrarRecibo(View nuevo) {
        recibo = nuevo;
        // Only one receipt is shown at a time. It is given a fixed height of 1600 pixels inside
        // the container.
        contenedorRecibo.removeAllViews();
        contenedorRecibo.addView(nuevo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1600));
    }

    /** Manda el recibo en pantalla a la impresora: el nombre o logo de la empresa y la imagen del recibo. */
    private void imprimirRecibo() {
        if (recibo == null) {
            meTodo.mensajeToast(context, "No hay recibo para imprimir");
            return;
        }
        // Printing continues only when the shared service exists and its state equals 3. Otherwise
        // the user is told and nothing is sent.
        if (servicioPRINTER.mService == null || servicioPRINTER.mService.getState() != 3) {
            meTodo.mensajeToast(context, "Impresora no conectada");
            return;
        }
        servicioPRINTER impresora = new servicioPRINTER();
        String licencia = meTodo.getdbLocal(context, "licencia");
        String logo = meTodo.estiloLogo(context);
        // The logo image is printed only when licencia is "2" or "3" and the logo style is not
        // "no". Otherwise the company name is sent as text with argument 2.
        if ((licencia.equals("2") || licencia.equals("3")) && !logo.equals("no")) {
            impresora.imprimirLogo(context, logo + ".jpg");
        } else {
            impresora.enviarInpresion(meTodo.nombreEmpresaPuntos_espacio(context), 2);
        }
        Bitmap imagen;
        if (recibo instanceof reciboTodosCanvas) {
            // The image grows with the number of payments: for example, 10 rows give 1100 + 50 *
            // 10 = 1600 pixels of height.
            imagen = ((reciboTodosCanvas) recibo).guardarJPG(1100, 1100 + 50 * (int) sumaPagos("count(*)"));
        } else if (recibo instanceof reciboMoraCanvas) {
            imagen = ((reciboMoraCanvas) recibo).guardarJPG();
        } else {
            imagen = ((reciboCanvas) recibo).guardarJPG();
        }
        // The printer is initialised and fed a line, then sent the receipt as a picture 384 wide.
        // The three 0x0A bytes are line feeds after it.
        servicioPRINTER.mService.write(Command.ESC_Init);
        servicioPRINTER.mService.write(Command.LF);
        servicioPRINTER.mService.write(PrintPicture.POS_PrintBMP(imagen, 384, 0));
        servicioPRINTER.mService.write(new byte[]{0x0A, 0x0A, 0x0A});
    }
}
