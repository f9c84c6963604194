package colombia.ancorp.prestacop.BluetoothImpresora;

/**
 * Comandos ESC/POS con parametros.
 */
public final class PrinterCommand {

    private PrinterCommand() {
    }

    /** ESC J n: imprime lo que hay y avanza el papel n puntos. */
    public static byte[] POS_Set_PrtAndFeedPaper(int puntos) {
        return new byte[]{0x1B, 0x4A, (byte) puntos};
    }

    /** GS V 66 n: avanza n puntos y corta el papel. */
    public static byte[] POS_Set_Cut(int puntos) {
        return new byte[]{0x1D, 0x56, 0x42, (byte) puntos};
    }

    /** ESC @: reinicia la impresora. */
    public static byte[] POS_Set_PrtInit() {
        return Command.ESC_Init.clone();
    }
}
