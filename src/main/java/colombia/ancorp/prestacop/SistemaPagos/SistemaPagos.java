/*
 * Runs the collection screen. It reads clients from the local SQLite database admin and shows
 * those with saldo above zero that are not oculto in an expandable list, which is backed by two
 * fragments found by tag. It keeps a name-sorted copy of the clients for the search box and offers
 * a bar of summary filters, most of which rebuild one RecyclerView on a worker thread. On a fresh
 * start it makes sure the grupos table and the grupo column exist and fills the search list. It
 * then loads clients at once or, when inicio.licencia is "3" and clients exist, waits on the
 * Firebase node cambiosweb, whose value decides what to download into SQLite. Methods share the
 * static mClientes, estado and actualizar fields and the cargando flag, and worker threads hand
 * results back through runOnUiThread.
 */
package colombia.ancorp.prestacop.SistemaPagos;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import colombia.ancorp.prestacop.AdministrarClientes.registrarRenovar;
import colombia.ancorp.prestacop.Ajustes.nuevoGasto;
import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.BasedeDatos.basePagos;
import colombia.ancorp.prestacop.BluetoothImpresora.DeviceListActivity;
import colombia.ancorp.prestacop.HacerPagos.hacerPagosCliente;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.Servicios.servicioPRINTER;
import colombia.ancorp.prestacop.SistemaPagos.ListaResumen.AdaptadorAlarmas;
import colombia.ancorp.prestacop.SistemaPagos.ListaResumen.AdaptadorExtras;
import colombia.ancorp.prestacop.SistemaPagos.ListaResumen.AdaptadorOpciones;
import colombia.ancorp.prestacop.SistemaPagos.ListaResumen.AdaptadorTodos;
import colombia.ancorp.prestacop.SistemaPagos.ListaResumen.Clientes;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Clase principal del sistema de pagos de prestaCOP.
 * <p>
 * Esta actividad gestiona la lista de clientes, grupos, búsqueda, filtros,
 * pagos, targetas de presentación y sincronización con el servidor.
 */
public class SistemaPagos extends AppCompatActivity implements ExpandableItemPinnedMessageDialogFragment.EventListener {

    /**
     * Tag under which cargarClientes adds the data provider fragment. getDataProvider() looks the
     * fragment up by this same string, so the two uses must stay equal or the lookup returns null.
     */
    private static final String FRAGMENT_TAG_DATA_PROVIDER = "data provider";
    /**
     * Tag given to the pin confirmation dialogs added by onGroupItemPinned and onChildItemPinned;
     * the tag is only a label here and is not looked up in this class.
     */
    private static final String FRAGMENT_TAG_ITEM_PINNED_DIALOG = "item pinned dialog";
    /**
     * Tag of the list fragment placed in R.id.container. The click, undo and pin handlers find the
     * fragment by this string and cast it to ExpandableDraggableSwipeableExampleFragment, so
     * another fragment type under this tag would fail the cast.
     */
    private static final String FRAGMENT_LIST_VIEW = "list view";

    /**
     * Back-press state for onKeyDown: 0 means the next press only warns, 1 means the next press
     * finishes the activity. A timer thread sets it back to 0 two seconds after the first press.
     */
    private int salir = 0;
    /**
     * Starts true, so typing in the search box only shows a wait toast. listabuscable sets it to
     * false once it has read at least one client row; with an empty clientes table it keeps its
     * value.
     */
    private boolean cargando = true;
    /**
     * Firebase user id taken in onCreate. The listener and the download methods build their paths
     * as usuarios/idUser/... from it together with ruTa.
     */
    private String idUser;
    /**
     * Title and info labels of the summary panel, bound in onCreateResumen. Summary loaders write
     * to them, so onCreateResumen must have run before any option is tapped.
     */
    private TextView lblletras, lblinfo;
    // Lista donde se guardan los clientes usados por el buscador
    private ArrayList<ClienteBuscable> mListaBuscable = new ArrayList<>();
    // Vista que muestra los resultados del buscador
    private ListView mLisviewBuscable;
    /**
     * Printer helper created in onCreate; ImprimirTargeta is the only method here that uses it, to
     * send the logo and the card text.
     */
    private servicioPRINTER mImpresora;
    // Contenedores de la lista principal y del resumen
    private RelativeLayout contenedorPrincipal, contenedorResumen;
    /**
     * Spinner of the summary panel: each loader shows it at the start and hides it once the new
     * adapter is set.
     */
    private ProgressBar mProgreso;
    /**
     * Summary RecyclerView. Each option loader gives it a new layout manager and a new adapter
     * instead of updating the previous adapter's data.
     */
    private RecyclerView listaResumen;
    /**
     * Set to this activity in onCreate before anything else runs; worker threads use it to open
     * SQLite helpers, show toasts and build dialogs.
     */
    private Context context;
    // Ruta activa del usuario en Firebase
    private String ruTa = "xxx";
    /**
     * Set in onCreateOptionsMenu. onResume checks it for null because the options menu may not be
     * built yet when the activity first resumes.
     */
    private SearchView searchView;

    /**
     * Static, so the choice between the summary panel and the main list outlives this instance
     * while the process lives. True means the summary container is the one shown; the search
     * listener reads it to restore the right container.
     */
    private static boolean estado = false;


    /**
     * Request code sent with the DeviceListActivity intent when the stored printer MAC is no; the
     * picker's result comes back tagged with it.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;

    /**
     * Request code sent with the system request to turn Bluetooth on, started from the printer
     * dialog when Bluetooth is off.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Static flag raised after a group is saved in the group dialog; sinc reloads the search list
     * while it is true and lowers it.
     */
    public static boolean actualizar = false;
    /**
     * Static list of Client rows that cargarClientes rebuilds on its worker thread: only clients
     * with saldo above zero that are not oculto, in posicion order, each with the color getColor
     * gives it.
     */
    public static ArrayList<Client> mClientes;

    /**
     * Needs a signed-in Firebase user: a null getCurrentUser() makes getUid() throw
     * NullPointerException before anything loads. Both window calls come before setContentView, as
     * Android rejects window features requested after the content is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sistema_pagos);
        idUser = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // ruTa copies inicio.ruta once here, so a later change of inicio.ruta does not reach the
        // listener or the download methods of this instance.
        ruTa = inicio.ruta;

        // The context, containers, search list and printer are set on every creation.
        context = this;
        contenedorPrincipal = findViewById(R.id.layoutprincipal);
        contenedorResumen = findViewById(R.id.layoutresumen);
        mLisviewBuscable = findViewById(R.id.lisviewbuscable);
        mImpresora = new servicioPRINTER();
        // The loading runs only on a fresh start. On recreation the FragmentManager restores the
        // fragments added under FRAGMENT_TAG_DATA_PROVIDER and FRAGMENT_LIST_VIEW, so adding them
        // again would create second copies; the search list and summary views are bound again.
        if (savedInstanceState == null) {
            // Both schema steps run on the UI thread before the worker starts, so the grupos table
            // and the clientes column read as grupo exist before cargarClientes reads column 22.
            crearTablaGrupos();
            crearColumnaGrupos();
            // The worker thread only delays the first load; cargarClientesPrimeraVez is posted
            // back to the UI thread because it shows dialogs and may add fragments.
            Thread hilo = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // listabuscable only starts its own thread and returns at once, so the 150
                        // ms sleep is the only wait before the first load is posted; the search
                        // list may still be loading when it runs.
                        listabuscable();
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cargarClientesPrimeraVez();
                        }
                    });
                }
            });
            hilo.start();
        } else {
            // No client reload on recreation: the restored list fragment keeps its data, and the
            // static mClientes keeps its contents while the process lives.
            listabuscable();
            onCreateResumen();
        }


    }

    /**
     * Chooses the first load. With inicio.licencia equal to "3" the list is built only when
     * escucharCambios calls cargarClientes, after a value arrives or its timeout dialog is
     * answered; with that licence and no local clients nothing is loaded at all. Any other licence
     * value loads from SQLite at once.
     */
    private void cargarClientesPrimeraVez() {
        if(inicio.licencia.equals("3")) {
            if (meTodo.totalClientes(context) > 0) {
                escucharCambios();
            }
        }else{
           cargarClientes();
        }
    }


