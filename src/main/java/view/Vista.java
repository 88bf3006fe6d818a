package view;

import beans.ClavePublicaFirma;

import exception.CamposVaciosException;

import java.applet.Applet;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Clase abstracta Base de las vistas de la aplicación de firma: define los
 * mensajes al usuario y el acceso a los campos del formulario del navegador
 *
 * @see Applet
 */
public abstract class Vista {

    //-----------------
    // Atributos
    //-----------------
    /**
     * Constante: Mensaje a mostrar cuando no se encuentra el botón firmar
     */
    public final String ERROR_BOTON_FIRMA = "No se encuentra la imagen del Botón de Firma.\n"
            + "La aplicación de Firma Electrónica no pudo ser inicializada.\n"
            + "Por favor revise el JAR de la aplicación.";

     /**
      * Codes here follow a two-part "NN:NN" pattern and pair with the message constant just above
      * by name.
      */
     public final String COD_ERROR_BOTON_FIRMA = "03:01"; 

    /**
     * Constante: Mensaje a mostrar cuando no se eligen datos a firmar
     */
    public final String ERROR_CANTIDAD_VACIA = "Usted no ha seleccionado ningun dato a firmar";
    public final String COD_ERROR_CANTIDAD_VACIA ="02:13";

    /**
     * Constante: Mensaje a mostrar cuando la tarjeta no se encuentra
     */
    public final String ERROR_TARJETA_NO_PRESENTE = "La tarjeta no se encuentra en el lector. \n Introduzca la tarjeta e inicie el proceso de firma de nuevo";
    public final String COD_ERROR_TARJETA_NO_PRESENTE = "02:07";

    /**
     * Constante: Mensaje a mostrar cuando ocurre un error general en la
     * aplicación
     */
    public final String ERROR_GENERAL_APLICACION = "Se produjo un error en la aplicación.\n"
            + "Por favor contacte al administrador del sistema y reporte la excepción:\n";

    /**
     * Constante: Mensaje a mostrar cuando el PIN es incorrecto
     */
    public final String ERROR_PIN_TARJETA = "El Pin del dispositivo es incorrecto, por favor intente de nuevo";
    public final String COD_ERROR_PIN_TARJETA = "02:16";

    /**
     * Constante: Mensaje a mostrar cuando el certificado esta Expirado
     */
    public final String ERROR_CERTIFICADO_EXPIRADO = "El certificado se encuentra expirado.\n"
            + "No se puede proceder a generar la Firma Electrónica";
    public final String COD_ERROR_CERTIFICADO_EXPIRADO = "02:05";

    /**
     * Constante: Mensaje a mostrar cuando el certificado esta revocado
     */
    public final String ERROR_CERTIFICADO_REVOCADO = "El certificado se encuentra revocado.\n"
            + "No se puede proceder a generar la Firma Electrónica";
    public final String COD_ERROR_CERTIFICADO_REVOCADO = "02:04";

    /**
     * Constante: Mensaje a mostrar cuando el certificado esta revocado
     */
    public final String ERROR_CERTIFICADO_DESCONOCIDO = "El certificado se encuentra revocado.\n"
            + "No se puede proceder a generar la Firma Electrónica";
    public final String COD_ERROR_CERTIFICADO_DESCONOCIDO = "02:22";

    /**
     * Constante: Mensaje a mostrar cuando el certificado esta por expirar
     */
    public final String ALERTA_CERTIFICADO_A_EXPIRAR = "El certificado esta próximo a expirar.\n"
            + " * Comuniquese con su proveedor de Certificados Digitales lo antes posible.";

    /**
     * Constante: Mensaje a mostrar cuando el usuario no corresponde a la firma
     * con respecto al serial del certificado
     */
    public final String ERROR_SERIAL_NO_CORRESPONDE = "Ud no es la persona autorizada para Firmar con este nombre. \n"
            + " *Revise que el certificado electrónico que se encuentra en el \n "
            + " dispositivo conectado corresponda con el usuario seleccionado.";
    public final String COD_ERROR_SERIAL_NO_CORRESPONDE = "02:06";

