/*
 * Holds a Bluetooth serial connection to a receipt printer and writes ESC/POS byte sequences to
 * it. Each start command reads the printer address stored under "macimpresora", connects on a
 * background thread and stores the socket's stream in the static mOutputStream. enviarInpresion,
 * imprimirLogo and imprimir all write to that stream, so they have no effect on paper until a
 * connection has succeeded, and onDestroy closes the socket.
 */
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
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import colombia.ancorp.prestacop.BluetoothImpresora.Command;
import colombia.ancorp.prestacop.BluetoothImpresora.PrintPicture;
import colombia.ancorp.prestacop.BluetoothImpresora.PrinterCommand;
import colombia.ancorp.prestacop.meTodo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class servicioImpresora extends Service {
    private static final  String TAG = "---------prueba";
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord to open the serial-port channel.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Static, so it is shared across instances; it is null until a connect succeeds, and imprimir
     * checks it before each write.
     */
    public static OutputStream mOutputStream = null;
    public BluetoothAdapter mBluetoothAdapter = null;
    public BluetoothDevice mBluetoothDevice = null;
    public  BluetoothSocket mBluetoothSocket = null;

    // comandos ESC/POS, el indice se usa en enviarInpresion
    final byte[][] byteCommands = {
            {0x1b, '@', 0x0A}, // 0- printer init
            {10}, // 1- break line
            {0x1b, 0x4d, 0x00}, // 2- font A
            {0x1b, 0x4d, 0x01}, // 3- font B
            {0x1d, 0x21, 0x00}, // 4- normal size text
            {0x1d, 0x21, 0x11}, // 5- 2X sized text (double-high + double-wide)
            {0x1d, 0x21, 0x22}, // 6- 3X sized text
            {0x1d, 0x21, 0x33}, // 7- 4X sized text
            {0x1b, 0x45, 0x00}, // 8- Cancel bold font
            {0x1b, 0x45, 0x01}, // 9- Set bold font
            {0x1b, 0x7b, 0x00}, // 10- Cancel upside-down
            {0x1b, 0x7b, 0x01}, // 11- Set upside-down
            {0x1d, 0x42, 00}, // 12- Cancel Inverse Font
            {0x1d, 0x42, 01}, // 13- Set Inverse Font
            {0x1b, 0x56, 0}, // 14- Turn off 90 degree rotation
            {0x1b, 0x56, 1}, // 15- Turn on 90 degree rotation
            {0x0A, 0x1D, 'V', 'B', 0x01, 0x0A}, // 16- Feed and cut paper
            {0x1B, 0x42, 03, 0x03}, // 17
            {0x1B, 'p', 0, 80, 80}, // 18- Cash drawer pulse
            {0x10, 0x14, 0x00, 0x05, 0x05}, // 19
            {0x1c, 0x2e}, // 20- close CHinese Mode
            {0x1c, 0x26}, // 21- Start CHinese Mode
            {0x1f, 0x11, 04},// 22
            {0x1b, 0x63, 0x35, 01}, // 23
            {0x1b, 'c', '5', 0}, // 24
            {0x1b, 0x2D, 0x02, 0x1c, 0x2D, 0x02}, // 25- Turn on underline
            {0x1b, 0x2D, 0x0, 0x1c, 0x2D, 0x0}, // 26- Turn off underline
            {0x1f, 0x11, 0x03}, // 27
    };

    public servicioImpresora() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
    }



    @Override
    public int onStartCommand(Intent intenc, int flags, int idArranque) {

        // getDefaultAdapter returns null on a device without Bluetooth; the exception this causes
        // in the thread ends in the failure toast.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        final String mac = meTodo.getdbLocal(this,"macimpresora");
        final Handler principal = new Handler(Looper.getMainLooper());

        // The connect blocks until the printer answers, so it runs on its own thread and the
        // toasts go back to the main one.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // getRemoteDevice throws on a malformed address, which also lands in the
                    // failure toast.
                    mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(mac);
                    mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                    mBluetoothSocket.connect();
                    // The stream is set only after connect returns, so prints attempted earlier
                    // find it null.
                    mOutputStream = (OutputStream) mBluetoothSocket.getOutputStream();

                    principal.post(new Runnable() {
                        public void run() {
                            Toast.makeText(servicioImpresora.this, "Impresora conectada", Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception E) {
                    principal.post(new Runnable() {
                        public void run() {
                            Toast.makeText(servicioImpresora.this, "Conexion Fallida! ", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

        return Service.START_STICKY;

    }

    @Override
    public void onDestroy() {

        try {
            // Null when no start command has run or the thread has not yet created a socket.
            if (mBluetoothSocket != null) {
                mBluetoothSocket.close();
                Toast.makeText(this, "Impresora desconectada", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Toast.makeText(this, "Error al desconectar " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Resets text size with entry 4, then applies the entry at index size and writes the text plus
     * a newline in GBK encoding. size is an index into byteCommands, so 5 selects the entry
     * labelled 2X, and an index outside 0 to 27 throws and is only logged. The first write goes
     * straight to the stream, so with no connection it throws and is logged instead of showing the
     * toast.
     */
    public void enviarInpresion(final String msg, final int size){

        try {


            mOutputStream.write(byteCommands[4]);
            imprimir(byteCommands[size]);
            imprimir((msg + "\n").getBytes("GBK"));

            Log.e(TAG, "tamaño servicio  " + size);


        } catch (Exception valet) {
            Log.e(TAG, "Falla en el servicio a imprimir  " + valet.toString());
        }
    }

    /**
     * Loads an image from the app's assets, converts it with PrintPicture.POS_PrintBMP, and sends
     * the init command, a line feed, the image data and then the three PrinterCommand sequences in
     * that order. If the asset cannot be opened or decoded, nothing is sent.
     */
    public void imprimirLogo(Context c,String nnStringPath){

        Bitmap bmp = convertirImagenBitmap(c,nnStringPath);

        if (bmp!= null){

            byte[] data = PrintPicture.POS_PrintBMP(bmp, 384, 0);

            //imprimir logo
            imprimir(Command.ESC_Init); // Reset
            imprimir(Command.LF);
            imprimir(data);
            imprimir(PrinterCommand.POS_Set_PrtAndFeedPaper(30));
            imprimir(PrinterCommand.POS_Set_Cut(1));
            imprimir(PrinterCommand.POS_Set_PrtInit());

        }

    }

    /**
     * Returns null when the asset cannot be opened; BitmapFactory.decodeStream also returns null
     * for data it cannot decode.
     */
    private Bitmap convertirImagenBitmap(Context c, String nFstringPath){
        AssetManager am = c.getResources().getAssets();

        Bitmap bitmap = null;
        try {
            InputStream is = am.open(nFstringPath);
            bitmap = BitmapFactory.decodeStream(is);

            is.close();
        } catch (IOException e) {

            e.printStackTrace();
        }


        return  bitmap;

    }


    /**
     * Writes raw bytes to the shared stream; a write error is logged and not rethrown, so a caller
     * sending several blocks keeps going after a failed one.
     */
    public  void imprimir(byte[] data) {
        if (mOutputStream == null) {
            Toast.makeText(this, "No conectado ", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            mOutputStream.write(data);

        } catch (IOException e) {
            Log.e(TAG, "error al imprimir en servicio " + e.toString());
        }
    }


}
