/*
 * Drives the verification applet on examples/verificar.html, opening a fresh page for each test
 * and disposing it afterwards. It uses FirmarAppletTest's presionar and campo. The first test
 * verifies the page's signature, checks the subject details in the certificate window, then
 * presses again to view the signed text. The second test alters the original text and expects the
 * failure message.
 */
package aplication;

import static aplication.FirmarAppletTest.campo;
import static aplication.FirmarAppletTest.presionar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Window;
import java.io.File;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import navegador.Navegador;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import prueba.Dialogos;

/** El applet de verificacion de una firma en su pagina, abierta por el navegador sustituto */
public class VerificarFirmaAppletTest {

    private Applet applet;

    @Before
    public void abrirPagina() throws Exception {
        applet = Navegador.abrir(new File("examples/verificar.html"));
    }

    @After
    public void cerrarPagina() {
        SwingUtilities.getWindowAncestor(applet).dispose();
    }

    @Test
    public void verificaLaFirmaYMuestraElCertificadoYElDetalle() throws Exception {
        presionar(applet);
        // Option 1 of the result dialog must lead to the "Certificado" window awaited next.
        assertTrue(Dialogos.responder(1).startsWith("El proceso de la verificación de la Firma ha sido exitosa"));
        Window certificado = Dialogos.esperarVentana("Certificado");
        String datos = Dialogos.textos(certificado);
        assertTrue(datos, datos.contains("Firmante Demo"));
        assertTrue(datos, datos.contains("SOFE Demo"));
        assertTrue(datos, datos.contains("firmante@sofe.test"));
        assertTrue(datos, datos.contains("Vigente"));
        certificado.dispose();

        presionar(applet);
        // Option 2 of the same dialog must lead to the "Firma Electronica" window that shows the
        // signed text.
        Dialogos.responder(2);
        Window detalle = Dialogos.esperarVentana("Firma Electronica");
        JTextArea texto = Dialogos.buscar(detalle, JTextArea.class).get(0);
        assertEquals("Contrato de servicio número 1", texto.getText());
        detalle.dispose();
    }

    @Test
    public void rechazaUnTextoAlterado() throws Exception {
        // Changing only the number in the original text is enough for verification to fail.
        campo(applet, "texto_original").setMember("value", "Contrato de servicio número 2");
        presionar(applet);
        assertEquals("La verificación de la Firma NO ha sido exitosa", Dialogos.aceptar());
    }
}
