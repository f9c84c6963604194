package colombia.ancorp.prestacop;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import colombia.ancorp.prestacop.AdministrarClientes.administrarGastos;
import colombia.ancorp.prestacop.Ajustes.actualizacionApp;
import colombia.ancorp.prestacop.Ajustes.inicioSecion2;
import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.Compras.comprasPrestaCOP;
import colombia.ancorp.prestacop.HacerPagos.hacerPagos;
import colombia.ancorp.prestacop.Servicios.ServicioSMS;
import colombia.ancorp.prestacop.SistemaPagos.SistemaPagos;
import colombia.ancorp.prestacop.gpsCobradores.gpsCobradores;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Pantalla de inicio despues del login y de escoger la ruta: llena los datos de la sesion que
 * las demas pantallas leen y lleva a cada una.
 */
public class inicio extends AppCompatActivity {

    public static String id, ruta, licencia, cobrador, correo;
    /** Esta app se instala desde su APK, no desde una tienda. */
    public static boolean isAPK = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio);
        cargarSesion();
        ((TextView) findViewById(R.id.lblsesioninicio)).setText(correo + "\nRuta: " + ruta + "\nCobrador: " + cobrador
                + "\nLicencia: " + licencia);
        // el sistema de cobro escogido en ajustes: por grupos, o el viejo
        findViewById(R.id.btncobrarinicio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(inicio.this, meTodo.getdbLocal(inicio.this, "viejosistema").equals("no") ? SistemaPagos.class : hacerPagos.class));
            }
        });
        abre(R.id.btnhoyinicio, hoy.class);
        abre(R.id.btnadministrargastosinicio, administrarGastos.class);
        abre(R.id.btnlistacomprainicio, comprasPrestaCOP.class);
        abre(R.id.btnactualizacioninicio, actualizacionApp.class);
        abre(R.id.btngpsinicio, gpsCobradores.class);
        // los ajustes piden antes la contraseña de la cuenta
        findViewById(R.id.btnajustesinicio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new inicioSecion2().show(getFragmentManager(), "ajustes");
            }
        });
        iniciarMensajes();
        if (ruta.equals("no")) {
            // sin ruta escogida todavia: primero se escoge o se registra una
            startActivity(new Intent(this, selecionarRuta.class));
        }
    }

    /** El boton abre esa pantalla. */
    private void abre(int boton, final Class<?> pantalla) {
        findViewById(boton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(inicio.this, pantalla));
            }
        });
    }

    /** Con los mensajes configurados (fila 1 de datossms) el servicio de SMS arranca con la app. */
    private void iniciarMensajes() {
        SQLiteDatabase db = new baseDatos(this, "admin", null, 1).getReadableDatabase();
        boolean configurados = DatabaseUtils.queryNumEntries(db, "datossms", "id=?", new String[]{"1"}) > 0;
        db.close();
        if (configurados) startService(new Intent(this, ServicioSMS.class));
    }

    /** Cierra la sesion de la cuenta: al volver a abrir la app se pide el login. */
    public void cerrarsecion() {
        FirebaseAuth.getInstance().signOut();
        id = null;
        correo = null;
    }

    private void cargarSesion() {
        FirebaseUser usuario = FirebaseAuth.getInstance().getCurrentUser();
        if (usuario != null) {
            id = usuario.getUid();
            correo = usuario.getEmail();
        }
        licencia = meTodo.getdbLocal(this, "licencia");
        ruta = meTodo.getdbLocal(this, "ruta");
        cobrador = meTodo.getdbLocal(this, "cobrador");
    }
}
