package colombia.ancorp.prestacop.BluetoothImpresora;

/**
 * Comandos ESC/POS sueltos.
 */
public final class Command {
    /** ESC @: reinicia la impresora. */
    public static final byte[] ESC_Init = {0x1B, 0x40};
    /** Salto de linea. */
    public static final byte[] LF = {0x0A};

    private Command() {
    }
}
