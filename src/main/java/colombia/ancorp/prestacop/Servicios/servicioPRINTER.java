package colombia.ancorp.prestacop.Servicios;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import colombia.ancorp.prestacop.BluetoothImpresora.BluetoothService;
import colombia.ancorp.prestacop.BluetoothImpresora.Command;
import colombia.ancorp.prestacop.BluetoothImpresora.PrintPicture;
import colombia.ancorp.prestacop.HacerPagos.hacerPagosCliente;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.SistemaPagos.pagosCliente;
import colombia.ancorp.prestacop.meTodo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Started (not bound) service that holds the printer connection. It connects to the MAC address
 * saved locally, and START_STICKY lets the system restart it.
 */
public class servicioPRINTER extends Service {

//Objetos bluetooth
    private BluetoothAdapter mBluetoothAdapter = null;

    //Objetos socket
    public BluetoothSocket mBluetoothSocket = null;

 //Objeto envio datos
    public static BluetoothService mService;

    private String mConnectedDeviceName = null;


    //Etiquetas dialogos
    private static final int REQUEST_ENABLE_BT = 2;



   // Etiqueta de log
    private static final String TAG = "---------prueba";
    private static final boolean DEBUG = true;

    // Message types sent from the BluetoothService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    // Key names received from the BluetoothService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    // STRING DE LOS COMANDOS ESC /POS
    final byte[][] byteCommands = {
            {0x1b,'@',0x0A }, //0 Reset
            {0x0A }, //1 Salto de linea
            {0x1B,'M',0x00 },//2 Little fuente
            {0x1B,'M',0x01 },//3 Big fuente
//son para el mensaje!!!
            {0x1D,'!',0x00}, //4 Normal texto
            {0x1D,'!',0x11}, //5 Doble alto
            {0x1D,'!',0x22}, //6 Doble Ancho
            {0x1D,'!',0x33}, //7 Doble alto doble Ancho

            {0x1B,'E',0x00 }, //8 Canceleativo negrilla
            {0x1B,'E',0x01 },//9  Activativo negrilla

           {0x1B,'{',0x00 }, //10 Cancescrito inverso
            {0x1B,'{',0x01 },//11 activescrito inverso

            {0x1D,'B',0x00},//12 Canceprint invertido
            { 0x1D,'B',0x01},//13 print  invertido

            {0x1B,'V',0x00 },  //14 Cancepras
            { 0x1B,'V',0x01},    //15 activepras

            {0x0A,0x1D,0x56,0x42,0x01,0x0A},  //16             Cortar corote parcial

            {0x1B,'B',0x03,0x03},                    //17       interlineado de texto
            {0x1B,'p',0x00,0x50,0x50},               //18      Modo pulsador sencillo
            {0x10,0x14,0x00,0x05,0x05},             //19     pulsador conexion impresora
           {0x1c,0x2e},                             //20      desactivar caracteres chinos
          {0x1c,0x26},                             //21      activar caracteres chinos
            {0x1f,0x11,0x04},                       //22       activa ajuste tamaño fuente
            {0x1b,'c',0x35,0x01},                   //23      cancel char  += 128
            {0x1b,'c',0x35,0x00},          //24     cancel letra 33 a 127
            {0x1b,'-',0x02,0x1c, '-', 2 },         //25   Subrayado textoo de 1 a 2 puntos
            {0x1b,'-',0x00, 0x1c,'-',0x00 },           //26   Cancel subrayado
            {0x1f,0x11,0x3},             //27         activa el ajuste de ancho de los carateres +=128
            {0x1c,'.'},                    //28         CANCEL CARATERES DE  128 CARACTERES
         {0x1b,'t',0x10},           //29         character code table PC850
    };

