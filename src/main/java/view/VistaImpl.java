/*
 * Connects the applet's web page to the signing controller by reading named page fields and
 * writing results back into them. The batch methods read a count field, loop over indexed field
 * names, call the controller for each item and show a progress window while they run. In the
 * verify-then-sign flow, cargarCampoVerificar must run before cargarCampoFirmarVerificar, because
 * the second method reads the per-signature results the first one writes. For PDFs,
 * validarCamposPdf builds a ConfiguracionPdfBean from the fields, and firmaPDF then passes that
 * bean to the controller. The progress window is kept in the shared barra field.
 */
package view;

import beans.ClavePublicaFirma;
import beans.ConfiguracionPdfBean;

import com.itextpdf.text.Rectangle;

import controller.Controlador;

import exception.CadenaException;
import exception.CamposObligatoriosException;
import exception.CamposVaciosException;
import exception.CantidadVaciaException;
import exception.CertificadoExpiradoException;
import exception.CertificadoRevocadoException;
import exception.ClavePublicaException;
import exception.CorreoElectronicoException;
import exception.DatosNoCorrespondenException;
import exception.FirmaPDFException;
import exception.OCSPClientException;
import exception.SerialException;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.NoRouteToHostException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import model.SofeBo;

import netscape.javascript.JSObject;

/**
 ** Implementaci&oacute;n de Vista, que se conecta con el controlador y lee y escribe 
 ** los campos de la p&aacute;gina del applet
 */

public class VistaImpl extends Vista {


	/**
	 * Field name prefixes get a 1-based index appended, so with three items the texts are read
	 * from texto_firma1 to texto_firma3.
	 */
	private final String CAMPO_TEXTO = "texto_firma";
	private final String CAMPO_PDF = "pdf_firma";	
	private final String CAMPO_CLAVE_PUBLICA = "clave_publica";
	private final String CAMPO_FIRMA = "firma";
	private final String CANTIDAD = "cantidad";
	private final String CAMPO_CORREO_ELECTRONICO = "email";
	private final String CAMPO_SERIAL = "serial";
	/**
	 * This has the same value as CAMPO_CLAVE_PUBLICA, so cargarCampoClavePublica reads the same
	 * page field that the signing loops use as a prefix.
	 */
	private final String CAMPO_CLAVE_PUBLICA_USUARIO = "clave_publica";
	private final String CAMPO_VERIFICAR_FIRMA = "verificarFirma";

	public String getCampoVerificarFirma() {
		return CAMPO_VERIFICAR_FIRMA;
	}

	/**
	 * Verification fields take two indexes, document then signer, so document 2 with signer 1 is
	 * read from firma_verificar21.
	 */
	private final String CAMPO_FIRMA_VERIF = "firma_verificar";
	private final String CAMPO_TEXTO_VERIF = "texto_original";
	private final String CAMPO_CLAVE_PUBLICA_VERIF = "clave_publica_verificar";
	private final String CAMPO_CANTIDAD_VERIFICAR = "cantidad_verificar";
	private final String CAMPO_RESULTADO_VERIF = "resultado_verificacion";
	private final String CANTIDAD_FIRMANTE = "cantidad_firmante";
	private final String RESULTADO_FIRMA = "resultado_firma";
	private final String METODO_JAVASCRIPT = "metodo";
	
	/* CAMPOS USADOS PARA EL PDF */
	private final String CAMPO_USER_FTP = "user";
	private final String CAMPO_PASSWORD_FTP = "password";
	private final String CAMPO_SERVER_FTP = "server";
	private final String CAMPO_PUERTO_FTP = "puerto";
	private final String CAMPO_RUTAORIGEN_FTP = "rutaOrigen";
	private final String CAMPO_RUTADESTINO_FTP = "rutaDestino";
	private final String CAMPO_PASSWORD_PDF = "passwordPdf";
	private final String CAMPO_RAZON_PDF = "razon";
	private final String CAMPO_UBICACION_PDF = "ubicacion";
	private final String CAMPO_MAILCONTACTO_PDF = "mailContacto";
	private final String CAMPO_RUTAIMAGEN_PDF = "rutaImagen";
	private final String CAMPO_PAGINA_PDF = "pagina";
	private final String CAMPO_TIPOFIRMA_PDF = "tipoFirma";
	private final String CAMPO_PX_PDF = "pX";
	private final String CAMPO_PY_PDF = "pY";
	private final String CAMPO_PW_PDF = "pW";
	private final String CAMPO_PH_PDF = "pH";
	
