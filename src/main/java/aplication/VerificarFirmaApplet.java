package aplication;

import controller.Controlador;

import java.applet.Applet;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateException;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import model.Modelo;
import model.P12;

import netscape.javascript.JSException;

import view.VistaImpl;

/**
 * Esta clase es la encargada del manejo del Componente que verificara la firma
 * electronica.
 * 
 */
public class VerificarFirmaApplet extends Applet {

    /**
     * Identificador de version para la serializacion de la clase.
     */
    public static final long serialVersionUID = 24362464L;

    /**
     * Es el nombre del objeto JText con el cual se identifica la firma ingresada
     * por el usuario.
     */
    private final String CAMPO_FIRMA = "firma_verificar";

    /**
     * Es el nombre del objeto TextArea con el cual se identifica el texto original
     * ingresado por el usuario.
     */
    private final String CAMPO_TEXTO = "texto_original";

    /**
     * Es el nombre del objeto JText con el cual se identifica la clave publica
     * ingresada por el usuario.
     */
    private final String CAMPO_CLAVE_PUBLICA = "clave_publica_verificar";

    /**
     * Es el nombre de la imagen que se cargara al iniciar el programa, boton verificar.
     */
    public final String BOTON_VERIFICAR = "boton_verificar.gif";

    /**
     * Es el nombre de la imagen que será mostrada cuando el usuario presione
     * el boton verificar.
     */
    public final String BOTON_VERIFICAR_PRESIONADO = "boton_verificar_blk.gif";

    /**
     * Set in init and used by the click handler after that.
     */
    VistaImpl vista;

    /**
     * Replaced on every click, so no model state carries from one verification to the next.
     */
    Modelo modelo;

    Controlador controlador;


    /**
     * Se encarga de realizar la inicialización de los componentes del applet,
     * creando el boton de verificacion.
     */
    public void init() {

        // The view must exist before anything else, because both the null-button check and the
        // click handler report through it.
        vista = new VistaImpl();

        /**
         * Se crea el botón que se cargará cuando se muestre la aplicación
         */
        JButton botonVerificar =
            vista.crearBoton(getSize(), BOTON_VERIFICAR, BOTON_VERIFICAR_PRESIONADO);
        // A null button means the image could not be loaded. The applet then stops with an error
        // message and has no button to click.
        if (botonVerificar == null) {
            vista.mostrarMensaje("No se encuentra la imagen del Botón de Firma.\n" +
                                "La aplicación de Firma Electrónica no pudo ser inicializada.\n" +
                                "Por favor revise el JAR de la aplicación.", null,
                                vista.ERROR, this, "03:01");
            return;
        }
        /**
         * Se adiciona el objeto actionListener al boton para ejecutar la verificacion
         */
        botonVerificar.addActionListener(new ActionListener() {


                    // Runs on every press, and each press repeats the whole verification from the
                    // current field values.
                    public void actionPerformed(ActionEvent e) {

                        verificarFirma_actionPerformed();

                    }

                });


        /**
         * Se establece el valor vacio como parametro del layout
         */
        setLayout(null);
        // With a null layout the button keeps the bounds crearBoton gave it from getSize().
        add(botonVerificar);

    }

    /**
     *  Es gatillado al presionar el botón VERIFICAR en la aplicación.
     */

