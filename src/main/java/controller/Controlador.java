package controller;

import beans.ClavePublicaFirma;
import beans.FirmaResponse;

import com.itextpdf.text.Rectangle;
import com.jcraft.jsch.JSchException;

import exception.CadenaException;
import exception.CertificadoDesconocidoException;
import exception.CertificadoExpiradoException;
import exception.CertificadoRevocadoException;
import exception.ClavePublicaException;
import exception.CorreoElectronicoException;
import exception.DispositivoNoEncontradoException;
import exception.DriverDesconocidoException;
import exception.FirmaPDFException;
import exception.OCSPClientException;
import exception.ProcesoCanceladoException;
import exception.SerialException;
import exception.TarjetaNoEncontradaException;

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
import java.security.Provider;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRLException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.security.auth.callback.UnsupportedCallbackException;
import javax.smartcardio.CardException;

import model.Modelo;

import org.bouncycastle.ocsp.OCSPException;

import view.BarraProgreso;

/**
 * Clase controladora del patron de diseno Modelo - Vista - Controlador
 * @see Modelo
 * @see FirmaResponse
 * @see ClavePublicaFirma
 */
public class Controlador{

    /**
     * The model that every public method below delegates to; it is set once in the constructor and
     * never replaced.
     */
    private Modelo modelo;
    /**
     * Holds the provider returned by the last successful inicializarKeyStore call; null until
     * then.
     */
    private Provider proveedor=null;

    public Provider getProveedor() {
        return proveedor;
    }

    public void setProveedor(Provider proveedor) {
        this.proveedor = proveedor;
    }

    /**
     * Constructor de la clase Controlador
     * @param modelo : modelo de la aplicacion
     * @throws java.lang.ClassNotFoundException
     * @throws java.lang.NoSuchMethodException
     * @throws java.lang.InstantiationException
     * @throws java.lang.IllegalAccessException
     * @throws java.lang.reflect.InvocationTargetException
     * @throws java.security.KeyStoreException
     * @throws java.security.NoSuchAlgorithmException
     * @throws javax.smartcardio.CardException
     */
    public Controlador(Modelo modelo)
            throws ClassNotFoundException, NoSuchMethodException,
                   InstantiationException, IllegalAccessException,
                   InvocationTargetException, KeyStoreException,
                   NoSuchAlgorithmException, CardException {
        // Only the model reference is stored here; none of the declared checked exceptions can
        // arise from this body.
        this.modelo = modelo;
    }

    /**
     *
     * @throws exception.DispositivoNoEncontradoException
     * @throws java.lang.ClassNotFoundException
     * @throws java.lang.NoSuchMethodException
     * @throws java.lang.InstantiationException
     * @throws java.lang.IllegalAccessException
     * @throws java.lang.reflect.InvocationTargetException
     * @throws java.security.KeyStoreException
     * @throws exception.DriverDesconocidoException
     * @throws javax.smartcardio.CardException
     * @throws exception.TarjetaNoEncontradaException
     */
    public boolean inicializarKeyStore() throws DispositivoNoEncontradoException, ClassNotFoundException,
            NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException,
            KeyStoreException, DriverDesconocidoException, CardException,
            TarjetaNoEncontradaException, Exception{
        // Returns true on success; any failure other than DriverDesconocidoException propagates
        // unchanged, so callers never see false.
        try {
                setProveedor(modelo.inicializarKeyStore());
                return true;
            } catch (DriverDesconocidoException ex){
                // The rethrown exception keeps only the message, so the original stack trace and
                // cause are not carried along.
                throw new DriverDesconocidoException(ex.getMessage());
            }

    }

