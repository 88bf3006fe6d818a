/*
 * Exercises CadenaConfianza.validarCadenaConfianza with certificates from the demo PKI. A signer
 * is accepted once Entorno.importarCA has loaded its authorities into the store, and refused while
 * they are absent. A chain with a second intermediate is accepted once that intermediate is
 * imported too. A signer issued straight by the root is refused. Each test starts from a new home,
 * so imports from one test never reach another.
 */
package model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.junit.Before;
import org.junit.Test;

import prueba.Certificados;
import prueba.Entorno;

public class CadenaConfianzaTest {

    /**
     * The demo PKI directory, holding firmante.pem, psc.pem/psc.key and raiz.pem/raiz.key used
     * below.
     */
    private File pki;

    @Before
    public void basePki() throws Exception {
        Entorno.nuevoHome();
        pki = Entorno.pki("demo");
    }

    @Test
    public void aceptaAlFirmanteDeUnPscCuyaRaizEstaEnLaBase() throws Exception {
        Entorno.importarCA(pki);
        assertTrue(new CadenaConfianza().validarCadenaConfianza(Certificados.leer(new File(pki, "firmante.pem"))));
    }

    @Test
    public void rechazaAlFirmanteCuyasAutoridadesNoEstanEnLaBase() throws Exception {
        // There is no importarCA here, so the store from the fresh home lacks the PSC and the
        // root, and the same certificate that passes above must fail.
        assertFalse(new CadenaConfianza().validarCadenaConfianza(Certificados.leer(new File(pki, "firmante.pem"))));
    }

    @Test
    public void aceptaUnaCadenaConDosIntermedias() throws Exception {
        Entorno.importarCA(pki);
        // The private half of this pair signs the final signer below, so the public half inside
        // segundoPsc is what links the two certificates.
        KeyPair intermedia = Certificados.nuevoParDeClaves();
        X509Certificate segundoPsc = Certificados.emitir("CN=PSC de Segundo Nivel", intermedia,
                Certificados.leer(new File(pki, "psc.pem")), Certificados.leerClave(new File(pki, "psc.key")),
                Certificados.enDias(-1), Certificados.enDias(30));
        // Without this import, the chain signer, segundoPsc, psc, root has a link that is missing
        // from the store.
        Entorno.importar(segundoPsc);
        X509Certificate firmante = Certificados.emitir("CN=Firmante del Segundo PSC", Certificados.nuevoParDeClaves(),
                segundoPsc, intermedia.getPrivate(), Certificados.enDias(-1), Certificados.enDias(30));
        assertTrue(new CadenaConfianza().validarCadenaConfianza(firmante));
    }

    @Test
    public void rechazaAlFirmanteEmitidoDirectamentePorLaRaiz() throws Exception {
        Entorno.importarCA(pki);
        X509Certificate firmante = Certificados.emitir("CN=Emitido por la Raiz", Certificados.nuevoParDeClaves(),
                Certificados.leer(new File(pki, "raiz.pem")), Certificados.leerClave(new File(pki, "raiz.key")),
                Certificados.enDias(-1), Certificados.enDias(30));
        // Root and issuer are both in the store, yet the test asserts refusal when no intermediate
        // PSC sits between the root and the signer.
        assertFalse(new CadenaConfianza().validarCadenaConfianza(firmante));
    }
}
