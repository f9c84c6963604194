/*
 * PdfDocument is replaced for tests with pages that take drawing calls but keep only their size.
 * startPage hands out a Page whose canvas records into a throwaway Picture. finishPage stores that
 * page's PageInfo. writeTo turns the stored list into a small valid PDF of empty pages. The list
 * is never cleared, so one document writes every finished page, in finishing order.
 */
package colombia.ancorp.prestacop;

import android.graphics.Picture;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in: Robolectric's graphics have no PDF renderer, so PdfDocument fails on its first
 * page. Pages are drawn on a recording canvas and written as blank pages of their size, enough for
 * the code that makes the app's PDF reports to run to its end.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * Only pages passed to finishPage land here; a page that is started but never finished is left
     * out of the output.
     */
    private final List<PdfDocument.PageInfo> paginas = new ArrayList<>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        // Page has no public constructor, so it is built by reflection from a Canvas and its
        // PageInfo. The canvas is a Picture recording of the page's size, so the report code's
        // drawing succeeds and is then dropped.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(android.graphics.Canvas.class, new Picture().beginRecording(info.getPageWidth(), info.getPageHeight())),
                ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page pagina) {
        paginas.add(pagina.getInfo());
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return paginas;
    }

    @Implementation
    protected void writeTo(OutputStream salida) throws IOException {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> posiciones = new ArrayList<>();
        StringBuilder hijos = new StringBuilder();
        // Objects are numbered 1 for the catalog, 2 for the page tree and 3 + i for page i, so two
        // pages give the kids "3 0 R 4 0 R ".
        for (int i = 0; i < paginas.size(); i++) hijos.append(3 + i).append(" 0 R ");
        String[] objetos = new String[2 + paginas.size()];
        objetos[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objetos[1] = "<< /Type /Pages /Kids [" + hijos + "] /Count " + paginas.size() + " >>";
        for (int i = 0; i < paginas.size(); i++) {
            objetos[2 + i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + paginas.get(i).getPageWidth() + " "
                    + paginas.get(i).getPageHeight() + "] >>";
        }
        for (int i = 0; i < objetos.length; i++) {
            // Offsets are counted in chars, which equal bytes because the text is written as
            // US-ASCII.
            posiciones.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        // Entry 0 is the free-list head, so two pages (four objects) give the section header "0
        // 5".
        pdf.append("xref\n0 ").append(objetos.length + 1).append("\n0000000000 65535 f \n");
        // Each entry is 20 bytes, a 10-digit offset through " \n", which is what lets readers seek
        // by object number.
        for (int posicion : posiciones) pdf.append(String.format("%010d 00000 n \n", posicion));
        // startxref gives the offset taken before the xref section was appended.
        pdf.append("trailer\n<< /Size ").append(objetos.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        salida.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    protected void close() {
    }
}
