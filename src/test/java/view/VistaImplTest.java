/*
 * Runs VistaImpl's form checks against the page examples/verificar-firmar.html, opened through the
 * substitute browser with a new database for each test. Field values are changed through the stub
 * JSObject, exactly as the applet would read them.
 */
package view;

import static org.junit.Assert.assertFalse;

import exception.CamposVaciosException;
import exception.CantidadVaciaException;
import exception.DatosNoCorrespondenException;

import java.applet.Applet;
import java.io.File;

import javax.swing.SwingUtilities;

import navegador.Navegador;

import netscape.javascript.JSObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import prueba.Entorno;

/** Las reglas de VistaImpl sobre los campos del formulario de la pagina */
public class VistaImplTest {

    private final VistaImpl vista = new VistaImpl();
    private Applet applet;

    @Before
    public void abrirPagina() throws Exception {
        // A new user.home is created before the page opens, so each test gets its own tables.
        Entorno.nuevoHome();
        applet = Navegador.abrir(new File("examples/verificar-firmar.html"));
    }

    @After
    public void cerrarPagina() {
        // Closes the window that Navigator placed the applet in, so windows do not pile up across
        // tests.
        SwingUtilities.getWindowAncestor(applet).dispose();
    }

    @Test(expected = CantidadVaciaException.class)
    public void laCantidadCeroNoTieneDatosQueFirmar() throws Exception {
        cambiar("cantidad", "0");
        vista.campoCantidad(applet);
    }

    @Test
    public void lasCantidadesAVerificarYAFirmarDebenCorresponder() throws Exception {
        // Both the page's initial values and cantidad_verificar set to 0 must pass. Changing it to
        // 1 must throw.
        vista.camposNoCorresponden(applet);
        cambiar("cantidad_verificar", "0");
        vista.camposNoCorresponden(applet);
        cambiar("cantidad_verificar", "1");
        try {
            vista.camposNoCorresponden(applet);
            throw new AssertionError("Las cantidades no corresponden");
        } catch (DatosNoCorrespondenException ex) {
            // esperado
        }
    }

    @Test(expected = CamposVaciosException.class)
    public void unCampoVacioDetieneElProceso() throws Exception {
        cambiar("texto_firma2", "");
        vista.obtenerCampo("texto_firma2", applet);
    }

    @Test
    public void losCamposConValorNullNoSeValidan() throws Exception {
        // con el controlador nulo, validar un campo fallaria
        cambiar("email", "null");
        // Each loader must return false for the text "null" before touching the controller, which
        // is null here.
        assertFalse(vista.cargarCampoCorreo(null, applet));
        assertFalse(vista.cargarCampoSerial(null, applet));
        assertFalse(vista.cargarCampoClavePublica(null, applet));
    }

    private void cambiar(String campo, String valor) {
        // The stub resolves only document.forms[index]. Setting "value" on a field also prints
        // name=value.
        JSObject formulario = (JSObject) JSObject.getWindow(applet).eval("document.forms[0]");
        ((JSObject) formulario.getMember(campo)).setMember("value", valor);
    }
}