    /**
     * Constante: Mensaje a mostrar cuando el usuario no corresponde a la firma
     * con respecto a la clave pública
     */
    public final String ERROR_CLAVE_PUBLICA_NO_CORRESPONDE = "Ud no es la persona autorizada para Firmar con este nombre. \n"
            + " *Revise que el certificado electrónico que se encuentra en el \n "
            + " dispositivo conectado corresponda con el usuario seleccionado.";
    /**
     * Same code "02:06" as COD_ERROR_SERIAL_NO_CORRESPONDE, so the code alone cannot tell a serial
     * mismatch from a public key mismatch.
     */
    public final String COD_ERROR_CLAVE_PUBLICA_NO_CORRESPONDE = "02:06";

    /**
     * Constante: Mensaje a mostrar cuando se genera la firma satisfactoriamente
     */
    public final String GENERACION_EXITOSA = "La generación de la Firma ha sido exitosa";
    /**
     * Unlike the error codes, this success code is the literal "true", not the "NN:NN" pattern.
     */
    public final String COD_GENERACION_EXITOSA = "true";

    /**
     * Constante: Mensaje a mostrar cuando se verifica la firma satisfactoriamente
     */
    public final String VERIFICACION_EXITOSA = "El proceso de la verificación de la Firma ha sido exitosa, \n "
            + "Se continua la ejecución normal del programa.";

    /**
     * Constante: Mensaje a mostrar cuando se importa el certificado satisfactoriamente
     */
    public final String IMPORTACION_EXITOSA = "El proceso de importación del certificado ha sido exitosa, \n "
            + "Se continua la ejecución normal del programa.";

    /**
     * Constante: Mensaje que indica presionar de nuevo el botón Firmar
     */
    public final String PRESIONE_FIRMAR = "Presione el botón Firmar Nuevamente para iniciar el proceso de Firma.";
    
    /**
     * Constante: Mensaje a mostrar cuando NO se verifica la firma satisfactoriamente
     */
    public final String VERIFICACION_NO_EXITOSA = "La verificación de la Firma NO ha sido exitosa";

     /**
     * Constante: Mensaje a mostrar cuando NO se verifica la cadena de confianza satisfactoriamente
     */
    public final String VERIFICACION_DE_CADENA_NO_EXITOSA = "La verificación de la cadena de confianza NO ha sido exitosa";


    /**
     * Constante: Mensaje a mostrar cuando el acceso a la aplicación ha sido
     * denegado
     */
    public final String ACCESO_DENEGADO = "El acceso a la aplicación ha sido denegado, posibles razones:\n  "
            + " * El Jar de la aplicación no se encuentra firmado.\n  "
            + " * No hizo click en el botón \"Ejecutar\" en la advertencia de seguridad.";

    public final String COD_ACCESO_DENEGADO = "03:08";

    /**
     * Constante: Mensaje a mostrar cuando el correo no coincide con el certificado
     */
    public final String ERROR_CORREO_ELECTRONICO = "El correo electrónico del usuario no coincide con el correo del certificado.";
    public final String COD_ERROR_CORREO_ELECTRONICO = "02:08";

    /**
     * Constante: Mensaje a mostrar cuando no existe una conexión a internet
     */
    public final String ERROR_SIN_INTERNET = "Se produjo un error en la Generación de Firma, la posible razón es \n"
            + " que la computadora no tenga el Servicio de Internet activo. \n";
    public final String COD_ERROR_SIN_INTERNET = "02:09";

    /**
     * Constante: Mensaje a mostrar cuando no existe ninguna conexion al servidor
     */
    public final String ERROR_SIN_CONEXION_SFTP = "No existe ninguna ruta hasta el servidor.";

    /**
     * Constante: Mensaje a mostrar cuando no ha sido posible autenticar al usuario con el servidor
     */
    public final String ERROR_FALLO_AUTEN_SFTP = "No se puedo autenticar con el servidor.";

