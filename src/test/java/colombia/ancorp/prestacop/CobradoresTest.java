/*
 * Covers the owner's views of other accounts. One is the GPS screen, which follows one route's
 * live totals and position. The other is the internal control panel, which activates, relicenses,
 * suspends and deletes accounts. Each test writes server paths through Servidor.escribir in place
 * of the other phone or account, then reads the screen's labels or the paths the screen writes.
 * Screens are reached by following the Intent the previous screen started, from inicio to
 * gpsCobradores or from inicioSecion to controlInterno. Server values are compared as strings,
 * numbers such as licenses and totals included.
 */
package colombia.ancorp.prestacop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import colombia.ancorp.prestacop.gpsCobradores.gpsCobradores;
import colombia.ancorp.prestacop.interno.controlInterno;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CobradoresTest {

    /**
     * Reads a TextView's text by id; also used for the GPS button, whose label shows whether the
     * route is being followed.
     */
    private static String texto(android.app.Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    @Test
    public void gpsDeLaRutaMuestraLaPosicionYLosTotalesYSePara() {
        // Routes are seeded under this account before inicio opens: NORTE with only a collector,
        // and SUR with a collector and a collected total of 40000.
        String uid = Servidor.sesion("ana@correo.co", "3");
        Servidor.escribir("usuarios/" + uid + "/rutas/NORTE/cobrador", "PEDRO");
        Servidor.escribir("usuarios/" + uid + "/rutas/SUR/cobrador", "JUAN");
        Servidor.escribir("usuarios/" + uid + "/rutas/SUR/cobrado", "40000");
        inicio pantalla = Robolectric.buildActivity(inicio.class).setup().get();
        pantalla.findViewById(R.id.btngpsinicio).performClick();
        Intent intent = Servidor.siguiente(pantalla);
        gpsCobradores gps = Robolectric.buildActivity(gpsCobradores.class, intent).setup().get();
        Servidor.esperar();
        Spinner rutas = gps.findViewById(R.id.spinerrutas);
        // Index 1 holds the route NORTE with its name prefixed; selecting it decides what the
        // update button acts on.
        assertEquals("Ruta: NORTE", rutas.getAdapter().getItem(1));
        rutas.setSelection(1);
        Servidor.esperar();

        // The first click starts following, so the account's datos/rutagps is set to the selected
        // route name.
        gps.findViewById(R.id.btnActualizarHubicacion).performClick();
        Servidor.esperar();
        assertEquals("NORTE", Servidor.leer("usuarios/" + uid + "/datos/rutagps"));

        // what the collector's phone sends under its route
        String ruta = "usuarios/" + uid + "/rutas/NORTE/";
        // Each write must reach the labels without another click, because the screen is following
        // this route.
        Servidor.escribir(ruta + "cobrado", "120000");
        Servidor.escribir(ruta + "clientescobrados", "5");
        Servidor.escribir(ruta + "totalprestamos", "300000");
        // hubicaciongps holds latitude, longitude and time separated by slashes, and the map
        // camera must move to 4.6, -74.08.
        Servidor.escribir(ruta + "hubicaciongps", "4.6/-74.08/10:30 AM");
        assertEquals("120000", texto(gps, R.id.lblgpstotalcobrado));
        assertEquals("5", texto(gps, R.id.lblgpspagosrealizados));
        assertEquals("300000", texto(gps, R.id.lblgpstotalprestamos));
        // The map only arrives through getMapAsync, so a one-element array lets the lambda hand it
        // back to the test.
        GoogleMap[] mapa = new GoogleMap[1];
        ((MapFragment) gps.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(listo -> mapa[0] = listo);
        Servidor.esperar();
        assertEquals(4.6, mapa[0].getCameraPosition().target.latitude, 0.0001);
        assertEquals(-74.08, mapa[0].getCameraPosition().target.longitude, 0.0001);
        assertEquals(gps.getString(R.string.pausar), texto(gps, R.id.btnActualizarHubicacion));

        // A second click stops following: rutagps becomes the string "0" and the button returns to
        // the locate label.
        gps.findViewById(R.id.btnActualizarHubicacion).performClick();
        Servidor.esperar();
        assertEquals("0", Servidor.leer("usuarios/" + uid + "/datos/rutagps"));
        assertEquals(gps.getString(R.string.localizar), texto(gps, R.id.btnActualizarHubicacion));

        // a stopped route no longer writes over the one followed next
        rutas.setSelection(2);
        Servidor.esperar();
        gps.findViewById(R.id.btnActualizarHubicacion).performClick();
        Servidor.esperar();
        // the fields the route lacked get their defaults; its total stays
        assertEquals("40000", texto(gps, R.id.lblgpstotalcobrado));
        Servidor.escribir("usuarios/" + uid + "/rutas/SUR/cobrado", "50000");
        Servidor.escribir(ruta + "cobrado", "130000");
        // The label follows SUR's new 50000, and the later NORTE write of 130000 does not replace
        // it.
        assertEquals("50000", texto(gps, R.id.lblgpstotalcobrado));
    }

    /** The account's card in the panel, laid out as the list shows it. */
    private static View tarjeta(ListView lista, String correo) {
        // Each row is inflated fresh with a null convertView, so its views show the data bound for
        // that position. An AssertionError is thrown when no row carries the email.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            if (((TextView) fila.findViewById(R.id.correointerno)).getText().toString().equals(correo)) return fila;
        }
        throw new AssertionError("sin tarjeta de " + correo);
    }

    /** The operator's build: the login screen opens the internal control panel. */
    private static controlInterno abrirPanel() {
        // The static ELIMINANDO flag makes the login screen start the panel; resetting it in
        // finally keeps a failed assertion from leaving it set for later tests in the same
        // process.
        inicioSecion.ELIMINANDO = true;
        controlInterno panel;
        try {
            inicioSecion entrada = Robolectric.buildActivity(inicioSecion.class).setup().get();
            Intent intent = Servidor.siguiente(entrada);
            assertEquals(controlInterno.class.getName(), intent.getComponent().getClassName());
            panel = Robolectric.buildActivity(controlInterno.class, intent).setup().get();
        } finally {
            inicioSecion.ELIMINANDO = false;
        }
        // Waits after opening so the account list is loaded before callers read the ListView.
        Servidor.esperar();
        return panel;
    }

    @Test
    public void panelInternoActivaUnaCuentaRecienRegistrada() {
        // Registers a new account by filling the registration form, which leaves the account
        // unactivated.
        RegistrarUsarioTest.llenar("ana@correo.co");
        View cuenta = tarjeta(abrirPanel().findViewById(R.id.lisviewinterno), "ana@correo.co");
        assertEquals("Sin Activar", ((TextView) cuenta.findViewById(R.id.estadointerno)).getText().toString());
        ((EditText) cuenta.findViewById(R.id.licenciainterno)).setText("3");
        ((EditText) cuenta.findViewById(R.id.pagointerno)).setText("30");
        // Sending license 3 and 30 paid days is what lets the same email then sign in and reach
        // inicio.
        cuenta.findViewById(R.id.btnenviarinterno).performClick();
        Servidor.esperar();

        inicioSecion login = InicioSecionTest.ingresar("ana@correo.co", "clave123");
        assertEquals(inicio.class.getName(), Servidor.siguiente(login).getComponent().getClassName());
    }

    @Test
    public void panelInternoCambiaLicenciasSuspendeYBorraInactivos() {
        // Three accounts, with sol last connected 40 days ago; the panel lists all three.
        String admin = Servidor.crearCuenta("admin@correo.co", "clave123", "3");
        String luis = Servidor.crearCuenta("luis@correo.co", "clave456", "1");
        String sol = Servidor.crearCuenta("sol@correo.co", "clave789", "1");
        Servidor.escribir("usuarios/" + sol + "/datos/ultimaconexion", Servidor.haceDias(40));
        // The panel runs signed in as admin, and the end of the test checks that admin is still
        // the current user.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("admin@correo.co", "clave123");
        Servidor.esperar();
        controlInterno panel = abrirPanel();
        ListView lista = panel.findViewById(R.id.lisviewinterno);
        assertEquals(3, lista.getAdapter().getCount());
        // an empty day count is asked for instead of stopping the panel
        EditText diasSinConexion = panel.findViewById(R.id.txtcantidadeliminar);
        diasSinConexion.setText("");
        // cargarClientes is called directly with an empty day count; the field gets an error
        // instead of the panel failing.
        panel.cargarClientes(null);
        Servidor.esperar();
        assertEquals("Escriba los dias sin conexion", diasSinConexion.getError().toString());
        diasSinConexion.setText("30");

        View cuenta = tarjeta(lista, "luis@correo.co");
        assertEquals("1", ((EditText) cuenta.findViewById(R.id.licenciainterno)).getText().toString());
        ((EditText) cuenta.findViewById(R.id.licenciainterno)).setText("3");
        ((EditText) cuenta.findViewById(R.id.pagointerno)).setText("60");
        cuenta.findViewById(R.id.btnenviarinterno).performClick();
        Servidor.esperar();
        assertEquals("3", Servidor.leer("usuarios/" + luis + "/saldo/licencia"));
        assertEquals("60", Servidor.leer("usuarios/" + luis + "/saldo/diaspagos"));

        // The long-press menu's first item suspends the account by setting its license to "-1",
        // and the second item sets it to "1".
        cuenta.findViewById(R.id.cardinterno).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Servidor.esperar();
        assertEquals("-1", Servidor.leer("usuarios/" + luis + "/saldo/licencia"));
        cuenta.findViewById(R.id.cardinterno).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Servidor.esperar();
        assertEquals("1", Servidor.leer("usuarios/" + luis + "/saldo/licencia"));

        // only the account without a connection for 30 days goes; the panel's own account stays signed in
        panel.findViewById(R.id.btneliminarmasde30dias).performClick();
        Servidor.esperar();
        // With 30 days typed, sol (40 days) is removed entirely from the server while luis keeps
        // license "1".
        assertNull(Servidor.leer("usuarios/" + sol));
        assertEquals("1", Servidor.leer("usuarios/" + luis + "/saldo/licencia"));
        assertEquals(admin, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }
}