    private void verificarFirma_actionPerformed() {
        // Every failure in the block, including runtime ones, is caught below and shown as a
        // warning. Nothing escapes to the event thread.
        try {
            /*
            * Se captura la información de los campos correspondientes a la firma, clave
            * pública y texto original las cuales fueron ingresados por el usuario.
            */
            String campoTextoOriginal =
                vista.obtenerCampo(CAMPO_TEXTO, this);
            // The field names in the constants must match the names of the fields on the host
            // page, or the values cannot be read.
            String campoFirma = vista.obtenerCampo(CAMPO_FIRMA, this);
            String campoFirmaPublica =
                vista.obtenerCampo(CAMPO_CLAVE_PUBLICA, this);


            System.out.println("campoTextoOriginal = " + campoTextoOriginal);
            System.out.println("campoFirma = " + campoFirma);
            System.out.println("campoFirmaPublica = " + campoFirmaPublica);


            /*
            * Se crea el modelo P12 para luego enviarlo al controlador y crear el acoplamiento.
            */
            modelo = new P12();
            // A new controller is bound to the new model on every click. mostrarCertificado and
            // mostrarFirma below use this same controller.
            controlador = new Controlador(modelo);


            /*
            * Se llama al metodo verificarFirmaElectronica de la clase controlador, el cual
            * fue creado previamente con el objeto Modelo creado y la clave pública, el texto
            * original y la firma ingresados por el usuario.
            */
            boolean verificacion =
                controlador.verificarFirmaElectronica(campoTextoOriginal, campoFirmaPublica,
                                                      campoFirma);


            /**
             * Si el resultado de la verificacion fue exitosa se sigue con la ejecuccion
             * normal del programa, pero si resulta no exitoso se informa al usuario.
             */
            if (verificacion) {


                // The switch relies on this order: index 0 is Aceptar, 1 is Ver Certificado, 2 is
                // Detalle Firma. Reordering the array changes which action runs.
                Object[] options =
                { "Aceptar", "Ver Certificado", "Detalle Firma" };


                // showOptionDialog returns the index of the chosen option, or -1 when the dialog
                // is closed without a choice. Both -1 and 0 fall to default and do nothing.
                int opcion =
                    JOptionPane.showOptionDialog(null, "El proceso de la verificación de la Firma ha sido exitosa, \n Se continua la ejecución normal del programa.",
                                                 "Mensaje del Sistema",
                                                 JOptionPane.DEFAULT_OPTION,
                                                 JOptionPane.INFORMATION_MESSAGE,
                                                 null, options, options[0]);

                System.out.println("Opcion = " + opcion);

                switch (opcion) {

                case 1:

                    controlador.mostrarCertificado();
                    break;

                case 2:
                    controlador.mostrarFirma(campoTextoOriginal, campoFirma,
                                            campoFirmaPublica);
                    break;

                    
                default:
                    break;
                }


            } else {


                // A false result gives the same warning as an exception, but without a cause or
                // exception name.
                vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa", null, vista.WARNING, this, null);

            }


            /*
            * Se realiza la captura de las diferentes excepciones correspondientes al método
            * verificarFirmaElectronica de la clase controlador con el fin de informarle al
            * usuario cualquier falla en el sistema.
            */
        } catch (CertificateException ex) {
            // Each specific catch must stay above the final Exception catch, because Java rejects
            // a subclass catch placed after its superclass. Only the text after "*" differs
            // between them.
            vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
                             "\n* CertificateException",
                             ex, vista.WARNING, this, null);

        } catch (IOException ex) {
            vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
                             "\n* IOException",
                             ex, vista.WARNING, this, null);
        } catch (ClassNotFoundException ex) {
            vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
                             "\n* ClassNotFoundException",
                             ex, vista.WARNING, this, null);
        } catch (InvalidKeyException ex) {
            vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
                             "\n* InvalidKeyException",
                             ex, vista.WARNING, this, null);
        } catch (NoSuchAlgorithmException ex) {
            vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
                             "\n* NoSuchAlgorithmException",
                             ex, vista.WARNING, this, null);
        } catch (SignatureException ex) {
            vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
                             "\n* SignatureException",
                             ex, vista.WARNING, this, null);
        } catch (SecurityException ex) {
            vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
                             "\n* SecurityException",
                             ex, vista.WARNING, this, null);
        } catch (JSException ex) {
            vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
                             "\n* JSException",
                             ex, vista.WARNING, this, null);
        } catch (IllegalArgumentException ex) {
            
            vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
                             "\n* IllegalArgumentException",
                             ex, vista.WARNING, this, null);
            
        } catch (Exception ex) {
            
            // Catches anything not listed above, including other runtime exceptions thrown by the
            // view or the controller.
            vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
             "\n* Exception",
             ex, vista.WARNING, this, null);
        }
    }
}
