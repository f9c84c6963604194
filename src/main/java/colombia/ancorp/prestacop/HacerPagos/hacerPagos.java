/*
 * Runs the collection screen for one route: it reads the local SQLite clientes table, derives each
 * client's arrears, paid amount, day count and colour key, and shows them in a draggable
 * two-column grid plus four horizontal sublists (due today, overdue non-daily, nothing paid,
 * estado "oculto"). cargarClientes feeds the grid and then starts buscarAlarmas, while
 * cargarTodaLaLista fills todaLista, from which the four cargar* builders filter their sublists.
 * With licencia "3" a Firebase listener on cambiosweb drives the flow: its value picks a full
 * download, a single-client, caja or gastos refresh, or a local reload. The single-client, caja
 * and gastos refreshes write "-" back, which fires the listener again and reloads the lists. Work
 * runs on plain threads that hand results to the UI thread through runOnUiThread or View.post, and
 * the cargando and static estado flags decide what the search box and the view toggle show.
 */
package colombia.ancorp.prestacop.HacerPagos;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import colombia.ancorp.prestacop.AdministrarClientes.registrarRenovar;
import colombia.ancorp.prestacop.Ajustes.nuevoGasto;
import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.BasedeDatos.basePagos;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Mutable fields here are written from worker threads and read on the UI thread; every list field
 * is replaced by a new instance instead of being cleared, so an adapter keeps the exact list it
 * was built with until it is rebuilt.
 */
public class hacerPagos extends AppCompatActivity {
/*
las listas que se muestran son recicler view como contenedor, stegered graid para la vista, y recicler view draggable se usa para el touch

todaLista (cargarTodaLaLista) se usa para cada una de las listas de debajo
* */


    private static boolean estado = false;

    /**
     * Assigned in onCreateOptionsMenu and null until the menu exists, which is why onResume checks
     * it before touching the query.
     */
    private SearchView searchView;


    /**
     * These four sublists are rebuilt from todaLista by cargarclientesHoy, cargarClientesSemales,
     * cargarClientesCerodinero and cargarClientesOcultos; each tap handler reads its list by the
     * tapped position.
     */
    private ArrayList<Clientes> mClienteshoy;
    private ArrayList<Clientes> mClientesSemanles;
    private ArrayList<Clientes> mClientesCero;
    private ArrayList<Clientes> mClientesOcultos;
    /**
     * Cards of the drag grid; cargarClientes assigns it only in its closing UI-thread step, after
     * leaving out rows with saldo 0 or below and rows whose estado is "oculto".
     */
    private ArrayList<Clientes> mListaClientes;
    /** The cambiosweb listener that escucharCambios keeps, removed before a new one and at destroy. */
    private DatabaseReference refCambios;
    private ValueEventListener escuchaCambios;
    /** Each list's tap listener, replaced when the list is rebuilt so one tap opens one screen. */
    private RecyclerItemClickListener toqueHoy, toqueSemanal, toqueCero, toqueOcultos;

    /**
     * Search entries built by listabuscable on a worker thread; the field receives a fresh empty
     * list at the start of each run and fills while that thread loops.
     */
    private ArrayList<clienteDireccion> mListaBuscable;

    private RecyclerView mRecyclerView;
    /**
     * The plain grid adapter, kept so onResume can call notifyDataSetChanged on it;
     * mWrappedAdapter is the drag wrapper the RecyclerView actually holds.
     */
    private RecyclerView.Adapter mAdapter;
    private StaggeredGridLayoutManager mLayoutManager;
    /**
     * A new drag manager is created on each mostrarReciclerView call and attached after the
     * wrapped adapter is set.
     */
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerView.Adapter mWrappedAdapter;

    private RecyclerView recyclerViewHoy;
    private RecyclerView recyclerViewsemanal;
    private RecyclerView recyclerViewcero;
    private RecyclerView recyclerViewocultos;

    /**
     * Every local client row, including "oculto" and zero-balance rows, with blank fields
     * defaulted only in memory; the four sublist builders filter this list.
     */
    private ArrayList<Clientes> todaLista;
    /**
     * Set to this activity in onCreate and used for dialogs, toasts and most database helpers;
     * several worker loops open their helpers with getApplicationContext() instead.
     */
    private Context context;

    private TextView lblletrashoy;
    private TextView lblletrassemanales;
    private TextView lblletrascero;
    private TextView lblletrasocultos;
    private LinearLayout linear3;
    private ScrollView scrollView;
    /**
     * Determinate bar for cargarClientes: its max is the client count and each processed row adds
     * one step.
     */
    private ProgressBar progresocargaClientes;
    private TextView lblnotificaciones;
    private Button btngastos;
    private Button btndescargartodo;
    /**
     * Lottie animation shown while cargarTodaLaLista and the sublists load;
     * mostrarReciclervoiewOcultos hides it once the hidden-client list is bound.
     */
    private LottieAnimationView progresodetalles;
    /**
     * Stays true until cargarTodaLaLista's UI step finishes; while it is true, typing in the
     * search box only shows a wait toast.
     */
    private boolean cargando=true;

    private ListView mLisviewBuscable;

    private FirebaseAuth mAuth;
    /**
     * idUser holds the Firebase uid and ruTa the local route name; both are path segments of every
     * remote reference below and are replaced in onCreate before any listener is attached.
     */
    private String idUser="ninguno";
    private String ruTa="no";
    /**
     * Copied from inicio.licencia when the activity object is constructed; the value "3" makes
     * onCreate take the remote-sync path instead of loading only from SQLite.
     */
    private String licencia=inicio.licencia;
int totaldineroocultos;
int totalocultos;

