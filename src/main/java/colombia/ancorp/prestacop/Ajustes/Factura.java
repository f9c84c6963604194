/*
 * Shows the signed-in user's bill and lets them request its payment. On creation it wires the two
 * buttons and calls cargarfactura, which reads usuarios/<uid>/saldo once from Firebase Realtime
 * Database, fills the labels, and stores the balance and bill amount in the saldo and valor
 * fields. pagarfactura relies on those two fields, so until the read completes both stay 0 and a
 * payment attempt is refused as not yet available. A confirmed payment only writes a marker under
 * usuarios/<uid>/datos and returns to inicio; nothing here changes the balance.
 */
package colombia.ancorp.prestacop.Ajustes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class Factura extends AppCompatActivity {

    private TextView lblvence, lblfechacorte, lbltotalclientes, lblvalorfactura, lblsaldo;
    private Button btnagregarsaldo, btnpagarfactura;
    private Context context;
    private String id = null;
    private FirebaseAuth mAuth;
    /**
     * saldo holds the balance parsed from usd and valor the computed bill amount; both stay 0
     * until cargarfactura's callback sets them, and pagarfactura compares the two.
     */
    private double saldo, valor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_factura);
        context=this;
        mAuth = FirebaseAuth.getInstance();
        // The user id keys every database path used in this class, so it is read once here before
        // any listener or click handler can run.
        id = mAuth.getCurrentUser().getUid();
        lblvence= findViewById(R.id.lblvence);
        lblfechacorte= findViewById(R.id.lblfechacorte);
        lbltotalclientes= findViewById(R.id.lbltotalclientes);
        lblvalorfactura= findViewById(R.id.lblvalorfactura);
        lblsaldo = findViewById(R.id.lblsaldoactual);
        btnagregarsaldo= findViewById(R.id.btnagregarsaldo);
        btnpagarfactura = findViewById(R.id.btnpagarfactura);
        btnagregarsaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meTodo.abrirEnlaceWeb(context,"https://app.example/agregarusd.html");
            }
        });
        btnpagarfactura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagarfactura();
            }
        });
        // The read is asynchronous, so the labels and the saldo and valor fields are filled some
        // time after onCreate returns.
        cargarfactura();
    }

    private void cargarfactura(){
        FirebaseDatabase.getInstance().getReference()
                .child("usuarios")
                .child(id)
                .child("saldo")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(snapshot.exists()) {
                            // Each value goes through toString, so a stored number or string both
                            // become text for the parsing below.
                            String saldoleido = snapshot.child("usd").getValue().toString();
                            String fecharecibida=snapshot.child("fecha").getValue().toString();
                            String clientes="0";
                            // A missing clientes child gives a null value whose toString throws;
                            // the catch keeps the default "0", which makes the bill 0.
                            try {
                                clientes = snapshot.child("clientes").getValue().toString();
                            }catch(Exception xx){
                                // sin clientes se deja en 0
                            }
                            int diascorridos= meTodo.diasCorridos(fecharecibida);
                            // Days left assume a 40-day cycle counted from fecha: with 25 days
                            // elapsed the label reads "15 dias", and past 40 days the number goes
                            // negative.
                            int dias= 40-diascorridos;
                            int clientesleido= Integer.parseInt(clientes);
                            // The bill is 0.030 per client, so 100 clients give 3.0; the raw
                            // double is shown without formatting.
                            double fcobro= clientesleido*0.030;
                            saldo=Double.parseDouble(saldoleido);
                            valor=fcobro;
                            lblvence.setText(dias+" dias");
                            lblfechacorte.setText(mesCobrado(fecharecibida));
                            lbltotalclientes.setText(clientes);
                            lblvalorfactura.setText(String.valueOf(fcobro));
                            lblsaldo.setText(saldoleido);

                        }else{
                            meTodo.mensajeToast(context,"No se encontro la factura");
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Expects fecha as day/month/year separated by "/" and returns the same day one month later.
     * Month 12 rolls over to 01 and adds one to the year; any other month adds one, so month 3
     * becomes 04. The month is zero-padded to two digits, while the day is printed as parsed, so a
     * leading zero on the day is dropped.
     */
    private String mesCobrado(String fecha){
        String partesfecha[]= fecha.split("/");
        Integer dfecha=Integer.parseInt(partesfecha[0]);
        Integer mfecha=Integer.parseInt(partesfecha[1]);
        Integer afecha=Integer.parseInt(partesfecha[2]);
        if(mfecha==12){
            afecha++;
            mfecha=1;
        }else{
            mfecha++;
        }
        String agregar="";
        if(mfecha<10){
            agregar="0";
        }
        String nfecha= dfecha+"/"+agregar+mfecha+"/"+afecha;
        return nfecha;
    }

    private  void pagarfactura(){
        // valor is 0 both before the load finishes and when there are no clients, and either case
        // shows the not-available alert.
        if(valor<=0){
            meTodo.mensajeAlerta(context,"FACTURA NO DISPONIBLE",
                    "Espera que la factura se genere para poder pagar, faltando 10 dias para vencer se genera");
            return;
        }
        // An equal balance and bill pass this check, so the payment can use the whole balance.
        if(saldo<valor){
            meTodo.mensajeAlerta(context,"SALDO INSUFICIENTE","Agrega mas saldo en tu cuenta para pagar la factura");
            return;
        }

        AlertDialog.Builder alerta = new AlertDialog.Builder(context);
        alerta.setTitle("PAGAR FACTURA").
                setMessage("Quieres pagar la factura?")
                .setIcon(getDrawable(R.drawable.informacion))
                .setPositiveButton("PAGAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseReference reference = FirebaseDatabase.getInstance().getReference()
                                .child("usuarios").child(id).child("datos");
                        Map<String, Object> map = new HashMap<>();
                        map.put("tienda", "pagarmesoro");
                        // updateChildren merges only the tienda key into datos and leaves its
                        // other children as they are; its result is not awaited, so the toast and
                        // the move to inicio happen whether or not the write succeeds.
                        reference.updateChildren(map);
                        meTodo.mensajeToast(context, "Pago enviado, pronto te llegara un correo");
                        Intent intent= new Intent(context,inicio.class);
                        // Starts inicio on top of this screen without finishing it.
                        startActivity(intent);
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //nada
                    }
                })
                .create().show();



    }

}
