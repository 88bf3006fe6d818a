package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import model.SofeBo;

/**
 * Ventana y panel de configuracion de SOFE: tipo de keystore (parametros id 1),
 * mostrar la IP en la firma de los PDF (id 3), apariencia de la firma de los
 * PDF (id 7) y su imagen (imagenes id 1).
 */
public class ConfiguracionApplet extends JFrame {

    private static final long serialVersionUID = 1L;

    /** Tipo de keystore: el indice es el valor del parametro 1 */
    private final String[] TIPOS_KEYSTORE = { "P11 (tarjeta o token)", "P12 (archivo PKCS#12)" };

    /** Apariencia de la firma PDF: el indice es el valor del parametro 7 */
    private final String[] APARIENCIAS = { "Nombre y descripción", "Descripción", "Imagen", "Imagen y descripción" };

    SofeBo parametros = new SofeBo();
    VistaImpl vista = new VistaImpl();
    JComboBox cmbKeystore;
    JCheckBox chkMostrarIp;
    JComboBox cmbApariencia;
    JLabel lblImagen;
    JButton btnGuardar;

    public ConfiguracionApplet() {
        // Null layout with fixed bounds; the frame is not resizable, so the 470x250 size must keep
        // holding every bound set in crearPanel.
        getContentPane().setLayout(null);
        setSize(new Dimension(470, 250));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Configuración");
        setResizable(false);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the frame. On a 1920x1080 screen the frame sits at ((1920-470)/2, (1080-250)/2)
        // = (725, 415).
        setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
        getContentPane().add(crearPanel());
    }

    /**
     * Crea el panel con los valores actuales de la configuracion.
     * @return JPanel
     */
    public JPanel crearPanel() {
        JPanel panel = new JPanel(null);
        panel.setBounds(0, 0, 460, 220);
        panel.setBackground(Color.WHITE);

        setEtiqueta(panel, "Tipo de almacén de claves:", 10, 15);
        cmbKeystore = new JComboBox(TIPOS_KEYSTORE);
        cmbKeystore.setBounds(200, 12, 250, 22);
        panel.add(cmbKeystore);

        chkMostrarIp = new JCheckBox("Mostrar la IP en la ubicación de la firma de los PDF");
        chkMostrarIp.setBounds(10, 45, 440, 22);
        chkMostrarIp.setBackground(Color.WHITE);
        panel.add(chkMostrarIp);

        setEtiqueta(panel, "Apariencia de la firma PDF:", 10, 80);
        cmbApariencia = new JComboBox(APARIENCIAS);
        cmbApariencia.setBounds(200, 77, 250, 22);
        panel.add(cmbApariencia);

        setEtiqueta(panel, "Imagen de la firma PDF:", 10, 115);
        lblImagen = setEtiqueta(panel, "", 200, 115);
        JButton btnImagen = new JButton("Examinar...");
        btnImagen.setBounds(200, 140, 120, 25);
        btnImagen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnImagenActionPerformed();
            }
        });
        panel.add(btnImagen);

        btnGuardar = new JButton("Guardar");
        btnGuardar.setBounds(340, 180, 110, 30);
        btnGuardar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                guardar();
            }
        });
        panel.add(btnGuardar);

        cargarValores();
        return panel;
    }

    private JLabel setEtiqueta(JPanel panel, String texto, int x, int y) {
        JLabel etiqueta = new JLabel(texto);
        etiqueta.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
        etiqueta.setBounds(x, y, 250, 18);
        panel.add(etiqueta);
        return etiqueta;
    }

    /**
     * Muestra los valores guardados en la base de datos.
     */
    private void cargarValores() {
        try {
            // The stored value must parse to an index of TIPOS_KEYSTORE (0 or 1). A non-number or
            // out-of-range index throws, and the remaining fields then stay unloaded.
            cmbKeystore.setSelectedIndex(Integer.parseInt(parametros.getConfiguracion(1)));
            // Only the exact string "1" checks the box; null or any other value leaves it
            // unchecked.
            chkMostrarIp.setSelected("1".equals(parametros.getConfiguracion(3)));
            // The stored value must be an index of APARIENCIAS, 0 to 3.
            cmbApariencia.setSelectedIndex(Integer.parseInt(parametros.getConfiguracion(7)));
            lblImagen.setText(parametros.getImagen(1));
        } catch (Exception ex) {
            // One failure is reported once and skips every field after it.
            vista.mostrarMensaje(vista.ERROR_CONFIGURACION, ex, vista.ERROR, null, null);
        }
    }

    /**
     * Guarda los valores seleccionados en la tabla parametros.
     */
    private void guardar() {
        // The combo index is stored as is, so the order of TIPOS_KEYSTORE must stay P11 = 0, P12 =
        // 1 to match this description.
        parametros.setConfiguracion(1, String.valueOf(cmbKeystore.getSelectedIndex()), "TIPO DE KEYSTORE (P11 = 0, P12 = 1)");
        parametros.setConfiguracion(3, chkMostrarIp.isSelected() ? "1" : "0", "MOSTRAR IP (SI = 1, NO = 0)");
        parametros.setConfiguracion(7, String.valueOf(cmbApariencia.getSelectedIndex()), "IMAGEN EN EL CERTIFICADO");
        // Reloading shows what the table now holds rather than what was selected, and reports read
        // errors.
        cargarValores();
    }

    /**
     * Pide la imagen de la firma de los PDF y la guarda en la tabla imagenes.
     */
    private void btnImagenActionPerformed() {
        try {
            ImagenJDialog imagen = new ImagenJDialog();
            // Status 1 means the dialog stored an image. The label is reread from the imagenes
            // table, not taken from the dialog.
            if (imagen.getStatus() == 1) {
                lblImagen.setText(parametros.getImagen(1));
                vista.mostrarMensaje(vista.GUARDAR_IMAGEN, null, vista.INFORMATION, null, null);
            }
        } catch (Exception ex) {
            vista.mostrarMensaje(vista.ERROR_CONFIGURACION, ex, vista.ERROR, null, null);
        }
    }
}
