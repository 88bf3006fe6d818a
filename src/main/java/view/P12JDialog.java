/*
 * Asks for a PKCS#12 keystore file and its password in a single modal JOptionPane shown from the
 * constructor. A heading block, a read-only path field with a browse button, and a password field
 * are stacked as the pane's message. The browse button opens a file chooser limited to .p12 and
 * .pfx names. Pressing OK sets status to 1 without checking either field, so callers read
 * getArchivoP12 and getPassword afterwards and must handle empty values themselves.
 */
package view;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/** Mensaje para importar archivo .pfx o .p12. **/
 public class P12JDialog extends JDialog {
	public static final long serialVersionUID = 24362463L;
    private JButton examinarJButton = new JButton();
    private JTextField P12TextField = new JTextField(25);
    private JLabel P12Label = new JLabel();
    /**
     * Declared as a JTextField but built as a JPasswordField, so typed characters are masked while
     * getText still returns them.
     */
    private JTextField passwordTextField = new JPasswordField(20);
    private JLabel passwordLabel = new JLabel();
    /**
     * 0 by default and 1 only when the pane was closed with OK.
     */
    public int status;

    public P12JDialog() {
    	JLabel tituloLabel=new JLabel();
    	tituloLabel.setText("Organismo Acme");
    	tituloLabel.setFont(new java.awt.Font("Arial", Font.BOLD, 12));
    	JLabel subtituloLabel=new JLabel();
    	subtituloLabel.setText("Proveedor de Servicios de Certificación Electrónica");
    	subtituloLabel.setFont(new java.awt.Font("Arial", Font.BOLD, 10));
    	JLabel espacioLabel=new JLabel();
    	espacioLabel.setText(" ");
    	espacioLabel.setFont(new java.awt.Font("Arial", Font.BOLD, 6));

    	JSeparator jSeparator=new JSeparator();
    	jSeparator.setBounds(new Rectangle(10, 58, 330, 150));
        P12Label.setText("Seleccione el archivo PKCS#12 con su clave privada (.p12)");
        P12Label.setBounds(new Rectangle(15, 10, 300, 15));
        P12Label.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
        P12TextField.setText("");
        P12TextField.setBounds(new Rectangle(15, 30, 170, 18));
        P12TextField.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
        // Read-only, so the path is filled only by the chooser, after the extension check.
        P12TextField.setEditable(false);
        examinarJButton.setText("Examinar...");
        examinarJButton.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
        examinarJButton.setBounds(new Rectangle(295, 30, 65, 18));
        examinarJButton.setMargin(new Insets(0,0,0,0));
        examinarJButton.addActionListener(new ActionListener()
        {
            public void actionPerformed (ActionEvent e)
            {
                buscarArchivoKeystoreActionPerformed();
            }
        });
        passwordLabel.setText("Introduzca la clave de acceso: ");
        passwordLabel.setBounds(new Rectangle ( 15, 50, 200, 15));
        passwordLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        passwordTextField.setBounds(new Rectangle(15, 70, 35, 18));
        passwordTextField.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
        passwordTextField.setFont(new Font("DialogInput", Font.PLAIN, 12));
        // The list order gives the vertical order in the pane: title, subtitle, a small blank
        // label used as spacing, separator, file prompt, path-and-button row, password prompt,
        // then password field.
        List<Container> messages = new ArrayList<Container>(3);
        Panel panelSuperior = new Panel(new FlowLayout());
        panelSuperior.add(P12TextField);
        panelSuperior.add(examinarJButton);

        messages.add(tituloLabel);
        messages.add(subtituloLabel);
        messages.add(espacioLabel);
        messages.add(jSeparator);
        messages.add(P12Label);
        messages.add(panelSuperior);
        messages.add(passwordLabel);
        messages.add(passwordTextField);
        
        URL imgURL = P12JDialog.class.getResource("/images/logo.gif");
        // Blocks here until the user answers, so the constructor returns only after the dialog is
        // dismissed.
        int opcion = JOptionPane.showOptionDialog(null,
                messages.toArray(),
                "Sistema Online de Firma Electrónica",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                new ImageIcon (imgURL),
                null,
                null);
        switch(opcion)
        {
            case JOptionPane.OK_OPTION:
            status = 1;
            break;
            // Cancel and closing the window land here and leave status at 0.
            default:
            break;
        }
    }
    /**
     * Selección del archivo PKCS#12.
     */
	private void buscarArchivoKeystoreActionPerformed()
    {
        try
        {
            JFileChooser fileChooser = new JFileChooser();

            // The first argument is the description shown in the chooser, and p12 and pfx are the
            // accepted extensions, which FileNameExtensionFilter matches regardless of case.
            FileFilter filter = new FileNameExtensionFilter("p12", "p12", "pfx");

            // setFileFilter makes this the active filter, but the all-files choice can still be
            // selected.
            fileChooser.setFileFilter(filter);


            if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            {
                String selectedLibFile = fileChooser.getSelectedFile().getAbsolutePath();
                File archivo= new File(selectedLibFile);
                // The selection is checked again because the user can switch to all files or type
                // a name. For example, Firma.PFX is lowercased and passes, while cert.pem is
                // dropped and the field keeps its old value with no message.
                FiltroArchivoKeystore filtro = new FiltroArchivoKeystore();
                if(filtro.accept(archivo))
                {
                    P12TextField.setText(selectedLibFile);
                }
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
    private static class FiltroArchivoKeystore extends FileFilter
    {
        public boolean accept(File aFile)
        {
            if (aFile.isDirectory()) return true;
            String fileName = aFile.getName().toLowerCase();
            boolean accepted = fileName.endsWith(".pfx")||fileName.endsWith(".p12");
            return accepted;
        }
        public String getDescription()
        {
            return "PKCS#11 v2.0 Keystore (.pfx, .p12)";
        }

    }
    public String getArchivoP12()
    {
        return P12TextField.getText();
    }
    public String getPassword()
    {
        // Returns the masked password as a plain String.
        return passwordTextField.getText();
    }

    
}
