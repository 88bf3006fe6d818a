/*
 * Signs PDFs through Controlador.firmarPDFLocal against a real SFTP server on localhost, port
 * 2222. Setup runs once per class: fresh home, demo CAs, keystore type "1", a wiped SFTP home, the
 * server started, and firmante.p12 loaded into one shared controller while another thread answers
 * the prompt. Tests create PDFs in ORIGEN, sign them into DESTINO and check them with iText:
 * reason, location, signer, leftover temporary files, a second signature, error cases, and picking
 * the right key out of ten PKCS#12 entries. The server is stopped after the class.
 */
package controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import exception.FirmaPDFException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import model.P12;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import prueba.Certificados;
import prueba.Dialogos;
import prueba.Entorno;
import prueba.Pdfs;

import view.BarraProgreso;

/** La firma de PDF de un servidor SFTP real (OpenSSH de stubs/sftp.sh) */
public class ControladorPdfTest {

    private static final File SFTP = new File("target/entorno/sftp").getAbsoluteFile();
    /**
     * Absolute paths ending in a slash. ORIGEN and DESTINO must differ, because equal paths are
     * rejected, as one test shows.
     */
    private static final String ORIGEN = new File(SFTP, "home/origen").getPath() + "/";
    private static final String DESTINO = new File(SFTP, "home/destino").getPath() + "/";
    /**
     * Loaded once in servidorYKeystore and reused by every test that signs with the demo signer.
     */
    private static Controlador controlador;

    @BeforeClass
    public static void servidorYKeystore() throws Exception {
        final File pki = Entorno.pki("demo");
        File home = Entorno.nuevoHome();
        Entorno.importarCA(pki);
        Entorno.tipoKeystore("1");
        Entorno.borrar(new File(SFTP, "home"));
        Entorno.script("sftp.sh", "iniciar", SFTP.getPath(), home.getPath());
        controlador = new Controlador(new P12());
        controlador.inicializarKeyStore();
        // cargarKeyStore blocks on the PKCS#12 prompt, so it is answered from another thread and
        // joined afterwards.
        Future<String> dialogo = Executors.newSingleThreadExecutor().submit(new Callable<String>() {
            public String call() throws Exception {
                return Dialogos.responder(0, new File(pki, "firmante.p12").getPath(), Entorno.CLAVE_P12);
            }
        });
        controlador.cargarKeyStore();
        dialogo.get();
    }

    @AfterClass
    public static void detenerServidor() throws Exception {
        Entorno.script("sftp.sh", "detener", SFTP.getPath());
    }

    @Test
    public void firmaLosPdfDelServidorYLosDejaEnElDestino() throws Exception {
        String[] archivos = { "contrato.pdf", "acta.pdf" };
        for (String archivo : archivos) {
            Pdfs.crear(new File(ORIGEN, archivo), 2);
        }
        // firmarPDFLocal reports success as the string "true", not as a boolean.
        assertEquals("true", firmar(ORIGEN, DESTINO, "sofe1234", 1, archivos));

        for (String archivo : archivos) {
            PdfReader lector = new PdfReader(new File(DESTINO, archivo).getPath());
            String nombre = Pdfs.firmasValidas(lector).get(0);
            PdfPKCS7 firma = lector.getAcroFields().verifySignature(nombre);
            assertEquals("Aprobado", firma.getReason());
            // Only the start of the location is checked, because the value passed in is "Caracas".
            assertTrue(firma.getLocation().startsWith("Caracas"));
            assertTrue(firma.getSigningCertificate().getSubjectDN().getName().contains("Firmante Demo"));
            // After signing, no dot-prefixed copy of the file may remain in the system temp
            // directory.
            assertFalse(new File(System.getProperty("java.io.tmpdir"), "." + archivo).exists());
        }
    }

    @Test
    public void laFirmaSobreFirmaAgregaUnaSegundaFirma() throws Exception {
        Pdfs.crear(new File(ORIGEN, "informe.pdf"), 1);
        firmar(ORIGEN, DESTINO, "sofe1234", 1, "informe.pdf");
        // The signed output is copied back to the origin under a new name so that it can be signed
        // again.
        Files.copy(new File(DESTINO, "informe.pdf").toPath(), new File(ORIGEN, "informe-firmado.pdf").toPath());

        // tipoFirma 2 uses the reason "Revisado", a field name different from the first
        // signature's "Aprobado", so the file ends up with two valid signatures.
        assertEquals("true", firmar(ORIGEN, DESTINO, "sofe1234", 2, "informe-firmado.pdf"));
        assertEquals(2, Pdfs.firmasValidas(new PdfReader(new File(DESTINO, "informe-firmado.pdf").getPath())).size());
    }

