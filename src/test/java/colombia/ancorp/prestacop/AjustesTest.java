/*
 * Exercises the app's settings area end to end under Robolectric. Each test logs in with a license
 * code through Servidor, opens inicio or menuAjustes, and drives views by id. It then checks both
 * the local values read by meTodo.getdbLocal and the values written under the account's usuarios
 * path on the server. A @Before method grants SMS permission and installs a reflective telephony
 * SMS service, so the reminder tests can send and capture messages. The helpers keep the order the
 * tests need: log in first, then open screens, and call Servidor.esperar after every tap before
 * asserting.
 */
package colombia.ancorp.prestacop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import colombia.ancorp.prestacop.Ajustes.ConfigurarMensajes;
import colombia.ancorp.prestacop.Ajustes.DescontarDias;
import colombia.ancorp.prestacop.Ajustes.DisenoContrato;
import colombia.ancorp.prestacop.Ajustes.actualizacionApp;
import colombia.ancorp.prestacop.Ajustes.cambiarRecibo;
import colombia.ancorp.prestacop.Ajustes.contratoCliente;
import colombia.ancorp.prestacop.Ajustes.menuAjustes;
import colombia.ancorp.prestacop.Ajustes.miCuenta;
import colombia.ancorp.prestacop.Ajustes.registrarEmpresa;
import colombia.ancorp.prestacop.Drive.subirCopiaDrive;
import colombia.ancorp.prestacop.Servicios.ServicioSMS;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * Robolectric lets activities, dialogs, services and SQLite databases run in the JVM; every test
 * calls entrar first because the assertions build server paths from uid and the route it fixes.
 */
@RunWith(RobolectricTestRunner.class)
public class AjustesTest {
    /**
     * Application context, used to grant permissions through its shadow and to open the local
     * databases and settings the screens write.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Account key returned by Servidor.sesion; it stays null until entrar runs, so server paths
     * built from it before that would point at usuarios/null.
     */
    private String uid;

    /**
     * Logs in with a license code and fixes the active route to NORTE both in the local store and
     * in the static inicio.ruta, which the rutas/NORTE and inforutas/NORTE paths checked below
     * rely on. Code "3" gives the ORO plan that miCuenta shows; "1" gives the free account checked
     * in unaCuentaGratisNoCambiaReciboNiContrato.
     */
    private void entrar(String licencia) {
        uid = Servidor.sesion("ana@correo.co", licencia);
        meTodo.setdbLocal(context, "ruta", "NORTE");
        inicio.ruta = "NORTE";
    }

    /** A phone that may send SMS: the permission granted and a telephony SMS service that answers. */
    @Before
    @SuppressWarnings("unchecked")
    public void telefonoConSms() throws ClassNotFoundException {
        // Grants SEND_SMS on the application shadow, so code that checks the permission before
        // sending finds it granted.
        shadowOf((Application) context).grantPermissions(Manifest.permission.SEND_SMS);
        // The ISms interface is internal to the platform, so it is loaded by name instead of
        // referenced as a type.
        Class<?> sms = Class.forName("com.android.internal.telephony.ISms");
        // The dynamic proxy answers every method of that interface: int results become 0, boolean
        // results false, and anything else null, which lets calls return without a real telephony
        // service.
        Object servicio = java.lang.reflect.Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[]{sms},
                (proxy, metodo, argumentos) -> metodo.getReturnType() == int.class ? (Object) 0
                        : metodo.getReturnType() == boolean.class ? (Object) false : null);
        // Stores the proxy in TelephonyManager's static sISms field, the field this test expects
        // the SMS service to be looked up from.
        ReflectionHelpers.setStaticField(android.telephony.TelephonyManager.class, "sISms", servicio);
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the screen
     * lacks that id.
     */
    private static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    private static void escribir(Activity pantalla, int id, String texto) {
        ((EditText) pantalla.findViewById(id)).setText(texto);
    }

    /**
     * Servidor.esperar runs after the click, so work posted by the click is done before the caller
     * reads results; asserting straight after performClick could see values not yet written.
     */
    private static void tocar(Activity pantalla, int id) {
        pantalla.findViewById(id).performClick();
        Servidor.esperar();
    }

