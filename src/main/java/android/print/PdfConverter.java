/*
 * Turns an HTML string into a small text-only PDF. Html.fromHtml strips the markup, partir wraps
 * each resulting paragraph into lines of at most 92 characters, and pdf lays those lines out 54 to
 * a page. pdf then assembles the catalog, page tree, font, page and content objects and the
 * cross-reference table. The whole document is built in memory as Latin-1 bytes and written to the
 * file in one go. No state is kept between calls; the lazily created instance holds no fields.
 */
package android.print;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Convierte el HTML de un contrato o reporte en un PDF de paginas A4: su texto, con los parrafos
 * y saltos del HTML, en letra Helvetica de 11 puntos y en las paginas que necesite. El archivo
 * queda escrito al volver.
 */
public class PdfConverter {
    /**
     * Sizes are in PDF points, with 595 by 842 being A4. INTERLINEA is the leading set with TL, so
     * each T* moves down 14 points.
     */
    private static final int ANCHO = 595, ALTO = 842, MARGEN = 40, LETRA = 11, INTERLINEA = 14;
    /**
     * Wrapping counts characters rather than measuring Helvetica glyph widths, so a line may hold
     * up to 92 characters whatever their shapes.
     */
    private static final int CARACTERES_POR_LINEA = 92;
    /**
     * (842 - 80) / 14 = 762 / 14 = 54 lines per page; integer division drops the 6 leftover
     * points.
     */
    private static final int LINEAS_POR_PAGINA = (ALTO - 2 * MARGEN) / INTERLINEA;
    private static PdfConverter instancia;

    private PdfConverter() {
    }

    public static synchronized PdfConverter getInstance() {
        if (instancia == null) {
            instancia = new PdfConverter();
        }
        return instancia;
    }

    public void convert(Context context, String html, File archivo) {
        List<String> lineas = new ArrayList<>();
        // The limit -1 keeps trailing empty strings, so blank lines at the end of the converted
        // text still become empty PDF lines.
        for (String parrafo : Html.fromHtml(html).toString().split("\n", -1)) {
            lineas.addAll(partir(parrafo.trim()));
        }
        archivo.getParentFile().mkdirs();
        try (OutputStream salida = new FileOutputStream(archivo)) {
            salida.write(pdf(lineas));
        } catch (IOException e) {
            // Write failures are only logged and the method returns normally, so the caller gets
            // no exception.
            Log.e("PdfConverter", "no se pudo escribir " + archivo + " " + e);
        }
    }

    /** El parrafo en lineas que caben en el ancho de la pagina, cortadas entre palabras. */
    private static List<String> partir(String parrafo) {
        List<String> lineas = new ArrayList<>();
        StringBuilder linea = new StringBuilder();
        for (String palabra : parrafo.split(" ")) {
            // Flushes the current line when a space plus the word would pass 92. For example, a
            // 90-character line plus a 3-character word gives 90 + 1 + 3 = 94, so the word starts
            // a new line. A single word longer than 92 is never cut.
            if (linea.length() > 0 && linea.length() + 1 + palabra.length() > CARACTERES_POR_LINEA) {
                lineas.add(linea.toString());
                linea.setLength(0);
            }
            if (linea.length() > 0) {
                linea.append(' ');
            }
            linea.append(palabra);
        }
        // The last line is always added, so an empty paragraph (which split turns into one empty
        // word) yields one empty line and keeps the blank spacing.
        lineas.add(linea.toString());
        return lineas;
    }

    private static byte[] pdf(List<String> lineas) throws IOException {
        // Ceiling division with at least one page: 0 lines give 1 page, 54 give 1, and 55 give (55
        // + 53) / 54 = 2.
        int paginas = Math.max(1, (lineas.size() + LINEAS_POR_PAGINA - 1) / LINEAS_POR_PAGINA);
        List<String> objetos = new ArrayList<>();
        StringBuilder hojas = new StringBuilder();
        for (int p = 0; p < paginas; p++) {
            // Page p is object 4 + 2p and its content stream is 5 + 2p, after catalog 1, page tree
            // 2 and font 3. Object numbers come from list position, so the order objetos is filled
            // in below must match.
            hojas.append(4 + 2 * p).append(" 0 R ");
        }
        objetos.add("<< /Type /Catalog /Pages 2 0 R >>");
        objetos.add("<< /Type /Pages /Kids [" + hojas + "] /Count " + paginas + " >>");
        objetos.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < paginas; p++) {
            // Starts text at x = 40, y = 842 - 40 - 11 = 791, so the first line's top sits on the
            // top margin.
            StringBuilder texto = new StringBuilder("BT /F1 " + LETRA + " Tf " + INTERLINEA + " TL " + MARGEN + " "
                    + (ALTO - MARGEN - LETRA) + " Td\n");
            for (String linea : lineas.subList(p * LINEAS_POR_PAGINA, Math.min(lineas.size(), (p + 1) * LINEAS_POR_PAGINA))) {
                // Backslash is escaped first so that the backslashes added before parentheses are
                // not doubled again. Unescaped parentheses would end the PDF string early.
                texto.append('(').append(linea.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            texto.append("ET");
            // Length is counted in the same ISO-8859-1 bytes that escribir writes, so the declared
            // length matches the stream bytes. Characters outside Latin-1 become '?' in both.
            int largo = texto.toString().getBytes(StandardCharsets.ISO_8859_1).length;
            objetos.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + ANCHO + " " + ALTO + "] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * p) + " 0 R >>");
            objetos.add("<< /Length " + largo + " >>\nstream\n" + texto + "\nendstream");
        }
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        escribir(salida, "%PDF-1.4\n");
        List<Integer> posiciones = new ArrayList<>();
        for (int i = 0; i < objetos.size(); i++) {
            posiciones.add(salida.size());
            escribir(salida, (i + 1) + " 0 obj\n" + objetos.get(i) + "\nendobj\n");
        }
        int xref = salida.size();
        // Entry 0 is the free-list head with generation 65535, so both the table and /Size count
        // the objects plus one.
        StringBuilder tabla = new StringBuilder("xref\n0 " + (objetos.size() + 1) + "\n0000000000 65535 f \n");
        for (int posicion : posiciones) {
            // Each entry is a 10-digit zero-padded byte offset, generation 00000 and flag n,
            // ending in a space and newline to make the fixed 20-byte entry.
            tabla.append(String.format("%010d 00000 n \n", posicion));
        }
        // startxref gives the byte offset where the xref keyword begins, captured before the table
        // was written.
        tabla.append("trailer\n<< /Size ").append(objetos.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        escribir(salida, tabla.toString());
        return salida.toByteArray();
    }

    private static void escribir(ByteArrayOutputStream salida, String texto) throws IOException {
        salida.write(texto.getBytes(StandardCharsets.ISO_8859_1));
    }
}
