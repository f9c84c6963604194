/*
 * Records a cash expense from a dialog. The amount is compared with the value from
 * meTodo.saldoCaja. If it fits, the expense is saved as a row in the local SQLite table gastos and
 * passed to meTodo.registrarCaja and meTodo.resumenDiaMixto. When the licence value is "3",
 * gastoServer also writes it to Firebase. onCreateDialog fills the uid and route fields that
 * gastoServer reads, and the dialog stays open after a save until the exit button dismisses it.
 */
package colombia.ancorp.prestacop.Ajustes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

public class nuevoGasto extends DialogFragment {

    private FirebaseAuth mAuth;
    private String idUser="ninguno";
    private String ruTa = "no";
    /**
     * Copied when the fragment object is constructed, so a later change to inicio.licencia does
     * not reach a dialog that already exists.
     */
    private String licencia = inicio.licencia;
    @Override
    public Dialog onCreateDialog(Bundle paramBundle)
    {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(getActivity());

        mAuth = FirebaseAuth.getInstance();
        // A signed-in Firebase user is needed when the dialog is built, because the uid is read
        // directly from getCurrentUser().
        idUser= mAuth.getCurrentUser().getUid();

        ruTa = meTodo.getdbLocal(getActivity(), "ruta");

        View diaview = getActivity().getLayoutInflater().inflate(R.layout.layout_gastos, null);
        final EditText articulo =(EditText) diaview.findViewById(R.id.txtarticulogasto);
        final EditText valor =(EditText) diaview.findViewById(R.id.txtvalorgasto);
        final TextView lblmensaje = (TextView) diaview.findViewById(R.id.lblmensajegastos1);
        Button btnaceptar = (Button) diaview.findViewById(R.id.btnaceptargastos);
        Button btnsalir   = (Button) diaview.findViewById(R.id.btnsalirgastos);

        btnaceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The typed article, a space and meTodo.horaActual() make up the concept; the
                    // same text goes to the local row, the day summary and the server.
                    String concepto = articulo.getText().toString()+ " "+ meTodo.horaActual();
                    // An empty or non-numeric amount throws here, and the catch below logs it and
                    // marks both fields with "!", so nothing is saved.
                    double vlr = Double.parseDouble(valor.getText().toString());
                    // The negated >= accepts an amount equal to the balance: with 50000 in cash,
                    // 50000 passes and 50001 shows the red message and saves nothing.
                    if(!(meTodo.saldoCaja(getActivity()) >= vlr)){
                        lblmensaje.setText("No hay suficiente dinero en caja");
                        lblmensaje.setTextColor(Color.rgb(231,76,60));
                    }else {
                        /// ingresamos el aceptado
                        baseDatos admin = new baseDatos(getActivity(), "admin", null, 1);
                        SQLiteDatabase BaseDeDatos = admin.getWritableDatabase();
                        String fecha_hora = meTodo.tiempoActual();
                        // fecha_hora is both dato1 in the local row and the child key used by
                        // gastoServer (as administrarGastos and the day summary key expenses).
                        ContentValues registro = new ContentValues();
                        registro.put("articulo",   concepto);
                        registro.put("valor",      vlr);
                        registro.put("fecha",      meTodo.fechaActual());
                        registro.put("cobrador",   inicio.cobrador);
                        registro.put("dato1",      fecha_hora);
                        BaseDeDatos.insert("gastos",null, registro);
                        BaseDeDatos.close();

                        lblmensaje.setText(concepto+" registrado!");
                        // The cash and summary helpers run only after the local row is stored, so
                        // an exception earlier in the branch leaves all three untouched.
                        meTodo.registrarCaja(getActivity(), false, vlr);
                        meTodo.resumenDiaMixto(getActivity(), fecha_hora, "gasto", vlr, concepto, 0.0, "", 0.0);
                    if(licencia.equals("3")){
                        // The amount is sent as text, so 15000 entered becomes "15000.0" through
                        // String.valueOf(double).
                        gastoServer(fecha_hora, concepto, String.valueOf(vlr));
                    }


                    }
                }catch (Exception e){
                    meTodo.ERRORlog(e.toString());
                    articulo.setError("!");
                    valor.setError("!");
                }
            }
        });

        btnsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        localBuilder .setView(diaview);
        return localBuilder.create();
    }
    private void gastoServer(String codigo, String gastos, String valor){
        // Only an empty route string blocks the upload; any other stored value becomes the path
        // segment under the user's rutas node.
        if (ruTa.length() > 0) {
            DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("usuarios").child(idUser).child("rutas").child(ruTa);
            HashMap<String, String> datosgastos = new HashMap<String, String>();
            datosgastos.put("fecha", meTodo.fechaActual());
            datosgastos.put("gasto", gastos);
            datosgastos.put("valor", valor);
            // setValue replaces whatever is already under this key, so a second expense with the
            // same fecha_hora overwrites the first on the server; only the success case shows a
            // toast.
            db.child("gastos").child(codigo).setValue(datosgastos).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    meTodo.mensajeToast(getActivity(), "Gasto subido al servidor! ");
                }
            });
        } else {
            meTodo.mensajeToast(getActivity(), "El gasto no se pudo subir al servidor por que no hay ruta reconocida!");
        }
    }
}
