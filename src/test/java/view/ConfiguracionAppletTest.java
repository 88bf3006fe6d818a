/*
 * Checks that values saved through ConfiguracionApplet are stored as parameters 1, 3 and 7 in a
 * new database. It also checks that a newly built panel reads the saved keystore choice back.
 */
package view;

import static org.junit.Assert.assertEquals;

import model.SofeBo;

import org.junit.Test;

import prueba.Entorno;

public class ConfiguracionAppletTest {

    @Test
    public void loGuardadoEnElPanelLlegaALaTablaParametros() throws Exception {
        Entorno.nuevoHome();
        ConfiguracionApplet configuracion = new ConfiguracionApplet();
        // A newly created home starts with the first keystore option selected.
        assertEquals(0, configuracion.cmbKeystore.getSelectedIndex());

        configuracion.cmbKeystore.setSelectedIndex(1);
        configuracion.chkMostrarIp.setSelected(true);
        configuracion.cmbApariencia.setSelectedIndex(3);
        configuracion.btnGuardar.doClick();

        SofeBo parametros = new SofeBo();
        assertEquals("1", parametros.getConfiguracion(1));
        assertEquals("1", parametros.getConfiguracion(3));
        assertEquals("3", parametros.getConfiguracion(7));
        // A second panel must load index 1 from the stored value, which shows the saved setting is
        // read back.
        assertEquals(1, new ConfiguracionApplet().cmbKeystore.getSelectedIndex());
    }
}
