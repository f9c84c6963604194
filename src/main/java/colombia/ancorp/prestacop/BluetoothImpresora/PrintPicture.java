package colombia.ancorp.prestacop.BluetoothImpresora;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Convierte una imagen en el comando de imagen raster de ESC/POS (GS v 0).
 */
public final class PrintPicture {

    private PrintPicture() {
    }

    /**
     * La imagen escalada al ancho dado (en puntos) y en blanco y negro: un bit por punto, 1 para
     * los puntos oscuros. modo es el modo de GS v 0 (0 normal, 1 doble ancho, 2 doble alto, 3 ambos).
     */
    public static byte[] POS_PrintBMP(Bitmap imagen, int ancho, int modo) {
        int alto = Math.max(1, Math.round((float) imagen.getHeight() * ancho / imagen.getWidth()));
        Bitmap escalada = Bitmap.createScaledBitmap(imagen, ancho, alto, true);
        int bytesFila = (ancho + 7) / 8;
        byte[] comando = new byte[8 + bytesFila * alto];
        comando[0] = 0x1D;
        comando[1] = 0x76;
        comando[2] = 0x30;
        comando[3] = (byte) modo;
        comando[4] = (byte) (bytesFila & 0xFF);
        comando[5] = (byte) ((bytesFila >> 8) & 0xFF);
        comando[6] = (byte) (alto & 0xFF);
        comando[7] = (byte) ((alto >> 8) & 0xFF);
        for (int y = 0; y < alto; y++) {
            for (int x = 0; x < ancho; x++) {
                int color = escalada.getPixel(x, y);
                int gris = (Color.red(color) * 30 + Color.green(color) * 59 + Color.blue(color) * 11) / 100;
                boolean oscuro = Color.alpha(color) > 127 && gris < 128;
                if (oscuro) {
                    comando[8 + y * bytesFila + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return comando;
    }
}
