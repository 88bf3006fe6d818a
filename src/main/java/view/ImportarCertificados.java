/*
 * Lists the stored certification-authority certificates as a tree and lets the user import a .cer
 * certificate or delete the selected entry. setImportarCertificado reads the certificates through
 * SofeBo and rebuilds the whole tree model. Import and delete both write through
 * ImportarCertificadoDao and then call it again, so the tree reflects what is stored. An import
 * stores the certificate's Base64 encoding along with its subject, serial number, expiry date,
 * basic-constraints value and common name. The constructor order matters, because mostrarCentro
 * must create the JTree before setImportarCertificado assigns its model.
 */
package view;

import beans.ImportarCertificadoBean;

import exception.SistemaOperativoNoSoportadoException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import model.CertPathService;
import model.SofeBo;

import org.bouncycastle.util.encoders.Base64;

import persistencia.ImportarCertificadoDao;

public class ImportarCertificados extends javax.swing.JFrame {

    private JButton btnEliminar;
    private JButton btnImportar;
    private JFileChooser fileChooser;
    private JTree arbolCertificados;
    private JLabel lblTitulo;
    SofeBo cert = new SofeBo();
    /**
     * Raw list whose elements are cast to ImportarCertificadoBean; setImportarCertificado replaces
     * it on each rebuild.
     */
    ArrayList lst_Cert = new ArrayList();
    private DefaultMutableTreeNode rootnode;
    private DefaultTreeModel treeModel;
    /**
     * The most recently created tree nodes; a nivel-1 entry is attached to whatever node nivel2
     * holds at that point.
     */
    private DefaultMutableTreeNode nivel1 = null;
    private DefaultMutableTreeNode nivel2 = null;
    VistaImpl vista;
    /**
     * Set to 0 when the user chooses to import another certificate after a successful import.
     */
    public int continuarProceso = 0;
    File f = null;
    
    
    public ImportarCertificados() {
        vista = new VistaImpl();
        cargarInterfaz();
        mostrarCentro();
        setImportarCertificado();
    }

    public void cargarInterfaz() {
        // Ventana
        this.getContentPane().setLayout(null);
        this.setSize(new Dimension(517, 280));
        this.setTitle("Administrador De Certificados");
        this.setResizable(false);
        // Ubicación de la ventana en el centro de la pantalla
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();
        int centerPosX = (screenSize.width - dialogSize.width) / 2;
        int centerPosY = (screenSize.height - dialogSize.height) / 2;
        this.setLocation(centerPosX, centerPosY);
    }

