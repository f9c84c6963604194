/*
 * Lets the user pick a client from the local "admin" database and, when that client has no stored
 * payments, overwrite the client's saldo. onCreate fills the search field's suggestions from the
 * clientes table. It then runs buscarcedula right away for an incoming "nombre" extra, and again
 * each time a suggestion is tapped. buscarcedula copies codigo, cedula, nombre and saldoActual
 * into fields, and buscarpagos and guardarSaldo both read them, so a client must be found before
 * saving means anything. guardarSaldo updates the clientes row, records the difference in the cash
 * register through meTodo.registrarCaja, sends the new saldo to Firebase when licencia is "3", and
 * adds a day-summary entry.
 */
package colombia.ancorp.prestacop.AdministrarClientes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.Adaptadores.adaptadorEditarPagos;
import colombia.ancorp.prestacop.Adaptadores.pagosItem;
import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.BasedeDatos.basePagos;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class editarPagos extends AppCompatActivity {

    private TextInputLayout layoutnuevoabono;
    /**
     * Taken from the static inicio.licencia once, when the activity object is built; a later
     * change to that static is not seen here.
     */
    private String licencia = inicio.licencia;
    /**
     * Saldo read from column 5 of the selected client. guardarSaldo compares the typed value
     * against it to choose the direction of the cash entry, then replaces it with the saved value.
     */
    private double saldoActual;
    private ListView mListview;
    private AutoCompleteTextView autoCompleteTextView;
    private EditText txtsaldosinpagos;
    private Button btnguardar;
    private ArrayList<pagosItem> mLista;
    /**
     * buscarpagos overwrites this with column 5 of each payment row, so after the loop it holds
     * the id of the last row read.
     */
    private String idPago = "xxjj";
    /**
     * Primary key (column 0) of the selected client; guardarSaldo uses it as the update's where
     * condition and every pagosItem carries it.
     */
    private int codigo;
    /**
     * onCreate replaces idUser with the Firebase uid and ruTa with the locally stored "ruta";
     * cambiarSaldoServer builds the server path from both.
     */
    private String cedula,idUser = "ninguno",ruTa = "no";
    private String nombre="";
    private FirebaseAuth mAuth;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_editar_pagos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        mAuth = FirebaseAuth.getInstance();
        idUser = mAuth.getCurrentUser().getUid();
        ruTa = meTodo.getdbLocal(context,"ruta");

        mListview = (ListView) findViewById(R.id.mlistvieweditarpagos);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.txtbuscareditarpagos);
        txtsaldosinpagos = (EditText) findViewById(R.id.txtsaldopagos);
        btnguardar = (Button) findViewById(R.id.btnguardarhistorialpagos);
        layoutnuevoabono = (TextInputLayout) findViewById(R.id.textinput);

        // When opened with a "nombre" extra, the name goes into the search field and is looked up
        // at once, before the suggestion list below is built.
        Bundle extras = getIntent().getExtras();
        if (extras!=null){
            try {
                String nombrereturn = extras.getString("nombre");
                autoCompleteTextView.setText(nombrereturn);
                buscarcedula();
            }catch (Exception ex){Log.e("ERROR-------->",ex.toString());}

        }

        try {
            baseDatos convertir = new baseDatos(editarPagos.this, "admin", null, 1);
            SQLiteDatabase mbase = convertir.getWritableDatabase();
            Cursor fila = mbase.rawQuery("select  * from clientes ", null);
            // The array is sized from the cursor's row count, so each row fills one slot in query
            // order.
            String[] mLista = new String[fila.getCount()];

            int contador=0;
            if (fila.moveToFirst()) {
                do {
                    // Column 1 of clientes is the name; buscarcedula later matches the field text
                    // against the nombre column.
                    String dato1 = fila.getString(1);
                    mLista[contador] = dato1;
                    contador++;
                } while (fila.moveToNext());
            }
            // If any step of reading the clients fails, the empty catch below swallows it and the
            // field simply has no suggestions.
            ArrayAdapter adapter = new ArrayAdapter(editarPagos.this, android.R.layout.simple_list_item_1, mLista);
            autoCompleteTextView.setAdapter(adapter);

        }catch (Exception ddd){

        }

        //ON ITEM
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By the time this runs the chosen name is already in the field, so buscarcedula
                // matches it exactly.
                buscarcedula();
            }
        });

        btnguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardarSaldo();
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    /**
     * Looks up the client whose nombre equals the field text exactly and uses only the first
     * match. With no match, the fields keep the previous client's values and the screen is left as
     * it was. The columns read are 0 codigo, 1 nombre, 2 cedula and 5 saldo. Any error, including
     * one thrown by buscarpagos, such as a missing payment table, ends in a toast.
     */
    private void buscarcedula() {
        try {
            //CARGAMOS EL CLIENTE
            baseDatos nCliente = new baseDatos(editarPagos.this, "admin", null, 1);
            SQLiteDatabase tablaCliente = nCliente.getWritableDatabase();
            Cursor mcursor = tablaCliente.rawQuery("select *  from clientes where nombre=?",new String[]{autoCompleteTextView.getText().toString()});
            if (mcursor.moveToFirst()){
                nombre = mcursor.getString(1);
                cedula = mcursor.getString(2);
                codigo = mcursor.getInt(0);
                saldoActual = mcursor.getDouble(5);
                buscarpagos();
            }
        }catch (Exception err){
            meTodo.mensajeToast(this,"No se puede leer los pagos"+err.toString());
        }

    }

    /**
     * Each client's payments sit in their own table named "a" plus the cedula, e.g. cedula 1234
     * reads table a1234, largest saldo first. The balance editor and save button are shown only
     * in the empty-table branch, which also clears the previous client's list.
     */
    private void buscarpagos() {
        String tablaCliente = "a"+cedula;
        mLista = new ArrayList<>();
        basePagos nPagos = new basePagos(this, "pagos", null, 1);
        SQLiteDatabase pagosR = nPagos.getWritableDatabase();
        // The table name is joined into the SQL text, so the cedula's characters become part of
        // the query.
        Cursor cursor = pagosR.rawQuery("select *  from " + tablaCliente+" order by saldo desc", null);

                if (cursor.moveToFirst()) {
                    do {
                        String codigo = cursor.getString(0);
                        //CARGAMOS LOS DATOS DE LA BASE DE DATOS A LAS VARIABLES IONTERNAS DE LA CLASE
                        String fecha = cursor.getString(1);
                        String abono = cursor.getString(2);
                        String saldo = cursor.getString(3);
                        String hora = cursor.getString(4);
                        idPago = cursor.getString(5);

                        // Joined with "--", e.g. fecha 05/03/2024, abono 100, saldo 30, hora 10:00,
                        // id 7 gives "05/03/2024--100--30--10:00--7".
                        String convinado = fecha+"--"+abono+"--"+saldo+"--"+hora+"--"+idPago;
                        // Each item carries the row's own code (column 0), the cedula, the joined
                        // text and the client's codigo. The loop's local codigo hides the field,
                        // hence this.codigo.
                        mLista.add(new pagosItem(codigo,String.valueOf(cedula),convinado,String.valueOf(this.codigo)));

                    } while (cursor.moveToNext());

                    adaptadorEditarPagos adaptador = new adaptadorEditarPagos(this,mLista);
                    mListview.setAdapter(adaptador);
                    layoutnuevoabono.setVisibility(View.GONE);
                    btnguardar.setVisibility(View.GONE);

                }else{
                    //NO PUEDE HABER UN CLIENTE SIN PAGOS ENTONCES PERMITIMOS CAMBIAR EL SALDO
                    mListview.setAdapter(null);
                    mListview.setVisibility(View.VISIBLE);
                    layoutnuevoabono.setVisibility(View.VISIBLE);
                    txtsaldosinpagos.setText(String.valueOf(saldoActual));
                    btnguardar.setVisibility(View.VISIBLE);

                }

        //PARA LIBRERAR ESPACIO
        nPagos.close();
        pagosR.close();
        cursor.close();

    }


    /**
     * Empty or non-numeric text sets an error on the field and stops before touching the database.
     */
    private void guardarSaldo() {
        double SaldoNuevo;
        try {
            SaldoNuevo = Double.parseDouble(txtsaldosinpagos.getText().toString());
        } catch (NumberFormatException e) {
            txtsaldosinpagos.setError("Escriba el saldo");
            return;
        }
        baseDatos skores = new baseDatos(editarPagos.this, "admin", null, 1);
        SQLiteDatabase subedatos = skores.getWritableDatabase();
        ContentValues registros = new ContentValues();
        registros.put("saldo",SaldoNuevo);

        // The row is chosen by codigo. The cash, server and summary steps below run only when
        // exactly one row changed.
        int c = subedatos.update("clientes", registros, "codigo" + "=" + codigo, null);
        subedatos.close();

        if (c == 1){
            // A lower or equal saldo records the drop as true, a higher one the rise as false. For
            // example, with saldoActual 500, saving 300 calls registrarCaja(true, 200), while
            // saving 700 calls registrarCaja(false, 200).
            if (SaldoNuevo<=saldoActual){
                //CAJA
                meTodo.registrarCaja(this,true,(saldoActual-SaldoNuevo));
            }else {
                meTodo.registrarCaja(this,false,(SaldoNuevo-saldoActual));
            }
            //SERVIDOR
            if (licencia.equals("3")){
                cambiarSaldoServer(String.valueOf(SaldoNuevo));
            }
            //RESUMEN DEL DIA
            meTodo.resumenDiaMixto(context,meTodo.tiempoActual(),"editopago",SaldoNuevo,"saldo viejo",saldoActual, meTodo.nombreCliente(this,String.valueOf(cedula)),0.0);
            meTodo.mensajeToast(this,"SALDO CAMBIADO ");
            // Updating saldoActual makes a second save on the same screen measure its difference
            // from the value just stored, not from the one first loaded.
            saldoActual = SaldoNuevo;
            txtsaldosinpagos.setText("");

        }

    }

    /**
     * Writes saldo as text under usuarios/<uid>/rutas/<ruta>/clientes/<cedula>. updateChildren
     * leaves the client's other fields in place. An empty ruta or cedula gives a toast and no
     * write. The completion toast is shown whether the task succeeded or not.
     */
    private void cambiarSaldoServer(String nuevoSaldo) {
        if (ruTa.length()>0){
            if (cedula.length()>0){
                DatabaseReference dataSub = FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser)
                        .child("rutas").child(ruTa);
                Map<String,Object> saldo = new HashMap<>();
                saldo.put("saldo",nuevoSaldo);
                dataSub.child("clientes").child(cedula).updateChildren(saldo).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        meTodo.mensajeToast(context,"Saldo cambiado en el servidor");
                    }
                });
            }else {
                meTodo.mensajeToast(context,"El saldo no se pudo cambiar en el servidor por que no hay cedula reconocida!");

            }

        }else {
            meTodo.mensajeToast(context,"El saldo no se pudo cambiar en el servidor por que no hay ruta reconocida!");

        }

    }

}