    /**
     * Constante: Mensaje a mostrar cuando no existe el archivo
     */
    public final String ERROR_ARCHIVO_NO_EXISTE = "No existe el archivo.";
  
     /**
     * Constante: Mensaje a mostrar cuando no existe la imagen de la firma
     */
    public final String ERROR_IMAGEN_NO_EXISTE = "No existe la imagen de la firma.";

     /**
     * Constante: Mensaje a mostrar cuando el campo razón aparece duplicado en el documento
     */
    public final String ERROR_RAZON_DUPLICADA = "El campo razón ya existe en el documento.";


    /**
     * Constante: Mensaje a mostrar cuando el nro de página es inválido o no existe en el documento
     */
    public final String ERROR_PAGINA_INVALIDA = "Es inválido el número de página.";

    /**
     * Constante: Mensaje a mostrar cuando no se encuentra el token
     */
    public final String ERROR_DISPOSITIVO_NO_ENCONTRADO = "No se encontró ningún dispositivo conectado. \n"
            + "Por favor verifique e intente generar la Firma de nuevo.  \n";
    
            public final String COD_ERROR_DISPOSITIVO_NO_ENCONTRADO = "02:01";
    /**
     * Constante: Mensaje a mostrar cuando los campos del formulario estan vacios
     */
    public final String ERROR_CAMPOS_VACIOS = "Se produjo un error debido a que existen campos vacios en el formulario";

    
    public final String COD_ERROR_CAMPOS_VACIOS ="01:10";
    
    /**
     * Constante: Mensaje a mostrar cuando los datos a firmar vs cantidad de verificaciones no corresponden o no son iguales  
     */
    public final String ERROR_DATOS_NO_CORRESPONDEN = "Se produjo un error debido a que la cantidad de documentos a verificar  \n"
    + " y la cantidad de documentos a firmar no corresponde o no son iguales ";

    
    public final String COD_ERROR_DATOS_NO_CORRESPONDEN ="02:12";
    
    /**
     * Constante: Mensaje a mostrar cuando hay un error en la escritura de datos  
     */
    public final String ERROR_ESCRITURA_DATOS = "Se produjo un error en la escritura de datos, falta el siguiente campo: \n";

    public final String COD_ERROR_ESCRITURA_DATOS ="02:10";
    
    /**
     * Constante: Mensaje a mostrar cuando el PIN esta bloqueado
     */
    public final String ERROR_PIN_BLOQUEADO = "Pin Bloqueado, \n"
                                             +"Por favor comuníquese con su Administrador de Sistema \n";

    public final String COD_ERROR_PIN_BLOQUEADO = "02:17";
    
    /**
     * Constante: Mensaje a mostrar cuando se ha extraido el dispositivo
     */
    public final String ERROR_TARJETA_EXTRAIDA = "Se ha extraído el dispositivo que contiene su Certificado Electrónico, \n"
                                             +"Se ha interrumpido el proceso de Firma Electrónica\n";    

    public final String COD_ERROR_TARJETA_EXTRAIDA = "02:14";
    
    /**
     * Constante: Mensaje a mostrar cuando no se encuentra la libreria del dispositivo
     */
    public final String ERROR_DRIVER_DESCONOCIDO = "No se encontró la libreria del dispositivo conectado. \n"
                                             +"Por favor ubique la libreria asociados al mismo\n";    

      public final String COD_ERROR_DRIVER_DESCONOCIDO ="02:15";

    /**
     * No COD_ companion is defined for this message, so callers only have the text.
     */
    public final String ERROR_CLAVE ="La clave del archivo PKCS#12 es incorrecta. \n"
            + "Por favor intente de nuevo.\n";

    public final String CERTIFICADO_REVOCADO="El Certificado se encuentra revocado.\n";