    public void mostrarCentro() {

        // With this method's parameter order, 25 is the height and 450 the width, giving a label
        // at Rectangle(10, 8, 450, 25).
        this.setEtiqueta("Certificados que identifican a las autoridades certificadoras:", Font.BOLD, 12, 10, 8, 25, 450, Color.BLACK);

        arbolCertificados = new JTree();
        arbolCertificados.setBounds(10, 30, 490, 160);
        this.getContentPane().add(arbolCertificados, null);

        // boton importar
        btnImportar = new JButton();
        btnImportar.setBounds(270, 200, 110, 40);
        btnImportar.setFont(new java.awt.Font("Bitstream Vera Sans", Font.PLAIN, 12));
        btnImportar.setText("Importar");
        btnImportar.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        btnImportarActionPerformed(evt);
                    }
                });
        this.getContentPane().add(btnImportar, null);

        // boton eliminar
        btnEliminar = new JButton();
        btnEliminar.setBounds(390, 200, 110, 40);
        btnEliminar.setFont(new java.awt.Font("Bitstream Vera Sans", Font.PLAIN, 12));
        btnEliminar.setText("Eliminar");
        btnEliminar.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        btnEliminarActionPerformed(evt);
                    }
                });
        this.getContentPane().add(btnEliminar, null);

    }

    /**
     * heigth comes before width in the parameters, but the Rectangle receives width then heigth.
     */
    private void setEtiqueta(String texto, int negrita, int tam, int x, int y, int heigth, int width, Color color) {
        JLabel etiquetaJLabel = new JLabel();
        etiquetaJLabel.setText(texto);
        etiquetaJLabel.setFont(new java.awt.Font("Arial", negrita, tam));
        etiquetaJLabel.setForeground(color);
        etiquetaJLabel.setBounds(new java.awt.Rectangle(x, y, width, heigth));
        this.getContentPane().add(etiquetaJLabel, null);
    }

    /**
     * Entries with nivel 2 become children of the root, and each nivel-1 entry becomes a child of
     * the last nivel-2 node added, so the list order decides the nesting. For example, A(2), B(1),
     * C(1), D(2), E(1) gives root → A{B, C}, D{E}. Entries with any other nivel are not shown.
     */
    public void setImportarCertificado() {
        lst_Cert = cert.getCertificadoDESC();
        rootnode = new DefaultMutableTreeNode("Sistema Nacional de Certificacion Electronica");
        treeModel = new DefaultTreeModel(rootnode);

        for (int i = 0; i < lst_Cert.size(); i++) {
            if (((ImportarCertificadoBean) lst_Cert.get(i)).getNivel() == 2) {
                nivel2 = new DefaultMutableTreeNode(((ImportarCertificadoBean) lst_Cert.get(i)).getCn());
                rootnode.add(nivel2);
            }
            if (((ImportarCertificadoBean) lst_Cert.get(i)).getNivel() == 1 && nivel2 != null) {
                nivel1 = new DefaultMutableTreeNode(((ImportarCertificadoBean) lst_Cert.get(i)).getCn());
                nivel2.add(nivel1);
            }
        }
        // El modelo se asigna con los nodos ya cargados y se muestran todos los niveles
        arbolCertificados.setModel(treeModel);
        // getRowCount is read again on each pass, and expanding a row adds its children as new
        // rows that later passes reach, so every level ends up expanded.
        for (int i = 0; i < arbolCertificados.getRowCount(); i++) {
            arbolCertificados.expandRow(i);
        }


    }

    private void btnEliminarActionPerformed(ActionEvent evt) {
        ImportarCertificadoDao impCert = new ImportarCertificadoDao();
        try {
            // The entry is deleted by the text of the selected node, which is its CN or the root
            // label. With nothing selected the node is null, and the resulting exception is caught
            // and logged below.
            impCert.deleteImportarCertificadoDao(arbolCertificados.getLastSelectedPathComponent().toString());
            setImportarCertificado();
        } catch (Exception ex) {
            Logger.getLogger(ImportarCertificados.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void btnImportarActionPerformed(ActionEvent evt) {
        ImportarCertificadoDao impCert = null;
        int seleccion1 = 0;
        int seleccion2 = 0;
        try {
            impCert = new ImportarCertificadoDao();
            fileChooser = new JFileChooser();
            FileNameExtensionFilter filter = new FileNameExtensionFilter(
                    "cer", "cer");
            fileChooser.setFileFilter(filter);

            int returnVal = fileChooser.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                CertPathService importar = new CertPathService();
                X509Certificate trustRoot = importar.obtenerRoot(fileChooser.getSelectedFile().getPath().toString());


                // The certificate's DER encoding is stored as a Base64 string.
                String data = new String(Base64.encode(trustRoot.getEncoded()));

                Principal principal = trustRoot.getSubjectDN();
                Properties prop = new Properties();

                // Instanciar un objeto de la clase StringReader con la cadena a leer.
                prop.load(new StringReader(principal.getName().replaceAll(",", "\n")));
                // Ejecuta el metodo para mostrar las propiedades en la salida estandar.
                prop.list(System.out);

                String CN = prop.getProperty("CN");


                // The expiry instant is wrapped in a java.sql.Date for the DAO call.
                long lnMilisegundoscaduca = trustRoot.getNotAfter().getTime();
                java.sql.Date fechaCaduca = new java.sql.Date(lnMilisegundoscaduca);


                System.out.println("data : " + data);
                System.out.println("subject : " + trustRoot.getSubjectDN().toString());
                System.out.println("serial : " + trustRoot.getSerialNumber().toString());
                System.out.println("fechacaduca : " + fechaCaduca);
                System.out.println("nivel : " + trustRoot.getBasicConstraints());
                System.out.println("cn :" + CN);


                // getBasicConstraints returns -1 for a certificate that is not a CA, and otherwise
                // its path-length constraint. That value is stored as the level that
                // setImportarCertificado compares with 1 and 2.
                impCert.insertarImportarCertificadoDao(data, trustRoot.getSubjectDN().toString(), trustRoot.getSerialNumber().toString(), fechaCaduca, trustRoot.getBasicConstraints(), CN);
                // The tree is rebuilt before the confirmation dialogs so the new entry is already
                // visible.
                setImportarCertificado();
                // OK followed by Yes keeps the window open for another import; OK followed by No
                // hides the window and shows PRESIONE_FIRMAR; Cancel leaves the window as it is.
                seleccion1 = JOptionPane.showConfirmDialog(null, vista.IMPORTACION_EXITOSA, "Mensaje del Sistema", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
                if (seleccion1 == JOptionPane.OK_OPTION) {
                    seleccion2 = JOptionPane.showConfirmDialog(null, "¿Desea agregar otro certificado al Administrador de Certificados?", "Mensaje de Advertencia", JOptionPane.YES_NO_OPTION);
                    if (seleccion2 == JOptionPane.YES_OPTION) {
                        continuarProceso = 0;
                    } else {

                        this.setVisible(false);
                        JOptionPane.showMessageDialog(null, vista.PRESIONE_FIRMAR, "Mensaje del Sistema", JOptionPane.ERROR_MESSAGE);

                    }

                }

            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(ImportarCertificados.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ImportarCertificados.class.getName()).log(Level.SEVERE, null, ex);
        } catch (CertificateException ex) {
            Logger.getLogger(ImportarCertificados.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SistemaOperativoNoSoportadoException ex) {
            Logger.getLogger(ImportarCertificados.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(ImportarCertificados.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


}
