/*
 * Runs electronic signing from a web form. `init` builds the view, picks a PKCS#11 or PKCS#12
 * model from stored configuration and wires a `Controlador` to it, then adds a sign button whose
 * clicks run on a `SwingWorker`. Each click reads a form field and dispatches to plain signing,
 * verify-then-sign, or PDF signing. Every path loads the keystore through the controller,
 * validates the certificate, has `VistaImpl` read and write the form fields, and turns each
 * failure into a user message carrying a code. The `vista`, `modelo` and `controlador` fields are
 * shared by all paths, and each attempt ends by removing and logging out every SunPKCS11 provider.
 * A static `main` runs a desktop variant that signs a fixed string and then exits the JVM.
 */
package aplication;

import beans.ClavePublicaFirma;
import beans.ConfiguracionPdfBean;
import beans.FirmaResponse;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import controller.Controlador;

import exception.CadenaException;
import exception.CamposObligatoriosException;
import exception.CamposVaciosException;
import exception.CantidadVaciaException;
import exception.CertificadoDesconocidoException;
import exception.CertificadoExpiradoException;
import exception.CertificadoRevocadoException;
import exception.ClavePublicaException;
import exception.CorreoElectronicoException;
import exception.DatosNoCorrespondenException;
import exception.DispositivoNoEncontradoException;
import exception.DriverDesconocidoException;
import exception.FirmaPDFException;
import exception.OCSPClientException;
import exception.ProcesoCanceladoException;
import exception.SerialException;
import exception.SistemaOperativoNoSoportadoException;
import exception.TarjetaNoEncontradaException;

import java.applet.Applet;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.AccessControlException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.security.auth.login.LoginException;
import javax.smartcardio.CardException;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import model.Modelo;
import model.P11;
import model.P12;
import model.SofeBo;

import netscape.javascript.JSException;

import persistencia.CrearTablasDao;

import sun.security.pkcs11.SunPKCS11;

import view.ImportarCertificados;
import view.ImportarDriverJDialog;
import view.VistaImpl;

/**
 * The instance fields set in `init` (or in `test` on the desktop path) are read by every signing
 * path afterwards, so a path run before they are set has no view, model or controller to work
 * with.
 */
public class FirmarApplet extends Applet
{
    /** Sin uso. Requerido por la clase Serializable  */
    public static final long serialVersionUID = 24362462L;

    /** Ubicación del botón de firma sin presionar */
    public final String BOTON_FIRMA = "boton_firmar.gif";
    /** Ubicación del botón de firma presionado */
    public final String BOTON_FIRMA_PRESIONADO = "boton_firmar_blk.gif";
    /** Vista de la aplicación */
    VistaImpl vista;
    /** Modela la clase que se ejecutará al iniciar la aplicación */
    Modelo modelo;
    /** Clase que se va a comunicar con el modelo y la VistaImpl */
    Controlador controlador;
    /** Tipo de KeyStore a usar. El tipo P11 hace referencia a token o smartcard y el tipo P12 hace referencia al archivo P12 */
    String KStype;

    /**
     * Static, so the applet's `init` and the static `procesoFirmar` share one DAO that creates the
     * tables before anything else runs.
     */
    public static CrearTablasDao sqlcrear = new CrearTablasDao();
    
    /**
     * Supplies the stored configuration; `getConfiguracion(1)` is the value that decides between
     * the token/smartcard model and the PKCS#12 file model.
     */
    SofeBo parametros = new SofeBo();
    /**
     * Set from `vista.campoCantidad` at the start of `firmar`; that call throws
     * `CantidadVaciaException` when nothing was chosen to sign.
     */
    int cantidad;
    /**
     * Holds the mode read from the form on each click: 0 signs, 1 verifies and then signs, 2 signs
     * PDFs. `firmar` reads it again to choose which fields to fill with the signature.
     */
    int firmarVerificar = 0;

    /**
     * Init: Prepara la aplicación empleando instrucciones para ello. Instancia la clase VistaImpl,
     * en la cual se alojan todos los mensajes y carga el INIT normal del applet.
     */
    @Override
    public void init() {

        // Console trace only; the user sees messages through `vista.mostrarMensaje`.
        System.out.println("Inicio de Proceso de Firma");
	// Every catch below reports through `vista`, so the view is the first thing built inside the
	// try. A failure later in the try leaves `modelo` or `controlador` unset, and signing then has
	// no controller.
	try
	{
	    // A failure in any later step still leaves a view to show the error, because the view is
	    // created first.
	    this.vista = new VistaImpl();
            this.vista.colorDePantalla();
            // The tables are created before the keystore type is read, so the configuration lookup
            // on the next line runs after that setup.
            sqlcrear.crearTablasDao();
            // The string "0" selects the PKCS#11 model (token or smartcard). Any other value, for
            // example "1", selects the PKCS#12 file model.
            KStype = parametros.getConfiguracion(1);
            // Prints the chosen keystore type for diagnosis.
            System.out.println(this.KStype);
            // `equals` is called on `KStype`, so the configuration lookup is expected to return a
            // non-null string here.
            if (KStype.equals("0"))
            {
                //Instancia de un P11
                this.modelo = new P11();
            } else {
                //Instancia de P12
                this.modelo = new P12();
            }
            // The controller wraps the chosen model. All keystore loading, validation and signing
            // later goes through it, while `modelo` is also queried directly for certificate
            // expiry.
            this.controlador = new Controlador(this.modelo);
	}
	catch (AccessControlException ex)
	{
	    // Each catch in `init` passes the applet and a fixed code to `mostrarMensaje`; the codes
	    // in the 03 group mark initialisation failures, apart from the 02:19 used for an
	    // unsupported operating system.
	    vista.mostrarMensaje("El acceso a la aplicación ha sido denegado, posibles razones:\n" +
                                 "   * El Jar de la aplicación no se encuentra firmado.\n" +
				 "   * No hizo click en el botón \"Ejecutar\" en la advertencia de seguridad.",
                                 ex, vista.ERROR, this, "03:08");
	} catch (ClassNotFoundException ex) {
	    // The reflective exceptions caught here come from the model constructors. The user is only
	    // told the exception name and asked to report it.
	    vista.mostrarMensaje("Se produjo un error en la aplicación.\n" +
                                 "Por favor contacte al administrador del sistema y reporte la excepción:\n" +
                                 "* ClassNotFoundException",
                                 ex, vista.ERROR, this, "03:02");
        } catch (NoSuchMethodException ex) {
	    // Same report pattern as above, with its own code so the failing step can be told apart.
	    vista.mostrarMensaje("Se produjo un error en la aplicación.\n" +
                                 "Por favor contacte al administrador del sistema y reporte la excepción:\n" +
                                 "* NoSuchMethodException",
                                 ex, vista.ERROR, this, "03:03");
        } catch (InstantiationException ex) {
	    // Same report pattern, code 03:04.
	    vista.mostrarMensaje("Se produjo un error en la aplicación.\n" +
                                 "Por favor contacte al administrador del sistema y reporte la excepción:\n" +
                                 "* InstantiationException",
                                 ex, vista.ERROR, this, "03:04");
        } catch (IllegalAccessException ex) {
	    // Same report pattern, code 03:05.
	    vista.mostrarMensaje("Se produjo un error en la aplicación.\n" +
                                 "Por favor contacte al administrador del sistema y reporte la excepción:\n" +
                                 "* IllegalAccessException",
                                 ex, vista.ERROR, this, "03:05");
        } catch (InvocationTargetException ex) {
	    // Same report pattern, code 03:06.
	    vista.mostrarMensaje("Se produjo un error en la aplicación.\n" +
                                 "Por favor contacte al administrador del sistema y reporte la excepción:\n" +
                                 "* InvocationTargetException",
                                 ex, vista.ERROR, this, "03:06");
        } catch (KeyStoreException ex) {
	    // Keystore type problems during model creation are reported the same way, code 03:07.
	    vista.mostrarMensaje("Se produjo un error en la aplicación.\n" +
                                 "Por favor contacte al administrador del sistema y reporte la excepción:\n" +
                                 "* KeyStoreException",
                                 ex, vista.ERROR, this, "03:07");
        } catch (NoSuchAlgorithmException ex) {
	    // Missing algorithm during model creation, code 03:09.
	    vista.mostrarMensaje("Se produjo un error en la aplicación.\n" +
                                 "Por favor contacte al administrador del sistema y reporte la excepción:\n" +
                                 "* NoSuchAlgorithmException",
                                 ex, vista.ERROR, this, "03:09");
        } catch (CardException ex) {
	    // Smartcard access failures while building the P11 model land here, code 03:10.
	    vista.mostrarMensaje("Se produjo un error en la aplicación.\n" +
                                 "Por favor contacte al administrador del sistema y reporte la excepción:\n" +
                                 "* CardException",
                                 ex, vista.ERROR, this, "03:10");
        } catch (SistemaOperativoNoSoportadoException ex) {
	    // The operating-system check fails with its own message and code 02:19 instead of the
	    // generic report.
	    vista.mostrarMensaje("Sistema operativo no soportado. \n" +
                                 "* SistemaOperativoNoSoportadoException",
                                 ex, vista.ERROR, this, "02:19");
        }

	//Carga el botón de Firmar
	JButton botonFirmar = this.vista.crearBoton(this.getSize(),
                                                    BOTON_FIRMA,
                                                    BOTON_FIRMA_PRESIONADO);
	//Si se trató de cargar el botón y falló
	if (botonFirmar == null) {
	    // The button is built from two images at the applet's current size. A null result means
	    // the images could not be loaded, so the applet reports it and stops setting up.
	    vista.mostrarMensaje("No se encuentra la imagen del Botón de Firma.\n" +
                                 "La aplicación de Firma Electrónica no pudo ser inicializada.\n" +
				 "Por favor revise el JAR de la aplicación.",
                                 null, vista.ERROR, this, "03:01");
	    // Returning here leaves the applet with no button, so no signing path can be started from
	    // the page.
	    return;
	}

	/**
	 * Le agrega un listener al botón de firma.
	 * El SwingWorker ejecuta el proceso de Firma fuera del hilo de eventos.
	 */
	botonFirmar.addActionListener(new ActionListener(){
	    // Runs on the event dispatch thread; the long keystore and signing work is handed to a
	    // worker so the applet UI stays responsive.
	    public void actionPerformed(ActionEvent e){
		// A new worker is created on every click because a `SwingWorker` instance can only be
		// executed once.
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>(){
		    // `firmarButton_actionPerformed` declares checked exceptions; `doInBackground` may
		    // throw `Exception`, so they propagate into the worker rather than the listener.
		    protected Void doInBackground() throws Exception {
			// All dialogs and progress-bar handling inside this call run on the worker thread.
			firmarButton_actionPerformed();
			// `Void` workers must return null; the result is never read.
			return null;
		    }
		};
		// Schedules the worker on the Swing worker pool and returns at once, so two quick clicks
		// can start two concurrent signing attempts.
		worker.execute();
            
	    }
	});

	//Coloca el botón en el applet
	setLayout(null);
	// With a null layout the button keeps whatever bounds it already has when added.
	add(botonFirmar);
    }

