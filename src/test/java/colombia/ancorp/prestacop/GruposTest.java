/*
 * Robolectric tests for the SistemaPagos grouped collection screen. @Before clears the static
 * printer service, signs in, stores route NORTE and seeds ANA PEREZ (1098) and BETO DIAZ (2000).
 * abrir() sets inicio.ruta, builds the activity and waits for the listagrupos adapter. Group moves
 * go through the static ExpandableDraggableSwipeableExampleFragment.mAdapter, unwrapped to its
 * ExpandableDraggableItemAdapter. opcionDelResumen opens the second list and taps a filter chip by
 * its label, and buscarYTocar runs a search and returns the started intent. Results are checked in
 * the "admin" and "pagos" databases, on the printer's received bytes, or at the session's server
 * paths.
 */
package colombia.ancorp.prestacop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import colombia.ancorp.prestacop.AdministrarClientes.registrarRenovar;
import colombia.ancorp.prestacop.HacerPagos.hacerPagosCliente;
import colombia.ancorp.prestacop.Servicios.servicioPRINTER;
import colombia.ancorp.prestacop.SistemaPagos.ExpandableDraggableSwipeableExampleFragment;
import colombia.ancorp.prestacop.SistemaPagos.SistemaPagos;
import colombia.ancorp.prestacop.SistemaPagos.pagosCliente;