    /**
     * Builds the screen and picks one of four start paths from the local client count and the
     * licencia: listen for remote changes, load locally, download everything then listen, or show
     * a no-clients alert.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; Android rejects window
        // features once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_hacer_pagos);
        context = this;

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in Firebase user, since getCurrentUser() returns null otherwise and
        // this call sits before the try block; the uid then keys every remote path.
        String currentUser = mAuth.getCurrentUser().getUid();
        idUser = currentUser;
        // The route name stored locally under "ruta" selects which remote route node this screen
        // reads and writes.
        ruTa = meTodo.getdbLocal(context, "ruta");


        // All view lookups and the chosen start path share one try, so any failure is reported
        // through meTodo.errorPrestaCOP and the rest of the setup is skipped.
        try {
            progresocargaClientes = findViewById(R.id.progresocargarclientesreciclerview);
            progresodetalles = findViewById(R.id.cargando_progreso);
            lblnotificaciones = findViewById(R.id.lblnotificacionespagos);
            btngastos = findViewById(R.id.botonflotantegasto);
            btndescargartodo = findViewById(R.id.botonflotantedescargartodo);
            //LISTAVIEW BUSCABLE
            mLisviewBuscable = findViewById(R.id.listabuscable);
            //LINEAR LAYOUT 3
            linear3 = findViewById(R.id.contenedor3);
            scrollView = findViewById(R.id.scrolllinear3);
            //LETRERO HOY
            lblletrashoy = findViewById(R.id.textomensajehoy);
            recyclerViewHoy = findViewById(R.id.reciclerviewhoy);
            //LETRERO SEMANAL
            lblletrassemanales = findViewById(R.id.textomensajesemanales);
            recyclerViewsemanal = findViewById(R.id.reciclerviewsemanales);
            //LETRERO CERO DINERO
            lblletrascero = findViewById(R.id.textomensajecerodinero);
            recyclerViewcero = findViewById(R.id.reciclerviewocerodinero);
            //LETRERO OCULTOS
            lblletrasocultos = findViewById(R.id.textomensajeocultos);
            recyclerViewocultos = findViewById(R.id.reciclerviewocultos);
            //RECICLER VIEW PRINCIPAL
            mRecyclerView = findViewById(R.id.reciclerviewpagos);
            //BOTCONES FLOTANTES
            btngastos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iragastos();
                }
            });

            btndescargartodo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mensajeActualizar();
                }
            });

            //LISTA BUSCABLE PRINCIPAL
            listabuscable();
            //CARGAR CLIENTES
            if (meTodo.totalClientes(context) > 0) {
                if (licencia.equals("3")) {
                    escucharCambios();
                } else {
                    cargarClientes();
                    cargarTodaLaLista();
                }

            } else {
                // No local clients: the Lottie loader is hidden because no sublist build is
                // running on this path.
                progresodetalles.setVisibility(View.INVISIBLE);
                if (licencia.equals("3")) {
                    // Downloads the whole route before listening; descargarTodo ends by starting
                    // cargarClientes and cargarTodaLaLista itself.
                    descargarTodo();
                    escucharCambios();
                } else {
                    meTodo.mensajeAlerta(this, "No hay clientes registrados", "Vamos a registrar uno! preciona el icono de agragar mas");
                }

            }
        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "onCreate", e.toString());
        }
    }

    /**
     * Fills the drag grid: a worker thread walks every clientes row in posicion order, repairs
     * blank fields in the table, keeps rows with a positive saldo whose estado is not "oculto",
     * and derives each card's texts through six helpers that each run their own query. Progress
     * and status text are posted to the UI thread per row, and the closing UI step swaps in the
     * new list, rebuilds the grid and starts buscarAlarmas.
     */
    private void cargarClientes() {
        try {
            // The same count becomes the "de N" in the status text; rows left off the grid still
            // advance the bar, so it reaches its max when every row is processed without an
            // exception.
            progresocargaClientes.setMax(meTodo.totalClientes(context));
            progresocargaClientes.setProgress(0);
            progresocargaClientes.setVisibility(View.VISIBLE);
            lblnotificaciones.setVisibility(View.VISIBLE);
            notificaciones("Enrrutando " + meTodo.totalClientes(context) + " clientes", getResources().getColor(R.color.colorAccent));

            Thread tr = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A new list per load, this thread's own. The grid only picks it up on the UI
                    // thread once the loop ends, so overlapping loads never share one list.
                    final ArrayList<Clientes> lista = new ArrayList<>();

                    final Context context2 = getApplicationContext();
                    baseDatos admin = new baseDatos(context2, "admin", null, 1);
                    final SQLiteDatabase bd = admin.getWritableDatabase();
                    // select * relies on column order: 0 codigo, 1 nombre, 4 cota, 5 saldo, 6
                    // direccion, 10 plazo, 12 modalidad and 13 read as estado.
                    Cursor fila = bd.rawQuery("select * from clientes order by posicion asc ", null);
                    // One-element arrays let the anonymous Runnables read and increment these
                    // counters, because captured locals must be effectively final.
                    final int[] clientesparahoy = {0};

                    if (fila.getCount() > 0) {
                        if (fila.moveToFirst()) {

                            final int[] contador = {0};
                            do {
                                String codigo = fila.getString(0);
                                try {

                                    String saldo = fila.getString(5);
                                    // A blank or null saldo is treated as "1" and written back, so
                                    // the row passes the positive-saldo test now and on later
                                    // loads.
                                    if (saldo == null || saldo.equals("")) {
                                        saldo = "1";
                                        registrarColumna(codigo, "saldo", "1");
                                    }
                                    // This local estado shadows the static estado field inside the
                                    // loop; a null value throws on equals below and the row goes
                                    // to the catch.
                                    String estado = fila.getString(13);

                                    // Example: saldo "0" or "-5" fails the first test, and saldo
                                    // "250" with estado "oculto" fails the second; both rows are
                                    // left off the grid but still advance the progress bar.
                                    if (Double.parseDouble(saldo) > 0 && !estado.equals("oculto")) {
                                        String nombre = fila.getString(1);
                                        // The defaults below are applied only to rows that reach
                                        // the grid, and each one is written back through
                                        // registrarColumna, which opens the database once per
                                        // column.
                                        if (nombre == null || nombre.equals("")) {
                                            nombre = "Sin nombre";
                                            registrarColumna(codigo, "nombre", "Sin nombre");
                                        }

                                        String cota = fila.getString(4);
                                        if (cota == null || cota.equals("")) {
                                            cota = "1";
                                            registrarColumna(codigo, "cota", "1");
                                        }
                                        String direccion = fila.getString(6);
                                        String plazo = fila.getString(10);
                                        if (plazo == null || plazo.equals("")) {
                                            plazo = "30";
                                            registrarColumna(codigo, "plazo", "30");
                                        }
                                        String modalidad = fila.getString(12);
                                        if (modalidad == null || modalidad.equals("")) {
                                            modalidad = "Diario";
                                            registrarColumna(codigo, "modalidad", "Diario");
                                        }
                                        // Each helper re-queries this client by codigo with its
                                        // own helper and cursor, so every grid row costs six extra
                                        // queries on this worker thread.
                                        String letras = leTras(codigo);
                                        String atrasados = coutasAtraso(codigo);
                                        String hace = ultimoPagoHace(codigo);
                                        String porcetangedesaldo = progresoDinero(codigo);
                                        String cuantodias = progresoDia(codigo);
                                        String fondo = colorFondo(codigo);
                                        // Position 9 gets the full "ultimo pago hace N dias"
                                        // sentence here, while cargarTodaLaLista passes the bare
                                        // number, so grid cards and sublist cards hold different
                                        // texts in that slot.
                                        lista.add(new Clientes(codigo, nombre, cota, saldo, plazo, letras, atrasados, direccion, "ultimo pago hace " + hace + " dias", modalidad, porcetangedesaldo, cuantodias, estado, fondo));
                                        // Counts clients for the closing toast; atrasados is
                                        // coutasAtraso's text, so "0.5" counts while "0" or a
                                        // negative value does not.
                                        if (Double.parseDouble(atrasados) > 0) {
                                            clientesparahoy[0]++;
                                        }

                                    }

                                    // View.post queues the increment on the UI thread, so this
                                    // worker never touches the bar directly.
                                    progresocargaClientes.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progresocargaClientes.incrementProgressBy(1);
                                        }
                                    });
                                    // The counter is copied into a final local so each posted
                                    // Runnable shows the count as it was when queued, not a later
                                    // value.
                                    contador[0]++;
                                    final int cont = contador[0];
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            notificaciones("Enrrutado " + cont + " de " + meTodo.totalClientes(context) + " clientes", getResources().getColor(R.color.colorPrimary));
                                        }
                                    });

                                } catch (Exception e) {
                                    // A row that throws is logged and skipped before its progress
                                    // step and counter increment, so the status text can stop
                                    // below the total.
                                    meTodo.errorPrestaCOP(context, "hacerPagos", "cargarClientesBucle", e.toString());
                                }
                            } while (fila.moveToNext());

                            admin.close();
                            bd.close();
                            fila.close();
                        }
                    } else {
                        // An empty table posts an alert; the closing UI step below still runs and
                        // shows an empty grid.
                        progresocargaClientes.post(new Runnable() {
                            @Override
                            public void run() {
                                meTodo.mensajeAlerta(context, "No hay clientes", "No hay clientes localmente");
                            }
                        });

                    }


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            meTodo.mensajeToast(context, "Clientes para hoy " + clientesparahoy[0]);
                            progresocargaClientes.setVisibility(View.INVISIBLE);
                            notificaciones("Clientes listos!", Color.WHITE);
                            lblnotificaciones.setVisibility(View.INVISIBLE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.INVISIBLE);

                            // The list reference changes only here on the UI thread, right before
                            // the grid is rebuilt around it, so the adapter never sees a list the
                            // worker is still filling.
                            mListaClientes = lista;
                            mostrarReciclerView();

                            // buscarAlarmas starts only after the grid is shown, and it opens its
                            // own database scan on a separate thread.
                            buscarAlarmas();
                        }
                    });


                }
            });
            tr.start();

        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "cargarClientes", e.toString());
        }
    }


    /**
     * Rebuilds the grid from mListaClientes on every call: new layout manager, new drag manager
     * and new adapter, with the adapter wrapped by the drag manager so long-pressed cards can be
     * moved.
     */
    private void mostrarReciclerView() {
        try {

            // The number of Columns
            mLayoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);

            // Start dragging after long press
            mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
            // A drag starts only after a press held 750 ms; plain finger movement never starts
            // one, so scrolling the grid and tapping cards still reach the RecyclerView.
            mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
            mRecyclerViewDragDropManager.setInitiateOnMove(false);
            mRecyclerViewDragDropManager.setLongPressTimeout(750);

            // mAdapter keeps the unwrapped adapter so onResume can refresh the data without going
            // through the wrapper.
            final AdaptadorPagos adapterDataProvider = new AdaptadorPagos(hacerPagos.this, mListaClientes);
            mAdapter = adapterDataProvider;

            mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(adapterDataProvider);
            final DraggableItemAnimator animator = new DraggableItemAnimator();

            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
            mRecyclerView.setItemAnimator(animator);

            mRecyclerView.setHasFixedSize(false);

            mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);

        } catch (Exception e) {
            meTodo.mensajeToast(context, "Hubo un error al mostrar los clientes");
            meTodo.errorPrestaCOP(this, "hacerPagos", "mostrarReciclerview", e.toString());
        }
    }


    /**
     * Scans all clients on a worker thread into four lists: names whose column 21 date is today in
     * either date format, and overdue weekly, fortnightly and monthly clients whose column 21 date
     * is already behind them. When any list has entries, a non-cancelable dialog shows the four
     * counts and can post one notification per non-empty list.
     */
    private void buscarAlarmas() {
        Thread centinela = new Thread(new Runnable() {
            @Override
            public void run() {



                // final locals so the UI Runnable and the dialog button handlers can still read
                // the lists after the loop ends.
                final ArrayList<String> listaAlarma=new ArrayList<>();
                final ArrayList<String> listaSemanal=new ArrayList<>();
                final ArrayList<String> listaQuincenal=new ArrayList<>();
                final ArrayList<String> listaMensual=new ArrayList<>();
                baseDatos admin = new baseDatos(getApplicationContext(), "admin", null, 1);
                final SQLiteDatabase bd = admin.getWritableDatabase();
                Cursor fila = bd.rawQuery("select * from clientes order by posicion asc ", null);
                if (fila.moveToFirst()) {
                    listaAlarma.clear();
                    listaSemanal.clear();
                    listaQuincenal.clear();
                    listaMensual.clear();
                    do {
                        String codigo = fila.getString(0);

                        try {
                        String nombre=fila.getString(1);
                        String proximafecha=fila.getString(21);
                        // Both meTodo.fechaActual() and meTodo.fechaActualGuion() are compared, so
                        // a stored date in either format matches today; a null date throws here
                        // and the row is logged and skipped.
                        if(proximafecha.equals(meTodo.fechaActual()) || proximafecha.equals(meTodo.fechaActualGuion())){
                            listaAlarma.add(nombre);
                        }else{
                            String saldo=fila.getString(5);
                            String estado = fila.getString(13);
                            // saldo goes through Integer.parseInt, so a decimal saldo such as
                            // "120.5" throws and drops the row; meTodo.diasCorridos(proximafecha)
                            // must also return more than 0.
                            if (Integer.parseInt(saldo)>0 && !estado.equals("oculto") && meTodo.diasCorridos(proximafecha)>0){
                                String cuota=fila.getString(4);
                                String modalidad=fila.getString(12);
                                // Uses the numeric twin of coutasAtraso, so each candidate row
                                // costs one more query.
                                double atrasado = coutasAtrasoDouble(codigo);

                                // A modalidad matches at most one of these three checks, and
                                // "Diario" rows match none, so daily clients appear only through
                                // the column 21 date test above.
                                if(modalidad.equals("Semanal") && atrasado>=1){
                                    // Weekly entries carry the cuota, for example "<nombre>
                                    // Cuota:50"; the fortnightly and monthly lists keep only the
                                    // name.
                                    listaSemanal.add(""+nombre+" Cuota:"+cuota);
                                }
                                if(modalidad.equals("Quincenal") && atrasado>=1){
                                    listaQuincenal.add(nombre);
                                }
                                if(modalidad.equals("Mensual") && atrasado>=1){
                                    listaMensual.add(nombre);
                                }

                            }
                        }

                        } catch (Exception e) {
                            meTodo.errorPrestaCOP(context, "hacerPagos", "cargarAlarmasBucle", e.getMessage());
                        }
                    } while (fila.moveToNext());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try{
                            // No dialog appears when all four lists are empty; with 2 alarms, 3
                            // weekly, 0 fortnightly and 1 monthly the rows read "MIS ALARMAS: 2",
                            // "SEMANALES: 3", "QUINCENALES: 0" and "MIENSUALES: 1".
                            if(listaAlarma.size()>0 || listaSemanal.size()>0 || listaQuincenal.size()>0 || listaMensual.size()>0){
                                ArrayList<String> listaMensaje=new ArrayList<>();
                                listaMensaje.add("MIS ALARMAS: "+(listaAlarma.size()));
                                listaMensaje.add("generadas por el sistema:");
                                listaMensaje.add("SEMANALES: "+(listaSemanal.size()));
                                listaMensaje.add("QUINCENALES: "+(listaQuincenal.size()));
                                listaMensaje.add("MIENSUALES: "+(listaMensual.size()));
                                ListView listdo=new ListView(context);
                                ArrayAdapter adaptado = new ArrayAdapter(context,android.R.layout.simple_list_item_1,listaMensaje);
                                listdo.setAdapter(adaptado);
                                // setCancelable(false) means the dialog closes only through its
                                // buttons: posting the notifications, or ENTIENDO, which only
                                // closes it.
                                new AlertDialog.Builder(context).setTitle("CLIENTES CON ALARMA").setIcon(R.drawable.alarma).setView(listdo).setCancelable(false).setPositiveButton("GENERAR NOTIFICACION", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if(listaAlarma.size()>0){
                                            // Each list uses its own id from 1 to 4, so all four
                                            // notifications can show together and a later run with
                                            // the same id replaces the earlier one.
                                            notificacionCortina("MIS ALARMAS",listaAlarma,1);

                                        }
                                        if(listaSemanal.size()>0){
                                            notificacionCortina("SEMANALES QUE DEBEN PAGAR",listaSemanal,2);

                                        }
                                        if(listaQuincenal.size()>0){
                                            notificacionCortina("QUINCENALES QUE DEBEN PAGAR",listaQuincenal,3);

                                        }
                                        if(listaMensual.size()>0){
                                            notificacionCortina("MENSUALES QUE DEBEN PAGAR",listaMensual,4);

                                        }

                                    }
                                }).setNeutralButton("ENTIENDO", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create().show();

                            }
                            }catch (Exception ee){

                            }
                        }
                    });



                    // The database closes after the UI Runnable is posted; that Runnable only
                    // reads the string lists, never the cursor.
                    admin.close();
                    bd.close();
                    fila.close();
                }
            }
        });
        centinela.start();
    }


    /**
     * Posts one expanded notification whose body numbers the entries from 1, so ["A","B"] becomes
     * "\nn°1 | A\nn°2 | B".
     */
    private void notificacionCortina(String titulo,ArrayList<String> listaContenido,int id) {

    String contenido="";
    int cont=1;
    for(int i=0;i<listaContenido.size();i++){
        contenido+="\nn°"+cont+" | "+listaContenido.get(i);
        cont++;
    }
    // Get a reference to the NotificationManager:
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // Used only when a channel is created; on older Android versions the builder gets no
    // importance.
    int importance = 0;

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "alarma");
    // Notification channels exist from Android 8.0 (O); there the "alarma" channel gets this title
    // as its name and the body as its description before anything is posted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel notificationChannel = null;
        importance = NotificationManager.IMPORTANCE_DEFAULT;

        notificationChannel = new NotificationChannel("alarma", titulo, importance);
        notificationChannel.setDescription(contenido);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 400, 100, 50});
        notificationManager.createNotificationChannel(notificationChannel);
        builder = new NotificationCompat.Builder(this, "alarma");

    }
    // BigTextStyle lets the expanded notification show every numbered line, while setContentText
    // alone is cut to a single collapsed line.
    NotificationCompat.BigTextStyle estiloDetalles = new NotificationCompat.BigTextStyle();
    estiloDetalles.bigText(contenido);
    builder.setStyle(estiloDetalles);


    builder.setSmallIcon(R.mipmap.suitcase).setContentTitle(titulo).setContentText(contenido);
    notificationManager.notify(id, builder.build());

    }



    /**
     * Builds the label prefix for a client card from its row: days counted since fechapago minus
     * two discount counts, set against the installments the balance still represents. Returns
     * "Coutas de atraso" when the codigo isn't found or anything throws.
     */
    private String leTras(String codigo) {
        String lestras = "Coutas de atraso";

        try {
            baseDatos admin = new baseDatos(getApplicationContext(), "admin", null, 1);
            SQLiteDatabase baseDeDatos = admin.getWritableDatabase();
            Cursor fila = baseDeDatos.rawQuery("select * from clientes where codigo=?", new String[]{codigo});
            //ENCONTRADO
            if (fila.moveToFirst()) {
                double cuota = fila.getDouble(4);
                double saldo = fila.getDouble(5);
                String fechapago = fila.getString(9);
                int plazo = fila.getInt(10);
                String modalidad = fila.getString(12);

                //cuantas cuotas deje de pagar
                int totalDias = meTodo.mirarDiasCorridos(fechapago);
                // Counted days are the days since fechapago (column 9) less the weekend days and
                // the other discounted days that meTodo reports for this codigo.
                int descuentosaba = meTodo.descontarSabadosDomingos(this, codigo);
                int descontardias = meTodo.descontarDias(context, codigo);
                int diascontados = totalDias - descuentosaba - descontardias;

                //cuantas cuotas a cobrado
                double cuotascobradas = saldo / cuota;
                double pagasdeberia = diascontados;
                // pagasdeberia = diascontados − (plazo − saldo/cuota). Example: plazo 30, cuota
                // 10, saldo 200 gives saldo/cuota 20 and 10 installments paid; 15 counted days
                // give 5 and 8 days give −2. Double division makes a zero cuota yield Infinity
                // instead of throwing.
                pagasdeberia = pagasdeberia - (plazo - cuotascobradas);

                // Daily: saldo/cuota below pagasdeberia gives "Cuenta vencida hace", otherwise
                // "Coutas de atraso", and a negative pagasdeberia overrides both. With the numbers
                // above, 5 gives "Coutas de atraso", −2 gives "Dias adelantados", and 40 counted
                // days give 30, which exceeds 20 and yields "Cuenta vencida hace".
                if (modalidad.equals("Diario")) {
                    if (cuotascobradas < pagasdeberia) {
                        //ROJO
                        lestras = "Cuenta vencida hace ";
                    } else {
                        //AMARILLO
                        lestras = "Coutas de atraso ";
                    }
                    if (pagasdeberia < 0) {
                        //VERDE
                        lestras = "Dias adelantados ";
                    }
                }

                if (modalidad.equals("Semanal")) {
                    // Weekly: days and plazo are both integer-divided by 7 first. Example: plazo
                    // 28, cuota 50, saldo 100 gives 2 installments left out of 4, so 2 paid; 24
                    // days become 3 weeks, pagasdeberia is 1, and 2 > 1 yields "Semanas de
                    // atraso".
                    diascontados = diascontados / 7;
                    plazo = plazo / 7;
                    double paso = diascontados;
                    paso = paso - (plazo - cuotascobradas);
                    pagasdeberia = paso;


                    if (cuotascobradas > pagasdeberia) {
                        lestras = "Semanas de atraso ";
                    } else {
                        lestras = "Cuenta vencida hace ";
                    }

                    if (pagasdeberia < 0) {
                        //VERDE
                        lestras = "Semanas adelantadas ";
                    }

                }

                if (modalidad.equals("Quincenal")) {
                    // Fortnightly follows the weekly steps with 15: plazo 60 becomes 4 and 20
                    // counted days become 1, since both divisions drop the remainder.
                    diascontados = diascontados / 15;
                    plazo = plazo / 15;
                    double paso = diascontados;
                    paso = paso - (plazo - cuotascobradas);
                    pagasdeberia = paso;
                    if (cuotascobradas > pagasdeberia) {
                        lestras = "Quincenas de atraso ";
                    } else {
                        lestras = "Cuenta vencida hace ";
                    }
                    if (pagasdeberia < 0) {
                        //VERDE
                        lestras = "Quincenas adelantadas ";
                    }

                }
                if (modalidad.equals("Mensual")) {
                    // plazo / 30 is integer division before widening to double, so plazo 45 counts
                    // as 1 month; the counted days are floored to whole months the same way.
                    double paso = plazo / 30;
                    diascontados = diascontados / 30;

                    pagasdeberia = diascontados - (paso - cuotascobradas);
                    if (cuotascobradas > pagasdeberia) {
                        lestras = "Meses de atraso ";
                    } else {
                        lestras = "Cuenta vencida hace ";
                    }
                    if (pagasdeberia < 0) {
                        //VERDE
                        lestras = "Meses adelantados ";
                    }

                }

                // A zero balance overrides whatever any modality chose, including a modalidad that
                // matched none of the branches.
                if (saldo == 0) {
                    lestras = "Cuenta cancelada ";
                }

            }

            baseDeDatos.close();
            fila.close();
        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "Letras", e.toString());
        }
        return lestras;
    }

    /**
     * Returns, as text, how far behind the client is: installments owed while the modality's test
     * holds, or days past the term when it flips. Rows with saldo 0 or below, missing rows and
     * exceptions give 0.
     */
    private String coutasAtraso(String codigo) {
        double atraso = 0;
        try {
            baseDatos admin = new baseDatos(this, "admin", null, 1);
            SQLiteDatabase baseDeDatos = admin.getWritableDatabase();
            Cursor fila = baseDeDatos.rawQuery("select * from clientes where codigo=?", new String[]{codigo});
            //ENCONTRADO
            if (fila.moveToFirst()) {
                double cuota = fila.getDouble(4);
                double saldo = fila.getDouble(5);
                String cliente = fila.getString(1);
                int plazo = fila.getInt(10);
                String modalidad = fila.getString(12);
                String fechapago = fila.getString(9);
                if (saldo > 0) {
                    //cuantas cuotas deje de pagar
                    int totalDias = meTodo.mirarDiasCorridos(fechapago);
                    int descuentosaba = meTodo.descontarSabadosDomingos(this, codigo);
                    int descontardias = meTodo.descontarDias(context, codigo);
                    int diascontados = totalDias - descuentosaba - descontardias;
                   // Raw days since fechapago with no discounts; used only in the past-term
                   // branches below.
                   int diascontadoCorridos=meTodo.mirarDiasCorridos(fechapago);
                    //cuantas cuotas a cobrado
                    double cuotascobradas = saldo / cuota;
                    //cuotas que debio cobrar
                    double pagasdeberia = diascontados;
                    pagasdeberia = pagasdeberia - (plazo - cuotascobradas);

                    // The default is the daily pagasdeberia, which stays for Diario rows that fail
                    // the test below and for any modalidad none of the branches match.
                    atraso = pagasdeberia;
                    if (modalidad.equals("Diario")) {
                        if (cuotascobradas < pagasdeberia) {

                            // Daily past-term case: counted days minus plazo, so 40 counted days
                            // on a 30-day plazo give 10.
                            atraso = diascontados - plazo;
                        }
                    }
                    if (modalidad.equals("Semanal")) {
                        diascontados = diascontados / 7;
                        plazo = plazo / 7;
                        double paso = diascontados;
                        paso = paso - (plazo - cuotascobradas);
                        pagasdeberia = paso;

                        // Weekly: while saldo/cuota exceeds pagasdeberia the result is
                        // pagasdeberia in weeks; otherwise it is raw days minus the term floored
                        // to whole weeks, so plazo 30 becomes 4 weeks or 28 days and 35 raw days
                        // give 7.
                        if (cuotascobradas > pagasdeberia) {
                            atraso = pagasdeberia;
                        } else {
                            atraso = diascontadoCorridos - (plazo * 7);
                        }

                    }
                    if (modalidad.equals("Quincenal")) {
                        diascontados = diascontados / 15;
                        plazo = plazo / 15;
                        double paso = diascontados;
                        paso = paso - (plazo - cuotascobradas);
                        pagasdeberia = paso;
                        // Fortnightly past-term case floors the term to whole fortnights: plazo 50
                        // becomes 3, or 45 days, so 60 raw days give 15.
                        if (cuotascobradas > pagasdeberia) {
                            atraso = pagasdeberia;
                        } else {
                            atraso = diascontadoCorridos - (plazo * 15);
                        }
                    }
                    if (modalidad.equals("Mensual")) {
                        double paso = plazo / 30;
                        diascontados = diascontados / 30;
                        pagasdeberia = diascontados - (paso - cuotascobradas);
                        if (cuotascobradas > pagasdeberia) {
                            atraso = pagasdeberia;
                        } else {
                            // (plazo / 30) * 30 floors the term to whole months: plazo 45 becomes
                            // 30, so 50 raw days give 20.
                            atraso = diascontadoCorridos - ((plazo / 30) * 30);
                        }
                    }
                }
            }
            baseDeDatos.close();
            fila.close();
        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "coutasAtraso", e.toString());
        }
        // The number passes through meTodo.dejarDosoMenosDecimales before becoming text, and
        // callers parse it back with Double.parseDouble.
        return String.valueOf(meTodo.dejarDosoMenosDecimales(atraso));

    }
    /**
     * Same computation as coutasAtraso but returns the number, for buscarAlarmas; the two bodies
     * must change together or the alarm lists and the card texts will disagree. Errors are logged
     * under the same "coutasAtraso" tag.
     */
    private Double coutasAtrasoDouble(String codigo) {
        double atraso = 0;
        try {
            baseDatos admin = new baseDatos(this, "admin", null, 1);
            SQLiteDatabase baseDeDatos = admin.getWritableDatabase();
            Cursor fila = baseDeDatos.rawQuery("select * from clientes where codigo=?", new String[]{codigo});
            //ENCONTRADO
            if (fila.moveToFirst()) {
                double cuota = fila.getDouble(4);
                double saldo = fila.getDouble(5);
                String cliente = fila.getString(1);
                int plazo = fila.getInt(10);
                String modalidad = fila.getString(12);
                String fechapago = fila.getString(9);
                if (saldo > 0) {
                    //cuantas cuotas deje de pagar
                    int totalDias = meTodo.mirarDiasCorridos(fechapago);
                    int descuentosaba = meTodo.descontarSabadosDomingos(this, codigo);
                    int descontardias = meTodo.descontarDias(context, codigo);
                    int diascontados = totalDias - descuentosaba - descontardias;
                    int diascontadoCorridos=meTodo.mirarDiasCorridos(fechapago);
                    //cuantas cuotas a cobrado
                    double cuotascobradas = saldo / cuota;
                    //cuotas que debio cobrar
                    double pagasdeberia = diascontados;
                    pagasdeberia = pagasdeberia - (plazo - cuotascobradas);

                    atraso = pagasdeberia;
                    if (modalidad.equals("Diario")) {
                        if (cuotascobradas < pagasdeberia) {

                            atraso = diascontados - plazo;
                        }
                    }
                    if (modalidad.equals("Semanal")) {
                        diascontados = diascontados / 7;
                        plazo = plazo / 7;
                        double paso = diascontados;
                        paso = paso - (plazo - cuotascobradas);
                        pagasdeberia = paso;

                        if (cuotascobradas > pagasdeberia) {
                            atraso = pagasdeberia;
                        } else {
                            atraso = diascontadoCorridos - (plazo * 7);
                        }

                    }
                    if (modalidad.equals("Quincenal")) {
                        diascontados = diascontados / 15;
                        plazo = plazo / 15;
                        double paso = diascontados;
                        paso = paso - (plazo - cuotascobradas);
                        pagasdeberia = paso;
                        if (cuotascobradas > pagasdeberia) {
                            atraso = pagasdeberia;
                        } else {
                            atraso = diascontadoCorridos - (plazo * 15);
                        }
                    }
                    if (modalidad.equals("Mensual")) {
                        double paso = plazo / 30;
                        diascontados = diascontados / 30;
                        pagasdeberia = diascontados - (paso - cuotascobradas);
                        if (cuotascobradas > pagasdeberia) {
                            atraso = pagasdeberia;
                        } else {
                            atraso = diascontadoCorridos - ((plazo / 30) * 30);
                        }
                    }
                }
            }
            baseDeDatos.close();
            fila.close();
        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "coutasAtraso", e.toString());
        }
        return  meTodo.dejarDosoMenosDecimales(atraso);

    }

    /**
     * Returns meTodo.mirarDiasCorridos applied to column 13, as text; "0" when the row is missing
     * or the call throws.
     */
    private String ultimoPagoHace(String codigo) {
        int diascontados = 0;

        try {
            baseDatos admin = new baseDatos(getApplicationContext(), "admin", null, 1);
            SQLiteDatabase baseDeDatos = admin.getWritableDatabase();
            Cursor fila = baseDeDatos.rawQuery("select * from clientes where codigo=?", new String[]{codigo});
            //ENCONTRADO
            if (fila.moveToFirst()) {
                String ultimopago = fila.getString(13);
                diascontados = meTodo.mirarDiasCorridos(ultimopago);
            }
            baseDeDatos.close();
            fila.close();
        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "ultimoPagoHace", e.toString());
        }
        return String.valueOf(diascontados);
    }

    /**
     * Returns a colour key for a card using the same day and installment formula as leTras;
     * "blanco" is the result for unmatched cases, missing rows and exceptions.
     */
    private String colorFondo(String codigo) {
        String fondo = "blanco";

        try {
            baseDatos admin = new baseDatos(getApplicationContext(), "admin", null, 1);
            SQLiteDatabase baseDeDatos = admin.getWritableDatabase();
            Cursor fila = baseDeDatos.rawQuery("select * from clientes where codigo=?", new String[]{codigo});
            //ENCONTRADO
            if (fila.moveToFirst()) {
                double cuota = fila.getDouble(4);
                double saldo = fila.getDouble(5);
                String fechapago = fila.getString(9);
                int plazo = fila.getInt(10);
                String modalidad = fila.getString(12);

                //cuantas cuotas deje de pagar
                int totalDias = meTodo.mirarDiasCorridos(fechapago);
                int descuentosaba = meTodo.descontarSabadosDomingos(this, codigo);
                int descontardias = meTodo.descontarDias(context, codigo);
                int diascontados = totalDias - descuentosaba - descontardias;

                //cuantas cuotas a cobrado
                double cuotascobradas = saldo / cuota;
                double pagasdeberia = diascontados;
                pagasdeberia = pagasdeberia - (plazo - cuotascobradas);

                // Daily: "rojo" when saldo/cuota is below pagasdeberia; otherwise "naranja" once
                // pagasdeberia exceeds 5, so 5 stays "blanco" and 6 turns "naranja"; a negative
                // pagasdeberia gives "verde" over both.
                if (modalidad.equals("Diario")) {
                    if (cuotascobradas < pagasdeberia) {
                        //ROJO
                        fondo = "rojo";
                    } else {
                        if (pagasdeberia > 5) {
                            //NARANJA PASA LA MAXIMA COTAS DE ATRASO ACORDADAD
                            fondo = "naranja";
                        }
                    }

                    if (pagasdeberia < 0) {
                        //VERDE
                        fondo = "verde";
                    }
                }

                // Weekly, fortnightly and monthly share one rule on their floored units:
                // "rojooscuro" when saldo/cuota is below pagasdeberia, "azul" from 1 unit owed,
                // "verde" when negative, and "blanco" from 0 up to just under 1.
                if (modalidad.equals("Semanal")) {
                    diascontados = diascontados / 7;
                    plazo = plazo / 7;
                    double paso = diascontados;
                    paso = paso - (plazo - cuotascobradas);
                    pagasdeberia = paso;

                    if (cuotascobradas < pagasdeberia) {
                        fondo = "rojooscuro";
                    } else {
                        if (pagasdeberia >= 1) {
                            //AZUL UNA SEMANA
                            fondo = "azul";
                        }
                    }
                    if (pagasdeberia < 0) {
                        //VERDE
                        fondo = "verde";
                    }
                }
                if (modalidad.equals("Quincenal")) {
                    diascontados = diascontados / 15;
                    plazo = plazo / 15;
                    double paso = diascontados;
                    paso = paso - (plazo - cuotascobradas);
                    pagasdeberia = paso;
                    if (cuotascobradas < pagasdeberia) {
                        //ROJO OSCURO
                        fondo = "rojooscuro";
                    } else {
                        if (pagasdeberia >= 1) {

                            fondo = "azul";
                        }
                    }
                    if (pagasdeberia < 0) {
                        //VERDE
                        fondo = "verde";
                    }
                }
                if (modalidad.equals("Mensual")) {
                    double paso = (plazo / 30);
                    diascontados = diascontados / 30;

                    pagasdeberia = diascontados - (paso - cuotascobradas);
                    if (cuotascobradas < pagasdeberia) {
                        //ROJO MATE
                        fondo = "rojooscuro";
                    } else {
                        if (pagasdeberia >= 1) {
                            fondo = "azul";
                        }
                    }

                    if (pagasdeberia < 0) {
                        //VERDE
                        fondo = "verde";
                    }

                }

            }


            baseDeDatos.close();
            fila.close();

        } catch (Exception e) {
            // The failure is written both to meTodo.ERRORlog and to errorPrestaCOP, and the card
            // keeps "blanco".
            meTodo.ERRORlog("al cargarColor "+ e.toString());
            meTodo.errorPrestaCOP(this, "hacerPagos", "colorFondo", e.toString());
        }

        return fondo;
    }

    /**
     * Returns the amount already paid in whole units: cuota times the installments in the term,
     * minus saldo. Example: weekly plazo 30 gives 4 installments, cuota 50 gives 200, saldo 150
     * gives "50"; a daily row keeps plazo in days. A saldo above that total gives a negative.
     */
    private String progresoDinero(String codigo) {
        int progreso = 0;
        try {
            baseDatos admin = new baseDatos(getApplicationContext(), "admin", null, 1);
            SQLiteDatabase baseDeDatos = admin.getWritableDatabase();
            Cursor fila = baseDeDatos.rawQuery("select * from clientes where codigo=?", new String[]{codigo});
            //ENCONTRADO
            if (fila.moveToFirst()) {
                double cuota = fila.getDouble(4);
                double saldo = fila.getDouble(5);
                String cliente = fila.getString(1);
                int plazo = fila.getInt(10);
                String modalidad = fila.getString(12);


                if (modalidad.equals("Semanal")) {
                    plazo = plazo / 7;
                }
                if (modalidad.equals("Quincenal")) {
                    plazo = plazo / 15;
                }
                if (modalidad.equals("Mensual")) {
                    plazo = (plazo / 30);
                }


                double totaldeberiapagar = cuota * plazo;

                double leFaltaPagar =  saldo;

                double restar = (totaldeberiapagar - leFaltaPagar);
                // The int from meTodo.dejarSinDecimal becomes text through String.valueOf, so a
                // zero is exactly "0", which cargarClientesCerodinero compares against.
                progreso = meTodo.dejarSinDecimal(restar);
            }
            baseDeDatos.close();
            fila.close();
        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "progresoDinero", e.toString());
        }
        return String.valueOf(progreso);
    }

    /**
     * Days since fechapago (column 9) minus only the weekend discount, without descontarDias, as
     * text; verCumplioHoy compares this number with the due days.
     */
    private String progresoDia(String codigo) {
        int cuantosdia = 0;
        try {
            baseDatos admin = new baseDatos(getApplicationContext(), "admin", null, 1);
            SQLiteDatabase baseDeDatos = admin.getWritableDatabase();
            Cursor fila = baseDeDatos.rawQuery("select * from clientes where codigo=?", new String[]{codigo});
            //ENCONTRADO
            if (fila.moveToFirst()) {
                String fecha = fila.getString(9);
                int descontardias = meTodo.descontarSabadosDomingos(this, codigo);
                cuantosdia = meTodo.mirarDiasCorridos(fecha) - descontardias;

            }
            baseDeDatos.close();
            fila.close();
        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "progresoDia", e.toString());
        }
        return String.valueOf(cuantosdia);
    }


    /**
     * Touches a view, so callers on worker threads reach it through runOnUiThread.
     */
    private void notificaciones(String texto, int color) {
        lblnotificaciones.setText(texto);
        lblnotificaciones.setTextColor(color);
    }

    /**
     * nuevoGasto is a framework android.app.DialogFragment, hence getFragmentManager(); being
     * non-cancelable, back presses and outside taps don't close it.
     */
    private void iragastos() {
        DialogFragment dialog = new nuevoGasto();
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "Gasto---------->");
    }


    /**
     * Rebuilds the search entries from every clientes row in posicion order on a worker thread; a
     * row that throws is logged and left out.
     */
    private void listabuscable() {
        Thread tr = new Thread(new Runnable() {
            @Override
            public void run() {
                mListaBuscable = new ArrayList<>();
                baseDatos admin = new baseDatos(getApplicationContext(), "admin", null, 1);
                final SQLiteDatabase bd = admin.getWritableDatabase();
                Cursor fila = bd.rawQuery("select * from clientes order by posicion asc ", null);
                if (fila.getCount() > 0) {
                    if (fila.moveToFirst()) {

                        do {

                            String codigo;
                            try {
                                codigo = fila.getString(0);
                                String nombre = fila.getString(1);
                                String direccion = fila.getString(6);
                                String posicion = fila.getString(8);

                                // The search entry keeps name, direccion, posicion and codigo.
                                mListaBuscable.add(new clienteDireccion(nombre, direccion, posicion, codigo));


                            } catch (Exception e) {
                                meTodo.errorPrestaCOP(context, "hacerPagos", "cargarTodaLista2try", e.toString());
                            }
                        } while (fila.moveToNext());

                        bd.close();
                        fila.close();
                        admin.close();
                    }
                }
            }
        });
        tr.start();
    }

    /**
     * Writes one column of one client matched by codigo; colum is used as the ContentValues key,
     * so it must name an existing column. Runs on the calling thread, which is cargarClientes's
     * worker.
     */
    private void  registrarColumna(String codigo,String colum,String valor) {
        baseDatos admin = new baseDatos(this, "admin", null, 1);
        final SQLiteDatabase baseDeDatos = admin.getWritableDatabase();
        ContentValues objeto = new ContentValues();
        objeto.put(colum, valor);
        baseDeDatos.update("clientes", objeto, "codigo=?", new String[]{codigo});
        baseDeDatos.close();
        admin.close();

    }

    /**
     * Attaches a persistent listener to cambiosweb and starts a 5-second watchdog; the listener
     * turns each value into a local reload, a sync prompt, a caja or gastos download, or a
     * single-client refresh.
     */
    private void escucharCambios() {
// One-element array shared by the listener and the watchdog thread: 0 until the first callback,
// then 1.
final int[] resultadoRed={0};
         DatabaseReference dbcambios = FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("inforutas").child(ruTa).child("datos").child("cambiosweb");
        // Removing the previous listener first means a retry through "Esperar" never leaves two
        // listeners reloading the lists.
        if (escuchaCambios != null) refCambios.removeEventListener(escuchaCambios);
        refCambios = dbcambios;
        // A value listener fires once with the current value and again on every change, including
        // the "-" that the refresh methods write back, which is what reloads the lists after each
        // refresh.
        escuchaCambios = dbcambios.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // Set before reading the value, so even a snapshot whose value is null
                    // silences the watchdog; that null then throws on toString and ends in the
                    // toast below.
                    resultadoRed[0]=1;
                String result = dataSnapshot.getValue().toString();
                // "-" is the idle value: both local loads run, the sublists and the grid in
                // parallel threads.
                if(result.equals("-")) {
                    cargarTodaLaLista();
                    cargarClientes();
                }else {
                    if (result.equals("todo")) {
                        mensajeCambios(result);
                    }else {
                        if(result.equals("gastos")){
                            descargarGastos();
                        }else {
                            if (result.equals("caja")) {
                                descargarCaja();
                            }else{
                                // These two values are only acknowledged: writing "-" fires this
                                // listener again and takes the reload branch.
                                if(result.equals("restriccion") || result.equals("sesion")){
                                    dbcambios.setValue("-");

                                }else{
                                // "clientes" opens the sync prompt and then, like every other
                                // non-empty value, is passed to actualizarCliente as a cedula.
                                if(result.equals("clientes")){
                                    mensajeCambios("Nuevo cliente registrado desde la web");
                                }
                                if(result.length()>0){
                                    actualizarCliente(result);

                                }
                            }

                            }

                        }
                    }
                }
                }catch (Exception e){
                    meTodo.mensajeToast(context, "hubo un error  "+e.toString());
                    meTodo.ERRORlog(e.getLocalizedMessage());
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // After 5 s with no callback, offers to load local data or to retry; it checks only this
        // call's flag array, so a reply that arrives after the dialog opens leaves the dialog in
        // place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                Thread.sleep(5000);
                    if(resultadoRed[0]==0){


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(context).setCancelable(false).setTitle("Sin respuesta o demorado").setMessage("Hace 5 segundos que no hay respuesta del servidor, si ya antes a usado los datos en este dispositivo precione usar local").setPositiveButton("Usar local", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Loads from SQLite as the non-remote path does, while the
                                        // remote listener stays attached.
                                        cargarClientes();
                                        cargarTodaLaLista();
                                    }
                                }).setNeutralButton("Ya cargaron", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setNeutralButton("Esperar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        meTodo.mensajeToast(context,"Buscando...");
                                        // A retry attaches a new listener with its own flag array
                                        // and starts a new watchdog thread.
                                        escucharCambios();
                                        resultadoRed[0]=0;
                                    }
                                }).create().show();
                            }
                        });
                    }
                } catch (Exception e) {
                    meTodo.ERRORlog(e.getLocalizedMessage());
                }
            }
        }).start();


    }

    private void mensajeCambios(final String tipo) {
        new AlertDialog.Builder(context).setCancelable(false).setTitle("Hubieron cambios en la web").setMessage("Hay cambios en " + tipo.toUpperCase() + " Quiere actualizar el telefono con esos cambios, esta operacion necesita sincronisar nuevamnete el telefono").setPositiveButton("Sincronisar " + tipo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                descargarTodo();
            }
        }).setNeutralButton("Despues", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("Cargar local", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cargarClientes();
                cargarTodaLaLista();
                dialog.dismiss();
            }
        }).create().show();
    }

    //FUNCIONALIDADES DE DESCARGAR TODO
    private void mensajeActualizar() {
        // Confirmation before descargarTodo, which deletes both local databases and carries over
        // only the resumen rows.
        new AlertDialog.Builder(context).setTitle("ACTUALIZAR TODO").setMessage("Esta operacion descargara todo de nuevo de los servidores de PrestaCOP, solo conservaremos el historila del dia de este telefono").setPositiveButton("DESCARGAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                descargarTodo();
            }
        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();

    }

    /**
     * Replaces all local data with the remote route: reads clientes once, saves the local resumen
     * rows in memory, deletes both databases, restores resumen, inserts every client with its
     * payments, then requests caja and gastos and reloads the lists.
     */
    private void descargarTodo() {
        // Non-cancelable dialog closed in both result branches; an onCancelled result leaves it
        // open.
        final ProgressDialog dialog=new ProgressDialog(context);
        dialog.setMessage("Descargando clientes...");
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();
        DatabaseReference dbbuscar = FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("rutas").child(ruTa).child("clientes");
        Query consulta = dbbuscar;
        // A single read; Firebase calls onDataChange on the main thread, so the whole rebuild
        // below runs there while the dialog blocks input.
        consulta.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the remote route has no clients nothing local is deleted; only an alert is
                // shown.
                if (dataSnapshot.exists()) {

                    //RESUMEN DEL DIA;
                    ArrayList<String> listaresumendia = new ArrayList<>();

                    // resumen rows are read into memory first because eliminarDBs below deletes
                    // the file that holds them.
                    baseDatos admin = new baseDatos(context, "admin", null, 1);
                    SQLiteDatabase baseresumen = admin.getWritableDatabase();
                    Cursor fila = baseresumen.rawQuery("select * from resumen", null);
                    if (fila.moveToFirst()) {
                        do {
                            try {
                                String fecha = fila.getString(1);
                                String motivo = fila.getString(2);
                                String valor = fila.getString(3);
                                String nombre = fila.getString(4);
                                String valor2 = fila.getString(5);
                                String texto = fila.getString(6);
                                String interes = fila.getString(7);

                                // A blank texto becomes "-" so that slot still has a value when
                                // the row is split again.
                                if (texto == null || texto.length() == 0) {
                                    texto = "-";
                                }

                                // Fields are joined with |; a null field turns into the text
                                // "null", and a value containing | would shift the fields after
                                // it.
                                listaresumendia.add("" + fecha + "|" + motivo + "|" + valor + "|" + nombre + "|" + valor2 + "|" + texto + "|" + interes);


                                Log.w("Liedo---->", "" + fecha + "|" + motivo + "|" + valor + "|" + nombre + "|" + valor2 + "|" + texto + "|" + interes);
                            } catch (Exception e) {
                                Log.e("error---->", e.toString());
                            }
                        } while (fila.moveToNext());

                        // Both databases are deleted only after the resumen rows are read and only
                        // when the remote route has clients.
                        eliminarDBs();
                        for (int i = 0; i < listaresumendia.size(); i++) {
                            try {
                                String datos = listaresumendia.get(i);
                                Log.w("Liedo2---->", datos);
                                // split takes a regex, so the bar is escaped; split also drops
                                // trailing empty fields, so a row with an empty interes yields six
                                // parts and division[6] throws into the catch.
                                String etiquetas = "\\|";
                                String[] division = datos.split(etiquetas);
                                Log.w("Liedo2---a->", " arranco ");
                                String fecha = division[0];
                                Log.w("Liedo2---h->", fecha);
                                String motivo = division[1];
                                Log.w("Liedo2---m->", motivo);
                                String valor = division[2];
                                Log.w("Liedo2---v->", valor);

                                String nombre = division[3];
                                Log.w("Liedo2---n->", nombre);

                                String valor2 = division[4];
                                Log.w("Liedo2---v2->", valor2);

                                String texto = division[5];
                                Log.w("Liedo2---t->", texto);
                                String interes = division[6];
                                Log.w("Liedo2---i->", interes);


                                final Context context = hacerPagos.this.context;
                                // Each row opens a fresh helper on the deleted file, so the insert
                                // depends on that helper creating the resumen table again.
                                baseDatos adminResumen = new baseDatos(context, "admin", null, 1);
                                final SQLiteDatabase bd = adminResumen.getWritableDatabase();
                                ContentValues registro = new ContentValues();
                                registro.put("fecha", fecha);
                                registro.put("motivo", motivo);
                                registro.put("valor", valor);
                                registro.put("nombre", nombre);
                                registro.put("valor2", valor2);
                                registro.put("texto", texto);
                                registro.put("interes", interes);
                                bd.insert("resumen", null, registro);
                                bd.close();
                            } catch (Exception e) {
                                meTodo.mensajeToast(context, "No se pudo registrar algo del resumen del dia, algo se perdio..." + e.toString());
                                Log.e("error---->", e.toString());

                            }
                        }
                        dialog.cancel();
                    } else {

                        // With no resumen rows the databases are deleted without anything to
                        // restore.
                        eliminarDBs();

                        Log.e("----d---->", "dbs eliminadas2");
                    }



                    Iterator<DataSnapshot> objetos = dataSnapshot.getChildren().iterator();
                    final Context context2 = getApplicationContext();
                    baseDatos admin2 = new baseDatos(context2, "admin", null, 1);
                    final SQLiteDatabase bd = admin2.getWritableDatabase();

                    while (objetos.hasNext()) {
                        DataSnapshot fila2 = objetos.next();
                        // Holds the client name once read, only for the payment error toast; it is
                        // not the calificacion column.
                        String calificacion="";
                        try {
                        String alarma;
                        String calificacionactual;
                        String cantidadprestamo;
                        String cedula;
                        String cota;
                        String dato1;
                        String dato2;
                        String dato3;
                        String diapago;
                        String direccion;
                        String fecha;
                        String nombre;
                        String modalidad;
                        String observacion;
                        String plazo;
                        String interes;
                        String posicion;
                        String reporte;
                        String telefono;
                        String saldo;
                        // getValue().toString() throws on any missing child, which skips the whole
                        // client with a toast naming its key; modalidad uses
                        // getValue(String.class) and may be stored as null instead.
                        alarma = fila2.child("alarma").getValue().toString();
                        calificacionactual = fila2.child("calificacion").getValue().toString();
                        cantidadprestamo = fila2.child("cantidadprestamos").getValue().toString();
                        cedula = fila2.child("cedula").getValue().toString();
                        cota = fila2.child("cota").getValue().toString();
                        dato1 = fila2.child("dato1").getValue().toString();

                        dato2 = fila2.child("dato2").getValue().toString();
                        dato3 = fila2.child("dato3").getValue().toString();
                        diapago = fila2.child("diapago").getValue().toString();
                        direccion = fila2.child("direccion").getValue().toString();
                        fecha = fila2.child("fecha").getValue().toString();
                        nombre = fila2.child("nombre").getValue().toString();
                        calificacion=nombre;
                        modalidad = fila2.child("modalidad").getValue(String.class);
                        observacion = fila2.child("observacion").getValue().toString();
                        plazo = fila2.child("plazo").getValue().toString();
                        interes = fila2.child("interes").getValue().toString();
                        posicion = fila2.child("posicion").getValue().toString();
                        telefono = fila2.child("telefono").getValue().toString();


                        saldo = fila2.child("saldo").getValue().toString();
                        reporte = fila2.child("reporte").getValue().toString();


                        ContentValues registro2 = new ContentValues();

                        registro2.put("alarma", alarma);
                        registro2.put("calificacion", calificacionactual);
                        registro2.put("cantidadprestamos", cantidadprestamo);
                        registro2.put("cedula", cedula);
                        registro2.put("cota", cota);
                        registro2.put("dato1", dato1);
                        registro2.put("dato2", dato2);
                        registro2.put("dato3", dato3);
                        registro2.put("diapago", diapago);
                        registro2.put("direccion", direccion);
                        registro2.put("fecha", fecha);
                        // Names are stored upper-cased, and the remote interes field goes into the
                        // local porcentaje column.
                        registro2.put("nombre", nombre.toUpperCase());
                        registro2.put("modalidad", modalidad);
                        registro2.put("observacion", observacion);
                        registro2.put("telefono", telefono);
                        registro2.put("plazo", plazo);
                        registro2.put("porcentaje", interes);
                        registro2.put("posicion", posicion);
                        registro2.put("telefono", telefono);
                        registro2.put("saldo", saldo);
                        registro2.put("reporte", reporte);
                        // Every downloaded client is stamped with the cobrador from local
                        // settings, not a remote value.
                        registro2.put("cobrador", meTodo.getdbLocal(context, "cobrador"));

                        bd.insert("clientes", null, registro2);
                        // The per-client payments table is created before any pago is added;
                        // agregarPago derives its name from the cedula.
                        meTodo.crearTablaPagos(context, cedula);
                        // Payments are read at clientes/<cedula>/pagos, so they are found only
                        // when the client's remote key equals its cedula field.
                        DataSnapshot datos = dataSnapshot.child(cedula).child("pagos");
                        Iterator<DataSnapshot> rutcobros = datos.getChildren().iterator();

                        while (rutcobros.hasNext()) {
                            try {
                            // A bad pago is reported with the client's name and skipped; the
                            // remaining pagos are still added.
                            DataSnapshot fila3 = rutcobros.next();
                            String id = fila3.getKey();
                            String abono = fila3.child("abono").getValue(String.class);
                            String fecha3 = fila3.child("fecha").getValue(String.class);
                            String hora = fila3.child("hora").getValue(String.class);
                            String saldo3 = fila3.child("saldo").getValue(String.class);
                            agregarPago(cedula, fecha3, hora, abono, saldo3, id);


                            } catch (Exception e){
                                meTodo.mensajeToast(context,"Error con los pagos de "+calificacion);
                            }

                        }

                        } catch (Exception e){
                            meTodo.mensajeToast(context,"Error con el cliente "+fila2.getKey());
                        }

                    }

                    // Caja and gastos are separate async reads that finish later; the dialog
                    // closes and the lists reload without waiting for them.
                    descargarCaja();
                    descargarGastos();
                    bd.close();
                    admin2.close();
                    dialog.cancel();
                    cargarClientes();
                    cargarTodaLaLista();
                    // Records row codigo 1 of tablax after the download.
                    losSaldosDepagosYasonDouble();

                } else {
                    dialog.dismiss();
                    meTodo.mensajeAlerta(context, "No hay clientes registrados", "Vamos a registrar uno! preciona el icono de agragar mas");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Refreshes one client from clientes/<cedula>: updates the local row matched by cedula or
     * inserts it, rebuilds its payments when the remote has any, refreshes caja, and writes "-" to
     * cambiosweb, which fires escucharCambios and reloads the lists.
     */
    private void actualizarCliente(String cedula) {
        DatabaseReference dbbuscar2 = FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("rutas").child(ruTa);
        Query consulta2 = dbbuscar2.child("clientes").child(cedula);
        consulta2.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    baseDatos admin2 = new baseDatos(getApplicationContext(), "admin", null, 1);
                    final SQLiteDatabase bd = admin2.getWritableDatabase();


                    String alarma = dataSnapshot.child("alarma").getValue().toString();
                    String calificacion = dataSnapshot.child("calificacion").getValue().toString();
                    String cantidadprestamos = dataSnapshot.child("cantidadprestamos").getValue().toString();
                    String cedula = dataSnapshot.child("cedula").getValue().toString();
                    String cota = dataSnapshot.child("cota").getValue().toString();
                    String dato1 = dataSnapshot.child("dato1").getValue().toString();
                    String dato2 = dataSnapshot.child("dato2").getValue().toString();
                    String dato3 = dataSnapshot.child("dato3").getValue().toString();
                    String diapago = dataSnapshot.child("diapago").getValue().toString();
                    String direccion = dataSnapshot.child("direccion").getValue().toString();
                    String fecha = dataSnapshot.child("fecha").getValue().toString();
                    String nombre = dataSnapshot.child("nombre").getValue().toString();
                    String modalidad = dataSnapshot.child("modalidad").getValue(String.class);
                    String observacion = dataSnapshot.child("observacion").getValue().toString();
                    String plazo = dataSnapshot.child("plazo").getValue().toString();
                    String reporte = dataSnapshot.child("reporte").getValue().toString();
                    String porcentaje = dataSnapshot.child("interes").getValue().toString();
                    String posicion = dataSnapshot.child("posicion").getValue().toString();
                    String telefono = dataSnapshot.child("telefono").getValue().toString();
                    String saldo = dataSnapshot.child("saldo").getValue().toString();


                    ContentValues registro2 = new ContentValues();

                    registro2.put("alarma", alarma);
                    registro2.put("calificacion", calificacion);
                    registro2.put("cantidadprestamos", cantidadprestamos);
                    registro2.put("cedula", cedula);
                    registro2.put("cota", cota);
                    registro2.put("dato1", dato1);
                    registro2.put("dato2", dato2);
                    registro2.put("dato3", dato3);
                    registro2.put("diapago", diapago);
                    registro2.put("direccion", direccion);
                    registro2.put("fecha", fecha);
                    registro2.put("nombre", nombre.toUpperCase());
                    registro2.put("modalidad", modalidad);
                    registro2.put("observacion", observacion);
                    registro2.put("telefono", telefono);
                    registro2.put("plazo", plazo);
                    registro2.put("porcentaje", porcentaje);
                    registro2.put("posicion", posicion);
                    registro2.put("reporte", reporte);
                    registro2.put("telefono", telefono);
                    registro2.put("saldo", saldo);
                    registro2.put("cobrador", meTodo.getdbLocal(context, "cobrador"));

                    // Update versus insert is decided by looking up cedula, not codigo.
                    if (verActualizar(cedula)) {
                        bd.update("clientes", registro2, "cedula=?", new String[]{cedula});
                        bd.close();
                    } else {
                        bd.insert("clientes", null, registro2);
                        bd.close();
                    }


                    DataSnapshot datos = dataSnapshot.child("pagos");
                    Iterator<DataSnapshot> rutcobros = datos.getChildren().iterator();
                    // Payments are touched only when the remote has at least one pago; with none,
                    // the local payments stay as they were.
                    if (rutcobros.hasNext()) {
                        // A known cedula gets borrarTablaPagos and an unknown one crearTablaPagos
                        // before the pagos are added one by one.
                        if (verActualizar(cedula)) {
                            meTodo.borrarTablaPagos(context, cedula);
                        } else {
                            meTodo.crearTablaPagos(context, cedula);
                        }
                    }

                    while (rutcobros.hasNext()) {


                        DataSnapshot fila3 = rutcobros.next();
                        String id = fila3.getKey();
                        String abono = fila3.child("abono").getValue(String.class);
                        String fecha3 = fila3.child("fecha").getValue(String.class);
                        String hora = fila3.child("hora").getValue(String.class);
                        String saldo3 = fila3.child("saldo").getValue(String.class);
                        agregarPago(cedula, fecha3, hora, abono, saldo3, id);

                    }

                    meTodo.mensajeToast(context,""+nombre+" actualizado desde la web");
                    descargarCaja();
                    admin2.close();
                    bd.close();

                    // Writing "-" acknowledges the change; the listener sees it and reloads both
                    // local lists.
                    FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("inforutas").child(ruTa).child("datos").child("cambiosweb").setValue("-");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


    }

    /**
     * True when the local clientes table has a row with this cedula.
     */
    private boolean verActualizar(String cedula) {
        baseDatos admin2 = new baseDatos(getApplicationContext(), "admin", null, 1);
        final SQLiteDatabase bd = admin2.getWritableDatabase();
        Cursor fila2 = bd.rawQuery("select * from clientes where cedula=?", new String[]{cedula});
        return fila2.moveToFirst();
    }

    /**
     * Replaces the local caja table with the remote caja node as a single row with codigo "1",
     * then acknowledges through cambiosweb.
     */
    private void descargarCaja() {
        DatabaseReference dbbsucar3 = FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("rutas").child(ruTa);
        Query consulta3 = dbbsucar3.child("caja");
        consulta3.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String saldo = dataSnapshot.child("caja").getValue().toString();
                    String fecha = dataSnapshot.child("fecha").getValue().toString();
                    String interes = dataSnapshot.child("interes").getValue().toString();
                    String multa = dataSnapshot.child("multa").getValue().toString();
                    String numerocotas = dataSnapshot.child("numerocotas").getValue().toString();
                    String tipointeres = dataSnapshot.child("tipointeres").getValue().toString();

                    // The table is emptied first so exactly one caja row remains after the insert.
                    limpiarTablaAdmin("caja");

                    baseDatos admin2 = new baseDatos(context, "admin", null, 1);
                    final SQLiteDatabase bd = admin2.getWritableDatabase();

                    ContentValues registro2 = new ContentValues();
                    registro2.put("codigo", "1");
                    // Mapping: entro ← caja, saldo ← tipointeres, dato1 ← interes, dato2 ← multa,
                    // dato3 ← numerocotas.
                    registro2.put("entro", saldo);
                    registro2.put("saldo", tipointeres);
                    registro2.put("dato1", interes);
                    registro2.put("dato2", multa);
                    registro2.put("dato3", numerocotas);
                    // The stored fecha is today's date; the remote fecha is read but not stored.
                    registro2.put("fecha", meTodo.fechaActual());


                    bd.insert("caja", null, registro2);
                    bd.close();
                    FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("inforutas").child(ruTa).child("datos").child("cambiosweb").setValue("-");
                    meTodo.mensajeToast(context, "Caja moficada " + saldo);
                }




            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Replaces the local gastos table with the remote gastos, then acknowledges through
     * cambiosweb.
     */
    private void descargarGastos() {
        DatabaseReference dbbsucar4 = FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("rutas").child(ruTa);
        Query consulta4 = dbbsucar4.child("gastos");
        consulta4.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The table is emptied before the existence check, so an absent remote gastos node
                // leaves the local table empty and sends no acknowledgement.
                limpiarTablaAdmin("gastos");
                if (dataSnapshot.exists()) {
                    Iterator<DataSnapshot> datos = dataSnapshot.getChildren().iterator();
                    while (datos.hasNext()) {
                        DataSnapshot fila = datos.next();
                        String fecha = fila.child("fecha").getValue().toString();
                        String articulo = fila.child("gasto").getValue().toString();
                        String valor = fila.child("valor").getValue().toString();

                        baseDatos admin2 = new baseDatos(context, "admin", null, 1);
                        final SQLiteDatabase bd = admin2.getWritableDatabase();

                        ContentValues registro2 = new ContentValues();
                        registro2.put("articulo", articulo);
                        registro2.put("valor", valor);
                        registro2.put("fecha", fecha);
                        // gastos take the cobrador from inicio.cobrador, while downloaded clients
                        // take it from local settings.
                        registro2.put("cobrador", inicio.cobrador);
                        // The remote key is kept in dato1 so each local gasto can be traced to its
                        // remote entry.
                        registro2.put("dato1", fila.getKey());

                        bd.insert("gastos", null, registro2);
                        bd.close();
                    }
                    FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("inforutas").child(ruTa).child("datos").child("cambiosweb").setValue("-");
                    meTodo.mensajeToast(hacerPagos.this.context, "Gastos modificados ");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Copies every daily balance into balancesrecogidos, then acknowledges through cambiosweb.
     */
    private void descargarBalances() {
        DatabaseReference dbbsucar5 = FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("rutas").child(ruTa);
        Query consulta5 = dbbsucar5.child("balance");
        consulta5.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    // balance/<anio>/<mes>/<dia>: one balance per day
                    List<DataSnapshot> dias = new ArrayList<>();
                    // balance is nested year, month, day, so the three loops flatten it into one
                    // list of day nodes in the order Firebase returns them.
                    for (DataSnapshot anio : dataSnapshot.getChildren()) for (DataSnapshot mes : anio.getChildren()) for (DataSnapshot dia : mes.getChildren()) dias.add(dia);
                    Iterator<DataSnapshot> datos = dias.iterator();
                    // Running count of failed days, shown in each error toast as 1, 2, 3 and so
                    // on.
                    int error = 0;
                    while (datos.hasNext()) {


                        DataSnapshot fila = datos.next();
                        try {
                            String caja = fila.child("caja").getValue().toString();
                            String cobrado = fila.child("cobrado").getValue().toString();
                            String fecha = fila.child("fecha").getValue().toString();
                            String gastos = fila.child("gastos").getValue().toString();
                            String oculto = fila.child("oculto").getValue().toString();
                            String pagos = fila.child("pagos").getValue().toString();
                            String prestamos = fila.child("prestamos").getValue().toString();
                            String totalcalle = fila.child("totalcalle").getValue().toString();


                            baseDatos admin2 = new baseDatos(context, "admin", null, 1);
                            final SQLiteDatabase bd = admin2.getWritableDatabase();

                            ContentValues registro2 = new ContentValues();
                            registro2.put("fecha", fecha);
                            registro2.put("cobrado", cobrado);
                            registro2.put("totalcalle", totalcalle);
                            registro2.put("prestamos", prestamos);
                            registro2.put("gastos", gastos);
                            // Mapping: otro ← caja, dato1 ← pagos, dato2 ← oculto; the other
                            // fields keep their names.
                            registro2.put("otro", caja);
                            registro2.put("dato1", pagos);
                            registro2.put("dato2", oculto);

                            // Rows are appended; the table is not emptied first, so each run adds
                            // another copy of every day.
                            bd.insert("balancesrecogidos", null, registro2);


                        } catch (Exception e) {
                            error++;
                            meTodo.mensajeToast(context, "Error en balances " + error);
                        }

                    }
                    FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("inforutas").child(ruTa).child("datos").child("cambiosweb").setValue("-");
                    meTodo.mensajeToast(hacerPagos.this.context, "Gastos modificados ");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Adds one payment row to the client's own table in the "pagos" database; the table must
     * already exist.
     */
    private void agregarPago(String cedula, String fecha, String hora, String abono, String saldo, String id) {
        // The identifier is "a"+cedula in double quotes with each quote doubled, so 123 becomes
        // "a123" and 12"3 becomes "a12""3", and the name can't end early.
        String tabla = "\"" + ("a" + cedula).replace("\"", "\"\"") + "\"";
        basePagos admin = new basePagos(context, "pagos", null, 1);
        final SQLiteDatabase bd = admin.getWritableDatabase();

        ContentValues registro = new ContentValues();
        registro.put("fecha", fecha);
        registro.put("abono", abono);
        registro.put("saldo", saldo);
        registro.put("hora", hora);
        registro.put("identificador", id);
        // The three spare columns start at 0 for downloaded payments.
        registro.put("dato1", 0);
        registro.put("dato2", 0);
        registro.put("dato3", 0);

        bd.insert(tabla, null, registro);
        admin.close();
        bd.close();
    }

    /**
     * Deletes every row of the given table in the "admin" database; a null where clause matches
     * all rows.
     */
    private void limpiarTablaAdmin(String tabla) {
        final Context context = getApplicationContext();
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        final SQLiteDatabase bd = admin.getWritableDatabase();
        bd.delete(tabla, null, null);
        bd.close();
    }

    /**
     * Deletes both database files; the next helper that opens either name starts from an empty
     * file.
     */
    private void eliminarDBs() {
        context.deleteDatabase("admin");
        context.deleteDatabase("pagos");
    }

    /**
     * Upserts row codigo 1 of tablax with nombre "pagos" and today's date: update when the row
     * exists, insert otherwise. Any exception is swallowed.
     */
    private void losSaldosDepagosYasonDouble() {
        try {
            baseDatos admin = new baseDatos(context, "admin", null, 1);
            SQLiteDatabase baseDeDatos = admin.getWritableDatabase();
            Cursor fila = baseDeDatos.rawQuery("select * from tablax where codigo=1", null);
            if (fila.moveToFirst()) {
                ContentValues objeto = new ContentValues();
                objeto.put("nombre", "pagos");
                objeto.put("fecha", meTodo.fechaActual());


                baseDeDatos.update("tablax", objeto, "codigo=" + 1, null);
            } else {
                ContentValues objeto = new ContentValues();
                objeto.put("codigo", 1);
                objeto.put("nombre", "pagos");
                objeto.put("fecha", meTodo.fechaActual());


                baseDeDatos.insert("tablax", null, objeto);
            }
        } catch (Exception e) {

        }
    }

    //FINAL DE DESCARGAR TODO


    //TO ACTION ACTIVITY

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu, binds the search list adapter and wires the search box, which hides
        // the grid and dashboard while text is typed and restores whichever view estado selects
        // once the text is cleared.
        getMenuInflater().inflate(R.menu.pagos_lista_grid, menu);
        MenuItem item = menu.findItem(R.id.searviewbuscador);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        try {
            // The adapter receives mListaBuscable, as it stands when the menu is built, for both
            // of its list arguments.
            final AdaptadorListaBuscable mAdapter2 = new AdaptadorListaBuscable(context, mListaBuscable, mListaBuscable);
            mLisviewBuscable.setAdapter(mAdapter2);
            searchView.setQueryHint("Escriba un nombre");

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;

                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    try {
                        int cargar=newText.length();
                        // Until cargarTodaLaLista finishes, every keystroke only shows a wait
                        // toast and the views stay unchanged.
                        if(cargando){
                            meTodo.mensajeToast(context,"Espere que carguen los clientes");
                        }else {
                            if (cargar > 0) {
                                mLisviewBuscable.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.INVISIBLE);
                                scrollView.setVisibility(View.INVISIBLE);

                                // Filtering runs on the adapter's own Filter; the search list
                                // covers both the grid and the dashboard while text is present.
                                mAdapter2.getFilter().filter(newText);
                            } else {
                                mLisviewBuscable.setVisibility(View.INVISIBLE);
                                // Clearing the text restores the dashboard when estado is true and
                                // the grid otherwise.
                                if (estado) {
                                    mRecyclerView.setVisibility(View.INVISIBLE);
                                    scrollView.setVisibility(View.VISIBLE);
                                } else {
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    scrollView.setVisibility(View.INVISIBLE);
                                }

                            }
                        }


                    } catch (Exception e) {
                        meTodo.errorPrestaCOP(context, "hacerPagos", "onCreateOptionMenu", e.toString());
                    }
                    // Returning true marks the text change as handled by this listener.
                    return true;
                }
            });
        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "oncreateOptionMenu", e.toString());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu ids: segundalista toggles grid and dashboard, and registrarclientemenu opens
        // registration.
        int id = item.getItemId();
        switch (id) {
            case R.id.segundalista:
                ocultaryMostrar(item);
                return true;

            case R.id.registrarclientemenu:
                Registrar();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Toggles between the grid and the scroll dashboard of four sublists, swapping the icon;
     * btngastos shows only on the dashboard. estado is static, so the chosen side outlives this
     * activity instance.
     */
    private void ocultaryMostrar(MenuItem item) {
        try {
            if (estado) {
                mRecyclerView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
                btngastos.setVisibility(View.INVISIBLE);
                if(licencia.equals("3")){
                }
                item.setIcon(R.drawable.dashboard);
                estado = false;
            } else {
                mRecyclerView.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                btngastos.setVisibility(View.VISIBLE);
                if(licencia.equals("3")){
                }
                item.setIcon(R.drawable.casa);
                estado = true;
            }
        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "ocultarMostrar", e.toString());
        }
    }

    //AUXILIARES

    public boolean verCumplioHoy(int dias, String modalidad, int clienteplazo) {
        // True when dias lands on a due day of the term: daily only on day 1, otherwise on each
        // multiple of 7, 15 or 30 up to plazo. Example: weekly plazo 30 checks 7, 14, 21 and 28,
        // so dias 14 is true and 30 is false. An unknown modalidad gives false.
        boolean cumplio = false;

        try {
            if (modalidad.equals("Diario")) {
                if (dias == 1) {

                    cumplio = true;
                }
            }

            if (modalidad.equals("Semanal")) {
                int paso = 7;
                // do-while checks the first step even when plazo is below it, so weekly plazo 5
                // still matches day 7.
                do {
                    if (dias == paso) {
                        cumplio = true;
                    }
                    paso += 7;
                } while (paso <= clienteplazo);
            }

            if (modalidad.equals("Quincenal")) {
                int paso = 15;
                do {
                    if (dias == paso) {
                        cumplio = true;
                    }
                    paso += 15;
                } while (paso <= clienteplazo);
            }


            if (modalidad.equals("Mensual")) {
                int paso = 30;
                do {
                    if (dias == paso) {

                        cumplio = true;
                    }
                    paso += 30;
                } while (paso <= clienteplazo);
            }

        } catch (Exception e) {
            meTodo.errorPrestaCOP(context, "hacerPagos", "verCumplidoHoy", e.toString());
        }
        return cumplio;
    }

    //END AUXILIARES

    // CARGAR LISTAS
    private void cargarTodaLaLista() {
        // Builds todaLista from every clientes row on a worker thread, then builds the four
        // sublists; cargando turns false only at the end of that step.
        progresodetalles.setVisibility(View.VISIBLE);
        Thread tr = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh list is assigned on the worker thread, and the sublist builders read
                    // it only after the loop ends.
                    todaLista = new ArrayList<>();
                    baseDatos admin = new baseDatos(getApplicationContext(), "admin", null, 1);
                    final SQLiteDatabase bd = admin.getWritableDatabase();
                    Cursor fila = bd.rawQuery("select * from clientes order by posicion asc ", null);
                    if (fila.getCount() > 0) {
                        if (fila.moveToFirst()) {

                            do {
                                String codigo;
                                try {
                                    codigo = fila.getString(0);

                                    String nombre = fila.getString(1);
                                    // Blank fields get the same defaults as in cargarClientes but
                                    // only in memory; nothing is written back here.
                                    if (nombre == null || nombre.equals("")) {
                                        nombre = "Sin nombre";
                                    }
                                    String cota = fila.getString(4);
                                    if (cota == null || cota.equals("")) {
                                        cota = "1";
                                    }
                                    String saldo = fila.getString(5);
                                    if (saldo == null || saldo.equals("")) {
                                        saldo = "1";
                                    }

                                    String direccion = fila.getString(6);
                                    String plazo = fila.getString(10);
                                    if (plazo == null || plazo.equals("")) {
                                        plazo = "30";
                                    }
                                    String modalidad = fila.getString(12);
                                    if (modalidad == null || modalidad.equals("")) {
                                        modalidad = "Diario";
                                    }


                                    // Column 13 goes into the estado slot of Clientes, which the
                                    // sublist builders compare with "oculto".
                                    String ultimopago = fila.getString(13);
                                    String letras = leTras(codigo);
                                    String atrasados = coutasAtraso(codigo);
                                    String hace = ultimoPagoHace(codigo);
                                    String porcetangedesaldo = progresoDinero(codigo);
                                    String cuantodias = progresoDia(codigo);
                                    String fondo = colorFondo(codigo);
                                    // Position 9 receives the bare day count from ultimoPagoHace,
                                    // without the sentence the grid uses.
                                    todaLista.add(new Clientes(codigo, nombre, cota, saldo, plazo, letras, atrasados, direccion, hace, modalidad, porcetangedesaldo, cuantodias, ultimopago, fondo));


                                } catch (Exception e) {
                                    meTodo.errorPrestaCOP(context, "hacerPagos", "cargarTodaLista2try", e.toString());
                                }
                            } while (fila.moveToNext());

                            bd.close();
                            fila.close();
                            admin.close();
                        }
                    }
                    // Hoy runs its own thread while the other three builders run here on the UI
                    // thread; cargando turns false after all four have been started.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cargarclientesHoy();
                            cargarClientesSemales();
                            cargarClientesCerodinero();
                            cargarClientesOcultos();
                            cargando=false;

                        }
                    });


                } catch (Exception e) {
                    meTodo.errorPrestaCOP(context, "hacerPagos", "cargarTodaLista1try", e.toString());
                }
            }
        });
        tr.start();


    }

    /**
     * Collects clients with a positive saldo for which verCumplioHoy is true for their day count,
     * on a worker thread, then binds the list and label on the UI thread.
     */
    private void cargarclientesHoy() {
        Thread tr = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mClienteshoy = new ArrayList<>();
                    int size = todaLista.size();
                    int contador = 0;
                    int totalclientes = 0;
                    do {
                        // get sits outside the inner try, so with an empty todaLista the outer
                        // catch logs it and the label and list stay unchanged.
                        Clientes clientes = todaLista.get(contador);
                        try {
                            String modalidad = clientes.getModalidad();

                            double saldo = Double.parseDouble(clientes.getSaldo());
                            int plazo = Integer.parseInt(clientes.getPlazo());
                            int dia = Integer.parseInt(clientes.getProgresodias());
                            if (saldo > 0) {


                                // Day count comes from progresoDia, so weekends are already
                                // removed when compared with the 1, 7, 15 or 30-day steps.
                                boolean cumplio = verCumplioHoy(dia, modalidad, plazo);
                                if (cumplio) {
                                    mClienteshoy.add(clientes);

                                    totalclientes++;
                                }

                            }
                        } catch (Exception e) {
                            meTodo.errorPrestaCOP(context, "hacerPagos", "cargarClientesHoy ", clientes.getNombre() + " " + e.toString());
                        }
                        contador++;
                    } while (contador < size);
                    final int finalTotalclientes = totalclientes;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The count is passed in as a final local; the text is replaced by the
                            // empty message when no client matched.
                            lblletrashoy.setText("Clientes que hoy sea su primera cuota " + finalTotalclientes);
                            if (mClienteshoy.size() == 0) {
                                lblletrashoy.setText("No hay clientes que hoy sea su primera cuota ");
                            }
                            lblletrashoy.setVisibility(View.VISIBLE);
                            recyclerViewHoy.setVisibility(View.VISIBLE);
                            mostrarReciclerViewHoy();
                        }
                    });
                } catch (Exception e) {
                    meTodo.errorPrestaCOP(context, "hacerPagos", "cargarClientesHoy", e.toString());
                }


            }
        });
        tr.start();
    }

    /**
     * Binds the due-today list horizontally; a tap opens hacerPagosCliente with the client's
     * nombre, id and its position in this sublist.
     */
    private void mostrarReciclerViewHoy() {
        try {
            LinearLayoutManager linla = new LinearLayoutManager(context);
            linla.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerViewHoy.setLayoutManager(linla);
            AdaptadorClientes adaphoy = new AdaptadorClientes(context, mClienteshoy);
            recyclerViewHoy.setAdapter(adaphoy);
            if (toqueHoy != null) recyclerViewHoy.removeOnItemTouchListener(toqueHoy);
            recyclerViewHoy.addOnItemTouchListener(toqueHoy = new RecyclerItemClickListener(hacerPagos.this, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    String nombre = mClienteshoy.get(position).getNombre();
                    String id = mClienteshoy.get(position).getId();
                    Intent intent = new Intent(view.getContext(), hacerPagosCliente.class);
                    intent.putExtra("nombre", nombre);
                    intent.putExtra("id", id);
                    // posicion is the index within this sublist, not within the grid.
                    intent.putExtra("posicion", position);

                    view.getContext().startActivity(intent);

                }
            }));

        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "mostrarReciclerViewHoy", e.toString());
        }
    }

    /**
     * Collects clients with a positive saldo, at least 1 overdue unit, estado not "oculto", not
     * due today, and a weekly, fortnightly or monthly modalidad; runs on the UI thread.
     */
    private void cargarClientesSemales() {
        try {
            mClientesSemanles = new ArrayList<>();
            int size = todaLista.size();
            int contador = 0;
            int totalclientes = 0;
            // The do-while runs once even on an empty todaLista; get(0) then throws inside the
            // inner try, the loop ends, and the label shows the empty message.
            do {
                try {
                    Clientes clientes = todaLista.get(contador);
                    String modalidad = clientes.getModalidad();

                    double saldo = Double.parseDouble(clientes.getSaldo());
                    double atraso = Double.parseDouble(clientes.getAtrasado());
                    int plazo = Integer.parseInt(clientes.getPlazo());
                    int dia = Integer.parseInt(clientes.getProgresodias());
                    String estado = clientes.getEstado();
                    if (saldo > 0 && atraso >= 1 && !estado.equals("oculto")) {


                        boolean cumplio = verCumplioHoy(dia, modalidad, plazo);

                        // Clients due today are excluded here because the due-today list already
                        // shows them.
                        if (!cumplio) {


                            if (modalidad.equals("Semanal") || modalidad.equals("Quincenal") || modalidad.equals("Mensual")) {
                                mClientesSemanles.add(clientes);
                                totalclientes++;
                            }

                        }
                    }

                } catch (Exception e) {
                    meTodo.errorPrestaCOP(context, "hacerPagos", "cargarTodaLista", e.toString());
                }
                contador++;
            } while (contador < size);
            lblletrassemanales.setText("Clientes semanales para cobrar " + totalclientes);
            if (mClientesSemanles.size() == 0) {
                lblletrassemanales.setText("No hay clientes semanales para hoy");
            }
            lblletrassemanales.setVisibility(View.VISIBLE);
            recyclerViewsemanal.setVisibility(View.VISIBLE);
            mostrarClientesSemanles();
        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "cargarClientesSemanles", e.toString());
        }
    }

    /**
     * Binds the overdue non-daily list horizontally with the same tap behaviour as the due-today
     * list.
     */
    private void mostrarClientesSemanles() {
        try {
            LinearLayoutManager linla = new LinearLayoutManager(context);
            linla.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerViewsemanal.setLayoutManager(linla);
            AdaptadorClientesSemanles adaphoy = new AdaptadorClientesSemanles(context, mClientesSemanles);
            recyclerViewsemanal.setAdapter(adaphoy);
            if (toqueSemanal != null) recyclerViewsemanal.removeOnItemTouchListener(toqueSemanal);
            recyclerViewsemanal.addOnItemTouchListener(toqueSemanal = new RecyclerItemClickListener(hacerPagos.this, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    String nombre = mClientesSemanles.get(position).getNombre();
                    String id = mClientesSemanles.get(position).getId();
                    Intent intent = new Intent(view.getContext(), hacerPagosCliente.class);
                    intent.putExtra("nombre", nombre);
                    intent.putExtra("id", id);
                    intent.putExtra("posicion", position);

                    view.getContext().startActivity(intent);

                }
            }));

        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "mostrarClientesSemanles", e.toString());
        }
    }

    /**
     * Collects clients whose paid amount is exactly "0", whose estado isn't "oculto" and who have
     * more than 0 overdue units.
     */
    private void cargarClientesCerodinero() {
        try {
            mClientesCero = new ArrayList<>();
            int size = todaLista.size();
            int contador = 0;
            int totalclientes = 0;
            do {
                try {

                    Clientes clientes = todaLista.get(contador);
                    String modalidad = clientes.getModalidad();
                    // plazo and dia aren't used in the test, but parsing them still drops a row
                    // whose values aren't integers.
                    int plazo = Integer.parseInt(clientes.getPlazo());
                    int dia = Integer.parseInt(clientes.getProgresodias());

                    String estado = clientes.getEstado();
                    double atrasos = Double.parseDouble(clientes.getAtrasado());
                    if (clientes.getProgreosdinero().equals("0") && !estado.equals("oculto") && atrasos>0) {
                        mClientesCero.add(clientes);
                        totalclientes++;
                    }

                } catch (Exception e) {
                    meTodo.errorPrestaCOP(context, "hacerPagos", "cargarTodaLista", e.toString());
                }
                contador++;
            } while (contador < size);
            lblletrascero.setText("Clientes que no han dado dinero " + totalclientes);
            if (mClientesCero.size() == 0) {
                lblletrascero.setText("Excelente todos tus clientes han dado la primera cuota");
            }
            lblletrascero.setVisibility(View.VISIBLE);
            recyclerViewcero.setVisibility(View.VISIBLE);
            mostrarReciclerCerodinero();
        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "cargarClientesCeroDinero", e.toString());
        }
    }

    /**
     * Binds the nothing-paid list horizontally with the same tap behaviour as the due-today list.
     */
    private void mostrarReciclerCerodinero() {
        try {
            LinearLayoutManager linla = new LinearLayoutManager(context);
            linla.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerViewcero.setLayoutManager(linla);
            AdaptadorClientesCero adaphoy = new AdaptadorClientesCero(context, mClientesCero);
            recyclerViewcero.setAdapter(adaphoy);
            if (toqueCero != null) recyclerViewcero.removeOnItemTouchListener(toqueCero);
            recyclerViewcero.addOnItemTouchListener(toqueCero = new RecyclerItemClickListener(hacerPagos.this, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    String nombre = mClientesCero.get(position).getNombre();
                    String id = mClientesCero.get(position).getId();
                    Intent intent = new Intent(view.getContext(), hacerPagosCliente.class);
                    intent.putExtra("nombre", nombre);
                    intent.putExtra("id", id);
                    intent.putExtra("posicion", position);

                    view.getContext().startActivity(intent);

                }
            }));

        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "mostrarReciclerCerodinero", e.toString());
        }
    }

    /**
     * Collects clients with a positive saldo and estado "oculto" and totals their saldo for the
     * label.
     */
    private void cargarClientesOcultos() {
        try {
            mClientesOcultos = new ArrayList<>();
            int size = todaLista.size();
            int contador = 0;
            int totalclientes = 0;
            double dineroclientes=0;
            do {
                try {
                    Clientes clientes = todaLista.get(contador);
                    double saldo = Double.parseDouble(clientes.getSaldo());
                    String estado = clientes.getEstado();
                    if (saldo > 0) {
                        if (estado.equals("oculto")) {
                            mClientesOcultos.add(clientes);
                            totalclientes++;
                            // The total is a double, so two clients with 150 and 300 produce
                            // "Clientes ocultos 2 total de 450.0".
                            dineroclientes+=saldo;
                        }
                    }
                } catch (Exception e) {
                    meTodo.errorPrestaCOP(context, "hacerPagos", "cargarTodaLista", e.toString());
                }
                contador++;
            } while (contador < size);

            lblletrasocultos.setText("Clientes ocultos "+ totalclientes + " total de "+dineroclientes);
            if (mClientesOcultos.size() == 0) {
                lblletrasocultos.setText("No hay clientes ocultos");
            }
            lblletrasocultos.setVisibility(View.VISIBLE);
            recyclerViewocultos.setVisibility(View.VISIBLE);
            mostrarReciclervoiewOcultos();
        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "cargarClientesOcultos", e.toString());
        }
    }

    /**
     * Binds the hidden-client list horizontally and then hides the Lottie loader, being the last
     * builder cargarTodaLaLista calls on the UI thread.
     */
    private void mostrarReciclervoiewOcultos() {
        try {
            LinearLayoutManager linla = new LinearLayoutManager(context);
            linla.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerViewocultos.setLayoutManager(linla);
            AdaptadorClientesOcultos adaphoy = new AdaptadorClientesOcultos(context, mClientesOcultos);
            recyclerViewocultos.setAdapter(adaphoy);
            if (toqueOcultos != null) recyclerViewocultos.removeOnItemTouchListener(toqueOcultos);
            recyclerViewocultos.addOnItemTouchListener(toqueOcultos = new RecyclerItemClickListener(hacerPagos.this, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    String nombre = mClientesOcultos.get(position).getNombre();
                    String id = mClientesOcultos.get(position).getId();
                    Intent intent = new Intent(view.getContext(), hacerPagosCliente.class);
                    intent.putExtra("nombre", nombre);
                    intent.putExtra("id", id);
                    intent.putExtra("posicion", position);

                    view.getContext().startActivity(intent);

                }
            }));

            progresodetalles.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "mostrarReciclerOcultos", e.toString());
        }
    }

    // END CARGAR LISTAS


    //OTRO
    private void Registrar() {
        // Opens registration with CEDULA passed as the int 0.
        Intent intent = new Intent(this, registrarRenovar.class);
        intent.putExtra("CEDULA", 0);
        startActivity(intent);
    }