    /**
     *
     * @param textoAFirmar
     * @return
     * @throws java.security.GeneralSecurityException
     * @throws java.io.IOException
     * @throws java.lang.ClassNotFoundException
     * @throws java.lang.NoSuchMethodException
     * @throws java.lang.InstantiationException
     * @throws java.lang.IllegalAccessException
     * @throws java.lang.reflect.InvocationTargetException
     * @throws exception.CertificadoRevocadoException
     * @throws exception.CertificadoExpiradoException
     * @throws exception.OCSPClientException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.KeyStoreException
     * @throws java.security.cert.CertificateException
     * @throws java.security.InvalidAlgorithmParameterException
     * @throws java.security.NoSuchProviderException
     * @throws java.security.cert.CertPathValidatorException
     * @throws java.security.InvalidKeyException
     * @throws java.security.SignatureException
     * @throws java.security.cert.CertificateEncodingException
     * @throws java.io.FileNotFoundException
     * @throws exception.CadenaException
     */
    public ClavePublicaFirma firmarTexto(String textoAFirmar) throws GeneralSecurityException, IOException,
            ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException,
            InvocationTargetException, CertificadoRevocadoException, CertificadoExpiradoException,
            OCSPClientException, NoSuchAlgorithmException, KeyStoreException, CertificateException,
            InvalidAlgorithmParameterException, NoSuchProviderException, CertPathValidatorException,
            InvalidKeyException, SignatureException, CertificateEncodingException, FileNotFoundException,
            CadenaException{
        // Straight delegation; the model decides which of the declared checks apply to the text.
        return modelo.generarFirmaElectronica(textoAFirmar);
    }
    
    /**
     *
     * @throws java.security.KeyStoreException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.UnrecoverableKeyException
     * @throws exception.CertificadoExpiradoException
     * @throws exception.OCSPClientException
     * @throws java.io.IOException
     * @throws java.security.cert.CertificateException
     * @throws java.security.InvalidAlgorithmParameterException
     * @throws java.security.NoSuchProviderException
     * @throws java.security.cert.CertPathValidatorException
     * @throws java.security.InvalidKeyException
     * @throws java.security.SignatureException
     * @throws java.security.cert.CertificateEncodingException
     * @throws java.io.FileNotFoundException
     * @throws exception.CadenaException
     * @throws java.security.cert.CRLException
     * @throws org.bouncycastle.ocsp.OCSPException
     * @throws exception.CertificadoRevocadoException
     * @throws exception.CertificadoDesconocidoException
     */
    public void validarCertificado() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException,
            CertificadoExpiradoException, OCSPClientException,IOException, CertificateException,
            InvalidAlgorithmParameterException, NoSuchProviderException, CertPathValidatorException,
            InvalidKeyException, SignatureException, CertificateEncodingException, FileNotFoundException,
            CadenaException, CRLException, OCSPException, CertificadoRevocadoException,
            CertificadoDesconocidoException, ProcesoCanceladoException{
        // Completes normally only when the model raises nothing; a certificate problem surfaces
        // solely as one of the declared exceptions.
        modelo.validarCertificado();
    }

    /**
     *
     * @return
     * @throws java.security.GeneralSecurityException
     * @throws java.io.IOException
     * @throws java.lang.InstantiationException
     * @throws java.lang.IllegalAccessException
     * @throws java.lang.NoSuchMethodException
     * @throws java.lang.reflect.InvocationTargetException
     * @throws java.lang.ClassNotFoundException
     * @throws javax.smartcardio.CardException
     * @throws javax.security.auth.callback.UnsupportedCallbackException
     */
    public FirmaResponse cargarKeyStore() throws GeneralSecurityException, IOException, InstantiationException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException,
            ClassNotFoundException, CardException, UnsupportedCallbackException{
        return modelo.cargarKeyStore();
    }

    /**
     *
     * @param textoOriginal
     * @param clavePublicaString
     * @param firmaString
     * @return
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.spec.InvalidKeySpecException
     * @throws java.security.cert.CertificateException
     * @throws java.io.IOException
     * @throws java.lang.ClassNotFoundException
     * @throws java.security.SignatureException
     * @throws java.security.InvalidKeyException
     */
    public boolean verificarFirmaElectronica(String textoOriginal, String clavePublicaString, String firmaString)
            throws NoSuchAlgorithmException, InvalidKeySpecException, CertificateException, IOException,
            ClassNotFoundException, SignatureException, InvalidKeyException{
        return modelo.verificarFirmaElectronica(textoOriginal, clavePublicaString, firmaString);
    }

    public void mostrarCertificado(){
        modelo.mostrarCertificado();
    }

    /**
     *
     * @param textoOriginal
     * @param firma
     * @param clavePublica
     */
    public void mostrarFirma(String textoOriginal, String firma, String clavePublica) {
        modelo.mostrarFirma(textoOriginal, firma, clavePublica);
    }

    /**
     *
     * @param serialBD
     * @return
     * @throws exception.SerialException
     * @throws java.security.KeyStoreException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.UnrecoverableKeyException
     */
    public boolean validarSerial(String serialBD) throws SerialException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException{
        return modelo.verificarSerial(serialBD);
    }