	/**
	 * Holds the progress window. mostrarBarra replaces it on each call, and the loops and
	 * cerrarBarra use it, so it must be set by mostrarBarra or setBarra before they run.
	 */
	public BarraProgreso barra;
	
	@Override
	public JButton crearBoton(Dimension tamano, String botonSinPresionar, String botonPresionado)
	{
		//Crear boton
		ImageIcon imageIconSinPresionar = null;

		// Returns null instead of a button when either image can't be loaded, so callers must
		// check the result.
		imageIconSinPresionar = crearImageIcon(botonSinPresionar);
		if (imageIconSinPresionar == null){
			return null;
		}

		ImageIcon imageIconPresionado = null;

		imageIconPresionado = crearImageIcon(botonPresionado);
		if (imageIconPresionado == null){
			return null;
		}

		JButton botonFirmar = new JButton(imageIconSinPresionar);
		// The second image is shown only while the pointer is over the button, which makes the
		// button look pressed.
		botonFirmar.setRolloverIcon(imageIconPresionado);
		Dimension appletSize = tamano.getSize();
		//Eliminar la linea negra de alrededor del boton
		botonFirmar.setBorderPainted(false);
		//Eliminar el margen del boton
		botonFirmar.setMargin(new Insets(0, 0, 0, 0));
		//Tomar el tama&ntilde;o del applet y posicionar el boton
		botonFirmar.setLocation(0, 0);
		// The button covers the whole given size from the origin, so it fills the applet.
		botonFirmar.setSize(appletSize);
		return botonFirmar;
	}

	/**
	 * Reads the item count and rejects "0", a single space and the text "null" as empty. Any other
	 * value is trimmed and parsed, so a non-numeric value such as "abc" throws
	 * NumberFormatException, not CantidadVaciaException.
	 */
	public int campoCantidad(Applet applet) throws CamposVaciosException, CantidadVaciaException {
		int valor;
		String cantidad = obtenerCampo(CANTIDAD, applet);
		if (cantidad.equals("0") || cantidad.equals(" ") || cantidad.equals("null")){
			throw new CantidadVaciaException();
		}
		else
		{
		 valor = Integer.parseInt(cantidad.trim());
		 return valor;
		}
	}
	
	public void camposNoCorresponden(Applet applet) throws CamposVaciosException, DatosNoCorrespondenException 
	{
		String cantidadver = obtenerCampo(CAMPO_CANTIDAD_VERIFICAR, applet);
		String cantidad = obtenerCampo(CANTIDAD, applet);
		// The two counts must match unless the verification count is exactly "0", which means
		// nothing is to be verified. For example, 3 against 2 throws, while 0 against 2 passes.
		if(!(cantidadver.equals(cantidad)) && (!(cantidadver.equals("0"))))
		{
		  throw new DatosNoCorrespondenException();
		}
	}

