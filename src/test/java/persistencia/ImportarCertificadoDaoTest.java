/*
 * Tests ImportarCertificadoDao and CrearTablasDao against the database in a fresh home. Per the
 * counts asserted, that database is seeded with two CA certificates, nine configuration rows, four
 * providers and one image. Inserting a subject that is already stored updates that row rather than
 * adding one. Deleting by CN removes one certificate, and running table creation again does not
 * seed a second time.
 */
package persistencia;

import static org.junit.Assert.assertEquals;

import beans.ImportarCertificadoBean;

import java.sql.Date;
import java.util.ArrayList;

import model.SofeBo;

import org.junit.Before;
import org.junit.Test;

import prueba.Entorno;

public class ImportarCertificadoDaoTest {

    private final ImportarCertificadoDao dao = new ImportarCertificadoDao();

    @Before
    public void baseNueva() throws Exception {
        Entorno.nuevoHome();
    }

    @Test
    public void unSubjectYaGuardadoSeActualizaSinDuplicarse() throws Exception {
        // Both inserts use the same subject; the second must replace the data, serial, date, level
        // and CN of the first row.
        dao.insertarImportarCertificadoDao("AAAA", "CN=Ejemplo, O=SOFE", "5", Date.valueOf("2030-01-01"), 2, "Ejemplo");
        dao.insertarImportarCertificadoDao("BBBB", "CN=Ejemplo, O=SOFE", "6", Date.valueOf("2031-01-01"), 1, "Ejemplo Nuevo");

        ArrayList certificados = new SofeBo().getCertificado();
        // The two seeded certificates plus one row for the shared subject make three.
        assertEquals(3, certificados.size());
        ImportarCertificadoBean actualizado = buscar(certificados, "Ejemplo Nuevo");
        assertEquals("BBBB", actualizado.getData());
        assertEquals(1, actualizado.getNivel());
    }

    @Test
    public void eliminaPorCn() throws Exception {
        // Removing the PSC by its CN leaves only the root.
        dao.deleteImportarCertificadoDao("PSC Publico del MppCTII para el Estado Venezolano");

        ArrayList certificados = new SofeBo().getCertificado();
        assertEquals(1, certificados.size());
        assertEquals("Autoridad de Certificacion Raiz del Estado Venezolano",
                ((ImportarCertificadoBean) certificados.get(0)).getCn());
    }

    @Test
    public void lasTablasSeLlenanUnaSolaVez() throws Exception {
        // Runs on a home that is already set up, so the counts must match the seed and not double
        // it.
        new CrearTablasDao().crearTablasDao();

        SofeBo bo = new SofeBo();
        assertEquals(2, bo.getCertificado().size());
        assertEquals(9, bo.getConfiguracion().size());
        assertEquals(4, bo.getProveedores().size());
        assertEquals(1, new ImagenesDao().getimagenesDao().size());
    }

    /**
     * Linear search by CN; it throws an AssertionError carrying the CN, so a missing row fails the
     * test with that name.
     */
    private static ImportarCertificadoBean buscar(ArrayList certificados, String cn) {
        for (Object o : certificados) {
            if (cn.equals(((ImportarCertificadoBean) o).getCn())) {
                return (ImportarCertificadoBean) o;
            }
        }
        throw new AssertionError(cn);
    }
}