    @Test
    public void rechazaRutasIgualesClaveErradaYArchivoInexistente() throws Exception {
        Pdfs.crear(new File(ORIGEN, "carta.pdf"), 1);
        try {
            firmar(ORIGEN, ORIGEN, "sofe1234", 1, "carta.pdf");
            fail("Las rutas son iguales");
        } catch (FirmaPDFException ex) {
            assertTrue(ex.getMessage().contains("Ruta origen del PDF igual a ruta destino."));
        }
        try {
            // The password passed to firmarPDFLocal is the SFTP login password, so a wrong one
            // ends in JSchException.
            firmar(ORIGEN, DESTINO, "otra", 1, "carta.pdf");
            fail("La clave es incorrecta");
        } catch (JSchException ex) {
            // esperado
        }
        try {
            firmar(ORIGEN, DESTINO, "sofe1234", 1, "no-existe.pdf");
            fail("El archivo no existe");
        } catch (Exception ex) {
            // A missing remote file shows up as an SftpException three causes deep, so this
            // depends on the current wrapping.
            assertTrue(ex.getCause().getCause().getCause() instanceof SftpException);
        }
        try {
            // sin servidor no hay sesion: se informa el error de la conexion
            firmar(controlador, null, ORIGEN, DESTINO, "sofe1234", 1, "carta.pdf");
            fail("No hay servidor");
        } catch (JSchException ex) {
            // esperado
        }
    }

    @Test
    public void firmaConElCertificadoElegidoEntreDiez() throws Exception {
        File pki = Entorno.pki("demo");
        // An in-memory PKCS12 store gets nine decoy entries that share one key pair and are issued
        // by the demo PSC, valid from yesterday for 30 days, plus the real signer's entry; all use
        // the same password.
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        almacen.load(null, null);
        KeyPair otros = Certificados.nuevoParDeClaves();
        for (int i = 1; i <= 9; i++) {
            X509Certificate otro = Certificados.emitir("CN=Otro " + i, otros, Certificados.leer(new File(pki, "psc.pem")),
                    Certificados.leerClave(new File(pki, "psc.key")), Certificados.enDias(-1), Certificados.enDias(30));
            almacen.setKeyEntry("Otro " + i, otros.getPrivate(), Entorno.CLAVE_P12.toCharArray(), new Certificate[] { otro });
        }
        almacen.setKeyEntry("Firmante Demo", Certificados.leerClave(new File(pki, "firmante.key")),
                Entorno.CLAVE_P12.toCharArray(), new Certificate[] { Certificados.leer(new File(pki, "firmante.pem")) });
        final File p12 = new File(SFTP, "diez.p12");
        FileOutputStream salida = new FileOutputStream(p12);
        almacen.store(salida, Entorno.CLAVE_P12.toCharArray());
        salida.close();

        Controlador elegido = new Controlador(new P12());
        elegido.inicializarKeyStore();
        Future<Void> dialogos = Executors.newSingleThreadExecutor().submit(new Callable<Void>() {
            public Void call() throws Exception {
                Dialogos.responder(0, p12.getPath(), Entorno.CLAVE_P12);
                // Index 9 is chosen in the certificate list; the assertion on the signer below
                // checks that it was the demo signer's certificate.
                Dialogos.elegir(9);
                return null;
            }
        });
        // Both blocking calls run on the test thread while the executor answers the password
        // prompt and then the certificate list, in that order.
        elegido.cargarKeyStore();
        elegido.validarCertificado();
        dialogos.get();

        Pdfs.crear(new File(ORIGEN, "poder.pdf"), 1);
        firmar(elegido, "localhost", ORIGEN, DESTINO, "sofe1234", 1, "poder.pdf");
        PdfReader lector = new PdfReader(new File(DESTINO, "poder.pdf").getPath());
        PdfPKCS7 firma = lector.getAcroFields().verifySignature(Pdfs.firmasValidas(lector).get(0));
        assertTrue(firma.getSigningCertificate().getSubjectDN().getName().contains("Firmante Demo"));
    }

    private static String firmar(String origen, String destino, String clave, int tipoFirma, String... archivos)
            throws Exception {
        return firmar(controlador, "localhost", origen, destino, clave, tipoFirma, archivos);
    }

    private static String firmar(Controlador firmador, String servidor, String origen, String destino, String clave,
            int tipoFirma, String... archivos) throws Exception {
        // la razon es tambien el nombre del campo de la firma: cada firma de un PDF tiene la suya
        String razon = tipoFirma == 1 ? "Aprobado" : "Revisado";
        return firmador.firmarPDFLocal("sofe", clave, servidor, 2222, origen, destino, null, razon,
                "Caracas", "firmante@sofe.test", null, new Rectangle(100, 100, 300, 160), 0, tipoFirma,
                new BarraProgreso(7), firmador.getProveedor(), archivos);
    }
}