    public final String PKCS12_NO_EXISTE = "El archivo PKCS#12 no existe. \n"
            + "Por favor intente de nuevo\n";
    public final String ERROR_TERMINAL_NO_ENCONTRADO = "No se encontró ningún dispositivo conectado. \n"
            + "Por favor conecte la lectora o el token\n";

    public final String ERROR_SISTEMA_OPERATIVO_NO_SOPORTADO = "Sistema operativo no soportado. \n";

    public final String COD_SISTEMA_OPERATIVO_NO_SOPORTADO = "02:19";

    public final String GUARDAR_LIBRERIA="La libreria fue guardada corretamente. \n"
            + " Presione el botón de firma nuevamente.";

    public final String COD_GUARDAR_LIBRERIA="02:20";

    public final String GUARDAR_IMAGEN="La imagen fue guardada corretamente. \n"
            + " Presione el botón de firma nuevamente.";
    
    public final String COD_GUARDAR_IMAGEN="02:21";
    
    public final String ERROR_CANCELAR = "Pin incorrecto o Proceso de Firma cancelado por el usuario.";
            
    public final String ERROR_FALTAN_DATOS = "Faltan Datos por Firmar, por favor agregue los datos faltantes.";

    
    /**
     * Constante: Mostrar imagen de error
     */
    public final int ICONO_ERROR = 0;
    /**
     * Constante: Mostrar imagen de exito
     */
    public final int ICONO_EXITO = 1;
    /**
     * Constante: Mostrar imagen de advertencia
     */
    public final int ICONO_ADVERTENCIA = 2;

    /**
     * Constante: Tipo de mensaje de error (JOptionPane.ERROR_MESSAGE)
     */
    public final int ERROR = JOptionPane.ERROR_MESSAGE;
    /**
     * Constante: Tipo de mensaje de informacion (JOptionPane.INFORMATION_MESSAGE)
     */
    public final int INFORMATION = JOptionPane.INFORMATION_MESSAGE;
    /**
     * Constante: Tipo de mensaje de advertencia (JOptionPane.WARNING_MESSAGE)
     */
    public final int WARNING = JOptionPane.WARNING_MESSAGE;
    
    public final String ERROR_CONFIGURACION= "Ocurrió un problema en el módulo de configuración" ;
    
    //-----------------
    // Métodos
    //-----------------
    /**
     * Método utilizado para crear un botón
     *
     * @return JButton
     */
    abstract JButton crearBoton(Dimension tamanio, String texto, String nombre);

    /**
     * Método utilizado para obtener el icono de un botón
     *
     * @param nombreImagen nombre del ícono a obtener
     * @return ImageIcon, o null si no se encuentra la imagen
     */
    ImageIcon crearImageIcon(String nombreImagen) {
        // The leading slash makes getResource resolve from the classpath root rather than from
        // this class's package, so images must sit under /images in the JAR.
        String path = "/images/" + nombreImagen;
        Class clase = this.getClass();
        URL url = clase.getResource(path);
        // A missing image yields null instead of an exception, so every caller must check for null
        // before using the icon.
        if (url == null) {
            return null;
        }
        ImageIcon imageIcon = new ImageIcon(url, "");
        return imageIcon;
    }

    /**
     * Método utilizado para reflejar mensajes de error
     *
     * @param mensaje mensaje a mostrar
     * @param ex excepción a mostrar
     */
    public void mostrarMensaje(String mensaje, Exception ex, int tipoMensaje,Applet applet, String MensajeEscritura) {
        // With an exception only the stack trace is logged, not the message, so the console shows
        // one or the other, never both.
        if (ex != null) {
            ex.printStackTrace();
        } else {
            System.out.println(mensaje);
        }
        // A null parent centres the dialog on the screen, and showMessageDialog is modal, so the
        // calling thread waits until the user closes it. tipoMensaje takes the JOptionPane types
        // (ERROR, INFORMATION, WARNING); ICONO_* use the same numbers 0, 1 and 2.
        JOptionPane.showMessageDialog(null, mensaje, "Mensaje del Sistema", tipoMensaje);
    }
    
