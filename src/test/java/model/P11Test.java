/*
 * Drives Controlador through a PKCS#11 session with a P11 model, a virtual reader and card, and a
 * SoftHSM2 token set up by tarjeta.sh. The controller opens modal dialogs, which are answered by
 * Dialogos on a background thread while the test thread blocks in the controller call. Before each
 * test the home is reset, the demo CA is imported and the SoftHSM2 library is registered as a
 * provider. After each test FirmarApplet.removeProviders runs.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import aplication.FirmarApplet;

import beans.ClavePublicaFirma;
import beans.FirmaResponse;

import controller.Controlador;

import exception.TarjetaNoEncontradaException;

import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.smartcardio.CardException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import persistencia.ProveedorDao;

import prueba.Dialogos;
import prueba.Entorno;

/**
 * Las pruebas van en orden de nombre: la ultima detiene la lectora, y el
 * contexto PC/SC de la JVM no se recupera de eso.
 *
 * Firma con tarjeta o token (PKCS#11): la lectora y la tarjeta virtuales y el
 * token SoftHSM2 de stubs/tarjeta.sh con el firmante de la PKI de demostracion.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class P11Test {

    /**
     * Working directory for the virtual devices, passed to every tarjeta.sh call.
     */
    private static final String TARJETA = new File("target/entorno/tarjeta").getAbsolutePath();
    private static final String PIN = "123456";
    /**
     * A single thread runs the dialog answers in the order they are submitted, and the returned
     * Future lets the test wait for an answer and read the dialog text.
     */
    private final ExecutorService usuario = Executors.newSingleThreadExecutor();
    private Controlador controlador;

    @BeforeClass
    public static void iniciarDispositivos() throws Exception {
        Entorno.script("tarjeta.sh", "iniciar", TARJETA, Entorno.pki("demo").getPath(), PIN);
    }

    @Before
    public void baseConElDriverRegistrado() throws Exception {
        File pki = Entorno.pki("demo");
        Entorno.nuevoHome();
        Entorno.importarCA(pki);
        // Registers the library under the name Modulo_SoftHSM, which is the name the PIN prompt
        // checked in cargar must show.
        new ProveedorDao().updateProveedor("libsofthsm2.so", "/usr/lib/softhsm/libsofthsm2.so", "Modulo_SoftHSM");
        controlador = new Controlador(new P11());
    }

    @After
    public void quitarProveedores() {
        new FirmarApplet().removeProviders();
    }

    @AfterClass
    public static void detenerDispositivos() throws Exception {
        Entorno.script("tarjeta.sh", "detener", TARJETA);
    }

    @Test
    public void conLaClaveDelTokenFirmaYVerifica() throws Exception {
        controlador.inicializarKeyStore();
        // Button 0 with the correct PIN loads the token's key store.
        assertEquals(FirmaResponse.VALIDO, cargar(0, PIN).getStatus());
        // validarCertificado opens a dialog that must be accepted from another thread, so the
        // accept is submitted before the call that blocks on it.
        Future<String> lista = usuario.submit(new Callable<String>() {
            public String call() throws Exception {
                return Dialogos.aceptar();
            }
        });
        controlador.validarCertificado();
        // get() rethrows any failure from the dialog thread into the test.
        lista.get();

        ClavePublicaFirma firma = controlador.firmarTexto("sofe");
        assertTrue(controlador.verificarFirmaElectronica("sofe", firma.getClavePublica(), firma.getFirma()));
    }

    @Test
    public void conUnPinErradoOCanceladoNoCargaElKeystore() throws Exception {
        controlador.inicializarKeyStore();
        // Button 0 with a wrong PIN and button 1 must both fail the same way, with an IOException
        // whose cause is a KeyStoreException.
        for (int boton = 0; boton <= 1; boton++) {
            try {
                cargar(boton, "000000");
                fail("El keystore no debe cargar");
            } catch (IOException ex) {
                assertTrue(ex.getCause() instanceof KeyStoreException);
            }
        }
    }

    @Test
    public void sinTarjetaNiLectoraNoSeInicia() throws Exception {
        // Only the card is removed; the reader keeps running, so this first call fails for a
        // missing card rather than a missing reader.
        Entorno.script("tarjeta.sh", "retirar", TARJETA);
        try {
            controlador.inicializarKeyStore();
            fail("No hay tarjeta en la lectora");
        } catch (TarjetaNoEncontradaException ex) {
            // esperado
        }
        Entorno.script("tarjeta.sh", "detener", TARJETA);
        try {
            // Built anew after the reader stops; since the JVM's PC/SC context does not recover
            // from this, the test must sort last.
            new Controlador(new P11()).inicializarKeyStore();
            fail("No hay lectora");
        } catch (CardException ex) {
            // esperado
        }
    }

    /**
     * Submits the dialog answer first, then calls cargarKeyStore on the test thread, which blocks
     * until the dialog is answered.
     */
    private FirmaResponse cargar(final int boton, final String pin) throws Exception {
        Future<String> dialogo = usuario.submit(new Callable<String>() {
            public String call() throws Exception {
                return Dialogos.responder(boton, pin);
            }
        });
        try {
            return controlador.cargarKeyStore();
        } finally {
            // Runs in finally so the prompt text is checked and the helper thread finishes even
            // when cargarKeyStore throws, as in the wrong-PIN test.
            assertTrue(dialogo.get().contains("Introduzca el PIN del dispositivo (Modulo_SoftHSM)"));
        }
    }
}
