/*
 * Collects a PKCS#11 driver library and a module name from the user and saves them through
 * ProveedorDao. The whole exchange runs inside the constructor: it builds a prompt, a read-only
 * path field, a browse button and a name field, then shows them again and again in a modal
 * JOptionPane until the user cancels or presses OK with every value filled in. The browse button
 * opens a file chooser filtered by the operating system's library extension, and the choice fills
 * both the path field and nombreLibFile. After the constructor returns, status and the getters
 * report the outcome.
 */
package view;

import exception.SistemaOperativoNoSoportadoException;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import persistencia.ProveedorDao;

public class ImportarDriverJDialog extends JDialog {
    public static final long serialVersionUID = 24362463L;
    private JButton examinarJButton = new JButton();
    private JTextField rutaTextField = new JTextField(25);
    private JLabel rutaLabel = new JLabel();
    private JTextField nombreTextField = new JTextField(20);
    private JLabel nombreLabel = new JLabel();
    /**
     * Stays at its default of 0 unless OK is accepted with complete data, when it becomes 1;
     * callers read it after the constructor returns.
     */
    public int status;
    /**
     * Holds only the file name of the chosen library, without its directory. Only the file chooser
     * sets it, so the OK check fails until the user has browsed for a file.
     */
    public String nombreLibFile = "";
    VistaImpl vista = new VistaImpl();
    /**
     * Blocks until the user finishes with the option pane, so the object is fully decided, saved
     * or cancelled, by the time it exists.
     */
    public ImportarDriverJDialog() throws SistemaOperativoNoSoportadoException
    {
        rutaLabel.setText("Seleccione el driver del dipositivo PKCS#11 ("+getExtension()+")");
        rutaLabel.setBounds(new Rectangle(15, 50, 300, 15));
        rutaLabel.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
        rutaTextField.setText("");
        rutaTextField.setBounds(new Rectangle(15, 70, 170, 18));
        rutaTextField.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
        // Not editable, so the path can only come from the file chooser and stays in step with
        // nombreLibFile.
        rutaTextField.setEditable(false);
        rutaTextField.setBackground(SystemColor.control);
        examinarJButton.setText("Examinar...");
        examinarJButton.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
        examinarJButton.setBounds(new Rectangle(295, 50, 65, 18));
        examinarJButton.setMargin(new Insets(0,0,0,0));
        examinarJButton.addActionListener(new ActionListener()
        {
            public void actionPerformed (ActionEvent e)
            {
                try {
                    buscarDriverActionPerformed();
                } catch (SistemaOperativoNoSoportadoException ex) {
                    // The chooser routine declares this checked exception, and the event handler
                    // cannot throw it, so it is logged here instead.
                    Logger.getLogger(ImportarDriverJDialog.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        nombreLabel.setText("Introduzca el nombre del módulo: ");
        nombreLabel.setBounds(new Rectangle ( 15, 10, 200, 15));
        nombreLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        nombreTextField.setBounds(new Rectangle(15, 30, 35, 18));
        nombreTextField.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
        nombreTextField.setFont(new Font("DialogInput", Font.PLAIN, 12));
        // The list order is the top-to-bottom order in the pane: name prompt, name field, driver
        // prompt, then the path field and button side by side in a FlowLayout panel.
        List<Container> messages = new ArrayList<Container>(3);
        Panel panelSuperior = new Panel(new FlowLayout());
        panelSuperior.add(rutaTextField);
        panelSuperior.add(examinarJButton);

        messages.add(nombreLabel);
        messages.add(nombreTextField);
        messages.add(rutaLabel);
        messages.add(panelSuperior);

        URL imgURL = ImportarDriverJDialog.class.getResource("/images/logo.gif");
        boolean datosCargados = false;
        // Loops because an OK with missing data shows an error and must show the same components
        // again, and they keep whatever the user already entered.
        while (!datosCargados)
        {
            int opcion = JOptionPane.showOptionDialog(null,
                    messages.toArray(),
                    "ORGANISMO ACME",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.INFORMATION_MESSAGE,
                    new ImageIcon (imgURL),
                    null, null);
            switch(opcion)
            {
                case JOptionPane.OK_OPTION:
                    // All three values must be non-empty: the displayed path, the file name taken
                    // from the chooser and the typed module name.
                    if(!(rutaTextField.getText().equals("")) && !nombreLibFile.equals("") && !(nombreTextField.getText().equals("")))
                    {
                        status = 1;
                        datosCargados = true;
                        ProveedorDao sqlproveedor = new ProveedorDao();
                        // The arguments are, in order, the bare file name, the absolute path and
                        // the module name.
                        sqlproveedor.updateProveedor(nombreLibFile, rutaTextField.getText(), nombreTextField.getText());
                    }
                    else
                    {
                        vista.mostrarMensajesinescritura("Faltan Datos por Firmar, por favor agregue los datos faltantes.",JOptionPane.ERROR_MESSAGE);
                    }
                    break;
                case JOptionPane.CANCEL_OPTION:
                // Closing the window ends the loop like Cancel does, leaving status at 0 and
                // saving nothing.
                case JOptionPane.CLOSED_OPTION:
                    datosCargados = true;
                    break;
            }
        }
    }
    private void buscarDriverActionPerformed() throws SistemaOperativoNoSoportadoException
    {
        try
        {
            JFileChooser fileChooser = new JFileChooser();
            FiltroArchivoDriver filtro = new FiltroArchivoDriver();
            // Added as a choosable filter, so the chooser still offers its all-files option beside
            // it.
            fileChooser.addChoosableFileFilter(filtro);
            String libraryFileName = rutaTextField.getText();
            // With an empty path, new File("").getParentFile() is null and JFileChooser then
            // starts in the user's default directory; after a first pick it reopens in that
            // driver's folder.
            File directory = new File(libraryFileName).getParentFile();
            fileChooser.setCurrentDirectory(directory);
            if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            {
                String selectedLibFile = fileChooser.getSelectedFile().getAbsolutePath();
                // A pick of /usr/lib/libdriver.so puts the full path in the field and libdriver.so
                // in nombreLibFile.
                this.nombreLibFile =fileChooser.getSelectedFile().getName();
                rutaTextField.setText(selectedLibFile);
            }
        }
        catch (IndexOutOfBoundsException ex)
        {
            System.out.println("Advertencia: Error prensente, por usar version superior al 1.6.0_03. No afecta a la aplicacion");
        }
        catch(NullPointerException ex)
        {
            System.out.println("Advertencia: Error prensente, por usar version superior al 1.6.0_03. No afecta a la aplicacion");
        }
    }
    private static class FiltroArchivoDriver extends FileFilter
    {
        public boolean accept(File aFile)
        {
            // Directories pass so the user can move into them while browsing.
            if (aFile.isDirectory()) return true;
            String fileName = aFile.getName().toLowerCase();
            // The name is lowercased first, so on Windows DRIVER.DLL and driver.dll both match
            // .dll.
            boolean accepted = fileName.endsWith(getExtension());
            return accepted;
        }
        public String getDescription()
        {
            return "PKCS#11 v2.0 Keystore (.pfx, .p12)";
        }

    }
    /**
     * Holds the absolute path of the chosen driver, or an empty string if nothing was picked.
     */
    public String getRutaArchivo()
    {
        return rutaTextField.getText();
    }
    public String getNombre()
    {
        return nombreTextField.getText();
    }
    /**
     * Picks the library extension from the first five characters of os.name: "Windows 10" gives
     * "Windo" and so .dll, "Linux" gives .so, and any other system such as "Mac OS X" ("Mac O")
     * returns null. A name shorter than five characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String getExtension() {
        String extension = null;
        String so = System.getProperty("os.name").substring(0, 5);
        if (so.equals("Linux"))
        {
            extension = ".so";
        } else if (so.equals("Windo"))
        {
            extension = ".dll";
        }
        return extension;
    }
}
//Clase que importa nuevo driver