	/**
	 * Signs each non-empty indexed text and writes the public key, the signature and "true" into
	 * fields with the same index. Empty texts are skipped, but the progress bar still advances for
	 * them.
	 */
	public int cargarCampoFirmar(Controlador controlador, Applet applet) throws GeneralSecurityException, ClassNotFoundException,
			IOException, NoSuchMethodException, InstantiationException,
			IllegalAccessException, InvocationTargetException,
			CertificadoRevocadoException, CertificadoExpiradoException,
			OCSPClientException, NoSuchAlgorithmException,
			KeyStoreException, CertificateException,
			InvalidAlgorithmParameterException, NoSuchProviderException,
			CertPathValidatorException, SignatureException,
			InvalidKeyException, CertificateEncodingException,
			FileNotFoundException, CadenaException, CamposVaciosException {

		ClavePublicaFirma clavePublicaFirma = null;
		// Recogemos la cantidad de campos a firmar
		String cantidad = obtenerCampo(CANTIDAD, applet);
		// The count is parsed without the checks in campoCantidad, so a non-numeric count throws
		// NumberFormatException before the progress window opens.
		int j = Integer.parseInt(cantidad.trim());
		mostrarBarra(j);
		int i;
		for ( i = 1; i <= j; i++) {
			String textoAFirmar = obtenerCampo(CAMPO_TEXTO + i, applet);
			if (!textoAFirmar.equals("")) {
				clavePublicaFirma = controlador.firmarTexto(textoAFirmar);
				escribirDatosSalida(clavePublicaFirma, applet, CAMPO_CLAVE_PUBLICA+i,	CAMPO_FIRMA+i);
				escribirDatosSalidaVerificacion(applet,RESULTADO_FIRMA+i,"true");
			} 
			 barra.mostrarFirma(i); 		
			 barra.current.setValue(i);
			 try { 
				  // Each item adds a half-second pause, so a count of 4 takes at least 2 seconds.
				  Thread.sleep(500); 
				  } catch (InterruptedException e)
				  { 
				   //Hace nada
			 }

		}
		// After the loop i is the count plus one, so a count of 3 returns 4.
		return i;
	}

	/**
	 * Like cargarCampoFirmar, but a text is not signed if any signer's verification result for
	 * that document is "false". In that case its result is written as "false" and its key and
	 * signature fields are cleared.
	 */
	public int cargarCampoFirmarVerificar(Controlador controlador, Applet applet) throws GeneralSecurityException,
			ClassNotFoundException, IOException, NoSuchMethodException,
			InstantiationException, IllegalAccessException,
			InvocationTargetException, CertificadoRevocadoException,
			CertificadoExpiradoException, OCSPClientException,
			NoSuchAlgorithmException, KeyStoreException,
			CertificateException, InvalidAlgorithmParameterException,
			NoSuchProviderException, CertPathValidatorException,
			SignatureException, InvalidKeyException,
			CertificateEncodingException, FileNotFoundException,
			CadenaException, CamposVaciosException {

		ClavePublicaFirma clavePublicaFirma = null;
		// Recogemos la cantidad de campos a firmar
		String cantidad = obtenerCampo(CANTIDAD, applet);
		int j = Integer.parseInt(cantidad.trim());
		String firmante = obtenerCampo(CANTIDAD_FIRMANTE, applet);
		int k = Integer.parseInt(firmante.trim());
		int valorfalse=0;
		mostrarBarra(j);
		int i;
		for ( i = 1; i <= j; i++) {
			String textoAFirmar = obtenerCampo(CAMPO_TEXTO + i, applet);
			if (!textoAFirmar.equals("")) 
			{
				// Looks at resultado_verificacion followed by the document index and then the
				// signer index, which is the key cargarCampoVerificar writes. With k = 2, document
				// 1 checks resultado_verificacion11 and resultado_verificacion12.
				for(int m=1;m<=k;m++)
				{
					String resultadoVerificacion = obtenerCampo(CAMPO_RESULTADO_VERIF+i+m, applet);	
							
					if(resultadoVerificacion.equals("false"))
					{
						// Storing the document index marks only the current document. A mark left
						// from an earlier document can't equal a later i, so each document is
						// judged only by its own results.
						valorfalse=i;
					}
				  
				}
				if(valorfalse==i)
				{
					escribirDatosSalidaVerificacion(applet,RESULTADO_FIRMA+i,"false");
					escribirDatosSalidaVerificacion(applet,CAMPO_CLAVE_PUBLICA+i,"");
					escribirDatosSalidaVerificacion(applet,CAMPO_FIRMA+i,"");
				}
				else
				{
					clavePublicaFirma = controlador.firmarTexto(textoAFirmar);
					escribirDatosSalida(clavePublicaFirma, applet, CAMPO_CLAVE_PUBLICA+i,	CAMPO_FIRMA+i);
					escribirDatosSalidaVerificacion(applet,RESULTADO_FIRMA+i,"true");
				}		
			} 			
			barra.current.setValue(i);
			barra.mostrarFirma(i); 		
			  try { 
				  Thread.sleep(500); 
				 
			  	} catch (InterruptedException e) { //Hace nada
			  }

		}
		return i;
	}
	