    /**
     * Same output as mostrarMensaje without the Applet and extra text parameters.
     */
    public void mostrarMensajesinescritura(String mensaje, Exception ex, int tipoMensaje) {
        if (ex != null) {
            ex.printStackTrace();
        } else {
            System.out.println(mensaje);
        }
        JOptionPane.showMessageDialog(null, mensaje, "Mensaje del Sistema", tipoMensaje);
    
    }    
   
    /**
     * Only the dialog is shown; nothing is written to the console.
     */
    public void mostrarMensajesinescritura(String mensaje, int tipoMensaje) {
        JOptionPane.showMessageDialog(null, mensaje, "Mensaje del Sistema", tipoMensaje);
    }
    //---------------------------
    // Metodos para colocar datos
    //----------------------------
    /**
     * Método utilizado para obtener la ventana del navegador
     *
     *
     * @return JSObject
     */
    private JSObject obtenerVentanaNavegador(Applet applet) {
        // Needs the applet to be running inside a page with JavaScript access; the whole form read
        // and write path depends on this window object.
        return JSObject.getWindow(applet);
    }

    /**
     * Método utilizado obtener el formulario principal del navegador
     *
     * @param ventanaNavegador ventana del navegador para generar los
     * documentos, usualmente se obtiene mediante el método
     * <b>obtenerVentanaNavegador(Applet applet)</b>
     *
     * @return JSObject
     */
    private JSObject obtenerFormularioNavegador(JSObject ventanaNavegador) {
        // Always the first form of the page; writes never fall back to a second form, unlike reads
        // in obtenerCampoFormulario.
        return (JSObject) ventanaNavegador.eval("document.forms[0]");
    }

    /**
     * Método utilizado para obtener el valor de un campo del formulario de la
     * página del navegador; si el campo no está en el primer formulario se
     * busca en el segundo
     *
     * @param formularioPrincipal formulario que se desea obtener,
     * <b>IMPORTANTE</b> Este método esta netamente obtenido por el método
     * <b>obtenerFormularioNavegador(JSObject ventanaNavegador)</b>
     * @param nombreCampo nombre del parámetro del applet que indica el campo
     * del formulario a leer
     * @param applet Applet activo de la aplicacion
     * @return String
     * @throws CamposVaciosException cuando el campo es nulo o vacio
     */
    private String obtenerCampoFormulario(JSObject formularioPrincipal, String nombreCampo, Applet applet) throws CamposVaciosException {
        //Valor inicial
        String cuadroDeTexto = applet.getParameter(nombreCampo);
        // Starting from "" means any failure in the lookup below ends in the empty-value check and
        // a CamposVaciosException, not a JavaScript error.
        String valor = "";

        // nombreCampo is the applet parameter name; the actual form field name is the parameter's
        // value in cuadroDeTexto.
        try {
            //Se obtiene el valor del campo
            if (formularioPrincipal.getMember(cuadroDeTexto).toString().equals("undefined")) {
                System.out.println("No es el formulario 1");
                // Only one fallback: if the field is absent from the first form the second is
                // searched, and a page with a single form fails inside this try.
                formularioPrincipal = ((JSObject) formularioPrincipal.eval("document.forms[1]"));
            }
            JSObject valorCuadroTexto = (JSObject) formularioPrincipal.getMember(cuadroDeTexto);
            // A value that is not a String fails the cast here and is handled like a missing
            // field.
            valor = (String) valorCuadroTexto.getMember("value");
        } catch (Exception e) {
            // Every exception is caught, including a missing applet parameter, so a missing field
            // and an empty field both end in the same exception below.
            System.out.println(nombreCampo + " no existe en el formulario, se continua la ejecucion normal del programa");
        }

        //Luego se valida si el valor es nulo o vacio de ser asi envia la exception CamposVaciosException
        if (valor == null || valor.equals("")) {
            System.out.println("El siguiente campo se encuentra vacio: " + nombreCampo);
            // Callers cannot tell "field missing" from "field empty"; both arrive as
            // CamposVaciosException.
            throw new CamposVaciosException();
        }

        // Never null or empty when this line is reached.
        return valor;
    }

