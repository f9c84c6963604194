/*
 * Runs the screen where a signed-in user registers a collection route. On creation it shows the
 * form only once a OneDrive client exists, creating one through the application if needed.
 * Submitting validates the route and collector names and writes the route's data under the user's
 * Firebase node. After a successful write it creates a OneDrive folder named after the upper-cased
 * route, and only after that folder exists does it save route and collector locally and open
 * inicio. Licence "3" adds a confirmation dialog when the clear-database box is checked and also
 * writes a zeroed caja entry. Further helpers create a Google Drive folder and record its id in
 * the local "admin" database, and look up a OneDrive folder named "PrestaCOP".
 */
package colombia.ancorp.prestacop;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.BasedeDatos.baseDatos;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.Folder;
import com.onedrive.sdk.extensions.IItemCollectionPage;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity for route registration; the connection-failed callback it implements has an empty body,
 * so Google API connection failures produce no reaction here.
 */
public class registrarRuta extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    private TextView lblnotificaccion;
    private LinearLayout contendor;
    private CheckBox checkBoxelimpiradb;
    private Button btnregistrarruta;
    private EditText txtruta, txtcobrador;
    /**
     * idUser holds the Firebase uid set in onCreate; licencia is a copy of inicio.licencia taken
     * once at creation.
     */
    private String idUser, licencia;
    private FirebaseAuth mAuth;
    private Context context;
    private GoogleApiClient apiClient;
    private  LottieAnimationView progreso;
    private String LOGTAG="PrestaCOP-->";


    /**
     * OneDrive item id fetched by refresh; it starts as "root" and becomes the id of a child named
     * "PrestaCOP" when a refresh succeeds.
     */
    private String mItemId;
    private Item mItem;


    /**
     * Expand clauses for the OneDrive item request: personal accounts get thumbnails expanded
     * inside children, every other account type gets the plain form (see getExpansionOptions).
     */
    private static final String EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS = "children(expand=thumbnails),thumbnails";
    private static final String EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS_LIMITED = "children,thumbnails";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this has to precede
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_registrar_ruta);
        // The click handler checks this copied value, while the Firebase completion handler reads
        // inicio.licencia again at that later moment.
        licencia = inicio.licencia;
        BaseApplication instance = (BaseApplication) getApplication();
        instance.goToWifiSettingsIfDisconnected();
        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in Firebase user, since getCurrentUser() returns null when nobody is
        // signed in.
        idUser = mAuth.getCurrentUser().getUid();
        context = this;
        mItemId = "root";

        lblnotificaccion=(TextView)findViewById(R.id.lblnotifiaccionregistrarruta);
        contendor = (LinearLayout) findViewById(R.id.contendorregistraruta);
        checkBoxelimpiradb = (CheckBox) findViewById(R.id.chechkeliminardb);
        txtruta = (EditText) findViewById(R.id.txtnombrerutaregistrar);
        txtcobrador = (EditText) findViewById(R.id.txtnombrecobradorregistrar);
        btnregistrarruta = (Button) findViewById(R.id.btnregistrarruta);
        progreso = (LottieAnimationView) findViewById(R.id.animacion_progreso);


        btnregistrarruta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only licence "3" with the box checked goes through the confirmation dialog;
                // every other combination registers at once, and a checked box still deletes the
                // local databases after a successful write whatever the licence.
                if(licencia.equals("3")){
                    if (checkBoxelimpiradb.isChecked()) {
                        mensajeConfirmarRegistro();
                    } else {
                        registrarRuta();
                    }

                }else{
                    registrarRuta();
                }
            }
        });

        // The form container is made visible only by activarRegistro, which runs once a OneDrive
        // client is available.
        verificarOneDrive();

    }


    /**
     * Shows the spinner and a status text, then calls activarRegistro directly if the application
     * already holds a OneDrive client, or asks the application to create one with a callback that
     * calls activarRegistro on success.
     */
    private void verificarOneDrive() {
        progreso.setVisibility(View.VISIBLE);
        lblnotificaccion.setVisibility(View.VISIBLE);
        lblnotificaccion.setText("Validando la cuenta de OneDrive");
        final BaseApplication baseApplication = (BaseApplication) getApplication();
        // Only success is overridden; a failed client creation is left to DefaultCallback, so
        // activarRegistro is not called and the form stays unrevealed.
        DefaultCallback<Void> outerCallback = new DefaultCallback<Void>(context)  {
            @Override
            public void success(Void result) {
                activarRegistro();
            }


        };
        try {
            // Throws if no OneDrive client has been created yet
            baseApplication.getOneDriveClient();
            activarRegistro();
        } catch (UnsupportedOperationException e) {
            baseApplication.createOneDriveClient(this, outerCallback);

        }

    }

    /**
     * Ends the OneDrive check: clears the status text, hides the spinner and reveals the
     * registration form.
     */
    private void activarRegistro(){
        lblnotificaccion.setText("");
        progreso.setVisibility(View.INVISIBLE);
        contendor.setVisibility(View.VISIBLE);
    }



    /**
     * The positive button only starts registrarRuta; the databases are deleted later, after the
     * Firebase write succeeds and only if the box is still checked then.
     */
    private void mensajeConfirmarRegistro() {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("CONFIRMAR!");
        dialogo1.setMessage("Antes de registrar una nueva ruta suba la copia de la anterior si es que la hay, se limpiara el telefono para la nueva ruta. ");
        dialogo1.setIcon(R.drawable.eliminar);

        dialogo1.setPositiveButton("Limpiar y crear", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                registrarRuta();
            }
        });
        dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                dialogo1.dismiss();
            }
        });
        dialogo1.create().show();

    }


    /**
     * Checks run in order: non-empty uid, non-empty route, route over 2 characters, collector over
     * 2 characters. Route "" gives a toast, route "ab" (length 2) sets an error on the route
     * field, and route "Norte" with collector "Jo" sets an error on the collector field; nothing
     * is written until all pass.
     */
    private void registrarRuta() {

        try {
            progreso.setVisibility(View.VISIBLE);
            meTodo.cerrarTeclado(context, txtcobrador);

            String nombreruta = txtruta.getText().toString().trim();
            String cobrador = txtcobrador.getText().toString().trim();

            if (idUser.length() > 0) {
                if (nombreruta.length() > 0) {

                    if (nombreruta.length() > 2) {
                        if (cobrador.length() > 2) {

                            // The form stays hidden while the write is pending and reappears only
                            // on a failed write or through the catch block.
                            contendor.setVisibility(View.INVISIBLE);


                            // All route data lives under usuarios/<uid>, so users never share
                            // nodes.
                            final DatabaseReference dbregistrar = FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser);

                            // Every value is stored as text, including "false" for restriccion and
                            // sesion, so readers must compare strings rather than booleans.
                            Map<String, Object> datos = new HashMap<>();
                            datos.put("cambiosmovil", "-");
                            datos.put("cambiosweb", "-");
                            datos.put("cobrador", cobrador);
                            datos.put("restriccion", "false");
                            datos.put("sesion", "false");
                            datos.put("idtelefono", meTodo.idTelefono(context));
                            datos.put("liquidacion", "si");


                            // The key is upper-cased, so "Norte" and "NORTE" write the same node.
                            // setValue replaces the whole "datos" node. onComplete fires whether
                            // the write succeeded or failed; a failure shows the form again with
                            // the error, and the steps below run only after a success.
                            dbregistrar
                                    .child("inforutas").child(nombreruta.toUpperCase()).child("datos")
                                    .setValue(datos)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            progreso.setVisibility(View.INVISIBLE);
                                            if (!task.isSuccessful()) {
                                                contendor.setVisibility(View.VISIBLE);
                                                meTodo.mensajeAlerta(context, "Alerta", "No se pudo registrar la ruta " + task.getException());
                                                return;
                                            }
                                            // The folder request is asynchronous, so the deletion
                                            // and caja write below run before the OneDrive result
                                            // arrives.
                                            crearCarpetaRutaOnedrive(nombreruta.toUpperCase() );

                                            // The checkbox is read when the write completes, not
                                            // when the button was pressed.
                                            if (checkBoxelimpiradb.isChecked()) {
                                                eliminarDBs();
                                            }

                                           // updateChildren merges these keys into
                                           // usuarios/<uid>/rutas/<ROUTE>/caja and leaves other
                                           // children of that node untouched; its result is not
                                           // awaited or checked.
                                           if(inicio.licencia.equals("3")){
                                               HashMap<String,Object>registros=new HashMap<>();
                                               registros.put("caja","0");
                                               registros.put("fecha",meTodo.fechaActual());
                                               registros.put("interes","0");
                                               registros.put("multa","0");
                                               registros.put("tipointeres","0");
                                               registros.put("numerocotas","0");
                                               dbregistrar.child("rutas").child(nombreruta.toUpperCase()).child("caja").updateChildren(registros);

                                            }

                                        }
                                    });

                        } else {
                            txtcobrador.setError("Complete el nombre del cobrador");
                        }
                    } else {
                        txtruta.setError("Complete el nombre de la ruta");
                    }
                } else {
                    meTodo.mensajeToast(context,"No a escrito una ruta!");
                }

            } else {
                meTodo.mensajeToast(context,"Algo fallo vuelva a entrar");
            }


        } catch (Exception e) {
            progreso.setVisibility(View.INVISIBLE);
            contendor.setVisibility(View.VISIBLE);
            meTodo.mensajeAlerta(context, "Alerta", "No se pudo registrar la ruta " + e.getMessage());
        }
    }


    /**
     * Asks OneDrive to create a folder named nombreruta directly under the drive root; success
     * stores the route locally and moves to inicio, failure shows an alert.
     */
    private void crearCarpetaRutaOnedrive(final String nombreruta) {

        lblnotificaccion.setText("Registrando ruta en OneDrive");

        DefaultCallback<Item> itemCallback = new DefaultCallback<Item>(this) {
            @Override
            public void success(Item item) {
                lblnotificaccion.setText("Registro exitoso");
                // The route and its collector are saved locally only after the folder exists.
                // finish() removes this screen, so Back from inicio does not return here.
                meTodo.setdbLocal(context,"ruta" ,nombreruta.toUpperCase());
                meTodo.setdbLocal(context,"cobrador" ,txtcobrador.getText().toString().trim());

                Intent i = new Intent(getApplicationContext(), inicio.class);
                startActivity(i);
                finish();


            }

            @Override
            public void failure(ClientException error) {
                // After a failure the Firebase route node written earlier stays in place and
                // nothing is saved locally.
                super.failure(error);
                meTodo.mensajeAlerta(context,"No se pudo crear la ruta", "Es probable que aya mala conexion o ya hay una ruta registrada con ese nombre");

            }
        };



        Item newFolder = new Item();
        newFolder.name = nombreruta;
        // Setting the Folder facet is what makes the created item a folder rather than a file.
        newFolder.folder = new Folder();

        // We aren't yet setting the @name.conflictBehavior property, so incoming conflicts will fail by default.

        final BaseApplication baseApplication = (BaseApplication) getApplication();
        IOneDriveClient oneDriveClient = baseApplication.getOneDriveClient();
        // The parent is always "root", not mItemId, so the route folder never goes inside the
        // "PrestaCOP" folder found by refresh.
        oneDriveClient.getDrive().getItems("root").getChildren()
                .buildRequest()
                .create(newFolder, itemCallback);

    }


    /**
     * Deletes the local "admin" and "pagos" databases by name, clearing the phone's data for the
     * new route.
     */
    private void eliminarDBs() {
        context.deleteDatabase("admin");
        context.deleteDatabase("pagos");
    }


    /**
     * Creates a Google Drive folder at the root through apiClient; on success the folder's
     * DriveId, with the current route and collector texts, is stored in the admin caja row with
     * codigo 2, inserting or updating as needed.
     */
    private void crearCarpetaEnDrive(String nombreCarpeta) {
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(nombreCarpeta).build();
        Drive.DriveApi.getRootFolder(apiClient).createFolder(apiClient, changeSet).setResultCallback(new ResultCallback<DriveFolder.DriveFolderResult>() {
            @Override
            public void onResult(@NonNull DriveFolder.DriveFolderResult result) {
                // A failed creation is only logged: the spinner is left as it is and nothing is
                // stored.
                if (result.getStatus().isSuccess()){

                    String ruta =txtruta.getText().toString();
                    String cobrador =txtcobrador.getText().toString();

                    Log.w(LOGTAG,"Ruta creada id = "+result.getDriveFolder().getDriveId());
                    // Checking first keeps the codigo 2 record to one row: insert when none
                    // exists, otherwise update.
                    if(versiesPrimerRegistro()){
                        registrarIDsqlite(result.getDriveFolder().getDriveId()+"",ruta,cobrador);
                    }else{
                        registrarIDsqliteActualizar(result.getDriveFolder().getDriveId()+"",ruta,cobrador);
                    }
                    progreso.setVisibility(View.INVISIBLE);

                }else{
                    Log.w(LOGTAG,"Error al crear carpeta");
                }
            }
        });

    }


    /**
     * Inserts the codigo 2 row with dato1 = route, dato2 = collector, dato3 = Drive folder id and
     * fecha = current date.
     */
    private void registrarIDsqlite(String id,String ruta,String cobrador) {
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase db = admin.getWritableDatabase();

        ContentValues registro = new ContentValues();
        registro.put("codigo", 2);
        registro.put("dato1", ruta);
        registro.put("dato2", cobrador);
        registro.put("dato3", id);
        registro.put("fecha", meTodo.fechaActual());

        db.insert("caja", null, registro);

        db.close();

    }

    /**
     * Overwrites route, collector, folder id and date on the codigo 2 row; with a "codigo=2"
     * filter every matching row is updated.
     */
    private void registrarIDsqliteActualizar(String id,String ruta,String cobrador) {
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase db = admin.getWritableDatabase();


                ContentValues registro = new ContentValues();
                registro.put("dato1", ruta);
                registro.put("dato2", cobrador);
                registro.put("dato3", id);
                registro.put("fecha", meTodo.fechaActual());


                db.update("caja",registro,"codigo="+2, null);

        db.close();

    }


    /**
     * Returns true when the caja table has no row with codigo 2, meaning the folder record must be
     * inserted rather than updated.
     */
    private boolean versiesPrimerRegistro() {
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase db = admin.getWritableDatabase();
        boolean primerRegistro = false;

        Cursor fila = db.rawQuery("select * from caja" + " where codigo=2 " , null);
        if (!fila.moveToFirst()) {
            primerRegistro = true;
        }
        db.close();
        return primerRegistro;
    }


    /**
     * Clears the cached item, then fetches item mItemId with children expanded according to the
     * account type; the callback stores the result.
     */
    private void refresh() {
        mItem = null;



        final BaseApplication baseApplication = (BaseApplication) getApplication();
        final IOneDriveClient oneDriveClient = baseApplication.getOneDriveClient();

        final ICallback<Item> callback = getItemCallback(baseApplication);
        oneDriveClient.getDrive().getItems(mItemId).buildRequest()
                .expand(getExpansionOptions(oneDriveClient))
                .get(callback);
    }


    /**
     * On success the callback keeps the item and scans its children for "PrestaCOP". The JSON
     * formatting only tests that the raw body parses; a parse error is logged and the scan still
     * runs.
     */
    private ICallback<Item> getItemCallback(final BaseApplication baseApplication) {

        return new DefaultCallback<Item>(baseApplication) {
            @Override
            public void success(final Item item) {
                mItem = item;
                try {
                    final String prettyJson = item.getRawObject().toString();
                    new JSONObject(prettyJson).toString(3);

                } catch (Exception e) {
                    Log.e(getClass().getName(), "Unable to parse the response body to json");
                }

                IItemCollectionPage children = item.children;

                // Remember the id of the "PrestaCOP" folder among the children
                for (Item child : children.getCurrentPage()) {
                    // Exact, case-sensitive match; only the current page of children is scanned,
                    // and when several children match, the last one wins.
                    if (child.name.equals("PrestaCOP")) {
                        mItemId = child.id;

                    }
                }


            }

            // An empty failure handler leaves mItem null and mItemId unchanged after a failed
            // fetch.
            @Override
            public void failure(final ClientException error) {



            }
        };
    }

    private String getExpansionOptions(IOneDriveClient oneDriveClient) {
        // For example, a personal Microsoft account gets "children(expand=thumbnails),thumbnails",
        // while a business account, like any other type, falls through to "children,thumbnails".
        switch (oneDriveClient.getAuthenticator().getAccountInfo().getAccountType()) {
            case MicrosoftAccount:
                return EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS;
            case MicrosoftForBusinessAccount:
            default:
                return EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS_LIMITED;
        }
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Pops the framework fragment back stack when it holds entries; with none, Back closes this
     * screen as usual.
     */
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Defers to the superclass only; no state is refreshed on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Defers to the superclass only; nothing is saved or released on stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
}
