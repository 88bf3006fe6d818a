/*
 * Builds test keys and certificates. It reads PEM certificates and PKCS#8 RSA keys, generates
 * 2048-bit RSA pairs, and issues end-entity certificates signed by any issuer certificate and key
 * given. It also wraps one key and certificate in an in-memory PKCS#12 store and turns day offsets
 * from now into dates. Every certificate that emitir issues takes its serial from one static
 * counter.
 */
package prueba;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Claves y certificados reales para las pruebas: los de la PKI de demostracion
 * y otros emitidos por la prueba (vencidos, por vencer, emitidos por la raiz).
 */
public class Certificados {

    /**
     * Starts at the current time in milliseconds and is incremented once per issued certificate,
     * so certificates issued in one run get distinct serials.
     */
    private static long serial = System.currentTimeMillis();

    /**
     * The stream is closed in finally, even when parsing fails.
     */
    public static X509Certificate leer(File archivo) throws Exception {
        FileInputStream fis = new FileInputStream(archivo);
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(fis);
        } finally {
            fis.close();
        }
    }

    /** Clave privada PKCS#8 en PEM, como la escribe openssl */
    public static PrivateKey leerClave(File archivo) throws Exception {
        // Removes the BEGIN/END armor lines and all whitespace to leave the bare Base64 body; the
        // key factory is fixed to RSA, so other key types fail.
        String pem = new String(Files.readAllBytes(archivo.toPath()))
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
    }

    public static KeyPair nuevoParDeClaves() throws Exception {
        KeyPairGenerator generador = KeyPairGenerator.getInstance("RSA");
        generador.initialize(2048);
        return generador.generateKeyPair();
    }

    /** Emite un certificado de firmante (no CA) con las fechas dadas */
    public static X509Certificate emitir(String sujeto, KeyPair par, X509Certificate emisor, PrivateKey claveEmisor,
            Date desde, Date hasta) throws Exception {
        // The issuer name is copied from the issuer certificate's subject, which is how the new
        // certificate names its issuer for chain building.
        JcaX509v3CertificateBuilder constructor = new JcaX509v3CertificateBuilder(
                new X500Name(emisor.getSubjectX500Principal().getName()), BigInteger.valueOf(serial++),
                desde, hasta, new X500Name(sujeto), par.getPublic());
        // A non-critical basicConstraints extension with cA set to false.
        constructor.addExtension(X509Extension.basicConstraints, false, new BasicConstraints(false));
        return new JcaX509CertificateConverter().getCertificate(
                constructor.build(new JcaContentSignerBuilder("SHA256withRSA").build(claveEmisor)));
    }

    /** Almacen PKCS#12 en memoria con una clave y su certificado */
    public static KeyStore almacen(PrivateKey clave, X509Certificate certificado, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // load(null, null) initializes an empty store, which setKeyEntry requires.
        ks.load(null, null);
        // The password protects the key entry, and the fixed alias means each store holds exactly
        // one entry.
        ks.setKeyEntry("Firmante de Prueba", clave, password, new Certificate[] { certificado });
        return ks;
    }

    public static Date enDias(int dias) {
        // The long literal keeps the product in long arithmetic, whereas int math would overflow
        // beyond about 24 days; for example, enDias(-30) is 30 × 86,400,000 ms before now.
        return new Date(System.currentTimeMillis() + dias * 86400000L);
    }
}
