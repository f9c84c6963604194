/*
 * Shows each Usuario of a list as a card with its account fields, and lets an operator push new
 * licence and paid-days values or long-press to suspend, reactivate or delete the account. getView
 * inflates the card, colours it from the licence and last-connection values, and wires the send
 * button and the long-press menu. Every write goes under usuarios/<id> in the Firebase Realtime
 * Database, and the outcome is reported with a meTodo toast. Deletion signs in with the user's
 * stored e-mail and password, asks for confirmation, then removes the database node and the
 * signed-in Auth account.
 */
package colombia.ancorp.prestacop.interno;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

/**
 * Backs a list view with the caller's list of Usuario. The list is kept by reference, so changes
 * to it appear once the view is refreshed.
 */
public class Adaptador extends BaseAdapter  {
    private Context context;
    private List<Usuario> mLista;

    public Adaptador(List<Usuario> mLista, Context context) {
        this.mLista = mLista;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mLista.size();
    }

    @Override
    public Object getItem(int position) {
        return mLista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // getI holds the row index as text (controlInterno passes String.valueOf(i)), so ids come
        // out as 0, 1, 2 and so on. A non-numeric value throws NumberFormatException.
        return Integer.parseInt(mLista.get(position).getI());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new card is inflated on each call, so the listeners below capture only this row's
        // Usuario.
        View v = LayoutInflater.from(context).inflate(R.layout.adpator_interno, null);
        final Usuario tcliente = mLista.get(position);

        CardView cardsinternointerno = v.findViewById(R.id.cardinterno) ;
        TextView nombreinterno = v.findViewById(R.id.nombreinterno) ;
        TextView correointerno = v.findViewById(R.id.correointerno) ;
        TextView contraseñainterna = v.findViewById(R.id.contraseñainterna) ;
        final TextView idinterno = v.findViewById(R.id.idinterno) ;
        TextView empresainterno = v.findViewById(R.id.empresainterno) ;
        TextView paisinterno = v.findViewById(R.id.paisinterno) ;
        TextView creadointerno = v.findViewById(R.id.creadointerno) ;
        TextView telefonointerno = v.findViewById(R.id.telefonointerno) ;
        TextView ultimoconexioninterno = v.findViewById(R.id.ultimaconexioninterno) ;
        TextView estadointernointerno = v.findViewById(R.id.estadointerno) ;

        final EditText txtlicencia = (EditText) v.findViewById(R.id.licenciainterno);
        final EditText txtplazo = (EditText) v.findViewById(R.id.pagointerno);

        Button btnenviar = v.findViewById(R.id.btnenviarinterno);

        nombreinterno.setText(tcliente.getNombre());
        correointerno.setText(tcliente.getCorreo());
        contraseñainterna.setText(tcliente.getPass());
        // The database key shown here is read back from this text view when send is pressed.
        idinterno.setText(tcliente.getId());
        empresainterno.setText(tcliente.getEmpresa());
        paisinterno.setText(tcliente.getPais());
        creadointerno.setText(tcliente.getCreadohace());
        telefonointerno.setText(tcliente.getTelefono());
        ultimoconexioninterno.setText(tcliente.getUltimaconexion());
        estadointernointerno.setText(tcliente.getEstado());
        // Licence and paid days go into editable fields so the operator can change them before
        // sending.
        txtlicencia.setText(tcliente.getLicencia());
        txtplazo.setText(tcliente.getDiasrestantes());

        // Both values must be integer strings, or NumberFormatException escapes getView. The
        // last-connection value is the day count controlInterno computed with meTodo.diasCorridos.
        int dias = Integer.parseInt(tcliente.getLicencia());
        int conexion = Integer.parseInt(tcliente.getUltimaconexion());
        // Red when the day count is -1 or above 30: 31 days gives red, while 30 keeps the default
        // colour.
        if(conexion==-1 || conexion>30){
            cardsinternointerno.setCardBackgroundColor(Color.rgb(236,112,99));//rojo
        }

        // This test runs after the red test, so a licence-2 card ends up green even when the red
        // condition also held.
        if(dias==2){
            cardsinternointerno.setCardBackgroundColor(Color.rgb(171,235,198));//verde
        }



        btnenviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are read at click time, so edited values are sent. The licence field
                // becomes saldo/licencia and the paid-days field becomes saldo/diaspagos, through
                // enviarDiasyLicencia's argument order.
                String id = idinterno.getText().toString();
                String porpagar = txtlicencia.getText().toString();
                String plazo = txtplazo.getText().toString();
                enviarDiasyLicencia(id,porpagar,plazo);
            }
        });
        // mantener presionada la tarjeta ofrece suspender, activar o eliminar la cuenta
        cardsinternointerno.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Menu position 0 suspends and 1 sets the free licence. Any other position (only
                // "Eliminar" here) goes to the validate-then-delete path.
                new AlertDialog.Builder(context).setTitle(tcliente.getCorreo())
                        .setItems(new String[]{"Suspender", "Activar", "Eliminar"}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int opcion) {
                                if (opcion == 0) suspenderUsuario(tcliente.getId());
                                else if (opcion == 1) pasarAgratis(tcliente.getId());
                                else validarUsuario(tcliente.getCorreo(), tcliente.getPass(), tcliente.getId());
                            }
                        }).show();
                // Returning true consumes the long press.
                return true;
            }
        });

        return v;
    }

    /**
     * Writes "-1", the suspended licence value. The toast fires on completion without checking
     * whether the write succeeded.
     */
    private void suspenderUsuario(String id){
        try {
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            mDatabase.child("usuarios").child(id).child("saldo").child("licencia").setValue("-1").addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    meTodo.mensajeToast(context,"usuario suspendido");
                }
            });
        } catch(Exception e){}
    }

    /**
     * Reactivation always writes "1", the free licence, not whatever value the account held before
     * suspension.
     */
    private void pasarAgratis(String id){
        try {
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            mDatabase.child("usuarios").child(id).child("saldo").child("licencia").setValue("1").addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    meTodo.mensajeToast(context,"dessuspendido");
                }
            });
        } catch(Exception e){}
    }

    /**
     * Makes three separate writes: today's date from meTodo.fechaActual into fecha, the dias
     * argument into licencia and the licencia argument into diaspagos. Only the last write's
     * completion shows the toast.
     */
    private void enviarDiasyLicencia(String id, String dias, String licencia){
        try {
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            mDatabase.child("usuarios").child(id).child("saldo").child("fecha").setValue(meTodo.fechaActual());
            mDatabase.child("usuarios").child(id).child("saldo").child("licencia").setValue(dias);
            mDatabase.child("usuarios").child(id).child("saldo").child("diaspagos").setValue(licencia).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    meTodo.mensajeToast(context,"Datos enviados");
                }
            });
        } catch(Exception e){}
    }


    /**
     * An empty e-mail or password makes this do nothing. A successful sign-in makes this user the
     * current Auth user, which eliminarUSER depends on. The dialog is dismissed before the result
     * is checked.
     */
    private void validarUsuario(String correo, String pass,String iduser){
        try {
            if(!TextUtils.isEmpty(correo)&&!TextUtils.isEmpty(pass)){
                final ProgressDialog mdialog = new ProgressDialog(context);
                mdialog.setMessage("Validando usuario");
                mdialog.show();

                FirebaseAuth.getInstance().signInWithEmailAndPassword(correo,pass).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        mdialog.dismiss();
                        if(task.isSuccessful()){
                            confirmarEliminar(iduser);
                        }else{
                            meTodo.mensajeToast(context,"ERROR "+task.getException());

                        }
                    }
                });
            }
        }catch(Exception e){}
    }

    /**
     * The "NO" button only closes the dialog.
     */
    private void confirmarEliminar(final String iduser){
        AlertDialog.Builder mensajebuilder;
        mensajebuilder = new AlertDialog.Builder(context);
        mensajebuilder.setTitle("ELIMINAR USUARIO")
                .setMessage("Desea eliminar este usuario")
                .setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        eliminarUSER(iduser);
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        AlertDialog dialog = mensajebuilder.create();
        dialog.show();
    }

    /**
     * The database node is removed without waiting for the result. getCurrentUser().delete() then
     * deletes whichever account is signed in, which after validarUsuario is the validated user. A
     * toast appears only on success.
     */
    private void eliminarUSER(String iduser){
        FirebaseDatabase.getInstance().getReference().child("usuarios").child(iduser).setValue(null);
        FirebaseAuth.getInstance().getCurrentUser().delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()){
                    meTodo.mensajeToast(context,"USUARIO ELIMINADO");
                }
            }
        });
    }



}
