/*
 * Lets the user choose one of their routes stored in Firebase and follow that route's collector
 * live on a Google map, together with the route's totals. onCreate wires the views, requests the
 * map asynchronously and loads the route names into a spinner. Choosing an entry sets
 * rutaEscogida, which every later read, write and message uses. The button toggles
 * escucharHubicacionCobrador: one press marks the route under datos/rutagps and listens to the
 * route node, redrawing the labels and the marker on each change; the next press clears the mark
 * and removes that listener. The back key only leaves while the button shows the localizar text.
 */
package colombia.ancorp.prestacop.gpsCobradores;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Iterator;

/**
 * onMapReady stores the map in mapa, so every method that draws or moves the camera needs that
 * callback to have run first.
 */
public class gpsCobradores extends AppCompatActivity implements OnMapReadyCallback {

    private String LOGTAG="PrestaCOP---->";//para saver que el mensaje vine de esta activity
    private Context context;
    private Button btnActualizar;

    private Spinner mSpiner;
    /**
     * Holds the bare route name taken from the spinner, or "ninguna" until an entry is chosen.
     */
    private String rutaEscogida="ninguna";
    /**
     * The reference and its listener are kept as a pair so that the stop branch removes exactly
     * the listener that the start branch added.
     */
    private DatabaseReference rutaSeguida;//la ruta que se esta siguiendo y su escucha
    private ValueEventListener escuchaRuta;

    /**
     * Index 0 holds a prompt and each later index holds "Ruta: " plus a route key; selecionarruta
     * cuts the prefix off by position.
     */
    private String[] RUTA;//variable para mostrar rutas con el spiner

    private TextView lblmensaje;
    private TextView lbltotalcobrado,lblpagosrealizados,lbltotalprestamos,lbltotalgastos,lblmovimientos;

    private LocationManager locationManager;
    private static final String MAP_FILE = "germany.map";
    /**
     * Last fix from locationListenerGPS, written on the callback thread before the map update is
     * posted to the UI thread.
     */
    double latitudGPS;
    double longitudGPS;
    private GoogleMap mapa;