    /** The field that a dialog built in code holds (it has no id). */
    private static EditText campoDelAviso() {
        // Takes the most recently shown dialog, so it must be called right after the tap that
        // opens the wanted one.
        Dialog aviso = ShadowDialog.getLatestDialog();
        // The whole decor view is searched because the field has no id to look up.
        return buscarCampo(aviso.getWindow().getDecorView());
    }

    /**
     * Depth-first search in child order that returns the first EditText or null when the tree has
     * none; a dialog with two fields yields only the first.
     */
    private static EditText buscarCampo(View vista) {
        if (vista instanceof EditText) return (EditText) vista;
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                EditText campo = buscarCampo(((ViewGroup) vista).getChildAt(i));
                if (campo != null) return campo;
            }
        }
        return null;
    }

    /**
     * Builds a fresh settings menu, taps the button, and checks that the next started intent
     * targets the expected activity. It then starts that activity with the same intent, so any
     * extras reach it. Because each call builds a new menuAjustes and screen, reopening a screen
     * reads the stored data again, which the second registrarEmpresa open relies on.
     */
    private <T extends Activity> T abrirDesdeAjustes(int boton, Class<T> pantalla) {
        menuAjustes ajustes = Robolectric.buildActivity(menuAjustes.class).setup().get();
        tocar(ajustes, boton);
        Intent intent = Servidor.siguiente(ajustes);
        // A different target fails here with both class names; a tap that starts nothing leaves a
        // null intent and throws NullPointerException.
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        T abierta = Robolectric.buildActivity(pantalla, intent).setup().get();
        // Lets the new screen finish loading stored data before the caller reads its fields.
        Servidor.esperar();
        return abierta;
    }

    /**
     * A wrong password shows an error and opens nothing; the right one opens menuAjustes.
     */
    @Test
    public void losAjustesPidenLaClaveDeLaCuenta() {
        entrar("3");
        inicio pantalla = Robolectric.buildActivity(inicio.class).setup().get();
        tocar(pantalla, R.id.btnajustesinicio);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // The dialog's name field is prefilled with the logged-in account's email.
        assertEquals("ana@correo.co", ((TextView) dialogo.findViewById(R.id.nombre_input)).getText().toString());

        ((EditText) dialogo.findViewById(R.id.contrasena_input)).setText("otra999");
        dialogo.findViewById(R.id.entrar_boton).performClick();
        Servidor.esperar();
        assertEquals("Datos incorrectos", ((TextView) dialogo.findViewById(R.id.lblmensaje_input)).getText().toString());
        // A null next intent shows that no screen was started after the refusal.
        assertNull(Servidor.siguiente(pantalla));

        ((EditText) dialogo.findViewById(R.id.contrasena_input)).setText("clave123");
        dialogo.findViewById(R.id.entrar_boton).performClick();
        Servidor.esperar();
        assertEquals(menuAjustes.class.getName(), Servidor.siguiente(pantalla).getComponent().getClassName());
    }

    /**
     * Checks plan, days left, company name and verification state, then changes the password,
     * changes the email, sends verification and deletes the account, each step depending on the
     * one before.
     */
    @Test
    public void miCuentaMuestraElPlanYCambiaClaveCorreoYBaja() {
        entrar("3");
        miCuenta cuenta = abrirDesdeAjustes(R.id.btnmicuentaajustes, miCuenta.class);
        assertEquals("ORO", texto(cuenta, R.id.lblmicuentaestado));
        assertEquals("30", texto(cuenta, R.id.lblmicuentadiasrestantes));
        assertEquals("PRESTAMOS ANA", texto(cuenta, R.id.lblmicuentanombreempresa));
        assertEquals("CUENTA NO VERIFICADA", texto(cuenta, R.id.lblestadoverificado));

        // a wrong current password is refused and the password stays
        escribir(cuenta, R.id.txtmicuentacontraseñaantigua, "mala999");
        escribir(cuenta, R.id.txtmicuentacontraseña, "nueva456");
        tocar(cuenta, R.id.btnmicuentacambiarcontraseña);
        // The expected error text keeps its trailing space, so changing the screen's message text
        // would break this assertion.
        assertEquals("Contraseña incorrecta ", ((EditText) cuenta.findViewById(R.id.txtmicuentacontraseñaantigua)).getError().toString());
        // The server value is unchanged, so nothing was written on refusal.
        assertEquals("clave123", Servidor.leer("usuarios/" + uid + "/datos/contraseña"));

        escribir(cuenta, R.id.txtmicuentacontraseñaantigua, "clave123");
        escribir(cuenta, R.id.txtmicuentacontraseña, "nueva456");
        tocar(cuenta, R.id.btnmicuentacambiarcontraseña);
        // The change goes through a confirmation dialog, and the new value is asserted after its
        // positive button.
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        assertEquals("nueva456", Servidor.leer("usuarios/" + uid + "/datos/contraseña"));

        // The email change needs the current password, which is nueva456 only if the change above
        // succeeded.
        escribir(cuenta, R.id.txtmicuentacontraseñaantigua2, "nueva456");
        escribir(cuenta, R.id.txtmicuentacorreo, "ana.perez@correo.co");
        tocar(cuenta, R.id.btnmicuentacambiarcorreo);
        assertEquals("ana.perez@correo.co", Servidor.leer("usuarios/" + uid + "/datos/correo"));
        // The email must change both in the server record and on the FirebaseAuth user.
        assertEquals("ana.perez@correo.co", FirebaseAuth.getInstance().getCurrentUser().getEmail());

        tocar(cuenta, R.id.btnverificarcuenta);
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        assertEquals("CORREO ENVIADO", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());

        // Deleting asks for the password in a dialog built in code, hence campoDelAviso;
        // afterwards the server node, the FirebaseAuth user and the static inicio.id are all
        // expected to be cleared.
        tocar(cuenta, R.id.btnmicuentaeliminarruta);
        campoDelAviso().setText("nueva456");
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        assertNull(Servidor.leer("usuarios/" + uid));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(inicio.id);
    }

    /**
     * Company data, receipt logo, contract text and HTML contract design are each saved locally
     * and on the server, and the HTML is rendered to a PDF with its @ tags filled.
     */
    @Test
    public void datosDeEmpresaReciboYContratoSeGuardan() throws Exception {
        entrar("3");
        registrarEmpresa empresa = abrirDesdeAjustes(R.id.btnajustesregistrarempresa, registrarEmpresa.class);
        escribir(empresa, R.id.txtnombreempresa, "CREDITOS LUNA");
        escribir(empresa, R.id.txttelefonoempresa, "3105550000");
        escribir(empresa, R.id.txttragetapresentacion, "Prestamos al dia");
        tocar(empresa, R.id.btnregistrarempresa);
        // the name is centred on the 32 characters of a receipt line
        assertEquals(".........CREDITOS LUNA.........", meTodo.getdbLocal(context, "nombreempresa"));
        // The server copy keeps the name without padding.
        assertEquals("CREDITOS LUNA", Servidor.leer("usuarios/" + uid + "/datos/nombreEmpresa"));
        assertEquals("Prestamos al dia", Servidor.leer("usuarios/" + uid + "/datos/targetapresentacion"));
        // opened again, the fields show the name and phone without the padding
        empresa = abrirDesdeAjustes(R.id.btnajustesregistrarempresa, registrarEmpresa.class);
        assertEquals("CREDITOS LUNA", texto(empresa, R.id.txtnombreempresa));

        cambiarRecibo recibo = abrirDesdeAjustes(R.id.btnajustesdiseñorecibo, cambiarRecibo.class);
        // Selecting the prestacop radio and then saving stores the choice locally and under the
        // account's datos.
        tocar(recibo, R.id.radioprestacop);
        tocar(recibo, R.id.btnguardarlogo);
        assertEquals("prestacop", meTodo.getdbLocal(context, "logo"));
        assertEquals("prestacop", Servidor.leer("usuarios/" + uid + "/datos/logo"));

        contratoCliente contrato = abrirDesdeAjustes(R.id.btnajustesletrascontrato, contratoCliente.class);
        // The edited box is ticked before the text is typed; the local contrato flag then reads si
        // while the text itself is checked on the server.
        tocar(contrato, R.id.checkeditado);
        escribir(contrato, R.id.txtletrascontrato, "Pagare lo prestado");
        tocar(contrato, R.id.btnguardarcontrato);
        assertEquals("si", meTodo.getdbLocal(context, "contrato"));
        assertEquals("Pagare lo prestado", Servidor.leer("usuarios/" + uid + "/datos/letrascontrato"));

        DisenoContrato diseno = abrirDesdeAjustes(R.id.btnajusteshtmlcontrato, DisenoContrato.class);
        escribir(diseno, R.id.txtcontratohtml, "<p>Yo @nombre con cedula @cedula debo @total a @nombreempresa </p>");
        tocar(diseno, R.id.btnguardarhtml);
        // One datospdf row with id 1 must hold the HTML with its @nombre tag still unexpanded.
        assertEquals(1, Servidor.filas("admin", "select * from datospdf where id=1 and html like '%@nombre%'"));
        assertEquals("<p>Yo @nombre con cedula @cedula debo @total a @nombreempresa </p>",
                Servidor.leer("usuarios/" + uid + "/rutas/datos/contratohtml"));
        // Viewing renders the saved HTML into desin.pdf on external storage and starts an
        // ACTION_VIEW activity for it.
        tocar(diseno, R.id.btnverhtml);
        File pdf = new File(Environment.getExternalStorageDirectory(), "PrestaCOP/Prestamos/desin.pdf");
        // ISO-8859-1 maps each byte to one char, so the plain text inside the PDF can be searched.
        String impreso = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        // The tags are filled from a sample client (cedula 1007, total 120000), and @nombreempresa
        // takes the padded local company name with its dots; on failure the whole PDF text is
        // printed.
        assertTrue(impreso, impreso.contains("Yo Mario con cedula 1007 debo 120000 a .........CREDITOS LUNA"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(diseno).getNextStartedActivity().getAction());
    }

    /**
     * With license 1 the receipt screen is fixed to the free design with prestacop disabled, and
     * the contract screen cannot save and shows the default letracontrato string.
     */
    @Test
    public void unaCuentaGratisNoCambiaReciboNiContrato() {
        entrar("1");
        cambiarRecibo recibo = abrirDesdeAjustes(R.id.btnajustesdiseñorecibo, cambiarRecibo.class);
        assertTrue(((android.widget.RadioButton) recibo.findViewById(R.id.radiogratis)).isChecked());
        assertFalse(recibo.findViewById(R.id.radioprestacop).isEnabled());

        contratoCliente contrato = abrirDesdeAjustes(R.id.btnajustesletrascontrato, contratoCliente.class);
        assertFalse(contrato.findViewById(R.id.btnguardarcontrato).isEnabled());
        assertEquals(context.getString(R.string.letracontrato), texto(contrato, R.id.txtletrascontrato));
    }

    /**
     * Discount days add up for a client who still owes: saving 3 then 2 gives 3 + 2 = 5, the
     * paid-up client stays at 0, and removing sets the owing one back to 0.
     */
    @Test
    public void descontarDiasSumaALosQueDebenYQuitarLosPoneEnCero() {
        entrar("3");
        // The two clients differ only in the last argument, 100000 against 0, which makes one owe
        // and the other paid up.
        String debe = Servidor.clienteConPrestamo("Ana Perez", "1098", 4000, 100000);
        String pagado = Servidor.clienteConPrestamo("Luis Gil", "2050", 4000, 0);
        DescontarDias pantalla = abrirDesdeAjustes(R.id.btnajustesdesontardias, DescontarDias.class);
        escribir(pantalla, R.id.txtdiasdescontar, "3");
        tocar(pantalla, R.id.btnguardardias);
        View progreso = pantalla.findViewById(R.id.progreso);
        // Saving works behind a progress view; waiting until it is no longer VISIBLE keeps the
        // second save from starting before the first ends.
        Servidor.esperarHasta(() -> progreso.getVisibility() != View.VISIBLE);
        escribir(pantalla, R.id.txtdiasdescontar, "2");
        tocar(pantalla, R.id.btnguardardias);
        Servidor.esperarHasta(() -> progreso.getVisibility() != View.VISIBLE);
        assertEquals(5, meTodo.descontarDias(context, debe));
        assertEquals(0, meTodo.descontarDias(context, pagado));
        // The server keeps the total per client under route NORTE and cedula 1098.
        assertEquals("5", Servidor.leer("usuarios/" + uid + "/rutas/NORTE/clientes/1098/descontar_dias"));

        tocar(pantalla, R.id.btnquitardias);
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        Servidor.esperarHasta(() -> progreso.getVisibility() != View.VISIBLE);
        assertEquals(0, meTodo.descontarDias(context, debe));
    }

    /**
     * Fills the reminder screen with a template and overdue limits of 0 and 1 days, ticks the
     * weekdays, and saves. Each box is ticked when its name equals meTodo.diaSemana() == hoySi:
     * true ticks only today, false ticks every day but today. The names must match what diaSemana
     * returns, or no box counts as today.
     */
    private ConfigurarMensajes configurarMensajes(String plantilla, boolean hoySi) {
        ConfigurarMensajes mensajes = abrirDesdeAjustes(R.id.btnactivarenviarmensajes, ConfigurarMensajes.class);
        escribir(mensajes, R.id.txtmensajeenviarconfi, plantilla);
        escribir(mensajes, R.id.txtdiasatraso, "0");
        escribir(mensajes, R.id.txtdiasvencido, "1");
        int[] dias = {R.id.checklunes, R.id.checkmartes, R.id.checkmiercoles, R.id.checkjueves, R.id.checkviernes,
                R.id.checksabado, R.id.checkdomingo};
        String[] nombres = {"Lunes", "Martes", "Miercoles", "Jueves", "Viernes", "Sabado", "Domingo"};
        for (int i = 0; i < dias.length; i++) {
            ((android.widget.CheckBox) mensajes.findViewById(dias[i])).setChecked(nombres[i].equals(meTodo.diaSemana()) == hoySi);
        }
        tocar(mensajes, R.id.btnguardarmsm);
        return mensajes;
    }

    /**
     * Starts ServicioSMS once and waits until admin holds one datossms row for today's date, then
     * returns the last multipart SMS the SmsManager shadow captured.
     */
    private static ShadowSmsManager.TextMultipartParams enviarServicio() {
        Robolectric.buildService(ServicioSMS.class).create().startCommand(0, 1);
        Servidor.esperarHasta(() -> Servidor.filas("admin", "select * from datossms where fecha='" + meTodo.fechaActual() + "'") == 1);
        return shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    /**
     * Sends the reminder to the client overdue by 40 days with each @ tag replaced. Sends a test
     * message to a typed number with sample values. Checks that a second run the same day sends
     * nothing and that opening inicio starts the service again.
     */
    @Test
    public void recordatoriosPorSmsALosVencidosUnaVezAlDia() {
        entrar("3");
        Servidor.clienteConPrestamo("Ana Perez", "1098", 4000, 100000);
        android.database.sqlite.SQLiteDatabase bd = context.openOrCreateDatabase("admin", 0, null);
        // Moving the loan date 40 days back, with the limits of 0 and 1 set below, makes this
        // client vencido; the phone set here is where the service sends.
        bd.execSQL("update clientes set telefono='3001110000', fecha=? where cedula='1098'", new Object[]{Servidor.haceDias(40)});
        bd.close();
        Servidor.clienteConPrestamo("Luis Gil", "2050", 4000, 80000);

        meTodo.setdbLocal(context, "nombreempresa", "CREDITOS LUNA");
        // hoySi true ticks today's box, so the service may send today; saving also starts
        // ServicioSMS.
        ConfigurarMensajes mensajes = configurarMensajes("Hola @nombre su deuda de @saldo y @saldointeres de interes esta @estado, @empresa", true);
        assertEquals(ServicioSMS.class.getName(), shadowOf(mensajes).getNextStartedService().getComponent().getClassName());
        // toString().trim() allows for whitespace around the stored template.
        assertEquals("Hola @nombre su deuda de @saldo y @saldointeres de interes esta @estado, @empresa", Servidor.leer("usuarios/" + uid + "/rutas/datos/mensaje").toString().trim());

        // The test send fills the tags with fixed sample values (100, 12.5, atrasado) plus the
        // local company name and goes to the number typed in the dialog.
        tocar(mensajes, R.id.btnprobarsms);
        campoDelAviso().setText("3209998888");
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        ShadowSmsManager.TextMultipartParams prueba = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("3209998888", prueba.getDestinationAddress());
        assertEquals("Hola PEPITO PEREZ su deuda de 100 y 12.5 de interes esta atrasado, CREDITOS LUNA", String.join("", prueba.getParts()).trim());

        // In the real send the balance prints as a double, 100000.0, and the interest as 0.0,
        // unlike the sample's 100.
        ShadowSmsManager.TextMultipartParams enviado = enviarServicio();
        assertEquals("3001110000", enviado.getDestinationAddress());
        assertEquals("Hola Ana Perez su deuda de 100000.0 y 0.0 de interes esta vencido, CREDITOS LUNA", String.join("", enviado.getParts()).trim());
        // the day's report of sent messages
        File informe = new File(Environment.getExternalStorageDirectory(), "PrestaCOP/MensajesEnviados/" + meTodo.fechaActual().replace('/', '-') + ".pdf");
        Servidor.esperarHasta(informe::exists);
        assertTrue(informe.exists());

        // the same day the service sends nothing more
        shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        // A second start the same day, with today's datossms row already present, sends nothing,
        // so the cleared capture stays null.
        Robolectric.buildService(ServicioSMS.class).create().startCommand(0, 2);
        Servidor.esperar();
        assertNull(shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

        // opening the app starts the reminders again
        Robolectric.buildActivity(inicio.class).setup();
        Intent servicio;
        do {
            servicio = shadowOf((Application) context).getNextStartedService();
        } while (servicio != null && !servicio.getComponent().getClassName().equals(ServicioSMS.class.getName()));
        assertEquals(ServicioSMS.class.getName(), servicio.getComponent().getClassName());
    }

    /**
     * With today's weekday unticked the service sends nothing and records no datossms row for
     * today.
     */
    @Test
    public void sinElDiaDeHoyNoSeEnvianRecordatorios() {
        entrar("3");
        Servidor.clienteConPrestamo("Ana Perez", "1098", 4000, 100000);
        android.database.sqlite.SQLiteDatabase bd = context.openOrCreateDatabase("admin", 0, null);
        bd.execSQL("update clientes set fecha=? where cedula='1098'", new Object[]{Servidor.haceDias(40)});
        bd.close();
        configurarMensajes("Hola @nombre", false);
        Robolectric.buildService(ServicioSMS.class).create().startCommand(0, 1);
        Servidor.esperar();
        assertNull(shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        assertEquals(0, Servidor.filas("admin", "select * from datossms where fecha='" + meTodo.fechaActual() + "'"));
    }

    /**
     * Options set in menuAjustes are stored with the values other screens read: liquidacion si
     * (also on the server for the route), noprint true, viejosistema si, and restriccion si
     * locally but true on the server.
     */
    @Test
    public void lasOpcionesSeGuardanComoLasLeeLaApp() {
        entrar("3");
        inicio principal = Robolectric.buildActivity(inicio.class).setup().get();
        menuAjustes ajustes = Robolectric.buildActivity(menuAjustes.class).setup().get();
        tocar(ajustes, R.id.checkliquidacion);
        tocar(ajustes, R.id.checknoprint);
        tocar(ajustes, R.id.checkviejosistemapagos);
        // back on inicio, Cobrar opens the old system
        while (Servidor.siguiente(principal) != null) Servidor.esperar();
        tocar(principal, R.id.btncobrarinicio);
        // With the old payment system ticked, Cobrar opens hacerPagos.
        assertEquals(colombia.ancorp.prestacop.HacerPagos.hacerPagos.class.getName(), Servidor.siguiente(principal).getComponent().getClassName());
        assertEquals("si", meTodo.getdbLocal(context, "liquidacion"));
        assertEquals("si", Servidor.leer("usuarios/" + uid + "/inforutas/NORTE/datos/liquidacion"));
        assertEquals("true", meTodo.getdbLocal(context, "noprint"));
        assertEquals("si", meTodo.getdbLocal(context, "viejosistema"));

        tocar(ajustes, R.id.switresytriccioncobradores);
        // The restriction switch asks for confirmation; here the negative button is the one that
        // turns it on.
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("si", meTodo.getdbLocal(context, "restriccion"));
        assertEquals("true", Servidor.leer("usuarios/" + uid + "/inforutas/NORTE/datos/restriccion"));

        // cancelling leaves the switch as stored
        tocar(ajustes, R.id.switresytriccioncobradores);
        // The neutral button cancels, leaving the switch checked and the stored value unchanged.
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(((android.widget.Switch) ajustes.findViewById(R.id.switresytriccioncobradores)).isChecked());
        assertEquals("si", meTodo.getdbLocal(context, "restriccion"));
    }

    /**
     * Copies the admin and pagos databases into the PrestaCOP folder, empties clients, and imports
     * the copy back. It then uploads to an app-private googledrive directory under the route name.
     */
    @Test
    public void importarCopiaLocalYSubirAGoogleDrive() throws Exception {
        entrar("3");
        Servidor.clienteConPrestamo("Ana Perez", "1098", 4000, 100000);
        File copia = new File(Environment.getExternalStorageDirectory(), "PrestaCOP");
        copia.mkdirs();
        // The copies are taken before the delete, so the import must bring back the client removed
        // next.
        Files.copy(context.getDatabasePath("admin").toPath(), new File(copia, "admin.db").toPath());
        Files.copy(context.getDatabasePath("pagos").toPath(), new File(copia, "pagos.db").toPath());
        android.database.sqlite.SQLiteDatabase bd = context.openOrCreateDatabase("admin", 0, null);
        bd.execSQL("delete from clientes");
        bd.close();

        menuAjustes ajustes = Robolectric.buildActivity(menuAjustes.class).setup().get();
        tocar(ajustes, R.id.btnimportarlocal);
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Servidor.filas("admin", "select * from clientes where cedula='1098'"));
        // The payments database holds a table whose name contains the cedula, so finding it in
        // sqlite_master shows the pagos copy was restored too.
        assertEquals(1, Servidor.filas("pagos", "select name from sqlite_master where name like '%1098%'"));

        subirCopiaDrive drive = abrirDesdeAjustes(R.id.btnajustessubircopiadrive, subirCopiaDrive.class);
        tocar(drive, R.id.btnsubircopiadrive);
        Servidor.esperar();
        assertEquals("Copia subida a Google Drive", texto(drive, R.id.lblnotificacionesdrive));
        // After the upload, admin.db in the route folder must equal the live database byte for
        // byte.
        File carpeta = new File(context.getDir("googledrive", Context.MODE_PRIVATE), "NORTE");
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(context.getDatabasePath("admin").toPath()),
                Files.readAllBytes(new File(carpeta, "admin.db").toPath())));
        assertTrue(new File(carpeta, "pagos.db").length() > 0);
    }

    /**
     * The notice written to the server's notificaciones node fills the update screen, and its
     * download button opens urlapk rather than url.
     */
    @Test
    public void avisoDeActualizacionConSuEnlace() {
        entrar("1");
        Map<String, Object> aviso = new java.util.HashMap<>();
        String[][] campos = {{"titulo", "Version nueva"}, {"mensaje", "Descarguela ya"}, {"mensajeboton", "DESCARGAR "},
                {"version", "2.1"}, {"detalles", "Mas rapida/Menos errores"}, {"url", "https://tienda.example/app"},
                {"urlapk", "https://descargas.example/app.apk"}};
        for (String[] campo : campos) aviso.put(campo[0], campo[1]);
        Servidor.escribir("notificaciones", aviso);

        inicio pantalla = Robolectric.buildActivity(inicio.class).setup().get();
        tocar(pantalla, R.id.btnactualizacioninicio);
        Intent intent = Servidor.siguiente(pantalla);
        actualizacionApp actualizacion = Robolectric.buildActivity(actualizacionApp.class, intent).setup().get();
        Servidor.esperar();
        assertEquals("Version nueva", texto(actualizacion, R.id.tituloact));
        // mensajeboton ends with a space, so joining it with version 2.1 gives DESCARGAR 2.1.
        assertEquals("DESCARGAR 2.1", texto(actualizacion, R.id.btndescargaract));
        // Each slash in detalles becomes a CRLF line break.
        assertEquals("Mas rapida\r\nMenos errores", texto(actualizacion, R.id.lbldetallesact));
        tocar(actualizacion, R.id.btndescargaract);
        Intent enlace = shadowOf(actualizacion).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, enlace.getAction());
        assertEquals("https://descargas.example/app.apk", enlace.getDataString());
    }
}
