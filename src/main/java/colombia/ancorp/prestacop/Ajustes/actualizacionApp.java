/*
 * Shows an update notice whose texts and download links come from the notificaciones node of
 * Firebase Realtime Database. onCreate wires a bottom navigation bar and the download button, then
 * calls mostrartextos, which reads the node once and fills the views and the enlace and enlaceAPK
 * fields. The two navigation items switch between the notice (title, message, button) and the card
 * with the details by toggling visibility. descargarapp opens one of the two stored links in
 * whatever app handles ACTION_VIEW.
 */
package colombia.ancorp.prestacop.Ajustes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class actualizacionApp extends AppCompatActivity {
    /**
     * Returning true marks the tapped item as selected; any other item id returns false and leaves
     * the selection as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_descarga:
                    mostrarDescarga();
                    return true;
                case R.id.navigation_detalles:
                    mostrarDetalles();
                    return true;
            }
            return false;
        }
    };
    private Context context;
    private CardView mcard;
    private Button btndescargar;
    private TextView lbltitulo, lblmensaje, lbldetalles;
    /**
     * enlace and enlaceAPK start empty so descargarapp has a non-null string to parse even before
     * the read finishes.
     */
    private String titulo, mensaje, textoboton, version, detalles, enlace="", enlaceAPK="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_actualizacion_app);
        context=this;
        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        btndescargar=findViewById(R.id.btndescargaract);
        lbltitulo=findViewById(R.id.tituloact);
        lblmensaje=findViewById(R.id.mensajeact);
        lbldetalles=findViewById(R.id.lbldetallesact);
        mcard=findViewById(R.id.cardact);
        btndescargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descargarapp();
            }
        });
        mostrartextos();
    }

    private void mostrartextos(){
        try {
            FirebaseDatabase.getInstance().getReference().child("notificaciones")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                try {
                                    // All seven children are read before any view is set; if one
                                    // is missing its null value throws, the catch logs it, no
                                    // label changes, and the fields after the missing one keep
                                    // their earlier values.
                                    titulo = snapshot.child("titulo").getValue().toString();
                                    mensaje = snapshot.child("mensaje").getValue().toString();
                                    textoboton = snapshot.child("mensajeboton").getValue().toString();
                                    version = snapshot.child("version").getValue().toString();
                                    detalles = snapshot.child("detalles").getValue().toString();
                                    enlace = snapshot.child("url").getValue().toString();
                                    enlaceAPK = snapshot.child("urlapk").getValue().toString();

                                    lbltitulo.setText(titulo);
                                    lblmensaje.setText(mensaje);
                                    btndescargar.setText(textoboton+version);
                                    lbldetalles.setText(detalles);
                                    // String.split drops trailing empty parts, so "a/b/" yields
                                    // just two elements.
                                    String vdetalles[]= detalles.split("/");
                                    String linea=vdetalles[0];
                                    String msjdetalles=linea;
                                    // The loop below stops either at an empty part or when x runs
                                    // past the array, which throws and is caught. For "a/b/c" it
                                    // builds a, CRLF, b, CRLF, c; for "a//b" it appends the empty
                                    // part, stops there and b is never shown.
                                    int x=1;
                                    try {
                                        // une las partes separadas por "/" en lineas
                                        while (linea.length()>0){
                                            linea=vdetalles[x];
                                            msjdetalles+="\r\n"+linea;
                                            x++;
                                        }
                                    }catch (Exception e ){
                                        // fin del arreglo
                                    }
                                    // Replaces the unsplit text set a few lines above with the
                                    // line-broken version.
                                    lbldetalles.setText(msjdetalles);
                                }catch (Exception e){
                                    meTodo.ERRORlog("error al crear notificacion "+e.toString());
                                }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });
        }catch (Exception e){
        }

    }

    /**
     * Hides the details card and shows the notice and its download button; mostrarDetalles does
     * the exact reverse.
     */
    private void mostrarDescarga(){
        mcard.setVisibility(View.INVISIBLE);
        lbltitulo.setVisibility(View.VISIBLE);
        lblmensaje.setVisibility(View.VISIBLE);
        btndescargar.setVisibility(View.VISIBLE);
    }

    private  void mostrarDetalles(){
        lbltitulo.setVisibility(View.INVISIBLE);
        lblmensaje.setVisibility(View.INVISIBLE);
        btndescargar.setVisibility(View.INVISIBLE);
        mcard.setVisibility(View.VISIBLE);
    }

    private void descargarapp(){
        // inicio.isAPK selects the "urlapk" link. Otherwise the "url" link is opened. A link that
        // has not been read yet opens nothing and says so.
        try {
            if(inicio.isAPK){
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(enlaceAPK)));
            }else{
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(enlace)));
            }
        }catch (ActivityNotFoundException e){
            meTodo.mensajeToast(this,"Enlace de descarga no disponible");
        }
    }
}
