/*
 * Checks the account's license value in Firebase Realtime Database, then uploads this route's
 * local SQLite data to the node usuarios/<uid>/rutas/<ruta>. The uploaded data covers cash-box
 * settings, a placeholder GPS record, session data, every client with its payment list, and the
 * collected daily balances. leerPago runs on every resume: a value of 3 shows the upload button,
 * and any other outcome opens the store screen. The button starts subirClientes, which chains
 * three writes (caja, gps, datos), each started only after the previous one succeeds. It then runs
 * agregarClientes and subirBalances, which read the local tables synchronously. The status line is
 * set through mensaje, and eventos keeps a growing log with a timestamp on each line.
 */
package colombia.ancorp.prestacop.Compras;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.BasedeDatos.basePagos;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.Tienda.tiendaPrestaCOP;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class comprasEnEfectivo extends AppCompatActivity {
    private Context context;
    /**
     * Holds "ninguno" only until onCreate replaces it with the signed-in user's uid; every remote
     * path starts from this value.
     */
    private String idUser="ninguno";
    /**
     * subirClientes re-points this to the route list, and its nested success callbacks use it as
     * the base for the caja, gps and datos children.
     */
    private DatabaseReference mDatabase;
    private ProgressBar progreso;
    private Button btnsubir;
    private TextView lblmensaje,lblerroresdesubida;
    private FirebaseAuth mAuth;
    /**
     * rutaActiva is the route name read from local storage in onCreate and is used as a child key
     * in every upload path. eventos is the accumulated log text shown by eventos().
     */
    private String licencia=inicio.licencia,rutaActiva="no",eventos="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_compras_en_efectivo);
        context=comprasEnEfectivo.this;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in Firebase user; getCurrentUser() returns null otherwise, and calling
        // getUid on it throws a NullPointerException here.
        idUser=mAuth.getCurrentUser().getUid();
        rutaActiva= meTodo.getdbLocal(context,"ruta");
        progreso=findViewById(R.id.progreso);
        btnsubir=findViewById(R.id.btnsubir);
        lblmensaje=findViewById(R.id.lblmensaje);
        lblerroresdesubida=findViewById(R.id.lblerroresdesubida);
        btnsubir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subirClientes();
            }
        });
        // Android calls onResume right after onCreate, so on first start the license is read
        // twice.
        leerPago();
    }
    private void leerPago(){
        progreso.setVisibility(ProgressBar.VISIBLE);
        mensaje("Mirando los pagos...");
        DatabaseReference pagoRef= FirebaseDatabase.getInstance().getReference();
        // The license flag is read once from usuarios/<uid>/saldo/licencia, with no continuing
        // listener.
        pagoRef=pagoRef.child("usuarios").child(idUser).child("saldo").child("licencia");
        pagoRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                progreso.setVisibility(ProgressBar.INVISIBLE);
                mensaje("");
                if (dataSnapshot.exists()){
                    // The stored value must be an integer or integer text; anything else makes
                    // parseInt throw inside this callback.
                    int valor=Integer.parseInt(dataSnapshot.getValue().toString());
                    // Only 3 unlocks the upload. For example, a stored 2 or a missing node both
                    // open tiendaPrestaCOP instead.
                    if (valor==3){
                        btnsubir.setVisibility(View.VISIBLE);
                        mensaje("Listo para subir los clientes de su ruta "+rutaActiva);
                    }else {
                        Intent miintent=new Intent(context,tiendaPrestaCOP.class);
                        startActivity(miintent);
                    }
                }else {
                    Intent miintent=new Intent(context,tiendaPrestaCOP.class);
                    startActivity(miintent);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Only the status text changes here; the progress bar shown at the start of
                // leerPago keeps its visible state.
                mensaje("error en la base de datos "+databaseError.getMessage());
            }
        });
    }
    private void subirClientes(){
        btnsubir.setText("Subiendo");
        progreso.setVisibility(ProgressBar.VISIBLE);
        eventos("Inicio a subir caja, gps y datos ");
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // From here on mDatabase points at usuarios/<uid>/rutas, so the later child(rutaActiva)
        // calls address this user's route.
        mDatabase=mDatabase.child("usuarios").child(idUser).child("rutas");
        // The old caja node is cleared before being rewritten. This call is not awaited, and the
        // setValue below replaces the same node anyway.
        mDatabase.child(rutaActiva).child("caja").removeValue();
        //DATOS DE SESION Y CAJA --------1
        String cobrrador= meTodo.getdbLocal(context,"cobrador");
        // Session data, written third under "datos". It resets both change markers to "-" and sets
        // sesion and restriccion to "true" together with this phone's id.
        Map<String,String> updatemapA= new HashMap<>();
        updatemapA.put("cambiosweb","-");
        updatemapA.put("cambiosmovil","-");
        updatemapA.put("cobrador",cobrrador);
        updatemapA.put("sesion","true");
        updatemapA.put("idtelefono",meTodo.idTelefono(context));
        updatemapA.put("restriccion","true");
        // Cash-box data, written first. The numeric settings are turned into text by concatenating
        // them with "", while caja is stored as whatever saldoCaja returns.
        Map<String,Object> mapCaja=new HashMap<>();
        String interes=""+meTodo.verPorcentajeInteres(context);
        String porc=""+meTodo.verPorcentajeInteresMulta(context);
        String tipo=""+meTodo.verTipoInteresMulta(context);
        String num=""+meTodo.verNumeroCotasCobrarAtraso(context);
        mapCaja.put("caja", meTodo.saldoCaja(context));
        mapCaja.put("fecha",meTodo.fechaActual());
        mapCaja.put("interes",interes);
        mapCaja.put("multa",porc);
        mapCaja.put("tipointeres",tipo);
        mapCaja.put("numerocotas",num);
        //DATOS GPS ------------2
        Map<String,String> updateMapB= new HashMap<>();
        // The GPS record always starts as coordinates "0,0" with a date in the form hora--fecha.
        updateMapB.put("cordenadas","0,0");
        updateMapB.put("fecha",meTodo.horaActual()+"--"+meTodo.fechaActual());
        updateMapB.put("notificacion","Nunca hubicado");
        // No failure listener is attached at any stage. If a write fails, the later writes, the
        // client upload and the balance upload are not started, and the button keeps reading
        // "Subiendo".
        mDatabase.child(rutaActiva).child("caja").setValue(mapCaja).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                mensaje("Agregando datos de gps...");
                mDatabase.child(rutaActiva).child("gps").setValue(updateMapB).addOnSuccessListener(new OnSuccessListener<Void>() {
                    //ALMACENAR DATOS OPCIONALES --------3
                    @Override
                    public void onSuccess(Void unused) {
                        mensaje("Agregando otros datos...");
                        mDatabase.child(rutaActiva).child("datos").setValue(updatemapA).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                eventos("Agregando clientes ");
                                // Both uploads run on the main thread inside this callback and
                                // read SQLite synchronously, one after the other.
                                agregarClientes();
                                subirBalances();
                            }
                        });
                    }
                });
            }
        });
    }
    private void agregarClientes(){
        // Rejects route names of two characters or fewer; for example "R1" stops here, while
        // "Ruta1" goes on. The caja, gps and datos writes have already happened by this point.
        if (rutaActiva.length()<=2){
            meTodo.mensajeToast(this,"escriba una ruta ");
            mensaje("seleccione una ruta");
            return;
        }
        baseDatos bdadmin=new baseDatos(this,"admin",null,1);
        SQLiteDatabase database=bdadmin.getWritableDatabase();
        // Columns are read by position, not by name. Index 0 and index 7 of the clientes table are
        // never read.
        Cursor cursortruta=database.rawQuery("select *  from clientes ",null);
        int errores=0;
        int subidos=0;
        mensaje("Subido "+subidos+" de "+cursortruta.getCount()+" clientes errores "+errores);
        if(cursortruta.moveToFirst()){
            do {
                String nombre="";
                try {
                    // nombre is assigned before the other reads, so the catch block can name the
                    // client even when a later read fails.
                    nombre=cursortruta.getString(1);
                    String cedula=cursortruta.getString(2);
                    String telefono=cursortruta.getString(3);
                    String cota=cursortruta.getString(4);
                    String saldo=cursortruta.getString(5);
                    String direccion=cursortruta.getString(6);
                    String posicion=cursortruta.getString(8);
                    String fecha=cursortruta.getString(9);
                    String plazo=cursortruta.getString(10);
                    String observacion=cursortruta.getString(11);
                    String modalidad=cursortruta.getString(12);
                    String diapagos=cursortruta.getString(13);
                    String reporte=cursortruta.getString(14);
                    String calificacion=cursortruta.getString(15);
                    String cantidadprestamos=cursortruta.getString(16);
                    String dato1=cursortruta.getString(17);
                    String dato2=cursortruta.getString(18);
                    String dato3=cursortruta.getString(19);
                    String interes=cursortruta.getString(20);
                    String alarma=cursortruta.getString(21);
                    eventos("Subiendo "+nombre);
                    if (nombre==null){
                        nombre="";
                    }
                    // A missing cedula becomes "ninguno". That value is then used both as the
                    // remote client key and in the payment table name "aninguno".
                    if (cedula==null){
                        cedula="ninguno";
                    }
                    if (telefono==null){
                        telefono="";
                    }
                    if (cota==null){
                        cota="";
                    }
                    if (saldo==null){
                        saldo="0";
                    }
                    if (direccion==null){
                        direccion="";
                    }
                    if (posicion==null){
                        posicion="";
                    }
                    if (fecha==null){
                        fecha="";
                    }
                    if (plazo==null){
                        plazo="";
                    }
                    if (observacion==null){
                        observacion="";
                    }
                    // Missing values fall back to defaults: "Diario" for modalidad, "0" for saldo,
                    // interes and alarma, and "" for the rest.
                    if (modalidad==null){
                        modalidad="Diario";
                    }
                    if (diapagos==null){
                        diapagos="";
                    }
                    if (reporte==null){
                        reporte="";
                    }
                    if (calificacion==null){
                        calificacion="";
                    }
                    if  (cantidadprestamos==null){
                        cantidadprestamos="";
                    }
                    if (dato1==null){
                        dato1="";
                    }
                    if (dato2==null){
                        dato2="";
                    }
                    if (dato3==null){
                        dato3="";
                    }
                    if (interes==null){
                        interes="0";
                    }
                    if (alarma==null){
                        alarma="0";
                    }
                    Map<String,Object> updateclientes= new HashMap<>();
                    updateclientes.put("nombre",nombre);
                    updateclientes.put("cedula",cedula);
                    updateclientes.put("telefono",telefono);
                    updateclientes.put("cota",cota);
                    updateclientes.put("saldo",saldo);
                    updateclientes.put("direccion",direccion);
                    updateclientes.put("posicion",posicion);
                    updateclientes.put("fecha",fecha);
                    updateclientes.put("plazo",plazo);
                    updateclientes.put("observacion",observacion);
                    updateclientes.put("modalidad",modalidad);
                    // The local diapagos value is stored under the remote key "diapago".
                    updateclientes.put("diapago",diapagos);
                    updateclientes.put("reporte",reporte);
                    updateclientes.put("calificacion",calificacion);
                    updateclientes.put("cantidadprestamos",cantidadprestamos);
                    updateclientes.put("dato1",dato1);
                    updateclientes.put("dato2",dato2);
                    updateclientes.put("dato3",dato3);
                    updateclientes.put("interes",interes);
                    updateclientes.put("alarma",alarma);
                    // Each client's payments live in a local table named "a" + cedula
                    String idClienteTabla="a"+cedula;
                    DatabaseReference clientesFechaReference= FirebaseDatabase.getInstance().getReference();
                    clientesFechaReference=clientesFechaReference.child("usuarios").child(idUser).child("rutas").child(rutaActiva).child("clientes");
                    // updateChildren merges these fields into any existing client node instead of
                    // replacing it. The completion listener is empty, so the write's result never
                    // affects the counters below.
                    clientesFechaReference.child(cedula).updateChildren(updateclientes).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        }
                    });
                    //SUBIR LAS LISTAS DE PAGOS
                    basePagos agregarpagos= new basePagos(this,"pagos",null,1);
                    SQLiteDatabase dbPagos=agregarpagos.getWritableDatabase();
                    // If no table exists for this cedula, rawQuery throws an SQLiteException. The
                    // catch below then counts this client as an error, even though its client
                    // fields were already sent above.
                    Cursor filas=dbPagos.rawQuery("select *  from "+idClienteTabla,null);
                    if (filas.moveToFirst()){
                        eventos("Subiendo pagos de "+nombre);
                        do {
                            String fecha1=filas.getString(1);
                            String abono=filas.getString(2);
                            String saldo1=filas.getString(3);
                            String hora=filas.getString(4);
                            // The value read into anio becomes the child key for each payment. Two
                            // rows with the same value therefore write to the same node, and the
                            // later row merges over the earlier one.
                            String anio=filas.getString(5);
                            Map<String,Object> updateclientes1= new HashMap<>();
                            updateclientes1.put("fecha",fecha1);
                            updateclientes1.put("abono",abono);
                            updateclientes1.put("saldo",saldo1);
                            updateclientes1.put("hora",hora);
                            // Every payment is uploaded with the fixed location "0,0".
                            updateclientes1.put("hubicacion","0,0");
                            Log.w("nombre: "+nombre, " "+updateclientes1);
                            clientesFechaReference.child(cedula).child("pagos").child(anio).updateChildren(updateclientes1);
                        }while (filas.moveToNext());
                    }else {
                        eventos("PAGOS-------> No se encontraron pagos "+nombre);
                    }
                    agregarpagos.close();
                    dbPagos.close();
                    filas.close();

                    // Counts a client only when its fields and all its payment rows were read
                    // without an exception; the server writes themselves are not awaited.
                    subidos++;
                }catch (Exception e){
                    eventos("ERROR-------> No se pudo subir "+nombre);
                    errores++;
                }
                // Updated after each client. For example, after four clients with one failure it
                // reads "Subido 3 de 4 clientes errores 1".
                mensaje("Subido " +subidos+" de "+cursortruta.getCount()+" clientes errores "+errores);
            }while (cursortruta.moveToNext());
            // Reached only when the clientes table had at least one row. With an empty table the
            // button keeps "Subiendo" and the progress bar stays visible.
            btnsubir.setText("Subida exitosa");
            btnsubir.setTextColor(getResources().getColor(R.color.colorAccent));
            progreso.setVisibility(ProgressBar.INVISIBLE);
        }
        cursortruta.close();
        database.close();
        bdadmin.close();
    }
    private void subirBalances(){
        eventos("Subiendo balances ");
        baseDatos bdadmin=new baseDatos(this,"admin",null,1);
        SQLiteDatabase database=bdadmin.getWritableDatabase();
        // Every row of balancesrecogidos is uploaded, each one in its own try block so a bad row
        // does not stop the rest.
        Cursor listosrecogidos=database.rawQuery("select *  from balancesrecogidos ",null);
        DatabaseReference balancesReferencia= FirebaseDatabase.getInstance().getReference();
        balancesReferencia=balancesReferencia.child("usuarios").child(idUser).child("rutas").child(rutaActiva);
        if(listosrecogidos.moveToFirst()){
            do {
                String balance="";
                try {
                    balance=listosrecogidos.getString(1);
                    String cobrado=listosrecogidos.getString(2);
                    String totalcalle=listosrecogidos.getString(3);
                    String prestamos=listosrecogidos.getString(4);
                    String gastos=listosrecogidos.getString(5);
                    // caja is read as a double and stored as text via String.valueOf, so 15000
                    // becomes "15000.0".
                    double caja=listosrecogidos.getDouble(6);
                    String pagos=listosrecogidos.getString(7);
                    String oculto=listosrecogidos.getString(8);
                    // Missing gastos, pagos or oculto values are sent as "0".
                    if (gastos==null){
                        gastos="0";
                    }if (pagos==null){
                        pagos="0";
                    }if (oculto==null){
                        oculto="0";
                    }
                    Log.w("balance leido "+1," "+balance);
                    // Balance date is stored as dia/mes/anio
                    String[] partes=balance.split("/");
                    String dia=partes[0];
                    String mes=partes[1];
                    String anio=partes[2];
                    HashMap<String, Object> updateclientes2= new HashMap<>();
                    updateclientes2.put("fecha",balance);
                    updateclientes2.put("cobrado",cobrado);
                    updateclientes2.put("totalcalle",totalcalle);
                    updateclientes2.put("prestamos",prestamos);
                    updateclientes2.put("gastos",gastos);
                    updateclientes2.put("caja",String.valueOf(caja));
                    updateclientes2.put("pagos",pagos);
                    updateclientes2.put("oculto",oculto);
                    // Balances are keyed by anio/mes/dia, one node per day. A second row with the
                    // same date merges over the first.
                    balancesReferencia.child("balance").child(anio).child(mes).child(dia).updateChildren(updateclientes2);

                }catch (Exception e){

                    eventos("Error en balance de "+balance);
                }
            }while (listosrecogidos.moveToNext());
            // Logged after the loop whether or not any row failed; nothing is logged when the
            // table is empty.
            eventos("Todos los balnces fueron subidos ");
        }
        bdadmin.close();
        database.close();
        listosrecogidos.close();
    }
    private void mensaje(String msj){
        // Replaces the single status line; unlike eventos, it keeps no history.
        lblmensaje.setText(msj);
    }
    private void eventos(String msj){
        // Appends one timestamped line to a log that is never cleared, so it grows for the life of
        // this activity.
        eventos=eventos+meTodo.horaActual()+" "+msj+"\n";
        lblerroresdesubida.setText(eventos);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the license whenever the screen returns to the foreground, for example after
        // coming back from the store activity.
        leerPago();
    }
}
