/*
 * Asks for the PIN of a PKCS#11 card or token on behalf of the provider that loads it. The
 * provider calls handle with its callbacks, and each PasswordCallback opens a modal option pane
 * built by mostrarMensaje. The dialog's outcome is kept in status (1 for OK, 0 otherwise), which
 * handle checks before copying the typed PIN into the callback. A cancel reaches the caller as an
 * IOException, which ends the signing process.
 */
package view;

import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;

/** Mensaje para introducir el PIN de la tarjeta o token (PKCS#11). **/
public class IntroducirPinJDialog extends JDialog implements CallbackHandler {
    public static final long serialVersionUID = 24362465L;
    private JPasswordField pinTextField = new JPasswordField(20);
    private JLabel pinLabel = new JLabel();
    /**
     * Module name that is inserted into the PIN label so the user can tell which device is asking.
     */
    private String proveedor;
    /**
     * Written by each mostrarMensaje call and is 1 only when OK was pressed; Cancel or closing the
     * pane leaves 0.
     */
    public int status;

    /**
     * @param proveedor nombre del modulo PKCS#11 cargado
     */
    public IntroducirPinJDialog(String proveedor) {
        this.proveedor = proveedor;
    }

    /**
     * Muestra el mensaje que pide el PIN del dispositivo y lo entrega al
     * proveedor PKCS#11. Si el usuario cancela, el proceso de firma se interrumpe.
     */
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // Prompts once per PasswordCallback. Any other callback type stops the loop with
        // UnsupportedCallbackException, even if earlier password callbacks were already filled.
        for (int i = 0; i < callbacks.length; i++) {
            if (!(callbacks[i] instanceof PasswordCallback)) {
                throw new UnsupportedCallbackException(callbacks[i]);
            }
            PasswordCallback pcall = (PasswordCallback) callbacks[i];
            mostrarMensaje();
            // Checked before setPassword, so a cancelled prompt never hands a PIN to the provider.
            if (status != 1) {
                throw new IOException("Proceso de Firma cancelado por el usuario.");
            }
            pcall.setPassword(pinTextField.getPassword());
        }
    }

    private void mostrarMensaje() {
        JLabel tituloLabel = new JLabel();
        tituloLabel.setText("Organismo Acme");
        tituloLabel.setFont(new java.awt.Font("Arial", Font.BOLD, 12));
        JLabel subtituloLabel = new JLabel();
        subtituloLabel.setText("Proveedor de Servicios de Certificación Electrónica");
        subtituloLabel.setFont(new java.awt.Font("Arial", Font.BOLD, 10));
        JLabel espacioLabel = new JLabel();
        espacioLabel.setText(" ");
        espacioLabel.setFont(new java.awt.Font("Arial", Font.BOLD, 6));

        JSeparator jSeparator = new JSeparator();
        jSeparator.setBounds(new Rectangle(10, 58, 330, 150));
        pinLabel.setText("Introduzca el PIN del dispositivo (" + proveedor + "): ");
        pinLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        // The same field is reused across prompts on one instance, so it is cleared to avoid
        // showing or resending a previous PIN.
        pinTextField.setText("");
        pinTextField.setFont(new Font("DialogInput", Font.PLAIN, 12));
        // JOptionPane stacks the elements of the message array vertically in list order: titles, a
        // spacer, the separator, then the PIN label and field.
        List<Container> messages = new ArrayList<Container>(3);
        messages.add(tituloLabel);
        messages.add(subtituloLabel);
        messages.add(espacioLabel);
        messages.add(jSeparator);
        messages.add(pinLabel);
        messages.add(pinTextField);

        URL imgURL = IntroducirPinJDialog.class.getResource("/images/logo.gif");
        int opcion = JOptionPane.showOptionDialog(null,
                messages.toArray(),
                "Sistema Online de Firma Electrónica",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                new ImageIcon(imgURL),
                null,
                null);
        // Cancel gives CANCEL_OPTION and closing the window gives CLOSED_OPTION; both map to 0,
        // the same as a cancel.
        status = (opcion == JOptionPane.OK_OPTION) ? 1 : 0;
    }
}
