package prueba;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Documentos PDF reales para las pruebas de la firma de PDF */
public class Pdfs {

    /** Crea un PDF con el numero de paginas dado */
    public static File crear(File archivo, int paginas) throws Exception {
        // iText's default page size is A4.
        Document documento = new Document();
        PdfWriter.getInstance(documento, new FileOutputStream(archivo));
        documento.open();
        for (int i = 1; i <= paginas; i++) {
            // iText ignores newPage on a page with no content, so the file has exactly as many
            // pages as asked; with 0 pages, close() throws.
            documento.newPage();
            documento.add(new Paragraph("Documento de prueba, pagina " + i));
        }
        documento.close();
        return archivo;
    }

    /** Nombres de las firmas del PDF, tras comprobar que cada una es valida */
    public static List<String> firmasValidas(PdfReader lector) throws Exception {
        AcroFields campos = lector.getAcroFields();
        List<String> nombres = campos.getSignatureNames();
        for (String nombre : nombres) {
            // Throws at the first signature that fails to verify. A PDF with no signatures passes
            // and gives an empty list.
            if (!campos.verifySignature(nombre).verify()) {
                throw new AssertionError("Firma no valida: " + nombre);
            }
        }
        return nombres;
    }
}
