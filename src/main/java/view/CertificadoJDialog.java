/*
 * Shows the details of one X.509 certificate in a fixed 465 by 360 window centred on screen. The
 * constructor builds the frame, then the separators and the Aceptar button, then the static
 * captions and logo, and finally mostrarCertificado. That method reads subject fields through the
 * Certificado bean and dates directly from the certificate, placing each value label beside its
 * caption. The status text comes from checkValidity against the current clock. A Verificar button
 * asks for confirmation and on yes rewrites the single shared status label.
 */
package view;

import beans.Certificado;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class CertificadoJDialog extends JFrame {
	
	private static final long serialVersionUID = 1L;
	public String ventanaOrigen;
	
	JLabel nombreComunCertificado = new JLabel();
	JLabel organizacionCertificado = new JLabel();
	JLabel unidadOrganizativaCertificado = new JLabel();
        JLabel emitidoCertificado = new JLabel();
        JLabel expiraCertificado = new JLabel();
        JLabel numeroSerialCertificado = new JLabel();
	JLabel correoElectronicoCertificado = new JLabel();
	/**
	 * This is the only field label reused. setStatusCertificado updates this one component, so
	 * repeated calls do not stack new labels.
	 */
	JLabel statusCertificadoJLabel = new JLabel();

	

	/**
	 * Captions are added before values, and mostrarCertificado positions each value to the right
	 * of its caption's fixed coordinates.
	 */
	public CertificadoJDialog(X509Certificate certificadoX509) {

		cargarInterfaz();
		mostrarBotones();
		mostrarCentro();
		mostrarCertificado(certificadoX509);

	}

	public void cargarInterfaz() {

		getContentPane().setLayout(null);
		setSize(new Dimension(465, 360));
		setTitle("Certificado");
		setResizable(false);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = getSize();
		int centerPosX = (screenSize.width - dialogSize.width) / 2;
		int centerPosY = (screenSize.height - dialogSize.height) / 2;
		setLocation(centerPosX, centerPosY);

	}

	public void mostrarBotones() {

		// The separators divide the header, the description paragraph, the subject block and the
		// validity block.
		setLineaSeparacion(10, 5, 440, 25);
		setLineaSeparacion(10, 110, 440, 25);
	    setLineaSeparacion(10, 220, 440, 25);
            setLineaSeparacion(10, 290, 440, 25);
            setLineaSeparacion(10, 440, 440, 25);

		JButton mAnteriorButton = new JButton();
		mAnteriorButton.setText("Aceptar");
		mAnteriorButton.setBounds(new Rectangle(180, 300, 80, 23));
		mAnteriorButton.setFont(new Font("Arial", Font.PLAIN, 10));
		mAnteriorButton.addActionListener(new java.awt.event.ActionListener() {

		    @Override
			public void actionPerformed(ActionEvent e) {
				// Accepting only hides the window; it does not dispose of it.
				cerrarVentana();
			}
		});
		getContentPane().add(mAnteriorButton, null);
                
	    JButton verificarButton = new JButton();
		verificarButton.setText("Verificar");
		verificarButton.setBounds(new Rectangle(230, 366, 80, 20));
		verificarButton.setFont(new Font("Arial", Font.PLAIN, 10));
		verificarButton.addActionListener(new java.awt.event.ActionListener() {

		    @Override
			public void actionPerformed(ActionEvent e) {
                                
                                String MENSAJES = "¿Desea conectarse al OCSP en http://ocsp-servicio.example:2560/?";
                                // A null parent centres the dialog on screen. Only YES_OPTION
                                // changes anything, so No or closing the dialog leaves the status
                                // as computed.
                                int seleccion = JOptionPane.showConfirmDialog(null, MENSAJES, "Mensaje de Advertencia", JOptionPane.YES_NO_OPTION);
                                if (seleccion==JOptionPane.YES_OPTION){
                                    // On yes, the shared status label is given the text and blue
                                    // colour at the 160, 370 bounds.
                                    setStatusCertificado("Valido", Font.PLAIN, 13, 160, 370, 420, 15, Color.BLUE);                       
                                }
			}
		});
                
	}

	
	private void cerrarVentana() {
		setVisible(false);
	}

	public void mostrarCentro() {

		ImagePanel panelLogo = new CertificadoJDialog.ImagePanel(loadImageIcon("/images/certificado.jpg").getImage());
		panelLogo.setLocation(new Point(10, 10));
		getContentPane().add(panelLogo, null);

		setEtiqueta("Informacion del Certificado", Font.BOLD, 17, 70, 30, 400, 25, Color.BLACK);
		setEtiqueta("Un Certificado Electronico es un documento digital mediante el cual un  ", Font.PLAIN , 13, 10, 60, 420, 15,
				Color.BLACK);
		setEtiqueta("tercero confiable (una autoridad de certificación) garantiza la vinculación", Font.PLAIN , 13, 10, 75, 420, 15,
				Color.BLACK);
		setEtiqueta("entre la identidad de un sujeto o entidad y su clave pública.", Font.PLAIN , 13, 10, 90, 420, 15,
				Color.BLACK);
		setEtiqueta("Enviado a:", Font.BOLD, 13, 10, 130, 420, 15, Color.BLACK);
		setEtiqueta("Organizacion:", Font.BOLD, 13, 10, 150, 420, 15, Color.BLACK);
		setEtiqueta("Unidad Organizativa:", Font.BOLD, 13, 10, 170, 420, 15, Color.BLACK);
		setEtiqueta("Correo Electronico:", Font.BOLD, 13, 10, 190, 420, 15, Color.BLACK);
		setEtiqueta("Valido desde", Font.BOLD, 13, 10, 240, 420, 15, Color.BLACK);
		setEtiqueta("hasta", Font.BOLD, 13, 150, 240, 420, 15, Color.BLACK);
		setEtiqueta("El Certificado se encuentra: ", Font.BOLD, 13, 10, 260, 420, 15, Color.BLACK);
		
	}

	private void setEtiqueta(String texto, int negrita, int tam, int x, int y, int width, int height, Color color) {

		JLabel etiquetaJLabel = new JLabel();
		etiquetaJLabel.setText(texto);
		etiquetaJLabel.setFont(new Font("Arial", negrita, tam));
		etiquetaJLabel.setForeground(color);
		etiquetaJLabel.setBounds(new Rectangle(x, y, width, height));
		getContentPane().add(etiquetaJLabel, null);

	}

	private void setStatusCertificado(String texto, int negrita, int tam, int x, int y, int width, int height, Color color) {

		statusCertificadoJLabel.setText(texto);
		statusCertificadoJLabel.setFont(new Font("Arial", negrita, tam));
		statusCertificadoJLabel.setForeground(color);
		statusCertificadoJLabel.setBounds(new Rectangle(x, y, width, height));
		// Container.add first removes a component from its current parent, so adding the same
		// label again moves it instead of duplicating it.
		getContentPane().add(statusCertificadoJLabel, null);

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
			// The image comes from an ImageIcon, which has finished loading, so these dimensions
			// are the real ones rather than -1.
			Dimension size = new Dimension(img.getWidth(null), img.getHeight(null));
			setPreferredSize(size);
			setMinimumSize(size);
			setMaximumSize(size);
			setSize(size);
			setLayout(null);
		}

		        @Override
			public void paintComponent(Graphics g) {
			g.drawImage(img, 0, 0, null);
		}

	}

	public ImageIcon loadImageIcon(String path) {
		try {
			// The resource path is resolved from the classpath root. A missing resource prints a
			// message and returns null, and any exception prints its stack trace and also returns
			// null.
			java.net.URL imgURL = CertificadoJDialog.class.getResource(path);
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


	public void mostrarCertificado(X509Certificate certificadoX509) {
            
            // The bean supplies the subject strings. Values sit at x 110 after the short captions
            // and x 160 after the longer "Unidad Organizativa:" and "Correo Electronico:"
            // captions, so they line up with their captions.
            Certificado certificado = new Certificado(certificadoX509);
            
            setEtiqueta(certificado.getNombreComun(), Font.PLAIN, 13, 110, 130, 420, 15, Color.BLACK);
            setEtiqueta(certificado.getOrganizacion(), Font.PLAIN, 13, 110, 150, 420, 15,	Color.BLACK);
            setEtiqueta(certificado.getUnidadOrganizativa(), Font.PLAIN, 13, 160, 170, 420, 15,	Color.BLACK);
            setEtiqueta(certificado.getCorreoElectronico(), Font.PLAIN, 13, 160, 190, 420, 15, Color.BLACK);
		
            // NotBefore and NotAfter bound the validity period and are shown beside the "Valido
            // desde" and "hasta" captions at x 105 and 195.
            Date fechaEmision = certificadoX509.getNotBefore();
            Date fechaExpiracion = certificadoX509.getNotAfter();
            
            // Spanish with the VE country code gives the day-first short date form used for both
            // dates.
            Locale loc = new Locale("es", "VE");
            
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, loc);
            setEtiqueta(df.format(fechaEmision), Font.PLAIN, 13, 105, 240, 420, 15, Color.BLACK);
            setEtiqueta(df.format(fechaExpiracion), Font.PLAIN, 13, 195, 240, 420, 15, Color.BLACK);
                
            // The status defaults to a blue "Vigente" and is replaced only if checkValidity
            // throws.
            String validezCertificado = "Vigente";
            Color colorValidez = Color.BLUE;
            
            try
            {
                // checkValidity compares the current time against both bounds. It throws the
                // expired exception after NotAfter and the not-yet-valid exception before
                // NotBefore; each case switches to red text.
                certificadoX509.checkValidity();
            }
            catch(java.security.cert.CertificateExpiredException ex)
            {
                validezCertificado = "Expirado";
                colorValidez = Color.RED;
            }
            catch(java.security.cert.CertificateNotYetValidException ex)
            {
                validezCertificado = "Aun no valido";
                colorValidez = Color.RED;
            }


            // The status lands at x 195 on the same row as the "El Certificado se encuentra:"
            // caption, in the colour chosen above.
            setEtiqueta(validezCertificado, Font.PLAIN, 13, 195, 260, 420, 15, colorValidez);
            


	}

}
