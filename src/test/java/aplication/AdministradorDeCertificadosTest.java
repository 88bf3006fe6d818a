/*
 * Runs the certificate manager as a user would, starting from a fresh home. It opens the window
 * through AdministradorDeCertificados.main, reads its JTree, imports the demo root and PSC
 * certificates with the Import button and file chooser, then deletes the PSC. Each step is checked
 * twice: in the visible tree rows and node parents, and in the CN list that SofeBo.getCertificado
 * reads back from the database. Helpers find buttons by text, list visible rows and search nodes
 * depth-first.
 */
package aplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beans.ImportarCertificadoBean;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import model.SofeBo;

import org.junit.Test;

import prueba.Dialogos;
import prueba.Entorno;

public class AdministradorDeCertificadosTest {

    @Test
    public void muestraImportaYEliminaCertificados() throws Exception {
        Entorno.nuevoHome();
        File pki = Entorno.pki("demo");
        AdministradorDeCertificados.main(new String[0]);
        Window ventana = Dialogos.esperarVentana("Administrador De Certificados");
        JTree arbol = Dialogos.buscar(ventana, JTree.class).get(0);

        // filas counts only visible rows, so this checks both the three preloaded names and that
        // the tree is expanded far enough to show them.
        assertEquals("[Sistema Nacional de Certificacion Electronica, "
                + "Autoridad de Certificacion Raiz del Estado Venezolano, "
                + "PSC Publico del MppCTII para el Estado Venezolano]", filas(arbol).toString());

        // The root goes in before the PSC. The parent checks below expect the demo root directly
        // under the tree root and the PSC node under the demo root.
        importar(ventana, new File(pki, "raiz.cer"));
        importar(ventana, new File(pki, "psc.cer"));
        DefaultMutableTreeNode raiz = (DefaultMutableTreeNode) arbol.getModel().getRoot();
        DefaultMutableTreeNode raizDemo = nodo(raiz, "Autoridad de Certificacion Raiz Demo");
        assertEquals(raiz, raizDemo.getParent());
        assertEquals(raizDemo, nodo(raiz, "PSC Demo SOFE").getParent());
        assertTrue(cns().contains("PSC Demo SOFE"));

        // The path is built from the node up to the model root so that Eliminar acts on exactly
        // this node.
        final TreePath seleccion = new TreePath(nodo(raiz, "PSC Demo SOFE").getPath());
        arbol.setSelectionPath(seleccion);
        boton(ventana, "Eliminar").doClick();
        // The deletion has to reach both the certificate table and the tree.
        assertFalse(cns().contains("PSC Demo SOFE"));
        assertFalse(filas(arbol).contains("PSC Demo SOFE"));
        ventana.dispose();
    }

    /**
     * The click is queued with invokeLater because it opens modal dialogs that block the event
     * thread; this test thread stays free to answer the file chooser, the success message and the
     * follow-up question in that order.
     */
    private void importar(Window ventana, File cer) throws Exception {
        final JButton importar = boton(ventana, "Importar");
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                importar.doClick();
            }
        });
        Dialogos.elegirArchivo(cer);
        assertTrue(Dialogos.aceptar().startsWith("El proceso de importación del certificado ha sido exitosa"));
        // ¿Desea agregar otro certificado? Si
        Dialogos.responder(0);
        // An empty invokeAndWait returns only after events queued so far, including the rest of
        // the import, have run on the event thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Returns the first button whose text matches exactly; if none does, it fails with an
     * AssertionError naming the text.
     */
    private static JButton boton(Window ventana, String texto) {
        for (JButton b : Dialogos.buscar(ventana, JButton.class)) {
            if (texto.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError(texto);
    }

    private static List<String> filas(JTree arbol) {
        List<String> filas = new ArrayList<String>();
        for (int i = 0; i < arbol.getRowCount(); i++) {
            filas.add(arbol.getPathForRow(i).getLastPathComponent().toString());
        }
        return filas;
    }

    /**
     * Depth-first search that also visits the root itself. The user object is compared with
     * equals, so only nodes holding an equal String match, and the first one found is returned.
     */
    private static DefaultMutableTreeNode nodo(DefaultMutableTreeNode raiz, String texto) {
        for (java.util.Enumeration<TreeNode> e = raiz.depthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            if (texto.equals(n.getUserObject())) {
                return n;
            }
        }
        throw new AssertionError("No esta en el arbol: " + texto);
    }

    /**
     * Reads the certificate table through a new SofeBo and casts each element, so it reflects what
     * was stored rather than what the tree shows.
     */
    static List<String> cns() {
        List<String> cns = new ArrayList<String>();
        for (Object o : new SofeBo().getCertificado()) {
            cns.add(((ImportarCertificadoBean) o).getCn());
        }
        return cns;
    }
}
