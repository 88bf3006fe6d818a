/*
 * Checks OcspClient.verificarStatusOCSP against a running OCSP responder. A valid signer yields
 * true, and a revoked one throws CertificadoRevocadoException. The OCSP URL must still be used
 * when the authority information access extension lists the issuer URL first. A response signed
 * with a key the CA does not authorize must yield false. Each test imports the PKI's CA into a
 * fresh home and wraps that PKI's signer in a Clave. The last test swaps the demo responder for an
 * openssl one that signs with the root key, then restarts the normal services.
 */
package model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beans.Clave;

import exception.CertificadoRevocadoException;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Before;
import org.junit.Test;

import prueba.Certificados;
import prueba.Entorno;

/** OcspClient contra el respondedor OCSP real del PSC de demostracion */
public class OcspClientTest {

    @Before
    public void baseNueva() throws Exception {
        Entorno.nuevoHome();
    }

    @Test
    public void elRespondedorDiceQueElCertificadoEsValido() throws Exception {
        assertTrue(new OcspClient().verificarStatusOCSP(firmante(Entorno.pki("demo"))));
    }

    @Test(expected = CertificadoRevocadoException.class)
    public void elRespondedorDiceQueElCertificadoEstaRevocado() throws Exception {
        // No assertion is needed here; the exception named in the annotation is the check.
        new OcspClient().verificarStatusOCSP(firmante(Entorno.pki("revocada")));
    }

    @Test
    public void usaLaUrlOcspAunqueLaExtensionTraigaAntesLaDelEmisor() throws Exception {
        File pki = Entorno.pki("demo");
        Clave clave = firmante(pki);
        // The signer certificate is rebuilt with the same serial, dates, subject and key, so only
        // the extension differs.
        X509Certificate original = clave.getCertificado();
        // el mismo serial y sujeto, con la URL del certificado del emisor antes de la del OCSP
        JcaX509v3CertificateBuilder constructor = new JcaX509v3CertificateBuilder(Certificados.leer(new File(pki, "psc.pem")),
                original.getSerialNumber(), original.getNotBefore(), original.getNotAfter(),
                original.getSubjectX500Principal(), original.getPublicKey());
        // Order matters here: the caIssuers entry comes first, so a client that took the first
        // access description would query the issuer certificate URL instead of the responder.
        constructor.addExtension(X509Extension.authorityInfoAccess, false, new DERSequence(new ASN1Encodable[] {
                new AccessDescription(AccessDescription.id_ad_caIssuers,
                        new GeneralName(GeneralName.uniformResourceIdentifier, "http://localhost:8089/psc.cer")),
                new AccessDescription(AccessDescription.id_ad_ocsp,
                        new GeneralName(GeneralName.uniformResourceIdentifier, "http://localhost:2560")) }));
        // Re-signed with the PSC key so the rebuilt certificate still chains to the imported PSC.
        clave.setCertificado(new JcaX509CertificateConverter().getCertificate(constructor.build(
                new JcaContentSignerBuilder("SHA256withRSA").build(Certificados.leerClave(new File(pki, "psc.key"))))));
        assertTrue(new OcspClient().verificarStatusOCSP(clave));
    }

    @Test
    public void noAceptaLaRespuestaDeUnRespondedorQueLaCaNoAutoriza() throws Exception {
        File pki = Entorno.pki("demo");
        // Stops the demo PKI's ocsp service so that port 2560 is free for the openssl responder
        // started below.
        Entorno.script("pki.sh", "detener", pki.getPath(), "ocsp");
        File log = new File(pki, "ocsp-raiz.log");
        // el respondedor firma con la clave de la raiz, no con la del PSC
        Process respondedor = new ProcessBuilder("openssl", "ocsp", "-index", new File(pki, "index.txt").getPath(),
                "-port", "2560", "-rsigner", new File(pki, "raiz.pem").getPath(), "-rkey",
                new File(pki, "raiz.key").getPath(), "-CA", new File(pki, "psc.pem").getPath(), "-ignore_err")
                .redirectErrorStream(true).redirectOutput(log).start();
        try {
            // listo cuando escribe que espera clientes (una conexion de prueba lo dejaria ocupado)
            for (int i = 0; i < 50 && !new String(Files.readAllBytes(log.toPath())).contains("waiting"); i++) {
                Thread.sleep(100);
            }
            // The root is trusted through importarCA, yet this root-signed answer must give false,
            // neither true nor an exception.
            assertFalse(new OcspClient().verificarStatusOCSP(firmante(pki)));
        } finally {
            // destroy followed by waitFor makes sure the openssl process has exited before pki.sh
            // restarts the demo services, even when the assertion failed.
            respondedor.destroy();
            respondedor.waitFor();
            Entorno.script("pki.sh", "iniciar", pki.getPath());
        }
    }

    /**
     * Imports the PKI's CA certificates into the current home before wrapping firmante.pem in a
     * Clave.
     */
    private static Clave firmante(File pki) throws Exception {
        Entorno.importarCA(pki);
        Clave clave = new Clave();
        clave.setCertificado(Certificados.leer(new File(pki, "firmante.pem")));
        return clave;
    }
}
