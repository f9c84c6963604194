/*
 * Robolectric tests for routes: registering one on registrarRuta, restoring one on selecionarRuta
 * from OneDrive or from the server, and deleting one on eliminarRutas. A name typed as "Norte" is
 * stored upper-cased as NORTE on the server, in the local key ruta and as the OneDrive folder
 * name. clienteLocal and subir build the OneDrive copy of the admin and pagos databases that the
 * OneDrive restore reads back, and clientesLocales shows whether a restore has landed. Each
 * registration or restore ends by starting inicio.
 */
package colombia.ancorp.prestacop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import colombia.ancorp.prestacop.AdministrarClientes.eliminarRutas;
import colombia.ancorp.prestacop.BasedeDatos.baseDatos;

import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.options.Option;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RutasTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Counts the clients in the local admin database: 0 after eliminarDBs and 1 after a restore.
     */
    private static int clientesLocales(Context context) {
        return meTodo.totalClientes(context);
    }

    @Test
    public void registraUnaRutaEnElServidorYEnOneDrive() {
        String uid = Servidor.sesion("ana@correo.co", "1");
        registrarRuta pantalla = Robolectric.buildActivity(registrarRuta.class).setup().get();
        Servidor.esperar();
        // An empty route name is refused with a toast before anything reaches the server.
        pantalla.findViewById(R.id.btnregistrarruta).performClick();
        assertEquals("No a escrito una ruta!", ShadowToast.getTextOfLatestToast());

        // a name the server can't take as a key gives the form back with the error
        ((EditText) pantalla.findViewById(R.id.txtnombrerutaregistrar)).setText("Nor.te");
        ((EditText) pantalla.findViewById(R.id.txtnombrecobradorregistrar)).setText("Pedro");
        pantalla.findViewById(R.id.btnregistrarruta).performClick();
        Servidor.esperar();
        // After the rejected name the form container is still visible and an "Alerta" dialog is
        // shown, so the user can retry on the same screen.
        assertEquals(android.view.View.VISIBLE, pantalla.findViewById(R.id.contendorregistraruta).getVisibility());
        assertEquals("Alerta", InicioSecionTest.tituloDelAviso());

        ((EditText) pantalla.findViewById(R.id.txtnombrerutaregistrar)).setText("Norte");
        ((EditText) pantalla.findViewById(R.id.txtnombrecobradorregistrar)).setText("Pedro");
        pantalla.findViewById(R.id.btnregistrarruta).performClick();
        Servidor.esperar();

        // The valid submit stores the collector under usuarios/<uid>/inforutas/NORTE/datos and
        // sets the local keys ruta and cobrador.
        assertEquals("Pedro", Servidor.leer("usuarios/" + uid + "/inforutas/NORTE/datos/cobrador"));
        assertEquals("NORTE", meTodo.getdbLocal(context, "ruta"));
        assertEquals("Pedro", meTodo.getdbLocal(context, "cobrador"));
        // The one-element array lets the success callback hand the fetched item back out. A
        // non-null folder shows that registration created NORTE as a folder and not as a file.
        Item[] carpeta = new Item[1];
        ((BaseApplication) pantalla.getApplication()).getOneDriveClient().getDrive().getItems("NORTE").buildRequest()
                .get(new DefaultCallback<Item>(context) {
                    @Override
                    public void success(Item item) {
                        carpeta[0] = item;
                    }
                });
        Servidor.esperar();
        assertTrue(carpeta[0].folder != null);
        // Only after both the server step and the OneDrive step does the screen move on to inicio.
        assertEquals(inicio.class.getName(), Servidor.siguiente(pantalla).getComponent().getClassName());
    }

    /**
     * Inserts a minimal client row and creates its a1098 payment table, so both databases hold
     * something to upload.
     */
    private void clienteLocal(String cedula) {
        ContentValues fila = new ContentValues();
        fila.put("nombre", "ANA PEREZ");
        fila.put("cedula", cedula);
        fila.put("cota", 4000);
        fila.put("saldo", 120000);
        fila.put("fecha", meTodo.fechaActual());
        SQLiteDatabase bd = new baseDatos(context, "admin", null, 1).getWritableDatabase();
        bd.insert("clientes", null, fila);
        bd.close();
        meTodo.crearTablaPagos(context, cedula);
    }

    /**
     * Uploads the bytes as a child of the NORTE folder under the given name. A failure rethrows
     * the ClientException, so an upload error is not ignored.
     */
    private void subir(IOneDriveClient cliente, String id, byte[] contenido) {
        cliente.getDrive().getItems("NORTE").getChildren().byId(id).getContent()
                .buildRequest(Collections.<Option>emptyList()).put(contenido, new IProgressCallback<Item>() {
                    @Override
                    public void success(Item item) {
                    }

                    @Override
                    public void failure(ClientException ex) {
                        throw ex;
                    }

                    @Override
                    public void progress(long current, long max) {
                    }
                });
        Servidor.esperar();
    }

    @Test
    public void escogeUnaRutaYRestauraSusDatosDeOneDrive() throws Exception {
        String uid = Servidor.sesion("ana@correo.co", "1");
        Servidor.escribir("usuarios/" + uid + "/inforutas/NORTE/datos/cobrador", "Pedro");
        // a copy of the route as subirCopia leaves it in OneDrive
        registrarRuta registro = Robolectric.buildActivity(registrarRuta.class).setup().get();
        Servidor.esperar();
        ((EditText) registro.findViewById(R.id.txtnombrerutaregistrar)).setText("Norte");
        ((EditText) registro.findViewById(R.id.txtnombrecobradorregistrar)).setText("Pedro");
        registro.findViewById(R.id.btnregistrarruta).performClick();
        Servidor.esperar();
        clienteLocal("1098");
        IOneDriveClient onedrive = ((BaseApplication) registro.getApplication()).getOneDriveClient();
        // The database files are copied byte for byte to OneDrive as admin.db and pagos.db. The
        // local databases are then deleted and ruta is reset to "no", so any client found
        // afterwards must come from that copy.
        subir(onedrive, "admin.db", Files.readAllBytes(context.getDatabasePath("admin").toPath()));
        subir(onedrive, "pagos.db", Files.readAllBytes(context.getDatabasePath("pagos").toPath()));
        meTodo.eliminarDBs(context);
        meTodo.setdbLocal(context, "ruta", "no");
        assertEquals(0, clientesLocales(context));

        // selecionarRuta lists the single route from the server. Tapping it with a licence "1"
        // session restores from OneDrive, and esperarHasta waits until the local client count
        // rises above 0 before asserting.
        selecionarRuta pantalla = Robolectric.buildActivity(selecionarRuta.class).setup().get();
        Servidor.esperar();
        RecyclerView lista = pantalla.findViewById(R.id.reciclerselecionarruta);
        assertEquals(1, lista.getAdapter().getItemCount());
        Servidor.tocarFila(lista, 0);
        Servidor.esperarHasta(() -> clientesLocales(context) > 0);

        // The copy brings back exactly one client with its name, and ruta and cobrador are set
        // again even though ruta was reset to "no" earlier.
        assertEquals(1, clientesLocales(context));
        assertEquals("ANA PEREZ", meTodo.nombreCliente(context, "1098"));
        assertEquals("NORTE", meTodo.getdbLocal(context, "ruta"));
        assertEquals("Pedro", meTodo.getdbLocal(context, "cobrador"));
        assertEquals(inicio.class.getName(), Servidor.siguiente(pantalla).getComponent().getClassName());
    }

    @Test
    public void conLicenciaOroDescargaLaRutaDelServidor() {
        // With licence "3" the route is read from the server instead. The seeded data are one
        // client with saldo 116000, a caja node with cash 50000, interest 20 and penalty 5, and
        // one group.
        String uid = Servidor.sesion("ana@correo.co", "3");
        String ruta = "usuarios/" + uid + "/rutas/NORTE/";
        Servidor.escribir("usuarios/" + uid + "/inforutas/NORTE/datos/cobrador", "Pedro");
        Servidor.clienteEnServidor(uid, "NORTE", "1098", "Ana Perez", "116000");
        Map<String, Object> caja = new HashMap<>();
        caja.put("caja", "50000");
        caja.put("fecha", meTodo.fechaActual());
        caja.put("interes", "20");
        caja.put("multa", "5");
        Servidor.escribir(ruta + "caja", caja);
        Map<String, Object> grupo = new HashMap<>();
        grupo.put("nombre", "Principal");
        grupo.put("color", "Gris");
        grupo.put("posicion", "0");
        Servidor.escribir(ruta + "grupos/Principal", grupo);

        selecionarRuta pantalla = Robolectric.buildActivity(selecionarRuta.class).setup().get();
        Servidor.esperar();
        Servidor.tocarFila(pantalla.findViewById(R.id.reciclerselecionarruta), 0);
        // Tapping the route asks whether to download from the server, and the positive button
        // chooses that download.
        AlertDialog origen = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Descargar de PrestaCOP?", shadowOf(origen).getTitle().toString());
        origen.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Servidor.esperar();

        // The download fills the client with its name upper-cased, the saldo, the cash box, the
        // grupos table and one row in the client's a1098 payment table, then starts inicio.
        assertEquals("ANA PEREZ", meTodo.nombreCliente(context, "1098"));
        assertEquals(116000, meTodo.verSaldo(context, "ANA PEREZ"), 0.001);
        assertEquals(50000, meTodo.saldoCaja(context), 0.001);
        assertEquals(1, Servidor.filas("admin", "select * from grupos where nombre='Principal'"));
        SQLiteDatabase pagos = context.openOrCreateDatabase("pagos", 0, null);
        assertEquals(1, pagos.rawQuery("select * from a1098", null).getCount());
        pagos.close();
        Intent siguiente = Servidor.siguiente(pantalla);
        assertEquals(inicio.class.getName(), siguiente.getComponent().getClassName());
        // the phone's id goes where the login compares it
        assertEquals(meTodo.idTelefono(context), Servidor.leer(ruta + "datos/idtelefono"));
    }

    @Test
    public void eliminaUnaRutaConfirmada() {
        // The route to delete is also the current local route.
        String uid = Servidor.sesion("ana@correo.co", "1");
        Servidor.escribir("usuarios/" + uid + "/inforutas/NORTE/datos/cobrador", "Pedro");
        meTodo.setdbLocal(context, "ruta", "NORTE");
        eliminarRutas pantalla = Robolectric.buildActivity(eliminarRutas.class).setup().get();
        Servidor.esperar();
        ListView lista = pantalla.findViewById(R.id.listviewrutaeliminar);
        assertEquals("NORTE", lista.getAdapter().getItem(0));
        // Clicking the route and confirming removes its whole inforutas entry on the server, and
        // the local ruta, set to NORTE before, reads "no" again.
        shadowOf(lista).performItemClick(0);
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        assertNull(Servidor.leer("usuarios/" + uid + "/inforutas/NORTE"));
        assertEquals("no", meTodo.getdbLocal(context, "ruta"));
    }
}
