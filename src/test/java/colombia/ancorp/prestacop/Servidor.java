package colombia.ancorp.prestacop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.Servicios.servicioPRINTER;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: sets up accounts on the server stand-ins, as the control panel does, and reads them back. */
final class Servidor {
    private Servidor() {
    }

    static void esperar() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An account with its company data and, unless licencia is null, a paid-up licence. */
    static String crearCuenta(String correo, String clave, String licencia) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(correo, clave);
        String uid = auth.getUid();
        Map<String, Object> datos = new HashMap<>();
        datos.put("correo", correo);
        datos.put("contraseña", clave);
        datos.put("fecharegistro", meTodo.fechaActual());
        datos.put("ultimaconexion", meTodo.fechaActual());
        datos.put("nombre", correo.substring(0, correo.indexOf('@')));
        datos.put("pais", "Colombia");
        datos.put("logo", "no");
        datos.put("nombreEmpresa", "PRESTAMOS ANA");
        datos.put("telefono", "3001234567");
        FirebaseDatabase.getInstance().getReference().child("usuarios").child(uid).child("datos").updateChildren(datos);
        if (licencia != null) {
            Map<String, Object> saldo = new HashMap<>();
            saldo.put("fecha", meTodo.fechaActual());
            saldo.put("diaspagos", "30");
            saldo.put("licencia", licencia);
            saldo.put("usd", "20");
            FirebaseDatabase.getInstance().getReference().child("usuarios").child(uid).child("saldo").updateChildren(saldo);
        }
        auth.signOut();
        esperar();
        return uid;
    }

    /** An account signed in as the login screen leaves it: local licence set and inicio's session filled. */
    static String sesion(String correo, String licencia) {
        String uid = crearCuenta(correo, "clave123", licencia);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(correo, "clave123");
        meTodo.setdbLocal(ApplicationProvider.getApplicationContext(), "licencia", licencia);
        inicio pantalla = Robolectric.buildActivity(inicio.class).setup().get();
        esperar();
        // what inicio opened (the route choice) is not the test's business
        while (shadowOf(pantalla).getNextStartedActivity() != null) {
            esperar();
        }
        return uid;
    }

    static void escribir(String ruta, Object valor) {
        FirebaseDatabase.getInstance().getReference().child(ruta).setValue(valor);
        esperar();
    }

    /** Runs the main looper, and lets background threads work, until the condition holds (10 s at most). */
    static void esperarHasta(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 10000;
        while (!condicion.getAsBoolean() && System.currentTimeMillis() < fin) {
            esperar();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        esperar();
    }

    /** Lays out a list that got its adapter after the screen was drawn, and taps its row (none for -1). */
    static void tocarFila(RecyclerView lista, int posicion) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        lista.layout(0, 0, 1080, 1920);
        if (posicion >= 0) {
            lista.findViewHolderForAdapterPosition(posicion).itemView.performClick();
        }
        esperar();
    }

    /** A client with a loan as registrarRenovar stores it, with its payments table; returns its codigo. */
    static String clienteConPrestamo(String nombre, String cedula, double cuota, double saldo) {
        Context context = ApplicationProvider.getApplicationContext();
        ContentValues fila = new ContentValues();
        fila.put("nombre", nombre);
        fila.put("cedula", cedula);
        fila.put("cota", cuota);
        fila.put("saldo", saldo);
        fila.put("fecha", meTodo.fechaActual());
        fila.put("plazo", 30);
        fila.put("modalidad", "Diario");
        fila.put("direccion", "Calle " + cedula);
        fila.put("dato1", 0);
        fila.put("dato3", "-/-");
        fila.put("porcentaje", 20);
        fila.put("diapago", meTodo.fechaActual());
        fila.put("cantidadprestamos", 1);
        fila.put("posicion", meTodo.totalClientes(context) + 1);
        SQLiteDatabase bd = new baseDatos(context, "admin", null, 1).getWritableDatabase();
        long codigo = bd.insert("clientes", null, fila);
        bd.close();
        meTodo.crearTablaPagos(context, cedula);
        return String.valueOf(codigo);
    }

    /** A client of the route on the server, as the app uploads it, with one payment of 4000. */
    static void clienteEnServidor(String uid, String ruta, String cedula, String nombre, String saldo) {
        Map<String, Object> cliente = new HashMap<>();
        String[][] campos = {{"alarma", "0"}, {"calificacion", "0"}, {"cantidadprestamos", "1"}, {"cedula", cedula},
                {"cota", "4000"}, {"dato1", "0"}, {"dato2", "0"}, {"dato3", "-/-"}, {"diapago", meTodo.fechaActual()},
                {"direccion", "Calle 1"}, {"fecha", meTodo.fechaActual()}, {"nombre", nombre}, {"modalidad", "Diario"},
                {"observacion", ""}, {"plazo", "30"}, {"interes", "20"}, {"posicion", "1"}, {"telefono", "300"},
                {"saldo", saldo}, {"reporte", "0"}};
        for (String[] campo : campos) cliente.put(campo[0], campo[1]);
        Map<String, Object> pago = new HashMap<>();
        pago.put("abono", "4000");
        pago.put("fecha", meTodo.fechaActual());
        pago.put("hora", "10:00:00");
        pago.put("saldo", saldo);
        cliente.put("pagos", java.util.Collections.singletonMap("17-12-2026 10:00:00:000", pago));
        escribir("usuarios/" + uid + "/rutas/" + ruta + "/clientes/" + cedula, cliente);
    }

    /** The date so many days ago, as the app writes dates (dd/MM/yyyy). */
    static String haceDias(int dias) {
        java.util.Calendar fecha = java.util.Calendar.getInstance();
        fecha.add(java.util.Calendar.DATE, -dias);
        return new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US).format(fecha.getTime());
    }

    /** A paired printer, on with Bluetooth, as Robolectric's Bluetooth keeps it. */
    static BluetoothDevice impresoraVinculada() {
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB");
        shadowOf(impresora).setName("Impresora58");
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        shadowOf(adaptador).setBondedDevices(java.util.Collections.singleton(impresora));
        return impresora;
    }

    /** Starts the printer service on the stored MAC and waits for the connection. */
    static void conectarImpresora() {
        Robolectric.buildService(servicioPRINTER.class).create().startCommand(0, 1);
        esperarHasta(() -> servicioPRINTER.mService.getState() == 3);
    }

    /** What the printer got through its socket, read until the marker arrives (10 s at most). */
    static byte[] impreso(BluetoothDevice impresora, byte[] marca) throws java.io.IOException {
        java.io.InputStream papel = shadowOf(impresora.createRfcommSocketToServiceRecord(
                java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        java.io.ByteArrayOutputStream impreso = new java.io.ByteArrayOutputStream();
        esperarHasta(() -> {
            try {
                while (papel.available() > 0) impreso.write(papel.read());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return indice(impreso.toByteArray(), marca) >= 0;
        });
        return impreso.toByteArray();
    }

    static int indice(byte[] datos, byte[] buscado) {
        for (int i = 0; i + buscado.length <= datos.length; i++) {
            int j = 0;
            while (j < buscado.length && datos[i + j] == buscado[j]) j++;
            if (j == buscado.length) return i;
        }
        return -1;
    }

    /** Waits until a search list, filtered on a background thread, shows that many results. */
    static void esperarResultados(android.widget.ListView lista, int cuantos) {
        esperarHasta(() -> {
            try {
                return lista.getAdapter().getCount() == cuantos;
            } catch (NullPointerException listaSinCargar) {
                return false;
            }
        });
    }

    /** How many rows the query finds in that database of the app. */
    static int filas(String baseDeDatos, String consulta) {
        SQLiteDatabase bd = ApplicationProvider.getApplicationContext().openOrCreateDatabase(baseDeDatos, 0, null);
        Cursor fila = bd.rawQuery(consulta, null);
        int total = fila.getCount();
        fila.close();
        bd.close();
        return total;
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the dialog in front, framework or AppCompat. */
    static void tocarBotonDelAviso(int cual) {
        Dialog aviso = ShadowDialog.getLatestDialog();
        if (aviso instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) aviso).getButton(cual).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) aviso).getButton(cual).performClick();
        }
        esperar();
    }

    /** The next screen of this app that the activity started, past the system's own intents. */
    static Intent siguiente(Activity actividad) {
        Intent intent;
        do {
            intent = shadowOf(actividad).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(actividad.getPackageName())));
        return intent;
    }

    static Object leer(String ruta) {
        Object[] valor = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(ruta).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                valor[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        esperar();
        return valor[0];
    }
}