    /**
     * Método utilizado para setear el valor de un campo del formulario de la
     * página del navegador, los parámetros tomados en cuenta son la la página
     * principal del navegador y el nombre del campo que va a modificar
     *
     * @param formularioPrincipal formulario que se desea obtener,
     * <b>IMPORTANTE</b> Este método esta netamente obtenido por el método
     * <b>obtenerFormularioNavegador(JSObject ventanaNavegador)</b>
     * @param nombreCampo nombre del campo del formulario al que se le modificará
     * el valor
     * @param mensaje mensaje a colocar en el campo del formulario
     * @throws JSException cuando el campo que se busca no existe en el formulario
     */
    private void setearCampoFormulario(JSObject formularioPrincipal, String nombreCampo, String mensaje) {
        try {
            JSObject campo = (JSObject) formularioPrincipal.getMember(nombreCampo);
            campo.setMember("value", mensaje);
        } catch (JSException e) {
            System.out.println(nombreCampo + " no existe en el formulario");
            // The new exception carries only the field name, so callers can report which field is
            // missing; the original JavaScript error text is not passed on.
            throw new JSException(nombreCampo);
        }

    }

    /**
     * Método utilizado para obtener la ventana del navegador para escribir el
     * documento.
     *
     * @param clavePublicaFirma clave publica y firma de un usuario.
     * @param applet Applet activo de la aplicacion
     */
    public void escribirDatosSalida(ClavePublicaFirma clavePublicaFirma, Applet applet, String campoClavePublica, String campoFirma) {
        JSObject ventanaNavegador = obtenerVentanaNavegador(applet);
        JSObject formularioPrincipal = obtenerFormularioNavegador(ventanaNavegador);

        //Se cambia el valor del campo en el formulario
        setearCampoFormulario(formularioPrincipal, campoFirma, clavePublicaFirma.getFirma());
        // The signature is written before the public key. If the signature field is missing,
        // nothing is written. If only the key field is missing, the signature is already in the
        // form when the exception propagates.
        setearCampoFormulario(formularioPrincipal, campoClavePublica, clavePublicaFirma.getClavePublica());
    }

    /**
     * Método utilizado para obtener la ventana del navegador para escribir el
     * documento de verificación.
     *
     * @param mensaje Mensaje a colocar en el formulario
     * @param applet Applet activo de la aplicacion
     */
    public void escribirDatosSalidaVerificacion(Applet applet, String campoResultado, String mensaje) {
        JSObject ventanaNavegador = obtenerVentanaNavegador(applet);
        // Unlike reads, writes do not fall back to a second form; a result field that exists only
        // there raises JSException.
        JSObject formularioPrincipal = obtenerFormularioNavegador(ventanaNavegador);

        //Se cambia el valor del campo en el formulario
        setearCampoFormulario(formularioPrincipal, campoResultado, mensaje);
    }

    /**
     * Método utilizado para obtener el valor de un campo del formulario
     *
     * @param texto nombre del parámetro del applet que indica el campo del
     * formulario al que se le va a obtener el valor
     * @param applet Applet activo de la aplicacion
     * @return String
     */
    public String obtenerCampo(String texto, Applet applet) throws CamposVaciosException {
        JSObject ventanaNavegador = obtenerVentanaNavegador(applet);
        // Window and form are looked up again on every call, so each read sees the current page
        // state.
        JSObject formularioPrincipal = obtenerFormularioNavegador(ventanaNavegador);

        //Se obtiene el valor del campo del formulario
        String valor = obtenerCampoFormulario(formularioPrincipal, texto, applet);

        // Non-empty value of the field named by the applet parameter texto; empty or missing
        // fields have already thrown.
        return valor;
    }
}
