/*
 * Loads every account under usuarios once, builds a Usuario per account for Adaptador, and counts
 * active, premium and deletable accounts. An account is deletable when its days since last
 * connection reach the number typed in txtcantidadeliminar, and its e-mail, password and key are
 * queued in three parallel lists. The bulk button starts bucleborrarusuarios, which deletes one
 * queued account per call. Each finished deletion calls it again until the counter reaches zero.
 * It then signs back in with the operator's own credentials, captured during loading by matching
 * inicioSecion.ID.
 */
package colombia.ancorp.prestacop.interno;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicioSecion;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;

public class controlInterno extends AppCompatActivity {

    private ListView mListview;
    private Context context;
    /**
     * Parallel lists: index k in each belongs to the same queued account.
     */
    private ArrayList<String> correos,contraseña,iddbuserio;
    private Adaptador mAdapter;
    private ArrayList<Usuario>mLista;
    private EditText txtcantidadeliminar;
    private Button btneliminarmasde30dias;
    private String correomio,contraseñamia,pendientever;
    /**
     * usuariosParaEliminar is how many queued accounts remain, and clientesEliminados is the next
     * index to process. Both are reset on each load.
     */
    private int usuariosParaEliminar,clientesEliminados=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_interno);
        context=this;
        txtcantidadeliminar=findViewById(R.id.txtcantidadeliminar);
        btneliminarmasde30dias=findViewById(R.id.btneliminarmasde30dias);
        mListview=findViewById(R.id.lisviewinterno);

        btneliminarmasde30dias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               bucleborrarusuarios();
            }
        });
        // Initial load. The bulk button is re-enabled only at the end of a load that completes.
        cargarusuarios();
    }

    private void cargarusuarios() {
        // mLista is replaced before the read returns. The adapter only receives it at the end of
        // the callback.
        mLista = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child("usuarios").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int dias;
                try {
                    // The threshold is read when the data arrives. A blank or non-numeric value
                    // stops the load here, so no new adapter is set and the queued lists stay
                    // unchanged.
                    dias = Integer.parseInt(txtcantidadeliminar.getText().toString());
                } catch (NumberFormatException e) {
                    txtcantidadeliminar.setError("Escriba los dias sin conexion");
                    return;
                }
                int i =0;
                meTodo.mensajeToast(context,"total usuarios "+dataSnapshot.getChildrenCount());
                Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
                usuariosParaEliminar=0;
                clientesEliminados=0;
                int eliminar=0,activos=0,premiun=0,totalClientes;
                totalClientes=(int) dataSnapshot.getChildrenCount();
                correos = new ArrayList<>();
                contraseña = new ArrayList<>();
                iddbuserio = new ArrayList<>();
                String Empresa,fecharegistro,estado;
                String nombre,correo,pass,pais,telefono,licencia,iduser;
                int diasUltimaConexion,diasAlRegistrarse,diasrestantes,diaspago;
                pendientever="";

                // The loop calls next() before hasNext(), so an empty usuarios node throws
                // NoSuchElementException on the first pass.
                do{
                    DataSnapshot dato = iterator.next();
                    iduser=dato.getKey();

                    Log.w("ID BUSCADO ",iduser);
                    // A missing field makes getValue() return null and toString throw. The catch
                    // shows a toast with the key, and a failure before the add leaves the account
                    // out. i only advances after an add, so the Usuario ids stay contiguous.
                    try{


                        //comprobar datos simples

                        diaspago=Integer.parseInt(dato.child("saldo").child("diaspagos").getValue().toString());

                        nombre = dato.child("datos").child("nombre").getValue().toString();


                        correo = dato.child("datos").child("correo").getValue().toString();

                        pass = dato.child("datos").child("contraseña").getValue().toString();

                        Empresa = dato.child("datos").child("nombreEmpresa").getValue().toString();


                        pais = dato.child("datos").child("pais").getValue().toString();

                        // The fecha value is not stored. Reading it makes an account with no fecha
                        // fall into the catch.
                        dato.child("saldo").child("fecha").getValue().toString();

                        fecharegistro = dato.child("datos").child("fecharegistro").getValue().toString();
                        telefono = dato.child("datos").child("telefono").getValue().toString();


                        //licencia: 2 premiun, 1 gratis, 0 sin activar, -1 suspendido
                        licencia=dato.child("saldo").child("licencia").getValue().toString();
                        // diasCorridos turns the stored dates into elapsed day counts.
                        diasUltimaConexion=meTodo.diasCorridos(dato.child("datos").child("ultimaconexion").getValue().toString());
                        diasAlRegistrarse=meTodo.diasCorridos(fecharegistro);
                        // Any licence other than -1, 0, 1 or 2 leaves estado as "". Only licence 2
                        // is counted as premium.
                        if(licencia.equals("-1")){
                            estado="Suspendido";
                        }else{
                            estado="";
                        }
                        if(licencia.equals("0")){
                            estado="Sin Activar";
                        }
                        if(licencia.equals("1")) {
                            estado = "Gratis";
                        }

                        if(licencia.equals("2")){
                            estado="premiun";
                            premiun++;
                        }
                        // Remaining days are paid days minus days since registration: 30 paid and
                        // registered 12 days ago gives 18.
                        diasrestantes=diaspago-diasAlRegistrarse;
                        // The loop index goes in first and is what Adaptador.getItemId parses.
                        // Every numeric value is passed as text.
                        mLista.add(new Usuario(String.valueOf(i),nombre,correo,pass,iduser,Empresa,pais,String.valueOf(diasAlRegistrarse),telefono,String.valueOf(diasUltimaConexion),estado,licencia,String.valueOf(diasrestantes)));
                        i++;


                        // Active means registered more than 10 days ago and connected 0 or 1 days
                        // ago.
                        if(diasAlRegistrarse>10 && diasUltimaConexion<2){
                            activos++;
                        }

                        // The threshold is inclusive: with 30 typed, an account idle exactly 30
                        // days is queued. The operator's own account is queued too if it
                        // qualifies.
                        if(diasUltimaConexion>=dias){
                            eliminar++;
                            Log.w("Para eliminar---->","correo: "+correo+" id: "+iduser);
                            //validadr y borrar
                            correos.add(correo);
                            contraseña.add(pass);
                            iddbuserio.add(iduser);
                        }
                        //marcar pagos de mas de un año para revisar
                        if(diaspago>365){
                            // substring(0,6) needs a key of at least six characters. A shorter key
                            // throws into the catch after the account was already listed and
                            // possibly queued.
                            pendientever+="ID: "+iduser.substring(0,6)+" DIAS: "+diaspago+" licen "+licencia+"\n";
                        }

                        //enviar a validar mi id para dejarlo de ultimo;
                        if(inicioSecion.ID.equals(iduser)){
                            Log.w("Correo mio---->","correo: "+correo);
                            correomio =correo;
                            contraseñamia=pass;
                        }

                    }catch (Exception e){
                        meTodo.mensajeToast(context,"El cliente "+iduser+" tiene un problema");
                    }



                }while(iterator.hasNext());

                // Totals cover only the accounts that parsed, except totalClientes, which is the
                // raw child count.
                meTodo.mensajeToast(context,"Activos: "+ activos+" Eliminar "+eliminar+ " PREMIUN "+premiun+" total "+totalClientes);
                if(pendientever.length()>0){
                    meTodo.mensajeAlerta(context,"OJO VER",pendientever);
                }

                btneliminarmasde30dias.setEnabled(true);
                mAdapter= new Adaptador(mLista,context);
                mListview.setAdapter(mAdapter);
                // The queue count is set last, after the three lists are complete, which is what
                // bucleborrarusuarios reads.
                usuariosParaEliminar=eliminar;

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    public void cargarClientes(View view) {
        // Reloads with whatever threshold is currently typed.
        cargarusuarios();
    }

    private void agregarNuevasOpcionesDB(String iduser) {

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        // Writes "no" to datos/logo for one account without a completion handler.
        mDatabase.child("usuarios").child(iduser).child("datos").child("logo").setValue("no");

    }

    private void bucleborrarusuarios(){



        // Disabling the button while accounts remain keeps a second chain from starting over the
        // first.
        if(usuariosParaEliminar>0){
            btneliminarmasde30dias.setEnabled(false);
            //validar y borrar
            validarUsuarioyEliminar(correos.get(clientesEliminados),contraseña.get(clientesEliminados),iddbuserio.get(clientesEliminados));
            Log.w("Enviando a validar---->","correo: "+correos.get(clientesEliminados)+" id "+iddbuserio.get(clientesEliminados));
            // Counters advance right after dispatch. The next call comes from a completion
            // callback in validarUsuarioyEliminar, not from this method.
            usuariosParaEliminar--;
            clientesEliminados++;
        }else{
            btneliminarmasde30dias.setEnabled(true);
            Log.w("termino bucle " ," validar mi user ");
            //validar mi correo
            final ProgressDialog mdialog = new ProgressDialog(context);
            mdialog.setMessage("Validando usuario principal");
            mdialog.setTitle("Cuenta principal");
            mdialog.show();
            FirebaseAuth.getInstance().signInWithEmailAndPassword(correomio,contraseñamia).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    mdialog.dismiss();
                    if(task.isSuccessful()) {
                        meTodo.mensajeToast(context, "CUENTA PRINCIPAL VALIDADA ");
                        Log.w("-----validado original"," exitoso ");
                    }else{
                        meTodo.mensajeToast(context,"impsible validar el correo original para dejarlo "+task.getException());
                        Log.w("-----validado original"," no fue posible "+task.getException());
                    }
                }
            });
        }
    }

    /**
     * If sign-in succeeds, the database node is removed, then the now-current Auth account is
     * deleted, and the chain continues only if that Auth deletion succeeds. If sign-in fails, only
     * the database node is removed and the chain continues. An exception thrown here is logged,
     * and the chain stops with the button disabled.
     */
    private void validarUsuarioyEliminar(final String correo,final String contra,final String iduser){
        try {

                final ProgressDialog mdialog = new ProgressDialog(context);
                mdialog.setMessage("Validando usuario "+correo);
                mdialog.show();

                FirebaseAuth.getInstance().signInWithEmailAndPassword(correo,contra).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        mdialog.dismiss();
                        if(task.isSuccessful()){
                          //borrar usuario de la base de datos y de autenticacion
                            Log.w("-----correo validado ",correo);
                            FirebaseDatabase.getInstance().getReference().child("usuarios").child(iduser).setValue(null).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    Log.w("-----iddb borrado ",iduser);
                                    // The current user at this point is the account just signed
                                    // in.
                                    FirebaseAuth.getInstance().getCurrentUser().delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful()){
                                                Log.w("-----correo borrado ",correo);
                                                // The next account is processed only after the Auth
                                                // deletion succeeds. A failed deletion stops the
                                                // chain and leaves the button disabled.
                                                bucleborrarusuarios();
                                                Toast.makeText(getApplicationContext(),"USUARIO ELIMINADO "+correo,Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            });
                        }else{
                            FirebaseDatabase.getInstance().getReference().child("usuarios").child(iduser).setValue(null).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    Log.w("-----iddb borrado ",iduser);
                                    // Continues the chain even though the Auth account of this
                                    // user was not deleted.
                                    bucleborrarusuarios();
                                    meTodo.mensajeToast(context,"USUARIO ELIMINADO "+correo);
                                }
                            });


                            Log.e("------correo no borrado","usuario mal "+correo+" id "+iduser);
                        }
                    }
                });

        }catch(Exception e){
            Log.e("-----validando user ",e.toString());
        }
    }



}
