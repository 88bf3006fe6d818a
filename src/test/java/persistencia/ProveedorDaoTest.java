/*
 * Checks that ProveedorDao.updateProveedor appends a provider for an unknown library and, for a
 * known library, changes only its path while the stored name stays.
 */
package persistencia;

import static org.junit.Assert.assertEquals;

import beans.ProveedorBean;

import java.util.ArrayList;

import model.SofeBo;

import org.junit.Test;

import prueba.Entorno;

public class ProveedorDaoTest {

    @Test
    public void agregaUnDriverNuevoYCambiaLaRutaDeUnoConocido() throws Exception {
        Entorno.nuevoHome();
        ProveedorDao dao = new ProveedorDao();
        // libsofthsm2.so is not among the four seeded providers, so it is appended as the fifth,
        // with showInfo set to "true".
        dao.updateProveedor("libsofthsm2.so", "/usr/lib/softhsm/libsofthsm2.so", "Modulo_SoftHSM");
        // libgclib.so is already seeded at index 1; its path changes, but the name passed here is
        // not stored and Modulo_Gemalto remains.
        dao.updateProveedor("libgclib.so", "/opt/gemalto/libgclib.so", "Otro nombre");

        ArrayList proveedores = new SofeBo().getProveedores();
        assertEquals(5, proveedores.size());
        ProveedorBean nuevo = (ProveedorBean) proveedores.get(4);
        assertEquals("Modulo_SoftHSM", nuevo.getNombre());
        assertEquals("/usr/lib/softhsm/libsofthsm2.so", nuevo.getRuta());
        assertEquals("true", nuevo.getShowInfo());
        ProveedorBean gemalto = (ProveedorBean) proveedores.get(1);
        assertEquals("/opt/gemalto/libgclib.so", gemalto.getRuta());
        assertEquals("Modulo_Gemalto", gemalto.getNombre());
    }
}
