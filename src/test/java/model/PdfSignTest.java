/*
 * Checks how PdfSign.signPdfOnline honours settings from the parametros table. It covers each
 * appearance value stored under configuration key 7, password encryption of the output, the
 * page-number rule, and whether key 3 adds the IP to the signature location. A three-page PDF and
 * a 60x30 PNG are created once in a fresh home, and the PDF is kept Base64-encoded. Every signing
 * goes through firmar with the demo signer's key and a fixed rectangle. The value "Aprobado"
 * passed to it is later looked up as the signature field name.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.lowagie.text.pdf.codec.Base64;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import prueba.Certificados;
import prueba.Entorno;
import prueba.Pdfs;

/** Las opciones de la firma de PDF que lee PdfSign de la tabla parametros */
public class PdfSignTest {

    /**
     * Lower-left corner (100,100) to upper-right corner (300,160), a 200 by 60 box for the visible
     * signature.
     */
    private static final Rectangle POSICION = new Rectangle(100, 100, 300, 160);
    private static PrivateKey clave;
    private static X509Certificate certificado;
    private static String pdf;
    private static String imagen;

    @BeforeClass
    public static void documentoEImagen() throws Exception {
        File pki = Entorno.pki("demo");
        File home = Entorno.nuevoHome();
        Entorno.tipoKeystore("1");
        clave = Certificados.leerClave(new File(pki, "firmante.key"));
        certificado = Certificados.leer(new File(pki, "firmante.pem"));
        pdf = Base64.encodeBytes(Files.readAllBytes(Pdfs.crear(new File(home, "tres.pdf"), 3).toPath()));
        File png = new File(home, "firma.png");
        ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        imagen = png.getPath();
    }

    @Test
    public void lasCuatroAparienciasYSuImagen() throws Exception {
        String noExiste = new File("no-existe.png").getAbsolutePath();
        // For each value from 0 to 3, a real image must produce valid signatures. Then a missing
        // image path shows which values read the image: 0 and 1 still sign, while 2 and 3 throw
        // IOException.
        for (int apariencia = 0; apariencia <= 3; apariencia++) {
            apariencia(apariencia);
            Pdfs.firmasValidas(leer(firmar(imagen, 1, null)));
            try {
                firmar(noExiste, 1, null);
                assertTrue("Las apariencias 0 y 1 no usan la imagen", apariencia < 2);
            } catch (IOException ex) {
                assertTrue("Las apariencias 2 y 3 usan la imagen", apariencia >= 2);
            }
        }
    }

    @Test
    public void conClaveElPdfFirmadoQuedaCifrado() throws Exception {
        apariencia(0);
        // The same string is passed as both PDF passwords.
        String firmado = firmar(null, 1, "clave-pdf");
        try {
            // Opening without a password must throw BadPasswordException, which shows the file is
            // encrypted.
            leer(firmado);
            fail("El PDF esta cifrado");
        } catch (BadPasswordException ex) {
            // esperado
        }
        // With the password given, exactly one valid signature is found.
        assertEquals(1, Pdfs.firmasValidas(new PdfReader(Base64.decode(firmado), "clave-pdf".getBytes())).size());
    }

    @Test
    public void laPaginaCeroEsLaUltima() throws Exception {
        apariencia(0);
        // Page 0 places the field on the last page, which is 3 for this document; other numbers
        // are used as given, so 2 gives page 2.
        assertEquals(3, pagina(firmar(null, 0, null)));
        assertEquals(2, pagina(firmar(null, 2, null)));
    }

    @Test
    public void laUbicacionMuestraLaIpSoloSiSeConfigura() throws Exception {
        apariencia(0);
        new SofeBo().setConfiguracion(3, "1", "MOSTRAR IP (SI = 1, NO = 0)");
        // With key 3 set to "1", the location starts with the city, a newline and " Ip: "; with
        // "0" it is only the city and a newline.
        assertTrue(ubicacion(firmar(null, 1, null)).startsWith("Caracas\n Ip: "));
        new SofeBo().setConfiguracion(3, "0", "MOSTRAR IP (SI = 1, NO = 0)");
        assertEquals("Caracas\n", ubicacion(firmar(null, 1, null)));
    }

    private static void apariencia(int valor) {
        // Key 7 holds the appearance value; the third argument is the description stored with it.
        new SofeBo().setConfiguracion(7, String.valueOf(valor), "IMAGEN EN EL CERTIFICADO");
    }

    /**
     * A null image path means no image, and a null clavePdf leaves the output unencrypted.
     */
    private static String firmar(String rutaImagen, int pagina, String clavePdf) throws Exception {
        return PdfSign.signPdfOnline(clave, certificado, pdf, clavePdf, clavePdf, "Aprobado", "Caracas",
                "firmante@sofe.test", rutaImagen, POSICION, pagina, null);
    }

    private static PdfReader leer(String firmado) throws IOException {
        return new PdfReader(Base64.decode(firmado));
    }

    private static int pagina(String firmado) throws IOException {
        // The page of the first widget of the field named Aprobado.
        return leer(firmado).getAcroFields().getFieldPositions("Aprobado").get(0).page;
    }

    private static String ubicacion(String firmado) throws Exception {
        PdfReader lector = leer(firmado);
        // The location comes from the verification data of the first valid signature.
        return lector.getAcroFields().verifySignature(Pdfs.firmasValidas(lector).get(0)).getLocation();
    }
}
