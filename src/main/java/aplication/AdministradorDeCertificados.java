package aplication;

import exception.SistemaOperativoNoSoportadoException;

import persistencia.CrearTablasDao;

import view.ImportarCertificados;

/**
 * Esta clase contiene el metodo main para la ejecucion del JAR Ejecutable que se
 * encargara de realizar el Importar de los Certificados, creando las tablas 
 * necesarias para el manejo de los certificados
 */

public class AdministradorDeCertificados {

    /**
     * Este metodo main es el principal para controlar la ejecucion del JAR Ejecutable
     * que se encarga de realizar el Importar de los certificados.
     *            
     * @throws SistemaOperativoNoSoportadoException Si el Sistema Operativo no es soportado
     */
    public static void main(String[] args) throws SistemaOperativoNoSoportadoException {


        /**
         * Se procede a crear las tablas en caso de que no existan,
         * si ya existen las tablas no se crea nada
         */
        CrearTablasDao sqlcrear = new CrearTablasDao();
        // Tables are created before any window opens, so the import screen can assume they exist.
        // An exception here propagates out of main and the window is never shown.
        sqlcrear.crearTablasDao();

        // The window is only built after table creation returns normally.
        ImportarCertificados impCert = new ImportarCertificados();
        impCert.setVisible(true);

    }

}