    /**
     * Dispatches one click according to the mode field of the form and stores that mode in
     * `firmarVerificar` for later steps.
     */
    private void firmarButton_actionPerformed() throws SistemaOperativoNoSoportadoException, CamposVaciosException {
        
        // `Integer.parseInt` throws `NumberFormatException` for a non-numeric field; for example
        // "2" selects PDF signing.
        this.firmarVerificar = Integer.parseInt(this.vista.obtenerCampo(this.vista.getCampoVerificarFirma(),this));

        // Values other than 0, 1 and 2 match no case, so the click does nothing.
        switch (this.firmarVerificar){
            // Mode 0: sign the form data directly.
            case 0:
                // Console trace of the chosen mode.
                System.out.println("Firmar");
                // `firmar` later checks `firmarVerificar` again, and with 0 it fills the plain
                // signing fields.
                firmar();
                // Without the break, mode 0 would fall through into verification.
                break;
            // Mode 1: verify existing signatures first; `verificarFirmar` may then call `firmar`
            // itself.
            case 1:
                // Console trace of the chosen mode.
                System.out.println("Verificar");
                // `firmarVerificar` stays 1, so if verification leads to signing, `firmar` fills
                // the verify-and-sign fields.
                verificarFirmar();
            // Ends mode 1.
            break;
            // Mode 2: PDF signing, which has its own validation and error mapping.
            case 2:
                // Console trace of the chosen mode.
                System.out.println("Firmar PDF");
                // `firmarPDF` handles all its checked exceptions itself.
                firmarPDF();
            // Ends mode 2.
            break;
        }

    }

    
  /**
   * Runs one full signing attempt: load the keystore, validate the certificate and the user's
   * fields, warn on a near expiry, write the signature into the form, then call back into the
   * page. Any failure shows a coded message, closes the progress bar and, through the finally
   * block, removes the PKCS#11 providers.
   */
  private void firmar() throws SistemaOperativoNoSoportadoException {
        // The outer try catches only what comes before and after the inner signing steps: an empty
        // selection and empty fields.
        try {
            // Fails with `CantidadVaciaException` when nothing was selected, before any device is
            // touched.
            this.cantidad = this.vista.campoCantidad(this);
            // The inner try covers every step that talks to the keystore, so its finally removes
            // providers on success and on every caught failure.
            try {

              // 1. Abrir el lector de tarjetas o entrar el path del P12
              // 2. Entrar el login del P12 (si este fuera el caso).
              // 3. Cargar el keystore.
              this.controlador.inicializarKeyStore();
              // Loading returns a status instead of throwing for the two outcomes handled next.
              FirmaResponse respuesta = this.controlador.cargarKeyStore();

              // On `ERROR` the user gets code 02:18, and the whole click handling is run again
              // from the form mode.
              if (respuesta.getStatus() == FirmaResponse.ERROR)
              {
                  // Uses the generic report message, so the user does not see the specific cause
                  // from the response.
                  vista.mostrarMensaje("Se produjo un error en la aplicación.\n" +
                               "Por favor contacte al administrador del sistema " +
                               "y reporte la excepción:\n" + "* FirmaResponse Fallo",
                               null, vista.ERROR, this, "02:18");
                  // Re-dispatches from the form field; each failed load starts another attempt
                  // from within this one until a load succeeds or is cancelled.
                  this.firmarButton_actionPerformed();
                  // The finally below still removes providers before this return completes.
                  return;
              } else if (respuesta.getStatus() == FirmaResponse.CANCELAR) {
                  // `CANCEL` means the user backed out, so the method ends without any message.
                  return;
              }

              /*4. Validar que la cadena de confianza del certificado sea valida
               * es decir, cuiden al propietario del certificado, CA's
               * intermedios y luego la CA raíz.
               */
              this.controlador.validarCertificado();

              /** 5. Validar que los atributos del certificado coincidan con los especificados
               *  por el usuario (Nombre y Cédula, Email)
               */
              this.vista.validarCampos(this.controlador, this);

              /***
               * 5b. Validar que el certificado no esté próximo a vencer. Si lo está,
               * se muestra un aviso con su fecha de vencimiento.
               */
              if (this.modelo.verificarFechaRenovacionCertificado())
              {
                  // Reached only when the model reports that the certificate is near renewal. The
                  // warning does not stop the signing.
                  String fecha = this.modelo.obtenerFechaVencimiento();
                  // The code argument is null here, unlike the error messages, which each pass a
                  // code.
                  vista.mostrarMensaje("El certificado esta próximo a expirar.\n" +
                               " * Comuniquese con su proveedor de Certificados " +
                               "Digitales lo antes posible.\nSu fecha de vencimiento es el: " +
                               fecha, null, vista.WARNING, this,null);
              }
              /** 6. Si validateFields no da error entonces se procede a hacer
              la Firma */
               switch (this.firmarVerificar) {
                   // Plain signing fills the signature fields of the form.
                   case 0:
                       // Console trace of the branch taken.
                       System.out.println("Firmar");
                       // Writes the signatures for the data selected on the page into the form
                       // through the controller.
                       this.vista.cargarCampoFirmar(this.controlador, this);
                       // Ends the plain signing branch.
                       break;
                   // Reached when `verificarFirmar` called this method after a verification that
                   // ended with continuing.
                   case 1:
                       // Console trace of the branch taken.
                       System.out.println("Verificar");
                       // Fills the fields that pair each verified document with its new signature.
                       this.vista.cargarCampoFirmarVerificar(this.controlador, this);
                       // Ends the verify-and-sign branch.
                       break;
               }

               // 8. Cerrar la barra de progreso
               this.vista.cerrarBarra();

               // 9. Mostrar que el proceso de Generación de Firma ha sido exitoso
               vista.mostrarMensaje("La generación de la Firma ha sido exitosa",
                                    null, vista.INFORMATION, this,"true");

                //10. Ejecuta el metodo Javascript para devolver la firma
                this.vista.ejecutarMetodoJavascript(this);
                // Reached only after the JavaScript callback returned without throwing; a
                // `JSException` from it goes to its own catch.
                System.out.println("Fin del Proceso de Firma");
            } catch (CadenaException ex) {
               // Shown without the applet argument. The next lines open a dialog for importing CA
               // certificates, because the trust chain could not be built.
               vista.mostrarMensajesinescritura("La verificación de la cadena de confianza" +
                                    " NO ha sido exitosa", ex, vista.ERROR);
               // The dialog is made visible at once; this method does not wait for the import.
               ImportarCertificados importarCertificado = new ImportarCertificados();
               // After importing, the user must press the sign button again for a new attempt.
               importarCertificado.setVisible(true);
            } catch (CardException ex) {
               // `CardException` comes from the smartcard layer when no reader or token answers.
               vista.mostrarMensajesinescritura("No se encontró ningún dispositivo conectado. \n" +
					"Por favor conecte la lectora o el token\n", ex, vista.ERROR);
               // Each error branch closes the progress bar so it does not stay open after the
               // message.
               this.vista.cerrarBarra();
            } catch (TarjetaNoEncontradaException ex) {
               // The reader was found but no card is inserted.
               vista.mostrarMensajesinescritura("La tarjeta no se encuentra en el lector. \n Introduzca " +
                                                "la tarjeta e inicie el proceso de firma de nuevo", ex, vista.ERROR);
               // Closes the progress bar after the message.
               this.vista.cerrarBarra();
            } catch (DispositivoNoEncontradoException ex) {
		//Muestra un mensaje de error como resultado del proceso de Firma
                vista.mostrarMensaje("No se encontró ningún dispositivo conectado. \n" +
                                        "Por favor verifique e intente generar la Firma de nuevo.  \n", ex,
					vista.ERROR, this, "02:01");
		//Cierra la barra de progreso
                this.vista.cerrarBarra();
            } catch (CertificateException ex) {
		// General certificate parsing failures get the generic report with code 02:02.
		vista.mostrarMensaje("Se produjo un error en la aplicación.\n" +
                                            "Por favor contacte al administrador del sistema y reporte la excepción:\n"+
                                            "* CertificateException",
                                     ex, vista.ERROR, this, "02:02");
                // Closes the progress bar after the message.
                this.vista.cerrarBarra();
            } catch (CRLException ex) {
		// A failure while handling the revocation list is reported as an application error, code
		// 02:03.
		vista.mostrarMensaje("Se produjo un error en la aplicación.\n" +
                                            "Por favor contacte al administrador del sistema y reporte la excepción:\n"+
                                            "* CRLException",
                                     ex, vista.ERROR, this, "02:03");
                // Closes the progress bar after the message.
                this.vista.cerrarBarra();
            } catch (CertificadoRevocadoException ex) {
		//Muestra el mensaje informando como resultado del proceso de revocación
                vista.mostrarMensaje("El certificado se encuentra revocado.\nNo se puede " +
                                            "proceder a generar la Firma Electrónica",
					ex, vista.ERROR, this, "02:04");
		//Cierra la barra de progreso
                this.vista.cerrarBarra();
            } catch (CertificadoExpiradoException ex) {
                //Muestra el mensaje informando como resultado del proceso de validación de expiración
                vista.mostrarMensaje("El certificado se encuentra expirado.\nNo se puede " +
                                            "proceder a generar la Firma Electrónica",
                                        ex, vista.ERROR, this, "02:05");
                //Cierra la barra de progreso
                this.vista.cerrarBarra();
	    } catch(SerialException ex) {
               //Ocurre cuando la clave pública es diferente para el mismo nombre
               vista.mostrarMensaje("Ud no es la persona autorizada para Firmar con este nombre. \n " +
                                    "*Revise que el certificado electrónico que se encuentra en el \n " +
                                    " dispositivo conectado corresponda con el usuario seleccionado.",
                                    ex, vista.ERROR, this, "02:06");
                //Cerrar la barra de progreso
                this.vista.cerrarBarra();
            } catch(ClavePublicaException ex) {
               //Ocurre cuando el mismo certificado está siendo guardado bajo otro nombre
               vista.mostrarMensaje("Ud no es la persona autorizada para Firmar con este nombre. \n " +
                                    "*Revise que el certificado electrónico que se encuentra en el \n " +
                                    " dispositivo conectado corresponda con el usuario seleccionado.",
                                    ex, vista.ERROR, this, "02:06");
                //Cerrar la barra de progreso
                this.vista.cerrarBarra();
            } catch (ProviderException e) {
                //Cuando esta en una función y se quita el dispositivo
                vista.mostrarMensaje("Se ha extraído el dispositivo que contiene su Certificado Electrónico, \n" +
                                     "Se ha interrumpido el proceso de Firma Electrónica\n",
                                      e, vista.ERROR, this, "02:14");
                //Cerrar la barra de progreso
                this.vista.cerrarBarra();
	    } catch (InstantiationException ex) {
                // Reflective failures while signing are reported by exception name with codes
                // 02:19 to 02:22.
                vista.mostrarMensaje("Se produjo un error en la aplicación.\n" +
                                     "Por favor contacte al administrador del sistema y reporte la excepción:\n" +
                                     "* InstantiationException",
                                     ex, vista.ERROR, this, "02:19");
                //Cierra la barra de progreso
                this.vista.cerrarBarra();
	    } catch (NoSuchMethodException ex) {
                // Same pattern, code 02:20.
                vista.mostrarMensaje("Se produjo un error en la aplicación.\n" +
                                     "Por favor contacte al administrador del sistema y reporte la excepción:\n" +
                                     "* NoSuchMethodException",
                                     ex, vista.ERROR, this, "02:20");
                //Cierra la barra de progreso
                this.vista.cerrarBarra();
	    } catch (InvocationTargetException ex) {
		// Same pattern, code 02:21.
		vista.mostrarMensaje("Se produjo un error en la aplicación.\n" +
                                     "Por favor contacte al administrador del sistema y reporte la excepción:\n" +
                                     "* InvocationTargetException",
                                     ex, vista.ERROR, this, "02:21");
                //Cierra la barra de progreso
                this.vista.cerrarBarra();
            } catch (IllegalAccessException ex) {
		// Same pattern, code 02:22.
		vista.mostrarMensaje("Se produjo un error en la aplicación.\n" +
                                     "Por favor contacte al administrador del sistema y reporte la excepción:\n" +
                                     "* IllegalAccessException",
                                     ex, vista.ERROR, this, "02:22");
                //Cierra la barra de progreso
                this.vista.cerrarBarra();
            } catch (FileNotFoundException ex) {
                //Fallo el path para el archivo PKCS#n
                //Muestra un mensaje de error como resultado del proceso de Firma
                vista.mostrarMensaje("El archivo PKCS#12 no existe. \n" +
                                     "Por favor intente de nuevo\n",
                                     ex, vista.ERROR, this, null);
                //Cierra la barra de progreso
                this.vista.cerrarBarra();
            } catch (CamposVaciosException ex) {
		//Muestra un mensaje al usuario que indique que hay campos vacios
                vista.mostrarMensaje("Se produjo un error debido a que existen campos vacios en el formulario",
                                     ex, vista.ERROR, this, "02:11");
                //Cierra la barra de progreso
                this.vista.cerrarBarra();
            } catch (CorreoElectronicoException ex) {
		//Muestra el mensaje informando que el correo no coincide con el del certificado
                vista.mostrarMensaje("El correo electrónico del usuario no " +
                                     "coincide con el correo del certificado.",
                                     ex, vista.ERROR, this, "02:08");
                //Cierra la barra de progreso
                this.vista.cerrarBarra();
            } catch (DriverDesconocidoException ex) {
                // The PKCS#11 library for the connected device is not known, so the user is asked
                // to locate it in the dialog opened next.
                vista.mostrarMensaje("No se encontró la libreria del dispositivo conectado. \n" +
                                        "Por favor ubique la libreria asociados al mismo\n",
                                    ex, vista.ERROR, this,"02:15");
                //Instancia esta clase para ubicar la libreria de un dispositivo
                ImportarDriverJDialog importar = new ImportarDriverJDialog();
                // `status` is read right after the dialog is constructed; 0 is treated as a
                // cancelled import.
                if (importar.status == 0) {
                    // Shown without a code, through the variant that takes no applet.
                    vista.mostrarMensajesinescritura("Pin incorrecto o Proceso de Firma cancelado por el usuario.",
                                        ex, vista.ERROR);
                } else {
                    // A saved library only takes effect on the next click, so the user is told to
                    // press the button again.
                    vista.mostrarMensaje("La libreria fue guardada corretamente. \n Presione el botón de firma nuevamente.",
                                        ex, vista.INFORMATION, this, "02:20");
                }
            } catch (UnknownHostException ex) {
                // Caught before the general `IOException`, which is its supertype, so a failed
                // host lookup gets the network message.
                vista.mostrarMensaje("Se produjo un error en la Generación de Firma, la posible razón es \n que la computadora"+
                               " no tenga el Servicio de Internet activo. \n",
                               ex, vista.ERROR, this, "02:09");
            } catch(IOException ex) {
                // An `IOException` is told apart by its cause, checked in order: wrong PKCS#12
                // password, missing file, token removed, socket failure, PIN or cancel, nested
                // I/O, then anything else.
                Throwable causa = ex.getCause();
                // Console trace of the cause, which may print "null".
                System.out.println(causa);
                // An empty string when there is no cause, so the exact-text test for a removed
                // token cannot match.
                String toString = (causa != null) ? causa.toString() : "";
                // Message kept only for the console trace below.
                String mensaje = ex.getMessage();
                // Console trace of the message.
                System.out.println("mensaje "+mensaje);
                // A `BadPaddingException` cause is what a wrong PKCS#12 password produces when the
                // file is decrypted.
                if (causa != null && causa instanceof BadPaddingException) {
                   // No code is passed; the user only needs to retry with the right password.
                   vista.mostrarMensaje("La clave del archivo PKCS#12 es incorrecta. \n" +
                                        "Por favor intente de nuevo.\n",
                                        ex, vista.ERROR, this, null);
                   //Cierra la barra de progreso
                   this.vista.cerrarBarra();
                } else if (causa != null && causa instanceof FileNotFoundException) {
                   // The wrapped `FileNotFoundException` already names the file, so its message is
                   // shown as is.
                   vista.mostrarMensaje(ex.getMessage(),
				     ex, vista.ERROR, this, null);
		   //Cierra la barra de progreso
		   this.vista.cerrarBarra();
                } else if (toString.equals("sun.security.pkcs11.wrapper.PKCS11Exception: CKR_GENERAL_ERROR")) {
                    // Same message and code as the `ProviderException` branch, because both come
                    // from pulling the device out mid-operation.
                    vista.mostrarMensaje("Se ha extraído el dispositivo que contiene su Certificado Electrónico, \n" +
                                "Se ha interrumpido el proceso de Firma Electrónica\n",
                                 ex, vista.ERROR, this, "02:14");
                    //Cerrar la barra de progreso
                   this.vista.cerrarBarra();
                } else if (causa != null && causa instanceof SocketException) {
                   // A socket failure inside the I/O call is treated like the unknown-host case
                   // above, with the same code 02:09.
                   vista.mostrarMensaje("Se produjo un error en la Generación de Firma, la posible razón es \n" +
                                   " que la computadora no tenga el Servicio de Internet activo. \n",
                                   ex, vista.ERROR, this, "02:09");
                   //Cerrar la barra de progreso
                   this.vista.cerrarBarra();
               } else if (causa != null && causa instanceof KeyStoreException) {
		   //Es causada por el PIN del dispositivo
                   vista.mostrarMensajesinescritura("Pin incorrecto o Proceso de Firma" +
                                                    " cancelado por el usuario.", ex, vista.ERROR);
                   //Cierra la barra de progreso
                   this.vista.cerrarBarra();
		} else if (causa instanceof IOException) {
                	//Muestra un mensaje de error como resultado del proceso de Firma
                    vista.mostrarMensajesinescritura(ex.getMessage(), ex, vista.ERROR);
                    //Cierra la barra de progreso
                    this.vista.cerrarBarra();
                } else {
			//Muestra un mensaje de error como resultado del proceso de Firma
                    vista.mostrarMensaje("Se produjo un error en la aplicación.\n" +
                                                    "Por favor contacte al administrador del sistema y reporte la excepción:\n" +
                                                    "* IOException",
                                                    ex, vista.ERROR, this, "02:23");
                    //Cierra la barra de progreso
                    this.vista.cerrarBarra();
		}
            } catch (JSException ex) {
                // The exception text is appended, so the user sees which page field the JavaScript
                // bridge failed on.
                vista.mostrarMensaje("Se produjo un error en la escritura de datos, falta el siguiente campo: \n"+ ex,
                                ex, vista.ERROR, this, "02:10");
                // Closes the progress bar after the message.
                this.vista.cerrarBarra();
            } catch(Exception ex) {
                // Anything not caught above is mapped by walking up to three levels of causes.
                // Each level is turned into text with `String.valueOf`, so a missing level becomes
                // "null" and simply matches none of the tests.
                Throwable causa = ex.getCause();
                // Console trace of the first cause.
                System.out.println("causa: "+causa);
                // "null" when there is no cause.
                String toString = String.valueOf(causa);
                // Message kept only for the trace.
                String mensaje = ex.getMessage();
                // Console trace of the message.
                System.out.println("mensaje "+mensaje);
                // Second level of the cause chain, or null.
                Throwable SegundaCausa = (causa != null) ? causa.getCause() : null;
                // "null" when the chain is shorter than two causes.
                String SegundaCausaString = String.valueOf(SegundaCausa);
                // Console trace of the second-level text.
                System.out.println("SegundaCausaString "+SegundaCausaString);
                // Third level, or null.
                Throwable TerceraCausa = (SegundaCausa != null) ? SegundaCausa.getCause() : null;
                // Example: an exception whose cause's cause's cause is the PKCS#11 wrapper
                // exception with `CKR_PIN_INCORRECT` gives exactly that text here and is mapped to
                // code 02:16.
                String TerceraCausaString = String.valueOf(TerceraCausa);
                // Console trace of the third-level text.
                System.out.println("TerceraCausaString "+TerceraCausaString);
                // The tests are exact string comparisons on the first, second and third cause
                // texts. A provider or JDK that words these messages differently falls through to
                // the generic 02:24 report.
                if (toString.equals("sun.security.pkcs11.wrapper.PKCS11Exception: CKR_GENERAL_ERROR")) {
                   //Ocurre cuando esta haciendo la firma y retiran el dispositivo
                   vista.mostrarMensaje("Se ha extraído el dispositivo que contiene su Certificado Electrónico, \n" +
                                "Se ha interrumpido el proceso de Firma Electrónica\n",
                                 ex, vista.ERROR, this, "02:14");
                   //Cerrar la barra de progreso
                   this.vista.cerrarBarra();
               } else if (SegundaCausaString.equals("javax.security.auth.login.LoginException: Unable to perform password callback")) {
                   //Ocurrio cuando ya se le dio al boton de Cancelar en el dialogo de PIN
                   this.vista.cerrarBarra();
               } else if (TerceraCausaString.equals("sun.security.pkcs11.wrapper.PKCS11Exception: CKR_PIN_INCORRECT") ||
                        TerceraCausaString.equals("sun.security.pkcs11.wrapper.PKCS11Exception: CKR_PIN_LEN_RANGE")) {
                   //Ocurre si coloca mal el PIN
                   vista.mostrarMensaje("El Pin del dispositivo es incorrecto, por favor intente de nuevo",
                                    ex, vista.ERROR, this, "02:16");
                   //Cerrar la barra de progreso
                   this.vista.cerrarBarra();
               } else if (TerceraCausaString.equals("sun.security.pkcs11.wrapper.PKCS11Exception: CKR_PIN_LOCKED")) {
                   // A locked PIN cannot be fixed by retrying, so the user is sent to the
                   // administrator, code 02:17.
                   vista.mostrarMensaje("Pin Bloqueado, \n" +
                                "Por favor comuníquese con su Administrador de Sistema \n",
                                 ex, vista.ERROR, this, "02:17");
                   //Cerrar la barra de progreso
                   this.vista.cerrarBarra();
               } else {
                   // Fallback for everything else, code 02:24.
                   vista.mostrarMensaje("Se produjo un error en la aplicación.\n" +
                                                   "Por favor contacte al administrador del sistema y reporte la excepción:\n" +
                                                   "* Exception",
                                                   ex, vista.ERROR, this, "02:24");
                   //Cierra la barra de progreso
                   this.vista.cerrarBarra();
               }
            } finally {
                // Runs whether the attempt ended in success, a caught error or an early return, so
                // no SunPKCS11 provider from this attempt stays registered.
                removeProviders();
            }
        } catch (CantidadVaciaException ex){
            // Thrown by `campoCantidad` before any keystore work, so the inner finally never ran;
            // providers are removed by the lines after the outer try.
            vista.mostrarMensaje("Usted no ha seleccionado ningun dato a firmar",
                                     ex, vista.ERROR, this, "02:13");
            //Cierra la barra de progreso
            this.vista.cerrarBarra();
        } catch (CamposVaciosException ex) {
		//Muestra un mensaje al usuario que indique que hay campos vacios
                vista.mostrarMensaje("Se produjo un error debido a que existen campos vacios en el formulario",
                                     ex, vista.ERROR, this, "02:11");
                //Cierra la barra de progreso
                this.vista.cerrarBarra();
        }
        //Cerrar la barra de progreso
        this.vista.cerrarBarra();
        //Remueve el provider
        removeProviders();
    }
  /**
   * Firma los PDF del servidor SFTP indicados en el formulario: carga el keystore,
   * valida el certificado como firmar() y firma los archivos con VistaImpl.firmaPDF.
   */
  private void firmarPDF() {
        // Unlike `firmar`, this path does not read `campoCantidad` or check certificate expiry.
        // The finally below closes the progress bar and removes providers on every exit.
        try {
            // Opens the device or PKCS#12 file as in `firmar`.
            this.controlador.inicializarKeyStore();
            // Returns a status for the outcomes handled just below.
            FirmaResponse respuesta = this.controlador.cargarKeyStore();
            // Here an `ERROR` status shows the response's own message and stops, without retrying.
            if (respuesta.getStatus() == FirmaResponse.ERROR) {
                // No code is passed with this message.
                vista.mostrarMensajesinescritura(respuesta.getMensaje(), null, vista.ERROR);
                // The finally still runs after this return.
                return;
            } else if (respuesta.getStatus() == FirmaResponse.CANCELAR) {
                // A cancelled load ends silently.
                return;
            }
            // Throws the chain, revocation or expiry exceptions mapped in the catches below.
            this.controlador.validarCertificado();
            // Reads and checks the PDF settings from the form. Missing values surface as
            // `CamposVaciosException`, `CamposObligatoriosException` or `CantidadVaciaException`.
            ConfiguracionPdfBean conf = this.vista.validarCamposPdf(this.controlador, this);
            // Signs the PDFs using the controller's keystore and the settings just read; SFTP,
            // image and iText errors surface from here.
            this.vista.firmaPDF(this.controlador, this, conf);
            // Closed before the success dialog so the bar is not left behind it; the finally
            // closes it again only if the view still holds one.
            this.vista.cerrarBarra();
            // Message and code both come from constants on the view.
            vista.mostrarMensaje(vista.GENERACION_EXITOSA, null, vista.INFORMATION, this, vista.COD_GENERACION_EXITOSA);
        } catch (CadenaException ex) {
            // Shown without opening the certificate import dialog that `firmar` opens for the same
            // exception.
            vista.mostrarMensajesinescritura(vista.VERIFICACION_DE_CADENA_NO_EXITOSA, ex, vista.ERROR);
        } catch (CertificadoRevocadoException ex) {
            // Revoked certificate, with the view's constant message and code.
            vista.mostrarMensaje(vista.ERROR_CERTIFICADO_REVOCADO, ex, vista.ERROR, this, vista.COD_ERROR_CERTIFICADO_REVOCADO);
        } catch (CertificadoExpiradoException ex) {
            // Expired certificate, with the view's constant message and code.
            vista.mostrarMensaje(vista.ERROR_CERTIFICADO_EXPIRADO, ex, vista.ERROR, this, vista.COD_ERROR_CERTIFICADO_EXPIRADO);
        } catch (CantidadVaciaException ex) {
            // Nothing selected to sign.
            vista.mostrarMensaje(vista.ERROR_CANTIDAD_VACIA, ex, vista.ERROR, this, vista.COD_ERROR_CANTIDAD_VACIA);
        } catch (CamposVaciosException ex) {
            // Shares its message and codes with the PDF-specific constants held by the view rather
            // than literal strings.
            vista.mostrarMensaje(vista.ERROR_CAMPOS_VACIOS, ex, vista.ERROR, this, vista.COD_ERROR_CAMPOS_VACIOS);
        } catch (CamposObligatoriosException ex) {
            // The message of the exception is shown directly, so its text must already be fit for
            // the user.
            vista.mostrarMensaje(ex.getMessage(), ex, vista.ERROR, this, null);
        } catch (FirmaPDFException ex) {
            // Same direct display for PDF signing errors.
            vista.mostrarMensaje(ex.getMessage(), ex, vista.ERROR, this, null);
        } catch (JSchException ex) {
            // A `JSchException` from the SFTP session is shown as an authentication failure.
            vista.mostrarMensaje(vista.ERROR_FALLO_AUTEN_SFTP, ex, vista.ERROR, this, null);
        } catch (NoRouteToHostException ex) {
            // No route to the SFTP host is shown as having no connection.
            vista.mostrarMensaje(vista.ERROR_SIN_CONEXION_SFTP, ex, vista.ERROR, this, null);
        } catch (FileNotFoundException ex) {
            // A missing local file is shown as the missing-image message.
            vista.mostrarMensaje(vista.ERROR_IMAGEN_NO_EXISTE, ex, vista.ERROR, this, null);
        } catch (IllegalArgumentException ex) {
            // iText rechaza con IllegalArgumentException la pagina inexistente y el campo (razon) repetido
            String mensaje = String.valueOf(ex.getMessage()).contains("Invalid page number")
                    ? vista.ERROR_PAGINA_INVALIDA : vista.ERROR_RAZON_DUPLICADA;
            // Only a message containing "Invalid page number" maps to the page error; anything
            // else, including a null message that `String.valueOf` turns into "null", maps to the
            // duplicate-reason error.
            vista.mostrarMensaje(mensaje, ex, vista.ERROR, this, null);
        } catch (Exception ex) {
            // Default text: the view's general error followed by the exception message.
            String mensaje = vista.ERROR_GENERAL_APLICACION + "* " + ex.getMessage();
            // Walks the whole cause chain, from the exception itself up to the root, looking for
            // an SFTP "no such file" error.
            for (Throwable causa = ex; causa != null; causa = causa.getCause()) {
                // For example, an exception that wraps an `SftpException` whose id is
                // `SSH_FX_NO_SUCH_FILE` replaces the default text with the missing-file message.
                if (causa instanceof SftpException && ((SftpException) causa).id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                    // Every match sets the same text, so finding more than one in the chain
                    // changes nothing.
                    mensaje = vista.ERROR_ARCHIVO_NO_EXISTE;
                }
            }
            // Shown with no code.
            vista.mostrarMensaje(mensaje, ex, vista.ERROR, this, null);
        } finally {
            // The bar may already be closed on the success path, or never opened if validation
            // failed early, so it is closed only when the view still holds one.
            if (this.vista.getBarra() != null) {
                // Closes the remaining progress bar.
                this.vista.cerrarBarra();
            }
            // Runs on every exit, including the early returns after loading the keystore.
            removeProviders();
        }
  }