    /**
     * Receives fixes only after hubicacionGPSActualizar has registered it; the label, the map and
     * the toast are touched only inside runOnUiThread.
     */
    private final LocationListener locationListenerGPS = new LocationListener() {
        public void onLocationChanged(Location location) {
            longitudGPS = location.getLongitude();
            latitudGPS = location.getLatitude();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notificacion("Cobrador encontrado de ruta "+rutaEscogida);

                    verHubicacion(latitudGPS,longitudGPS);
                    Toast.makeText(gpsCobradores.this, "Hubicacion GPS actualizada", Toast.LENGTH_SHORT).show();
                }
            });
        }
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onProviderDisabled(String provider) {}
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /////////////////// hacer full screeen ////////////
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_gps_cobradores);
        context=this;
        lblmensaje=(TextView)findViewById(R.id.lblnotificaciones);

        btnActualizar=(Button)findViewById(R.id.btnActualizarHubicacion);
        // Stays hidden until cargarRutas has filled the spinner, so the follow toggle can't run
        // before any route exists.
        btnActualizar.setVisibility(View.INVISIBLE);

        lbltotalcobrado=(TextView)findViewById(R.id.lblgpstotalcobrado);
        lblpagosrealizados=(TextView)findViewById(R.id.lblgpspagosrealizados);
        lbltotalprestamos=(TextView)findViewById(R.id.lblgpstotalprestamos);
        lbltotalgastos=(TextView)findViewById(R.id.lblgpstotalgastos);
        lblmovimientos=(TextView)findViewById(R.id.lblmovimientosgps);

        mSpiner=(Spinner)findViewById(R.id.spinerrutas);

        btnActualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                escucharHubicacionCobrador();
            }
        });

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // getMapAsync returns at once, and mapa stays null until onMapReady is called.
        MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(gpsCobradores.this);

       // The load finishes asynchronously, so the spinner listener below is attached before the
       // adapter is set.
       cargarRutas();


        mSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selecionarruta(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        meTodo.mensajeToast(this,"El mapa esta desactivado estamos cambiando los mapas");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa=googleMap;
    }

    private void selecionarruta(int id){
        //obtener el nombre de la ruta
        rutaEscogida=RUTA[id].substring(6);//obtenr el nombre de la ruta
    }

    /**
     * When both providers are off, shows the settings dialog and then queries again, returning
     * that second result, which is false while the dialog is open.
     */
    private boolean checkLocation() {
        if(!isLocationEnabled())
            showAlert();
        return isLocationEnabled();
    }

    private void showAlert() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Active la localizacion")
                .setMessage("Su ubicación esta desactivada.\npor favor active su ubicación para usar esta app")
                .setPositiveButton("Configuración de ubicación", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    }
                });
        dialog.show();
    }

    /**
     * True if either the GPS provider or the network provider is on, although
     * hubicacionGPSActualizar asks only the GPS provider for updates.
     */
    private boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The button text holds the state: pausar means updates are running and get removed, and any
     * other text starts them. If neither location permission is granted, it returns without
     * changing the button.
     */
    public void hubicacionGPSActualizar() {//con este evento actualizamos la hubicacion del usuario
        if(!checkLocation())
            return;
        if(btnActualizar.getText().equals(getResources().getString(R.string.pausar))){
            //cuando se esta actualizando pausamos la hubicacion
            notificacion("Localizacion pausada de "+rutaEscogida);
            locationManager.removeUpdates(locationListenerGPS);
            btnActualizar.setText(R.string.localizar);
            btnActualizar.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.verde)));
        }else {// cuando este pausado y querramos acualizas
            if (ActivityCompat.checkSelfPermission(gpsCobradores.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(gpsCobradores.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            notificacion("Buscando hubicacion del cobrador de la ruta "+rutaEscogida);
            // Updates come at most every 40000 ms (40 s) and only after the device has moved at
            // least 10 metres.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 40000, 10,
                    locationListenerGPS);//40 segundo mas de 10 metros de ubicasion
            btnActualizar.setText(R.string.pausar);
            btnActualizar.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        }
    }

    /**
     * Each call adds another marker, titled with the route and meTodo.horaActual(), without
     * removing earlier ones, so markers build up as a trail. The second camera move, at zoom 15,
     * overrides the first, which only centres the view.
     */
    private void verHubicacion(double latitud, double longitud) {
        mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);//mapa normal
        mapa.getUiSettings().setZoomControlsEnabled(true);

        LatLng sydney = new LatLng(latitud, longitud);
        //custammizar el mensaje de los marcadores en el mapa
        mapa.addMarker(new MarkerOptions().position(sydney).title(rutaEscogida+" a las " + meTodo.horaActual()));
        mapa.moveCamera(CameraUpdateFactory.newLatLng(sydney));
        //seleccionar el zoom
        CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(sydney,15);
        mapa.moveCamera(zoom);
    }

    private void cargarRutas() {
        notificacion("Buscando rutas");
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        databaseReference.child("usuarios").child(inicio.id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The count is read first so that RUTA gets numero+1 slots. The do-while is
                // reached only when there is at least one child, so its first next() has an
                // element.
                int numero=(int)dataSnapshot.child("rutas").getChildrenCount();

                if(numero>0) {
                    Iterable<DataSnapshot> childs = dataSnapshot.child("rutas").getChildren();
                    Iterator<DataSnapshot> iterator = childs.iterator();
                    try {
                        String nombre_ruta, cobrador;
                        RUTA = new String[numero + 1];//un espasio para el seleciones una ruta
                        RUTA[0] = "Selecione una ";// en la primera posicion no va acer nada

                        int identificador = 1;// ponemos uno para que empiese el foro en 1
                        do {
                            DataSnapshot ite = iterator.next();
                            nombre_ruta = ite.getKey();//con esto sacamos el nombre
                            // A route without a cobrador child makes getValue() null and
                            // toString() throw. The catch then logs the error, leaving the spinner
                            // without an adapter and the button hidden.
                            cobrador = ite.child("cobrador").getValue().toString();

                            RUTA[identificador] = "Ruta: " + nombre_ruta;
                            identificador++;
                        } while (iterator.hasNext());

                        // Setting the adapter shows RUTA in the spinner with the prompt at index 0
                        // first.
                        ArrayAdapter arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, RUTA);
                        mSpiner.setAdapter(arrayAdapter);

                        btnActualizar.setVisibility(View.VISIBLE);
                        notificacion("Selecione una ruta");

                    } catch (Exception e) {
                        Log.e(LOGTAG, "al sacar rutas " + e.toString());
                    }
                }else{
                    // With no routes the button stays invisible, so nothing can be followed.
                    meTodo.mensajeToast(context,"No hay rutas registradas");
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    private void escucharHubicacionCobrador() {

        // Exceptions from either branch end up in the empty catch at the bottom and are dropped.
        try {
            // Matches the prompt entry after its six-character cut. The initial "ninguna" passes
            // this check.
            if(rutaEscogida.equals("one una ")){
                notificacion("Selecione una ruta por fabor!");
                return;
            }
            notificacion("Buscando el cobrador de la ruta "+rutaEscogida);

            // Only the localizar text starts following; the stop branch handles every other text,
            // including "Buscando...".
            if(btnActualizar.getText().equals(getResources().getString(R.string.localizar))){
                btnActualizar.setText("Buscando...");
                // Stores the followed route name in datos/rutagps; pararSegumiento later
                // overwrites it with "0".
                FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("datos").child("rutagps").setValue(rutaEscogida);

                lbltotalcobrado.setText("");
                lblpagosrealizados.setText("");
                lbltotalprestamos.setText("");
                lbltotalgastos.setText("");
                lblmovimientos.setText("");

                final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
                // addValueEventListener keeps firing on every later change to this route, not just
                // once, so the labels and map follow the collector live until the stop removes it.
                rutaSeguida = databaseReference.child("usuarios").child(inicio.id).child("rutas").child(rutaEscogida);
                escuchaRuta = rutaSeguida.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            lblmovimientos.setText("");//limpiamos la informacion subparaque no se duplique

                            // The text becomes pausar only once data arrives. Until then it reads
                            // "Buscando...", and a press at that point takes the stop branch.
                            btnActualizar.setText(R.string.pausar);
                            btnActualizar.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            // Any missing child makes getValue() null and toString() throw, which
                            // sends control to the catch that writes the defaults of the missing
                            // children.
                            String clientesCobrados = dataSnapshot.child("clientescobrados").getValue().toString();
                            String cobrado = dataSnapshot.child("cobrado").getValue().toString();

                            String ubicacion = dataSnapshot.child("hubicaciongps").getValue().toString();
                            String aviso = dataSnapshot.child("notificacion").getValue().toString();

                            String totalPrestamos = dataSnapshot.child("totalprestamos").getValue().toString();
                            String totalGastos = dataSnapshot.child("totalgastos").getValue().toString();
                            String movimientos = dataSnapshot.child("movimientos").getValue().toString();

                            // The value is "lat/long/hora", so "4.6/-74.08/3:15 PM" gives 4.6,
                            // -74.08 and "3:15 PM". With fewer than three parts, the indexing
                            // throws into the catch below.
                            String partesUbicacion[] = ubicacion.split("/");
                            double latitud = Double.parseDouble(partesUbicacion[0]);
                            double longitud = Double.parseDouble(partesUbicacion[1]);
                            String hora = partesUbicacion[2];

                            verHubicacion(latitud, longitud);

                            lbltotalcobrado.setText(cobrado);
                            lblpagosrealizados.setText(clientesCobrados);

                            lbltotalprestamos.setText(totalPrestamos);
                            lbltotalgastos.setText(totalGastos);

                            lblmovimientos.setText(movimientos);

                            notificacion(aviso+" "+hora);
                        }catch (Exception e){
                            notificacion("Error en el servidor intententalo otra vez");//cuando salga este mensaje agragar los datos de una una ves
                            // Writing the missing children changes the watched node, so this
                            // listener fires again with the defaults filled in.
                            agregardatosacliente(inicio.id, dataSnapshot);
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {}
                });
            }else{
                // The shared mark is cleared before the listener is removed, so the "0" is written
                // even if the removal then throws.
                pararSegumiento();
                rutaSeguida.removeEventListener(escuchaRuta);
                btnActualizar.setText(R.string.localizar);
                btnActualizar.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.verde)));
                notificacion("Se paro el seguimiento de la ruta "+rutaEscogida);
            }
        } catch (Exception e) {
        }
    }

    /**
     * "0" is the value that means no route is being followed.
     */
    private void pararSegumiento() {
        FirebaseDatabase.getInstance().getReference().child("usuarios").child(inicio.id).child("datos").child("rutagps").setValue("0");
    }

    /**
     * Gives each field that the chosen route lacks its starting value, including the device id
     * from meTodo.idTelefono; the fields it has keep their values.
     */
    private void agregardatosacliente(String key, DataSnapshot ruta) {//guardar los datos iniciales de la ruta escogida
        // key picks the user under usuarios, but the route comes from rutaEscogida and not from
        // the snapshot that was passed in.
        DatabaseReference cliente=FirebaseDatabase.getInstance().getReference().child("usuarios").child(key).child("rutas").child(rutaEscogida);

        if (!ruta.hasChild("idtelefono")) cliente.child("idtelefono").setValue(meTodo.idTelefono(this));
        // This default splits into 0.0, -0.0 and "0:00 PM", so the next callback draws a marker at
        // 0,0 instead of failing.
        if (!ruta.hasChild("hubicaciongps")) cliente.child("hubicaciongps").setValue("0/-0/0:00 PM");
        if (!ruta.hasChild("cobrado")) cliente.child("cobrado").setValue("0");
        if (!ruta.hasChild("clientescobrados")) cliente.child("clientescobrados").setValue("0");
        if (!ruta.hasChild("totalprestamos")) cliente.child("totalprestamos").setValue("0");
        if (!ruta.hasChild("movimientos")) cliente.child("movimientos").setValue("");
        if (!ruta.hasChild("totalgastos")) cliente.child("totalgastos").setValue("0");
        if (!ruta.hasChild("notificacion")) cliente.child("notificacion").setValue("");
    }

    //----------------------------------------------------------------

    private void cambiarOpciones(){
        // Switches the map to satellite imagery with zoom controls shown.
        mapa.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        mapa.getUiSettings().setZoomControlsEnabled(true);
    }
    private void moverMadrid(){
        // Jumps without animation to 40.41, -3.69 at zoom 5.
        CameraUpdate camUpd1 = CameraUpdateFactory.newLatLngZoom(new LatLng(40.41, -3.69), 5);
        mapa.moveCamera(camUpd1);
    }
    private void animarMadrid(){
        /*  Vamos a animar el movimiento del mapa. Hemos obtado por un zoom muy cercano al mapa
            , un ángulo de 45º y la vista orientada de sur a norte (bearing).
         */

        LatLng madrid = new LatLng(40.417325, -3.683081);
        CameraPosition camPos = new CameraPosition.Builder()
                .target(madrid)   //Centramos el mapa en Madrid
                .zoom(19)         //Establecemos el zoom en 19
                .bearing(45)      //Establecemos la orientación con el noreste arriba
                .tilt(70)         //Bajamos el punto de vista de la cámara 70 grados
                .build();

        CameraUpdate camUpd3 =
                CameraUpdateFactory.newCameraPosition(camPos);

        // Unlike moveCamera, this moves gradually to the built position.
        mapa.animateCamera(camUpd3);
    }

    /**
     * Reads the point at the centre of the camera, not the last marker or GPS fix.
     */
    private void obtenerPosicion(){
        // Obtenemos y mostramos la posición central de la cámara.
        CameraPosition posCam = mapa.getCameraPosition();
        LatLng coord = posCam.target;
        Toast.makeText(this, "Lat: " + coord.latitude +
                " | Long: " + coord.longitude, Toast.LENGTH_SHORT).show();
    }
    private void insertarMarcador(){
        mapa.addMarker(new MarkerOptions().position(new LatLng(40.3936945,-3.701519)).title("Pais: España"));
    }
    private void mostrarLineas(){
        // Five points, the last repeating the first, draw a closed outline of the box between
        // latitudes 34.5 and 45 and longitudes -12 and 5.
        PolylineOptions lineas = new PolylineOptions()
                .add(new LatLng(45.0, -12.0))
                .add(new LatLng(45.0, 5.0))
                .add(new LatLng(34.5, 5.0))
                .add(new LatLng(34.5, -12.0))
                .add(new LatLng(45.0, -12.0));

        lineas.width(8);
        lineas.color(Color.RED);

        mapa.addPolyline(lineas);
    }
    private void mostrarPoligono() {
        // Covers the same corners as mostrarLineas, but as a polygon with only its stroke set.
        PolygonOptions rectangulo = new PolygonOptions()
                .add(new LatLng(45.0, -12.0), new LatLng(45.0, 5.0),
                        new LatLng(34.5, 5.0), new LatLng(34.5, -12.0),
                        new LatLng(45.0, -12.0));

        rectangulo.strokeWidth(8);
        rectangulo.strokeColor(Color.RED);

        mapa.addPolygon(rectangulo);
    }
    /**
     * Every status message goes through this one label, so each message replaces the one before
     * it.
     */
    private void notificacion(String texto){
        lblmensaje.setText(texto);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Reacts only to the first back event, not to auto-repeats while the key is held down.
            if ((keyCode == KeyEvent.KEYCODE_BACK)  && event.getRepeatCount() == 0) {//boton atras
                // Leaving while following would leave the route listener and the rutagps mark in
                // place, so exit is allowed only in the idle state.
                if(btnActualizar.getText().equals(getResources().getString(R.string.localizar))) {//solo se puede salir cuand o no estea buscando la ubiasion
                    finish();
                }else{
                    meTodo.mensajeAlerta(this,"localizacion en seguimiento","Antes de salir debe parar la localizacion.\n" +
                            "No se puede dejar la localizacion continuamente si no se va usar, mantener la actualizacion genera un costo ");
                }
                // Consumes the back key whether or not the activity finished, so the default back
                // handling doesn't run. An exception instead falls through to super.
                return true;
            }
        }catch (Exception e){

        }

        return super.onKeyDown(keyCode, event);
    }
}
