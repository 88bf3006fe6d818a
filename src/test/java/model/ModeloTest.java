/*
 * Tests the Modelo rules behind signing and verification, using a P12 instance and real
 * certificates from the "demo" and "revocada" PKIs. It covers CRL lookup by serial, signature
 * checks in Base64 and in the older "!"-separated byte format, UTF-8 encoding of the signed text,
 * and the expiry and renewal checks. The PKIs and the demo signer's certificate and key are loaded
 * once per class into static fields that every test shares. Tests that need a key store assign
 * modelo.keyStore and modelo.password directly before the call.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import exception.CertificadoExpiradoException;
import exception.CertificadoRevocadoException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.Test;

import prueba.Certificados;
import prueba.Entorno;

/** Las reglas de Modelo en las que descansan los trabajos de firma y verificacion */
public class ModeloTest {

    private static File demo;
    private static File revocada;
    private static X509Certificate firmante;
    private static PrivateKey clave;
    /**
     * JUnit 4 builds one instance per test method, so a keyStore or password set in one test does
     * not carry over to the next.
     */
    private final Modelo modelo = new P12();

    @BeforeClass
    public static void pkis() throws Exception {
        Entorno.nuevoHome();
        revocada = Entorno.pki("revocada");
        demo = Entorno.pki("demo");
        firmante = Certificados.leer(new File(demo, "firmante.pem"));
        clave = Certificados.leerClave(new File(demo, "firmante.key"));
    }

    @Test
    public void laCrlDelPscListaAlCertificadoRevocado() throws Exception {
        X509Certificate revocado = Certificados.leer(new File(revocada, "firmante.pem"));
        // The CRL location is given as a file: URI string rather than as a plain path.
        String crl = new File(revocada, "publica/psc.crl").toURI().toString();
        try {
            modelo.verificarStatusCRL(revocado.getSerialNumber(), crl);
            fail("El serial esta en la CRL");
        } catch (CertificadoRevocadoException ex) {
            // esperado
        }
        // The same serial is checked against the demo PSC's CRL, which lists no revoked entries,
        // so the method returns false instead of throwing.
        String crlSinRevocados = new File(demo, "publica/psc.crl").toURI().toString();
        assertFalse(modelo.verificarStatusCRL(revocado.getSerialNumber(), crlSinRevocados));
    }

    @Test
    public void verificaLaFirmaYRechazaElTextoAlterado() throws Exception {
        // The certificate is its DER encoding in Base64, and the signature covers the UTF-8 bytes
        // using the certificate's own signature algorithm.
        String certificado = new String(Base64Coder.encode(firmante.getEncoded()));
        String firma = new String(Base64Coder.encode(firmar("texto original", firmante.getSigAlgName())));

        assertTrue(modelo.verificarFirmaElectronica("texto original", certificado, firma));
        // The same certificate and signature paired with different text must fail, which shows the
        // text itself is checked.
        assertFalse(modelo.verificarFirmaElectronica("texto alterado", certificado, firma));
    }

    @Test
    public void firmaLosBytesUtf8DelTextoSeaCualSeaElJuegoDeCaracteresDelSistema() throws Exception {
        // The store protects its entry with an empty password, and the same empty array goes into
        // modelo.password so the key can be unlocked.
        modelo.keyStore = Certificados.almacen(clave, firmante, new char[0]);
        modelo.password = new char[0];
        // The text contains ñ, whose bytes differ between UTF-8 and single-byte charsets, so the
        // verification below fails if signing used the platform default charset.
        String firma = modelo.generarFirmaElectronica("a\u00f1o").getFirma();
        Signature s = Signature.getInstance(firmante.getSigAlgName());
        s.initVerify(firmante);
        s.update("a\u00f1o".getBytes("UTF-8"));
        assertTrue(s.verify(Base64Coder.decode(firma)));
    }

