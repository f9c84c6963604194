/*
 * Lets the signed-in user pick one of their Firebase routes, then fills the phone's local admin
 * and pagos SQLite databases for it and opens inicio. With licencia "3" the list loads at once,
 * and a click offers a choice between rebuilding tables from Firebase records (descargarTodo and
 * its helper reads) or copying from the route's OneDrive folder. With other licencias the OneDrive
 * client is set up first, and a click goes straight to OneDrive. That path overwrites the local
 * database files with admin.db and pagos.db, trying up to four times. Fields such as ruTa,
 * mItemId, admin, pagos and intento carry state between the asynchronous callbacks.
 */
package colombia.ancorp.prestacop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import colombia.ancorp.prestacop.Adaptadores.AdaptadorRutas;
import colombia.ancorp.prestacop.Adaptadores.Rutas;
import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.BasedeDatos.basePagos;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.Folder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity registers as a Google Play services connection-failure listener, but its
 * onConnectionFailed callback does nothing.
 */
public class selecionarRuta extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener{

    /**
     * Passed to the OneDrive request's expand option by getExpansionOptions. The first string is
     * chosen for Microsoft accounts and the second for every other account type.
     */
    private static final String EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS = "children(expand=thumbnails),thumbnails";
    private static final String EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS_LIMITED = "children,thumbnails";
    private String LOGTAG = "PrestaCOP-->";
    /**
     * Written by searchPago with the DriveId of the first file that matches a client's cedula,
     * just before that file is opened.
     */
    private DriveId idCarpeta;
    private GoogleApiClient apiClient;
    private Context context;
    private ProgressBar progresodescarga;
    /**
     * totalclientes and totaldescargados are the pair of counters compared to decide when every
     * per-client file has arrived. descargarpagos and the Google Drive pagos methods increment
     * them.
     */
    private int veryadescargodb=0,totalclientes=0,totaldescargados=0;
    private RecyclerView listaRutas;
    private TextView lblnotificaciones,lblbytesdescargados,lblintentos;
    /**
     * Filled by cargarRutas2 with display strings prefixed "Ruta: " and "Cobrador: ", one pair per
     * route.
     */
    private List<String>listaruta,listacobrador;
    /**
     * ruTa stays "no" until a route is clicked in cargarRutas. Every Firebase path under
     * rutas/<ruta> and the OneDrive folder lookup use its value. licencia is read from local
     * storage in onCreate, and only the value "3" changes the flow.
     */
    private String ruTa="no",licencia="no",idUser;
    private FirebaseAuth mAuth;
    /**
     * Lets navigateToRoot tell the first call (load the route list) from a later one made after
     * the user picked OneDrive in the dialog (open the route folder). Only licencia "3" reads or
     * sets it.
     */
    private boolean estadoOneDrive=false;
    private Button btnregistrarruta;
    private AdaptadorRutas mAdapter;
    private LottieAnimationView progreso;
    private Item mItem;
    /**
     * Set by leerdatosderuta to the route folder's children named admin.db and pagos.db; both must
     * be non-null before a download starts. The download methods read pagos directly rather than
     * taking it as a parameter.
     */
    private Item admin,pagos;
    /**
     * Starts as "root". getItemCallback replaces it with the id of the OneDrive folder whose name
     * equals ruTa, and refrescarpetaruta then requests that item.
     */
    private String mItemId;

    /**
     * Attempt number from 1 to 4 for the OneDrive copy. descargarvariosIntentos reads it to choose
     * the download method, the completion checks increment it, and any value above 4 resets it to
     * 1.
     */
    private int intento=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Android requires window features to be requested before setContentView, so these two
        // calls must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_selecionar_ruta);

        context=selecionarRuta.this;

        // The licencia value read here decides both the start path below and what a route click
        // does later.
        licencia=meTodo.getdbLocal(this,"licencia");
        mAuth= FirebaseAuth.getInstance();
        // getCurrentUser() returns null when nobody is signed in, so this activity must only be
        // started after Firebase sign-in. idUser roots every database path used below.
        idUser = mAuth.getCurrentUser().getUid();

        mItemId="root";
        lblnotificaciones=findViewById(R.id.lblnotificacionesselecionarruta);
        lblbytesdescargados=findViewById(R.id.lblbytesdescargados);
        lblintentos=findViewById(R.id.lblintentos);
        btnregistrarruta=findViewById(R.id.btnregistrarruta);
        progreso = findViewById(R.id.animacion_progreso);
        progresodescarga = findViewById(R.id.progresoselecionarruta);
        listaRutas = findViewById(R.id.reciclerselecionarruta);
        listaRutas.setHasFixedSize(true);
        listaRutas.setLayoutManager(new LinearLayoutManager(selecionarRuta.this));


