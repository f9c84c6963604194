/*
 * Shows the same balance, plan and remaining-days labels as the home screen and offers three ways
 * to add balance. onCreateView wires three buttons, then starts a one-time read of
 * usuarios/<uid>/saldo behind a blocking progress dialog. The read's callback fills the labels and
 * only then populates the entity spinner. The spinner's listener stores the chosen entity in
 * mEntidad. enviarMSJefectivo later checks that value, together with the typed amount, before
 * opening a prefilled WhatsApp message link.
 */
package colombia.ancorp.prestacop.Tienda.ui.notifications;

import android.net.Uri;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.Tienda.pagoGooglePlay;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class NotificationsFragment extends Fragment {

    private String idUser=inicio.id;
    private TextView lblsaldo,lblplan,lbldias;
    private EditText txtabobarusd;
    private Button btnpaypal,btngoogleplay,btnefectivo;
    private Spinner sEntidad;
    /**
     * Stays empty until the spinner reports a selection; enviarMSJefectivo rejects both the empty
     * value and the placeholder entry.
     */
    private String mEntidad="";
    private Context context;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
    View root=inflater.inflate(R.layout.fragment_notifications, container, false);
    context=getContext();

        //aqui empiezo a buscar los saldos para mostrarlos en las cajas
        lblsaldo=root.findViewById(R.id.saldo_user);
        lblplan=root.findViewById(R.id.plan_actual);
        lbldias=root.findViewById(R.id.dias_actual);
        btnpaypal=root.findViewById(R.id.btnpaypal);
        btngoogleplay=root.findViewById(R.id.btngoogleplay);
        btnefectivo=root.findViewById(R.id.btnefectivo);
        sEntidad=root.findViewById(R.id.spinerentidad);
        txtabobarusd=root.findViewById(R.id.txtabonarusd);

        btnpaypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            irapaypal();
            }
        });
        btngoogleplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Uses the context captured in onCreateView to open the pagoGooglePlay activity.
               Intent googlepay=new Intent(context, pagoGooglePlay.class);
               startActivity(googlepay);
            }
        });
        btnefectivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarMSJefectivo();
            }
        });




        // The dialog cannot be cancelled, so it stays up until one of the two callbacks calls
        // cancel().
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
                            // Because of toString, numbers and numeric strings both parse; text
                            // that is not a plain integer makes parseInt throw.
                            int plan=Integer.parseInt(snapshot.child("licencia").getValue().toString());
                            String fecha=snapshot.child("fecha").getValue(String.class);
                            int diaspagos=Integer.parseInt(snapshot.child("diaspagos").getValue().toString());

                            lblsaldo.setText("Tu saldo es "+usd+" USD");
                            // Paid days minus meTodo.diasCorridos for fecha; for example,
                            // diaspagos 30 with 5 elapsed shows 25.
                            int diasdelplan=diaspagos-meTodo.diasCorridos(fecha);

                            // Codes 3, 2, 1, 0 and -1 each set both labels; other values leave
                            // them unchanged.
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
                        //aqui escojo que entidad usare para pagarq ue me envia el ssaldo
                        String[] entidad=new String[] {"Seleccione entidad","Western union","Baloto","Efecty","Otro medio"};
                        ArrayAdapter<String> selectentidades = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, entidad);
                        sEntidad.setAdapter(selectentidades);

                        sEntidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                                // Stores the entry text by position; position 0 is the
                                // placeholder, which the spinner can report as its initial
                                // selection.
                                mEntidad= String.valueOf(entidad[i]);
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> emvet) {
                            }
                        });
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        progreso.cancel();
                        meTodo.mensajeToast(getContext(),"Hubo un error con el servidor");
                    }
                });

        return root;
    }

    /**
     * Same helper as on the home screen: creates a dialog that cannot be cancelled, with titulo as
     * its message, without showing it.
     */
    ProgressDialog cargando(String titulo){
        ProgressDialog mProgressDialog=new ProgressDialog(getContext());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(titulo);
        mProgressDialog.create();
        return mProgressDialog;
    }

    private void irapaypal() {
        // Opens a fixed web page through meTodo.abrirEnlaceWeb; nothing from the form is passed.
        String link="https://tienda.example/agregarusd.html";
        meTodo.abrirEnlaceWeb(context,link);
    }

    private void enviarMSJefectivo() {
        // Reads mEntidad and the typed amount at click time. The amount only has to be non-empty,
        // so any text passes. Each failed check shows one toast and returns before a link is
        // built.
        String entidadmday=mEntidad;
        String abonarusd=txtabobarusd.getText().toString();
        if (abonarusd.length()<=0){meTodo.mensajeToast(context,"Agregue valor a solicitar");return;}
        if (entidadmday.length()<=0 || entidadmday.equals("Seleccione entidad")){meTodo.mensajeToast(context,"Seleccione una entidad");return;}

        // Spaces in the fixed text are written as %20 and line breaks as %0A. The amount, entity
        // name and inicio.correo are encoded for the link.
        String mensaje="Hola,%20quiero%20comprar%20"+Uri.encode(abonarusd)+"%20usd%0APor%20"+Uri.encode(entidadmday)+"%0ACooreo:%20"+Uri.encode(inicio.correo);
        // mensaje is appended already encoded. For example, amount 25 and entity Western union
        // give text=Hola,%20quiero%20comprar%2025%20usd%0APor%20Western%20union%0ACooreo:%20
        // followed by the encoded address, and meTodo.abrirEnlaceWeb opens the resulting link.
        String link="https://api.whatsapp.com/send?phone=570000000000&text="+mensaje;
        meTodo.abrirEnlaceWeb(context,link);
    }
}
