/*
 * Records today's expenses in a local SQLite "gastos" table and sorts the rows of a local
 * "clientes" table into four status lists. onCreate wires the buttons, starts a background pass
 * that fills the client tables, draws today's expenses and builds the search suggestions. Picking
 * a suggestion loads that expense into the text fields and stores its codigo, old value and server
 * key in fields; the save (edit area) and delete actions then read those fields, while the
 * register button inserts a new row. Each write also moves money in the cash box and adds an entry
 * to the daily summary through meTodo. When licencia is "3", the change is mirrored to Firebase
 * Realtime Database under the current user's route.
 */
package colombia.ancorp.prestacop.AdministrarClientes;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.Adaptadores.tablaMIA;
import colombia.ancorp.prestacop.Adaptadores.tablaOnclick;
import colombia.ancorp.prestacop.Ajustes.caja;
import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class administrarGastos extends AppCompatActivity {

    private AutoCompleteTextView mComplete;
    private tablaMIA mTablaGastos;
    /**
     * Holds the Firebase uid of the signed-in user; it forms part of every server path built in
     * gastoServer and borrarGastoServer.
     */
    private String userId = "no";
    /**
     * Copied from inicio in onCreate; the server is written only when this equals "3".
     */
    private String licencia="1";
    private EditText txtarticulo,txtvalor;
    private Button btnadmingastos,btnadminclientes,btnregistrar,btnborrar;
    /**
     * Route name copied from inicio; if it is empty, the server calls are skipped and a toast says
     * so.
     */
    private String ruTa="no";
    /**
     * Value of the expense as it was when loaded by cargarEdicionGasto; guardarEdicion compares
     * the new value with it to get the amount the cash box must move.
     */
    private double valorViejo;
    private FirebaseAuth mAuth;
    /**
     * Local primary key of the expense loaded for editing; guardarEdicion updates this row and
     * borrarGasto deletes it.
     */
    private int codigo;
    private tablaOnclick tablaSinPrestamo,tablaReportados,tablaOcultos,tablaactivos;
    private ScrollView pantallaGastos,pantallaClientes;
    private TextView lbltotalsinPrestamo,lblclientesreportados,lblocultos,lblactivos;
    private Context context;
    private LinearLayout linearEditar;
    /**
     * Server key of the loaded expense, read from column 5 of its row; it names the Firebase child
     * that guardarEdicion overwrites and borrarGastoServer removes.
     */
    private String idGasto="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_administrar_gastos);


        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in Firebase user, because the uid is read directly from getCurrentUser().
        userId = mAuth.getCurrentUser().getUid();
        // Licence and route are read once here from static fields of inicio, so later changes
        // there do not reach this screen until it is recreated.
        licencia = inicio.licencia;
        ruTa=inicio.ruta;
        context=this;
        mTablaGastos = new tablaMIA(this,(TableLayout) findViewById(R.id.tabla1));
        mComplete = (AutoCompleteTextView) findViewById(R.id.autocompletegastos);
        linearEditar = (LinearLayout) findViewById(R.id.lineareditar);
        txtarticulo = (EditText) findViewById(R.id.txtarticulo);
        txtvalor = (EditText) findViewById(R.id.txtvalor);
        btnadmingastos = (Button) findViewById(R.id.btnadmingastos);
        btnadminclientes = (Button) findViewById(R.id.btnadminclientes);
        btnborrar = (Button) findViewById(R.id.btnborrragasto);
        btnregistrar = (Button) findViewById(R.id.btnagregargasto);
        pantallaGastos = (ScrollView) findViewById(R.id.scrollgastos);
        pantallaClientes = (ScrollView) findViewById(R.id.scrollView5);
        btnadmingastos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cambiarPantalla(true);
            }
        });
        btnadminclientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cambiarPantalla(false);
            }
        });
        btnborrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                borrarGasto();
            }
        });
        btnregistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nuevoGasto();
            }
        });
        // the edit area saves the expense loaded from the search box
        linearEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardarEdicion();
            }
        });
        // The screen starts in register mode; the delete button appears only after an expense has
        // been picked from the search box.
        btnborrar.setVisibility(View.INVISIBLE);

        tablaSinPrestamo = new tablaOnclick(this,(TableLayout) findViewById(R.id.tabla));
        tablaReportados = new tablaOnclick(this,(TableLayout) findViewById(R.id.tabla2));
        tablaOcultos = new tablaOnclick(this,(TableLayout) findViewById(R.id.tabla3));
        tablaactivos = new tablaOnclick(this,(TableLayout) findViewById(R.id.tabla4));
        lbltotalsinPrestamo=(TextView) findViewById(R.id.lblclientessinprestamo);
        lblclientesreportados=(TextView) findViewById(R.id.lblclientesreportados);
        lblocultos=(TextView) findViewById(R.id.lblclientesocultos);
        lblactivos=(TextView) findViewById(R.id.lblclientesactivos);

        // The client pass runs on its own thread, so the two expense loaders below run on the main
        // thread while it is still working.
        cargarClientesTodo();
        cargarTablaGastos();
        cargarBusqueda();

        txtarticulo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Resets the buttons to register mode once the user types in the article field
                // while the search box is empty. cargarEdicionGasto fills the article field before
                // it clears the search box, so loading an expense does not trip this reset.
                if(mComplete.getText().toString().length()==0){
                    mComplete.setText("");
                    btnborrar.setVisibility(View.INVISIBLE);
                    btnregistrar.setVisibility(View.VISIBLE);
                }

            }
        });




    }

    /**
     * Builds the autocomplete list from the articles of rows whose fecha (column 3) equals today's
     * date, and sets a listener that loads a picked article for editing.
     */
    private void cargarBusqueda() {

        baseDatos admin = new baseDatos(this,"admin",null,1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor cGastos = bd.rawQuery("select *  from gastos", null);
        cGastos.getCount();
        // The array is sized by a second query that applies the same date filter. With 5 rows of
        // which 3 are dated today, it has 3 slots and cont ends at 3.
        String[] gastos = new String[cantidadGastosHoy()];
        int cont = 0;
        String fechaActual=meTodo.fechaActual();
        if (cGastos.moveToFirst()) {
            do {
                String tFecha = cGastos.getString(3);
                if(fechaActual.equals(tFecha)){
                    gastos[cont]=cGastos.getString(1);
                    cont++;
                }

            } while (cGastos.moveToNext());
        }


        // By the time this listener runs, the AutoCompleteTextView already shows the picked item,
        // and cargarEdicionGasto looks the row up by that text.
        mComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cargarEdicionGasto();
            }
        });

        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,gastos);
        mComplete.setAdapter(mAdapter);




    }

    /**
     * Looks up rows whose articulo equals the search box text and loads the one dated today into
     * the fields, switching the screen to edit/delete mode.
     */
    private void cargarEdicionGasto() {
        baseDatos admin = new baseDatos(this,"admin",null,1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor cGastos = bd.rawQuery("select *  from gastos where articulo=?", new String[]{mComplete.getText().toString()});
        String fechaActual=meTodo.fechaActual();
        if (cGastos.moveToFirst()) {
            do {

                String tFecha = cGastos.getString(3);
                // If several rows with the same article are dated today, each one overwrites the
                // fields in turn, so the last row the cursor returns stays loaded.
                if(tFecha.equals(fechaActual)){
                    btnborrar.setVisibility(View.VISIBLE);
                    btnregistrar.setVisibility(View.INVISIBLE);
                    codigo = cGastos.getInt(0);
                    String articulo = cGastos.getString(1);
                    String costo = cGastos.getString(2);
                    cGastos.getString(4);
                    // Column 5 is kept as the Firebase key; for rows made by nuevoGasto, that key
                    // was also used as the child name when the row was uploaded.
                    idGasto=cGastos.getString(5);
                    valorViejo=cGastos.getDouble(2);
                    txtarticulo.setText(articulo);
                    txtvalor.setText(costo);

                }

            } while (cGastos.moveToNext());
            // Clearing the search box comes after the fields are filled, so the watcher on
            // txtarticulo still sees a non-empty box during those setText calls.
            mComplete.setText("");
        }

    }

    /**
     * Adds the header row and then one table row per expense dated today, in the column order
     * codigo, articulo, valor, fecha and column 4.
     */
    private void cargarTablaGastos() {
        mTablaGastos.agregarCabecera(R.array.cabecera_gastos);
        baseDatos admin = new baseDatos(this,"admin",null,1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor cGastos = bd.rawQuery("select *  from gastos", null);
        if (cGastos.moveToFirst()) {
            String fechaActual=meTodo.fechaActual();
            do {
                String tFecha = cGastos.getString(3);
                // The comparison calls equals on today's date rather than on tFecha, so a row with
                // a null fecha is skipped instead of throwing.
                if(fechaActual.equals(tFecha)) {
                    String codigo=cGastos.getString(0);
                    String articulo=cGastos.getString(1);
                    String valor=cGastos.getString(2);
                    String Fecha=cGastos.getString(3);
                    String tiempo=cGastos.getString(4);
                    ArrayList<String> elementos = new ArrayList<String>();
                    elementos.add(codigo);
                    elementos.add(articulo);
                    elementos.add(valor);
                    elementos.add(Fecha);
                    elementos.add(tiempo);
                    mTablaGastos.agregarFilaTabla(elementos);
                }
            } while (cGastos.moveToNext());
        }
        cGastos.close();
        admin.close();
        bd.close();
    }

    /**
     * Counts the rows dated today; cargarBusqueda relies on this count matching its own loop so
     * that the array is neither too short nor left with null slots.
     */
    private int cantidadGastosHoy(){
        baseDatos admin = new baseDatos(this,"admin",null,1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor cGastos = bd.rawQuery("select *  from gastos", null);
        String fechaActual=meTodo.fechaActual();
        int cantidad=0;
        if (cGastos.moveToFirst()) {
            do {
                String tFecha = cGastos.getString(3);
                if(fechaActual.equals(tFecha)){
                    cantidad++;
                }
            } while (cGastos.moveToNext());
        }
        return cantidad;
    }

    /**
     * Deletes the expense whose codigo was stored by cargarEdicionGasto, then returns its value to
     * the cash box and logs the deletion in the daily summary.
     */
    private void borrarGasto() {
        baseDatos admin = new baseDatos(this,"admin",null,1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        double valorGasto=0;
        String d= String.valueOf(codigo);
        String ArticuloGasto="";
        // The row is read before it is deleted, because its value and article are needed
        // afterwards for the cash box, the summary and the server call.
        Cursor cg = bd.rawQuery("select * from gastos where codigo="+d, null);
        if(cg.moveToFirst()){
            valorGasto=cg.getDouble(2);
            ArticuloGasto=cg.getString(1);
        }
        // The follow-up steps run only if exactly one row was removed; a codigo that matches no
        // row leaves the fields and buttons as they are.
        int cantidad= bd.delete("gastos", "codigo=" + d, null);
        if(cantidad==1){
            meTodo.mensajeToast(context,"Gasto borrado");
            // The server node removed is the one named by idGasto, which also comes from the last
            // cargarEdicionGasto.
            if(licencia.equals("3")){borrarGastoServer(valorGasto,ArticuloGasto);}
            txtarticulo.setText("");
            txtvalor.setText("");
            // true is passed here, on deletion, while nuevoGasto passes false when money is spent.
            meTodo.registrarCaja(context,true,valorGasto);
            meTodo.resumenDiaMixto(context,meTodo.tiempoActual(),"gastoeliminado",valorGasto,ArticuloGasto,0,"",0);
            btnregistrar.setVisibility(View.VISIBLE);
            btnborrar.setVisibility(View.INVISIBLE);
            btnregistrar.setVisibility(View.VISIBLE);
        }
        bd.close();
    }

    /**
     * Saves the edited article and value into the row with codigo, then moves the cash box only by
     * the difference from valorViejo.
     */
    private void guardarEdicion() {
        try {
            String articulo=txtarticulo.getText().toString();
            // An empty or non-numeric value throws NumberFormatException here, which the catch at
            // the end turns into a toast.
            double valor=Double.parseDouble(txtvalor.getText().toString());
            double dineroCaja = meTodo.saldoCaja(context);
            // valorEdit is always the absolute difference. With valorViejo 5000 and a new value of
            // 8000 it is 3000; with a new value of 2000 it is also 3000.
            double valorEdit=0;
            if(valorViejo<valor){
                 valorEdit=valor-valorViejo;
            }else{
                 valorEdit=valorViejo-valor;
            }

            // The cash-box check subtracts valorEdit for both a raise and a cut. With 2000 in the
            // box and valorEdit 3000, the result is -1000 and the dialog below opens.
            double saldoCaja=dineroCaja - valorEdit;

            // On shortage, the dialog can open the caja screen to add money; nothing is saved on
            // either button, and the user must save again afterwards.
            if (saldoCaja < 0) {
                new AlertDialog.Builder(context)
                        .setTitle("Falta dinero en la caja")
                        .setPositiveButton("Agregar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent ajusteCaja = new Intent(context, caja.class);
                                startActivity(ajusteCaja);
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                return;
            }

            // This check runs after the cash-box check, so a zero balance can show the shortage
            // dialog even when the article is empty.
            if (articulo.length() == 0||valor<0.0) {
                meTodo.mensajeAlerta(context,"Al gasto le falta algo","Los gasto deben tener un valor y el motivo por que fue obligatoriamente");
                return;
            }else {
                baseDatos admin = new baseDatos(this, "admin", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();
                ContentValues registro = new ContentValues();
                registro.put("articulo", articulo);
                registro.put("valor", valor);
                // Only articulo and valor change; fecha, codigo and the server key keep their
                // values, so the row still appears in today's list.
                int filasactualizadas=bd.update("gastos", registro, "codigo=" + codigo, null);
                bd.close();
                if(filasactualizadas==1){
                    meTodo.mensajeToast(context,"Gasto editado");
                    btnborrar.setVisibility(View.INVISIBLE);
                    btnregistrar.setVisibility(View.VISIBLE);
                    txtarticulo.setText("");
                    txtvalor.setText("");
                    // The edited expense is re-sent under the same idGasto, so setValue replaces
                    // the earlier server entry instead of adding one.
                    if(licencia.equals("3")){gastoServer(idGasto,articulo+" "+meTodo.horaActual(),String.valueOf(valor));}

                    // A raise moves valorEdit with false, the same flag nuevoGasto uses for
                    // spending; a cut moves it with true, as a deletion does. In the 5000-to-8000
                    // example, 3000 goes out with false.
                    if(valorViejo<valor){
                        meTodo.registrarCaja(context,false,valorEdit);
                    }else{
                        meTodo.registrarCaja(context,true,valorEdit);
                    }


                    // The summary is given the full new value, not the difference.
                    meTodo.resumenDiaMixto(context,meTodo.tiempoActual(),"gasto",valor,articulo,0,"",0);

                }

            }

        }catch (Exception f){
            // Catches any failure in the block, including the parse of an empty value and errors
            // from the database or meTodo calls.
            meTodo.mensajeToast(context,"Escriba el valor y el articulo ninguno pued estar vacio");
        }


    }

    /**
     * Inserts a new expense dated today, charges it to the cash box, logs it and mirrors it to the
     * server when the licence allows.
     */
    private void nuevoGasto() {
        try {
            String articulo=txtarticulo.getText().toString();
            double valor=Double.parseDouble(txtvalor.getText().toString());
            double dineroCaja = meTodo.saldoCaja(context);
            // The whole value must be covered by the current cash balance; with 10000 in the box,
            // a 12000 expense opens the shortage dialog and nothing is stored.
            double saldoCaja=dineroCaja - valor;
            if (saldoCaja < 0) {
                new AlertDialog.Builder(context)
                        .setTitle("Falta dinero en la caja")
                        .setPositiveButton("Agregar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent ajusteCaja = new Intent(context, caja.class);
                                startActivity(ajusteCaja);
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                return;
            }

            // A value of exactly 0 passes this check; only negative values and an empty article
            // are rejected.
            if (articulo.length() == 0||valor<0.0) {
                meTodo.mensajeAlerta(context,"Al gasto le falta algo","Los gasto deben tener un valor y el motivo por que fue obligatoriamente");
                return;
            }else {
                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();
                String tiempo=meTodo.tiempoActual();
                ContentValues registro = new ContentValues();
                // The local article gets the current hour appended, so two expenses with the same
                // text on one day still differ in the search list.
                registro.put("articulo", articulo+" "+meTodo.horaActual());
                registro.put("valor", valor);
                registro.put("fecha", meTodo.fechaActual());
                registro.put("cobrador",inicio.cobrador);
                // The same tiempo string goes into dato1 and becomes the Firebase key below, which
                // ties the local row to its server node.
                registro.put("dato1",tiempo);
                bd.insert("gastos", null, registro);
                bd.close();
                if(licencia.equals("3")){gastoServer(tiempo,articulo+" "+meTodo.horaActual(),String.valueOf(valor));}
                // false is passed on the spending path here, while borrarGasto passes true.
                meTodo.registrarCaja(context,false,valor);
                meTodo.resumenDiaMixto(context,meTodo.tiempoActual(),"gasto",valor,articulo,0,"",0);
                meTodo.mensajeToast(context,"Gasto registrado");
                // Only the search suggestions are rebuilt; mTablaGastos keeps the rows it drew
                // when the screen was created.
                cargarBusqueda();

            }

        }catch (Exception f){
            // Reached when the value field is empty or not a number, among other failures.
            meTodo.mensajeToast(context,"Escriba el valor y el articulo del gasto");
        }


    }


    /**
     * true shows the expense screen and false shows the clients screen; each choice hides the
     * other view with INVISIBLE.
     */
    private void cambiarPantalla(boolean activo){
        if(activo){
            pantallaGastos.setVisibility(View.VISIBLE);
            pantallaClientes.setVisibility(View.INVISIBLE);
        }else{
            pantallaGastos.setVisibility(View.INVISIBLE);
            pantallaClientes.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows a cancelable progress dialog and then reads all clients on a worker thread, posting
     * each matching row to its table and finally setting the four counters.
     */
    private void cargarClientesTodo() {
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage("Analizando clientes...");
        pDialog.setCancelable(true);
        pDialog.create();
        pDialog.show();
        // The headers are added here on the main thread; the worker posts its rows after them.
        tablaSinPrestamo.agregarCabecera(R.array.cabecera_clientes);
        tablaReportados.agregarCabecera(R.array.cabecera_clientes);
        tablaOcultos.agregarCabecera(R.array.cabecera_clientes);
        tablaactivos.agregarCabecera(R.array.cabecera_clientes);
        // Each database read happens on this thread, and each table or label change is posted back
        // with runOnUiThread; those posts run in order, so the counters are set after every row.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                baseDatos admin = new baseDatos(context,"admin",null,1);
                SQLiteDatabase bd = admin.getWritableDatabase();
                Cursor cTodoClientes = bd.rawQuery("select *  from clientes", null);
                int sinprestamo=0;
                int reportados=0;
                int ocultos=0;
                int activos=0;
                if (cTodoClientes.moveToFirst()) {

                    do {
                        String cod = cTodoClientes.getString(0);
                        String nombre = cTodoClientes.getString(1);
                        String documento = cTodoClientes.getString(2);
                        String celular = cTodoClientes.getString(3);
                        double deuda = cTodoClientes.getDouble(4);
                        double saldo = cTodoClientes.getDouble(5);
                        String barrio = cTodoClientes.getString(6);
                        String direccion = cTodoClientes.getString(7);
                        // The route column shown is taken from inicio.ruta rather than from column
                        // 8 of the client row.
                        String ruta = inicio.ruta;
                        String fecha_ganrega_cliente = cTodoClientes.getString(9);
                        String latitud = cTodoClientes.getString(10);
                        String longitud = cTodoClientes.getString(11);
                        String ultimoPago = cTodoClientes.getString(12);
                        String trueFalse = cTodoClientes.getString(13);
                        String estado = cTodoClientes.getString(14);
                        // A null estado is turned into an empty string so that the equals checks
                        // below cannot throw.
                        if(estado==null)estado="";
                        if(estado.equals("reportado")){
                            ArrayList<String> elementos = new ArrayList<String>();
                            elementos.add(cod);
                            elementos.add(nombre);
                            elementos.add(documento);
                            elementos.add(celular);
                            elementos.add(String.valueOf(deuda));
                            elementos.add(String.valueOf(saldo));
                            elementos.add(barrio);
                            elementos.add(direccion);
                            elementos.add(ruta);
                            elementos.add(fecha_ganrega_cliente);
                            elementos.add(latitud);
                            elementos.add(longitud);
                            elementos.add(ultimoPago);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tablaReportados.agregarFilaTabla(elementos);
                                }
                            });

                            reportados++;
                        }

                        if(trueFalse.equals("oculto")){
                            ArrayList<String> elementos = new ArrayList<String>();
                            elementos.add(cod);
                            elementos.add(nombre);
                            elementos.add(documento);
                            elementos.add(celular);
                            elementos.add(String.valueOf(deuda));
                            elementos.add(String.valueOf(saldo));
                            elementos.add(barrio);
                            elementos.add(direccion);
                            elementos.add(ruta);
                            elementos.add(fecha_ganrega_cliente);
                            elementos.add(latitud);
                            elementos.add(longitud);
                            elementos.add(ultimoPago);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tablaOcultos.agregarFilaTabla(elementos);
                                }
                            });
                            ocultos++;
                        }

                        // The lists overlap. A client with saldo 0 and estado "reportado" is added
                        // to both the reported and the no-loan tables and counted in both.
                        if(saldo==0) {
                            ArrayList<String> elementos = new ArrayList<String>();
                            elementos.add(cod);
                            elementos.add(nombre);
                            elementos.add(documento);
                            elementos.add(celular);
                            elementos.add(String.valueOf(deuda));
                            elementos.add(String.valueOf(saldo));
                            elementos.add(barrio);
                            elementos.add(direccion);
                            elementos.add(ruta);
                            elementos.add(fecha_ganrega_cliente);
                            elementos.add(latitud);
                            elementos.add(longitud);
                            elementos.add(ultimoPago);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tablaSinPrestamo.agregarFilaTabla(elementos);
                                }
                            });
                            sinprestamo++;
                        }

                        // Active means a positive saldo, with trueFalse other than "oculto" and
                        // estado other than "reportado". For example, saldo 1500 with an empty
                        // estado counts here, while the same client marked reportado does not.
                        if(saldo>0){
                            if(!trueFalse.equals("oculto")){
                                if(!estado.equals("reportado")){
                                    ArrayList<String> elementos = new ArrayList<String>();
                                    elementos.add(cod);
                                    elementos.add(nombre);
                                    elementos.add(documento);
                                    elementos.add(celular);
                                    elementos.add(String.valueOf(deuda));
                                    elementos.add(String.valueOf(saldo));
                                    elementos.add(barrio);
                                    elementos.add(direccion);
                                    elementos.add(ruta);
                                    elementos.add(fecha_ganrega_cliente);
                                    elementos.add(latitud);
                                    elementos.add(longitud);
                                    elementos.add(ultimoPago);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tablaactivos.agregarFilaTabla(elementos);
                                        }
                                    });
                                    activos++;
                                }

                            }
                        }


                    } while (cTodoClientes.moveToNext());
                }
                // The counters are copied into new locals because the anonymous Runnable below may
                // capture only effectively final variables.
                int finalSinprestamo = sinprestamo;
                int finalReportados = reportados;
                int finalOcultos = ocultos;
                int finalActivos = activos;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lbltotalsinPrestamo.setText(String.valueOf(finalSinprestamo));
                        lblclientesreportados.setText(String.valueOf(finalReportados));
                        lblocultos.setText(String.valueOf(finalOcultos));
                        lblactivos.setText(String.valueOf(finalActivos));
                        pDialog.cancel();
                        // When the pass ends, the clients screen is shown, even if the user had
                        // switched to expenses meanwhile.
                        cambiarPantalla(false);
                    }
                });
            }
        });
        thread.start();
    }


    /**
     * Writes fecha, gasto and valor (as a string) to usuarios/<uid>/rutas/<route>/gastos/<key>.
     * setValue replaces any existing node with that key.
     */
    private void gastoServer(String idGastoServer,String articulo, String valor) {

        if(ruTa.length()>0){
            DatabaseReference refFirebase= FirebaseDatabase.getInstance().getReference()
                    .child("usuarios").child(userId).child("rutas").child(ruTa);


            Map<String, Object> mapGasto = new HashMap<>();
            mapGasto.put("fecha",meTodo.fechaActual());
            mapGasto.put("gasto",articulo);
            mapGasto.put("valor",valor);

            // Only success is reported; a failed write shows no message.
            refFirebase.child("gastos").child(idGastoServer).setValue(mapGasto).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    meTodo.mensajeToast(context,"Gasto subido al servidor! ");
                }
            });


        }else{meTodo.mensajeToast(context,"El gasto no se pudo subir al servidor por que no hay ruta reconocida!");}
    }

    /**
     * Removes the node usuarios/<uid>/rutas/<route>/gastos/<idGasto>. The value and article
     * parameters are not used in the request.
     */
    private void borrarGastoServer(double valor,String articulo) {
        if(ruTa.length()>0){
            DatabaseReference refFirebase= FirebaseDatabase.getInstance().getReference()
                    .child("usuarios").child(userId).child("rutas").child(ruTa).child("gastos").child(idGasto);
            // The completion listener runs whether or not the removal succeeded, so the toast
            // appears in both cases.
            refFirebase.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    meTodo.mensajeToast(context,"Gasto eliminado en el server");
                }
            });

        }else{meTodo.mensajeToast(context,"El gasto no se pudo borrar en el servidor por que no hay ruta reconocida!");}
    }


}