//END OTRO

    @Override
    protected void onResume() {
        // Refreshes the grid and the search data each time the activity returns to the foreground.
        super.onResume();
        try {
            // mAdapter is null until the grid has been built once, so the first resume skips the
            // refresh.
            if (mAdapter != null) {
                Thread tr = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The refresh waits 500 ms on a worker thread and then calls
                            // notifyDataSetChanged on the UI thread.
                            Thread.sleep(500);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                });
                tr.start();
            }
            // Only after the menu exists: the search entries are rebuilt, and any leftover query
            // is cleared and the search box collapsed.
            if (searchView != null) {
                listabuscable();
                int buscador = searchView.getQuery().length();
                if (buscador > 0) {
                    searchView.setQuery("", false);
                    searchView.onActionViewCollapsed();
                }
            }

        } catch (Exception e) {
            meTodo.errorPrestaCOP(this, "hacerPagos", "onResume", e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the cambiosweb listener so the destroyed activity stops receiving remote
        // changes.
        super.onDestroy();
        if (escuchaCambios != null) refCambios.removeEventListener(escuchaCambios);
    }

    /**
     * Back-press state: 1 for 2 s after the first press, then reset to 0 by a worker thread.
     */
    private int salir = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
        // repeat count 0 ignores the repeats of a held key; the first press warns, a second press
        // within 2 s finishes the activity, and both are consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if(salir==1){
                this.finish();
            }else{
                salir=1;
                meTodo.mensajeToast(this,"Preciona otra vez para salir de pagos!");
                Thread t=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                           salir=0;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
            }



            return true;
        }
        }catch (Exception e){

        }

        return super.onKeyDown(keyCode, event);
    }
}