  /**
   * Verifies the signatures already in the form, reports the counts, and on the user's go-ahead
   * runs `firmar` with `firmarVerificar` still 1.
   */
  private void verificarFirmar() throws SistemaOperativoNoSoportadoException {
        // Inicializando variables a usar
        int[] resultadoCargarVerificar = null;
        // Stays 0 unless the all-success dialog is shown and the user answers it.
        int seleccion1 = 0;
        // Stays 0 unless the dialog listing errors is shown and the user answers it.
        int seleccion2 = 0;

        // Any exception leaves the result null, and the method then returns after its message.
        try {
          // Carga los datos y firmas del formulario y los verifica
          resultadoCargarVerificar = this.vista.cargarCampoVerificar(this.controlador,
                                                                     this);
        } catch (CamposVaciosException ex) {
          //Muestra un mensaje al usuario que indique que hay campos vacios
          vista.mostrarMensaje("Se produjo un error debido a que existen campos vacios en el formulario",
                                ex, vista.ERROR, this, "01:10");
        } catch (NoSuchAlgorithmException ex) {
           // Every verification failure shares one sentence and adds the exception name, with
           // codes 01:01 to 01:11.
           vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
				    "\n* NoSuchAlgorithmException", ex, vista.ERROR, this, "01:01");
        } catch (InvalidKeySpecException ex) {
           // Code 01:02.
           vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
				    "\n* InvalidKeySpecException", ex, vista.ERROR, this, "01:02");
        } catch (CertificateException ex) {
           // Code 01:03.
           vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
				    "\n* CertificateException", ex, vista.ERROR, this, "01:03");
        } catch (IOException ex) {
           // Code 01:04.
           vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
				    "\n* IOException", ex, vista.ERROR, this, "01:04");
        } catch (ClassNotFoundException ex) {
           // Code 01:05.
           vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
				    "\n* ClassNotFoundException", ex, vista.ERROR, this, "01:05");
        } catch (SignatureException ex) {
           // Code 01:06.
           vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
				    "\n* SignatureException", ex, vista.ERROR, this, "01:06");
        } catch (InvalidKeyException ex) {
           // Code 01:07.
           vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
				    "\n* InvalidKeyException", ex, vista.ERROR, this, "01:07");
        } catch (IllegalArgumentException ex) {
	   // This one adds the exception's own message instead of its class name, code 01:09.
	   vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
				    "\n*" + ex.getMessage(), ex, vista.ERROR, this, "01:09");
	} catch (SecurityException ex) {
	   // Code 01:08.
	   vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
				    "\n* SecurityException", ex, vista.ERROR, this, "01:08");
        } catch (Exception ex) {
	   // Fallback for any other failure, code 01:11.
	   vista.mostrarMensaje("La verificación de la Firma NO ha sido exitosa" +
				    "\n* Exception", ex, vista.ERROR, this, "01:11");
        }
        // Null here means a catch above ran and its message was already shown.
        if (resultadoCargarVerificar == null) {
            // Stops before any dialog and before signing.
            return;
        }
        // Index 0 holds the count of verified signatures and index 1 the count of errors. For
        // example {3, 0} shows the success dialog.
        if (resultadoCargarVerificar[0] >=1 && resultadoCargarVerificar[1] == 0) {
            //Informa que la verificación fue exitosa
            seleccion1 = JOptionPane.showConfirmDialog(null, "El proceso de la verificación de la Firma ha sido exitosa, " +
                                                            "\n Se continua la ejecución normal del programa.",
                                                    "Mensaje del Sistema", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
        } else if (resultadoCargarVerificar[1] > 0) {
            // For example {2, 1} shows both counts and asks whether to go on; Yes returns 0 and No
            // returns 1.
            seleccion2 = JOptionPane.showConfirmDialog(null, "El proceso de Verificación de firma electrónica ha terminado...\n"+
                                               " Cantidad de Firmas verificadas exitosamente = " + resultadoCargarVerificar[0] +
                                               "\n Cantidad de errores ocurridos en la verificación = " + resultadoCargarVerificar[1] +
                                               "\n Desea continuar con la ejecución de la Firma Electrónica",
                                                       "Mensaje de Advertencia", JOptionPane.YES_NO_OPTION);
        }

        // `OK_OPTION` and `YES_OPTION` are both 0, the same as the initial values, so signing goes
        // ahead when the shown dialog was accepted and also when neither dialog was shown, as with
        // {0, 0}. Cancel (2) or closing a dialog (-1) stops it.
        if (seleccion1 == JOptionPane.OK_OPTION && seleccion2 == JOptionPane.YES_OPTION) {
            // Only the exceptions that `firmar` and `camposNoCorresponden` declare besides
            // `SistemaOperativoNoSoportadoException` are caught here.
            try {
                // Verifica que la cantidad de documentos a verificar y a firmar
                // corresponda antes de proceder con la firma.
                this.vista.camposNoCorresponden(this);
                // `firmar` handles its own failures and already removes the providers.
                this.firmar();
            } catch (DatosNoCorrespondenException ex) {
                 // The counts of documents to verify and to sign differ, so nothing is signed.
                 vista.mostrarMensaje("Se produjo un error debido a que la cantidad de documentos a verificar " +
                                       " \n y la cantidad de documentos a firmar no corresponde o no son iguales ",
                                       ex, vista.ERROR, this, "02:12");
                  //Cierra la barra de progreso
                  this.vista.cerrarBarra();
            } catch (CamposVaciosException ex) {
		//Muestra un mensaje al usuario que indique que hay campos vacios
                vista.mostrarMensaje("Se produjo un error debido a que existen campos vacios en el formulario",
                                     ex, vista.ERROR, this, "02:11");
                 //Cierra la barra de progreso
                 this.vista.cerrarBarra();
            }
            //Cierra la barra de progreso
            this.vista.cerrarBarra();
            // Runs after the checks, even when `firmar` already removed the providers; a second
            // pass finds none left to remove.
            removeProviders();

        }

    }
    
    /**
     * Unregisters every provider whose name starts with "SunPKCS11-" and logs out its session. It
     * is public, so it can be called outside a signing attempt as well.
     */
    public void removeProviders() {
        // `Security.getProviders` returns an array, so removing providers inside the loop does not
        // disturb the iteration.
        for (Provider p : Security.getProviders()) {
            // PKCS#11 providers registered at runtime carry the "SunPKCS11-" prefix followed by
            // their configured name.
            String pName = p.getName();
            // Providers from any other source are left installed.
            if (pName.startsWith("SunPKCS11-")) {
                // Removal comes first, so the provider is unregistered even if the logout below
                // fails.
                try {
                    // Removes the provider by its name.
                    Security.removeProvider(p.getName());
                    // Safe to cast here because only SunPKCS11 instances carry this name prefix in
                    // the loop.
                    SunPKCS11 p1 = (SunPKCS11) p;
                    // Ends the token session so a later attempt has to log in again.
                    p1.logout();
                } catch (LoginException ex) {
                        // A failed logout is only logged, under the P11 class name, and the loop
                        // goes on with the next provider.
                        Logger.getLogger(P11.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
    /**
     * Método para el proceso de Firma de las aplicaciones Desktop
     */
    private void test() throws DispositivoNoEncontradoException, ClassNotFoundException,
                               NoSuchMethodException, InvocationTargetException, InstantiationException,
                               KeyStoreException, IllegalAccessException, GeneralSecurityException,
                               IOException, CertificadoRevocadoException, CertificadoExpiradoException,
                               OCSPClientException, NoSuchAlgorithmException,
                               CertificateException, NoSuchProviderException, CertificadoDesconocidoException,
                               InvalidAlgorithmParameterException, CertPathValidatorException,
                               InvalidKeyException, InvalidKeyException, SignatureException,
                               CertificateEncodingException, FileNotFoundException,
                               CadenaException, CardException, Exception {
                                   
        // Desktop variant of signing with no web page: it builds its own view, model and
        // controller like `init`, signs a fixed string, verifies it with the returned public key,
        // and reports the result.
        ClavePublicaFirma clavePublicaFirma = null;

        try {
            // Builds its own view because `init` is never called when the class is started from
            // `main`.
            this.vista = new VistaImpl();
            this.vista.colorDePantalla();
            KStype = parametros.getConfiguracion(1);
            if (this.KStype.equals("0")){
                //Instancia de un P11
                this.modelo = new P11();
            } else {
                //Instancia de P12
                this.modelo = new P12();
            }
            // Same keystore choice as in `init`: the string "0" means PKCS#11, anything else means
            // PKCS#12.
            this.controlador = new Controlador(this.modelo);
            // 1. Abrir el lector de tarjetas o entrar el path del P12
            // 2. Entrar el login del P12 (si este fuera el caso).
            // 3. Cargar el keystore.
            this.controlador.inicializarKeyStore();
            // Status handling follows `firmarPDF`: an error shows the response's message, a cancel
            // returns silently.
            FirmaResponse respuesta = this.controlador.cargarKeyStore();
            
            // Checks the status of the load before validating.
            if (respuesta.getStatus() == FirmaResponse.ERROR)
            {
                // No code is passed with this message.
                vista.mostrarMensajesinescritura(respuesta.getMensaje(), null, vista.ERROR);
                // Returns to `procesoFirmar`, which then exits the JVM.
                return;
            } else if (respuesta.getStatus() == FirmaResponse.CANCELAR) {
                // A cancel also leads to the JVM exit in `procesoFirmar`.
                return;
            }

            /**
             *  4. Validar que la cadena de confianza del certificado sea valida
             *  es decir, cuiden al propietario del certificado, CA's
             *  intermedios y luego la CA raíz.
             */
            this.controlador.validarCertificado();

            /***
             * 5b. Validar que el certificado no esté próximo a vencer. Si lo está,
             * se muestra un aviso con su fecha de vencimiento.
             */
            if (this.modelo.verificarFechaRenovacionCertificado()) {
                // Only a warning; the test signing still goes on.
                String fecha = this.modelo.obtenerFechaVencimiento();
                // Shown with the applet argument even though no browser hosts this instance.
                vista.mostrarMensaje("El certificado esta próximo a expirar.\n" +
                                     " * Comuniquese con su proveedor de Certificados " +
                                     "Digitales lo antes posible.\nSu fecha de vencimiento es el: " +
                                     fecha, null, vista.WARNING, this,null);
            }

            /** 6. Si todo está bien entonces se procede a hacer
               la Firma Electrónica de la cadena */
                String cadena = "sofe";
                // Signs the fixed text "sofe" and returns the signature together with the public
                // key as strings.
                clavePublicaFirma = controlador.firmarTexto(cadena);
                // Signature string, printed below.
                String firma = clavePublicaFirma.getFirma();
                // Public key string, used for the check below.
                String clavep = clavePublicaFirma.getClavePublica();
                // Console output of the signature.
                System.out.println("Firma Electronica: "+ firma);
                // Checks the new signature against the same text and the returned key; the boolean
                // is only printed and does not change the outcome.
                boolean verificarFirmaElectronica = controlador.verificarFirmaElectronica(cadena,clavep,firma);
                // Console output of the check.
                System.out.println("Verificacion: "+ verificarFirmaElectronica);

            //Muestra el String final como resultado del proceso de Firma
            vista.mostrarMensajesinescritura("La generación de la Firma ha sido exitosa", null,
                                    vista.INFORMATION);
        } catch (ProcesoCanceladoException ex) {
            // Cancelling the PIN dialog, or an incorrect PIN, surfaces here as
            // `ProcesoCanceladoException`.
            vista.mostrarMensaje("Pin incorrecto o Proceso de Firma cancelado por el usuario.",
                                    ex, vista.ERROR, this, "02:09");
        } catch (UnknownHostException ex) {
            // A failed host lookup is reported as a missing Internet connection.
            vista.mostrarMensaje("Se produjo un error en la Generación de Firma, la posible razón es \n"+
                               " que la computadora no tenga el Servicio de Internet activo. \n",
                               ex, vista.ERROR, this, "02:09");
        } catch (IOException ex) {
            // The cause picks the message, as in `firmar`. Here a missing cause means the file is
            // not a valid PKCS#12 keystore, and every branch ends by exiting the JVM.
            Throwable causa = ex.getCause();
            // No cause means the keystore format itself could not be read.
            if (causa == null) {
                // Lists the two likely reasons for an unreadable keystore.
                vista.mostrarMensajesinescritura("Se produjo un error en la inicializacion del keystore, posibles razones: \n" +
                                    "   * El archivo seleccionado no es de tipo PKCS#12. " +
                                    "\n   * El archivo se encuentra corrupto o dañado.", ex, vista.ERROR);
            } else if(causa instanceof BadPaddingException) {
                // `BadPaddingException` and `SecurityException` causes both get the wrong-password
                // message.
                vista.mostrarMensajesinescritura("La clave del archivo PKCS#12 es incorrecta. \n" +
                                    "Por favor intente de nuevo.\n", ex, vista.ERROR);
            } else if(causa instanceof SecurityException) {
                // Same wrong-password message for the `SecurityException` cause.
                vista.mostrarMensajesinescritura("La clave del archivo PKCS#12 es incorrecta. \n" +
                                                 "Por favor intente de nuevo.\n", ex, vista.ERROR);
            } else if (causa instanceof KeyStoreException) {
                // A `KeyStoreException` cause is shown as a wrong PIN or a cancel.
                vista.mostrarMensajesinescritura("Pin incorrecto o Proceso de Firma cancelado por el usuario.",
                                                ex, vista.ERROR);
            } else if (causa instanceof IOException) {
                // A nested I/O cause shows the outer exception's message.
                vista.mostrarMensajesinescritura(ex.getMessage(), ex, vista.ERROR);
            } else {
                // Generic report for any other cause.
                vista.mostrarMensajesinescritura("Se produjo un error en la aplicación.\n" +
                                                    "Por favor contacte al administrador del sistema y reporte la excepción:\n" +
                                                    "* IOException",
                                                    ex, vista.ERROR);
            }
            // Exits before `procesoFirmar` regains control, so its own exit is not reached on this
            // path.
            System.exit(0);
        } catch (DispositivoNoEncontradoException ex) {
            // No device connected.
            vista.mostrarMensajesinescritura("No se encontró ningún dispositivo conectado. \n" +
                                        "Por favor verifique e intente generar la Firma de nuevo.  \n", ex,
					vista.ERROR);
        } catch (CardException ex) {
	    // The smartcard layer could not reach a reader or token.
	    vista.mostrarMensajesinescritura("No se encontró ningún dispositivo conectado. \n" +
					 "Por favor conecte la lectora o el token\n", ex, vista.ERROR);
	} catch (TarjetaNoEncontradaException ex) {
            // The reader was found but no card is inserted.
            vista.mostrarMensajesinescritura("La tarjeta no se encuentra en el lector. \n Introduzca " +
                                                "la tarjeta e inicie el proceso de firma de nuevo", ex, vista.ERROR);
	} catch (DriverDesconocidoException ex) {
            // Asks the user to locate the PKCS#11 library in the dialog that follows.
            vista.mostrarMensajesinescritura("No se encontró la libreria del dispositivo conectado. \n" +
                                        "Por favor ubique la libreria asociados al mismo\n", ex, vista.ERROR);
                    // `status` is read right after construction, as in `firmar`.
                    ImportarDriverJDialog importar = new ImportarDriverJDialog();
                    // Both outcomes end the JVM; they differ only in the message shown first.
                    if (importar.status == 0) {
                        // A cancelled import ends the program at once.
                        System.exit(0);
                    } else {
                        // The saved library is used on the next run, so the user is told to start
                        // signing again.
                        vista.mostrarMensaje("La libreria fue guardada corretamente. \n Presione el botón de firma nuevamente.",
                                        ex, vista.INFORMATION, this, "02:20");
                        // Ends the program after the message.
                        System.exit(0);
                    }
        } catch (CertificadoExpiradoException ex) {
            // Expired certificate.
            vista.mostrarMensajesinescritura("El certificado se encuentra expirado.\nNo se puede " +
                                            "proceder a generar la Firma Electrónica", ex, vista.ERROR);
        } catch (CadenaException ex) {
            // The message is shown here, and then a new `CadenaException` is thrown to the caller.
            vista.mostrarMensajesinescritura("La verificación de la cadena de confianza" +
                                    " NO ha sido exitosa", ex, vista.ERROR);
            // `procesoFirmar` catches it and opens the certificate import dialog, skipping its
            // `System.exit`.
            throw new CadenaException();
        } catch (CertificadoRevocadoException ex) {
            // Revoked certificate.
            vista.mostrarMensajesinescritura("El certificado se encuentra revocado.\nNo se puede " +
                                            "proceder a generar la Firma Electrónica", ex, vista.ERROR);
        } catch (CertificadoDesconocidoException ex) {
            // An unknown certificate status gets the same text as a revoked one.
            vista.mostrarMensajesinescritura("El certificado se encuentra revocado.\nNo se puede " +
                                            "proceder a generar la Firma Electrónica", ex, vista.ERROR);
        } catch(Exception ex) {
            // Fallback showing the exception's own message.
            vista.mostrarMensajesinescritura("Se produjo un error en la aplicación.\n" +
                                                    "Por favor contacte al administrador del sistema y reporte la excepción:\n" +
                                                    " " +
                                                    ex.getMessage()
                                                    , ex, vista.ERROR);
        }

    }

    /** Método Main que ejecuta el proceso de Firma. */
    public static void main(String ... args) throws ClassNotFoundException, NoSuchMethodException,
                               InvocationTargetException, InstantiationException, KeyStoreException,
                               IllegalAccessException, GeneralSecurityException, IOException,
                               CertificadoExpiradoException, CertificadoDesconocidoException,
                               CertificadoRevocadoException, DriverDesconocidoException, OCSPClientException,
                               NoSuchAlgorithmException, CertificateException, NoSuchProviderException,
                               InvalidAlgorithmParameterException, CertPathValidatorException,
                               InvalidKeyException, SignatureException, CertificateEncodingException,
                               FileNotFoundException, CadenaException, CardException, Exception,
                               SistemaOperativoNoSoportadoException {
        
                    // Delegates at once; any exception from `procesoFirmar` that it does not catch
                    // ends `main`.
                    procesoFirmar();
    }
    
    public static void procesoFirmar() throws ClassNotFoundException, NoSuchMethodException,
                               InvocationTargetException, InstantiationException, KeyStoreException,
                               IllegalAccessException, GeneralSecurityException, IOException,
                               CertificadoExpiradoException, CertificadoDesconocidoException,
                               CertificadoRevocadoException, DriverDesconocidoException, OCSPClientException,
                               NoSuchAlgorithmException, CertificateException, NoSuchProviderException,
                               InvalidAlgorithmParameterException, CertPathValidatorException,
                               InvalidKeyException, SignatureException, CertificateEncodingException,
                               FileNotFoundException, CadenaException, CardException, Exception,
                               SistemaOperativoNoSoportadoException {
    
        // Creates the tables, runs the desktop signing on a new instance, and exits. The two
        // catches only cover the operating-system failure and the trust chain failure.
        try {
        
        // Table setup comes first here because `init` is not called on the desktop path.
        sqlcrear.crearTablasDao();
        
        // The applet is built directly without a browser, so only `test` sets up its view, model
        // and controller.
        FirmarApplet firmarApplet = new FirmarApplet();
        // Returns normally on success, on a load error or cancel, or after most failures, which it
        // reports itself.
        firmarApplet.test();
        // Reached after every normal return of `test`. On the chain failure below it is skipped,
        // so the import dialog can stay open.
        System.exit(0);
        } 
        catch (SistemaOperativoNoSoportadoException ex) {
            // The original exception is replaced by a new one carrying a fixed message.
            throw new SistemaOperativoNoSoportadoException("Sistema operativo no soportado: ");
        } catch (CadenaException ex) {
            // Reached when `test` rethrew the chain failure; the import dialog is shown and the
            // method returns without exiting.
            ImportarCertificados importarCertificado = new ImportarCertificados();
            // Shows the import dialog.
            importarCertificado.setVisible(true);
        }
    }
    
    
    /**
     * Método que reproduce lo que hace el boton de firma cuando se le pica
     */
    public void eventoFirmar() throws SistemaOperativoNoSoportadoException, CamposVaciosException {
        // Runs the same dispatch as a button click, but on the caller's thread without a
        // `SwingWorker`, so the caller waits until the attempt ends.
        this.firmarButton_actionPerformed();
    }
}
