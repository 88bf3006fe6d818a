/*
 * Asks, in a modal option pane built by the constructor, whether an image should be added to the
 * files that will be signed, and records the answer as a status code. The Examinar button opens a
 * file chooser limited to jpg, jpeg, gif and png and writes the chosen absolute path into a
 * non-editable field. On Yes with a path, that path is passed to ImagenesDao. Because the option
 * pane blocks until the user answers, status and getArchivo hold their final values once the
 * constructor returns.
 */
package view;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import persistencia.ImagenesDao;

public class ImagenJDialog extends javax.swing.JDialog {

	public static final long serialVersionUID = 24362463L;
	private JButton examinarJButton = new JButton();
	/**
	 * The field is not editable, so its text only changes through buscarImagenActionPerformed; an
	 * empty string means no image was chosen.
	 */
	private JTextField RutaTextField = new JTextField(25);
	private JLabel RutaLabel = new JLabel();
	/**
	 * Values set by the constructor: 0 means Yes without an image, 1 means Yes with a stored path,
	 * 2 means No and 3 means Cancel.
	 */
	public int status;

	public ImagenJDialog() throws Exception {

		// The DAO is created before any dialog is shown, so an exception from it propagates out of
		// the constructor, which declares throws Exception.
		ImagenesDao sqlImagen = new ImagenesDao();

		JLabel tituloLabel = new JLabel();
		tituloLabel.setText("Fundación Instituto de Ingeniería");
		tituloLabel.setFont(new java.awt.Font("Arial", Font.BOLD, 12));

		JLabel subtituloLabel = new JLabel();
		subtituloLabel
				.setText("Proveedor de Servicios de Certificación Electrónica");
		subtituloLabel.setFont(new java.awt.Font("Arial", Font.BOLD, 10));

		// Separador

		JLabel espacioLabel = new JLabel();
		espacioLabel.setText(" ");
		espacioLabel.setFont(new java.awt.Font("Arial", Font.BOLD, 6));

		/**
		 * HORIZONTAL SEPARATOR
		 */

		JSeparator jSeparator = new JSeparator();
		jSeparator.setBounds(new Rectangle(10, 58, 330, 150));

		// RUTA DEL ARCHIVO

		RutaLabel.setText("¿Desea agregar una imagen a los archivos que se van a firmar?");
		RutaLabel.setBounds(new Rectangle(15, 10, 300, 15));
		RutaLabel.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));

		RutaTextField.setText("");
		RutaTextField.setBounds(new Rectangle(15, 30, 170, 18));
		RutaTextField.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
		RutaTextField.setEditable(false);

		examinarJButton.setText("Examinar...");
		examinarJButton.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
		examinarJButton.setBounds(new Rectangle(295, 30, 65, 18));
		examinarJButton.setMargin(new Insets(0, 0, 0, 0));
		examinarJButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						buscarImagenActionPerformed();
					}
				});

		// JOptionPane stacks the components of the message array from top to bottom in list order,
		// so this order sets the dialog's layout.
		List<Container> messages = new ArrayList<Container>(3);
		Panel panelSuperior = new Panel(new FlowLayout());

		/**
		 * PANEL MEDIO
		 */

		panelSuperior.add(RutaTextField);
		panelSuperior.add(examinarJButton);
		messages.add(tituloLabel);
		messages.add(subtituloLabel);
		messages.add(espacioLabel);
		messages.add(jSeparator);
		messages.add(RutaLabel);
		messages.add(panelSuperior);

		java.net.URL imgURL = P12JDialog.class.getResource("/images/logo.gif");

		int opcion = JOptionPane.showOptionDialog(null, messages.toArray(),
				"Sistema Online de Firma Electrónica",
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
				new ImageIcon(imgURL), null, null);
		// Closing the pane from its title bar returns CLOSED_OPTION, which matches no case, so
		// status keeps its default of 0.
		switch (opcion) {
		case JOptionPane.YES_OPTION:

			if (RutaTextField.getText().equals("")) {
				status = 0;
				JOptionPane.showMessageDialog(null,
						"Debe seleccionar una imagen para continuar");
			} else {
				status = 1;
				// The first argument 1 and the chosen path go to ImagenesDao only in this branch.
				sqlImagen.setimagenesDao(1, RutaTextField.getText());
			}
			break;
		case JOptionPane.NO_OPTION:
			status = 2;
			JOptionPane.showMessageDialog(null,
					"Debe guardar una imagen para la firma del pdf");
			break;
		case JOptionPane.CANCEL_OPTION:
			status = 3;
			JOptionPane.showMessageDialog(null,
					"Opcion cancelado por el usuario");
			break;
		}
	}

	/**
	 * Método que se encarga de abrir un cuadro de diálogo para buscar imágenes
	 * (jpg, jpeg, gif, png).
	 */
	private void buscarImagenActionPerformed() {
		try {
			JFileChooser fileChooser = new JFileChooser();
			FileNameExtensionFilter filter = new FileNameExtensionFilter(
					"Imagen", "jpg", "jpeg", "gif", "png");
			fileChooser.setFileFilter(filter);
			// Only an approved selection changes the path field; cancelling the chooser leaves any
			// earlier path in place.
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				String selectedLibFile = fileChooser.getSelectedFile()
						.getAbsolutePath();
				File archivo = new File(selectedLibFile);

				// The chosen file is checked a second time with FiltroArchivo, so a file picked
				// with another chooser filter is accepted only if its extension is one of the four
				// image types.
				FiltroArchivo filtro = new FiltroArchivo();
				if (filtro.accept(archivo)) {
					this.RutaTextField.setText(selectedLibFile);
				}
			}
		} catch (IndexOutOfBoundsException ex) {
			System.out
					.println("Advertencia: Error prensente, por usar version superior al 1.6.0_03. No afecta a la aplicacion");
		} catch (NullPointerException ex) {
			System.out
					.println("Advertencia: Error prensente, por usar version superior al 1.6.0_03. No afecta a la aplicacion");
		}
	}

	private static class FiltroArchivo extends FileFilter {
		@Override
		public boolean accept(File aFile) {
			if (aFile.isDirectory())
				return true;
			// The name is lower-cased before the suffix test, so PHOTO.PNG and foto.Jpeg are both
			// accepted; any directory returns true before this point.
			String fileName = aFile.getName().toLowerCase();
			boolean accepted = fileName.endsWith(".jpg")
					|| fileName.endsWith(".gif") || fileName.endsWith(".png")
					|| fileName.endsWith(".jpeg");
			return accepted;
		}

		@Override
		public String getDescription() {
			return "PKCS#11 v2.0 Keystore (.pfx, .p12)";
		}
	}

	/**
	 * Metodo de Obtiene la Ruta del Archivo
	 */
	public String getArchivo() {
		// Returns the absolute path chosen in the file chooser, or an empty string if none was
		// accepted.
		return RutaTextField.getText();
	}

	public int getStatus() {

		return this.status;
	}
}