	public void cerrarBarra()
	{
		barra.cerrarVentana();
	}
	
	/**
	 * Must run before dialogs and panels are created, because UIManager defaults only affect
	 * components built after they are set.
	 */
	public void colorDePantalla(){
		
		UIManager.put("OptionPane.background",new ColorUIResource(255,255,255));
		UIManager.put("Panel.background",Color.WHITE);
	}

	public void ejecutarMetodoJavascript(Applet applet) throws CamposVaciosException {
		// Looks up the browser window of the page hosting the applet and runs the JavaScript text
		// stored in the metodo field. The text "null" is treated as meaning no method was given.
		JSObject window = JSObject.getWindow(applet);
		JSObject ejecutar = null;
		// ejecuto el metodo javascript definido en el campo metodo
		String metodo = obtenerCampo(METODO_JAVASCRIPT, applet);
		if (!"null".equals(metodo)){ // si existe ese campo
			ejecutar = (JSObject) window.eval(obtenerCampo(METODO_JAVASCRIPT, applet));
		}
	}

	public void mostrarBarra(int max)
	{
      //Crear y mostrar la barra de progreso
      this.barra = new BarraProgreso(max); 
      barra.setVisible(true); 
    
	}
	
	/**
	 * Checks every signature for every document and writes "true" or "false" to the matching
	 * result field. It returns an array where index 0 counts successes and index 1 counts
	 * failures; index 2 is never set. With 2 documents and 3 signers it runs 6 checks, whose
	 * counts add up to 6.
	 */
	public int[] cargarCampoVerificar(Controlador controlador, Applet applet) throws NoSuchAlgorithmException, InvalidKeySpecException, CertificateException, 
	                      IOException, ClassNotFoundException, SignatureException, InvalidKeyException, CamposVaciosException, IllegalArgumentException {

		int[] result=new int[3];
		result[0]=0;
		result[1]=0;
		Boolean verificador = false;
		// Recogemos la cantidad de campos a verificar
		String cantidad = obtenerCampo(CAMPO_CANTIDAD_VERIFICAR, applet);		
		int j = Integer.parseInt(cantidad.trim());
		String firmante = obtenerCampo(CANTIDAD_FIRMANTE, applet);
		// The signer count is parsed even when the document count is 0, so cantidad_firmante must
		// hold a number in every case.
		int k = Integer.parseInt(firmante.trim());
		// A count of "0" is only logged here. A trimmed count of 0 written another way, such as "
		// 0", would give an empty loop instead.
		if (cantidad.equals("0")) {
			System.out.println("La cantidad de firmas a verificar es 0, se continua la ejecucion normal del programa");
		} else {
			for(int m=1;m<=j;m++){			
				String textoAVerificar = obtenerCampo(CAMPO_TEXTO_VERIF+m, applet);
				for(int i=1;i<=k;i++){
					String clavepublicaAVerificar = obtenerCampo(CAMPO_CLAVE_PUBLICA_VERIF+m+i, applet);
					String firmaAVerificar= obtenerCampo(CAMPO_FIRMA_VERIF+m+i, applet);
					verificador = controlador.verificarFirmaElectronica(textoAVerificar,clavepublicaAVerificar,firmaAVerificar);
					escribirDatosSalidaVerificacion(applet, CAMPO_RESULTADO_VERIF+m+i, verificador.toString());
					if (verificador){
						// The label joins the two indexes, so document 1 with signer 2 prints as
						// 12.
						System.out.println("La firma N°: "+m+i+" ha sido exitosa");
						result[0]++;
					} else{
						System.out.println("La firma N°: "+m+i+" NO ha sido exitosa");
						result[1]++;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * The trimmed serial is sent to the controller unless it is the text "null", in which case the
	 * method returns false without a check. The controller can also reject it by throwing
	 * SerialException.
	 */
	public boolean cargarCampoSerial(Controlador controlador, Applet applet) throws SerialException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CamposVaciosException{
		boolean validacionSerial = false;
		// Recogemos el codigo serial del token
		String serialBD= obtenerCampo(CAMPO_SERIAL, applet).trim();

		//Se valida el serial recibido
		System.out.println("La firma N°: "+serialBD);
		if (!serialBD.equals("null")){
			validacionSerial =controlador.validarSerial(serialBD);
		}
		return validacionSerial;
	}

	/**
	 * Behaves like cargarCampoSerial for the email field, and the controller may throw
	 * CorreoElectronicoException.
	 */
	public boolean cargarCampoCorreo(Controlador controlador, Applet applet) throws CorreoElectronicoException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CamposVaciosException
	{
		boolean validacionCorreo = false;
		// Recogemos el email del usuario
		String correo= obtenerCampo(CAMPO_CORREO_ELECTRONICO, applet).trim();
		
		if (!correo.equals("null")) // si existe ese campo
		{	
    		validacionCorreo =controlador.validarCorreo(correo);	
		}
		return validacionCorreo;
	}
	
	/**
	 * Behaves like cargarCampoSerial for the user's public key, and the controller may throw
	 * ClavePublicaException.
	 */
	public boolean cargarCampoClavePublica(Controlador controlador, Applet applet) throws SerialException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateEncodingException, CamposVaciosException, ClavePublicaException{
		boolean validacionClavePublica = false;
		// Recogemos la clave publica del usuario
		String claveP= obtenerCampo(CAMPO_CLAVE_PUBLICA_USUARIO, applet).trim();

		if (!claveP.equals("null")){
			validacionClavePublica =controlador.validarClavePublica(claveP);	
		}
		return validacionClavePublica;
	}
	
	/**
	 * Runs the serial, email and public key checks in that order. A false result is only left
	 * unprinted, but an exception from any check stops the checks after it.
	 */
	public void validarCampos(Controlador controlador, Applet applet) throws SerialException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CamposVaciosException, CorreoElectronicoException, CertificateEncodingException, ClavePublicaException {
		boolean ValidacionSerial = cargarCampoSerial(controlador, applet);
		if (ValidacionSerial)
			System.out.println("SERIAL VALIDO");
		boolean ValidacionCorreo = cargarCampoCorreo(controlador, applet);
		if (ValidacionCorreo)
			System.out.println("CORREO VALIDO");
		boolean ValidacionClavePublica = cargarCampoClavePublica(controlador, applet);
		if (ValidacionClavePublica)
			System.out.println("CLAVE PUBLICA VALIDA");
	}
	
	public void setBarra(BarraProgreso barra) {
		this.barra = barra;
	}
	
	public BarraProgreso getBarra() {
		return barra;
	}
	
	/**
	 * Opens a progress window with seven steps and sets it to 1. The same window is passed to the
	 * controller, which performs the FTP transfer and the signing of every file in conf. The
	 * method always returns 1.
	 */
	public int firmaPDF(Controlador controlador, Applet applet, ConfiguracionPdfBean conf) throws GeneralSecurityException, ClassNotFoundException, IOException, NoSuchMethodException,
	InstantiationException, IllegalAccessException, InvocationTargetException, CertificadoRevocadoException,
	CertificadoExpiradoException, OCSPClientException, NoSuchAlgorithmException, KeyStoreException,
	CertificateException, InvalidAlgorithmParameterException, NoSuchProviderException,
	CertPathValidatorException, SignatureException, InvalidKeyException, CertificateEncodingException,
	FileNotFoundException, CadenaException, CamposVaciosException, FirmaPDFException, CamposObligatoriosException, NoRouteToHostException, Exception
	{
		// Esquina inferior izquierda (pX, pY) y esquina superior derecha segun el ancho y el alto
		Rectangle posicionImagen  = new Rectangle( conf.getpX(), conf.getpY(), conf.getpX() + conf.getpW(), conf.getpY() + conf.getpH()); 

		
		mostrarBarra(7);
		barra.current.setValue(1);
		controlador.firmarPDFLocal(conf.getUserFTP(), conf.getPasswordFTP(), conf.getServerFTP(), conf.getPuertoFTP(), conf.getRutaOrigenFTP(), conf.getRutaDestinoFTP(), conf.getPasswordPDF(), conf.getRazon(), conf.getUbicacion(), conf.getMailContacto(), conf.getRutaImagen(), posicionImagen, conf.getPagina(), conf.getTipoFirma(), barra, controlador.getProveedor(), conf.getArchivos());
		barra.mostrarFirma(1);
		return 1;
	}
	
	/**
	 * Reads every PDF setting from the page and throws CamposObligatoriosException naming the
	 * first required field that is missing. Text fields count as missing when they hold "null",
	 * and numeric fields count as missing when they parse to 0. A non-numeric numeric field,
	 * including "null", throws NumberFormatException.
	 */
	public ConfiguracionPdfBean validarCamposPdf(Controlador controlador, Applet applet) throws CamposVaciosException, CamposObligatoriosException, CantidadVaciaException 
	{
		SofeBo parametros = new SofeBo();
		String userFTP = "";
		String passwordFTP = "";
		String serverFTP = "";
		int puertoFTP = 0;
		String rutaOrigenFTP = "";
		String rutaDestinoFTP = "";
		String passwordPDF = "";
		String razon = "";
		String ubicacion = "";
		String mailContacto = "";
		String rutaImagen = "";
		int pX = 0;
		int pY = 0;
		int pW = 0;
		int pH = 0;
		int pagina = 0;
		int tipoFirma = 0;
		int cantidad = 0;
		ConfiguracionPdfBean conf = new ConfiguracionPdfBean();
		// Recogemos la cantidad de Pdf a firmar
		cantidad = campoCantidad(applet);
		String[] pdfAFirmar = new String[cantidad];
		// PDF fields are numbered from 0, unlike the text fields, so a count of 2 reads pdf_firma0
		// and pdf_firma1.
		for (int i=0; i< cantidad; i++)
		{
			String campo_pdf = obtenerCampo(CAMPO_PDF + i, applet);
			if (campo_pdf.equals("null"))
			{
				throw new CamposObligatoriosException("El campo "+ CAMPO_PDF + i +" es obligatorio");
			}
			pdfAFirmar[i] = obtenerCampo(CAMPO_PDF + i, applet);
		}
		conf.setArchivos(pdfAFirmar);

		userFTP = obtenerCampo(CAMPO_USER_FTP, applet);
		if (userFTP.equals("null")){
			throw new CamposObligatoriosException("El campo "+ CAMPO_USER_FTP +" es obligatorio");
		}
		conf.setUserFTP(userFTP);
		
		passwordFTP = obtenerCampo(CAMPO_PASSWORD_FTP, applet);
		if (passwordFTP.equals("null")){
			throw new CamposObligatoriosException("El campo "+ CAMPO_PASSWORD_FTP +" es obligatorio");
		}
		conf.setPasswordFTP(passwordFTP);
		
		serverFTP = obtenerCampo(CAMPO_SERVER_FTP, applet);
		if (serverFTP.equals("null")){
			throw new CamposObligatoriosException("El campo "+ CAMPO_SERVER_FTP +" es obligatorio");
		}
		conf.setServerFTP(serverFTP);
		
		// A port of 0 is rejected, and any other integer is accepted without a range check.
		puertoFTP = Integer.parseInt(obtenerCampo(CAMPO_PUERTO_FTP, applet));
		if (puertoFTP == 0){
			throw new CamposObligatoriosException("El campo "+ CAMPO_PUERTO_FTP +" es obligatorio");
		}
		conf.setPuertoFTP(puertoFTP);
		
		rutaOrigenFTP = obtenerCampo(CAMPO_RUTAORIGEN_FTP, applet);
		if (rutaOrigenFTP.equals("null")){
			throw new CamposObligatoriosException("El campo "+ CAMPO_RUTAORIGEN_FTP +" es obligatorio");
		}
		conf.setRutaOrigenFTP(rutaOrigenFTP);
		
		rutaDestinoFTP = obtenerCampo(CAMPO_RUTADESTINO_FTP, applet);
		if (rutaDestinoFTP.equals("null")){
			throw new CamposObligatoriosException("El campo "+ CAMPO_RUTADESTINO_FTP +" es obligatorio");
		}
		conf.setRutaDestinoFTP(rutaDestinoFTP);
		
		passwordPDF = obtenerCampo(CAMPO_PASSWORD_PDF, applet);
		// The PDF password is optional. When it is "null", the bean's password is simply not set.
		if (passwordPDF.equals("null")){
			passwordPDF = null;
		}else{
			conf.setPasswordPDF(passwordPDF);
		}
		
		razon = obtenerCampo(CAMPO_RAZON_PDF, applet);
		if (razon.equals("null")){
			throw new CamposObligatoriosException("El campo "+ CAMPO_RAZON_PDF +" es obligatorio");
		}
		conf.setRazon(razon);
		
		ubicacion = obtenerCampo(CAMPO_UBICACION_PDF, applet);
		if (ubicacion.equals("null")){
			throw new CamposObligatoriosException("El campo "+ CAMPO_UBICACION_PDF +" es obligatorio");
		}
		conf.setUbicacion(ubicacion);

		mailContacto = obtenerCampo(CAMPO_MAILCONTACTO_PDF, applet);
		if (mailContacto.equals("null")){
			throw new CamposObligatoriosException("El campo "+ CAMPO_MAILCONTACTO_PDF +" es obligatorio");
		}
		conf.setMailContacto(mailContacto);

		// The image path comes from SofeBo, not from the rutaImagen page field. When it is "null",
		// the bean's image path is left unset.
		rutaImagen = parametros.getImagen(1);
		if (rutaImagen.equals("null")){
			rutaImagen = null;
		}else{
			conf.setRutaImagen(rutaImagen);
		}

		// The page number has no zero check, unlike the other numeric fields.
		pagina = Integer.parseInt(obtenerCampo(CAMPO_PAGINA_PDF, applet));
		conf.setPagina(pagina);
		
		tipoFirma = Integer.parseInt(obtenerCampo(CAMPO_TIPOFIRMA_PDF, applet));
		if (tipoFirma == 0){
			throw new CamposObligatoriosException("El campo "+ CAMPO_TIPOFIRMA_PDF +" es obligatorio");
		}
		conf.setTipoFirma(tipoFirma);

		// Because 0 counts as missing, the image can never be placed with its corner at x=0 or
		// y=0, and its width and height can't be 0.
		pX =  Integer.parseInt(obtenerCampo(CAMPO_PX_PDF, applet));
		if (pX == 0){
			throw new CamposObligatoriosException("El campo "+ CAMPO_PX_PDF +" es obligatorio");
		}
		conf.setpX(pX);
		
		pY = Integer.parseInt(obtenerCampo(CAMPO_PY_PDF, applet));
		if (pY == 0){
			throw new CamposObligatoriosException("El campo "+ CAMPO_PY_PDF +" es obligatorio");
		}
		conf.setpY(pY);
		
		pW = Integer.parseInt(obtenerCampo(CAMPO_PW_PDF, applet));
		if (pW == 0){
			throw new CamposObligatoriosException("El campo "+ CAMPO_PW_PDF +" es obligatorio");
		}
		conf.setpW(pW);
		
		pH = Integer.parseInt(obtenerCampo(CAMPO_PH_PDF, applet));
		if (pH == 0){
			throw new CamposObligatoriosException("El campo "+ CAMPO_PH_PDF +" es obligatorio");
		}
		conf.setpH(pH);
		
		return conf;
	}

}
