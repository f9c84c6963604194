/*
 * Shows the signed-in user's balance, plan and remaining plan days, plus a list of packages.
 * onCreateView inflates the layout, shows a blocking progress dialog and starts a one-time read of
 * usuarios/<uid>/saldo. The read's callback closes the dialog and fills the three labels. While
 * that read is pending, the package list is built locally and bound to the RecyclerView, so the
 * list appears without waiting for the server.
 */
package colombia.ancorp.prestacop.Tienda.ui.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.Tienda.AdaptadorPaquetesBronce;
import colombia.ancorp.prestacop.Tienda.Paquetes;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class HomeFragment extends Fragment {
    /**
     * Starts as inicio.id, but onCreateView replaces it with the FirebaseAuth uid before the read,
     * so the database path uses the auth uid.
     */
    private String idUser=inicio.id;
    private TextView lblsaldo,lblplan,lbldias;
    RecyclerView reciclerpaquetes;
    ArrayList<Paquetes> mlistaPaquetes;
    Context context;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.fragment_home, container, false);
        context=getContext();
        //aqui empiezo a buscar los saldos para mostrarlos en las cajas y al final la lista de paquetes
        lblsaldo=root.findViewById(R.id.saldo_user);
        lblplan=root.findViewById(R.id.plan_actual);
        lbldias=root.findViewById(R.id.dias_actual);
        reciclerpaquetes=root.findViewById(R.id.listapaquetesbronce);

        // cargando only builds the dialog, so it is shown here. Because it cannot be cancelled, it
        // closes only through cancel() in one of the two callbacks.
        ProgressDialog progreso=cargando("Buscando datos en el servidor");
        progreso.show();
        idUser= FirebaseAuth.getInstance().getUid();
        FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("saldo")
            .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    progreso.cancel();
                    if (snapshot.exists()){
                    String usd=snapshot.child("usd").getValue(String.class);
                    // licencia and diaspagos go through toString before parseInt, so a stored
                    // number or a numeric string both work. Text that is not a plain integer makes
                    // parseInt throw.
                    int plan=Integer.parseInt(snapshot.child("licencia").getValue().toString());
                    String fecha=snapshot.child("fecha").getValue(String.class);
                    int diaspagos=Integer.parseInt(snapshot.child("diaspagos").getValue().toString());

                    lblsaldo.setText("Tu saldo es "+usd+" USD");
                    // Remaining days are the paid days minus what meTodo.diasCorridos returns for
                    // fecha. For example, diaspagos 40 with 12 elapsed shows 28, and the value
                    // goes negative once diasCorridos exceeds diaspagos.
                    int diasdelplan=diaspagos-meTodo.diasCorridos(fecha);

                    // licencia codes 3, 2, 1, 0 and -1 map to the five messages; any other value
                    // leaves both labels with their layout text.
                    if (plan==3){
                        lblplan.setText("Tu plan actual es ORO");
                        lbldias.setText("Te quedan "+diasdelplan+" dias del plan");
                    }else if (plan==2){
                        lblplan.setText("Tu plan actual es BRONCE");
                        lbldias.setText("Te quedan "+diasdelplan+" dias del plan");
                    }else if (plan==1){
                        lblplan.setText("Tu plan actual es GRATIS");
                        lbldias.setText("");
                    }else if (plan==0){
                        lblplan.setText("Tu cuenta no esta activada");
                        lbldias.setText("Escribanos para activar la cuenta");
                    }else if (plan==-1){
                        lblplan.setText("Tu cuenta esta suspendida");
                        lbldias.setText("Escribanos para saber el motivo");
                    }

                    }else {
                        meTodo.mensajeAlerta(getContext(),"Sin datos","compre saldo");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    progreso.cancel();
                    meTodo.mensajeToast(getContext(),"Hubo un error con el servidor");
                }
            });

        //listita de los pqaquetes

         mlistaPaquetes=new ArrayList<>();

         // One fixed package; its five string arguments go to Paquetes unchanged, and the adapter
         // renders this list as given.
         mlistaPaquetes.add(new Paquetes("40","Suscripcion plan ORO, cada 30 dias se debe pagar la factura de la cantidad de clientes, los 10 dias extras son para pagar la factura","10.0","normal","oro"));

        // Runs right after the asynchronous read is started, not inside its callback, so the list
        // does not depend on the server response.
        reciclerpaquetes.setHasFixedSize(true);
        reciclerpaquetes.setLayoutManager(new LinearLayoutManager(context));
        AdaptadorPaquetesBronce adatador=new AdaptadorPaquetesBronce(context,mlistaPaquetes);
        reciclerpaquetes.setAdapter(adatador);


        return root;
    }
    /**
     * Builds a dialog that cannot be cancelled, with titulo as its message, but does not show it;
     * the caller must call show().
     */
    ProgressDialog cargando(String titulo){
        ProgressDialog mProgressDialog=new ProgressDialog(getContext());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(titulo);
        mProgressDialog.create();
        return mProgressDialog;
    }
}
