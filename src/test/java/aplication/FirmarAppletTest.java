/*
 * Runs the signing applet inside pages opened by Navegador and drives it as a user would: press
 * the first button, answer the PKCS#12 file and password prompts through Dialogos, then read the
 * form's result fields through JSObject. Each test starts with a fresh home, keystore type "1" and
 * the demo PKI's CAs imported, and the applet's window is disposed afterwards. The cases cover
 * signing the form texts, verifying earlier signatures before signing, a tampered text, an email
 * mismatch and signing PDFs on a local SFTP server. VerificarFirmaAppletTest reuses presionar and
 * campo.
 */
package aplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;

import java.applet.Applet;
import java.io.File;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import model.P12;

import navegador.Navegador;

import netscape.javascript.JSObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import prueba.Dialogos;
import prueba.Entorno;
import prueba.Pdfs;

/** Los trabajos del applet de firma en su pagina, abierta por el navegador sustituto */
public class FirmarAppletTest {

    /**
     * Demo PKI directory; its firmante.p12 answers every PKCS#12 prompt.
     */
    private File pki;
    private Applet applet;

    @Before
    public void baseConLaPki() throws Exception {
        Entorno.nuevoHome();
        Entorno.tipoKeystore("1");
        pki = Entorno.pki("demo");
        Entorno.importarCA(pki);
    }

    @After
    public void cerrarPagina() {
        // Closes the page's window so no applet or dialog stays open for the next test.
        SwingUtilities.getWindowAncestor(applet).dispose();
    }

    @Test
    public void firmaLosTextosDelFormulario() throws Exception {
        applet = Navegador.abrir(new File("examples/firmar.html"));
        presionar(applet);
        firmarConElPkcs12();

        // The page carries two texts, numbered 1 and 2. Each must report true, and each signature
        // must verify with P12 against the text and public key read back from the same form.
        for (int i = 1; i <= 2; i++) {
            assertEquals("true", valor(applet, "resultado_firma" + i));
            assertTrue(new P12().verificarFirmaElectronica(valor(applet, "texto_firma" + i),
                    valor(applet, "clave_publica" + i), valor(applet, "firma" + i)));
        }
    }

    @Test
    public void verificaLasFirmasAnterioresYLuegoFirma() throws Exception {
        applet = Navegador.abrir(new File("examples/verificar-firmar.html"));
        presionar(applet);
        // The verification summary appears before the signing prompts, so the order of the
        // Dialogos calls must follow the order in which the dialogs appear.
        assertTrue(Dialogos.aceptar().startsWith("El proceso de la verificación de la Firma ha sido exitosa"));
        firmarConElPkcs12();

        assertEquals("true", valor(applet, "resultado_verificacion11"));
        assertEquals("true", valor(applet, "resultado_verificacion21"));
        assertEquals("true", valor(applet, "resultado_firma1"));
        assertEquals("true", valor(applet, "resultado_firma2"));
    }

    @Test
    public void unTextoAlteradoNoSeFirma() throws Exception {
        applet = Navegador.abrir(new File("examples/verificar-firmar.html"));
        // Only text 1 is altered. The checks below show that its verification and signing fail
        // with an empty signature, while text 2 is still verified and signed.
        campo(applet, "texto_original1").setMember("value", "Texto alterado");
        presionar(applet);
        String resumen = Dialogos.aceptar();
        // The summary is passed as the assertion message so that a failure shows the dialog text.
        assertTrue(resumen, resumen.contains("Cantidad de errores ocurridos en la verificación = 1"));
        firmarConElPkcs12();

        assertEquals("false", valor(applet, "resultado_verificacion11"));
        assertEquals("true", valor(applet, "resultado_verificacion21"));
        assertEquals("false", valor(applet, "resultado_firma1"));
        assertEquals("", valor(applet, "firma1"));
        assertEquals("true", valor(applet, "resultado_firma2"));
    }

    @Test
    public void elCorreoDelFormularioDebeSerElDelCertificado() throws Exception {
        applet = Navegador.abrir(new File("examples/firmar.html"));
        // The email field is set to a value that differs from the certificate's. After the prompt
        // and one acceptance, the next dialog must be the mismatch message, and no signature is
        // written.
        campo(applet, "email").setMember("value", "otro@sofe.test");
        presionar(applet);
        Dialogos.responder(0, new File(pki, "firmante.p12").getPath(), Entorno.CLAVE_P12);
        Dialogos.aceptar();
        assertEquals("El correo electrónico del usuario no coincide con el correo del certificado.", Dialogos.aceptar());
        assertEquals("", valor(applet, "firma1"));
    }

    @Test
    public void firmaLosPdfDelServidorSftp() throws Exception {
        File sftp = new File("target/entorno/sftp").getAbsoluteFile();
        File origen = new File(sftp, "home/origen");
        File destino = new File(sftp, "home/destino");
        // The SFTP home is wiped before the server starts so that PDFs from earlier runs cannot be
        // counted. The finally block stops the server even when an assertion fails.
        Entorno.borrar(new File(sftp, "home"));
        Entorno.script("sftp.sh", "iniciar", sftp.getPath(), System.getProperty("user.home"));
        try {
            Pdfs.crear(new File(origen, "contrato.pdf"), 1);
            Pdfs.crear(new File(origen, "acta.pdf"), 1);
            applet = Navegador.abrir(new File("examples/firmar-pdf.html"));
            // Both paths are given with a trailing slash, the same form that ControladorPdfTest
            // passes to firmarPDFLocal.
            campo(applet, "rutaOrigen").setMember("value", origen.getPath() + "/");
            campo(applet, "rutaDestino").setMember("value", destino.getPath() + "/");
            presionar(applet);
            firmarConElPkcs12();

            for (String archivo : new String[] { "contrato.pdf", "acta.pdf" }) {
                PdfReader lector = new PdfReader(new File(destino, archivo).getPath());
                // Each file in the destination must carry exactly one valid signature.
                assertEquals(1, Pdfs.firmasValidas(lector).size());
                // la firma visible esta en (pX, pY) con el ancho pW y el alto pH de la pagina
                Rectangle posicion = lector.getAcroFields().getFieldPositions("Aprobado").get(0).position;
                assertEquals("100 100 300 160", (int) posicion.getLeft() + " " + (int) posicion.getBottom() + " "
                        + (int) posicion.getWidth() + " " + (int) posicion.getHeight());
            }
        } finally {
            Entorno.script("sftp.sh", "detener", sftp.getPath());
        }
    }

    /**
     * Answers the first prompt with option 0, the signer's .p12 path and its password, accepts one
     * intermediate dialog, then requires the success message.
     */
    private void firmarConElPkcs12() throws Exception {
        Dialogos.responder(0, new File(pki, "firmante.p12").getPath(), Entorno.CLAVE_P12);
        Dialogos.aceptar();
        assertEquals("La generación de la Firma ha sido exitosa", Dialogos.aceptar());
    }

    /**
     * Clicks the applet's first JButton through invokeLater and returns before the click runs, so
     * the caller can answer the modal dialogs the click opens.
     */
    static void presionar(Applet applet) throws Exception {
        final JButton boton = Dialogos.buscar(applet, JButton.class).get(0);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                boton.doClick();
            }
        });
    }

    /**
     * Only the page's first form is reachable; the named member is returned as a JSObject so that
     * tests can both read and set its value.
     */
    static JSObject campo(Applet applet, String nombre) {
        return (JSObject) ((JSObject) JSObject.getWindow(applet).eval("document.forms[0]")).getMember(nombre);
    }

    static String valor(Applet applet, String nombre) {
        return (String) campo(applet, nombre).getMember("value");
    }
}
