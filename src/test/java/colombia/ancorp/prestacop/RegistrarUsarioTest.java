/*
 * Robolectric tests for the sign-up screen registrarUsario. llenar fills every field, clicks the
 * policy box, submits and waits; the tests then read what reached FirebaseAuth and the Servidor
 * database and log in with the new account through InicioSecionTest's helpers. A new account
 * cannot log in and gets the not-activated alert, unless notificaciones/registro is set to "1"
 * beforehand. In that case the login stops at the OneDrive alert, as for a licence "1" account.
 */
package colombia.ancorp.prestacop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import colombia.ancorp.prestacop.Ajustes.Factura;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegistrarUsarioTest {

    /**
     * Returns the screen so a test can read field errors after a rejected submit. Every field
     * except the e-mail is fixed.
     */
    static registrarUsario llenar(String correo) {
        registrarUsario pantalla = Robolectric.buildActivity(registrarUsario.class).setup().get();
        ((EditText) pantalla.findViewById(R.id.txtcorreoregistrar)).setText(correo);
        ((EditText) pantalla.findViewById(R.id.txtnombreregistrar)).setText("Ana Perez");
        ((EditText) pantalla.findViewById(R.id.txtcontraseñaregistrar)).setText("clave123");
        ((EditText) pantalla.findViewById(R.id.txtpaisregistrar)).setText("Colombia");
        ((EditText) pantalla.findViewById(R.id.txtnombreempresaregistrar)).setText("Prestamos Ana");
        ((EditText) pantalla.findViewById(R.id.txttelefonoregistrar)).setText("3001234567");
        // The policy box is clicked before the submit button.
        pantalla.findViewById(R.id.aceptarpoliticas).performClick();
        pantalla.findViewById(R.id.btnregistrarusuarioregistrar).performClick();
        Servidor.esperar();
        return pantalla;
    }

    @Test
    public void registraLaCuentaYSusDatosEnElServidor() {
        llenar("ana@correo.co");
        // The new account's uid comes from FirebaseAuth, and its profile fields are written under
        // usuarios/<uid>/datos.
        String uid = FirebaseAuth.getInstance().getUid();
        Map<?, ?> datos = (Map<?, ?>) Servidor.leer("usuarios/" + uid + "/datos");
        assertEquals("ana@correo.co", datos.get("correo"));
        assertEquals("Prestamos Ana", datos.get("nombreEmpresa"));
        // the receipt's company line is the company, centred with dots
        assertEquals(".........Prestamos Ana.........", meTodo.getdbLocal(org.robolectric.RuntimeEnvironment.getApplication(), "nombreempresa"));
        assertEquals("Colombia", datos.get("pais"));
    }

    @Test
    public void laCuentaNuevaNoEstaActivadaYSuFacturaAbre() {
        llenar("ana@correo.co");
        // The new account's invoice screen opens and shows a current balance of "0". Logging in
        // with the same account then stops at the not-activated alert.
        Factura factura = Robolectric.buildActivity(Factura.class).setup().get();
        Servidor.esperar();
        assertEquals("0", ((TextView) factura.findViewById(R.id.lblsaldoactual)).getText().toString());

        InicioSecionTest.ingresar("ana@correo.co", "clave123");
        assertEquals("Usuario no activado!", InicioSecionTest.tituloDelAviso());
    }

    @Test
    public void conRegistroAutomaticoLaCuentaEntraGratis() {
        // Written before llenar so the account is created with this value already in place. The
        // login then reaches the OneDrive alert instead of the not-activated one.
        Servidor.escribir("notificaciones/registro", "1");
        llenar("ana@correo.co");
        InicioSecionTest.ingresar("ana@correo.co", "clave123");
        assertEquals("Validada OneDrive", InicioSecionTest.tituloDelAviso());
    }

    @Test
    public void rechazaUnCorreoInvalido() {
        // An address such as "ana-correo" is refused with an error on the e-mail field, and no
        // user ends up signed in.
        registrarUsario pantalla = llenar("ana-correo");
        assertEquals("Email no válido", ((EditText) pantalla.findViewById(R.id.txtcorreoregistrar)).getError().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
