/*
 * Robolectric tests for the login screen inicioSecion. Each test seeds an account on the test
 * server through Servidor with a licence value, types into the e-mail and password fields, clicks
 * the enter button, and then checks either the alert title or the screen that follows. The licence
 * value decides the outcome: "3" opens inicio, "1" stops at a OneDrive alert first, and "-1" and
 * "0" stay on the login with their own alert. ingresar and tituloDelAviso are static because
 * RegistrarUsarioTest calls them after registering an account.
 */
package colombia.ancorp.prestacop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import colombia.ancorp.prestacop.Ajustes.RestaurarPass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InicioSecionTest {

    /**
     * Builds a fresh login screen on every call, so one test can log in several times. The first
     * Servidor.esperar comes before typing because the login container only becomes visible after
     * that wait, as the splash test shows. The second wait lets the server reply before the caller
     * asserts.
     */
    static inicioSecion ingresar(String correo, String clave) {
        inicioSecion pantalla = Robolectric.buildActivity(inicioSecion.class).setup().get();
        Servidor.esperar();
        ((EditText) pantalla.findViewById(R.id.txtcorreo)).setText(correo);
        ((EditText) pantalla.findViewById(R.id.txtcontra)).setText(clave);
        pantalla.findViewById(R.id.btningresar).performClick();
        Servidor.esperar();
        return pantalla;
    }

    /**
     * Returns null instead of throwing when no dialog has been shown, so callers can compare the
     * result directly with an expected title. It reads whichever dialog appeared last, so it must
     * be called right after the action under test.
     */
    static String tituloDelAviso() {
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        return aviso == null ? null : shadowOf(aviso).getTitle().toString();
    }

    @Test
    public void arrancaEnElSplashYLuegoMuestraElLogin() {
        inicioSecion pantalla = Robolectric.buildActivity(inicioSecion.class).setup().get();
        // The splash label is already set when setup returns, before any wait. Only after
        // Servidor.esperar does the splash container go invisible and the login container become
        // visible.
        assertEquals("validando cuenta PrestaCOP", ((TextView) pantalla.findViewById(R.id.lblnotificacionessplas)).getText().toString());
        Servidor.esperar();
        assertEquals(View.INVISIBLE, pantalla.findViewById(R.id.contenedorsplas).getVisibility());
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.contenedorsecion).getVisibility());
        // with no session on this phone the saved-key shortcut in the e-mail field opens nothing
        ((EditText) pantalla.findViewById(R.id.txtcorreo)).setText("noprestacop");
        Servidor.esperar();
        assertNull(Servidor.siguiente(pantalla));
    }

    @Test
    public void conLicenciaOroLlegaAInicioConLaSesion() {
        // crearCuenta returns the new account's uid, which inicio must later hold in its static
        // id.
        String uid = Servidor.crearCuenta("ana@correo.co", "clave123", "3");
        Intent siguiente = Servidor.siguiente(ingresar("ana@correo.co", "clave123"));
        assertEquals(inicio.class.getName(), siguiente.getComponent().getClassName());

        // inicio is built from the exact intent the login started, so its static id, correo and
        // licencia must then match the account created above.
        Robolectric.buildActivity(inicio.class, siguiente).setup();
        assertEquals(uid, inicio.id);
        assertEquals("ana@correo.co", inicio.correo);
        assertEquals("3", inicio.licencia);
    }

    @Test
    public void conLicenciaGratisPideOneDriveYConElLlegaAInicio() {
        Servidor.crearCuenta("ana@correo.co", "clave123", "1");
        inicioSecion pantalla = ingresar("ana@correo.co", "clave123");
        // With licence "1" the login stops at the OneDrive alert and starts no screen. Only the
        // btningresaronedrive click, followed by a wait, moves on to inicio.
        assertEquals("Validada OneDrive", tituloDelAviso());
        assertNull(Servidor.siguiente(pantalla));

        pantalla.findViewById(R.id.btningresaronedrive).performClick();
        Servidor.esperar();
        assertEquals(inicio.class.getName(), Servidor.siguiente(pantalla).getComponent().getClassName());
    }

    @Test
    public void claveIncorrectaYCorreoDesconocidoSeAvisan() {
        Servidor.crearCuenta("ana@correo.co", "clave123", "3");
        // One seeded account covers both failures: a wrong password gives one alert and an unknown
        // e-mail gives another. Each ingresar builds a new screen, so the second title comes from
        // a fresh login.
        ingresar("ana@correo.co", "otraclave");
        assertEquals("Contraseña invalida", tituloDelAviso());
        ingresar("nadie@correo.co", "clave123");
        assertEquals("Correo invalido", tituloDelAviso());
    }

    @Test
    public void licenciaSuspendidaOSinActivarSeQuedaEnElLogin() {
        Servidor.crearCuenta("ana@correo.co", "clave123", "-1");
        inicioSecion pantalla = ingresar("ana@correo.co", "clave123");
        assertEquals("Usuario suspendido!", tituloDelAviso());
        // A suspended account is still recorded locally: the licence "-1" is readable under the
        // key licencia, yet no next screen is started.
        assertEquals("-1", meTodo.getdbLocal(pantalla, "licencia"));
        assertNull(Servidor.siguiente(pantalla));

        // A second account with licence "0" gets the not-activated alert and also stays on the
        // login.
        Servidor.crearCuenta("beto@correo.co", "clave123", "0");
        pantalla = ingresar("beto@correo.co", "clave123");
        assertEquals("Usuario no activado!", tituloDelAviso());
        assertNull(Servidor.siguiente(pantalla));
    }

    @Test
    public void restableceLaClaveDesdeElEnlaceDelLogin() {
        Servidor.crearCuenta("ana@correo.co", "clave123", "3");
        inicioSecion login = Robolectric.buildActivity(inicioSecion.class).setup().get();
        // The forgot-password link starts RestaurarPass. The test builds that screen from the same
        // intent, submits the seeded e-mail and, after the wait, takes the hidden request button
        // as its only sign that the request went through.
        login.findViewById(R.id.btnolvidecontraseña).performClick();
        Intent siguiente = Servidor.siguiente(login);
        assertEquals(RestaurarPass.class.getName(), siguiente.getComponent().getClassName());

        RestaurarPass pantalla = Robolectric.buildActivity(RestaurarPass.class, siguiente).setup().get();
        ((EditText) pantalla.findViewById(R.id.txtcorreorestablecer)).setText("ana@correo.co");
        pantalla.findViewById(R.id.btnsolictarcorreorestablecerpass).performClick();
        Servidor.esperar();
        assertEquals(View.INVISIBLE, pantalla.findViewById(R.id.btnsolictarcorreorestablecerpass).getVisibility());
    }
}