import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GruposTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private String uid;

    @Before
    public void ruta() {
        // mService is static, so a connection left by an earlier test would otherwise carry over;
        // the print test connects again on purpose.
        servicioPRINTER.mService = null;
        uid = Servidor.sesion("ana@correo.co", "1");
        meTodo.setdbLocal(context, "ruta", "NORTE");
        Servidor.clienteConPrestamo("ANA PEREZ", "1098", 4000, 120000);
        Servidor.clienteConPrestamo("BETO DIAZ", "2000", 4000, 60000);
    }

    private SistemaPagos abrir() {
        // Set to the same route stored with setdbLocal before the activity is built; the gold test
        // sets it again before its own abrir().
        inicio.ruta = "NORTE";
        SistemaPagos pantalla = Robolectric.buildActivity(SistemaPagos.class).setup().get();
        // The group list may not be in the layout when setup() returns, so both the view and its
        // adapter are polled.
        Servidor.esperarHasta(() -> pantalla.findViewById(R.id.listagrupos) != null
                && ((RecyclerView) pantalla.findViewById(R.id.listagrupos)).getAdapter() != null);
        return pantalla;
    }

    private static String textoFila(RecyclerView lista, int posicion) {
        Servidor.tocarFila(lista, -1);
        return ((TextView) lista.findViewHolderForAdapterPosition(posicion).itemView.findViewById(R.id.lblnombrefila)).getText().toString();
    }

    /**
     * Opens the second list with the segundalista menu item, binds all option chips, then clicks
     * each chip whose lblopcion text equals opcion. If none match, nothing is clicked and the test
     * carries on with the old list.
     */
    private static void opcionDelResumen(SistemaPagos pantalla, String opcion) {
        shadowOf(pantalla).clickMenuItem(R.id.segundalista);
        RecyclerView opciones = pantalla.findViewById(R.id.recicleropciones);
        Servidor.tocarFila(opciones, -1);
        for (int i = 0; i < opciones.getAdapter().getItemCount(); i++) {
            View chip = opciones.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) chip.findViewById(R.id.lblopcion)).getText().toString().equals(opcion)) {
                chip.performClick();
            }
        }
        Servidor.esperar();
    }

    @Test
    public void laListaMuestraElGrupoPrincipalConSusClientes() {
        SistemaPagos pantalla = abrir();
        RecyclerView grupos = pantalla.findViewById(R.id.listagrupos);
        // Three rows: the "Principal" group header followed by its two clients in seeding order.
        assertEquals(3, grupos.getAdapter().getItemCount());
        assertEquals("Principal", textoFila(grupos, 0));
        assertEquals("ANA PEREZ", textoFila(grupos, 1));
        assertEquals("BETO DIAZ", textoFila(grupos, 2));

        // a client registered on another screen shows when the list comes back
        Servidor.clienteConPrestamo("CARLOS RUIZ", "3000", 4000, 40000);
        // Calling onResume directly makes the screen reload, so the client added after opening
        // appears as a fourth row.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(pantalla);
        Servidor.esperarHasta(() -> grupos.getAdapter().getItemCount() == 4);
        assertEquals("CARLOS RUIZ", textoFila(grupos, 3));
    }

    @Test
    public void creaUnGrupoMueveUnClienteYBorraElGrupoVacio() {
        SistemaPagos pantalla = abrir();
        opcionDelResumen(pantalla, "Extras");
        RecyclerView extras = pantalla.findViewById(R.id.reciclerresumen);
        // Row 0 of the Extras list opens the group dialog; vazul picks blue, stored as color
        // 'Azul', and btn_fire saves.
        Servidor.tocarFila(extras, 0);
        View dialogo = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialogo.findViewById(R.id.txtnombregrupo)).setText("Centro");
        dialogo.findViewById(R.id.vazul).performClick();
        dialogo.findViewById(R.id.btn_fire).performClick();
        assertEquals(1, Servidor.filas("admin", "select * from grupos where nombre='Centro' and color='Azul'"));

        // A fresh screen loads the new group so the adapter has a second group to drop into.
        pantalla = abrir();
        RecyclerView grupos = pantalla.findViewById(R.id.listagrupos);
        ExpandableDraggableItemAdapter<?, ?> arrastre = WrapperAdapterUtils.findWrappedAdapter(
                ExpandableDraggableSwipeableExampleFragment.mAdapter, ExpandableDraggableItemAdapter.class);
        // BETO is dropped as the first client of the second group
        arrastre.onMoveChildItem(0, 1, 1, 0);
        assertEquals(1, Servidor.filas("admin", "select * from clientes where nombre='BETO DIAZ' and grupo='Centro' and posicion=0"));

        // Moving BETO back leaves Centro empty, which the delete button needs.
        arrastre.onMoveChildItem(1, 0, 0, 1);
        opcionDelResumen(pantalla, "Extras");
        Servidor.tocarFila(pantalla.findViewById(R.id.reciclerresumen), 0);
        dialogo = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView colores = dialogo.findViewById(R.id.listacolores);
        Servidor.tocarFila(colores, -1);
        // only the empty group offers Eliminar
        assertEquals(View.INVISIBLE, colores.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btneliminargrupo).getVisibility());
        colores.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btneliminargrupo).performClick();
        Servidor.esperar();
        assertEquals(0, Servidor.filas("admin", "select * from grupos where nombre='Centro'"));
        // Deleting Centro leaves the Principal row untouched.
        assertEquals(1, Servidor.filas("admin", "select * from grupos where nombre='Principal'"));
    }

    @Test
    public void losFiltrosDelResumenListanClientesYAbrenSuCobro() {
        SistemaPagos pantalla = abrir();
        opcionDelResumen(pantalla, "Todos");
        RecyclerView lista = pantalla.findViewById(R.id.reciclerresumen);
        Servidor.esperarHasta(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > 1);
        Servidor.tocarFila(lista, -1);
        int fila = -1;
        // The row is located by name rather than by index; if BETO were missing, fila stays -1 and
        // the next assert fails.
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            TextView nombre = lista.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.lblnombre);
            if (nombre.getText().toString().equals("BETO DIAZ")) fila = i;
        }
        assertTrue(fila >= 0);
        Servidor.tocarFila(lista, fila);
        android.content.Intent cobro = Servidor.siguiente(pantalla);
        assertEquals(pagosCliente.class.getName(), cobro.getComponent().getClassName());
        assertEquals("BETO DIAZ", cobro.getStringExtra("nombre"));
        // Closes the second list so the next opcionDelResumen call opens it again.
        shadowOf(pantalla).clickMenuItem(R.id.segundalista);

        // a weekly loan well past its term owes its 15 remaining installments, not its extra days
        android.database.sqlite.SQLiteDatabase bd = context.openOrCreateDatabase("admin", 0, null);
        // Seventy days back on a 28-day weekly term is well past the end. The expected figure is
        // 15 × 4000 = 60000, BETO's whole seeded amount.
        bd.execSQL("update clientes set modalidad='Semanal', plazo=28, fecha=? where cedula='2000'", new Object[]{Servidor.haceDias(70)});
        bd.close();
        opcionDelResumen(pantalla, "Para hoy");
        // The label is filled after the filter loads, so the test waits for its "Dinero" prefix
        // before comparing the full text.
        Servidor.esperarHasta(() -> ((TextView) pantalla.findViewById(R.id.lblinfo)).getText().toString().startsWith("Dinero"));
        assertEquals("Dinero faltante por recoger hoy " + meTodo.convertirNumeroCientificoAnormal(60000),
                ((TextView) pantalla.findViewById(R.id.lblinfo)).getText().toString());
    }

    /**
     * The search results here go to lisviewbuscable, a different list id from the hacerPagos
     * screen.
     */
    private android.content.Intent buscarYTocar(SistemaPagos pantalla, String texto) {
        Menu menu = new MenuBuilder(pantalla);
        pantalla.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.searviewbuscador).getActionView()).setQuery(texto, false);
        ListView resultados = pantalla.findViewById(R.id.lisviewbuscable);
        Servidor.esperarResultados(resultados, 1);
        assertEquals(1, resultados.getAdapter().getCount());
        shadowOf(resultados).populateItems();
        resultados.getChildAt(0).findViewById(R.id.linearbuscable).performClick();
        return Servidor.siguiente(pantalla);
    }

    @Test
    public void buscarAbreElCobroDelSistemaEscogido() {
        SistemaPagos pantalla = abrir();
        assertEquals(pagosCliente.class.getName(), buscarYTocar(pantalla, "ana").getComponent().getClassName());
        // With "viejosistema" at "si", the same search opens hacerPagosCliente instead of
        // pagosCliente.
        meTodo.setdbLocal(context, "viejosistema", "si");
        assertEquals(hacerPagosCliente.class.getName(), buscarYTocar(pantalla, "beto").getComponent().getClassName());
    }

    @Test
    public void elMenuRegistraExtrasYLaTarjetaSeImprimeConPlan() throws Exception {
        // Signs in with another account before the screen opens, so this test uses that session.
        uid = Servidor.sesion("bronce@correo.co", "2");
        meTodo.setdbLocal(context, "targetapresentacion", "Prestamos al dia");
        // The printer is paired and its MAC stored before connecting, so the screen finds a live
        // connection when it prints.
        BluetoothDevice impresora = Servidor.impresoraVinculada();
        meTodo.setdbLocal(context, "macimpresora", "00:11:22:33:AA:BB");
        Servidor.conectarImpresora();
        SistemaPagos pantalla = abrir();
        shadowOf(pantalla).clickMenuItem(R.id.registrarclientemenu);
        assertEquals(registrarRenovar.class.getName(), Servidor.siguiente(pantalla).getComponent().getClassName());
        opcionDelResumen(pantalla, "Extras");
        // Row 1 of Extras opens the expense dialog, unlike row 0, which opens the group dialog.
        Servidor.tocarFila(pantalla.findViewById(R.id.reciclerresumen), 1);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txtvalorgasto) != null);

        shadowOf(pantalla).clickMenuItem(R.id.itemtargetapresentacion);
        // The card text is encoded as ISO-8859-1 and searched for in the bytes the printer
        // received; indice returns a negative value when it is absent.
        byte[] tarjeta = "Prestamos al dia".getBytes("ISO-8859-1");
        assertTrue(Servidor.indice(Servidor.impreso(impresora, tarjeta), tarjeta) >= 0);
        shadowOf(pantalla).clickMenuItem(R.id.segundalista);
    }

    @Test
    public void conLicenciaOroLosGruposVanAlServidorYLlegaElCambioWeb() {
        uid = Servidor.sesion("oro@correo.co", "3");
        inicio.ruta = "NORTE";
        Servidor.escribir("usuarios/" + uid + "/inforutas/NORTE/datos/cambiosweb", "-");
        SistemaPagos pantalla = abrir();
        ExpandableDraggableItemAdapter<?, ?> arrastre = WrapperAdapterUtils.findWrappedAdapter(
                ExpandableDraggableSwipeableExampleFragment.mAdapter, ExpandableDraggableItemAdapter.class);
        // BETO moves from child 1 to child 0 inside group 0, so the server record keeps grupo
        // "Principal".
        arrastre.onMoveChildItem(0, 1, 0, 0);
        Servidor.esperar();
        Map<?, ?> beto = (Map<?, ?>) Servidor.leer("usuarios/" + uid + "/rutas/NORTE/clientes/2000");
        assertEquals("Principal", beto.get("grupo"));

        Servidor.clienteEnServidor(uid, "NORTE", "2000", "Beto Diaz", "52000");
        Servidor.escribir("usuarios/" + uid + "/rutas/NORTE/clientes/2000/grupo", "Principal");
        // The client code written to cambiosweb makes the app apply the new server balance 52000.
        Servidor.escribir("usuarios/" + uid + "/inforutas/NORTE/datos/cambiosweb", "2000");
        Servidor.esperarHasta(() -> meTodo.verSaldo(context, "BETO DIAZ") == 52000);
        assertEquals(52000, meTodo.verSaldo(context, "BETO DIAZ"), 0.001);

        // a client new to this phone comes with its payment
        Servidor.clienteEnServidor(uid, "NORTE", "3000", "Eva Ruiz", "76000");
        Servidor.escribir("usuarios/" + uid + "/inforutas/NORTE/datos/cambiosweb", "3000");
        Servidor.esperarHasta(() -> meTodo.verSaldo(context, "EVA RUIZ") == 76000);
        // Extra wait after the balance arrives, so the payment row for client 3000 is written to
        // table a3000 in "pagos" before the count.
        Servidor.esperar();
        assertEquals(1, Servidor.filas("pagos", "select * from a3000"));
    }
}
