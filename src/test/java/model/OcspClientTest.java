package model;

import static org.junit.Assert.assertTrue;

import beans.Clave;

import exception.CertificadoRevocadoException;

import java.io.File;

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
        new OcspClient().verificarStatusOCSP(firmante(Entorno.pki("revocada")));
    }

    private static Clave firmante(File pki) throws Exception {
        Entorno.importarCA(pki);
        Clave clave = new Clave();
        clave.setCertificado(Certificados.leer(new File(pki, "firmante.pem")));
        return clave;
    }
}
