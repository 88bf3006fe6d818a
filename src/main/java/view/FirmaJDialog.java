/*
 * Shows a fixed-size window, centred on the screen, that presents a signed text, its signature and
 * the signer's public key, each in its own scrollable text area. The constructor runs four steps
 * in order: window setup, then separators and the Aceptar button, then the logo, labels and scroll
 * panes, and finally the text fill. The three text areas are created with the object, so the third
 * step can place them and the last step can write into them. The signature and key strings are
 * broken into 64-character lines before display, and every component is placed with absolute
 * bounds on a null layout.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

public class FirmaJDialog extends JFrame
{

  private static final long serialVersionUID = 1L;
  
  public String ventanaOrigen;

  /**
   * These areas are wrapped in scroll panes by mostrarCentro and filled by mostrarFirma, so both
   * methods work on the same instances.
   */
  JTextArea textoOriginalTA = new JTextArea();
  JTextArea firmaTA = new JTextArea();
  JTextArea clavePublicaTA = new JTextArea();

  public FirmaJDialog(String textoOriginal, String firma, String clavePublica)
  {
    cargarInterfaz();
    mostrarBotones();
    mostrarCentro();
    mostrarFirma(textoOriginal, firma, clavePublica);
  }

  public void cargarInterfaz()
  {
    // Ventana
    this.getContentPane().setLayout(null);
    this.setSize(new Dimension(565, 550));
    this.setTitle("Firma Electronica");
    this.setResizable(false);
    // Ubicación de la ventana en el centro de la pantalla
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = this.getSize();
    // Centring example: on a 1366x768 screen the 565x550 window goes to ((1366-565)/2,
    // (768-550)/2) = (400, 109); integer division drops the half pixel.
    int centerPosX = (screenSize.width - dialogSize.width) / 2;
    int centerPosY = (screenSize.height - dialogSize.height) / 2;
    this.setLocation(centerPosX, centerPosY);
  }

  public void mostrarBotones()
  {
    // The separators sit at y 5, 110, 220, 330 and 480 and mark off the header, the three text
    // sections and the button row.
    this.setLineaSeparacion(10, 5, 530, 25);
    this.setLineaSeparacion(10, 110, 530, 25);
    this.setLineaSeparacion(10, 220, 530, 25);
    this.setLineaSeparacion(10, 330, 530, 25);
    this.setLineaSeparacion(10, 480, 530, 25);

    JButton mAnteriorButton = new JButton();
    mAnteriorButton.setText("Aceptar");
    // At x 240 with width 80, the button's centre is 280, close to the middle of the
    // 565-pixel-wide frame.
    mAnteriorButton.setBounds(new Rectangle(240, 490, 80, 23));
    mAnteriorButton.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
    mAnteriorButton.addActionListener(
        new java.awt.event.ActionListener(){
    public void actionPerformed(ActionEvent e){
      cerrarVentana();
    }}
    );
    this.getContentPane().add(mAnteriorButton, null);
  }

  private void cerrarVentana()
  {
    // The frame is only hidden, not disposed, so it keeps its components and can be shown again
    // with setVisible(true).
    this.setVisible(false);
  }

  public void mostrarCentro()
  {
    // The logo must be on the classpath at /images/tablet.jpg, because getImage is called directly
    // on what loadImageIcon returns, and that method returns null when the resource is missing.
    ImagePanel panelLogo = new ImagePanel(loadImageIcon("/images/tablet.jpg")
        .getImage());
    panelLogo.setLocation(new Point(10, 10));
    this.getContentPane().add(panelLogo, null);

    this.setEtiqueta("Informacion de la Firma", Font.BOLD, 17, 70, 30, 530, 25,
        Color.BLACK);
    this.setEtiqueta("La firma electrónica es, en la transmisión de mensajes telemáticos y en la gestión de", Font.PLAIN, 13, 10, 60, 530, 15,
        Color.BLACK);
    this.setEtiqueta("documentos electrónicos, un método criptográfico que asocia la identidad de una persona", Font.PLAIN, 13, 10, 75, 530, 15,
        Color.BLACK);
    this.setEtiqueta("o de un equipo informático al mensaje o documento", Font.PLAIN, 13, 10, 90, 530, 15,
        Color.BLACK);
    this.setEtiqueta("Texto que se firmo:", Font.BOLD, 13, 10, 120, 420, 15,
        Color.BLACK);
    this.setEtiqueta("Firma Generada (en Base64):", Font.BOLD, 13, 10, 230, 420, 15,
        Color.BLACK);
    this.setEtiqueta("Clave Publica (en Base64):", Font.BOLD, 13, 10, 340, 420, 15,
        Color.BLACK);

    // The visible size of each area comes from the scroll pane bounds below, since a scroll pane's
    // viewport lays out its view itself.
    this.textoOriginalTA.setBounds(new java.awt.Rectangle(10, 140, 460, 70));
    this.firmaTA.setBounds(new java.awt.Rectangle(10, 250, 460, 70));
    this.clavePublicaTA.setBounds(new java.awt.Rectangle(10, 360, 460, 100));

    JScrollPane scrollPaneTexto = new JScrollPane(this.textoOriginalTA);
    JScrollPane scrollPaneFirma = new JScrollPane(this.firmaTA);
    JScrollPane scrollPanePublica = new JScrollPane(this.clavePublicaTA);

    scrollPaneTexto.setBounds(new java.awt.Rectangle(10, 140, 530, 70));
    scrollPaneFirma.setBounds(new java.awt.Rectangle(10, 250, 530, 70));
    scrollPanePublica.setBounds(new java.awt.Rectangle(10, 360, 530, 100));

    this.getContentPane().add(scrollPaneTexto, null);
    this.getContentPane().add(scrollPaneFirma, null);
    this.getContentPane().add(scrollPanePublica, null);

  }

  /**
   * negrita is a Font style constant (PLAIN or BOLD) and tam is the point size; each call adds a
   * new label straight to the content pane.
   */
  private void setEtiqueta(String texto, int negrita, int tam, int x, int y,
      int width, int height, Color color)
  {
    JLabel etiquetaJLabel = new JLabel();
    etiquetaJLabel.setText(texto);
    etiquetaJLabel.setFont(new java.awt.Font("Arial", negrita, tam));
    etiquetaJLabel.setForeground(color);
    etiquetaJLabel.setBounds(new java.awt.Rectangle(x, y, width, height));
    this.getContentPane().add(etiquetaJLabel, null);
  }

  private void setLineaSeparacion(int x, int y, int width,
      int height)
  {
    JSeparator jSeparator = new JSeparator();
    jSeparator.setBounds(new java.awt.Rectangle(x, y, width, height));
    this.getContentPane().add(jSeparator, null);
  }
  
  
  /**
   * Each string is copied one character at a time, with a newline inserted after every 64th
   * character. A 130-character signature therefore shows as lines of 64, 64 and 2 characters, and
   * a string of exactly 128 characters ends with a newline. firma and clavePublica must not be
   * null, because their length() is read.
   */
  public void mostrarFirma(String textoOriginal, String firma, String clavePublica)
  {
    StringBuffer firmaBuffer = new StringBuffer();
    for (int i = 0; i < firma.length(); i++) {
      firmaBuffer.append(firma.charAt(i));
      if ((i + 1) % 64 == 0) {
        firmaBuffer.append("\n");
      }
    }
    
    StringBuffer clavePublicaBuffer = new StringBuffer();
    for (int i = 0; i < clavePublica.length(); i++) {
      clavePublicaBuffer.append(clavePublica.charAt(i));
      if ((i + 1) % 64 == 0) {
        clavePublicaBuffer.append("\n");
      }
    }
    
    this.textoOriginalTA.setText(textoOriginal);
    this.firmaTA.setText(firmaBuffer.toString());
    this.clavePublicaTA.setText(clavePublicaBuffer.toString());
  }

  /**
   * The panel's preferred, minimum, maximum and current size are all fixed to the image's pixel
   * size, so the null-layout parent shows the whole image at the panel's location, drawn at the
   * origin without scaling.
   */
  class ImagePanel extends JPanel
  {
    private static final long serialVersionUID = 1L;
    private Image img;
    
    public ImagePanel(String img) {
      this(new ImageIcon(img).getImage());
    }
    
    public ImagePanel(Image img) {
      this.img = img;
      // Image.getWidth(null) returns -1 while the width is not yet known; an Image taken from an
      // ImageIcon has normally finished loading, so its real size is read here.
      Dimension size = new Dimension(img.getWidth(null), img.getHeight(null));
      setPreferredSize(size);
      setMinimumSize(size);
      setMaximumSize(size);
      setSize(size);
      setLayout(null);
    }
    
    public void paintComponent(Graphics g) {
      g.drawImage(img, 0, 0, null);
    }
  }

  /**
   * Looks the path up as a classpath resource. It returns null and prints a message when the
   * resource is not found, and prints the stack trace and returns null on any exception.
   */
  public ImageIcon loadImageIcon(String path)
  {
    try {
      java.net.URL imgURL = CertificadoJDialog.class.getResource(path);
      if (imgURL != null) {
        return (new ImageIcon(imgURL));
      }
      else {
        System.out.println("Couldn't find file: " + path);
        return null;
      }
    }
    catch (Exception e) {
      System.out.println();
      e.printStackTrace();
      return null;
    }
  }

}
