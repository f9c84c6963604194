/*
 * Backs up the local "admin" and "pagos" SQLite databases to a OneDrive folder named after the
 * route in inicio.ruta, and lists when the last OneDrive and local copies were made. On start it
 * makes sure a OneDrive client exists, loads the drive root with its children and looks for the
 * route folder; a missing folder is created and the root is loaded again. Pressing upload deletes
 * the found folder, recreates it, sets estado to 10 and reloads the root, and the item callback
 * then starts the chained upload of admin.db followed by pagos.db. The fields mItem, mItemId and
 * estado carry this state between the asynchronous OneDrive callbacks.
 */
package colombia.ancorp.prestacop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.BasedeDatos.basePagos;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;
import com.onedrive.sdk.extensions.Folder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.options.Option;
import com.onedrive.sdk.options.QueryOption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class subirCopia extends AppCompatActivity {
    /**
     * Expansion used for Microsoft accounts: the root's children come back with their thumbnails
     * expanded inside each child.
     */
    private static final String EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS = "children(expand=thumbnails),thumbnails";
    /**
     * Expansion used for every other account type; it asks for children and thumbnails without
     * nesting the thumbnail expansion inside children.
     */
    private static final String EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS_LIMITED = "children,thumbnails";
    private TextView lblrutasubircopia,lblnotificaciones;
    /**
     * Item from the last root load; once the route folder is found it holds that folder, and
     * borrarcarpetaDeRUTA deletes whatever it holds. refresh sets it to null while a load is in
     * flight.
     */
    private Item mItem;
    /**
     * Id of the OneDrive folder that uploads go into; it starts as "root" and is replaced by the
     * route folder's id when getItemCallback finds that folder.
     */
    private String mItemId;
    private Button btnsubircopia,btnrevalidarOneDrive;
    private ProgressBar progreso;
    private Context context;
    private String ruta;
    /**
     * Backing list for the history ListView; ultimacopia clears and refills it with exactly two
     * lines.
     */
    private List<String> listacopias = new ArrayList<>();
    private ListView mLista;
    /**
     * Number of text-file uploads in subirpagostxt that have succeeded.
     */
    private int progres = 0;
    /**
     * Upload state flag: 10 means the folder was just recreated and the next root load that finds
     * it must start the database upload; subirPagos resets it to 0 once pagos.db is stored.
     */
    private int estado = 0;
    /**
     * Number of text-file uploads started by subirpagostxt; the batch counts as done when progres
     * catches up to it.
     */
    private int progresocarga = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so the no-title and fullscreen
        // flags are applied ahead of inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_subir_copia);
        BaseApplication baseApplication = (BaseApplication) getApplication();
        baseApplication.goToWifiSettingsIfDisconnected();

        // Default target until the route folder is located; uploads address children of this id.
        mItemId = "root";
        /** Obtengo la ruta que se cargo en el inicio y lo almaceno */
        ruta = inicio.ruta;

        context = this;
        // Records today's date as the user's last connection in Firebase before any OneDrive work
        // begins.
        ultimaconexion();
        progreso = (ProgressBar) findViewById(R.id.progresosubircopia);
        btnsubircopia = (Button) findViewById(R.id.btnsubircopia);
        lblrutasubircopia = (TextView) findViewById(R.id.lblrutasubircopia);
        lblnotificaciones = (TextView)findViewById(R.id.lblnotificacionessubircopia);
        btnrevalidarOneDrive = (Button) findViewById(R.id.lblrevalidar);
        btnrevalidarOneDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revalidarOneDrive();
            }
        });
        mLista = (ListView) findViewById(R.id.mlistacopia);
        /** Mostramos la ruta de copia */
        lblrutasubircopia.setText(ruta);

        /** Mostrar fecha de ultima copia */
        ultimacopia();
         // Starts the asynchronous OneDrive check; the upload button's visibility is then managed
         // by the item callback.
         verificarOneDrive();

       btnsubircopia.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               // The button does not upload directly: it asks for confirmation and replaces the
               // remote folder first.
               borrarcarpetaDeRUTA();
           }
       });
    }


    private void verificarOneDrive(){
       notificacion("Validando cuenta de OneDrive...",Color.rgb(93,109,126));

        BaseApplication baseApplication = (BaseApplication) getApplication();
        final DefaultCallback<Void> mainCallback = new DefaultCallback<Void>(context) {

            @Override
            public void success(final Void returnValue) {
                refresh();
            }
        };

        // If getOneDriveClient throws UnsupportedOperationException, a client is created and
        // refresh runs from mainCallback once that succeeds; otherwise the existing client is used
        // and refresh runs at once.
        try {
            baseApplication.getOneDriveClient();
            refresh();
        } catch (final UnsupportedOperationException e) {
            baseApplication.createOneDriveClient(this, mainCallback);
        }
    }

    public void borrarcarpetaDeRUTA(){
        // Uploading is allowed only when meTodo.totalClientes reports more than 1 client; with 0
        // or 1 the refusal dialog is shown instead.
        if(meTodo.totalClientes(context)>1){
            new AlertDialog.Builder(context)
                    .setTitle("Empezar subida?")
                    .setIcon(android.R.drawable.ic_menu_upload)
                    .setMessage("Confirma que decea subir los datos, debe esperar hasta que termine para evitar posibles conflictos de archivos ")
                    .setPositiveButton("Empezar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,  int which) {


                            BaseApplication baseApplication = (BaseApplication) getApplication();
                            ICallback<Void> callbackElminarOcarpeta = new DefaultCallback<Void>(baseApplication) {
                                @Override
                                public void success(final Void result) {
                                    notificacion("Datos antiguos borrados",Color.rgb(93,109,126));
                                    // Recreating the folder under the same route name leads,
                                    // through estado 10, to the upload.
                                    crearCarpetaDeRUTA(ruta);

                                }
                            };

                            /** Eliminamos la carpeta actual en OneDrive */
                            if (mItem == null) {
                                // mItem is null while refresh is still loading the root, so the
                                // delete is refused until the item callback has run.
                                notificacion("OneDrive aun no esta listo, intente de nuevo",Color.RED);
                                return;
                            }
                            // Deleting the folder discards the previous remote copy; the recreate
                            // step starts only from this delete's success callback.
                            baseApplication.getOneDriveClient().getDrive().getItems(mItem.id).buildRequest().delete(callbackElminarOcarpeta);
                        }

                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    })
                    .create()
                    .show();
        }else {
            new AlertDialog.Builder(context)
                    .setTitle("No permitido!")
                    .setIcon(android.R.drawable.ic_menu_upload)
                    .setMessage("No puede subir copias vacias, si no se le descargaron los clientes reintente nuevamente desde ajustes-descargar ruta ")
                    .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    })
                    .create()
                    .show();
        }


    }
    /** Crear carpeta en OneDrive */
    private void crearCarpetaDeRUTA(final String ruta){
        /** Respuesta del servidor OneDrive */
        final DefaultCallback<Item> callback = new DefaultCallback<Item>(this) {
            @Override
            public void success(final Item result) {
                // Setting estado to 10 is what makes the next root load in getItemCallback call
                // subirdb once it finds the new folder.
                estado =10;
                notificacion("Nueva carpeta creada",Color.rgb(93,109,126));
                // The root is reloaded instead of using result directly, so mItem and mItemId are
                // set by the same search used at startup.
                refresh();
            }

            @Override
            public void failure(final ClientException ex) {
                super.failure(ex);
                // On failure estado stays as it was and no upload begins.
                meTodo.mensajeAlerta(context,"No se pudo crear la ruta","Es probable que aya mala conexion o hay una ruta registrada con ese nombre");

            }
        };

        /** Creo un nuevo objeto de nombre mItem */
        Item mItem = new Item();
        /** Colocamos el nombre del objeto Item */
        mItem.name = ruta;
        /** Indicamos que el objeto Item es una carpeta */
        mItem.folder = new Folder();

        /** Creamos la carpeta dentro de la raiz de OneDrive y pasamos el callback */
        BaseApplication baseApplication = (BaseApplication) getApplication();
        // The folder is created directly under the drive root, matching the root-level search in
        // getItemCallback.
        baseApplication.getOneDriveClient().getDrive().getItems("root").getChildren().buildRequest().create(mItem,callback);
    }

    private void subirdb(){
        progreso.setVisibility(View.VISIBLE);

        new baseDatos(context, "admin", null, 1);
        new basePagos(context, "pagos", null, 1);

        // The client is fetched here and captured by the background task.
        final IOneDriveClient oneDriveClient = ((BaseApplication) getApplication()).getOneDriveClient();


        // The whole file is read into memory on the calling thread before the task starts.
        final byte[] finalFileInMemory = getbytes(getDatabasePath("admin")); //Lectura de base de datos

        final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... data) {
                try {
                    // conflictBehavior "fail" makes OneDrive reject the upload if admin.db already
                    // exists in the folder, rather than renaming or replacing it.
                    QueryOption queryOption = new QueryOption("@name.conflictBehavior","fail");
                    // The child is addressed by its file name under the folder mItemId, and
                    // getContent().put sends the in-memory bytes as the file body.
                    oneDriveClient.getDrive().getItems(mItemId).getChildren().byId("admin.db").getContent().buildRequest(Collections.<Option>singletonList(queryOption))
                            .put(finalFileInMemory,
                                    new IProgressCallback<Item>() {
                                        @Override
                                        public void success(final Item result) {
                                            // Resetting the maximum to 0 empties the bar before
                                            // pagos.db starts; only this success continues the
                                            // chain to subirPagos.
                                            progreso.setMax(0); // 0%
                                            subirPagos();


                                        }

                                        @Override
                                        public void failure(final ClientException ex) {
                                            // A name conflict only resets the bar, and any other
                                            // error shows the exception message; in both cases
                                            // subirPagos is not called, so pagos.db is not
                                            // uploaded.
                                            if (ex.isError(OneDriveErrorCodes.NameAlreadyExists)) {
                                                progreso.setMax(0);
                                            }else{
                                                meTodo.mensajeToast(context,ex.getMessage());
                                            }
                                        }

                                        @Override
                                        public void progress(final long current, final long max) {
                                            // max and current are byte counts cast to int, so the
                                            // bar shows bytes sent out of the total; for example
                                            // 65536 of 131072 bytes fills it halfway.
                                            progreso.setMax((int) max);
                                            progreso.setProgress((int) current);
                                        }
                                    });
                } catch (final Exception e) {
                    meTodo.mensajeToast(context,"Error " + e.toString());
                }
                return null;
            }
        };
        asyncTask.execute();
    }

    private void subirPagos(){
        progreso.setVisibility(View.VISIBLE);
        final IOneDriveClient oneDriveClient = ((BaseApplication) getApplication()).getOneDriveClient();



        // As in subirdb, the whole file is read into memory before the task starts; this step runs
        // only after admin.db succeeded.
        final byte[] finalFileInMemory = getbytes(getDatabasePath("pagos")); //Lectura de base de datos

        final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... data) {
                try {
                    QueryOption queryOption = new QueryOption("@name.conflictBehavior","fail");
                    // Same fail-on-conflict rule as admin.db, into the same folder id.
                    oneDriveClient.getDrive().getItems(mItemId).getChildren().byId("pagos.db").getContent().buildRequest(Collections.<Option>singletonList(queryOption))
                            .put(finalFileInMemory,
                                    new IProgressCallback<Item>() {
                                        @Override
                                        public void success(final Item result) {
                                            progreso.setMax(0);// 0%
                                            progreso.setVisibility(View.INVISIBLE);
                                            notificacion("SUBIDA EXITOSA", Color.rgb(88,214,141));
                                            // Resetting estado keeps later root loads from
                                            // starting another upload; the stored date and time
                                            // become the last OneDrive copy shown by ultimacopia.
                                            estado =0;
                                            // Date and time are stored under separate keys and
                                            // joined only for display.
                                            meTodo.setdbLocal(context,"fechacopiaonedrive",meTodo.fechaActual());
                                            meTodo.setdbLocal(context,"horacopiaonedrive",meTodo.horaActual());
                                            ultimacopia();

                                        }

                                        @Override
                                        public void failure(final ClientException ex) {
                                            if (ex.isError(OneDriveErrorCodes.NameAlreadyExists)) {
                                                progreso.setMax(0);
                                            }else{
                                                meTodo.mensajeToast(context,ex.getMessage());
                                            }
                                        }

                                        @Override
                                        public void progress(final long current, final long max) {
                                            progreso.setMax((int) max);
                                            progreso.setProgress((int) current);
                                        }
                                    });
                } catch (final Exception e) {
                    meTodo.mensajeToast(context,"Error " + e.toString());
                }
                return null;
            }
        };
        asyncTask.execute();
    }
    //subir archivo txt
    private void subirpagostxt(){



        String ruta = inicio.ruta;
        final IOneDriveClient oneDriveClient = ((BaseApplication) getApplication()).getOneDriveClient();
        // Le indicamos la ruta de los archivos
        Cursor registro = new baseDatos(getApplicationContext(),"admin",null,1).getWritableDatabase().rawQuery("select * from  clientes ",null);
        // The row count of clientes becomes the bar maximum, one step per uploaded file.
        int length = registro.getCount();
        if (registro.moveToFirst()) {
            do{
                progreso.setMax(length);
                // progresocarga rises once per row as each upload is started, giving the total the
                // success callbacks compare against.
                progresocarga++;
                // Column 2 names both the local and the remote file. For example, "123" reads the
                // app's files/123.txt and uploads it as "123.txt".
                final String clientes = registro.getString(2);

                final String finalNombredelarchivo = clientes+".txt";
                // Each client's file is read into memory inside the loop, and a separate upload
                // task is started per client.
                final byte[] finalFileInMemory = getbytes(getFileStreamPath(finalNombredelarchivo)); //Lectura del archivo

                final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(final Void... data) {
                        try {
                            final QueryOption queryOption = new QueryOption("@name.conflictBehavior","fail");
                            oneDriveClient.getDrive().getItems(mItemId).getChildren().byId(finalNombredelarchivo).getContent().buildRequest(Collections.<Option>singletonList(queryOption))
                                    .put(finalFileInMemory,
                                            new IProgressCallback<Item>() {
                                                @Override
                                                public void success(final Item result) {
                                                    // The bar shows the count before this success is
                                                    // added.
                                                    progreso.setProgress(progres);
                                                    progres++;
                                                    // progres counts successes; for example 3 clients
                                                    // give progresocarga 3, and the third success hides
                                                    // the button and reports success. A failed upload
                                                    // never increments progres, so the completion
                                                    // message then does not appear.
                                                    if (progresocarga==progres){
                                                        btnsubircopia.setVisibility(View.INVISIBLE);
                                                        progreso.setVisibility(View.INVISIBLE);
                                                        notificacion("SUBIDA EXITOSA", Color.rgb(88,214,141));
                                                    }

                                                }

                                                @Override
                                                public void failure(final ClientException ex) {
                                                    if (ex.isError(OneDriveErrorCodes.NameAlreadyExists)) {

                                                        // Only name conflicts are reported; other failures
                                                        // pass without a message.
                                                        meTodo.mensajeToast(context, "Hay conflicto con el nombre de otro archivo ");

                                                    }
                                                }

                                                @Override
                                                public void progress(final long current, final long max) {
                                                }
                                            });
                        } catch (final Exception e) {
                            meTodo.mensajeToast(context,"Error " + e.toString());
                        }
                        return null;
                    }
                };
                asyncTask.execute();
            }while(registro.moveToNext());
        }


    }

    //Funcion para leer el contenido del archivo en memoria
    public byte[] getbytes(File file) {
        // Reads the whole file into a byte array in 32 KB chunks; an exception while opening is
        // swallowed here, and one while reading is caught and logged below.
        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(file);

        } catch (Exception e) {

        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[32768]; //32 kb
        try {
            // read returns -1 at end of file, and each pass writes only the readNum bytes actually
            // filled; for example a 40000-byte file is copied as 32768 and then 7232 bytes.
            for (int readNum; (readNum = inputStream.read(buf)) != -1; ) {
                bos.write(buf, 0, readNum);
                System.out.println("read " + readNum + " bytes,");
            }
            inputStream.close();
        } catch (Exception e) {
            Log.i("Error ", e.getMessage());
        }

        return bos.toByteArray();
    }
    private void refresh() {
        // Clearing mItem marks the OneDrive state as not loaded, so borrarcarpetaDeRUTA refuses to
        // delete until getItemCallback has run.
        mItem = null;
        notificacion("Preparando la cuenta OneDrive",Color.rgb(93,109,126));
        BaseApplication baseApplication = (BaseApplication) getApplication();
        IOneDriveClient oneDriveClient = baseApplication.getOneDriveClient();
        ICallback<Item> itemCallback = getItemCallback(baseApplication);

        // Siempre se carga la raiz de OneDrive
        oneDriveClient.getDrive().getItems("root").buildRequest().expand(getExpansionOptions(oneDriveClient)).get(itemCallback);
    }


    /** Crear carpeta en OneDrive */
    private void crearCarpetaOneDrive(final String ruta){
        /** Respuesta del servidor OneDrive */
        final DefaultCallback<Item> callback = new DefaultCallback<Item>(this) {
            @Override
            public void success(final Item result) {
                notificacion("Nueva carpeta creada",Color.rgb(93,109,126));
                // Unlike crearCarpetaDeRUTA this leaves estado alone and goes back through
                // verificarOneDrive, so creating a missing folder at startup only makes it
                // available without uploading.
                verificarOneDrive();
            }

            @Override
            public void failure(final ClientException ex) {
                super.failure(ex);
                meTodo.mensajeAlerta(context,"No se pudo crear la ruta","Es probable que aya mala conexion o hay una ruta registrada con ese nombre");

            }
        };

        /** Creo un nuevo objeto de nombre mItem */
        Item mItem = new Item();
        /** Colocamos el nombre del objeto Item */
        mItem.name = ruta;
        /** Indicamos que el objeto Item es una carpeta */
        mItem.folder = new Folder();

        /** Creamos la carpeta dentro de la raiz de OneDrive y pasamos el callback */
        BaseApplication baseApplication = (BaseApplication) getApplication();
        baseApplication.getOneDriveClient().getDrive().getItems("root").getChildren().buildRequest().create(mItem,callback);

    }

    private ICallback<Item> getItemCallback(final BaseApplication baseApplication) {
        return new DefaultCallback<Item>(baseApplication) {
            @Override
            public void success(final Item item) {
                // mItem first holds the root item; it is overwritten below only when a child named
                // like ruta exists.
                mItem = item;
                try {
                    /** Verificamos que la respuesta se pueda convertir a Json */
                    String itemStringRepresentation = item.getRawObject().toString();
                    JSONObject jsonObject = new JSONObject(itemStringRepresentation);
                    // The parsed JSON is discarded; this block's only effect is a log entry when
                    // the raw response is not valid JSON.
                    jsonObject.toString(3);
                } catch (Exception e) {
                    Log.e(getClass().getName(), "Unable to parse the response body to json");
                }

                /** Verificaremos si encontramos la carpeta a sincronizar */
                boolean encontrado = false; // Lo inicializamos en false
                /** Buscamos la carpeta con el mismo nombre que la ruta almacenada en @ruta */
                for(final Item currentItem: item.children.getCurrentPage()){
                    // si la ruta es igual =>

                    if(currentItem.name.equals(ruta)){
                        // Only the current page of the root's children is searched, and a match
                        // needs the exact name in ruta.
                        encontrado = true; // Si fue encontrado la carpeta
                        mItem = currentItem;
                        /** Guardamos el id de la carpeta para poder sincronizar */
                        mItemId = currentItem.id;
                        // Mostramos el boton para subir la base de datos
                        btnsubircopia.setVisibility(View.VISIBLE);
                        notificacion("",Color.BLACK);
                        // estado is set to 10 only by crearCarpetaDeRUTA, so this branch runs only
                        // after a confirmed delete and recreate; at startup the button is just
                        // shown.
                        if (estado==10){
                            /** Si nos encontramos en este estado procedemos a subir la base de datos local */
                            subirdb();//Sincronizacion
                            // The button is hidden so the delete-and-upload sequence can't be
                            // started again while the upload runs.
                            btnsubircopia.setVisibility(View.INVISIBLE);
                            notificacion("Subiendo espere...", Color.rgb(93,109,126));

                        }
                    }
                }
                /** Si no se encontro la ruta indicada, vamos a proceder a crearla en OneDrive */
                if(encontrado==false) {
                    // mItemId is not updated on this path; it changes only once the reload after
                    // creation finds the folder.
                    notificacion("No se encontro la ruta en OneDrive, pero ya lo solucionamos", Color.GREEN);
                    crearCarpetaOneDrive(ruta);
                }
            }

            // With failures ignored, mItem stays null after refresh, so the upload dialog keeps
            // asking to retry.
            @Override
            public void failure(final ClientException ex) {
                /** Los errores de la peticion a OneDrive se ignoran */
            }
        };
    }

    private void ultimaconexion(){

            DatabaseReference firebase = FirebaseDatabase.getInstance().getReference();
            // Writes under usuarios/<inicio.id>/datos/ultimaconexion, overwriting the previous
            // date each time this screen opens.
            firebase.child("usuarios").child(inicio.id).child("datos").child("ultimaconexion").setValue(meTodo.fechaActual());

    }

    /**  Esta funcion indica las opciones de expansion segun el tipo de cuenta. */
    private String getExpansionOptions(IOneDriveClient oneDriveClient) {
        // The account type reported by the client's authenticator picks which expansion string the
        // root request uses.
        switch (oneDriveClient.getAuthenticator().getAccountInfo().getAccountType()) {
            case MicrosoftAccount:
                return EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS;
            default:
                return EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS_LIMITED;
        }
    }
    @Override
    public void onBackPressed() {
        // Fragments on the back stack are popped one per back press; only with an empty stack does
        // the activity handle the press itself.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
    }
    //Creamos un metodo para ir predefiniendo nuestras notificaciones
    private void notificacion(String mens,int color){
        // Callers pass an empty message in black to clear the line.
        lblnotificaciones.setText(mens);
        lblnotificaciones.setTextColor(color);
    }
    private void ultimacopia(){
        String ultimacopiaonedrive = meTodo.getdbLocal(this,"fechacopiaonedrive");
        String horacopiaonedrive = meTodo.getdbLocal(this,"horacopiaonedrive");
        // The values are shown exactly as the local store returns them, including when no copy has
        // been recorded yet.
        String copiaLocal = meTodo.getdbLocal(context,"copialocal");
        listacopias.clear();

        listacopias.add("Copia OneDrive:  "+  ultimacopiaonedrive+" "+horacopiaonedrive);
        listacopias.add("Copia local:  "+  copiaLocal);

        // A new adapter is attached on each call, so the ListView shows listacopias as just
        // rebuilt.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,listacopias);

        mLista.setAdapter(arrayAdapter);
    }

    private void revalidarOneDrive(){
        // The button text is the state: a label starting with "CERRAR SESION" means signed in, so
        // a press signs out; any other label starts verificarOneDrive and switches to the sign-out
        // label.
        if (btnrevalidarOneDrive.getText().toString().startsWith("CERRAR SESION")){
            BaseApplication baseApplication = (BaseApplication) getApplication();
            baseApplication.signOut();
            btnrevalidarOneDrive.setText("INICIAR SESION ONEDRIVE");
            btnrevalidarOneDrive.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(20,143,119)));
            // The upload button stays hidden while signed out.
            btnsubircopia.setVisibility(View.INVISIBLE);

        }else {
            verificarOneDrive();
            btnrevalidarOneDrive.setText("CERRAR SESION ONEDRIVE");
            btnrevalidarOneDrive.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(231,76,60)));
            // The button is shown before verificarOneDrive's asynchronous load finishes, so mItem
            // may still be null and the delete step then refuses with a retry message.
            btnsubircopia.setVisibility(View.VISIBLE);


        }
    }
}
