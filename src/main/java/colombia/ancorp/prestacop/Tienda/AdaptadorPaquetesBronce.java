/*
 * Lists store packages and turns a tap on a row's buy button into a purchase request saved in
 * Firebase Realtime Database. Binding fills days, message and price and labels the button by
 * package type. The click builds a code of the form action-days-price and hands it to verSaldo,
 * which reads the signed-in user's USD balance once; only when the balance exists and covers the
 * price does comprarPaquete write the code to the user's "tienda" field. Both outcomes end in an
 * alert built with the adapter's context, and nothing here changes the balance itself.
 */
package colombia.ancorp.prestacop.Tienda;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import colombia.ancorp.prestacop.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class AdaptadorPaquetesBronce extends RecyclerView.Adapter<AdaptadorPaquetesBronce.ViewHolder> {
    private Context context;
    private ArrayList<colombia.ancorp.prestacop.Tienda.Paquetes> mPaquetes;
    public AdaptadorPaquetesBronce(Context context, ArrayList<Paquetes> mPaquetes) {
        this.context=context;
        this.mPaquetes=mPaquetes;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.layaut_paquetes_bronce,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        Paquetes paquete = mPaquetes.get(i);
        holder.lbldias.setText(paquete.dias);
        holder.lblmensaje.setText(paquete.mensaje);
        holder.lblprecio.setText(paquete.valor);

        // The checks run in order, so a package that is both a promo and plan "oro" ends with
        // "Suscribirse"; a package matching neither keeps the button text from the layout.
        if (paquete.tipo.equals("promo")){
            holder.btncomprar.setText("Comprar promocion");
        }
        if (paquete.plan.equals("oro")){
            holder.btncomprar.setText("Suscribirse");
        }

        //CLICK DEL BTN PARA COMPRAR
        holder.btncomprar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: plan "bronce", dias "30", valor "5" gives "comprarbronce-30-5"; if tipo
                // is "promo" this is replaced by "promosprestacop-30-5" whatever the plan. The
                // plan must be "oro" or "bronce", or the tipo "promo", so that the code has the
                // three dash-separated fields verSaldo parses.
                String comprar="";
                //PARA PROMO, PLAN ORO Y BRONCE
                String tipo = paquete.tipo;
                String plan = paquete.plan;
                String dias = paquete.dias;
                String valor = paquete.valor;

                //COMPRA DE PROMO O PLANES
                if (plan.equals("oro")){
                    comprar = "compraroro-"+dias+"-"+valor;
                }else if (plan.equals("bronce")){
                    comprar = "comprarbronce-"+dias+"-"+valor;
                }
                //COMPROBA SI ES COMPRA O PROMO
                if (tipo.equals("promo")){
                    comprar="promosprestacop-"+dias+"-"+valor;
                }

                verSaldo(comprar);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mPaquetes.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView lbldias,lblmensaje,lblprecio;
        private Button btncomprar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            lbldias=(TextView)itemView.findViewById(R.id.lbldiasbronce);
            lblmensaje=(TextView)itemView.findViewById(R.id.lblmensajebronce);
            lblprecio=(TextView)itemView.findViewById(R.id.lblpreciobronce);
            btncomprar=(Button)itemView.findViewById(R.id.btncomprarbronce);
        }
    }

    //############# VERIFICAR SALDO ##################
    private void verSaldo(final String dato){
        // Assumes a signed-in user, since the uid is used as a path segment below.
        final String miUID = FirebaseAuth.getInstance().getUid();
        // Splits the code at "-": "comprarbronce-30-5" gives accion "comprarbronce", days 30 and
        // price 5.0. A days or price part that is not a number makes parsing throw before any
        // database read.
        String[] campos = dato.split("-");
        final String accion=campos[0];
        final Integer dias = Integer.valueOf(Integer.parseInt(campos[1]));
        final double valor=Double.parseDouble(campos[2]);
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        // A single-value read delivers the current balance once and then stops listening, so later
        // balance changes do not retrigger a purchase.
        ref.child("usuarios").child(miUID).child("saldo").child("usd").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // When the balance node is missing, the user gets neither a message nor a
                // purchase.
                if (snapshot.exists()){
                    double usd = Double.parseDouble(snapshot.getValue().toString());
                    // Equal counts as enough: a balance of 5.0 against a price of 5.0 proceeds,
                    // while 4.5 shows the shortfall alert.
                    if (usd>=valor){
                        comprarPaquete(dato);
                    }else{
                        //SALDO INSUFICIENTE
                        mensajeAlerta("Saldo faltante","Debe agregar mas saldo para poder comprar este plan");
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    //############# COMPRAR PAQUETE ##################
    private void comprarPaquete(String dato){
        String miUID = FirebaseAuth.getInstance().getUid();
        // updateChildren sets only the "tienda" key under datos and leaves the user's other fields
        // as they are; a later purchase overwrites the previous code.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("usuarios").child(miUID).child("datos");
        HashMap<String,Object> map = new HashMap<>();
        map.put("tienda",dato);
        ref.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            // The confirmation alert is shown once the write task finishes.
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                //ALERTA DE QUE SE PIDIO
                mensajeAlerta("Comprado","Pronto te llegara un correo informandote del estado de tu compra");
            }
        });
    }

    /**
     * Builds a one-button dialog from the adapter's context; OK only dismisses it.
     */
    private void mensajeAlerta(String titulo,String mensaje){
        new AlertDialog.Builder(context).setTitle(titulo).setMessage(mensaje).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();

    }


}
