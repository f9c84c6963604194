/*
 * Lets a user on a paid plan add a number of days to the descontar_dias count of the clients in
 * the local clientes table, or reset that count to zero. The save button checks the plan and the
 * input. It then walks the clients in posicion order on a background thread and adds the entered
 * days only where saldo is above zero. The remove button asks for confirmation and then writes 0
 * for every client. Each changed row is also passed to guardarServer, which copies it to Firebase
 * only on licencia "3". Results return to the screen through runOnUiThread, which shows a toast,
 * records a day summary and hides the progress bar.
 */
package colombia.ancorp.prestacop.Ajustes;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class DescontarDias extends AppCompatActivity {

    private Context context;

    private EditText txtdiasdescontar;

    private Button btnguardar,btnquitar;

    private ProgressBar progreso;

    private FirebaseAuth mAuth;
    /**
     * Firebase uid of the signed-in user, set in onCreate before the button listeners exist, and
     * used by guardarServer as the branch under usuarios.
     */
    private String idUser="no";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_descontar_dias);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context=this;

        mAuth=FirebaseAuth.getInstance();
        // getCurrentUser() is dereferenced directly, so this screen expects a user who is already
        // signed in.
        idUser=mAuth.getCurrentUser().getUid();

        txtdiasdescontar=findViewById(R.id.txtdiasdescontar);
        btnguardar=findViewById(R.id.btnguardardias);
        btnquitar=findViewById(R.id.btnquitardias);
        progreso=findViewById(R.id.progreso);

        btnguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardardias();
            }
        });

        btnquitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitardias();
            }
        });

    }

    private void guardardias(){

        // Only licencia "2" or "3" may go on; any other value gets the free-plan alert and nothing
        // is read or written.
        if (inicio.licencia.equals("3") || inicio.licencia.equals("2") ){
            //si continua
        }else {
            meTodo.mensajeAlerta(context,"TU PLAN ES GRATIS", "Para usar esta funcion debes tener un plan BRONCE o ORO ");
            return;
        }

        // Only an empty field stops here. Text that is not a number gets past this check, fails
        // later in Integer.parseInt and lands in the catch block with the error toast.
        if (txtdiasdescontar.getText().toString().length()<=0){
            meTodo.mensajeToast(context,"Escriba los dias a descontar");
            return;
        }

        // The bar is hidden again on the UI thread, either by the success runnable or by
        // mostrarFin.
        progreso.setVisibility(View.VISIBLE);

        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    String dias=txtdiasdescontar.getText().toString();

                    int  diasagregar=Integer.parseInt(dias);

                    baseDatos baseDatos=new baseDatos(context,"admin",null,1);
                    SQLiteDatabase database=baseDatos.getWritableDatabase();

                    String query="select * from clientes order by posicion asc";

                    Cursor cursor=database.rawQuery(query,null);

                    // With no client rows, neither the toast nor the summary runs; the else below
                    // hides the progress bar and says so.
                    if (cursor.moveToFirst()){
                        do {

                            String codigo=cursor.getString(0);

                            // Columns are read by position from select *: column 0 is used as the
                            // client code and column 5 as the balance. Only clients with a
                            // positive balance are changed.
                            int saldo=cursor.getInt(5);

                            if (saldo>0){
                                //se suman los dias a descontar

                                int descontadias=0;

                                try {

                                    // The current count is read by position from column 23, and if
                                    // that read throws it stays 0. Example: a stored 2 with 5
                                    // entered gives nuevodia 7.
                                    descontadias=cursor.getInt(23);

                                }catch (Exception e){

                                }

                                int  nuevodia=descontadias+diasagregar;

                                ContentValues datos=new ContentValues();
                                datos.put("descontar_dias",nuevodia);
                                // The row is matched by codigo, and the same code goes to
                                // guardarServer so the Firebase copy gets the same new total.
                                database.update("clientes",datos,"codigo="+codigo,null);

                                guardarServer(String.valueOf(nuevodia),codigo);

                                Log.w("actualizado ", " " + cursor.getString(1)+" dias "+nuevodia);

                            }

                        }while (cursor.moveToNext());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                meTodo.mensajeToast(context,"Agregado exitoso");

                                // Records the action in the day summary, with the entered number
                                // of days in both texts.
                                meTodo.resumenDiaMixto(context,meTodo.tiempoActual(),"descontardias",0,"No se van a contar "+diasagregar+" dias",0,"A todos los clientes se les va descontar "+diasagregar+" dias, de los trascurridos",0);

                                progreso.setVisibility(View.INVISIBLE);

                            }
                        });
                    }else {
                        mostrarFin("No hay clientes a quien descontar dias");
                    }

                    baseDatos.close();
                    database.close();
                    cursor.close();

                }catch (Exception e){
                    Log.e("error guardar "," "+e.toString());
                    // Reached for a non-numeric entry or any database failure; this toast takes
                    // the place of the success message.
                    mostrarFin("No se pudieron descontar los dias");
                }

            }
        });
        thread.start();

    }

    private void quitardias(){

        // The same plan gate as guardardias, applied before the confirmation dialog is even shown.
        if (inicio.licencia.equals("3") || inicio.licencia.equals("2") ){
            //si continua
        }else {
            meTodo.mensajeAlerta(context,"TU PLAN ES GRATIS", "Para usar esta funcion debes tener un plan BRONCE o ORO ");
            return;
        }

        try{

            // Nothing changes until the user taps Quitar; Cancelar only closes the dialog.
            new AlertDialog.Builder(context)
                    .setTitle("QUITAR DIAS AGREGADOS?")
                    .setMessage("Esta opcion eliminara todos los dias que alla agregado anteriormente y se pondra a todos a 0")
                    .setPositiveButton("Quitar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            quitandodias();

                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create()
                    .show();

        }catch (Exception e){
            Log.e("error quitar dias "," "+e.toString());
        }

    }

    /**
     * Unlike guardardias, this resets every client to 0 whatever its saldo, and mirrors each reset
     * to Firebase through guardarServer.
     */
    private void quitandodias(){

        progreso.setVisibility(View.VISIBLE);

        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    baseDatos baseDatos=new baseDatos(context,"admin",null,1);
                    SQLiteDatabase database=baseDatos.getWritableDatabase();

                    String query="select * from clientes order by posicion asc";

                    Cursor cursor=database.rawQuery(query,null);

                    if (cursor.moveToFirst()){
                        do {

                            String codigo=cursor.getString(0);

                                ContentValues datos=new ContentValues();
                                datos.put("descontar_dias","0");
                                database.update("clientes",datos,"codigo="+codigo,null);

                                guardarServer("0",codigo);

                                Log.w("actualizado ", " " + cursor.getString(1)+" dias 0");



                        }while (cursor.moveToNext());

                        // The success toast, the summary and the hidden progress bar all come
                        // after the loop has finished every row.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                meTodo.mensajeToast(context,"Cambio exitoso");

                                meTodo.resumenDiaMixto(context,meTodo.tiempoActual(),"borrado dias descuento",0,"Se borro todos los dias que se descontaban",0,"Se borro todos los dias que habian registrado ",0);

                                progreso.setVisibility(View.INVISIBLE);

                            }
                        });
                    }

                    baseDatos.close();
                    database.close();
                    cursor.close();

                }catch (Exception e){

                }

            }
        });
        thread.start();

    }


    private void guardarServer(String diasnuevo,String codigo){

        // Only licencia "3" syncs to Firebase; with "2" the change stays in the local table.
        if (inicio.licencia.equals("3") ){

        }else {
            return ;
        }

        // The Firebase node is keyed by the client's cedula, looked up from its local code, under
        // the current route inicio.ruta. updateChildren changes only the descontar_dias child and
        // leaves the other fields as they are.
        String cedulacliente=meTodo.cedulaCliente(context,codigo);

        DatabaseReference mdata= FirebaseDatabase.getInstance().getReference()
                .child("usuarios").child(idUser).child("rutas").child(inicio.ruta).child("clientes")
                .child(cedulacliente);

        Map<String,Object> mapData=new HashMap<>();

        mapData.put("descontar_dias",diasnuevo);

        mdata.updateChildren(mapData);

    }

    @Override
    public boolean onSupportNavigateUp() {

        // Returns false after onBackPressed has already handled the up navigation.
        onBackPressed();
        return false;
    }

    /** Hides the progress bar and tells the user why nothing was saved. */
    private void mostrarFin(final String mensaje){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progreso.setVisibility(View.INVISIBLE);
                meTodo.mensajeToast(context,mensaje);
            }
        });
    }
}
