/*
 * Lists the route names stored under usuarios/<inicio.id>/inforutas in Firebase and deletes the
 * one the user confirms. onCreate starts two independent single reads. verfechalicencia sets
 * diasdespuesdepagofacturaoro from the account's saldo node, and cargarRutas fills the list.
 * Tapping a route opens a confirmation dialog whose positive button calls eliminarruta, which
 * proceeds only while that day count is below 11. The count starts at 20, so a deletion is refused
 * until the license read has returned and lowered it.
 */
package colombia.ancorp.prestacop.AdministrarClientes;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;

public class eliminarRutas extends AppCompatActivity {

    private ListView mListview;
    private Context context;
    private ProgressBar progreso;
    private TextView lblmensaje;
    /**
     * For licencia 3, holds the days since the invoice date; for any other licencia or a missing
     * saldo node it holds 0. It stays 20 until the read returns.
     */
    private int diasdespuesdepagofacturaoro = 20;
    /**
     * Route keys in the order Firebase returns the children; list row positions index into it.
     */
    private ArrayList<String> mLista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eliminar_rutas);

        context = this;
        progreso = (ProgressBar) findViewById(R.id.progresoeliminarruta);
        mListview = (ListView) findViewById(R.id.listviewrutaeliminar);
        lblmensaje = (TextView) findViewById(R.id.lblmensajeeliminarruta);

        verfechalicencia();
        cargarRutas();
    }

    /**
     * Reads fecha, diaspagos and licencia under the saldo node. licencia is converted through
     * toString, so it may be stored as a number or as text. A missing child or non-numeric text
     * throws inside the callback and leaves the count unchanged.
     */
    private void verfechalicencia() {
        DatabaseReference refe = FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("saldo");
        refe.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    String fechaFactura  = snapshot.child("fecha").getValue(String.class);
                    int diasPago = Integer.parseInt(snapshot.child("diaspagos").getValue(String.class));
                    int licencia = Integer.parseInt(snapshot.child("licencia").getValue().toString());
                    // For example, an invoice dated 7 days ago with licencia 3 sets the count to
                    // 7, and eliminarruta then allows deletion; at 11 days or more it refuses.
                    int diascorrido = meTodo.diasCorridos(fechaFactura);
                    //fecha de pago de la factura
                    if (licencia==3){
                        diasdespuesdepagofacturaoro = diascorrido;
                    }else {
                        diasdespuesdepagofacturaoro = 0;

                    }

                }else {
                    diasdespuesdepagofacturaoro = 0;
                }
            }

            // On a cancelled read the count keeps its current value.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Shows the progress bar and a status text while the single read runs. eliminarruta calls this
     * again after a successful delete to refresh the list.
     */
    private void cargarRutas() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        ref = ref.child("usuarios").child(inicio.id).child("inforutas");
        lblmensaje.setText("Buscando rutas");
        progreso.setVisibility(View.VISIBLE);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                progreso.setVisibility(View.INVISIBLE);
                lblmensaje.setText("Toque una ruta para eliminar");
                // With no routes, the list is emptied.
                int cont = (int) snapshot.getChildrenCount();
                if (cont>0){
                    mListview.setVisibility(View.VISIBLE);//SACAMOS LA LISTA DE RUTAS DEL SERVIDOR
                    // Only the keys are used as route names; the child values are ignored.
                    Iterator<DataSnapshot> i = snapshot.getChildren().iterator();
                    try {
                        mLista = new ArrayList<>();
                        while (i.hasNext()){
                            String nombre = i.next().getKey();
                            mLista.add(nombre);

                        }
                        ArrayAdapter ruTas = new ArrayAdapter(context, android.R.layout.simple_list_item_1,mLista);
                        mListview.setAdapter(ruTas);
                        //ON ITEM
                        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String rutaTaber = mLista.get(position);
                                mensajeconfirmacion(rutaTaber);
                            }
                        });
                    }catch (Exception eee){}
                }else {
                    mListview.setAdapter(null);
                }
            }





            // On a cancelled read the progress bar stays visible and the list is not touched.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * The positive button deletes the route; the negative button only closes the dialog.
     */
    private void mensajeconfirmacion(String nombreruta) {
        final String ruta = nombreruta;

        new AlertDialog.Builder(this).setTitle("Quiere eliminar "+nombreruta).setPositiveButton("BORRAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                eliminarruta(ruta);
            }
        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setMessage("No podra descargar los datos en otro telefono de esta ruta! le agradecemos que elimine las rutas que no use y evitarnos mantenimientos en nuestros servidores").create().show();
    }

    /**
     * A count below 11 means days 0 through 10 are allowed. The inforutas entry goes first. Only
     * after it is gone are the rutas data removed, the local "ruta" reset to "no" and the list
     * reloaded; a failure is told and changes nothing else.
     */
    private void eliminarruta(String nombreruta) {
        DatabaseReference dbeliminar = FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id);
        if (diasdespuesdepagofacturaoro<11){
            dbeliminar.child("inforutas").child(nombreruta).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) {
                        meTodo.mensajeAlerta(context,"No se pudo eliminar","La ruta "+nombreruta+" no se elimino: "+task.getException());
                        return;
                    }
                    meTodo.mensajeToast(context,"Ruta eliminada, escoja otra ruta");
                    meTodo.setdbLocal(context,"ruta","no");
                    // This removal has no completion listener, and cargarRutas starts right after
                    // it without waiting.
                    dbeliminar.child("rutas").child(nombreruta).removeValue();
                    cargarRutas();
                }
            });
        }else {
            meTodo.mensajeAlerta(context,"No se puede","Para eliminar rutas debe hacerlo antes de 10 dias despues de pagar el factura");
        }


    }

}
