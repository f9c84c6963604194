/*
 * Robolectric tests for the hacerPagos collection screen, run against the app's local "admin"
 * SQLite database. The @Before method signs in and stores route NORTE. Each test then calls
 * clientes() to seed four loans and opens the screen through abrir(), which blocks until both list
 * adapters exist. Tests read rows through nombreEn and check the intent the screen starts, or they
 * poll the database. The gold-licence test also drives server-side data under the session's uid
 * path and waits for the screen's sync to reach the phone.
 */
package colombia.ancorp.prestacop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import colombia.ancorp.prestacop.AdministrarClientes.registrarRenovar;
import colombia.ancorp.prestacop.HacerPagos.AdaptadorPagos;
import colombia.ancorp.prestacop.HacerPagos.hacerPagos;
import colombia.ancorp.prestacop.HacerPagos.hacerPagosCliente;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CobroTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Session id returned by Servidor.sesion. The gold test replaces it and uses it to build the
     * server paths under "usuarios/".
     */
    private String uid;

    @Before
    public void ruta() {
        // Sign-in and route must be set before any activity is built, since every test opens a
        // screen right after @Before.
        uid = Servidor.sesion("ana@correo.co", "1");
        meTodo.setdbLocal(context, "ruta", "NORTE");
    }

    /**
     * Seeds four clients, all with 4000 as the first amount, then edits two rows directly so that
     * they fall outside the main list. Each test calls it before abrir(), so the screen loads
     * these rows.
     */
    private void clientes() {
        Servidor.clienteConPrestamo("ANA PEREZ", "1", 4000, 120000);
        Servidor.clienteConPrestamo("BETO DIAZ", "2", 4000, 60000);
        // nothing paid in the five days since the loan
        String sinPagar = Servidor.clienteConPrestamo("CARLOS RUIZ", "3", 4000, 120000);
        // DORA's row gets diapago='oculto'; the first test expects her only in the hidden list.
        String oculto = Servidor.clienteConPrestamo("DORA LUNA", "4", 4000, 8000);
        // Opens the same "admin" database the assertions query through Servidor.filas.
        SQLiteDatabase bd = context.openOrCreateDatabase("admin", 0, null);
        bd.execSQL("update clientes set diapago='oculto' where codigo=" + oculto);
        // Moves CARLOS's loan date and pay day back five days. With nothing paid, the first test
        // finds him in reciclerviewocerodinero.
        bd.execSQL("update clientes set fecha=?, diapago=? where codigo=" + sinPagar, new Object[]{Servidor.haceDias(5), Servidor.haceDias(5)});
        bd.close();
    }


    private hacerPagos abrir() {
        hacerPagos pantalla = Robolectric.buildActivity(hacerPagos.class).setup().get();
        RecyclerView lista = pantalla.findViewById(R.id.reciclerviewpagos);
        // The adapters are attached only after loading finishes, so reading counts earlier would
        // hit a null adapter.
        Servidor.esperarHasta(() -> lista.getAdapter() != null && ((RecyclerView) pantalla.findViewById(R.id.reciclerviewocultos)).getAdapter() != null);
        return pantalla;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not bound, so
     * Servidor.tocarFila(lista, -1) runs before the lookup.
     */
    private static String nombreEn(RecyclerView lista, int posicion, int id) {
        Servidor.tocarFila(lista, -1);
        return ((TextView) lista.findViewHolderForAdapterPosition(posicion).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void muestraLosClientesEnOrdenDeRutaYElMenuCambiaALasOtrasListas() {
        clientes();
        hacerPagos pantalla = abrir();
        RecyclerView lista = pantalla.findViewById(R.id.reciclerviewpagos);
        // a header, then the clients with a balance that are not hidden, in route order
        assertEquals(4, lista.getAdapter().getItemCount());
        assertEquals("ANA PEREZ", nombreEn(lista, 1, R.id.lblnombreitem));
        assertEquals("BETO DIAZ", nombreEn(lista, 2, R.id.lblnombreitem));

        // The segundalista menu item shows the scrolllinear3 panel; the second click at the end
        // switches back.
        shadowOf(pantalla).clickMenuItem(R.id.segundalista);
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.scrolllinear3).getVisibility());
        RecyclerView cero = pantalla.findViewById(R.id.reciclerviewocerodinero);
        RecyclerView ocultos = pantalla.findViewById(R.id.reciclerviewocultos);
        assertEquals(1, cero.getAdapter().getItemCount());
        assertEquals("CARLOS RUIZ", nombreEn(cero, 0, R.id.lblnombrecliente));
        assertEquals("DORA LUNA", nombreEn(ocultos, 0, R.id.lblnombrecliente));
        shadowOf(pantalla).clickMenuItem(R.id.segundalista);
    }

    @Test
    public void buscarPorNombreYTocarAbreElCobroDelCliente() {
        clientes();
        hacerPagos pantalla = abrir();
        // A MenuBuilder passed to onCreateOptionsMenu exposes the SearchView the activity
        // configures.
        Menu menu = new MenuBuilder(pantalla);
        pantalla.onCreateOptionsMenu(menu);
        SearchView buscador = (SearchView) menu.findItem(R.id.searviewbuscador).getActionView();
        // With submit false the filter runs on text change; results go to listabuscable, which is
        // polled until it holds one row.
        buscador.setQuery("beto", false);
        ListView resultados = pantalla.findViewById(R.id.listabuscable);
        Servidor.esperarResultados(resultados, 1);
        assertEquals(1, resultados.getAdapter().getCount());
        // populateItems creates the ListView children so getChildAt(0) is not null.
        shadowOf(resultados).populateItems();
        resultados.getChildAt(0).findViewById(R.id.linearbuscable).performClick();
        Intent cobro = Servidor.siguiente(pantalla);
        assertEquals(hacerPagosCliente.class.getName(), cobro.getComponent().getClassName());
        assertEquals("BETO DIAZ", cobro.getStringExtra("nombre"));

        RecyclerView lista = pantalla.findViewById(R.id.reciclerviewpagos);
        // Adapter position 1 is the first client after the header, so the intent carries ANA
        // PEREZ.
        Servidor.tocarFila(lista, 1);
        // the card starts the payment screen from a background thread
        Servidor.esperarHasta(() -> shadowOf(pantalla).peekNextStartedActivity() != null);
        Intent tarjeta = Servidor.siguiente(pantalla);
        assertEquals("ANA PEREZ", tarjeta.getStringExtra("nombre"));
    }

    @Test
    public void moverUnClienteGuardaSuPosicion() {
        clientes();
        hacerPagos pantalla = abrir();
        RecyclerView lista = pantalla.findViewById(R.id.reciclerviewpagos);
        // findWrappedAdapter unwraps the drag manager's wrapper to reach AdaptadorPagos.
        AdaptadorPagos adaptador = WrapperAdapterUtils.findWrappedAdapter(lista.getAdapter(), AdaptadorPagos.class);
        // what the drag manager calls when a card is dropped one place further
        adaptador.onMoveItem(1, 2);
        adaptador.onItemDragFinished(1, 2, true);
        // Stored positions are zero-based without the header. Moving adapter row 1 to 2 gives ANA
        // posicion 1 and BETO posicion 0.
        Servidor.esperarHasta(() -> Servidor.filas("admin", "select * from clientes where nombre='ANA PEREZ' and posicion=1") == 1
                && Servidor.filas("admin", "select * from clientes where nombre='BETO DIAZ' and posicion=0") == 1);

        // A fresh screen reads the saved positions back, so BETO now leads the list.
        pantalla = abrir();
        lista = pantalla.findViewById(R.id.reciclerviewpagos);
        assertEquals("BETO DIAZ", nombreEn(lista, 1, R.id.lblnombreitem));
        assertEquals("ANA PEREZ", nombreEn(lista, 2, R.id.lblnombreitem));
    }

    @Test
    public void elMenuRegistraClientesYElBotonAgregaGastos() {
        clientes();
        hacerPagos pantalla = abrir();
        shadowOf(pantalla).clickMenuItem(R.id.registrarclientemenu);
        assertEquals(registrarRenovar.class.getName(), Servidor.siguiente(pantalla).getComponent().getClassName());
        // The floating expense button opens a dialog; esperar lets it show before ShadowDialog is
        // read.
        pantalla.findViewById(R.id.botonflotantegasto).performClick();
        Servidor.esperar();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txtarticulogasto) != null);
    }

    @Test
    public void conLicenciaOroDescargaTodoYTraeLosCambiosDeLaWeb() {
        uid = Servidor.sesion("oro@correo.co", "3");
        // Resetting cambiosweb to "-" first means the later write of "77" is the only pending
        // change.
        Servidor.escribir("usuarios/" + uid + "/inforutas/NORTE/datos/cambiosweb", "-");
        clientes();
        // A local expense is logged in resumen before the download; the check at 158 shows it
        // survives the full download.
        meTodo.resumenDiaMixto(context, meTodo.tiempoActual(), "gasto", 5000, "Gasolina", 0, "", 0);
        Servidor.clienteEnServidor(uid, "NORTE", "77", "Eva Sol", "80000");
        hacerPagos pantalla = abrir();
        pantalla.findViewById(R.id.botonflotantedescargartodo).performClick();
        Servidor.tocarBotonDelAviso(DialogInterface.BUTTON_POSITIVE);
        // The four seeded clients are replaced by the server's single client, whose name is stored
        // upper case.
        Servidor.esperarHasta(() -> meTodo.totalClientes(context) == 1);
        assertEquals("EVA SOL", meTodo.nombreCliente(context, "77"));
        assertEquals(1, Servidor.filas("admin", "select * from resumen where motivo='gasto'"));

        Servidor.clienteEnServidor(uid, "NORTE", "77", "Eva Sol", "76000");
        // Writing the client code into cambiosweb makes the app pull that client's new balance,
        // 80000 to 76000; afterwards the flag reads "-" again.
        Servidor.escribir("usuarios/" + uid + "/inforutas/NORTE/datos/cambiosweb", "77");
        Servidor.esperarHasta(() -> meTodo.verSaldo(context, "EVA SOL") == 76000);
        assertEquals(76000, meTodo.verSaldo(context, "EVA SOL"), 0.001);
        assertEquals("-", Servidor.leer("usuarios/" + uid + "/inforutas/NORTE/datos/cambiosweb"));
    }
}