    /**
     *
     * @param correo
     * @return
     * @throws exception.CorreoElectronicoException
     * @throws java.security.KeyStoreException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.UnrecoverableKeyException
     */
    public boolean validarCorreo(String correo) throws CorreoElectronicoException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException{
        return modelo.verificarCorreo(correo);
    }

    /**
     *
     * @param claveP
     * @return
     * @throws exception.SerialException
     * @throws java.security.KeyStoreException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.UnrecoverableKeyException
     * @throws java.security.cert.CertificateEncodingException
     * @throws exception.ClavePublicaException
     */
    public boolean validarClavePublica(String claveP) throws SerialException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException, CertificateEncodingException,
            ClavePublicaException{
        return modelo.verificarClavePublica(claveP);
    }

    /**
     *
     * @param userFTP
     * @param passwordFTP
     * @param serverFTP
     * @param puertoFTP
     * @param rutaOrigenFTP
     * @param rutaDestinoFTP
     * @param passwordPDF
     * @param razon
     * @param ubicacion
     * @param mailContacto
     * @param rutaImagen
     * @param posicionImagen
     * @param pagina
     * @param tipoFirma
     * @param barra
     * @param proveedor
     * @param archivos
     * @return
     * @throws exception.FirmaPDFException
     * @throws java.net.NoRouteToHostException
     * @throws java.lang.Exception
     */
    public String firmarPDFLocal(String userFTP, String passwordFTP, String serverFTP, int puertoFTP,
            String rutaOrigenFTP, String rutaDestinoFTP, String passwordPDF, String razon,
            String ubicacion, String mailContacto, String rutaImagen, Rectangle posicionImagen, int pagina,
            int tipoFirma, BarraProgreso barra, Provider proveedor, String[] archivos) throws FirmaPDFException,
            NoRouteToHostException, Exception{
        // The proveedor argument shadows the field, so the provider used here is the one the
        // caller passes, not getProveedor().
        try {
            boolean result = modelo.generarPDFLocalFirmado(userFTP, passwordFTP, serverFTP, puertoFTP, rutaOrigenFTP, rutaDestinoFTP,
                    passwordPDF, razon, ubicacion, mailContacto, rutaImagen, posicionImagen, pagina, tipoFirma ,
                    barra, proveedor, archivos);
            System.out.println(result);
            // The model's boolean is handed back as the string "true" or "false".
            if (!result)
                return "false";
            else return "true";
        } catch (FileNotFoundException ex){
            // Replaces the caught exception with a fixed message, dropping its file name, stack
            // trace and cause.
            throw new FileNotFoundException("El sistema no puede hallar el archivo especificado");
        } catch (Exception e){
            // Walks at most three levels down the cause chain; each level is read only if the one
            // above it is non-null.
            Throwable causa = e.getCause();
            Throwable segundaCausa = null;
            Throwable terceraCausa = null;
            System.out.println("causa: "+causa);
            if (e.getCause() != null && e.getCause().getCause()!= null){
                segundaCausa = e.getCause().getCause();
                String segundaCausaString = segundaCausa.toString();
                System.out.println("Segunda causa: "+segundaCausaString);
                if (e.getCause().getCause().getCause()!= null){
                    System.out.println("causa"+e.getCause().getCause().getCause());
                    terceraCausa = e.getCause().getCause().getCause();
                    String terceraCausaString = terceraCausa.toString();
                    System.out.println("Tercera causa: "+terceraCausaString);
                }
            }

            // Order matters: a NoRouteToHostException at depth three wins over a JSchException at
            // depth two, which wins over the direct cause. Both network exceptions are rebuilt
            // without message or cause. An IllegalArgumentException or any other Exception as
            // direct cause wraps e. Only a null cause, or a cause that is not an Exception such as
            // an Error, ends in FirmaPDFException.
            if (terceraCausa instanceof NoRouteToHostException)
                throw new NoRouteToHostException();
            else if (segundaCausa instanceof JSchException)
                 throw new JSchException();
            else if (causa instanceof IllegalArgumentException)
                throw new IllegalArgumentException(e);
            else if (causa instanceof Exception)
                throw new Exception(e);
            else throw new FirmaPDFException(e);
        }
        finally {
            // Runs on every exit, including each rethrow above, to request a garbage collection
            // after the signing work.
            System.gc();
        }
    }
}
