/*
 * Runs Controlador with P12 outside the browser, in this order: inicializarKeyStore,
 * cargarKeyStore, validarCertificado, then firmarTexto and verificarFirmaElectronica. The
 * controller's calls block on modal dialogs, so each prompt is answered from the single-thread
 * executor usuario while the test thread makes the call. The Future is joined afterwards so that a
 * failure on the answering side also fails the test. The cases cover a successful signature,
 * validation with the OCSP responder stopped, a revoked certificate, and an empty or wrong
 * password.
 */
package controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beans.ClavePublicaFirma;
import beans.FirmaResponse;

import exception.CertificadoRevocadoException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import model.P12;

import org.junit.Before;
import org.junit.Test;

import prueba.Dialogos;
import prueba.Entorno;

/**
 * El trabajo de firma de escritorio (FirmarApplet.test) con un archivo PKCS#12:
 * cargar el keystore, validar el certificado, firmar "sofe" y verificar la firma.
 */
public class ControladorP12Test {

    /**
     * A single thread runs the queued dialog answers one after another, in the order they were
     * submitted.
     */
    private final ExecutorService usuario = Executors.newSingleThreadExecutor();
    private Controlador controlador;

    @Before
    public void baseConLaPki() throws Exception {
        Entorno.nuevoHome();
        Entorno.tipoKeystore("1");
    }

    @Test
    public void firmaYVerificaConUnArchivoPkcs12() throws Exception {
        File pki = Entorno.pki("demo");
        Entorno.importarCA(pki);
        cargar(pki, Entorno.CLAVE_P12);
        validar();

        ClavePublicaFirma firma = controlador.firmarTexto("sofe");
        assertTrue(controlador.verificarFirmaElectronica("sofe", firma.getClavePublica(), firma.getFirma()));
    }

    @Test
    public void sinRespuestaDelOcspSeConsultaLaCrl() throws Exception {
        File pki = Entorno.pki("demo");
        Entorno.importarCA(pki);
        // Only the ocsp service of the demo PKI is stopped; the test passes if validation still
        // succeeds. The finally block stops the PKI whatever the outcome.
        Entorno.script("pki.sh", "detener", pki.getPath(), "ocsp");
        try {
            cargar(pki, Entorno.CLAVE_P12);
            validar();
        } finally {
            Entorno.detenerPki();
        }
    }

    @Test
    public void unCertificadoRevocadoNoSeValida() throws Exception {
        File pki = Entorno.pki("revocada");
        Entorno.importarCA(pki);
        cargar(pki, Entorno.CLAVE_P12);
        // Only CertificadoRevocadoException counts as success; any other exception ends the test
        // with an error.
        try {
            validar();
            fail("El certificado esta revocado");
        } catch (CertificadoRevocadoException ex) {
            // esperado
        }
    }

    @Test
    public void laClaveVaciaYLaClaveErradaNoCarganElKeystore() throws Exception {
        File pki = Entorno.pki("demo");
        // No CAs are imported here because the test never gets as far as validation.
        controlador = new Controlador(new P12());
        controlador.inicializarKeyStore();
        Future<String> respuesta = responderP12(pki, "");
        // An empty password does not throw; it returns status ERROR with a message for the user.
        FirmaResponse vacia = controlador.cargarKeyStore();
        respuesta.get();
        assertEquals(FirmaResponse.ERROR, vacia.getStatus());
        assertEquals("Por favor ingrese la clave del archivo PKCS#12", vacia.getMensaje());

        respuesta = responderP12(pki, "otra");
        try {
            controlador.cargarKeyStore();
            fail("La clave es incorrecta");
        } catch (IOException ex) {
            // A wrong password throws an IOException that is not FileNotFoundException, which
            // shows the file was found and the password caused the failure.
            assertFalse(ex instanceof java.io.FileNotFoundException);
        }
        respuesta.get();
    }

    /**
     * Builds a new controller for each load. The answer is queued before cargarKeyStore blocks on
     * the prompt and is joined only after the call returns.
     */
    private void cargar(File pki, String clave) throws Exception {
        controlador = new Controlador(new P12());
        controlador.inicializarKeyStore();
        Future<String> respuesta = responderP12(pki, clave);
        assertEquals(FirmaResponse.VALIDO, controlador.cargarKeyStore().getStatus());
        respuesta.get();
    }

    private Future<String> responderP12(final File pki, final String clave) {
        return usuario.submit(new Callable<String>() {
            public String call() throws Exception {
                return Dialogos.responder(0, new File(pki, "firmante.p12").getPath(), clave);
            }
        });
    }

    /** Valida el certificado eligiendo el primero de la lista */
    private void validar() throws Exception {
        // Submitted before validarCertificado, because that call blocks on the certificate list;
        // the accepted dialog's text must contain the selection prompt.
        Future<String> lista = usuario.submit(new Callable<String>() {
            public String call() throws Exception {
                return Dialogos.aceptar();
            }
        });
        controlador.validarCertificado();
        assertTrue(lista.get().contains("Seleccione el Certificado Electrónico"));
    }
}
