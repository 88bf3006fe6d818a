package aplication;

import exception.SistemaOperativoNoSoportadoException;

import java.applet.Applet;

import javax.swing.JPanel;

import persistencia.CrearTablasDao;

import view.ConfiguracionApplet;
import view.VistaImpl;

/**
 * Esta clase se encarga de realizar la inicializacion del applet
 * de configuracion de los certificados
 */

public class Configuracion extends Applet {

    /**
     * Se encarga de crear el panel de configuracion y de agregarlo al applet,
     * de igual manera este metodo se encarga de crear
     * las tablas en caso de que estas no existan
     */
    public void init() {
        System.out.println("Comienzo del Metodo Init");


        VistaImpl vista = null;


        try {

            // The view is created first so the catch block below can report failures from table
            // creation or panel building.
            vista = new VistaImpl();


            /**
             * Se procede a crear las tablas en caso de que no existan,
             * si ya existen las tablas no se crea nada
             */
            CrearTablasDao sqlcrear = new CrearTablasDao();
            sqlcrear.crearTablasDao();

            ConfiguracionApplet configuracionApplet = new ConfiguracionApplet();
            JPanel pnlConfiguracion = configuracionApplet.crearPanel();
            // With a null layout the panel is placed only by the bounds it already carries.
            setLayout(null);
            add(pnlConfiguracion);


        } catch (Exception ex) {


            // Every exception in init ends here as a warning, and the applet stays up without the
            // configuration panel.
            vista.mostrarMensaje("Ocurrió un problema en el módulo de configuración", ex,
                    vista.WARNING, this, null);

        }

        System.out.println("Fin del Metodo Init");
    }





/**
 * Este metodo main crea las tablas necesarias y muestra la ventana
 * de configuracion.
 *            
 * @throws SistemaOperativoNoSoportadoException Si el Sistema Operativo no es soportado
 */

    public static void main(String[] args) throws SistemaOperativoNoSoportadoException {


        /**
         * Se procede a crear las tablas en caso de que no existan,
         * si ya existen las tablas no se crea nada
         */
        CrearTablasDao sqlcrear = new CrearTablasDao();
        // Same order as init: tables first, then the configuration window.
        sqlcrear.crearTablasDao();

        ConfiguracionApplet configuracionApplet = new ConfiguracionApplet();
        configuracionApplet.setVisible(true);


    }

}