        btnregistrarruta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context,registrarRuta.class);
                startActivity(i);
            }
        });

        // Writes today's date into descargasderuta.txt in private storage each time the screen
        // opens, replacing the previous contents.
        guardaalgoTXTparaempezar("descargasderuta", meTodo.fechaActual());

        // Licencia "3" skips the OneDrive client setup; navigateToRoot then loads the route list
        // because estadoOneDrive is still false.
        if(licencia.equals("3")){
            navigateToRoot();
        }else {
            verificarOneDrive();
        }

    }

    //lee las rutas que tiene ese correo de prestaCOP mediante un reciclview
    private void cargarRutas(){
        // Shows the progress animation and a grey status line while the single Firebase read below
        // is pending.
        progreso.setVisibility(View.VISIBLE);
        lblnotificaciones.setVisibility(View.VISIBLE);
        notificacion("Buscando rutas ...", Color.rgb(93,109,126));
        // Route names are the child keys of usuarios/<uid>/inforutas, and each route's collector
        // is read from its datos/cobrador child.
        final DatabaseReference dbbsucar= FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("inforutas");
        dbbsucar.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progreso.setVisibility(View.INVISIBLE);
                notificacion("", Color.rgb(93,109,126));
                // The child count is checked first because the do-while below calls next() before
                // hasNext(), which would fail on an empty node.
                if(dataSnapshot.getChildrenCount()>0){

                    Iterator<DataSnapshot> i = dataSnapshot.getChildren().iterator();

                    final List <Rutas> rutasLista = new ArrayList<Rutas>();

                    do{
                        DataSnapshot snapshotHijo = (DataSnapshot)i.next();

                        // A route without datos/cobrador makes toString() throw on a null value;
                        // the empty catch leaves that route out of the list instead of stopping
                        // the loop.
                        try{
                            String nombre = snapshotHijo.getKey();
                            String cobrador = snapshotHijo.child("datos").child("cobrador").getValue().toString();
                            rutasLista.add(new Rutas(nombre,cobrador));
                        }catch (Exception ex){

                        }


                    }while(i.hasNext());

                    listaRutas.setVisibility(View.VISIBLE);
                    progreso.setVisibility(View.INVISIBLE);
                    // The click listener captures rutasLista, so positions map straight to the
                    // Rutas objects shown in the list.
                    mAdapter = new AdaptadorRutas((ArrayList<Rutas>) rutasLista);
                    mAdapter.setOnItemClickListener(new AdaptadorRutas.ClickListener() {
                        @Override
                        public void onItemClick(int position, View v) {
                            Log.w("estado===> ","click ");

                                 // The list is hidden while the choice is processed; the Cancel
                                 // button of mensajeDescargarFirebase_OneDrive makes it visible
                                 // again.
                                 listaRutas.setVisibility(View.INVISIBLE);
                                 String nombreruta = rutasLista.get(position).getNombre();
                                 String cobrador = rutasLista.get(position).getCobrador();

                                // When the picked route differs from the stored one, fechaborrado
                                // is reset to "00/00/0000" before the new route name overwrites
                                // the old one.
                                String rutaGuardada = meTodo.getdbLocal(context,"ruta");
                                if(!rutaGuardada.equals(nombreruta)){
                                   meTodo.setdbLocal(context,"fechaborrado","00/00/0000");
                                }

                               // The route name and collector are stored locally and also copied
                               // into ruTa and the static inicio.ruta, so the next screen and the
                               // download methods use the same route.
                               meTodo.setdbLocal(context,"ruta",nombreruta);
                               meTodo.setdbLocal(context,"cobrador",cobrador);

                               ruTa=nombreruta;
                               inicio.ruta=ruTa;

                               Log.w("estado===> ","licencia "+licencia);
                               // With licencia "3" the user chooses between Firebase and OneDrive
                               // in a dialog. Any other licencia already has its OneDrive client
                               // from verificarOneDrive and goes straight to refresh().
                               if(licencia.equals("3")){
                                   mensajeDescargarFirebase_OneDrive();
                               }else{
                                 refresh();
                               }
                        }

                        @Override
                        public void onItemLongClick(int position, View v) {

                        }
                    });
                    listaRutas.setAdapter(mAdapter);

                }else{
                    // A user with no routes under inforutas is sent to registrarRuta instead of
                    // seeing an empty list.
                    Intent i = new Intent(context,registrarRuta.class);
                    startActivity(i);
                }


        }
        @Override
        public void onCancelled(DatabaseError databaseError) {
                meTodo.mensajeToast(context,"Error en la base de datos 2"+databaseError.toString());
        }
        });


    }

    /**
     * Makes sure the application holds a OneDrive client before navigateToRoot runs. It is called
     * from onCreate for licencias other than "3", and from the dialog's OneDrive button.
     */
    private void verificarOneDrive() {

        progreso.setVisibility(View.VISIBLE);
        notificacion("Validando cuanta en OneDrive",15);
        // BaseApplication owns the OneDrive client, so it outlives this activity and is shared
        // with the callbacks below.
        final BaseApplication mApplication = (BaseApplication) getApplication();

        final DefaultCallback<Void> callback1 = new DefaultCallback<Void>(context) {
            @Override
            public void success(Void v) {
                navigateToRoot();
            }
        };

        // When getOneDriveClient() returns normally the client already exists and navigation
        // continues at once. When it throws UnsupportedOperationException, the catch creates the
        // client and navigateToRoot runs from callback1's success instead.
        try {

           mApplication.getOneDriveClient();
           navigateToRoot();

        } catch (final UnsupportedOperationException ex) {

            // Creation is asynchronous; on failure, callback1 keeps DefaultCallback's failure
            // handling and navigateToRoot is not called.
            mApplication.createOneDriveClient(this, callback1);
        }
    }

    /**
     * Worked cases: licencia "3", first call: estadoOneDrive false, so it becomes true and the
     * route list loads. Licencia "3", after the dialog's OneDrive button: estadoOneDrive is true,
     * so refresh() opens the route folder. Any other licencia: always cargarRutas.
     */
    private void navigateToRoot() {
        progreso.setVisibility(View.INVISIBLE);
        notificacion("",15);
        // The empty message clears the "Validando cuanta en OneDrive" text set by
        // verificarOneDrive.
        if(licencia.equals("3")){
            if(estadoOneDrive){
                refresh();
            }else{
                estadoOneDrive=true;
                cargarRutas();
            }
        }else{
          cargarRutas();
        }


    }

    /**
     * First step of the OneDrive copy. It fetches the drive root with its children so
     * getItemCallback can find the folder named like ruTa.
     */
    private void refresh() {

        // Clear current item
        mItem = null;

        //Load item
        notificacion("Validando ruta en OneDrive...",15);

        final BaseApplication mApplication = (BaseApplication) getApplication();

        final IOneDriveClient oneDriveClient = mApplication.getOneDriveClient();

        final ICallback<Item> callback = getItemCallback(mApplication);

        // Both branches send the same request for the root item, so the result does not depend on
        // mItemId here.
        if (mItemId.equals("root")) {

            //Load root
            oneDriveClient.getDrive().getItems("root")
                    .buildRequest()
                    .expand(getExpansionOptions(oneDriveClient))
                    .get(callback);
        } else {

            oneDriveClient.getDrive().getItems("root")
                    .buildRequest()
                    .expand(getExpansionOptions(oneDriveClient))
                    .get(callback);
        }
    }

    /**
     * Builds the callback for the root listing. On a match it stores the folder and moves on to
     * refrescarpetaruta, which lists that folder's files.
     */
    private ICallback<Item> getItemCallback(final BaseApplication mApplication) {
        return new DefaultCallback<Item>(mApplication) {
            @Override
            public void success(final Item item) {

                mItem = item;

                try {

                    final String response = item.getRawObject().toString();
                    final JSONObject jsonObject = new JSONObject(response);
                    final String jsonNicelyFormatted = jsonObject.toString(3);
                } catch (final Exception ex) {
                    Log.e(getClass().getName(), "Unable to parse the response body to json");
                }
                boolean verificado=false;
                // Only the page of children returned with this response (getCurrentPage) is
                // searched; names are compared exactly, including case.
                for(Item hijo :item.children.getCurrentPage()){

                    // Matching a child name to ruTa ties the OneDrive folder to the route picked
                    // in the list; its id goes into mItemId for the next request.
                    if(hijo.name.equals(ruTa)){
                        mItem=hijo;
                        mItemId=hijo.id;
                        refrescarpetaruta();
                        verificado=true;
                    }
                }

                // With no folder named like the route, the flow stops at this message and no
                // download starts.
                if(verificado!=true){
                    notificacion("Ruta no encontrada en OneDrive ",15);
                }



            }

            @Override
            public void failure(ClientException error) {
                super.failure(error);
                notificacion("No se pudo leer OneDrive: "+error.getMessage(),15);
            }
        };
    }

    /**
     * Second OneDrive request: it fetches the item in mItemId, the route folder found by
     * getItemCallback, with children expanded so leerdatosderuta can pick out admin.db and
     * pagos.db.
     */
    private void refrescarpetaruta() {
        // Clear current item
        mItem = null;

        //Load item
        final BaseApplication mApplication = (BaseApplication) getApplication();

        final IOneDriveClient oneDriveClient = mApplication.getOneDriveClient();

        final ICallback<Item> callback = leerdatosderuta(mApplication);

        // Both branches request getItems(mItemId) with the same expansion, so the branch only
        // changes which comment applies.
        if (mItemId.equals("root")) {

            // Load root
             oneDriveClient.getDrive().getItems(mItemId)
                    .buildRequest()
                    .expand(getExpansionOptions(oneDriveClient))
                    .get(callback);
        } else {

            // Load children or refresh item by item id
            oneDriveClient.getDrive().getItems(mItemId)
                    .buildRequest()
                    .expand(getExpansionOptions(oneDriveClient))
                    .get(callback);
        }
    }

    /**
     * Builds the callback that reads the route folder's listing. It holds on to the two database
     * files and starts the retrying download chain when both are present.
     */
    private ICallback<Item> leerdatosderuta(final BaseApplication mApplication) {

        // This message is shown when the callback is built, before the request is sent, so it
        // appears while the folder listing loads.
        notificacion("Buscando los datos en OneDrive",15);
        return new DefaultCallback<Item>(mApplication) {
            @Override
            public void success(final Item item) {

                mItem = item;

                try {

                    final String response = item.getRawObject().toString();
                    final JSONObject jsonObject = new JSONObject(response);
                    final String jsonNicelyFormatted = jsonObject.toString(3);
                } catch (final Exception ex) {
                    Log.e(getClass().getName(), "Unable to parse the response body to json");
                }
                // Every child on the current page is visited; mItem ends up holding the last one,
                // while admin and pagos keep only their exact name matches.
                for(Item hijo :item.children.getCurrentPage()){
                       mItem=hijo;

                      if(hijo.name.equals("admin.db")){
                         admin=hijo;
                       }else if(hijo.name.equals("pagos.db")){
                          pagos=hijo;
                      }
                }
                Log.e("TOTAL------> ",""+totalclientes);
                // admin and pagos are assigned only for children named exactly "admin.db" and
                // "pagos.db", and the download starts only when both are there.
                if(admin!=null && pagos!=null){
                    descargarvariosIntentos();
                }else{
                    // Empty route folder, or one without both copies: the copy and liquidation
                    // timestamps are still set to now, and inicio opens with whatever local data
                    // exists.
                    notificacion("No hay datos en OneDrive, la carpeta de la ruta esta vacia",15);
                    meTodo.mensajeToast(mApplication,"No hay datos para descargar!");
                    Intent i = new Intent(mApplication,inicio.class);
                    startActivity(i);
                    meTodo.setdbLocal(mApplication,"fechacopiaonedrive",meTodo.fechaActual());
                    meTodo.setdbLocal(mApplication,"horacopiaonedrive",meTodo.horaActual());
                    meTodo.setdbLocal(mApplication,"fechaliquidado",meTodo.fechaActual());
                    meTodo.setdbLocal(mApplication,"horaliquidado",meTodo.horaActual());
                    finish();
                }

            }

            @Override
            public void failure(ClientException error) {
                super.failure(error);
                notificacion("No se pudo leer OneDrive: "+error.getMessage(),15);
            }
        };
    }

    /**
     * Counts rows in the local clientes table. A zero count, or any exception (for example a
     * downloaded file that is not a readable database), yields 0, which the download steps treat
     * as a failed attempt.
     */
    private int totalClientes(){
        int total=0;
        try{
            baseDatos dbHelper = new baseDatos(this, "admin", null, 1);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // select * with getCount() pulls the whole result just to count it; only the number is
            // used.
            Cursor fila = db.rawQuery("select * from clientes ", null);
            total=fila.getCount();
            dbHelper.close();
            db.close();
            fila.close();
        }catch (Exception ex){

        }
        // Returns 0 when the try block failed before the count was read, the same as an empty
        // table.
        return total;
    }

    public String urlDelItem(Item item){
        final String downloadUrl = item.getRawObject().get("@content.downloadUrl").getAsString();
        Log.w("rulOneDrive",downloadUrl);
        return downloadUrl;
    }

    /**
     * Writes cuerpo plus a CRLF to <nombre>.txt in the app's private files. MODE_PRIVATE replaces
     * any previous contents; a failure only shows a toast.
     */
    private void guardaalgoTXTparaempezar(String nombre,String cuerpo){
        try
        {
            // openFileOutput resolves the name inside the app's own files directory, so the name
            // must not contain a path separator.
            OutputStreamWriter fout=
                    new OutputStreamWriter(
                            openFileOutput(nombre+".txt", Context.MODE_PRIVATE));

            fout.write(cuerpo+"\r\n");
            fout.close();
        }
        catch (Exception ex)
        {
            Toast.makeText(context,"No se pudo guardar el txt en meTodo",Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Attempts 1 and 2: streams the OneDrive admin.db over the local admin database file on a
     * background thread. On success it hands over to descargarPagosNativo on the UI thread.
     */
    private void descargarAdminNativo(final Item item){

        lblintentos.setText("Intentando "+intento+" de 4 Sistema descarga nativo");

        notificacion("Descargando clientes ",12);
        progresodescarga.setVisibility(View.VISIBLE);
        progresodescarga.setProgress(0);

        // Network I/O must stay off the main thread on Android; every view update from this thread
        // goes through runOnUiThread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                OutputStream output = null;
                HttpURLConnection connection = null;
                InputStream input = null;

                    try {
                        URL url = new URL(urlDelItem(item));
                        connection = (HttpURLConnection) url.openConnection();
                        connection.connect();

                        // A non-200 answer shows an alert and ends the thread before pagos is
                        // attempted. intento is not advanced on this path, and the chain continues
                        // only if started again.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {

                            runOnUiThread(new Runnable() {
                                public void run() {
                                   meTodo.mensajeAlerta(context,"Fallo","El servidor de Onedrive no respondio");
                                }
                            });

                            return;
                        }

                        input = connection.getInputStream();
                        // getDatabasePath("admin") is the same file the baseDatos helper opens by
                        // name, so the download replaces the local admin database in place.
                        output = new FileOutputStream(getDatabasePath("admin"));

                        byte data[] = new byte[1024];
                        int count;

                        // read() returns -1 only at end of stream. Each chunk holds at most 1024
                        // bytes and is written before the next read.
                        while ((count = input.read(data)) != -1) {

                            output.write(data, 0, count);
                            // count is copied into a final local because the Runnable runs later
                            // on the UI thread. The label shows the size of the latest chunk, not
                            // a running total.
                            final int finalCount = count;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    lblbytesdescargados.setText("admin.db (descargados) "+finalCount+" bytes");
                                    progreso.setProgress( finalCount);

                                }
                            });

                        }
                    } catch (MalformedURLException e) {
                        consola("error 1 " + e.toString());
                        falloDescarga(e.toString());
                        return;
                    } catch (IOException ex) {
                        consola("error 2 "+ex.toString());
                        falloDescarga(ex.toString());
                        return;
                    }finally{
                        try {
                            if (connection != null)
                                connection.disconnect();
                            if (input != null)
                                input.close();
                            if (output != null)
                                output.close();

                        } catch (IOException ex) {

                            consola("error 3 "+ex.toString());
                        }
                    }

                // Reached only when the try block ended without an exception or early return,
                // after finally has closed the output file.
                runOnUiThread(new Runnable() {
                    public void run() {
                        descargarPagosNativo(pagos);
                    }
                });



            }
        });

        t.start();
    }

    /**
     * Second half of a native attempt: copies pagos.db over the local pagos database, then checks
     * the new admin copy. The result decides between opening inicio and starting the next attempt.
     */
    private void descargarPagosNativo(final Item item){

        lblintentos.setText("Intentando "+intento+" de 4 Sistema descarga nativo");
        notificacion("Descargando pagos ",12);
        progresodescarga.setProgress(0);

        Thread t = new Thread(new Runnable() {


            @Override
            public void run() {

                OutputStream output = null;
                HttpURLConnection connection = null;
                InputStream input = null;

                try {
                    URL url = new URL(urlDelItem(item));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // Unlike the admin step, a non-200 answer here ends the thread silently: no
                    // message, no retry and no intento change.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return;
                    }

                    input = connection.getInputStream();

                    // Targets the pagos database file that basePagos opens by name, replacing it
                    // in place.
                    output = new FileOutputStream(getDatabasePath("pagos"));
                    byte data[] = new byte[1024];
                    int count;
                     while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                        final int finalCount = count;

                        runOnUiThread(new Runnable() {
                            public void run() {
                                lblbytesdescargados.setText("pagos.db (descargados) "+finalCount+" bytes");
                                progreso.setProgress(finalCount);


                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    falloDescarga(e.toString());
                    return;
                } catch (IOException ex) {
                    falloDescarga(ex.toString());
                    return;
                } finally {
                    try {
                        if (connection != null)
                            connection.disconnect();
                        if (input != null)
                            input.close();
                        if (output != null)
                            output.close();

                    } catch (IOException ex) {
                    }
                }

               // The check runs on the UI thread, after finally has closed the file, because
               // totalClientes opens the admin database just written.
               runOnUiThread(new Runnable() {
                    public void run() {


                        consola(" intento nativo "+intento);

                        // Worked case: a complete copy with 120 clients gives x = 120 and opens
                        // inicio. A zero-byte or unreadable admin file gives 0 and triggers the
                        // next attempt.
                        int x = totalClientes();

                        // The copy and liquidation date/time stamps are written only when the
                        // copied admin database contains at least one client.
                        if(x>0){

                            meTodo.setdbLocal(context,"fechacopiaonedrive",meTodo.fechaActual());
                            meTodo.setdbLocal(context,"horacopiaonedrive",meTodo.horaActual());
                            meTodo.setdbLocal(context,"fechaliquidado",meTodo.fechaActual());
                            meTodo.setdbLocal(context,"horaliquidado",meTodo.horaActual());

                            Intent i = new Intent(context,inicio.class);
                            startActivity(i);
                        }else{
                            // Incrementing before the call moves the chain from 1 to 2 (native
                            // again) or from 2 to 3 (Ion). From 4 it reaches 5, which
                            // descargarvariosIntentos answers with the give-up message.
                            intento++;
                            descargarvariosIntentos();
                        }

                    }
                });


            }
        });

        t.start();



    }

    /**
     * Attempts 3 and 4: downloads admin.db with Ion straight into the local admin database file,
     * with Ion driving the progress bar. Completion always moves on to pagos.
     */
    private void descargarAdminApi(Item item){

        lblintentos.setText("Intentando "+intento+" de 4 Sistema descarga alternativo");

        notificacion("Descargando clientes ",12);

        progresodescarga.setProgress(0);

        String url= urlDelItem(item);

        File root = Environment.getDataDirectory();
        File ozfile = new File(root, "/data/data/colombia.ancorp.prestacop/databases/admin");



        // Ion runs the request off the UI thread. The progress bar and callbacks below receive
        // downloaded and total byte counts for the whole file, not per chunk.
        Ion.with(context)
                .load(url)
                .progressBar(progresodescarga)
                .progress(new ProgressCallback(){

                    @Override
                    public void onProgress(long downloaded, long total) {
                        consola("desc "+downloaded+" / "+total);
                        lblbytesdescargados.setText("admin.db (descargados) "+downloaded+" / "+total+" bytes");
                        progresodescarga.setProgress(Integer.parseInt(String.valueOf(downloaded)));
                    }
                })
                .write(getDatabasePath("admin"))
                .setCallback(new FutureCallback<File>() {
                    // The exception argument is not inspected here. Whether the attempt counts as
                    // a success is decided after pagos, by counting clients in the admin copy.
                    @Override
                    public void onCompleted(Exception e, File file) {
                        descargarPagosApi(pagos);

                    }
                });

    }

    /**
     * Ion counterpart of descargarPagosNativo: writes pagos.db over the local pagos file, then
     * applies the same client-count check as the native path.
     */
    private void descargarPagosApi(Item item) {

        lblintentos.setText("Intentando "+intento+" de 4 Sistema descarga alternativo");

        notificacion("Descargando pagos ",12);
        progresodescarga.setProgress(0);
         String url= urlDelItem(item);

        File root = Environment.getDataDirectory();
        File ozfile = new File(root, "/data/data/colombia.ancorp.prestacop/databases/pagos");

        Ion.with(context)
                .load(url)
                .progressBar(progresodescarga)
                .progress(new ProgressCallback(){

                    @Override
                    public void onProgress(long downloaded, long total) {
                        consola("desc "+downloaded+" / "+total);
                        lblbytesdescargados.setText("pagos.db (descargados) "+downloaded+" / "+total+" bytes");
                        progresodescarga.setProgress(Integer.parseInt(String.valueOf(downloaded)));
                    }
                })
                .write(getDatabasePath("pagos"))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {

                        consola(" intento alternativo "+intento);

                        // Same rule as the native path: at least one client means success, and 0
                        // advances intento and calls descargarvariosIntentos again.
                        int x = totalClientes();

                        if(x>0){

                            meTodo.setdbLocal(context,"fechacopiaonedrive",meTodo.fechaActual());
                            meTodo.setdbLocal(context,"horacopiaonedrive",meTodo.horaActual());
                            meTodo.setdbLocal(context,"fechaliquidado",meTodo.fechaActual());
                            meTodo.setdbLocal(context,"horaliquidado",meTodo.horaActual());
                            Intent i = new Intent(context,inicio.class);
                            startActivity(i);
                        }else{
                            intento++;
                            descargarvariosIntentos();
                        }


                    }
                });
    }

    // intentos 1 y 2 con descarga nativa, 3 y 4 con Ion
    private void descargarvariosIntentos() {

        consola("intentando... "+intento);

            // Each case starts only the admin download; the pagos step and the success check chain
            // from it, so one call here runs one full attempt.
            switch (intento) {
                case 1:
                    descargarAdminNativo(admin);
                    break;
                case 2:
                    descargarAdminNativo(admin);
                    break;

                case 3:
                    descargarAdminApi(admin);
                    break;

                case 4:
                    descargarAdminApi(admin);
                    break;

                // Worked case: intento 5 after four failed attempts. It is reset to 1, so a later
                // call starts the sequence again, and the user is asked to try another phone.
                default:
                    intento=1;
                    notificacion("No se pudo descargar nada, pruebe a usar otro telefono.",12);
                    lblintentos.setText("Intentado 4 de 4 intentos, Sistemas usado 2 (nativo y alternativo).");
            }

    }

    /**
     * Reads the user's whole node in one call and builds the listaruta/listacobrador strings from
     * usuarios/<uid>/rutas. It does not set an adapter on listaRutas.
     */
    private void cargarRutas2(){

        listacobrador=new ArrayList<String>();

        progreso.setVisibility(View.VISIBLE);
        lblnotificaciones.setVisibility(View.VISIBLE);
        notificacion("Buscando rutas ...", Color.rgb(93,109,126));
        // The reference points at the user node itself, so both the rutas children and
        // saldo/licencia are read from it.
        final DatabaseReference dbbsucar= FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser);

        dbbsucar.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                progreso.setVisibility(View.INVISIBLE);
                if(dataSnapshot.child("rutas").getChildrenCount()>0){
                    notificacion("", Color.rgb(93,109,126));

                    // The licence value read here does not change what happens next; the route
                    // strings are built in either case.
                    dbbsucar.child("saldo").child("licencia").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshotLicencia) {
                            if(snapshotLicencia.exists()){
                                String licenciaServidor = snapshotLicencia.getValue().toString();
                                if( licenciaServidor.equals("3")){

                                }
                            }

                            listaRutas.setVisibility(View.VISIBLE);
                            // The rutas child count was checked above, so the do-while can call
                            // next() before hasNext().
                            Iterator<DataSnapshot> i = dataSnapshot.child("rutas").getChildren().iterator();


                                try{
                                    listaruta=new ArrayList<String>();
                                    listacobrador=new ArrayList<String>();

                                    do{
                                        DataSnapshot snapshotHijo = (DataSnapshot)i.next();
                                        try{
                                            String nombre = snapshotHijo.getKey();

                                            try{
                                                String cobrador = snapshotHijo.child("cobrador").getValue().toString();
                                            }catch (Exception ex){

                                            }
                                            // The cobrador kept is the one under datos/cobrador. A
                                            // route without it throws, shows the toast and is left
                                            // out of both lists, which stay the same length.
                                            String cobrador = snapshotHijo.child("datos").child("cobrador").getValue().toString();

                                            // Both lists get exactly one entry per route that did
                                            // not throw.
                                            listaruta.add("Ruta: " + nombre);
                                            listacobrador.add("Cobrador: " + cobrador);

                                        }catch(Exception ex){

                                            Log.e(LOGTAG,ex.toString());

                                            meTodo.mensajeToast(context,"Hubo un fallo pero lo solucionamos vuelva y recargue las rutas "+ex.toString());
                                        }

                                    }while(i.hasNext());



                                }catch (Exception e){
                                    meTodo.mensajeToast(context,"Algo fallo al buscar rutas en los servidores de PrestaCOP");

                                }



                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            meTodo.mensajeToast(context,"Error en la base de datos");
                        }
                    });

                }else{

                    Intent i = new Intent(context,registrarRuta.class);
                    startActivity(i);

                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                meTodo.mensajeToast(context,"Error en la base de datos 2 "+databaseError.toString());
            }
        });



    }

    /**
     * Sends a request to create a folder with the fixed name under the OneDrive root. The callback
     * does nothing on success and keeps DefaultCallback's handling on failure.
     */
    private void createFolder() {

        final DefaultCallback<Item> callback = new DefaultCallback<Item>(this) {
            @Override
            public void success(final Item item) {
            }

            @Override
            public void failure(final ClientException ex) {
                super.failure(ex);

            }
        };

        // Setting the folder facet on a new Item is what makes OneDrive create a folder instead of
        // a file.
        final Item folder = new Item();

        folder.name = "PrestaCOP";
        folder.folder = new Folder();

        final BaseApplication mApplication = (BaseApplication) getApplication();

        mApplication.getOneDriveClient()
                .getDrive()
                .getItems("root")
                .getChildren()
                .buildRequest()
                .create(folder, callback);
    }

    /**
     * Downloads one client's file from OneDrive into the app's private files under the name
     * cedula, on a background thread. The progress bar and totaldescargados advance only after a
     * completed download.
     */
    private void descargarpagos(final Item item , final String cedula){


        Thread t = new Thread(new Runnable() {


            @Override
            public void run() {

                OutputStream output = null;
                HttpURLConnection connection = null;
                InputStream input = null;

                try {
                    URL url = new URL(urlDelItem(item));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return;
                    }

                    input = connection.getInputStream();
                    // getFileStreamPath gives the file's path in the app's private files
                    // directory; cedula is used as the whole file name, extension included.
                    String file=getFileStreamPath(cedula).getPath();
                    output = new FileOutputStream(file);

                    byte data[] = new byte[1024];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            notificacion("Descargado "+nombreClienteOneDrive(cedula),10);
                        }
                    });

                    Log.w("descargado----> ",cedula);

                } catch (MalformedURLException e) {
                    Log.e("ERROR------> ",cedula);
                    return;
                } catch (IOException ex) {
                    Log.e("ERROR------> ",cedula);
                    return;
                } finally {
                    try {
                        if (connection != null)
                            connection.disconnect();
                        if (input != null)
                            input.close();
                        if (output != null)
                            output.close();
                    } catch (IOException ex) {
                        Log.e("ERROR------> ",cedula);
                    }
                }


                // Posting to the progress bar's view runs the increment on the UI thread, like the
                // runOnUiThread block below.
                progresodescarga.post(new Runnable() {
                    public void run() {
                        progresodescarga.incrementProgressBy(1);
                    }
                });

                // totaldescargados is changed only on the UI thread, so concurrent download
                // threads do not race on it. inicio opens when the count reaches totalclientes
                // exactly.
                runOnUiThread(new Runnable() {
                    public void run() {
                        totaldescargados++;
                        if(totaldescargados== totalclientes){

                            notificacion("Descarga exitosa!",15);
                            Intent i = new Intent(context,inicio.class);
                            startActivity(i);
                            finish();


                        }
                    }
                });

            }
        });

        t.start();

    }

    /**
     * Returns the name of the client whose file is named archivo, or "ninguno" when there is no
     * match.
     */
    private String nombreClienteOneDrive(String archivo){

        String nombre="ninguno";
        try{
           // Cuts the last four characters to get the cedula; for example "12345.txt" gives
           // "12345". A name shorter than four characters throws, and the catch returns "ninguno".
           String cedula = archivo.substring(0, archivo.length() - 4);
            baseDatos dbHelper = new baseDatos(context, "admin", null, 1);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            Cursor fila = db.rawQuery(
                    "select * from clientes where cedula=?", new String[]{cedula});
            if (fila.moveToFirst()){
                nombre=fila.getString(1);
            }
            db.close();
            fila.close();

        }catch (Exception ex){

            Log.e(LOGTAG,"Al sacar nombre"+ex.toString());
        }

        return nombre;
    }

    /**
     * Compares the phone id stored for the route with this phone's id before offering the download
     * dialog. When the ids differ, the user must confirm first.
     */
    private void verIdTelefono(){

        // Path usuarios/<uid>/rutas/<ruta>/datos/idtelefono; descargarCaja writes this phone's id
        // there after a Firebase download.
        final DatabaseReference dbbsucar= FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("rutas").child(ruTa).child("datos").child("idtelefono");

        dbbsucar.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()){
                    String idtemp=dataSnapshot.getValue(String.class);
                    // A route with no stored id, or with this phone's id, goes straight to the
                    // dialog; only a different id shows the warning.
                    if(idtemp.equals(meTodo.idTelefono(context))){
                        mensajeDescargarFirebase_OneDrive();
                    }else{
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setTitle("PRESTAR ATENCION")
                                .setMessage("Si descarga la ruta de este telefono se desactivara en el otro telefono")
                                .setCancelable(false)
                                .setPositiveButton("DESCARGAR", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mensajeDescargarFirebase_OneDrive();
                                    }
                                })

                                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Cancelling reloads the route list from Firebase.
                                        cargarRutas();
                                    }
                                }).create().show();
                    }
                }else{
                    mensajeDescargarFirebase_OneDrive();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Asks where to restore the route from. The positive button rebuilds local data from Firebase,
     * the neutral button takes the OneDrive path, and Cancel shows the list again.
     */
    private void mensajeDescargarFirebase_OneDrive(){

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Descargar de PrestaCOP?")
                .setMessage("Siempre debe descargar de OneDrive, use descargar de PrestaCOP en una emergencia. OneDrive es la copia 100% segura.")
                .setPositiveButton("DESCARGAR DE PRESTACOP", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // descargarTodo rebuilds the local tables from the Firebase records under
                        // rutas/<ruta>.
                        descargarTodo();
                    }
                })
                .setNeutralButton("DESCARGAR DE ONEDRIVE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // verificarOneDrive ends in navigateToRoot; estadoOneDrive is already true
                        // for licencia "3", so refresh() runs and opens the route's OneDrive
                        // folder.
                        verificarOneDrive();
                    }
                })
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Restores the list hidden when the route was clicked, so another route
                        // can be picked.
                        listaRutas.setVisibility(View.VISIBLE);
                    }
                }).create().show();
    }



    /**
     * Rebuilds the local admin and pagos data from usuarios/<uid>/rutas/<ruta>/clientes, one row
     * per client and one table per client for payments. It then starts the reads for groups, cash,
     * SMS/contract settings, expenses and balances.
     */
    private void descargarTodo(){

        // The dialog is cancelable by the user; otherwise it stays until the client loop and
        // follow-up calls finish, when pDialog.cancel() closes it.
        final ProgressDialog pDialog = new ProgressDialog(selecionarRuta.this);

        pDialog.setMessage("Descargando clientes...");
        pDialog.setCancelable(true);
        pDialog.create();
        pDialog.show();

        final DatabaseReference dbbuscar= FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser);
        dbbuscar.child("rutas").child(ruTa).child("clientes").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot dataSnapshot) {

                // The local totalclientes hides the field of the same name, so this count does not
                // affect descargarpagos.
                long totalclientes=dataSnapshot.getChildrenCount();

                if (dataSnapshot.exists()) {

                    // Runs before any insert, so the rows written below go into the databases as
                    // they stand after meTodo.eliminarDBs.
                    meTodo.eliminarDBs(context);
                    Iterator<DataSnapshot> i = dataSnapshot.getChildren().iterator();

                    baseDatos dbHelper = new baseDatos(getApplicationContext(), "admin", null, 1);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    do {

                        // exists() was checked, so the clientes node has at least one child and
                        // next() is safe on the first pass.
                        DataSnapshot snapshotHijo = i.next();

                        // Every field read with getValue().toString() is required: a missing one
                        // throws on null. The catch skips that client with a toast and an error
                        // report, and the loop goes on.
                        try {
                           Log.w("-----descargando--->",snapshotHijo.getKey());
                            String alarma = snapshotHijo.child("alarma").getValue().toString();
                            String calificacion = snapshotHijo.child("calificacion").getValue().toString();
                            String cantidadprestamo = snapshotHijo.child("cantidadprestamos").getValue().toString();
                            String cedula = snapshotHijo.child("cedula").getValue().toString();
                            String cota = snapshotHijo.child("cota").getValue().toString();
                            String dato1 = snapshotHijo.child("dato1").getValue().toString();
                            String dato2 = snapshotHijo.child("dato2").getValue().toString();
                            String dato3 = snapshotHijo.child("dato3").getValue().toString();
                            String diapago = snapshotHijo.child("diapago").getValue().toString();
                            String direccion = snapshotHijo.child("direccion").getValue().toString();
                            String fecha = snapshotHijo.child("fecha").getValue().toString();
                            String grupo;
                            // A client without grupo is stored locally as "Principal". The same
                            // value is written back under usuarios/<uid>/clientes/<cedula>, the
                            // path dbbuscar builds here.
                            try{
                                grupo = snapshotHijo.child("grupo").getValue().toString();
                            }catch (Exception ex){
                                grupo="Principal";
                                Map<String, Object> objneedUpdate = new HashMap<>();
                                objneedUpdate.put("grupo", "Principal");
                                dbbuscar.child("clientes").child(cedula).updateChildren(objneedUpdate);
                            }

                            String nombre = snapshotHijo.child("nombre").getValue().toString();
                            // getValue(String.class) returns null for a missing modalidad instead
                            // of throwing, so the client is still inserted with a null modalidad.
                            String modalidad = snapshotHijo.child("modalidad").getValue(String.class);
                            String observacion = snapshotHijo.child("observacion").getValue().toString();
                            String plazo = snapshotHijo.child("plazo").getValue().toString();
                            String porcentaje=snapshotHijo.child("interes").getValue().toString();
                            String reporte,posicion ;

                            try{
                                reporte = snapshotHijo.child("reporte").getValue().toString();

                            }catch(Exception ex){
                                reporte="0";
                                Map<String, Object> objneedUpdate = new HashMap<>();
                                objneedUpdate.put("reporte", "0");
                                dbbuscar.child("clientes").child(cedula).updateChildren(objneedUpdate);
                            }

                            posicion = snapshotHijo.child("posicion").getValue().toString();

                            String telefono = snapshotHijo.child("telefono").getValue().toString();
                            String saldo = snapshotHijo.child("saldo").getValue().toString();
                            // descontar_dias defaults to "0" and, unlike reporte, is not written
                            // back to Firebase when missing.
                            String descontar_dias="0";

                            try{
                                descontar_dias = snapshotHijo.child("descontar_dias").getValue().toString();
                            }catch(Exception ex){}

                            ContentValues nuevoRegistro = new ContentValues();
                            nuevoRegistro.put("alarma", alarma);
                            nuevoRegistro.put("calificacion", calificacion);
                            nuevoRegistro.put("cantidadprestamos", cantidadprestamo);
                            nuevoRegistro.put("cedula", cedula);
                            nuevoRegistro.put("cota", cota);

                            nuevoRegistro.put("dato1", dato1);
                            nuevoRegistro.put("dato2", dato2);
                            nuevoRegistro.put("dato3", dato3);
                            nuevoRegistro.put("diapago", diapago);
                            nuevoRegistro.put("direccion", direccion);
                            nuevoRegistro.put("fecha", fecha);
                            nuevoRegistro.put("grupo", grupo);
                            nuevoRegistro.put("nombre", nombre.toUpperCase());
                            nuevoRegistro.put("modalidad",modalidad);
                            nuevoRegistro.put("observacion", observacion);
                            nuevoRegistro.put("telefono", telefono);
                            nuevoRegistro.put("plazo", plazo);
                            nuevoRegistro.put("porcentaje",porcentaje);
                            nuevoRegistro.put("reporte",reporte);
                            nuevoRegistro.put("posicion",posicion);
                            nuevoRegistro.put("saldo", saldo);
                            // The collector comes from local storage, the value saved when the
                            // route was clicked, not from the client record.
                            nuevoRegistro.put("cobrador", meTodo.getdbLocal(context, "cobrador"));
                            nuevoRegistro.put("descontar_dias", descontar_dias);


                            db.insert("clientes", null, nuevoRegistro);

                            // meTodo.crearTablaPagos is called for the cedula before agregarPago
                            // inserts into that client's payments table.
                            meTodo.crearTablaPagos(context, cedula);

                            // Payments are read from the clientes child whose key equals the
                            // cedula field, so they are found only when the record's key matches
                            // its cedula.
                            Iterator<DataSnapshot> ii = dataSnapshot.child(cedula).child("pagos").getChildren().iterator();

                            if (ii.hasNext()) {
                                do {
                                    DataSnapshot snapshotpagos = ii.next();

                                    try{
                                        String identificador = snapshotpagos.getKey();
                                        String abono = snapshotpagos.child("abono").getValue(String.class);
                                        String fechas = snapshotpagos.child("fecha").getValue(String.class);
                                        String hora = snapshotpagos.child("hora").getValue(String.class);
                                        // abono, fecha and hora use getValue(String.class) and may
                                        // be null; saldo uses toString() and throws when missing,
                                        // which skips just this payment with a toast.
                                        String saldoo = snapshotpagos.child("saldo").getValue().toString();

                                        agregarPago(cedula, fechas, hora, abono, saldoo, identificador);

                                    }catch (Exception ex){
                                        meTodo.mensajeToast(context,"El cliente "+nombre+" tiene problema en el pago "+snapshotpagos.getKey());
                                    }

                                    boolean sigue = ii.hasNext();

                                    if (sigue == false) {
                                        break;
                                    }

                                } while (true);
                            }



                        } catch (Exception e) {

                            meTodo.mensajeToast(context,"Un cliente no se pudo descargar cedula "+snapshotHijo.getKey());
                            Log.e("-------> " + snapshotHijo.getKey(), "error al descargar cliente: " + snapshotHijo.getKey() + " error: " + e.toString());
                            meTodo.errorPrestaCOP(context,"selecionarRuta","descargarTodo","El cliente tiene problemas"+snapshotHijo.getKey());
                        }

                        // The loop stops on the first hasNext() that returns false, after the
                        // current client has been handled.
                        boolean sigue = i.hasNext();
                        if (sigue == false) {
                            break;
                        }

                    } while (true);

                    consola("Todos los clientes fueron descargados");

                     // Marks inforutas/<ruta>/datos/cambiosweb with "-" once every client has been
                     // handled.
                     dbbuscar.child("inforutas").child(ruTa).child("datos").child("cambiosweb").setValue("-");

                     // The following calls each start their own asynchronous Firebase read and
                     // return at once; their callbacks may finish in any order. descargarCaja's
                     // callback opens inicio and finishes the activity.
                     descargarGrupos();

                     descargarCaja();

                    descargarConfiguracionSMSycontratohtml();

                    descargarGastos();

                    leerAnioBalances();

                    // Publishes the route to inicio before the screen opens from descargarCaja.
                    inicio.ruta =ruTa;

                    meTodo.resumenDiaMixto(context,meTodo.tiempoActual(),"Descargo del servidor todo",0.0,ruTa, 0.0,"", 0.0);

                    meTodo.setdbLocal(context,"fechaliquidado",meTodo.fechaActual());
                    meTodo.setdbLocal(context,"horaliquidado",meTodo.horaActual());

                    // The admin database used by the client inserts is closed here. The follow-up
                    // callbacks open their own helpers.
                    db.close();
                    dbHelper.close();

                    pDialog.cancel();

                } else {

                    // With no clients on the server, only cash, groups and SMS/contract settings
                    // are fetched; descargarCaja still opens inicio.
                    descargarCaja();

                    descargarGrupos();

                    descargarConfiguracionSMSycontratohtml();

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    /**
     * Inserts one payment row into the table named "a" plus the cedula inside the pagos database.
     * A new helper is opened and closed for each payment.
     */
    private void agregarPago(String cedula,String fecha,String hora,String abono,String saldo,String identificador){

        // For example, cedula 12345 gives table a12345; the cedula text goes straight into the
        // table name.
        final String PRODUCT_TABLE_NAME = "a" + cedula;
        basePagos dbHelper2 = new basePagos(context,"pagos",null,1);

        SQLiteDatabase db2 = dbHelper2.getWritableDatabase();

        ContentValues nuevoRegistro2 = new ContentValues();
        nuevoRegistro2.put("fecha", fecha);
        nuevoRegistro2.put("abono", abono);
        nuevoRegistro2.put("saldo", saldo);
        nuevoRegistro2.put("hora",hora);
        nuevoRegistro2.put("identificador",identificador);
        nuevoRegistro2.put("dato1",0);
        nuevoRegistro2.put("dato2",0);
        nuevoRegistro2.put("dato3",0);

        db2.insert(PRODUCT_TABLE_NAME, null, nuevoRegistro2);

        // Both the helper and the database are closed after every single insert.
        dbHelper2.close();
        db2.close();

    }

    /**
     * Inserts each group into grupos with dato1 and dato2 set to 0. The caller starts
     * descargarCaja itself, with or without groups.
     */
    private void descargarGrupos(){


        // Groups are read from usuarios/<uid>/rutas/<ruta>/grupos.
        final DatabaseReference dbbuscar= FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser);

        dbbuscar.child("rutas").child(ruTa).child("grupos").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()){

                    consola("Descargando grupos");

                    Iterator<DataSnapshot> i = dataSnapshot.getChildren().iterator();
                    do{
                        DataSnapshot snapshotHijo = i.next();

                        String nombre = snapshotHijo.child("nombre").getValue().toString();
                        String color = snapshotHijo.child("color").getValue().toString();
                        String posicion = snapshotHijo.child("posicion").getValue().toString();

                        // A helper is opened and closed for each group. A group missing nombre,
                        // color or posicion throws out of this callback, which has no catch.
                        baseDatos dbHelper = new baseDatos(context, "admin", null, 1);
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        ContentValues nuevoRegistro = new ContentValues();
                        nuevoRegistro.put("nombre", nombre);
                        nuevoRegistro.put("posicion", posicion);
                        nuevoRegistro.put("color", color);
                        nuevoRegistro.put("dato1",0);
                        nuevoRegistro.put("dato2",0);
                        // the server's copy replaces a group of that name already on the phone (Principal)
                        db.delete("grupos", "nombre=?", new String[]{nombre});
                        db.insert("grupos", null, nuevoRegistro);
                        dbHelper.close();
                        db.close();

                    }while(i.hasNext());

                    meTodo.mensajeToast(context,"Grupos descargados ");


                }else{
                    consola("No hay grupos");


                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });


    }

    /**
     * Reads the route's caja node and writes one local caja row. It also stamps this phone's id on
     * the route and then opens inicio, also when the node is missing or a field fails.
     */
    private void descargarCaja(){

        final DatabaseReference dbbsucar= FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser);

        dbbsucar.child("rutas").child(ruTa).child("caja").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()){

                    try{
                        // caja, fecha, interes and multa are required: a missing one throws and
                        // jumps to the catch, which only opens inicio without writing the row.
                        String caja = dataSnapshot.child("caja").getValue().toString();
                        String fechacaja = dataSnapshot.child("fecha").getValue().toString();
                        String dato1 = dataSnapshot.child("interes").getValue().toString();
                        String dato2 = dataSnapshot.child("multa").getValue().toString();
                        String dato3;
                        // numerocotas and tipointeres are optional and default to "0".
                        try{
                            dato3= dataSnapshot.child("numerocotas").getValue().toString();

                        }catch (Exception ex){
                            dato3="0";
                        }

                        String tipointeres;
                        try{
                            tipointeres= dataSnapshot.child("tipointeres").getValue().toString();

                        }catch (Exception ex){
                            tipointeres="0";
                        }

                        baseDatos dbHelper = new baseDatos(context, "admin", null, 1);
                        SQLiteDatabase db = dbHelper.getWritableDatabase();

                        ContentValues nuevoRegistro = new ContentValues();
                        // The row is inserted with codigo "1"; the insert adds a row and does not
                        // update any existing one.
                        nuevoRegistro.put("codigo","1");
                        nuevoRegistro.put("entro", caja);
                        // The local columns hold values under other names: tipointeres goes to
                        // saldo, interes to dato1, multa to dato2 and numerocotas to dato3.
                        nuevoRegistro.put("saldo", tipointeres);
                        nuevoRegistro.put("dato1", dato1);
                        nuevoRegistro.put("dato2", dato2);
                        nuevoRegistro.put("dato3",dato3);
                        // The row's fecha is today's date; the server's fecha read above into
                        // fechacaja is not stored.
                        nuevoRegistro.put("fecha", meTodo.fechaActual());

                        db.insert("caja", null, nuevoRegistro);
                        db.close();

                        // These two writes go to usuarios/<uid>/rutas/<ruta>/datos, where the login
                        // reads the phone id.
                        dbbsucar.child("rutas").child(ruTa).child("datos").child("cambiosweb").setValue("-");

                        meTodo.mensajeToast(context,"Caja moficada "+caja);
                        notificacion("Descarga exitosa!", 15);

                        Map<String, Object> idtemp = new HashMap<>();
                        idtemp.put("idtelefono",meTodo.idTelefono(context));
                        dbbsucar.child("rutas").child(ruTa).child("datos").updateChildren(idtemp);


                        // In a full download this is the step that leaves the screen, whichever of
                        // the other reads are still pending.
                        Intent i = new Intent(context,inicio.class);
                        startActivity(i);
                        finish();

                    }catch (Exception ex){
                        // Even when the caja data is incomplete the user is taken to inicio,
                        // without the row and without the phone id update.
                        Intent i = new Intent(context,inicio.class);
                        startActivity(i);
                        finish();

                    }


                }else{
                    Intent i = new Intent(context,inicio.class);
                    startActivity(i);
                    finish();
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Copies SMS settings into datossms and, when contratohtml exists, the contract into datospdf,
     * both in the admin database.
     */
    private void descargarConfiguracionSMSycontratohtml(){
        // The reference is usuarios/<uid>/rutas/datos, so the settings are read from a fixed child
        // of rutas and not from the picked route.
        final DatabaseReference dbbsucar= FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("rutas").child("datos");

        dbbsucar.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    Log.w("--descr--","entro a leer sms");
                    baseDatos dbHelper = new baseDatos(context, "admin", null, 1);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                    try{
                        String diasatraso = dataSnapshot.child("diasatraso").getValue().toString();
                        String diasvencido = dataSnapshot.child("diasvencido").getValue().toString();
                        String diassemana = dataSnapshot.child("diassemana").getValue().toString();
                        String fecha1 = dataSnapshot.child("fecha").getValue().toString();
                        String mensaje = dataSnapshot.child("mensaje").getValue().toString();

                        ContentValues nuevoRegistro = new ContentValues();
                        nuevoRegistro.put("id","1");
                        nuevoRegistro.put("mensaje", mensaje);
                        nuevoRegistro.put("diasatraso",diasatraso);
                        nuevoRegistro.put("diasvencido", diasvencido);
                        // The server's diassemana value is stored in the local column diasemana.
                        nuevoRegistro.put("diasemana", diassemana);
                        nuevoRegistro.put("fecha", fecha1);
                        nuevoRegistro.put("dato1", "0");
                        nuevoRegistro.put("dato2", "0");

                        db.insert("datossms", null, nuevoRegistro);

                        // The inner try makes the contract optional: a missing contratohtml skips
                        // the datospdf row but keeps the SMS row and still closes the database.
                        try{


                                String contratohtml = dataSnapshot.child("contratohtml").getValue().toString();
                                String letracontrato=getResources().getString(R.string.letracontrato);

                                String contrato=meTodo.getdbLocal(context,"contrato");


                                // The contract text is the R.string.letracontrato resource unless
                                // the local flag contrato is "si"; in that case the locally saved
                                // letrascontrato is used.
                                if(contrato.equals("si")){
                                    letracontrato=meTodo.getdbLocal(context,"letrascontrato");
                                }

                                ContentValues nuevoRegistro1 = new ContentValues();
                                nuevoRegistro1.put("id","1");
                                nuevoRegistro1.put("html", contratohtml);
                                nuevoRegistro1.put("contrato", letracontrato);
                                nuevoRegistro1.put("fecha", meTodo.fechaActual());
                                db.insert("datospdf", null, nuevoRegistro1);

                        }catch (Exception ex){

                        }

                        dbHelper.close();
                        db.close();
                        Log.w("--descr--","registro sms");

                    }catch (Exception ex){
                        Log.w("--error--","al descargar sms "+ex.toString());
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    /**
     * Copies the route's expenses into the local gastos table, one row per child, with the
     * Firebase key kept in dato1.
     */
    private void descargarGastos(){

        final DatabaseReference dbbsucar= FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser);

        dbbsucar.child("rutas").child(ruTa).child("gastos").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshotg) {
                if (snapshotg.exists()) {
                    Iterator<DataSnapshot> ii = snapshotg.getChildren().iterator();

                    do {

                        DataSnapshot snapshotGasto = ii.next();

                        String fecha = snapshotGasto.child("fecha").getValue().toString();
                        String gasto = snapshotGasto.child("gasto").getValue().toString();
                        String valor = snapshotGasto.child("valor").getValue().toString();

                        baseDatos dbHelper = new baseDatos(context, "admin", null, 1);
                        SQLiteDatabase db = dbHelper.getWritableDatabase();

                        ContentValues nuevoRegistro = new ContentValues();
                        // A missing fecha, gasto or valor throws before this row is built; nothing
                        // catches it in this callback.
                        nuevoRegistro.put("articulo", gasto);
                        nuevoRegistro.put("valor", valor);
                        nuevoRegistro.put("fecha", fecha);
                        nuevoRegistro.put("cobrador", inicio.cobrador);
                        nuevoRegistro.put("dato1", snapshotGasto.getKey());
                        db.insert("gastos", null, nuevoRegistro);
                        db.close();

                        boolean sigue = ii.hasNext();

                        if (sigue == false) {
                            break;
                        }

                    } while (true);

                    // This write goes to usuarios/<uid>/datos/cambiosweb, since dbbsucar is the
                    // user node.
                    dbbsucar.child("datos").child("cambiosweb").setValue("-");

                    meTodo.mensajeToast(context,"Gastos modificados ");

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    /**
     * First step of the balance copy: collects the year keys under rutas/<ruta>/balance and passes
     * them to leerMesesbalances.
     */
    private void leerAnioBalances(){
        final List<String>listaanios= new ArrayList<>();
        final DatabaseReference dbbuscar= FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("rutas").child(ruTa).child("balance");
        dbbuscar.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    Iterator<DataSnapshot> i = dataSnapshot.getChildren().iterator();

                        do{
                            DataSnapshot snapshothijo = i.next();
                            listaanios.add(snapshothijo.getKey());

                        } while (i.hasNext());

                    // exists() guarantees at least one year key, so the list passed on is never
                    // empty from this call.
                    leerMesesbalances(listaanios);



                }else{

                    meTodo.mensajeToast(context,"No hay balances para descargar");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the month keys of one year and starts the month-by-month copy for that year.
     */
    private void leerMesesbalances(final List<String>listaanios){
        final DatabaseReference dbbuscar= FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("rutas").child(ruTa).child("balance");

        // Guards direct calls with an empty list; leerAnioBalances never passes one.
        if(listaanios.size()==0){
            return;
        }
        final List<String>listameses=new ArrayList<>();
        // Only the last year key is used, the last in the order Firebase returned the children.
        // Earlier years are not copied.
        final String anio=listaanios.get(listaanios.size() - 1);
        dbbuscar.child(anio).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    Iterator<DataSnapshot> i = dataSnapshot.getChildren().iterator();

                    do{
                        DataSnapshot snapshothijo = i.next();
                        listameses.add(snapshothijo.getKey());

                    } while (i.hasNext());

                    // The year key must be numeric because it is parsed to int; it is turned back
                    // into text when each month's path is built.
                    descargarUnoaUno(listameses,Integer.parseInt(anio),0);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * One step of a sequential walk over listameses: it starts the read for index siguiente, and
     * that read's callback calls back here with the next index. For example, three months run
     * indices 0, 1 and 2, and index 3 stops the walk.
     */
    private void descargarUnoaUno(final List<String>listameses,final int anioo,final int siguiente){

        if(listameses.size()>siguiente){
            String mes=listameses.get(siguiente);
            descargarMesBalances(listameses,mes,anioo,siguiente);
        }

    }

    /**
     * Copies one month's day entries into balancesrecogidos. It then calls descargarUnoaUno for
     * the next month, so only one month is read at a time.
     */
    private void descargarMesBalances(final List<String>listameses,String meses,final int anio,final int siguiente){

        String anioo=String.valueOf(anio);
        DatabaseReference dbbuscar= FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("rutas").child(ruTa).child("balance");

        dbbuscar.child(anioo).child(meses).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    Iterator<DataSnapshot> i = dataSnapshot.getChildren().iterator();

                    do{

                        DataSnapshot snapshothijo = i.next();

                        // An entry missing any of the eight fields is skipped by the empty catch;
                        // the rest of the month is still copied.
                        try{

                            String caja = snapshothijo.child("caja").getValue().toString();
                            String cobrado = snapshothijo.child("cobrado").getValue().toString();
                            String fecha = snapshothijo.child("fecha").getValue().toString();
                            String gastos = snapshothijo.child("gastos").getValue().toString();
                            String oculto = snapshothijo.child("oculto").getValue().toString();
                            String pagos = snapshothijo.child("pagos").getValue().toString();
                            String prestamos = snapshothijo.child("prestamos").getValue().toString();
                            String totalcalle = snapshothijo.child("totalcalle").getValue().toString();

                            baseDatos dbbalances = new baseDatos(context, "admin", null, 1);
                            SQLiteDatabase db = dbbalances.getWritableDatabase();

                            ContentValues cv=new ContentValues();
                            cv.put("fecha",fecha);
                            cv.put("cobrado",cobrado);
                            cv.put("totalcalle",totalcalle);
                            cv.put("prestamos",prestamos);
                            cv.put("gastos",gastos);
                            // caja is stored in the local column otro, pagos in dato1 and oculto
                            // in dato2.
                            cv.put("otro",caja);
                            cv.put("dato1", pagos);
                            cv.put("dato2",oculto);

                            db.insert("balancesrecogidos", null, cv);

                        }catch (Exception ex){}


                        boolean sigue = i.hasNext();

                        if (sigue == false) {
                            break;
                        }

                    } while (true);



                    // The next month is requested only when this month existed; a month that no
                    // longer exists ends the walk for the remaining months.
                    int sigiente = siguiente + 1;
                    descargarUnoaUno(listameses,anio,sigiente);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }



    /**
     * Updates or inserts the tablax row with codigo 1 so it holds nombre "pagos" and today's date.
     * Any exception is swallowed.
     */
    private void losSaldosDepagosYasonDouble(){

        try{
            baseDatos dbHelper = new baseDatos(context, "admin", null, 1);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            final int codigo_pagos=1;

            // If the row exists it is updated; if not, it is inserted with codigo 1, so the table
            // holds at most one row for this code.
            Cursor fila = db.rawQuery("select * from tablax where codigo=" + codigo_pagos, null);
            if (fila.moveToFirst()) {
                ContentValues pagos = new ContentValues();
                pagos.put("nombre", "pagos");
                pagos.put("fecha",meTodo.fechaActual());
                db.update("tablax", pagos, "codigo=" + codigo_pagos, null);

            }else{
                ContentValues pagos = new ContentValues();
                pagos.put("codigo", 1);
                pagos.put("nombre", "pagos");
                pagos.put("fecha",meTodo.fechaActual());
                db.insert("tablax", null, pagos);
            }

        }catch (Exception ex){

        }

    }


    /**
     * Chooses the expand string for OneDrive item requests from the signed-in account type.
     */
    private String getExpansionOptions(final IOneDriveClient oneDriveClient) {

        String expandOptions = EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS_LIMITED;

        // Only MicrosoftAccount gets thumbnails expanded inside children; every other type, and
        // the default branch, get the plain children expansion.
        switch (oneDriveClient.getAuthenticator().getAccountInfo().getAccountType()) {

            case MicrosoftAccount:

                expandOptions = EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS;
                break;

            default:
                expandOptions = EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS_LIMITED;
        }

        return expandOptions;
    }

    /** A native download that lost its connection says so instead of leaving the screen waiting. */
    private void falloDescarga(final String error){
        runOnUiThread(new Runnable() {
            public void run() {
                notificacion("No se pudo descargar, revise la conexion: "+error,15);
            }
        });
    }

    /**
     * Sets the status line's text and its text size, tamaño, in the TextView's default unit.
     * Errors such as a view that was not found are only logged.
     */
    private void notificacion(String mensaje,int tamaño){
        try{
            lblnotificaciones.setText(mensaje);
            lblnotificaciones.setTextSize(tamaño);
        }catch (Exception ex){
            Log.e(LOGTAG,"notificacion selecionar ruta "+ex.toString());
        }
    }

    /**
     * Warning-level debug log under one fixed tag, so these messages can be filtered together.
     */
    private void consola(String texto){
        Log.w("data--------->",texto);
    }

    /**
     * Required by GoogleApiClient.OnConnectionFailedListener; a failed connection takes no action
     * here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    //drive antiguo

    private void searchDrive(String RUTA) {

        // Google Drive search: finds a folder whose title contains RUTA and passes the first match
        // to buscardbencarpeta.
        notificacion("Buscando datos en " + ruTa, Color.rgb(93, 109, 126));
        // connect() returns before the connection is made; the query below goes through the same
        // apiClient.
        apiClient.connect();
        Query query = new Query.Builder()
                .addFilter(Filters.and(
                        Filters.contains(SearchableField.TITLE, RUTA)))
                .build();

        Drive.DriveApi.query(apiClient, query)
                .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(DriveApi.MetadataBufferResult result) {
                        if (result.getStatus().isSuccess()) {
                            // Only the first result of the metadata buffer is used, and the buffer
                            // is released after the next step has been started.
                            if (result.getMetadataBuffer().getCount() > 0) {
                                DriveId IdFolder = result.getMetadataBuffer().get(0).getDriveId();
                                Log.w(LOGTAG, "Ruta encontrada !");

                                buscardbencarpeta(IdFolder);

                                result.release();

                            } else {
                                Log.e(LOGTAG, "No se han encontrado la ruta!");

                            }
                        } else {
                            Log.e(LOGTAG, "Error al buscar en carpeta");
                        }
                    }
                });


    }

    /**
     * Searches the route folder for a child titled exactly admin.db. If there is none, the user
     * goes to inicio with a toast that no data is stored.
     */
    private void buscardbencarpeta(DriveId IdFolder) {

        notificacion("Buscando datos de " + ruTa, Color.rgb(93, 109, 126));

        DriveFolder folder = IdFolder.asDriveFolder();
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, "admin.db"))
                .build();
        folder.queryChildren(apiClient, query)
                .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(DriveApi.MetadataBufferResult result) {
                        if (result.getStatus().isSuccess()) {
                            if (result.getMetadataBuffer().getCount() > 0) {
                                Log.i(LOGTAG, "db encontrada!");

                                decargarDB(result.getMetadataBuffer().get(0).getDriveId());


                            } else {

                                // The activity finishes before the toast is shown; the toast uses
                                // context and is displayed anyway.
                                Intent i = new Intent(context,inicio.class);
                                startActivity(i);
                                finish();
                               meTodo.mensajeToast(context,"No hay datos almacenados");

                                Log.i(LOGTAG, "No se han encontrado ficheros!");
                            }
                        } else {
                            Log.e(LOGTAG, "Error al buscar en carpeta");
                        }
                    }
                });


    }

    /**
     * Opens the Drive file read-only and copies its contents over a fixed path for the admin
     * database under the data directory. It then starts the per-client pagos search.
     */
    private void decargarDB(DriveId dirver) {

        notificacion("Bajando  base de datos", Color.rgb(93, 109, 126));
        progresodescarga.setVisibility(View.VISIBLE);
        dirver.asDriveFile().open(apiClient, DriveFile.MODE_READ_ONLY, null)
                .setResultCallback(new ResultCallbacks<DriveApi.DriveContentsResult>() {
                    @Override
                    public void onSuccess(@NonNull DriveApi.DriveContentsResult result) {

                        if (!result.getStatus().isSuccess()) {

                            return;
                        }

                        // The file object built for external storage is not written to; only
                        // ozfile receives the data.
                        File root = Environment.getDataDirectory();
                        File ozfile = new File(root, "/data/colombia.ancorp.prestacop/databases/admin");
                        File file = new File(Environment.getExternalStorageDirectory(), "example.db");

                        InputStream dbInputStream = result.getDriveContents().getInputStream();

                        try {
                            Log.w(LOGTAG, "creo el archivo ");
                            OutputStream dbOutStream = new FileOutputStream(ozfile);


                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            Log.w(LOGTAG, "Empezo a leer ");

                            // The loop stops when read() returns 0 or -1; both streams are closed
                            // only on the success path.
                            while ((bytesRead = dbInputStream.read(buffer)) > 0) {

                                Log.w(LOGTAG, "empezo a escribir ");
                                dbOutStream.write(buffer, 0, bytesRead);
                            }

                            dbOutStream.close();
                            dbInputStream.close();

                            Log.w(LOGTAG, "Archivo descargdado ");
                            // Runs only after the admin copy is closed, because descargarPagos
                            // reads the client list from that database.
                            descargarPagos();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(@NonNull Status status) {

                    }
                });
    }

    /**
     * For every client in the new admin database, starts a Drive search for its payment file and
     * sets the progress bar's maximum to the client count.
     */
    private void descargarPagos() {

        notificacion("Descargando  pagos, espere esto puede tardar", Color.rgb(93, 109, 126));

        baseDatos dbHelperc = new baseDatos(this, "admin", null, 1);
        SQLiteDatabase dbc = dbHelperc.getWritableDatabase();

        // Only cedula, column index 2, is used from this query.
        Cursor fillac = dbc.rawQuery("select codigo,nombre,cedula  from clientes ", null);

        int tot = fillac.getCount();
        int aux = 0;

        progresodescarga.setProgress(0);
        // The maximum is the number of clients; each finished file adds 1 in
        // descargarPagos(DriveId, String).
        progresodescarga.setMax(tot);
        totaldescargados=0;
        if (fillac.moveToFirst()) {
            do {
                String cedula = fillac.getString(2);

                // Each search is asynchronous, so the loop only starts searches; the counters move
                // later in their callbacks.
                searchPago(cedula);
                Log.w(LOGTAG, "Fichero enviado " + cedula);
                aux++;

            } while (fillac.moveToNext());

            Toast.makeText(context, "Total clientes " + aux, Toast.LENGTH_SHORT).show();
        }


        fillac.close();
        dbc.close();
    }

    /**
     * Finds a Drive file whose title contains the cedula followed by ".txt" and downloads the
     * first match.
     */
    private void searchPago(final String cedula) {

        apiClient.connect();
        // Filters.contains matches substrings, so a cedula that appears inside another client's
        // file name can match that file.
        Query query = new Query.Builder()
                .addFilter(Filters.and(
                        Filters.contains(SearchableField.TITLE, cedula + ".txt")))
                .build();

        Drive.DriveApi.query(apiClient, query)
                .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(DriveApi.MetadataBufferResult result) {
                        if (result.getStatus().isSuccess()) {
                            if (result.getMetadataBuffer().getCount() > 0) {

                                Log.w(LOGTAG, "Pago encontrado !");
                                // totalclientes counts files found, and totaldescargados counts
                                // files opened, in the next method. The two are compared to decide
                                // completion.
                                totalclientes++;
                                idCarpeta = result.getMetadataBuffer().get(0).getDriveId();
                                descargarPagos(idCarpeta,cedula);

                                result.release();

                            } else {
                                Log.e(LOGTAG, "No se han encontrado pagos!");

                            }

                        } else {
                            Log.e(LOGTAG, "Error al buscar en carpeta");
                        }
                    }
                });


    }

    /**
     * Opens one payment file read-only and copies it into the app's files directory as <pago>.txt.
     * When the counters match, it opens inicio and finishes the activity.
     */
    private void descargarPagos(final DriveId dirver, final String pago) {

        dirver.asDriveFile().open(apiClient, DriveFile.MODE_READ_ONLY, null)
                .setResultCallback(new ResultCallbacks<DriveApi.DriveContentsResult>() {
                    @Override
                    public void onSuccess(@NonNull DriveApi.DriveContentsResult result) {

                        if (!result.getStatus().isSuccess()) {
                            return;
                        }
                        notificacion("Descargando "+nombreCliente(pago),Color.rgb(93,109,126));
                        // The counter moves as soon as the file opens, before its contents are
                        // copied.
                        totaldescargados++;

                        File root = Environment.getDataDirectory();
                        // The target is the app's files directory under the data directory, with
                        // the cedula plus ".txt" as the name.
                        String file="/data/colombia.ancorp.prestacop/files/"+pago+".txt";
                        File ozfile = new File(root,file);

                         InputStream dbInputStream = result.getDriveContents().getInputStream();

                        try {

                            OutputStream dbOutStream = new FileOutputStream(ozfile);


                            byte[] buffer = new byte[1024];
                            int bytesRead;

                            while ((bytesRead = dbInputStream.read(buffer)) > 0) {

                                dbOutStream.write(buffer, 0, bytesRead);
                            }

                            dbOutStream.close();
                            dbInputStream.close();

                            Log.w(LOGTAG, "Archivo descargdado " + totalclientes + " descardo " + totaldescargados);
                            progresodescarga.incrementProgressBy(1);

                            // For example, with 3 files found and 3 opened, the third copy ends
                            // the activity. A later search that finds another file would raise
                            // totalclientes again.
                            if (totalclientes == totaldescargados) {
                                notificacion("DESCARGA EXITOSA", Color.rgb(93, 109, 126));
                                Intent i = new Intent(context, inicio.class);
                                startActivity(i);
                                finish();


                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Status status) {

                    }

                });
    }

    /**
     * Reads a stored Google Drive folder id from the caja row with codigo 2, column index 7, and
     * decodes it. Returns null when that row does not exist.
     */
    private DriveId verIDCarpeta() {
        baseDatos dbHelper = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int codigo_pagos = 2;
        Cursor fila = db.rawQuery(
                "select * from caja where codigo=" + codigo_pagos, null);
        DriveId ids = null;

        if (fila.moveToFirst()) {
            // The text in that column must be a string produced by DriveId.encodeToString, or
            // decodeFromString cannot read it.
            String id = fila.getString(7);
            ids = DriveId.decodeFromString(id);

        }
        db.close();
        return ids;

    }

    /**
     * Returns column 1 of the clientes row with this cedula, or "ninguno" when there is none.
     * Unlike nombreClienteOneDrive, it expects the bare cedula and does not catch errors.
     */
    private String nombreCliente(String cedula) {

        baseDatos dbHelper = new baseDatos(context, "admin", null, 1);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor fila = db.rawQuery(
                "select * from clientes where cedula=?", new String[]{cedula});
        String nombre = "ninguno";

        if (fila.moveToFirst()) {
            nombre = fila.getString(1);
        }
        db.close();
        fila.close();
        return nombre;

    }


}
