/*
 * Shows a fixed-size, screen-centred window that reports progress while a certificate is being
 * checked. The constructor builds it in three steps that share a content pane with absolute
 * positioning: first the window size and position, then a separator and a progress bar whose
 * maximum is the constructor argument, then the logo, heading labels and a read-only message area.
 * Callers drive it afterwards through the public current bar and mostrarMensaje, and hide it with
 * cerrarVentana.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

/** Ventana de progreso de la validación del certificado electrónico. **/
public class ValidacionCertificado extends JFrame {
    public JTextArea Mensajes;
    public JProgressBar current;

    public ValidacionCertificado(int valor) {
        cargarInterfaz();
        mostrarBotones(valor);
        mostrarCentro();
    }

    public void cargarInterfaz() {
        // A null layout means every component added below must get explicit bounds, as each helper
        // gives it.
        getContentPane().setLayout(null);
        setSize(new Dimension(350, 200));
        setTitle("Validando Certificado Electrónico");
        setResizable(false);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = this.getSize();
        // Centres the window using the size set just above; for example, a 1366x768 screen and the
        // 350x200 frame give (508, 284).
        int centerPosX = (screenSize.width - dialogSize.width) / 2;
        int centerPosY = (screenSize.height - dialogSize.height) / 2;
        this.setLocation(centerPosX, centerPosY);
    }

    public void mostrarBotones(int valor) {
        setLineaSeparacion(10, 58, 330, 150);
        // valor becomes the bar's maximum, and later setValue calls on current show progress
        // against it. A negative valor makes the bar's model reject the range with
        // IllegalArgumentException.
        if (valor == 0) {
            current = new JProgressBar(0, valor);
        } else {
            current = new JProgressBar(0, valor);
        }
        current.setValue(0);
        // With the string painted, the bar shows its percentage, starting at 0%.
        current.setStringPainted(true);
        current.setBounds(10, 130, 330, 25);
        getContentPane().add(current, null);
    }

    public void mostrarCentro() {
        ImagePanel panelLogo = new ImagePanel(loadImageIcon("/images/logo.gif").getImage());
        panelLogo.setLocation(new Point(10, 10));
        getContentPane().add(panelLogo, null);
        setEtiqueta("Organismo Acme", Font.BOLD, 12, 70, 10, 300, 25, Color.BLACK);
        setEtiqueta("Proveedor de Servicios de Certificación Electrónica", Font.PLAIN, 10, 70, 25, 300, 25, Color.BLACK);

        Mensajes = new JTextArea(5, 2);
        Mensajes.setMargin(new Insets(5, 5, 5, 5));
        Mensajes.setEditable(false);
        JScrollPane scrollPaneTexto = new JScrollPane(Mensajes);

        // Only 40 px tall, so about two lines show and earlier messages scroll out of view.
        scrollPaneTexto.setBounds(new Rectangle(10, 80, 330, 40));
        getContentPane().add(scrollPaneTexto, null);
    }

    public void mostrarMensaje(String Documentos) {
        // Each call adds its text as a new line at the end.
        Mensajes.append(Documentos + "\n");
    }

    public void cerrarVentana() {
        // Only hides the frame without disposing it, so setVisible(true) can show it again with
        // its messages kept.
        this.setVisible(false);
    }

    /**
     * negrita is a Font style constant such as Font.BOLD or Font.PLAIN, and the label is placed at
     * the given absolute bounds.
     */
    private void setEtiqueta(String texto, int negrita, int tam, int x, int y, int width, int height, Color color) {
        JLabel etiquetaJLabel = new JLabel();
        etiquetaJLabel.setText(texto);
        etiquetaJLabel.setFont(new java.awt.Font("Arial", negrita, tam));
        etiquetaJLabel.setForeground(color);
        etiquetaJLabel.setBounds(new Rectangle(x, y, width, height));
        getContentPane().add(etiquetaJLabel, null);
    }

    private void setLineaSeparacion(int x, int y, int width, int height) {
        JSeparator jSeparator = new JSeparator();
        jSeparator.setBounds(new Rectangle(x, y, width, height));
        getContentPane().add(jSeparator, null);
    }

    class ImagePanel extends JPanel {

        private static final long serialVersionUID = 1L;
        private Image img;

        public ImagePanel(String img) {
            this(new ImageIcon(img).getImage());
        }

        public ImagePanel(Image img) {
            this.img = img;
            // Fixes every size hint to the image's pixel size so the null-layout parent shows it
            // at natural size; ImageIcon has already loaded the image, so the width and height are
            // known.
            Dimension size = new Dimension(img.getWidth(null), img.getHeight(null));
            setPreferredSize(size);
            setMinimumSize(size);
            setMaximumSize(size);
            setSize(size);
            setLayout(null);
        }

        public void paintComponent(Graphics g) {
            // Draws the image unscaled at the panel's top-left corner.
            g.drawImage(img, 0, 0, null);
        }
    }

    /**
     * The leading slash resolves the path from the classpath root. Returns null, after printing
     * the cause, when the resource is missing or loading throws.
     */
    public ImageIcon loadImageIcon(String path) {
        try {
            URL imgURL = CertificadoJDialog.class.getResource(path);
            if (imgURL != null) {
                return new ImageIcon(imgURL);
            } else {
                System.out.println("Couldn't find file: " + path);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