    @Test
    public void verificaLaFirmaDelFormatoAnterior() throws Exception {
        // In the old format the public key is the Java-serialized X509Certificate object, written
        // as signed decimal bytes joined by "!".
        ByteArrayOutputStream serializado = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(serializado);
        oos.writeObject(firmante);
        oos.close();
        // Old-format signatures are SHA1withRSA, encoded as the same "!"-joined decimal text.
        String firma = formatoAnterior(firmar("texto original", "SHA1withRSA"));

        assertTrue(modelo.verificarFirmaElectronica("texto original", formatoAnterior(serializado.toByteArray()), firma));
        // Here the certificate comes in the Base64 form while the signature stays in the old form;
        // with altered text the result must still be false.
        assertFalse(modelo.verificarFirmaElectronica("texto alterado",
                new String(Base64Coder.encode(firmante.getEncoded())), firma));

        // la clave publica del formato anterior solo puede traer un certificado serializado
        serializado.reset();
        oos = new ObjectOutputStream(serializado);
        // A serialized Date is a valid Java object stream that holds no certificate.
        oos.writeObject(new java.util.Date());
        oos.close();
        try {
            modelo.verificarFirmaElectronica("texto original", formatoAnterior(serializado.toByteArray()), firma);
            fail("No es un certificado");
        } catch (IOException ex) {
            // esperado: se rechaza sin crear el objeto
        }
    }

    @Test
    public void unCertificadoVencidoNoSePuedeUsar() throws Exception {
        // Valid from 30 days ago until yesterday, so the certificate has already expired.
        X509Certificate vencido = emitir(-30, -1);
        try {
            modelo.verificarFechaCertificado(vencido);
            fail("El certificado esta vencido");
        } catch (CertificadoExpiradoException ex) {
            // esperado
        }
        // The demo signer is current, so the check returns false instead of throwing.
        assertFalse(modelo.verificarFechaCertificado(firmante));
    }

    @Test
    public void avisaCuandoElCertificadoVenceEnMenosDeDiezDias() throws Exception {
        KeyPair par = Certificados.nuevoParDeClaves();
        // This certificate is signed by the demo signer's key and runs from 30 days ago to 5 days
        // ahead, inside the ten-day window the test name describes.
        X509Certificate porVencer = Certificados.emitir("CN=Por Vencer", par, firmante, clave,
                Certificados.enDias(-30), Certificados.enDias(5));
        modelo.keyStore = Certificados.almacen(par.getPrivate(), porVencer, new char[0]);
        modelo.password = new char[0];
        assertTrue(modelo.verificarFechaRenovacionCertificado());

        // Switches back to the demo signer; modelo.password is still the empty array set above.
        modelo.keyStore = Certificados.almacen(clave, firmante, new char[0]);
        assertFalse(modelo.verificarFechaRenovacionCertificado());
        // The expected string formats notAfter with the pattern dd-MMMM-yyyy in the default
        // locale, so obtenerFechaVencimiento must produce the same text.
        assertEquals(new java.text.SimpleDateFormat("dd-MMMM-yyyy").format(firmante.getNotAfter()),
                modelo.obtenerFechaVencimiento());
    }

    /**
     * Both arguments are day offsets from now passed to enDias; for example, emitir(-30, -1)
     * yields a certificate that expired yesterday.
     */
    private static X509Certificate emitir(int desde, int hasta) throws Exception {
        return Certificados.emitir("CN=Vencido", Certificados.nuevoParDeClaves(), firmante, clave,
                Certificados.enDias(desde), Certificados.enDias(hasta));
    }

    /**
     * Signs the UTF-8 bytes of the text with the demo signer's private key, the same bytes
     * verificarFirmaElectronica is checked against.
     */
    private static byte[] firmar(String texto, String algoritmo) throws Exception {
        Signature s = Signature.getInstance(algoritmo);
        s.initSign(clave);
        s.update(texto.getBytes("UTF-8"));
        return s.sign();
    }

    /** Bytes separados por "!", el formato de firma anterior */
    private static String formatoAnterior(byte[] bytes) {
        // The separator goes only before bytes after the first, because each byte appends at least
        // one digit and sb is empty only at the start; for example, bytes {48, -1} become "48!-1".
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(sb.length() == 0 ? "" : "!").append(b);
        }
        return sb.toString();
    }
}