    /**
     * Carga todos los clientes con saldo activo desde SQLite.
     */
    private void cargarClientes() {
        // Non-cancelable progress dialog that stays up until the worker posts either the rebuilt
        // list or the no-clients alert; both posted paths dismiss it.
        ProgressDialog dig = new ProgressDialog(context);
        dig.setTitle("Enrrutando clientes");
        dig.setCancelable(false);
        dig.create();
        dig.show();
        Thread tr = new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh list is assigned to the static mClientes before the rows are read, and
                // the worker fills it while the cursor advances.
                mClientes = new ArrayList<Client>();
                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase dbb = admin.getWritableDatabase();
                // Rows come in posicion order, and that order becomes the order of mClientes.
                // Column 5 is read as saldo and column 13 is compared with oculto to decide which
                // rows enter.
                Cursor fila = dbb.rawQuery("select * from clientes order by posicion asc ",
                        null);
                if (fila.moveToFirst()) {
                    fila.getCount();
                    do {
                        double saldo = fila.getDouble(5);
                        String estado = fila.getString(13);
                        if (saldo > 0 && !estado.equals("oculto")) {
                            String id = fila.getString(0);
                            String nombres = fila.getString(1);
                            String direccion = fila.getString(6);
                            String grupo = fila.getString(22);
                            // getColor opens its own database helper and queries the client again
                            // by codigo, so building the list costs one extra query per listed
                            // client.
                            String color = getColor(id, context);
                            mClientes.add(new Client(id, nombres, direccion, grupo, color));
                        }
                    } while (fila.moveToNext());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dig.dismiss();
                            // onCreateResumen runs on each load, binding the summary views and
                            // rebuilding the options bar before the fragments are swapped.
                            onCreateResumen();
                            // The data provider is committed first. The list fragment and
                            // getDataProvider() find it by FRAGMENT_TAG_DATA_PROVIDER, and
                            // findFragmentByTag returns null until it is added. A reload first removes
                            // the provider it added before and replaces the list, so one of each stays.
                            Fragment proveedorViejo = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_DATA_PROVIDER);
                            if (proveedorViejo != null) getSupportFragmentManager().beginTransaction().remove(proveedorViejo).commit();
                            getSupportFragmentManager().beginTransaction().add(new ExampleExpandableDataProviderFragment(), FRAGMENT_TAG_DATA_PROVIDER).commit();
                            getSupportFragmentManager().beginTransaction().replace(R.id.container, new ExpandableDraggableSwipeableExampleFragment(), FRAGMENT_LIST_VIEW).commit();
                            // The search list is read again after the swap so it includes clients
                            // added or changed since onCreate.
                            listabuscable();
                        }
                    });
                } else {
                    // No client rows at all: the dialog closes and an alert sends the user to
                    // register clients. No fragments are added, so getDataProvider() has nothing
                    // to find on this path.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dig.dismiss();
                            meTodo.mensajeAlerta(context, "No hay clientes", "Vamos a registrar clientes en el icono de agregar mas");
                        }
                    });
                }
            }
        });
        tr.start();
    }


    /**
     * Shows an undo Snackbar over R.id.container. Its Cancelar action calls
     * onItemUndoActionClicked, which restores whatever the provider removed last; groupPosition
     * itself is not read.
     */
    public void onGroupItemRemoved(int groupPosition) {
        final View containerView = findViewById(R.id.container);
        final Snackbar snackbar = Snackbar.make(containerView, "Grupo eliminado", Snackbar.LENGTH_LONG);
        snackbar.setAction("Cancelar", view -> onItemUndoActionClicked());
        snackbar.setActionTextColor(ContextCompat.getColor(SistemaPagos.this, R.color.snackbar_action_color_done));
        snackbar.show();
    }

    /**
     * Same undo Snackbar for a removed child. The positions are not read, because undoLastRemoval
     * decides which item comes back and where.
     */
    public void onChildItemRemoved(int groupPosition, int childPosition) {
        final View containerView = findViewById(R.id.container);
        final Snackbar snackbar = Snackbar.make(containerView, "Cliente retirado de la lista", Snackbar.LENGTH_LONG);
        snackbar.setAction("Cancelar", view -> onItemUndoActionClicked());
        snackbar.setActionTextColor(ContextCompat.getColor(SistemaPagos.this, R.color.snackbar_action_color_done));
        snackbar.show();
    }

    /**
     * Asks for confirmation through a dialog fragment. Passing RecyclerView.NO_POSITION as the
     * child tells onNotifyExpandableItemPinnedDialogDismissed that the target is a group.
     */
    public void onGroupItemPinned(int groupPosition) {
        final ExpandableItemPinnedMessageDialogFragment dialog = ExpandableItemPinnedMessageDialogFragment.newInstance(groupPosition, RecyclerView.NO_POSITION);
        getSupportFragmentManager().beginTransaction().add(dialog, FRAGMENT_TAG_ITEM_PINNED_DIALOG).commit();
    }

    /**
     * Child variant: the dialog carries both positions and reports back through
     * onNotifyExpandableItemPinnedDialogDismissed with the same pair.
     */
    public void onChildItemPinned(int groupPosition, int childPosition) {
        final ExpandableItemPinnedMessageDialogFragment dialog = ExpandableItemPinnedMessageDialogFragment.newInstance(groupPosition, childPosition);
        getSupportFragmentManager().beginTransaction().add(dialog, FRAGMENT_TAG_ITEM_PINNED_DIALOG).commit();
    }

    /**
     * A tap on a pinned group unpins it and redraws that row; a tap on an unpinned group does
     * nothing in this method.
     */
    public void onGroupItemClicked(int groupPosition) {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_LIST_VIEW);
        final AbstractExpandableDataProvider.GroupData data = getDataProvider().getGroupItem(groupPosition);
        if (data.isPinned()) {
            // unpin if tapped the pinned item
            data.setPinned(false);
            ((ExpandableDraggableSwipeableExampleFragment) fragment).notifyGroupItemChanged(groupPosition);
        }
    }

    /**
     * A tap on a pinned child only unpins it. Otherwise the child opens the payment screen with
     * its name, its code and its child id as posicion.
     */
    public void onChildItemClicked(int groupPosition, int childPosition) {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_LIST_VIEW);
        final AbstractExpandableDataProvider.ChildData data = getDataProvider().getChildItem(groupPosition, childPosition);
        if (data.isPinned()) {
            // unpin if tapped the pinned item
            data.setPinned(false);
            ((ExpandableDraggableSwipeableExampleFragment) fragment).notifyChildItemChanged(groupPosition, childPosition);
        } else {
            // getChildId() returns a long; the cast keeps only its low 32 bits, so an id outside
            // the int range arrives as a different number.
            irPagos(data.getNombre(), data.getCodigo(), (int) data.getChildId());
        }
    }

    /**
     * undoLastRemoval returns a packed position. RecyclerView.NO_POSITION means nothing was
     * waiting to be restored, so no row is notified and the method returns.
     */
    private void onItemUndoActionClicked() {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_LIST_VIEW);
        long newPosition = getDataProvider().undoLastRemoval();
        if (newPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // The packed long is split into group and child parts; a child part equal to NO_POSITION
        // means a whole group came back rather than one client.
        final int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(newPosition);
        final int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(newPosition);
        if (childPosition == RecyclerView.NO_POSITION) {
            ((ExpandableDraggableSwipeableExampleFragment) fragment).notifyGroupItemRestored(groupPosition);
        } else {
            ((ExpandableDraggableSwipeableExampleFragment) fragment).notifyChildItemRestored(groupPosition, childPosition);
        }
    }

    /**
     * Called when the pin dialog closes. ok becomes the pinned state, so cancelling leaves the
     * item unpinned, and only the matching row is redrawn.
     */
    @Override
    public void onNotifyExpandableItemPinnedDialogDismissed(int groupPosition, int childPosition, boolean ok) {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_LIST_VIEW);
        if (childPosition == RecyclerView.NO_POSITION) {
            // group item
            getDataProvider().getGroupItem(groupPosition).setPinned(ok);
            ((ExpandableDraggableSwipeableExampleFragment) fragment).notifyGroupItemChanged(groupPosition);
        } else {
            // child item
            getDataProvider().getChildItem(groupPosition, childPosition).setPinned(ok);
            ((ExpandableDraggableSwipeableExampleFragment) fragment).notifyChildItemChanged(groupPosition, childPosition);
        }
    }

    /**
     * Finds the provider fragment by tag on each call. Before cargarClientes has added it, the
     * lookup yields null and calling getDataProvider() on it throws NullPointerException, so
     * callers need a completed load first.
     */
    public AbstractExpandableDataProvider getDataProvider() {
        final ExampleExpandableDataProviderFragment pinnedExpandableFragment = (ExampleExpandableDataProviderFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_DATA_PROVIDER);
        return pinnedExpandableFragment.getDataProvider();
    }


    /**
     * Define el color visual de un cliente segun su cuota, saldo y atraso.
     *
     * @param codigo id del cliente.
     * @param c      contexto de acceso a SQLite.
     * @return nombre del color del cliente en la lista.
     */
    public String getColor(String codigo, Context c) {

        // Opens its own helper on each call; the client row is found by the codigo column and its
        // fields are read by index.
        baseDatos admin = new baseDatos(c, "admin", null, 1);
        SQLiteDatabase dbb = admin.getWritableDatabase();
        Cursor fila = dbb.rawQuery("select * from clientes where codigo=?", new String[]{codigo});
        // verde is only the starting value: each path through the row branch below sets color
        // again, and a missing row gives blanco.
        String color = "verde";
        if (fila.moveToFirst()) {
            // Column 13 is read as fecha here and compared with meTodo.fechaActual(). A match
            // returns pago and skips the arrears rules entirely.
            String fecha = fila.getString(13);
            if (fecha.equals(meTodo.fechaActual())) {
                color = "pago";
            } else {
                double cuota = fila.getDouble(4);
                double saldo = fila.getDouble(5);
                String fechaPre = fila.getString(9);
                // plazo is read as an int; the period branches below divide it with integer
                // division, so remainders are dropped.
                int plazo = fila.getInt(10);

                String modalidad = fila.getString(12);
                // A null modalidad is treated as Diario, so rows without one get the daily rule
                // instead of throwing on equals.
                if (modalidad == null) {
                    modalidad = "Diario";
                }
                int dias = meTodo.diasCorridos(fechaPre);
                int fed = meTodo.descontarSabadosDomingos(c, codigo);
                // dc is the day count from meTodo.diasCorridos on fechaPre, minus the counts
                // returned by descontarSabadosDomingos and descontarDias for this client.
                int dc = dias - fed - meTodo.descontarDias(c, codigo);
                // saldo / cuota is the number of installments still owed, and faltantetotal is
                // plazo minus that. Example: cuota 10, saldo 100, plazo 30 gives 10 owed and
                // faltantetotal 20.
                double faltantetotal = plazo - (saldo / cuota);
                double faltante = dc - faltantetotal;

                // Daily rule with cuota 10, saldo 100, plazo 30: dc 35 gives faltante 15 and 10 <
                // 15, so rojo; dc 27 gives 7, not above 10 owed but above 5, so naranja; dc 25
                // gives 5, so blanco; dc 18 gives -2, which the last test turns verde.
                if (modalidad.equals("Diario")) {
                    if ((saldo / cuota) < faltante) {
                        color = "rojo";
                    } else {
                        if (faltante > 5) {
                            color = "naranja";
                        } else {
                            color = "blanco";
                        }
                    }
                    // This test comes after the others and overrides their result, so a negative
                    // faltante ends as verde whatever was chosen above.
                    if (faltante < 0) {
                        color = "verde";
                    }
                } else if (modalidad.equals("Interdiario")) {
                    // Interdiario counts two-day periods with integer division. Example: plazo 30
                    // and dc 21 give plazoP 15 and diasP 10; with 5 owed, faltantetotalP is 10 and
                    // faltanteP 0, so blanco. Here naranja needs faltanteP of 3 or more, and the
                    // late color is rojooscuro.
                    int plazoP = plazo / 2;
                    int diasP = dc / 2;
                    double faltantetotalP = plazoP - (saldo / cuota);
                    double faltanteP = diasP - faltantetotalP;
                    if ((saldo / cuota) < faltanteP) {
                        color = "rojooscuro";
                    } else {
                        if (faltanteP >= 3) {
                            color = "naranja";
                        } else {
                            color = "blanco";
                        }
                    }
                    if (faltanteP < 0) {
                        color = "verde";
                    }
                } else if (modalidad.equals("Semanal")) {

                    // Weekly periods: plazo 28 and dc 20 give plazoS 4 and diasS 2; with 2 owed,
                    // faltantetotalS 2 and faltanteS 0, so blanco. With dc 30, diasS is 4 and
                    // faltanteS 2; 2 < 2 fails and 2 >= 1 gives azul.
                    int plazoS = plazo / 7;
                    int diasS = dc / 7;
                    double faltantetotalS = plazoS - (saldo / cuota);
                    double faltanteS = diasS - faltantetotalS;
                    if ((saldo / cuota) < faltanteS) {
                        color = "rojooscuro";
                    } else {
                        if (faltanteS >= 1) {
                            color = "azul";
                        } else {
                            color = "blanco";
                        }
                    }
                    if (faltanteS < 0) {
                        color = "verde";
                    }
                } else if (modalidad.equals("Quincenal")) {

                    // Fifteen-day periods with the same rule as Semanal. Example: plazo 60, dc 45,
                    // 3 owed: plazoS 4, diasS 3, faltantetotalS 1, faltanteS 2; 3 < 2 fails and 2
                    // >= 1 gives azul.
                    int plazoS = plazo / 15;
                    int diasS = dc / 15;
                    double faltantetotalS = plazoS - (saldo / cuota);
                    double faltanteS = diasS - faltantetotalS;
                    if ((saldo / cuota) < faltanteS) {
                        color = "rojooscuro";
                    } else {
                        if (faltanteS >= 1) {
                            color = "azul";
                        } else {
                            color = "blanco";
                        }
                    }
                    if (faltanteS < 0) {
                        color = "verde";
                    }
                } else if (modalidad.equals("Mensual")) {

                    // Thirty-day periods. Example: plazo 90, dc 100, 1 owed: plazoS 3, diasS 3,
                    // faltantetotalS 2, faltanteS 1; 1 < 1 fails and 1 >= 1 gives azul. A plazo
                    // below 30 makes plazoS 0.
                    int plazoS = plazo / 30;
                    int diasS = dc / 30;
                    double faltantetotalS = plazoS - (saldo / cuota);
                    double faltanteS = diasS - faltantetotalS;
                    if ((saldo / cuota) < faltanteS) {
                        color = "rojooscuro";
                    } else {
                        if (faltanteS >= 1) {
                            color = "azul";
                        } else {
                            color = "blanco";
                        }
                    }
                    if (faltanteS < 0) {
                        color = "verde";
                    }
                } else {
                    // Any other modalidad string gets blanco with no arrears check; equals is
                    // case-sensitive, so diario does not match Diario.
                    color = "blanco";
                }
            }
        } else {
            color = "blanco";
        }
        // The helper, database and cursor are closed before returning; nothing reads the cursor
        // after the branches above.
        admin.close();
        dbb.close();
        fila.close();
        return color;
    }


    /**
     * Inflates R.menu.pagos_lista_grid and wires the search action to the search list; returning
     * true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pagos_lista_grid, menu);
        MenuItem item = menu.findItem(R.id.searviewbuscador);
        // MenuItemCompat.getActionView returns the item's action view; the cast needs that view to
        // be an androidx SearchView.
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        // A failure while wiring is logged through meTodo.errorPrestaCOP and the menu is still
        // shown, only without a working search.
        try {
            // The search adapter is built once, on the mListaBuscable object, which each reload
            // of the search list refills.
            AdaptadorBuscable mAdapter = new AdaptadorBuscable(context, mListaBuscable, mListaBuscable);
            mLisviewBuscable.setAdapter(mAdapter);
            searchView.setQueryHint("Nombre o direccion");
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false leaves submit to the SearchView's default handling;
                    // filtering happens on each text change instead.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    try {
                        int textlength = newText.length();
                        // Until listabuscable has read its rows, typing only shows a toast and
                        // both containers keep their visibility.
                        if (cargando) {
                            meTodo.mensajeToast(context, "Espere que carguen los clientes");
                        } else {
                            // Non-empty text shows the search ListView over both containers and
                            // filters it; cleared text hides the ListView and brings back
                            // whichever container estado selects.
                            if (textlength > 0) {
                                mLisviewBuscable.setVisibility(View.VISIBLE);
                                contenedorPrincipal.setVisibility(View.INVISIBLE);
                                contenedorResumen.setVisibility(View.INVISIBLE);
                                // Android's Filter works asynchronously, so the ListView updates a
                                // moment after the keystroke rather than inside this call.
                                mAdapter.getFilter().filter(newText);
                            } else {
                                mLisviewBuscable.setVisibility(View.INVISIBLE);
                                if (estado) {
                                    contenedorPrincipal.setVisibility(View.INVISIBLE);
                                    contenedorResumen.setVisibility(View.VISIBLE);
                                } else {
                                    contenedorPrincipal.setVisibility(View.VISIBLE);
                                    contenedorResumen.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        meTodo.errorPrestaCOP(context, "hacerPagos", "onCreateOptionMenu", e.toString());
                    }
                    // Returning true marks the text change as handled by this listener, even when
                    // an exception was logged.
                    return true;
                }
            });
        } catch (Exception e) {
            meTodo.errorPrestaCOP(SistemaPagos.this, "hacerPagos", "oncreateOptionMenu", e.toString());
        }

        return true;
    }

    /**
     * Three menu ids are handled here and consume the click by returning true; any other id goes
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.itemtargetapresentacion) {
            ImprimirTargeta();
            return true;
        }
        if (id == R.id.registrarclientemenu) {
            Registrar();
            return true;
        }
        if (id == R.id.segundalista) {
            ocultaryMostrar(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps the visible container, flips the static estado and sets the icon of the other view.
     * The search listener reads estado to restore the same container when its text is cleared.
     */
    private void ocultaryMostrar(MenuItem item) {
        try {
            if (estado) {
                contenedorPrincipal.setVisibility(View.VISIBLE);
                contenedorResumen.setVisibility(View.INVISIBLE);
                item.setIcon(R.drawable.dashboard);
                estado = false;
            } else {
                contenedorPrincipal.setVisibility(View.INVISIBLE);
                contenedorResumen.setVisibility(View.VISIBLE);
                item.setIcon(R.drawable.casa);
                estado = true;
            }
        } catch (Exception e) {
            meTodo.errorPrestaCOP(SistemaPagos.this, "hacerPagos", "ocultarMostrar", e.toString());
        }
    }

    /**
     * Llena la lista que usa el buscador de clientes.
     */
    private void listabuscable() {
        // The read runs off the UI thread, while the copy into mListaBuscable is posted, so the
        // adapter's backing list changes only on the UI thread.
        Thread buscable = new Thread(new Runnable() {

            @Override
            public void run() {
                // Each run reads a new list, sorted by name for the search, and copies it into
                // mListaBuscable on the UI thread, so the search adapter built from that same
                // object sees the clients added since.
                final ArrayList<ClienteBuscable> lista = new ArrayList<ClienteBuscable>();
                // Uses the application context, so the helper does not hold this activity.
                baseDatos admin = new baseDatos(getApplicationContext(), "admin", null, 1);
                SQLiteDatabase dbb = admin.getWritableDatabase();
                Cursor fila = dbb.rawQuery(
                        "select * from clientes order by nombre asc ", null);

                fila.getCount();
                // With no client rows nothing is posted, mListaBuscable keeps its previous
                // contents and cargando is not cleared.
                if (fila.moveToFirst()) {
                    do {

                        try {
                            String idbuscable = fila.getString(0);
                            String nombrebuscable = fila.getString(1);
                            String direcionbuscable = fila.getString(6);
                            lista.add(new ClienteBuscable(idbuscable, nombrebuscable, direcionbuscable));
                        } catch (Exception e) {
                            // A row that fails is logged through meTodo.errorPrestaCOP and
                            // skipped, and the remaining rows still load.
                            meTodo.errorPrestaCOP(context, "hacerPagos", "cargarTodaLista2try", e.toString());
                        }

                    } while (fila.moveToNext());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mListaBuscable.clear();
                            mListaBuscable.addAll(lista);
                        }
                    });
                    // cargando turns false here, on the worker thread, which lets the search
                    // listener start filtering.
                    cargando = false;
                    dbb.close();
                    fila.close();
                    admin.close();
                }
            }
        });
        buscable.start();
    }

    /**
     * Opens registrarRenovar with the int extra CEDULA set to 0; this screen does not wait for a
     * result.
     */
    private void Registrar() {
        Intent irregistrar = new Intent(SistemaPagos.this, registrarRenovar.class);
        irregistrar.putExtra("CEDULA", 0);
        startActivity(irregistrar);
    }

    /**
     * Imprime una targeta visual rapida del negocio del cobrador.
     */
    private void ImprimirTargeta() {
        // Printing needs inicio.licencia "2" or "3"; any other value gets an alert and nothing is
        // sent to the printer.
        try {
            if (inicio.licencia.equals("2") || inicio.licencia.equals("3")) {
                // 3 = impresora conectada
                if (servicioPRINTER.mService.getState() != 3) {
                    mensajeimpresoradesconectada("La impresora esta desconectada!", "Conecte la impresora ");
                } else {
                    // The stored logo setting picks one of two bundled images; any other value
                    // prints the name from meTodo.nombreEmpresaPuntos_espacio instead of an image.
                    String logo = meTodo.getdbLocal(SistemaPagos.this, "logo");
                    String nombre = meTodo.nombreEmpresaPuntos_espacio(context);
                    meTodo.telefonoEmpresaPuntos_espacio(context);
                    String fecha = meTodo.fechaActual() + " " + meTodo.horaActual();
                    String targeta = meTodo.getdbLocal(context, "targetapresentacion");
                    if (logo.equals("prestacop")) {
                        mImpresora.imprimirLogo(SistemaPagos.this, "prestacop.jpg");
                    } else if (logo.equals("prestapax")) {
                        mImpresora.imprimirLogo(SistemaPagos.this, "prestapax.jpg");
                    } else {
                        mImpresora.enviarInpresion(nombre, 6);
                    }
                    // After the header, the stored card text goes out, then the date and time; the
                    // four added newlines end the job with blank lines.
                    mImpresora.enviarInpresion(targeta, 2);
                    fecha = fecha + "\n\n\n\n";
                    mImpresora.enviarInpresion(fecha, 3);
                }
            } else {
                meTodo.mensajeAlerta(context, "NO DISPONIBLE SIN PLAN", "Se requiere plan BRONCE o ORO para imprimir la tageta de presentacion");
            }
        } catch (Exception e) {
            // Any exception, including the NullPointerException from a null
            // servicioPRINTER.mService, ends here and offers to connect the printer.
            mensajeimpresoradesconectada("Impresora desconcetada", "Por favor conecte la impresora para imprimir la targeta de presentacion");
        }
    }

    /**
     * Non-cancelable dialog whose Conectar button goes through the connection steps in order: ask
     * to turn Bluetooth on when it is off, start servicioPRINTER when a MAC is stored, or open
     * DeviceListActivity when the stored value is no.
     */
    private void mensajeimpresoradesconectada(String titulo, String mensaje) {
        new AlertDialog.Builder(this)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setIcon(R.mipmap.printer_24)
                .setCancelable(false)
                .setPositiveButton("Conectar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!meTodo.bluetoothEstado()) {
                            meTodo.mensajeToast(context, "Bluetooht desactivado por favor activelo");

                            // The system shows its own Bluetooth prompt; the answer comes back
                            // tagged REQUEST_ENABLE_BT and this dialog is already closed by then.
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                        } else {
                            // The stored value no leads to the device picker, matching the toast
                            // that says no printer is registered.
                            String macimpresora = meTodo.getdbLocal(SistemaPagos.this, "macimpresora");
                            if (!macimpresora.equals("no")) {
                                // Starts the printer service; the toast only reports that
                                // connecting began, not that it worked.
                                Intent ireloj = new Intent(getApplicationContext(), servicioPRINTER.class);
                                startService(ireloj);
                                meTodo.mensajeToast(context, "Conectando...");
                            } else {
                                meTodo.mensajeToast(context, "No hay impresora registre una!");
                                Intent serverIntent = new Intent(SistemaPagos.this, DeviceListActivity.class);
                                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                            }
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No only closes the dialog; nothing is printed.
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Abre la pantalla de pagos para un cliente seleccionado en el buscador.
     */
    private void AbrirPagos(String nombre, String id, long posicion) {
        // Math.toIntExact throws ArithmeticException when posicion does not fit in an int. Unlike
        // irPagos, this opens hacerPagosCliente.
        Intent irPagos = new Intent(SistemaPagos.this, hacerPagosCliente.class);
        irPagos.putExtra("nombre", nombre);
        irPagos.putExtra("id", id);
        irPagos.putExtra("posicion", Math.toIntExact(posicion));

        startActivity(irPagos);
    }

    /**
     * Crea la tabla de grupos de clientes si todavia no existe.
     */
    public void crearTablaGrupos() {
        // IF NOT EXISTS makes repeated calls harmless. Each column besides id is NOT NULL, so
        // inserts must supply nombre, posicion, color, dato1 and dato2, as registrarGrupo and
        // descargarGrupos do.
        String createTablegrupos = "CREATE TABLE IF NOT EXISTS " + "grupos" + "(\n"
                + "\tid integer PRIMARY KEY,\n"
                + "\tnombre text NOT NULL,\n"
                + "\tposicion text NOT NULL,\n"
                + "\tcolor text NOT NULL,\n"
                + "\tdato1 text NOT NULL,\n"
                + "\tdato2 text NOT NULL\n"
                + ");";
        baseDatos admin = new baseDatos(this, "admin", null, 1);
        SQLiteDatabase db = admin.getWritableDatabase();
        db.execSQL(createTablegrupos);
        Log.w("Tabla creada ", "grupos");
        db.close();
        admin.close();
    }

    /**
     * Agrega la columna de grupo en clientes y registra el grupo principal.
     */
    private void crearColumnaGrupos() {
        // SQLite rejects ADD COLUMN for a column that already exists, so once the column is there
        // the statement throws and the catch skips both registrations below; they run only on a
        // call that actually adds the column.
        try {
            baseDatos sql = new baseDatos(getApplicationContext(), "admin", null, 1);
            SQLiteDatabase dbb = sql.getWritableDatabase();
            dbb.execSQL("ALTER TABLE clientes ADD COLUMN " + "grupo" + " TEXT DEFAULT" + " Principal");
            Log.w("columna creada ", "creada la columna");
            // Registers the default group Principal locally and, with licence "3", on the server,
            // then marks the existing server clients with grupo Principal.
            registrarGrupo("Principal", "Gris");
            registrarGrupoClienteServer();
        } catch (Exception e) {
            // The duplicate column failure on later starts ends here as a warning log, with no
            // message to the user.
            Log.w("error crear columna ", " " + e.toString());
        }
    }

    /**
     * Registra un nuevo grupo de clientes en SQLite y sube el grupo al servidor
     * si la licencia permite sincronizacion.
     */
    public void registrarGrupo(String nombre, String color) {
        // posicion, dato1 and dato2 are stored as 0. Nothing stops a second local row with the
        // same nombre, while the server node is keyed by nombre and so gets overwritten instead.
        baseDatos admin = new baseDatos(this, "admin", null, 1);
        SQLiteDatabase dbgrupo = admin.getWritableDatabase();
        ContentValues d = new ContentValues();
        d.put("nombre", nombre);
        d.put("posicion", 0);
        d.put("color", color);
        d.put("dato1", 0);
        d.put("dato2", 0);
        // The toast below follows the insert whatever row id it returns.
        dbgrupo.insert("grupos", null, d);
        dbgrupo.close();
        meTodo.mensajeToast(context, "Grupo registrado");
        Log.w("grupo registrado ", "" + nombre);
        // Only licence "3" also writes the group to the server.
        if (inicio.licencia.equals("3")) {
            registrarGrupoServer(nombre, color);
        }
    }

    /**
     * Binds the summary views and rebuilds the options bar. It runs on recreation and after each
     * cargarClientes load, so the views are bound again each time.
     */
    private void onCreateResumen() {
        lblletras = findViewById(R.id.lblletras);
        lblinfo = findViewById(R.id.lblinfo);
        mProgreso = findViewById(R.id.mprogreso);
        mProgreso.setVisibility(View.INVISIBLE);
        listaResumen = findViewById(R.id.reciclerresumen);
        cargarOpciones();
    }

    private void cargarOpciones() {
        // These labels are also the keys matched in the click handler below; renaming one means
        // changing both places, or the tap does nothing.
        final ArrayList<String> opciones = new ArrayList<>();
        opciones.add("Alarmas");
        opciones.add("Ocultos");
        opciones.add("Para hoy");
        opciones.add("Sin prestamo");
        opciones.add("Sin abonar");
        opciones.add("Ultimo pago");
        opciones.add("Vencidos");
        opciones.add("Diario");
        opciones.add("Interdiario");
        opciones.add("Semanal");
        opciones.add("Quincenal");
        opciones.add("Mensual");
        opciones.add("Todos");
        opciones.add("Extras");
        final RecyclerView mListaopciones = findViewById(R.id.recicleropciones);
        mListaopciones.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this); //usamos LinearLayout poque la lista se ve como una lista
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); //definimos que la lista sera horizontal
        mListaopciones.setLayoutManager(layoutManager);//asignamos el layout a la lista
        final AdaptadorOpciones adaptador = new AdaptadorOpciones(SistemaPagos.this, opciones);
        adaptador.setOnItemClickListener(new AdaptadorOpciones.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Scrolls the horizontal bar so the tapped option comes fully into view.
                mListaopciones.smoothScrollToPosition(position);
                String opcion = opciones.get(position);
                // lblinfo is cleared on each tap, so only Para hoy, which writes the amount to
                // collect, leaves it filled.
                lblinfo.setText("");
                if (opcion.equals("Alarmas")) {
                    cargarAlarmas();
                } else if (opcion.equals("Ocultos")) {
                    cargarOcultos();
                } else if (opcion.equals("Para hoy")) {
                    cargarParaHoy();
                } else if (opcion.equals("Sin prestamo")) {
                    cargarSinSaldo();
                } else if (opcion.equals("Sin abonar")) {
                    cargarSinAbonar();
                } else if (opcion.equals("Ultimo pago")) {
                    cargarTiempoUltimoPago();
                } else if (opcion.equals("Vencidos")) {
                    cargarVencidos();
                } else if (opcion.equals("Diario")) {
                    cargarDiario();
                } else if (opcion.equals("Interdiario")) {
                    cargarInterdiario();
                } else if (opcion.equals("Semanal")) {
                    cargarSemanal();
                } else if (opcion.equals("Quincenal")) {
                    cargarQuincenal();
                } else if (opcion.equals("Mensual")) {
                    cargarMensual();
                } else if (opcion.equals("Todos")) {
                    cargarTodo();
                } else if (opcion.equals("Extras")) {
                    cargarExtras();
                }
            }

            @Override
            public void onItemLongClick(int position, View v) {
                // Long presses are only logged.
                Log.w("itemclick long ", " " + position);
            }
        });
        mListaopciones.setAdapter(adaptador);
    }

    /**
     * Lists alarms in two parts split by a header row: first rows whose column 21 equals today,
     * then older alarms of active clients.
     */
    private void cargarAlarmas() {
        mProgreso.setVisibility(View.VISIBLE);
        lblletras.setText("Mis alarmas");
        listaResumen.setVisibility(View.INVISIBLE);
        // The SQLite reads run in the worker; the adapter, labels and visibility change only
        // inside runOnUiThread. The other loaders below follow the same pattern.
        Thread hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase dbb = admin.getWritableDatabase();
                Cursor fila = dbb.rawQuery("select * from clientes order by nombre asc ", null);
                final ArrayList<Clientes> clientes = new ArrayList<Clientes>();
                int contador = 0;
                if (fila.moveToFirst()) {
                    do {
                        // The first pass takes any client whose column 21 equals today's date,
                        // without the saldo and oculto filter that the second pass applies.
                        String fecha = fila.getString(21);
                        if (fecha.equals(meTodo.fechaActual())) {
                            String id = fila.getString(0);
                            String nombre = fila.getString(1);
                            String direccion = fila.getString(6);
                            String modalidad = fila.getString(12);
                            clientes.add(new Clientes(id, nombre, direccion, modalidad));
                            contador++;
                        }
                    } while (fila.moveToNext());
                    // The cursor is rewound for a second pass over the same rows.
                    fila.moveToFirst();
                    // Header row: code 0, an empty name and the title in the address slot. It is
                    // not counted, and the click handler skips it by its empty name.
                    clientes.add(new Clientes("0", "", "Alarmas antiguas", ""));
                    do {
                        String fecha = fila.getString(21);
                        // The second pass keeps rows whose meTodo.diasCorridos on column 21 is
                        // above zero, with saldo above zero and not oculto.
                        int dias = meTodo.diasCorridos(fecha);
                        String estado = fila.getString(13);
                        double saldo = fila.getDouble(5);
                        if (dias > 0 && !estado.equals("oculto") && saldo > 0) {
                            String id = fila.getString(0);
                            String nom = fila.getString(1);
                            String direccion = fila.getString(6);
                            String modalidad = fila.getString(12);
                            clientes.add(new Clientes(id, nom, direccion, modalidad));
                            contador++;
                        }
                    } while (fila.moveToNext());
                }
                admin.close();
                dbb.close();
                fila.close();
                // Copied into a final local so the UI runnable can read the count.
                final int cantidad = contador;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new layout manager and adapter replace the previous option's on each
                        // load, so the old list is dropped rather than updated.
                        listaResumen.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context); //usamos LinearLayout poque la lista se ve como una lista
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //definimos que la lista sera vertical
                        listaResumen.setLayoutManager(layoutManager);//asignamos el layout a la lista
                        AdaptadorAlarmas adaptador = new AdaptadorAlarmas(context, clientes);
                        adaptador.setOnItemClickListener(new AdaptadorAlarmas.ClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                                if (!clientes.get(position).getNombre().equals("")) {
                                    // Summary rows pass posicion 0 to the payment screen.
                                    irPagos(clientes.get(position).getNombre(), clientes.get(position).getCodigo(), 0);
                                    Log.w("itemclick ", " " + position);
                                }
                            }

                            @Override
                            public void onItemLongClick(int position, View v) {
                                Log.w("itemclick long ", " " + position);
                            }
                        });
                        listaResumen.setAdapter(adaptador);
                        lblletras.setText("Mis alarmas " + cantidad);
                        listaResumen.setVisibility(View.VISIBLE);
                        mProgreso.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        hilo.start();
    }

    /**
     * Lists each client whose column 13 equals oculto, whatever its saldo, in name order.
     */
    private void cargarOcultos() {
        mProgreso.setVisibility(View.VISIBLE);
        lblletras.setText("Clientes ocultos");
        listaResumen.setVisibility(View.INVISIBLE);
        Thread hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase dbb = admin.getWritableDatabase();
                Cursor fila = dbb.rawQuery("select * from clientes order by nombre asc ", null);
                final ArrayList<Clientes> clientes = new ArrayList<Clientes>();
                int contador = 0;
                if (fila.moveToFirst()) {
                    do {
                        String estado = fila.getString(13);
                        if (estado.equals("oculto")) {
                            String id = fila.getString(0);
                            String nombre = fila.getString(1);
                            String direccion = fila.getString(6);
                            String modalidad = fila.getString(12);
                            clientes.add(new Clientes(id, nombre, direccion, modalidad));
                            contador++;
                        }
                    } while (fila.moveToNext());
                }
                admin.close();
                dbb.close();
                fila.close();
                final int cantidad = contador;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listaResumen.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context); //usamos LinearLayout poque la lista se ve como una lista
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //definimos que la lista sera vertical
                        listaResumen.setLayoutManager(layoutManager);//asignamos el layout a la lista
                        AdaptadorTodos adaptador = new AdaptadorTodos(context, clientes);
                        adaptador.setOnItemClickListener(new AdaptadorTodos.ClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                                irPagos(clientes.get(position).getNombre(), clientes.get(position).getCodigo(), 0);
                                Log.w("itemclick ", " " + position);
                            }

                            @Override
                            public void onItemLongClick(int position, View v) {
                                Log.w("itemclick long ", " " + position);
                            }
                        });
                        listaResumen.setAdapter(adaptador);
                        lblletras.setText("Clientes ocultos " + cantidad);
                        listaResumen.setVisibility(View.VISIBLE);
                        mProgreso.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        hilo.start();
    }

    /**
     * Builds a per-group list of active clients that owe at least one installment, and totals the
     * amount owed.
     */
    private void cargarParaHoy() {
        mProgreso.setVisibility(View.VISIBLE);
        lblletras.setText("Clientes para hoy");
        listaResumen.setVisibility(View.INVISIBLE);
        Thread hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase dbb = admin.getWritableDatabase();
                // Groups come from the grupos table in posicion order, each followed by its
                // clients; a client whose grupo matches no group row is not shown.
                Cursor filagrupo = dbb.rawQuery("select * from grupos order by posicion asc ", null);
                final ArrayList<Clientes> clientes = new ArrayList<Clientes>();
                // The date returned here is not used.
                meTodo.fechaActual();
                int contador = 0;
                double recoger = 0;
                if (filagrupo.moveToFirst()) {
                    do {
                        String gnombre = filagrupo.getString(1);
                        // Header row with an empty name, skipped on click; it is added even for a
                        // group with no matching clients.
                        clientes.add(new Clientes("0", "", gnombre, ""));
                        Cursor fila = dbb.rawQuery("select * from clientes WHERE grupo=? " +
                                "order by posicion asc", new String[]{gnombre});
                        if (fila.moveToFirst()) {
                            do {
                                String nom = fila.getString(1);
                                String estado = fila.getString(13);
                                double saldo = fila.getDouble(5);
                                double cuota = fila.getDouble(4);
                                fila.getString(22);
                                if (!estado.equals("oculto") && saldo > 0) {
                                    String id = fila.getString(0);
                                    // coutasAtraso queries the client again through its own
                                    // helper, so this is one extra query per active client.
                                    double cuotasfaltantes = coutasAtraso(id);
                                    Log.w("--->", nom + " atraso " + cuotasfaltantes);
                                    if (cuotasfaltantes >= 1) {
                                        // recoger adds the owed installments times cuota. Example:
                                        // 2.5 installments behind with cuota 20 adds 50; a client
                                        // under 1 installment behind adds nothing and is not
                                        // listed.
                                        recoger = recoger + (cuotasfaltantes * cuota);
                                        String nombre = fila.getString(1);
                                        String direccion = fila.getString(6);
                                        String modalidad = fila.getString(12);
                                        clientes.add(new Clientes(id, nombre, direccion, modalidad));
                                        contador++;
                                    }
                                }
                            } while (fila.moveToNext());
                            fila.close();
                        } else {
                            consola("No hay clientes");
                        }
                    } while (filagrupo.moveToNext());
                    filagrupo.close();
                } else {
                    consola("No hay grupos");
                }
                admin.close();
                dbb.close();
                filagrupo.close();
                final int cantidad = contador;
                // Copied into a final local so the UI runnable can show the total.
                final double dineroRecoger = recoger;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listaResumen.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context); //usamos LinearLayout poque la lista se ve como una lista
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //definimos que la lista sera vertical
                        listaResumen.setLayoutManager(layoutManager);//asignamos el layout a la lista
                        AdaptadorAlarmas adaptador = new AdaptadorAlarmas(context, clientes);
                        adaptador.setOnItemClickListener(new AdaptadorAlarmas.ClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                                if (!clientes.get(position).getNombre().equals("")) {
                                    irPagos(clientes.get(position).getNombre(), clientes.get(position).getCodigo(), 0);
                                }
                                Log.w("itemclick ", " " + position);
                            }

                            @Override
                            public void onItemLongClick(int position, View v) {
                                Log.w("itemclick long ", " " + position);
                            }
                        });
                        listaResumen.setAdapter(adaptador);
                        listaResumen.setVisibility(View.VISIBLE);
                        lblletras.setText("Clientes para hoy " + cantidad);
                        lblinfo.setText("Dinero faltante por recoger hoy " +
                                meTodo.convertirNumeroCientificoAnormal(dineroRecoger));
                        mProgreso.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        hilo.start();
    }

    /**
     * Lists clients with saldo 0 or less, hidden ones included, in name order; these are the rows
     * the main list leaves out for their saldo.
     */
    private void cargarSinSaldo() {
        mProgreso.setVisibility(View.VISIBLE);
        lblletras.setText("Sin prestamo");
        listaResumen.setVisibility(View.INVISIBLE);
        Thread hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase dbb = admin.getWritableDatabase();
                Cursor fila = dbb.rawQuery("select * from clientes order by nombre asc ", null);
                final ArrayList<Clientes> clientes = new ArrayList<Clientes>();
                int contador = 0;
                if (fila.moveToFirst()) {
                    do {
                        double saldo = fila.getDouble(5);
                        if (saldo <= 0) {
                            String id = fila.getString(0);
                            String nombre = fila.getString(1);
                            String direccion = fila.getString(6);
                            String modalidad = fila.getString(12);
                            clientes.add(new Clientes(id, nombre, direccion, modalidad));
                            contador++;
                        }
                    } while (fila.moveToNext());
                }
                admin.close();
                dbb.close();
                fila.close();
                final int cantidad = contador;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listaResumen.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context); //usamos LinearLayout poque la lista se ve como una lista
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //definimos que la lista sera vertical
                        listaResumen.setLayoutManager(layoutManager);//asignamos el layout a la lista
                        AdaptadorAlarmas adaptador = new AdaptadorAlarmas(context, clientes);
                        adaptador.setOnItemClickListener(new AdaptadorAlarmas.ClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                                irPagos(clientes.get(position).getNombre(), clientes.get(position).getCodigo(), 0);
                                Log.w("itemclick ", " " + position);
                            }

                            @Override
                            public void onItemLongClick(int position, View v) {
                                Log.w("itemclick long ", " " + position);
                            }
                        });
                        listaResumen.setAdapter(adaptador);
                        lblletras.setText("Sin prestamo " + cantidad);
                        listaResumen.setVisibility(View.VISIBLE);
                        mProgreso.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        hilo.start();
    }

    /**
     * Lists active clients whose saldo equals the loan total computed from plazo and cuota for
     * their modalidad.
     */
    private void cargarSinAbonar() {
        mProgreso.setVisibility(View.VISIBLE);
        lblletras.setText("Clientes sin abonar");
        listaResumen.setVisibility(View.INVISIBLE);
        Thread hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase dbb = admin.getWritableDatabase();
                Cursor fila = dbb.rawQuery("select * from clientes order by nombre asc ", null);
                final ArrayList<Clientes> clientes = new ArrayList<Clientes>();
                int contador = 0;
                if (fila.moveToFirst()) {
                    do {
                        double saldo = fila.getDouble(5);
                        String estado = fila.getString(13);
                        if (saldo > 0 && !estado.equals("oculto")) {
                            double cuota = fila.getDouble(4);
                            int plazo = fila.getInt(10);
                            String modalidad = fila.getString(12);
                            // The total is plazo times cuota for Diario, Interdiario or any other
                            // modalidad; the longer terms divide plazo first. Example: Semanal,
                            // plazo 28, cuota 50: plazo2 4, total 200, so a saldo of 200 is
                            // listed.
                            double total = plazo * cuota;
                            if (modalidad.equals("Semanal")) {
                                int plazo2 = plazo / 7;
                                total = plazo2 * cuota;
                            } else if (modalidad.equals("Quincenal")) {
                                int plazo2 = plazo / 15;
                                total = plazo2 * cuota;
                            } else if (modalidad.equals("Mensual")) {
                                int plazo2 = plazo / 30;
                                total = plazo2 * cuota;
                            }
                            // Exact double equality: a saldo of 199.99 does not match a total of
                            // 200.
                            if (saldo == total) {
                                String id = fila.getString(0);
                                String nom = fila.getString(1);
                                String direccion = fila.getString(6);
                                clientes.add(new Clientes(id, nom, direccion, modalidad));
                                contador++;
                            }
                        }
                    } while (fila.moveToNext());
                }
                admin.close();
                dbb.close();
                fila.close();
                final int cantidad = contador;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listaResumen.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context); //usamos LinearLayout poque la lista se ve como una lista
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //definimos que la lista sera vertical
                        listaResumen.setLayoutManager(layoutManager);//asignamos el layout a la lista
                        AdaptadorAlarmas adaptador = new AdaptadorAlarmas(context, clientes);
                        adaptador.setOnItemClickListener(new AdaptadorAlarmas.ClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                                irPagos(clientes.get(position).getNombre(), clientes.get(position).getCodigo(), 0);
                                Log.w("itemclick ", " " + position);
                            }

                            @Override
                            public void onItemLongClick(int position, View v) {
                                Log.w("itemclick long ", " " + position);
                            }
                        });
                        listaResumen.setAdapter(adaptador);
                        lblletras.setText("Clientes sin abonar " + cantidad);
                        listaResumen.setVisibility(View.VISIBLE);
                        mProgreso.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        hilo.start();
    }

    /**
     * Lists active clients behind on payments, using the same period math as getColor but with
     * meTodo.mirarDiasCorridos for the day count.
     */
    private void cargarVencidos() {
        mProgreso.setVisibility(View.VISIBLE);
        listaResumen.setVisibility(View.INVISIBLE);
        lblletras.setText("Clientes vencidos");
        Thread hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase dbb = admin.getWritableDatabase();
                Cursor fila = dbb.rawQuery("select * from clientes order by nombre asc ", null);
                final ArrayList<Clientes> clientes = new ArrayList<Clientes>();
                int contador = 0;
                if (fila.moveToFirst()) {
                    do {
                        String estado = fila.getString(13);
                        double saldo = fila.getDouble(5);
                        if (!estado.equals("oculto") && saldo > 0) {
                            String id = fila.getString(0);
                            String nom = fila.getString(1);
                            double cuota = fila.getDouble(4);
                            String direccion = fila.getString(6);
                            String fechaPre = fila.getString(9);
                            int plazo = fila.getInt(10);
                            String modalidad = fila.getString(12);
                            int dias = meTodo.mirarDiasCorridos(fechaPre);
                            int fed = meTodo.descontarSabadosDomingos(context, id);
                            int dc = dias - fed - meTodo.descontarDias(context, id);
                            double faltantetotal = plazo - (saldo / cuota);
                            double faltante = dc - faltantetotal;
                            // The branches cover Diario, Semanal, Quincenal and Mensual; an
                            // Interdiario client matches none of them and is not listed here.
                            if (modalidad.equals("Diario")) {
                                // The daily test matches getColor's rojo test. Example: cuota 10,
                                // saldo 100, plazo 30, dc 35: faltante 15 and 10 < 15, so the
                                // client is listed.
                                if ((saldo / cuota) < faltante) {
                                    clientes.add(new Clientes(id, nom, direccion, modalidad));
                                    contador++;
                                }
                            } else if (modalidad.equals("Semanal")) {
                                // Period modalidades use <=, so equality counts as overdue here,
                                // while getColor needs strictly less for rojooscuro. Example:
                                // Mensual, plazo 60, dc 90, 1 owed: plazoS 2, diasS 3, faltanteS
                                // 2, listed.
                                int plazoS = plazo / 7;
                                int diasS = dc / 7;
                                double faltantetotalS = plazoS - (saldo / cuota);
                                double faltanteS = diasS - faltantetotalS;
                                if ((saldo / cuota) <= faltanteS) {
                                    clientes.add(new Clientes(id, nom, direccion, modalidad));
                                    contador++;
                                }
                            } else if (modalidad.equals("Quincenal")) {
                                int plazoS = plazo / 15;
                                int diasS = dc / 15;
                                double faltantetotalS = plazoS - (saldo / cuota);
                                double faltanteS = diasS - faltantetotalS;
                                if ((saldo / cuota) <= faltanteS) {
                                    clientes.add(new Clientes(id, nom, direccion, modalidad));
                                    contador++;
                                }
                            } else if (modalidad.equals("Mensual")) {
                                int plazoS = plazo / 30;
                                int diasS = dc / 30;
                                double faltantetotalS = plazoS - (saldo / cuota);
                                double faltanteS = diasS - faltantetotalS;
                                if ((saldo / cuota) <= faltanteS) {
                                    clientes.add(new Clientes(id, nom, direccion, modalidad));
                                    contador++;
                                }
                            }
                        }
                    } while (fila.moveToNext());
                }
                admin.close();
                dbb.close();
                fila.close();
                final int cantidad = contador;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listaResumen.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context); //usamos LinearLayout poque la lista se ve como una lista
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //definimos que la lista sera vertical
                        listaResumen.setLayoutManager(layoutManager);//asignamos el layout a la lista
                        AdaptadorAlarmas adaptador = new AdaptadorAlarmas(context, clientes);
                        adaptador.setOnItemClickListener(new AdaptadorAlarmas.ClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                                irPagos(clientes.get(position).getNombre(), clientes.get(position).getCodigo(), 0);
                                Log.w("itemclick ", " " + position);
                            }

                            @Override
                            public void onItemLongClick(int position, View v) {
                                Log.w("itemclick long ", " " + position);
                            }
                        });
                        listaResumen.setAdapter(adaptador);
                        lblletras.setText("Clientes vencidos " + cantidad);
                        listaResumen.setVisibility(View.VISIBLE);
                        mProgreso.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        hilo.start();
    }

    /**
     * Lists active clients with a day count in the fourth Clientes slot, shown as Hace N dias, in
     * name order.
     */
    private void cargarTiempoUltimoPago() {
        mProgreso.setVisibility(View.VISIBLE);
        lblletras.setText("Tiempo del ultimo pago");
        listaResumen.setVisibility(View.INVISIBLE);
        Thread hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase dbb = admin.getWritableDatabase();
                Cursor fila = dbb.rawQuery("select * from clientes order by nombre asc ", null);
                final ArrayList<Clientes> clientes = new ArrayList<Clientes>();
                int contador = 0;
                if (fila.moveToFirst()) {
                    do {
                        double saldo = fila.getDouble(5);
                        String estado = fila.getString(13);
                        if (saldo > 0 && !estado.equals("oculto")) {
                            String ultimopago = fila.getString(13);
                            int tiempo = meTodo.diasCorridos(ultimopago);
                            String id = fila.getString(0);
                            String nom = fila.getString(1);
                            String direccion = fila.getString(6);
                            clientes.add(new Clientes(id, nom, direccion, "Hace " + tiempo + " dias"));
                            contador++;
                        }
                    } while (fila.moveToNext());
                }
                admin.close();
                dbb.close();
                fila.close();
                final int cantidad = contador;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listaResumen.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context); //usamos LinearLayout poque la lista se ve como una lista
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //definimos que la lista sera vertical
                        listaResumen.setLayoutManager(layoutManager);//asignamos el layout a la lista
                        AdaptadorAlarmas adaptador = new AdaptadorAlarmas(context, clientes);
                        adaptador.setOnItemClickListener(new AdaptadorAlarmas.ClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                                irPagos(clientes.get(position).getNombre(), clientes.get(position).getCodigo(), 0);
                                Log.w("itemclick ", " " + position);
                            }

                            @Override
                            public void onItemLongClick(int position, View v) {
                                Log.w("itemclick long ", " " + position);
                            }
                        });
                        listaResumen.setAdapter(adaptador);
                        lblletras.setText("Tiempo del ultimo pago " + cantidad);
                        listaResumen.setVisibility(View.VISIBLE);
                        mProgreso.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        hilo.start();
    }

    /**
     * Lists active Diario clients, meaning saldo above zero and not oculto, in name order; the
     * four loaders after it differ only in the modalidad matched and the title.
     */
    private void cargarDiario() {
        mProgreso.setVisibility(View.VISIBLE);
        lblletras.setText("Clientes diarios activos");
        listaResumen.setVisibility(View.INVISIBLE);
        Thread hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase dbb = admin.getWritableDatabase();
                Cursor fila = dbb.rawQuery("select * from clientes order by nombre asc ", null);
                final ArrayList<Clientes> clientes = new ArrayList<Clientes>();
                int contador = 0;
                if (fila.moveToFirst()) {
                    do {
                        double saldo = fila.getDouble(5);
                        String modalidad = fila.getString(12);
                        String estado = fila.getString(13);
                        if (modalidad.equals("Diario") && saldo > 0 && !estado.equals("oculto")) {
                            String id = fila.getString(0);
                            String nom = fila.getString(1);
                            String direccion = fila.getString(6);
                            clientes.add(new Clientes(id, nom, direccion, modalidad));
                            contador++;
                        }
                    } while (fila.moveToNext());
                }
                admin.close();
                dbb.close();
                fila.close();
                final int cantidad = contador;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listaResumen.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context); //usamos LinearLayout poque la lista se ve como una lista
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //definimos que la lista sera vertical
                        listaResumen.setLayoutManager(layoutManager);//asignamos el layout a la lista
                        AdaptadorTodos adaptador = new AdaptadorTodos(context, clientes);
                        adaptador.setOnItemClickListener(new AdaptadorTodos.ClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                                irPagos(clientes.get(position).getNombre(), clientes.get(position).getCodigo(), 0);
                                Log.w("itemclick ", " " + position);
                            }

                            @Override
                            public void onItemLongClick(int position, View v) {
                                Log.w("itemclick long ", " " + position);
                            }
                        });
                        listaResumen.setAdapter(adaptador);
                        lblletras.setText("Clientes diarios activos " + cantidad);
                        listaResumen.setVisibility(View.VISIBLE);
                        mProgreso.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        hilo.start();
    }

    /**
     * Interdiario variant; equals is case-sensitive, so a modalidad stored in another case is not
     * listed.
     */
    private void cargarInterdiario() {
        mProgreso.setVisibility(View.VISIBLE);
        lblletras.setText("Clientes interdiarios activos");
        listaResumen.setVisibility(View.INVISIBLE);
        Thread hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase dbb = admin.getWritableDatabase();
                Cursor fila = dbb.rawQuery("select * from clientes order by nombre asc ", null);
                final ArrayList<Clientes> clientes = new ArrayList<Clientes>();
                int contador = 0;
                if (fila.moveToFirst()) {
                    do {
                        double saldo = fila.getDouble(5);
                        String modalidad = fila.getString(12);
                        String estado = fila.getString(13);
                        if (modalidad.equals("Interdiario") && saldo > 0 && !estado.equals("oculto")) {
                            String id = fila.getString(0);
                            String nom = fila.getString(1);
                            String direccion = fila.getString(6);
                            clientes.add(new Clientes(id, nom, direccion, modalidad));
                            contador++;
                        }
                    } while (fila.moveToNext());
                }
                admin.close();
                dbb.close();
                fila.close();
                final int cantidad = contador;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listaResumen.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context); //usamos LinearLayout poque la lista se ve como una lista
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //definimos que la lista sera vertical
                        listaResumen.setLayoutManager(layoutManager);//asignamos el layout a la lista
                        AdaptadorTodos adaptador = new AdaptadorTodos(context, clientes);
                        adaptador.setOnItemClickListener(new AdaptadorTodos.ClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                                irPagos(clientes.get(position).getNombre(), clientes.get(position).getCodigo(), 0);
                                Log.w("itemclick ", " " + position);
                            }

                            @Override
                            public void onItemLongClick(int position, View v) {
                                Log.w("itemclick long ", " " + position);
                            }
                        });
                        listaResumen.setAdapter(adaptador);
                        lblletras.setText("Clientes interdiarios activos " + cantidad);
                        listaResumen.setVisibility(View.VISIBLE);
                        mProgreso.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        hilo.start();
    }

    /**
     * Weekly clients with saldo above zero that are not oculto, in name order.
     */
    private void cargarSemanal() {
        mProgreso.setVisibility(View.VISIBLE);
        lblletras.setText("Clientes semanales activos");
        listaResumen.setVisibility(View.INVISIBLE);
        Thread hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase dbb = admin.getWritableDatabase();
                Cursor fila = dbb.rawQuery("select * from clientes order by nombre asc ", null);
                final ArrayList<Clientes> clientes = new ArrayList<Clientes>();
                int contador = 0;
                if (fila.moveToFirst()) {
                    do {
                        double saldo = fila.getDouble(5);
                        String modalidad = fila.getString(12);
                        String estado = fila.getString(13);
                        if (modalidad.equals("Semanal") && saldo > 0 && !estado.equals("oculto")) {
                            String id = fila.getString(0);
                            String nom = fila.getString(1);
                            String direccion = fila.getString(6);
                            clientes.add(new Clientes(id, nom, direccion, modalidad));
                            contador++;
                        }
                    } while (fila.moveToNext());
                }
                admin.close();
                dbb.close();
                fila.close();
                final int cantidad = contador;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listaResumen.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context); //usamos LinearLayout poque la lista se ve como una lista
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //definimos que la lista sera vertical
                        listaResumen.setLayoutManager(layoutManager);//asignamos el layout a la lista
                        AdaptadorTodos adaptador = new AdaptadorTodos(context, clientes);
                        adaptador.setOnItemClickListener(new AdaptadorTodos.ClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                                irPagos(clientes.get(position).getNombre(), clientes.get(position).getCodigo(), 0);
                                Log.w("itemclick ", " " + position);
                            }

                            @Override
                            public void onItemLongClick(int position, View v) {
                                Log.w("itemclick long ", " " + position);
                            }
                        });
                        listaResumen.setAdapter(adaptador);
                        lblletras.setText("Clientes semanales activos " + cantidad);
                        listaResumen.setVisibility(View.VISIBLE);
                        mProgreso.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        hilo.start();
    }

    /**
     * Fifteen-day clients, same filter as the other modalidad loaders.
     */
    private void cargarQuincenal() {
        mProgreso.setVisibility(View.VISIBLE);
        lblletras.setText("Clientes quincenales activos");
        listaResumen.setVisibility(View.INVISIBLE);
        Thread hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase dbb = admin.getWritableDatabase();
                Cursor fila = dbb.rawQuery("select * from clientes order by nombre asc ", null);
                final ArrayList<Clientes> clientes = new ArrayList<Clientes>();
                int contador = 0;
                if (fila.moveToFirst()) {
                    do {
                        double saldo = fila.getDouble(5);
                        String modalidad = fila.getString(12);
                        String estado = fila.getString(13);
                        if (modalidad.equals("Quincenal") && saldo > 0 && !estado.equals("oculto")) {
                            String id = fila.getString(0);
                            String nom = fila.getString(1);
                            String direccion = fila.getString(6);
                            clientes.add(new Clientes(id, nom, direccion, modalidad));
                            contador++;
                        }
                    } while (fila.moveToNext());
                }
                admin.close();
                dbb.close();
                fila.close();
                final int cantidad = contador;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listaResumen.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context); //usamos LinearLayout poque la lista se ve como una lista
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //definimos que la lista sera vertical
                        listaResumen.setLayoutManager(layoutManager);//asignamos el layout a la lista
                        AdaptadorTodos adaptador = new AdaptadorTodos(context, clientes);
                        adaptador.setOnItemClickListener(new AdaptadorTodos.ClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                                irPagos(clientes.get(position).getNombre(), clientes.get(position).getCodigo(), 0);
                                Log.w("itemclick ", " " + position);
                            }

                            @Override
                            public void onItemLongClick(int position, View v) {
                                Log.w("itemclick long ", " " + position);
                            }
                        });
                        listaResumen.setAdapter(adaptador);
                        lblletras.setText("Clientes quincenales activos " + cantidad);
                        listaResumen.setVisibility(View.VISIBLE);
                        mProgreso.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        hilo.start();
    }

    /**
     * Monthly clients, same filter as the other modalidad loaders.
     */
    private void cargarMensual() {
        mProgreso.setVisibility(View.VISIBLE);
        lblletras.setText("Clientes mensuales activos");
        listaResumen.setVisibility(View.INVISIBLE);
        Thread hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase dbb = admin.getWritableDatabase();
                Cursor fila = dbb.rawQuery("select * from clientes order by nombre asc ", null);
                final ArrayList<Clientes> clientes = new ArrayList<Clientes>();
                int contador = 0;
                if (fila.moveToFirst()) {
                    do {
                        double saldo = fila.getDouble(5);
                        String modalidad = fila.getString(12);
                        String estado = fila.getString(13);
                        if (modalidad.equals("Mensual") && saldo > 0 && !estado.equals("oculto")) {
                            String id = fila.getString(0);
                            String nom = fila.getString(1);
                            String direccion = fila.getString(6);
                            clientes.add(new Clientes(id, nom, direccion, modalidad));
                            contador++;
                        }
                    } while (fila.moveToNext());
                }
                admin.close();
                dbb.close();
                fila.close();
                final int cantidad = contador;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listaResumen.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context); //usamos LinearLayout poque la lista se ve como una lista
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //definimos que la lista sera vertical
                        listaResumen.setLayoutManager(layoutManager);//asignamos el layout a la lista
                        AdaptadorTodos adaptador = new AdaptadorTodos(context, clientes);
                        adaptador.setOnItemClickListener(new AdaptadorTodos.ClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                                irPagos(clientes.get(position).getNombre(), clientes.get(position).getCodigo(), 0);
                                Log.w("itemclick ", " " + position);
                            }

                            @Override
                            public void onItemLongClick(int position, View v) {
                                Log.w("itemclick long ", " " + position);
                            }
                        });
                        listaResumen.setAdapter(adaptador);
                        lblletras.setText("Clientes mensuales activos " + cantidad);
                        listaResumen.setVisibility(View.VISIBLE);
                        mProgreso.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        hilo.start();
    }

    /**
     * Lists each client row with no filter, so paid-off and oculto clients appear and the count
     * equals the number of rows.
     */
    private void cargarTodo() {
        mProgreso.setVisibility(View.VISIBLE);
        lblletras.setText("Todos mis clientes");
        listaResumen.setVisibility(View.INVISIBLE);
        Thread hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase dbb = admin.getWritableDatabase();
                Cursor fila = dbb.rawQuery("select * from clientes order by nombre asc ", null);
                final ArrayList<Clientes> clientes = new ArrayList<Clientes>();
                int contador = 0;
                if (fila.moveToFirst()) {
                    do {

                        String id = fila.getString(0);
                        String nombre = fila.getString(1);
                        String direccion = fila.getString(6);
                        String modalidad = fila.getString(12);
                        clientes.add(new Clientes(id, nombre, direccion, modalidad));
                        contador++;
                    } while (fila.moveToNext());
                }
                admin.close();
                dbb.close();
                fila.close();
                final int cantidad = contador;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listaResumen.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context); //usamos LinearLayout poque la lista se ve como una lista
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //definimos que la lista sera vertical
                        listaResumen.setLayoutManager(layoutManager);//asignamos el layout a la lista
                        AdaptadorTodos adaptador = new AdaptadorTodos(context, clientes);
                        adaptador.setOnItemClickListener(new AdaptadorTodos.ClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                                irPagos(clientes.get(position).getNombre(), clientes.get(position).getCodigo(), 0);
                                Log.w("itemclick ", " " + position);
                            }

                            @Override
                            public void onItemLongClick(int position, View v) {
                                Log.w("itemclick long ", " " + position);
                            }
                        });
                        listaResumen.setAdapter(adaptador);
                        lblletras.setText("Todos mis clientes " + cantidad);
                        listaResumen.setVisibility(View.VISIBLE);
                        mProgreso.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        hilo.start();
    }

    /**
     * Unlike the loaders above, this runs on the UI thread with a fixed two-item list, so the
     * spinner is shown and hidden in the same pass and listaResumen is not hidden first.
     */
    private void cargarExtras() {
        mProgreso.setVisibility(View.VISIBLE);
        lblletras.setText("Opciones extras");
        final ArrayList<String> extras = new ArrayList<>();
        extras.add("Administrar grupos");
        extras.add("Registrar gastos");
        listaResumen.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this); //usamos LinearLayout poque la lista se ve como una lista
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //definimos que la lista sera vertical
        listaResumen.setLayoutManager(layoutManager);//asignamos el layout a la lista
        final AdaptadorExtras adaptador = new AdaptadorExtras(SistemaPagos.this, extras);
        adaptador.setOnItemClickListener(new AdaptadorExtras.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                String opcion = extras.get(position);
                if (opcion.equals("Administrar grupos")) {
                    // registrarGrupoDialog builds a new dialog, reading the groups from SQLite, on
                    // each tap.
                    registrarGrupoDialog().show();
                } else if (opcion.equals("Registrar gastos")) {
                    iragastos();
                }
                Log.w("itemclick ", " " + position);
            }

            @Override
            public void onItemLongClick(int position, View v) {
                Log.w("itemclick long ", " " + position);
            }
        });
        listaResumen.setAdapter(adaptador);
        mProgreso.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the group dialog: color swatches, a list of existing groups with client counts, and a
     * save button that checks the form and calls registrarGrupo.
     */
    public androidx.appcompat.app.AlertDialog registrarGrupoDialog() {
        androidx.appcompat.app.AlertDialog dialog;
        // Uses the androidx AlertDialog, while the other dialogs in this class use
        // android.app.AlertDialog.
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SistemaPagos.this);
        LayoutInflater li = getLayoutInflater();
        View v = li.inflate(R.layout.registrar_grupo, null);
        final TextView lblcolorescogido = v.findViewById(R.id.lblcolorescogido);
        final EditText txtnombregrupo = v.findViewById(R.id.txtnombregrupo);
        // Each swatch writes its color name into lblcolorescogido, and that text is what gets
        // saved; it also tints the name field as a preview.
        v.findViewById(R.id.vrojo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lblcolorescogido.setText("Rojo");
                txtnombregrupo.setTextColor(getResources().getColor(R.color.rojofondogrupocerrado));
            }
        });
        v.findViewById(R.id.verde).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lblcolorescogido.setText("Verde");
                txtnombregrupo.setTextColor(getResources().getColor(R.color.verdefondogrupocerrado));
            }
        });
        v.findViewById(R.id.vazul).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lblcolorescogido.setText("Azul");
                txtnombregrupo.setTextColor(getResources().getColor(R.color.azulfondogrupocerrado));
            }
        });
        v.findViewById(R.id.vamarillo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lblcolorescogido.setText("Amarillo");
                txtnombregrupo.setTextColor(getResources().getColor(R.color.amarillofondogrupocerrado));
            }
        });
        v.findViewById(R.id.vgris).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lblcolorescogido.setText("Gris");
                txtnombregrupo.setTextColor(getResources().getColor(R.color.grisfondogrupocerrado));
            }
        });
        v.findViewById(R.id.vmorado).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lblcolorescogido.setText("Morado");
                txtnombregrupo.setTextColor(getResources().getColor(R.color.moradofondogrupocerrado));
            }
        });
        v.findViewById(R.id.vblanco).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lblcolorescogido.setText("Blanco");
                txtnombregrupo.setTextColor(getResources().getColor(R.color.blancofondogrupocerrado));
            }
        });

        // Existing groups in posicion order; clientesGrupo scans the whole clientes table once per
        // group to count its members.
        final ArrayList<Grupos> colores = new ArrayList<>();
        baseDatos admin = new baseDatos(SistemaPagos.this, "admin", null, 1);
        SQLiteDatabase dbb = admin.getWritableDatabase();
        Cursor fila = dbb.rawQuery("select * from grupos order by posicion asc ", null);
        if (fila.moveToFirst()) {
            do {
                String id = fila.getString(0);
                String nombre = fila.getString(1);
                String posicion = fila.getString(2);
                String color = fila.getString(3);
                int cuantos = clientesGrupo(nombre);
                // Grupos takes color before posicion, the reverse of the column order read above.
                colores.add(new Grupos(id, nombre, color, posicion, cuantos));
            } while (fila.moveToNext());
        }
        admin.close();
        dbb.close();
        fila.close();
        final RecyclerView lista = v.findViewById(R.id.listacolores);
        lista.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SistemaPagos.this); //usamos LinearLayout poque la lista se ve como una lista
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //definimos que la lista sera vertical
        lista.setLayoutManager(layoutManager);//asignamos el layout a la lista
        // The adapter gets the application context; its item clicks are only logged.
        final AdaptadorColorGrupo adaptador = new AdaptadorColorGrupo(getApplicationContext(), colores);
        adaptador.setOnItemClickListener(new AdaptadorColorGrupo.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Log.w("itemclick ", " " + position);

            }

            @Override
            public void onItemLongClick(int position, View v) {
                Log.w("itemclick long ", " " + position);
            }
        });
        lista.setAdapter(adaptador);

        Button btnFire = v.findViewById(R.id.btn_fire);
        Button btnCancel = v.findViewById(R.id.btn_cancel);

        // ==============================
        // SETUP DIALOG
        // ==============================
        builder.setView(v);
        // dialog is assigned once, before the button listeners capture it, as Java requires of a
        // captured local.
        dialog = builder.create();

        btnFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nombregrupo = txtnombregrupo.getText().toString().trim();
                String colorescogido = lblcolorescogido.getText().toString();
                // A trimmed empty name or an empty color label blocks saving with a toast and
                // leaves the dialog open.
                if (nombregrupo.length() > 0) {
                    if (colorescogido.length() > 0) {
                        registrarGrupo(nombregrupo, colorescogido);
                        // Raises the static actualizar flag that sinc reads; the form is cleared
                        // before the dialog closes.
                        SistemaPagos.actualizar = true;
                        txtnombregrupo.setText("");
                        lblcolorescogido.setText("");
                        dialog.dismiss();
                    } else {
                        meTodo.mensajeToast(context, "Escoja un color para el grupo");
                    }
                } else {
                    meTodo.mensajeToast(context, "Escriba el nombre del grupo");
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Counts rows whose column 22 equals the group name exactly, including paid-off and oculto
     * clients.
     */
    private int clientesGrupo(String nombregrupo) {
        int clientes = 0;
        baseDatos admin = new baseDatos(this, "admin", null, 1);
        SQLiteDatabase dbb = admin.getWritableDatabase();
        Cursor fila = dbb.rawQuery("select * from clientes order by posicion asc ", null);
        if (fila.moveToFirst()) {
            do {
                String grupo = fila.getString(22);
                if (grupo.equals(nombregrupo)) {
                    clientes = clientes + 1;
                }
            } while (fila.moveToNext());
        }
        return clientes;
    }

    /**
     * Shows nuevoGasto through the framework DialogFragment and getFragmentManager(), not the
     * support manager used for the list fragments; setCancelable(false) keeps back and outside
     * taps from closing it.
     */
    private void iragastos() {
        DialogFragment gastos = new nuevoGasto();
        gastos.setCancelable(false);
        gastos.show(getFragmentManager(), "Gasto---------->");
    }

    /**
     * Opens pagosCliente with nombre, id and posicion extras; the summary lists pass 0 as posicion
     * and the main list passes the child id.
     */
    private void irPagos(String nom, String id, int pos) {

        Intent irPagos = new Intent(this, pagosCliente.class);
        irPagos.putExtra("nombre", nom);
        irPagos.putExtra("id", id);
        irPagos.putExtra("posicion", pos);

        startActivity(irPagos);
    }

    /**
     * Calcula cuantas cuotas llevan atraso segun la fecha del prestamo y la modalidad.
     *
     * @param idcliente codigo del cliente en SQLite.
     * @return numero de cuotas de atraso.
     */
    private double coutasAtraso(String idcliente) {
        // Returns 0 when the client row is missing or its saldo is not above zero, since resultado
        // starts at 0 and is only changed inside that branch.
        double resultado = 0;
        try {
            baseDatos admin = new baseDatos(this, "admin", null, 1);
            SQLiteDatabase dbb = admin.getWritableDatabase();
            Cursor fila = dbb.rawQuery("select * from clientes where codigo=?", new String[]{idcliente});
            if (fila.moveToFirst()) {
                double cuota = fila.getDouble(4);
                double saldo = fila.getDouble(5);
                int plazo = fila.getInt(10);
                String modalidad = fila.getString(12);
                String fechaPre = fila.getString(9);
                if (saldo > 0) {
                    // ddf, fed and dadc are kept as separate values because the term check below
                    // needs their difference again after dc has been divided for period
                    // modalidades.
                    int ddf = meTodo.diasCorridos(fechaPre);
                    int fed = meTodo.descontarSabadosDomingos(this, idcliente);
                    int dadc = meTodo.descontarDias(context, idcliente);
                    int dc = ddf - fed - dadc;
                    // diasCorridos is the raw day count without the discounts; past the term, the
                    // period branches subtract the term in days from it.
                    int diasCorridos = meTodo.diasCorridos(fechaPre);
                    // resultado starts as the installments owed, saldo / cuota, and faltante as
                    // elapsed days minus installments counted as paid.
                    resultado = (saldo / cuota);
                    double faltante = dc - (plazo - resultado);
                    try {
                        if (modalidad.equals("Diario")) {
                            if (resultado < faltante) {
                                int diasdemas = dc - plazo;
                                faltante = diasdemas;
                            }
                        } else if (modalidad.equals("Interdiario")) {
                            // From here dc holds a count of periods, not days; the term check
                            // below counts days again. Example: weekly plazo 28 with dc 20 leaves
                            // dc at 2.
                            int plazoP = plazo / 2;
                            dc = dc / 2;
                            faltante = dc - (plazoP - resultado);
                            if (resultado < faltante) {
                                // diasConInte is the term in days rounded down to whole periods;
                                // subtracting it from the raw day count gives the days past the
                                // term. Example: plazo 31 gives plazoP 15 and 30 days.
                                int diasConInte = plazoP * 2;
                                int diasdemas = diasCorridos - diasConInte;
                                faltante = diasdemas;
                            }
                        } else if (modalidad.equals("Semanal")) {
                            // Weekly example: plazo 28, 3 owed, ddf 21 with no discounts: dc
                            // becomes 3, faltante is 3 - (4 - 3) = 2, and 21 <= 28 returns 2.
                            int plazoP = plazo / 7;
                            dc = dc / 7;
                            faltante = dc - (plazoP - resultado);
                            if (resultado < faltante) {
                                int numeroSemanas = plazoP * 7;
                                int diasdemas = diasCorridos - numeroSemanas;
                                faltante = diasdemas;
                            }
                        } else if (modalidad.equals("Quincenal")) {
                            int plazoP = plazo / 15;
                            dc = dc / 15;
                            faltante = dc - (plazoP - resultado);
                            if (resultado < faltante) {
                                int numeroSemanas = plazoP * 15;
                                int diasdemas = diasCorridos - numeroSemanas;
                                faltante = diasdemas;
                            }
                        } else if (modalidad.equals("Mensual")) {
                            int plazoP = plazo / 30;
                            dc = dc / 30;
                            faltante = dc - (plazoP - resultado);
                            if (resultado < faltante) {
                                int numeroSemanas = plazoP * 30;
                                int diasdemas = diasCorridos - numeroSemanas;
                                faltante = diasdemas;
                            }
                        }
                    } catch (Exception e) {
                        // si falla el calculo se devuelve el faltante calculado hasta ahi
                        resultado = faltante;
                        // The rethrow skips the term check and dbb.close and reaches the outer
                        // catch, which logs through meTodo.errorPrestaCOP before the rounding
                        // below.
                        throw e;
                    }
                    // While the effective days are within plazo, the arrears figure is returned;
                    // beyond it, resultado keeps the installments owed. Daily example with plazo 30
                    // and 10 owed: dc 25 returns 5 and dc 40 returns 10.
                    if (ddf - fed - dadc <= plazo) {
                        resultado = faltante;
                    }
                }
            }
            dbb.close();
        } catch (Exception e) {
            meTodo.errorPrestaCOP(SistemaPagos.this, "hacerPagosCliente", "coutasAtraso", e.toString());
        }
        // Double.parseDouble turns the String from meTodo.dejarDosoMenosDecimales back into the
        // double that is returned.
        String texto = String.valueOf(meTodo.dejarDosoMenosDecimales(resultado));
        return Double.parseDouble(texto);
    }

    /**
     * Logs at error level under a fixed tag; the loaders and downloads use it for progress notes.
     */
    private void consola(String msj) {
        Log.e("data--------->", msj);
    }

    private void mensajeToast(String msj) {
        Toast.makeText(SistemaPagos.this, msj, Toast.LENGTH_SHORT).show();
    }

    /**
     * Registra un grupo en el nodo de grupos del usuario dentro de Firebase.
     */
    private void registrarGrupoServer(String nombre, String color) {
        // The group node is keyed by its name under usuarios/inicio.id/rutas/inicio.ruta/grupos,
        // so registering the same name again updates that same node.
        DatabaseReference dbgrupo = FirebaseDatabase.getInstance().getReference()
                .child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta).child("grupos").child(nombre);
        if (nombre != null) {
            Map<String, Object> d = new HashMap<>();
            d.put("posicion", "" + 0);
            d.put("nombre", nombre);
            d.put("color", color);
            // updateChildren writes only these three fields and leaves other children of the node
            // as they are; posicion is sent as the string 0.
            dbgrupo.updateChildren(d).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // onComplete runs on success and on failure alike; this toast appears in both
                    // cases.
                    meTodo.mensajeToast(context, "Grupo registrado en el servidor");
                }
            });
        } else {
            // A null name shows an alert and writes nothing.
            meTodo.mensajeAlerta(context, "NO SE PUEDE", "Este grupo no se le encontro el nombre");
        }
    }

    /**
     * Recorre los clientes locales y les asigna el grupo Principal en Firebase.
     * Esto ayuda a migrar clientes antiguos que todavia no tienen campo grupo.
     */
    private void registrarGrupoClienteServer() {
        // The server group Principal is written first, then a worker thread sets grupo Principal
        // on each local client's server node.
        registrarGrupoServer("Principal", "Gris");
        // This path is built from inicio.id and inicio.ruta, while the cambiosweb listener and the
        // downloads use idUser and ruTa.
        DatabaseReference dbclientes = FirebaseDatabase.getInstance().getReference()
                .child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta).child("clientes");
        Thread grupoCliente = new Thread(new Runnable() {
            @Override
            public void run() {

                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase db = admin.getWritableDatabase();
                Cursor fila = db.rawQuery("select * from clientes order by nombre asc ", null);
                if (fila.moveToFirst()) {
                    do {
                        // Server client nodes are keyed by column 2, read as posicion; rows with
                        // an empty value are skipped. Each write is sent without waiting for its
                        // result.
                        String posicion = fila.getString(2);
                        if (posicion.length() > 0) {
                            Map<String, Object> d = new HashMap<>();
                            d.put("grupo", "Principal");
                            dbclientes.child(posicion).updateChildren(d);
                        }
                    } while (fila.moveToNext());
                }
                db.close();
                admin.close();
                fila.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
        grupoCliente.start();
    }
// FUNCIONES DE SINCRONIZACEON  ++******++******++******++******++******++******++******++******++******++******

    /** The cambiosweb listener that escucharCambios keeps, so a new wait replaces it. */
    private DatabaseReference refCambios;
    /**
     * Listener handle returned by addValueEventListener; a non-null value means a listener is
     * registered on refCambios.
     */
    private ValueEventListener escuchaCambios;

    /**
     * Escucha cambios remotos desde Firebase para actualizar SQLite.
     * <p>
     * Si no hay respuesta en 5 segundos, muestra una advertencia y permite
     * continuar con la copia local.
     */
    private void escucharCambios() {
        // One-element array so the listener and the timeout thread, both inner classes, can write
        // and read the same flag.
        final int[] escuCargado = {0};

        // Escuha cambios hechos en firebase web
        DatabaseReference dbescuchaCambios = FirebaseDatabase.getInstance().getReference()
                .child("usuarios").child(idUser).child("inforutas").child(ruTa)
                .child("datos").child("cambiosweb");
        // addValueEventListener delivers the current value once right away, then again on every
        // change. It is not removed here, so this block takes every remote command for the life of
        // the activity; a new wait (Esperar) replaces the one added before.
        if (escuchaCambios != null) refCambios.removeEventListener(escuchaCambios);
        refCambios = dbescuchaCambios;
        escuchaCambios = dbescuchaCambios.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    escuCargado[0] = 1;
                    String valor = snapshot.getValue().toString();//aqui llega el tipo de cambio o la clave del cliente modificado
                    if (valor.equals("-")) {

                        // descargarCaja, descargarGastos and actualizarCliente end by writing -
                        // here once they find data, so a handled change is followed by this
                        // reload.
                        cargarClientes();
                    } else if (valor.equals("todo")) {
                        mensajeCambios(valor);
                    } else if (valor.equals("gastos")) {
                        descargarGastos();
                    } else if (valor.equals("caja")) {
                        descargarCaja();
                    } else if (valor.equals("restriccion") || valor.equals("sesion")) {
                        // Writing - makes this listener fire again with -, so the reset also ends
                        // in cargarClientes.
                        dbescuchaCambios.setValue("-");
                    } else {
                        // clientes shows the web change dialog and, because the next test is
                        // separate, is also passed to actualizarCliente as a client key.
                        if (valor.equals("clientes")) {
                            mensajeCambios("Nuevo cliente registrado desde la web");
                        }
                        if (valor.length() > 0) {
                            actualizarCliente(valor);
                        }

                    }
                } catch (Exception e) {
                    // A null value makes toString() throw; the catch logs it, and since the flag
                    // was already set to 1 the timeout dialog does not appear.
                    meTodo.ERRORlog(e.getLocalizedMessage());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        //verificar la conexicion a firebase
        Thread miHilo = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // After five seconds with no value delivered, the dialog offers to load local
                    // data, dismiss, or wait again; any delivery before then sets the flag and
                    // keeps the dialog away.
                    Thread.sleep(5000);
                    if (escuCargado[0] == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog alerta;
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                alerta = builder.setCancelable(false).setTitle("Sin respuesta o demorado")
                                        .setMessage("Hace 5 segundos que no hay respuesta del servidor, si ya antes a usado los datos en este dispositivo presione usar local")
                                        .setPositiveButton("Usar local", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Usar local builds the list from the current SQLite
                                                // data without waiting for the server.
                                                cargarClientes();
                                            }
                                        })
                                        .setNegativeButton("Ya cargaron", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Ya cargaron only closes the dialog; the list is
                                                // built only if a value arrives later and leads to
                                                // cargarClientes.
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNeutralButton("Esperar", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                meTodo.mensajeToast(context, "Buscando...");
                                                // Esperar registers a fresh listener in place of
                                                // this one and starts another five-second check with
                                                // its own flag.
                                                escucharCambios();
                                                escuCargado[0] = 0;
                                            }
                                        }).create();

                                alerta.show();
                            }
                        });
                    }
                } catch (Exception e) {
                    meTodo.ERRORlog(e.getLocalizedMessage());
                }
            }
        });
        miHilo.start();
    }

    /**
     * Muestra un cuadro de confirmacion antes de descargar toda la informacion
     * de la web hacia SQLite del telefono.
     */
    private void mensajeCambios(String titulo) {
        // Three choices: Sincronisar replaces local data through descargarTodo, Cargar local
        // builds the list from current SQLite data, and Despues closes the dialog with nothing
        // loaded.
        AlertDialog alerta;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        alerta = builder.setCancelable(false).setTitle("Hubieron cambios en la web")
                .setMessage("Hay cambios en " + titulo.toUpperCase() + " Quiere actualizar el telefono con esos cambios, esta operacion necesita sincronisar nuevamnete el telefono")
                .setPositiveButton("Sincronisar ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        descargarTodo();
                    }
                })
                .setNeutralButton("Despues", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cargar local", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cargarClientes();

                        dialog.dismiss();
                    }
                }).create();
        alerta.show();
    }

    /**
     * Confirmation before descargarTodo; unlike mensajeCambios it stays cancelable with back and
     * offers no local load.
     */
    private void mensajeActualizar() {
        AlertDialog alerta;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        alerta = builder.setTitle("ACTUALIZAR TODO").setMessage("Esta operacion descargara todo de nuevo de los servidores de PrestaCOP, solo conservaremos el historila del dia de este telefono")
                .setPositiveButton("DESCARGAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        descargarTodo();
                    }
                }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alerta.show();
    }

    /**
     * Descarga clientes, pagos, grupos y caja desde Firebase hacia el telefono.
     * <p>
     * Esta operacion borra y reemplaza la informacion local, conservando el resumen del dia.
     */
    private void descargarTodo() {
        // The progress dialog stays up until the clients are processed or the no-clients alert
        // shows.
        ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage("Descargando clientes...");
        pDialog.setCancelable(false);
        pDialog.create();
        pDialog.show();

        DatabaseReference dbconfig = FirebaseDatabase.getInstance().getReference()
                .child("usuarios").child(idUser).child("rutas").child(ruTa).child("clientes");
        // Single read of the whole clientes node, payments included; Firebase delivers this
        // callback on the main thread, so the SQLite work below runs there.
        dbconfig.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                snapshot.getChildrenCount();
                if (snapshot.exists()) {
                    // The resumen rows are copied into memory before the databases are deleted and
                    // written back afterwards, so the day's summary survives the wipe.
                    final ArrayList<String> resumendia = new ArrayList<String>();
                    baseDatos admin = new baseDatos(context, "admin", null, 1);
                    SQLiteDatabase dbb = admin.getWritableDatabase();
                    Cursor fila = dbb.rawQuery("select * from resumen", null);
                    if (fila.moveToFirst()) {
                        do {
                            try {
                                String fecha = fila.getString(1);
                                String moti = fila.getString(2);
                                String valor = fila.getString(3);
                                String nombre = fila.getString(4);
                                String registrador = fila.getString(5);
                                String direccion = fila.getString(6);
                                String interes = fila.getString(7);

                                // A null or empty direccion is stored as -.
                                if (direccion == null) {
                                    direccion = "-";
                                }
                                if (direccion.length() == 0) {
                                    direccion = "-";
                                }
                                // guarda lo de la tabla resumen
                                String Liedo = fecha + "|" + moti + "|" + valor + "|" + nombre + "|" + registrador + "|" + direccion + "|" + interes;
                                resumendia.add(Liedo);
                                Log.w("Liedo---->", Liedo);
                            } catch (Exception e) {
                                Log.e("error---->", e.toString());
                            }
                        } while (fila.moveToNext());
                        // Both database files go only after the whole resumen table has been read;
                        // the getWritableDatabase calls below open new files.
                        eliminarDBs();
                        for (int i = 0; i < resumendia.size(); i++) {
                            try {
                                String linea = resumendia.get(i);
                                Log.w("Liedo2---->", linea);
                                // The separator is escaped because split takes a regular
                                // expression, and a bare | would match the empty string between
                                // each character.
                                String[] parts = linea.split("\\|");
                                Log.w("Liedo2---a->", " arranco ");
                                String fecha = parts[0];
                                Log.w("Liedo2---h->", fecha);
                                String motivo = parts[1];
                                Log.w("Liedo2---m->", motivo);
                                String valor = parts[2];
                                Log.w("Liedo2---v->", valor);
                                String nombre = parts[3];
                                Log.w("Liedo2---n->", nombre);
                                // The fifth field goes into valor2 and the sixth into texto, the
                                // names the resumen insert uses.
                                String valor2 = parts[4];
                                Log.w("Liedo2---v2->", valor2);
                                String texto = parts[5];
                                Log.w("Liedo2---t->", texto);
                                String interes = parts[6];
                                Log.w("Liedo2---i->", interes);

                                baseDatos sql = new baseDatos(context, "admin", null, 1);
                                SQLiteDatabase dbresumen = sql.getWritableDatabase();
                                ContentValues dr = new ContentValues();
                                dr.put("fecha", fecha);
                                dr.put("motivo", motivo);
                                dr.put("valor", valor);
                                dr.put("nombre", nombre);
                                dr.put("valor2", valor2);
                                dr.put("texto", texto);
                                dr.put("interes", interes);
                                dbresumen.insert("resumen", null, dr);
                                dbresumen.close();
                            } catch (Exception e) {
                                // A failed row only shows a toast; the other resumen rows are
                                // still written back.
                                meTodo.mensajeToast(context, "No se pudo registrar algo del resumen del dia, algo se perdio..." + e.toString());
                                Log.e("error---->", e.toString());
                            }
                        }
                        // In this branch the progress dialog closes before the clients are
                        // written.
                        pDialog.cancel();
                    } else {
                        // An empty resumen still leads to deleting both databases before the
                        // clients are written.
                        eliminarDBs();
                        Log.e("----d---->", "dbs eliminadas2");
                    }
                    // Clients go into one reopened admin database, one row per child of the
                    // clientes node.
                    final Iterator<DataSnapshot> children = snapshot.getChildren().iterator();
                    Context contexto = getApplicationContext();
                    baseDatos admin2 = new baseDatos(contexto, "admin", null, 1);
                    SQLiteDatabase dbAdmin = admin2.getWritableDatabase();
                    while (children.hasNext()) {
                        DataSnapshot miData = children.next();
                        try {
                            // A missing required field makes getValue() null and toString() throw,
                            // so that client is skipped with a toast and the loop goes on.
                            String alarma = miData.child("alarma").getValue().toString();
                            String calificacion = miData.child("calificacion").getValue().toString();
                            String cantidadprestamo = miData.child("cantidadprestamos").getValue().toString();
                            String cedula = miData.child("cedula").getValue().toString();
                            String cota = miData.child("cota").getValue().toString();
                            String dato1 = miData.child("dato1").getValue().toString();
                            String dato2 = miData.child("dato2").getValue().toString();
                            String dato3 = miData.child("dato3").getValue().toString();
                            String diapago = miData.child("diapago").getValue().toString();
                            String direccion = miData.child("direccion").getValue().toString();
                            String fecha = miData.child("fecha").getValue().toString();
                            String nombre = miData.child("nombre").getValue().toString();
                            // modalidad is read with getValue(String.class), so a missing one is
                            // stored as null instead of skipping the client.
                            String modalidad = miData.child("modalidad").getValue(String.class);
                            String obsrvacion = miData.child("observacion").getValue().toString();
                            String postfechado = miData.child("plazo").getValue().toString();
                            String porcentaje = miData.child("interes").getValue().toString();
                            String posicion = miData.child("posicion").getValue().toString();
                            String telefono = miData.child("telefono").getValue().toString();
                            String saldo = miData.child("saldo").getValue().toString();
                            String reporte = miData.child("reporte").getValue().toString();
                            // grupo falls back to Principal when the node lacks it, so older
                            // server data lands in the default group.
                            String grupo = "Principal";
                            //Cargamos el grupo del cliente solo si existe en el server
                            try {
                                grupo = miData.child("grupo").getValue().toString();
                            } catch (Exception e) {
                                //si no existe se queda en Principal
                            }
                            /**Registramos todos los clientes en el dispositivo**/
                            ContentValues re = new ContentValues();
                            re.put("alarma", alarma);
                            re.put("calificacion", calificacion);
                            re.put("cantidadprestamos", cantidadprestamo);
                            re.put("cedula", cedula);
                            re.put("cota", cota);
                            re.put("dato1", dato1);
                            re.put("dato2", dato2);
                            re.put("dato3", dato3);
                            re.put("diapago", diapago);
                            re.put("direccion", direccion);
                            re.put("fecha", fecha);
                            re.put("grupo", grupo);
                            // Names are stored in upper case; cobrador comes from the local
                            // setting, not from the server.
                            re.put("nombre", nombre.toUpperCase());
                            re.put("modalidad", modalidad);
                            re.put("observacion", obsrvacion);
                            re.put("telefono", telefono);
                            re.put("plazo", postfechado);
                            re.put("porcentaje", porcentaje);
                            re.put("posicion", posicion);
                            re.put("telefono", telefono);
                            re.put("saldo", saldo);
                            re.put("reporte", reporte);
                            re.put("cobrador", meTodo.getdbLocal(context, "cobrador"));
                            dbAdmin.insert("clientes", null, re);
                            // The client's payment table is created before agregarPago writes into
                            // it.
                            meTodo.crearTablaPagos(context, cedula);
                            // Payments are read from the clientes snapshot under the child named
                            // by cedula, then its pagos node.
                            Iterator<DataSnapshot> pagosa = snapshot.child(cedula).child("pagos").getChildren().iterator();
                            if (pagosa.hasNext()) {
                                do {
                                    try {
                                        DataSnapshot miPagos = pagosa.next();
                                        String id = miPagos.getKey();
                                        // Payment fields use getValue(String.class), so a missing
                                        // field becomes null instead of skipping the payment.
                                        String abono = miPagos.child("abono").getValue(String.class);
                                        String fechapago = miPagos.child("fecha").getValue(String.class);
                                        String horapago = miPagos.child("hora").getValue(String.class);
                                        String saldopago = miPagos.child("saldo").getValue(String.class);

                                        agregarPago(cedula, fechapago, horapago, abono, saldopago, id);
                                    } catch (Exception e) {
                                        // A bad payment only shows a toast; the loop moves on to
                                        // the next payment.
                                        meTodo.mensajeToast(context, "Error con los pagos de " + nombre);
                                    }
                                } while (pagosa.hasNext());
                            }
                        } catch (Exception e) {
                            meTodo.mensajeToast(context, "Error con el cliente " + miData.getKey());
                        }
                        // This step sits outside the try, so it runs after the last child even
                        // when that client failed. descargarGrupos and descargarCaja start
                        // asynchronous reads that finish after the toast.
                        if (!children.hasNext()) {
                            descargarGrupos();
                            descargarCaja();
                            dbAdmin.close();
                            admin2.close();
                            pDialog.cancel();
                            meTodo.mensajeToast(context, "TODO DESCARGADO! recargue el sistema de pagos");
                        }
                    }
                } else {
                    // No clientes node: nothing is deleted and an alert suggests registering a
                    // client.
                    pDialog.dismiss();
                    meTodo.mensajeAlerta(context, "No hay clientes registrados", "Vamos a registrar uno! preciona el icono de agragar mas");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Actualiza un cliente puntual en SQLite usando la cedula modificada desde la web.
     * Si ya existe en el dispositivo lo actualiza, si no, lo inserta.
     */
    private void actualizarCliente(String cedulaBuscar) {
        // Reads one client node keyed by cedulaBuscar and mirrors it into SQLite. If the node does
        // not exist nothing is written and cambiosweb keeps its value, so no reload follows.
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        DatabaseReference dbbuscar = db.child("usuarios").child(idUser);

        dbbuscar.child("rutas").child(ruTa).child("clientes").child(cedulaBuscar)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {

                            baseDatos admin = new baseDatos(getApplicationContext(), "admin", null, 1);
                            SQLiteDatabase dbbcliente = admin.getWritableDatabase();

                            String alarma = snapshot.child("alarma").getValue().toString();
                            String calificacion = snapshot.child("calificacion").getValue().toString();
                            String cantidadprestamo = snapshot.child("cantidadprestamos").getValue().toString();
                            String cedula = snapshot.child("cedula").getValue().toString();
                            String cota = snapshot.child("cota").getValue().toString();
                            String dato1 = snapshot.child("dato1").getValue().toString();
                            String dato2 = snapshot.child("dato2").getValue().toString();
                            String dato3 = snapshot.child("dato3").getValue().toString();
                            String diapago = snapshot.child("diapago").getValue().toString();
                            String direccion = snapshot.child("direccion").getValue().toString();
                            String fecha = snapshot.child("fecha").getValue().toString();
                            String nombre = snapshot.child("nombre").getValue().toString();
                            // modalidad alone is read with getValue(String.class), so a missing
                            // one is stored as null.
                            String modalidad = snapshot.child("modalidad").getValue(String.class);
                            String obsrvacion = snapshot.child("observacion").getValue().toString();
                            String postfechado = snapshot.child("plazo").getValue().toString();
                            String reporte = snapshot.child("reporte").getValue().toString();
                            String porcentaje = snapshot.child("interes").getValue().toString();
                            String posicion = snapshot.child("posicion").getValue().toString();
                            String telefono = snapshot.child("telefono").getValue().toString();
                            String saldo = snapshot.child("saldo").getValue().toString();
                            ContentValues re = new ContentValues();
                            re.put("alarma", alarma);
                            re.put("calificacion", calificacion);
                            re.put("cantidadprestamos", cantidadprestamo);
                            re.put("cedula", cedula);
                            re.put("cota", cota);
                            re.put("dato1", dato1);
                            re.put("dato2", dato2);
                            re.put("dato3", dato3);
                            re.put("diapago", diapago);
                            re.put("direccion", direccion);
                            re.put("fecha", fecha);
                            re.put("nombre", nombre.toUpperCase());
                            re.put("modalidad", modalidad);
                            re.put("observacion", obsrvacion);
                            re.put("telefono", telefono);
                            re.put("plazo", postfechado);
                            re.put("porcentaje", porcentaje);
                            re.put("posicion", posicion);
                            re.put("reporte", reporte);
                            re.put("telefono", telefono);
                            re.put("saldo", saldo);
                            re.put("cobrador", meTodo.getdbLocal(context, "cobrador"));
                            // verActualizar matches the cedula column, so an existing row is
                            // updated in place and the columns not in re keep their local values.
                            if (verActualizar(cedula)) {
                                //actualizamos los datos
                                dbbcliente.update("clientes", re, "cedula=?", new String[]{cedula});
                                dbbcliente.close();
                            } else {
                                //Insertamos los datos
                                dbbcliente.insert("clientes", null, re);
                                dbbcliente.close();
                            }

                            Iterator<DataSnapshot> pagosa = snapshot.child("pagos").getChildren().iterator();
                            if (pagosa.hasNext()) {
                                // This runs after the update or insert above, so the client
                                // already exists locally here whether it was new or not. Its
                                // payment table is created if a new client has none yet, then
                                // emptied before the payments are added.
                                if (verActualizar(cedula)) {
                                    meTodo.crearTablaPagos(context, cedula);
                                    meTodo.borrarTablaPagos(context, cedula);
                                } else {
                                    meTodo.crearTablaPagos(context, cedula);
                                }
                                do {
                                    DataSnapshot miPagos = pagosa.next();
                                    String id = miPagos.getKey();
                                    String abono = miPagos.child("abono").getValue(String.class);
                                    String fechapago = miPagos.child("fecha").getValue(String.class);
                                    String horapago = miPagos.child("hora").getValue(String.class);
                                    String saldopago = miPagos.child("saldo").getValue(String.class);
                                    agregarPago(cedula, fechapago, horapago, abono, saldopago, id);
                                } while (pagosa.hasNext());
                            }
                            // The toast uses the name before it was upper-cased for storage.
                            meTodo.mensajeToast(context, nombre + " actualizado desde la web");
                            // The caja table is refreshed as well, and that download also writes -
                            // to cambiosweb when the caja node exists.
                            descargarCaja();
                            admin.close();
                            dbbcliente.close();
                            // Resetting cambiosweb to - makes the listener fire with - and rebuild
                            // the list.
                            dbbuscar.child("inforutas").child(ruTa).child("datos").child("cambiosweb").setValue("-");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
    }

    /**
     * True when at least one clientes row has this cedula; this lookup uses cedula, while getColor
     * and coutasAtraso find clients by codigo.
     */
    private boolean verActualizar(String codigo) {
        baseDatos sql = new baseDatos(getApplicationContext(), "admin", null, 1);
        SQLiteDatabase dbbclientes2 = sql.getWritableDatabase();
        Cursor fila = dbbclientes2.rawQuery("select * from clientes where cedula=?", new String[]{codigo});

        if (fila.moveToFirst()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Appends each server group to the local grupos table without clearing it; descargarTodo calls
     * this after the wipe, so the table starts empty there.
     */
    private void descargarGrupos() {
        DatabaseReference dbgrupos = FirebaseDatabase.getInstance().getReference()
                .child("usuarios").child(idUser).child("rutas").child(ruTa).child("grupos");
        dbgrupos.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    consola("Descargando grupos");
                    Iterator<DataSnapshot> grupos = snapshot.getChildren().iterator();
                    do {
                        DataSnapshot mi = grupos.next();
                        String nombre = mi.child("nombre").getValue().toString();
                        String color = mi.child("color").getValue().toString();
                        String posicion = mi.child("posicion").getValue().toString();
                        // A helper is opened and closed for each group inserted.
                        baseDatos admini = new baseDatos(context, "admin", null, 1);
                        SQLiteDatabase dbgrupos = admini.getWritableDatabase();
                        ContentValues dr = new ContentValues();
                        dr.put("nombre", nombre);
                        dr.put("posicion", posicion);
                        dr.put("color", color);
                        dr.put("dato1", 0);
                        dr.put("dato2", 0);
                        dbgrupos.insert("grupos", null, dr);
                        admini.close();
                        dbgrupos.close();
                    } while (grupos.hasNext());
                    meTodo.mensajeToast(context, "Grupos descargados ");
                } else {
                    consola("No hay grupos");
                    // With no groups node, descargarCaja runs here in addition to the call
                    // descargarTodo makes.
                    descargarCaja();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Descarga el saldo de caja desde Firebase y lo guarda en la tabla local caja.
     */
    private void descargarCaja() {
        // Replaces the single local caja row with the server values, then resets cambiosweb to -.
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        final DatabaseReference dbbsucar = db.child("usuarios").child(idUser);
        dbbsucar.child("rutas").child(ruTa).child("caja")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            String caja = snapshot.child("caja").getValue().toString();//caja
                            // The server fecha is read and dropped; the local row gets today's
                            // date instead.
                            snapshot.child("fecha").getValue().toString();
                            String interes = snapshot.child("interes").getValue().toString();//interes
                            String multa = snapshot.child("multa").getValue().toString();//multa
                            String numerocotas = snapshot.child("numerocotas").getValue().toString();//numero de cotas
                            String tipointeres = snapshot.child("tipointeres").getValue().toString();//tipo de interes
                            // The table is emptied before the insert, so afterwards it holds one
                            // row with codigo 1.
                            limpiarTablaAdmin("caja");
                            baseDatos admin = new baseDatos(context, "admin", null, 1);
                            SQLiteDatabase dbcaja = admin.getWritableDatabase();
                            ContentValues dr = new ContentValues();
                            // Field mapping: caja goes into entro, tipointeres into saldo, interes
                            // into dato1, multa into dato2 and numerocotas into dato3.
                            dr.put("codigo", "1");
                            dr.put("entro", caja);
                            dr.put("saldo", tipointeres);
                            dr.put("dato1", interes);
                            dr.put("dato2", multa);
                            dr.put("dato3", numerocotas);
                            dr.put("fecha", meTodo.fechaActual());
                            dbcaja.insert("caja", null, dr);
                            dbcaja.close();
                            dbbsucar.child("inforutas").child(ruTa).child("datos").child("cambiosweb").setValue("-");
                            meTodo.mensajeToast(context, "Caja moficada " + caja);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Mirrors the server gastos node into the local gastos table.
     */
    private void descargarGastos() {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        final DatabaseReference dbbsucar = db.child("usuarios").child(idUser);
        dbbsucar.child("rutas").child(ruTa).child("gastos")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The table is emptied before the exists check, so a missing gastos node
                        // leaves it empty and does not reset cambiosweb.
                        limpiarTablaAdmin("gastos");
                        if (snapshot.exists()) {
                            Iterator<DataSnapshot> gastos = snapshot.getChildren().iterator();
                            do {
                                DataSnapshot mi = gastos.next();
                                String fecha = mi.child("fecha").getValue().toString();//fecha
                                String gasto = mi.child("gasto").getValue().toString();//gasto
                                String valor = mi.child("valor").getValue().toString();//valor
                                baseDatos admin = new baseDatos(context, "admin", null, 1);
                                SQLiteDatabase dbgastos = admin.getWritableDatabase();
                                ContentValues registroGasto = new ContentValues();
                                registroGasto.put("articulo", gasto);
                                registroGasto.put("valor", valor);
                                registroGasto.put("fecha", fecha);
                                registroGasto.put("cobrador", inicio.cobrador);
                                // The Firebase key of the expense goes into dato1, and cobrador
                                // comes from inicio.cobrador.
                                registroGasto.put("dato1", mi.getKey());
                                dbgastos.insert("gastos", null, registroGasto);
                                dbgastos.close();
                            } while (gastos.hasNext());
                            FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("inforutas").child(ruTa).child("datos").child("cambiosweb").setValue("-");
                            meTodo.mensajeToast(context, "Gastos modificados ");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Descarga los balances recogidos desde Firebase.
     */
    private void descargarBalances() {
        // Flattens balance by year, month and day and inserts one balancesrecogidos row per day;
        // rows that fail are counted and shown in a toast, and the rest still insert.
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        final DatabaseReference dbbsucar = db.child("usuarios").child(idUser).child("rutas").child(ruTa);
        dbbsucar.child("balance").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                int errores = 0;
                if (snapshot.exists()) {
                    // balance/<anio>/<mes>/<dia>: one balance per day
                    List<DataSnapshot> dias = new ArrayList<>();
                    for (DataSnapshot anio : snapshot.getChildren()) for (DataSnapshot mes : anio.getChildren()) for (DataSnapshot dia : mes.getChildren()) dias.add(dia);
                    Iterator<DataSnapshot> gastos = dias.iterator();
                    do {
                        DataSnapshot mi = gastos.next();
                        try {
                            String caja = mi.child("caja").getValue().toString();
                            String cobrado = mi.child("cobrado").getValue().toString();
                            String fecha = mi.child("fecha").getValue().toString();
                            String gastos2 = mi.child("gastos").getValue().toString();
                            String oculto = mi.child("oculto").getValue().toString();
                            String pagos = mi.child("pagos").getValue().toString();
                            String prestamos = mi.child("prestamos").getValue().toString();
                            String totalcalle = mi.child("totalcalle").getValue().toString();
                            baseDatos admin = new baseDatos(context, "admin", null, 1);
                            SQLiteDatabase dbgastos = admin.getWritableDatabase();
                            ContentValues registroBalance = new ContentValues();
                            registroBalance.put("fecha", fecha);
                            registroBalance.put("cobrado", cobrado);
                            registroBalance.put("totalcalle", totalcalle);
                            registroBalance.put("prestamos", prestamos);
                            registroBalance.put("gastos", gastos2);
                            // caja is stored in otro, pagos in dato1 and oculto in dato2.
                            registroBalance.put("otro", caja);
                            registroBalance.put("dato1", pagos);
                            registroBalance.put("dato2", oculto);
                            // The table is not cleared first, so running this twice inserts the
                            // same days twice.
                            dbgastos.insert("balancesrecogidos", null, registroBalance);
                        } catch (Exception e) {
                            errores = errores + 1;
                            meTodo.mensajeToast(context, "Error en balances " + errores);
                        }
                    } while (gastos.hasNext());
                    // cambiosweb is reset to - once the days are processed, which triggers the
                    // listener's reload.
                    FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("inforutas").child(ruTa).child("datos").child("cambiosweb").setValue("-");
                    meTodo.mensajeToast(context, "Gastos modificados ");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Inserts one payment into the table named a plus the client code in the pagos database; the
     * table must exist, and both callers call crearTablaPagos first. Example: code 123 writes to
     * table a123.
     */
    private void agregarPago(String codigo, String fechapago, String horapago, String abono, String saldopago, String idpago) {
        String basetable = "a" + codigo;
        basePagos admin = new basePagos(context, "pagos", null, 1);
        SQLiteDatabase dbpagos = admin.getWritableDatabase();
        ContentValues dp = new ContentValues();
        dp.put("fecha", fechapago);
        dp.put("abono", abono);
        dp.put("saldo", saldopago);
        dp.put("hora", horapago);
        // identificador keeps the Firebase key of the payment; dato1 to dato3 are stored as 0.
        dp.put("identificador", idpago);
        dp.put("dato1", 0);
        dp.put("dato2", 0);
        dp.put("dato3", 0);
        dbpagos.insert(basetable, null, dp);
        admin.close();
        dbpagos.close();
    }

    /**
     * delete with a null where clause removes each row and keeps the table itself.
     */
    private void limpiarTablaAdmin(String tabla) {
        baseDatos admin = new baseDatos(getApplicationContext(), "admin", null, 1);
        SQLiteDatabase dbbpagos = admin.getWritableDatabase();
        dbbpagos.delete(tabla, null, null);
        dbbpagos.close();
    }

    /**
     * Elimina las bases admin y pagos antes de reconstruir informacion desde Firebase.
     */
    private void eliminarDBs() {
        // Deletes the admin and pagos files through the Context; helpers opened later start from
        // new, empty files.
        context.deleteDatabase("admin");
        context.deleteDatabase("pagos");
    }

    //====----=====----=====----=====----=====----=====----=====----=====----=====----=====----=====----=====----=====----

    @Override
    protected void onResume() {
        // A worker waits 500 ms and then posts notifyDataSetChanged to the list fragment's static
        // adapter; any exception there, such as a null adapter before the first load, is
        // swallowed.
        super.onResume();
        try {
            Thread hilo = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ExpandableDraggableSwipeableExampleFragment.mAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
            hilo.start();
            // searchView is null until the menu is built. Once it exists, the search list is read
            // again and any leftover query is cleared and the view collapsed.
            if (searchView != null) {
                listabuscable();
                if (searchView.getQuery().length() > 0) {
                    searchView.setQuery("", false);
                    searchView.onActionViewCollapsed();
                }
            }
        } catch (Exception e) {
            meTodo.errorPrestaCOP(SistemaPagos.this, "hacerPagos", "onResume", e.toString());
        }
    }

    /**
     * Reloads the search list once per raised actualizar flag, then lowers the flag.
     */
    private void sinc() {
        if (actualizar == true) {
            listabuscable();
            actualizar = false;
        }
    }

    /**
     * Reads columns 1 to 22 of the first clients row and keeps none of the values; an index past
     * the last column would throw.
     */
    private void todotabla() {
        baseDatos activo = new baseDatos(getApplicationContext(), "admin", null, 1);
        SQLiteDatabase dbb = activo.getWritableDatabase();
        Cursor fila = dbb.rawQuery(
                "select * from clientes", null);
        if (fila.moveToFirst()) {
            fila.getString(1);
            fila.getString(2);
            fila.getString(3);
            fila.getString(4);
            fila.getString(5);
            fila.getString(6);
            fila.getString(7);
            fila.getString(8);
            fila.getString(9);
            fila.getString(10);
            fila.getString(11);
            fila.getString(12);
            fila.getString(13);
            fila.getString(14);
            fila.getString(15);
            fila.getString(16);
            fila.getString(17);
            fila.getString(18);
            fila.getString(19);
            fila.getString(20);
            fila.getString(21);
            fila.getString(22);
        }
    }

    /**
     * Back needs two presses within two seconds to finish the activity; the repeat count test
     * ignores held-key repeats. The first press returns true, so the system does not close the
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (salir == 1) {
                    finish();
                } else {
                    salir = 1;
                    meTodo.mensajeToast(SistemaPagos.this, "Presiona otra vez para salir de pagos!");
                    // The timer thread sets salir back to 0 after 2000 ms; the field is written
                    // from that thread and read on the UI thread.
                    Thread dob = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                salir = 0;
                            } catch (Exception a) {
                                a.printStackTrace();
                            }
                        }
                    });
                    dob.start();
                }
                return true;
            }
        } catch (Exception er) {
        }
        return super.onKeyDown(keyCode, event);
    }
}