    /**
     * Gets connection updates from BluetoothService on the main thread. Every result that ends a
     * connection attempt hides the "connecting" animation on both payment screens.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    if (DEBUG)
                        Log.w(TAG, "MENSAJE CAMBIO DE ESTADO: " + msg.arg1);
                    // Only a connected state and a none or listen state (not connected) get a
                    // toast here. Any other state is only logged.
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED: // conectado
                            Toast.makeText(getApplicationContext(), "Conexion exitosa ", Toast.LENGTH_LONG).show();
                            desactivaranimacion();
                            break;
                        case BluetoothService.STATE_LISTEN:
                        case BluetoothService.STATE_NONE: // sin conexion
                            Toast.makeText(getApplicationContext(), "Fallo al conectar", Toast.LENGTH_LONG).show();
                            desactivaranimacion();
                            break;
                    }
                    break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);

                    break;
                case MESSAGE_CONNECTION_LOST:    //Cuando el dispositivo pierde la conexión
                    Toast.makeText(getApplicationContext(), "La conexión del dispositivo se perdió", Toast
                            .LENGTH_SHORT).show();

                    break;

                case MESSAGE_UNABLE_CONNECT:     //Cuando el dispositivo no puede conectar
                    desactivaranimacion();
                    break;
            }
        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        // mService is static, so every instance of this service shares one connection object, and
        // a repeated onCreate reuses it.
        if(mService==null) {
            mService = new BluetoothService(this, mHandler);   //inicializa el servicio de conexion BTH
        }
   }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command reconnects with the saved address. getRemoteDevice needs a
        // well-formed MAC in upper case, or it throws IllegalArgumentException.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); //iniciando el adaptador de bluetooth

        String address = meTodo.getdbLocal(this,"macimpresora");//leyendo la mac de la impresora guardada

        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address); //asignando el codigo mac de la impresora a un objeto dispositivo

        // connect returns before the connection finishes. The outcome arrives later through
        // mHandler.
        mService.connect(device);
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        // Only the connection is stopped. mService stays assigned, so a later onCreate reuses this
        // same stopped object.
        if(mService!=null) {mService.stop();}
        Log.e(TAG, "--- ON DESTROY ---");
        Toast.makeText(this, "Impresora desconectada", Toast.LENGTH_SHORT).show();
    }
    /**
     * Prints one line of text. The first three writes skip the connection check that imprimir
     * makes. valor must be an index into byteCommands (0 to 29); any other value throws, and the
     * exception is only logged.
     */
    public void enviarInpresion(String cadena, int valor){
        try {
            mService.write(byteCommands[4]); //texto de tamaño normal
            mService.write(byteCommands[28]); //cancela los caracteres chinos
            mService.write(byteCommands[29]); //selecciona la tabla de caracteres PC850
            imprimir(byteCommands[valor]);// aplica el formato elegido
            String mensaje = cadena + "\n";
            // Characters that ISO-8859-1 can't encode are sent as '?'. The trailing newline ends
            // the printed line.
            byte[] data = mensaje.getBytes("iso-8859-1");
            imprimir(data);
        }catch (Exception a){ Log.e(TAG,"Falla en el servicio a imprimir  "+a.toString());}

    }
    /**
     * Prints an image from the app assets. If the file is missing or can't be decoded, nothing is
     * sent, not even the init and line feed.
     */
    public void imprimirLogo(Context context, String nombreImagen){
        Bitmap imagen = convertirImagenBitmap(context,nombreImagen);
        if (imagen !=null){
            byte[] command = PrintPicture.POS_PrintBMP(imagen,384,0);
            imprimir(Command.ESC_Init);
            imprimir(Command.LF);
            imprimir(command);
        }

    }
    /**
     * Returns null when the asset can't be opened or decoded.
     */
    private Bitmap convertirImagenBitmap(Context context, String fileName){
        AssetManager assetManager = context.getResources().getAssets();
        InputStream is ;
        Bitmap retBitmap = null;

        try{
            is = assetManager.open(fileName);

            retBitmap = BitmapFactory.decodeStream(is);
            is.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        return retBitmap;
    }
    /**
     * Sends bytes only while the state is 3 (connected). Otherwise it shows a toast and the bytes
     * are dropped, not queued.
     */
    private void imprimir(byte[] comando){
        if (mService.getState() != 3) { // 3: conectado
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(comando);
    }
    /**
     * Either screen's static animation view may be missing. Each call is wrapped on its own, so a
     * failure on one screen doesn't stop the other from being hidden.
     */
    private void desactivaranimacion(){

        try {pagosCliente.animacionConectando.setVisibility(View.GONE);}catch (Exception b){}
        try {hacerPagosCliente.animacionConectando.setVisibility(View.GONE);}catch (Exception b){}
    }
}
