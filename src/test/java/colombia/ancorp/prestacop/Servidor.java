package colombia.ancorp.prestacop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/** Test helper: sets up accounts on the server stand-ins, as the control panel does, and reads them back. */
final class Servidor {
    private Servidor() {
    }

    static void esperar() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An account with its company data and, unless licencia is null, a paid-up licence. */
    static String crearCuenta(String correo, String clave, String licencia) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(correo, clave);
        String uid = auth.getUid();
        Map<String, Object> datos = new HashMap<>();
        datos.put("correo", correo);
        datos.put("logo", "no");
        datos.put("nombreEmpresa", "PRESTAMOS ANA");
        datos.put("telefono", "3001234567");
        FirebaseDatabase.getInstance().getReference().child("usuarios").child(uid).child("datos").updateChildren(datos);
        if (licencia != null) {
            Map<String, Object> saldo = new HashMap<>();
            saldo.put("fecha", meTodo.fechaActual());
            saldo.put("diaspagos", "30");
            saldo.put("licencia", licencia);
            FirebaseDatabase.getInstance().getReference().child("usuarios").child(uid).child("saldo").updateChildren(saldo);
        }
        auth.signOut();
        esperar();
        return uid;
    }

    /** The next screen of this app that the activity started, past the system's own intents. */
    static Intent siguiente(Activity actividad) {
        Intent intent;
        do {
            intent = shadowOf(actividad).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(actividad.getPackageName())));
        return intent;
    }

    static Object leer(String ruta) {
        Object[] valor = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(ruta).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                valor[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        esperar();
        return valor[0];
    }
}
