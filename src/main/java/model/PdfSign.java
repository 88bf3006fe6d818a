package model;

import beans.ImportarCertificadoBean;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.CrlClient;
import com.itextpdf.text.pdf.security.CrlClientOnline;
import com.itextpdf.text.pdf.security.ExternalDigest;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PrivateKeySignature;
import com.lowagie.text.pdf.codec.Base64;

import exception.DriverDesconocidoException;
import exception.FirmaPDFException;
import exception.SistemaOperativoNoSoportadoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import persistencia.CrearTablasDao;

import view.BarraProgreso;

/**
 * Static helpers that sign PDFs with iText 5. Files travel between the SFTP server and the JVM
 * temp directory, and between methods as Base64 strings.
 */
public class PdfSign {
    
/**
 * Descarga por SFTP los archivos PDF, los firma en local y los sube firmados a la ruta destino.
 * 
 * @param key  Clave privada con la que se firma
 * @param cert Certificado Autenticado
 * @param userFTP   Usuario SFTP
 * @param passwordFTP   Contraseña SFTP
 * @param serverFTP   HostName SFTP
 * @param puerto   Puerto SFTP
 * @param rutaFTPServidor Ruta donde se encuentran los archivos PDF a firmar
 * @param rutServOut Ruta donde se almacenarán los archivos PDF firmados
 * @param passPdf Contraseña con la que se encripta el PDF firmado (tipo de firma 1)
 * @param reason Razón de Firma del proceso
 * @param location Ubicación de Firma del proceso
 * @param contact Contacto de Firma del proceso
 * @param rutaImagen Ruta de la imagen de la firma
 * @param posicionImagen Posición de la firma visible
 * @param pagina número de página del PDF donde se ubica la imagen de la firma
 * @param tipoFirma 1 firma simple, 2 firma sobre firma
 * @param barra Barra de progreso del proceso
 * @param proveedor Proveedor de seguridad
 * @param archivos Nombres de los archivos a firmar
 * @return true si el proceso se ejecuta correctamente
 * @throws IOException Excepción que captura los errores de archivos durante el proceso
 * @throws DocumentException Excepción que captura los errores de documento durante la firma.
 * @throws FirmaPDFException Excepción que se dispara cuando la ruta origen es igual a la ruta destino
 * @throws FileNotFoundException Excepción que captura el error de ruta de entrada del archivo
 * @throws Exception Excepción para capturar los errores de servicios no definidos 
 */
    public static final boolean signPdfLocal(PrivateKey key, X509Certificate cert,
                                             String userFTP, String passwordFTP,
                                             String serverFTP, int puerto,
                                             String rutaFTPServidor, String rutServOut,
                                             String passPdf, String reason, 
                                             String location, String contact,
                                             String rutaImagen, Rectangle posicionImagen,
                                             int pagina, int tipoFirma, BarraProgreso barra, Provider proveedor, String[] archivos) 
            throws IOException, DocumentException, FirmaPDFException, FileNotFoundException, Exception {
        
        String pdfSigned = null;

        SftpClient sftp = null;
        
        if (rutaFTPServidor == null || rutaFTPServidor.equals("")) {
            throw new IOException("Datos de entrada del PDF a firmar son nulos o vacíos.");
        }
        if (rutServOut == null || rutServOut.equals("")) {
            throw new IOException("Datos de salida del PDF firmado son nulos o vacíos.");
        }
        // The signed files are uploaded under the same names they were downloaded with, so equal
        // folders would overwrite the originals on the server.
        if (rutaFTPServidor.equals(rutServOut)) {
            throw new FirmaPDFException("Ruta origen del PDF igual a ruta destino.");
        }
        
        // Progress steps run 1 for download and 2 for encoding, then one step per file, one for
        // upload and one for done. For example, 3 files give steps 3, 4 and 5 for signing, 6 for
        // upload and 7 at the end.
        int y=0;
        int i =0;
        try {         
                sftp = new SftpClient();
                barra.current.setValue(1);
                barra.mostrarMensaje("Descargando Archivo");
                
                // All files are downloaded before any is signed, so a failed download stops the
                // run before any signing starts.
                sftp.DescargarPorSFTP(userFTP, passwordFTP, serverFTP, puerto, rutaFTPServidor, archivos);
                
                barra.current.setValue(2);
                barra.mostrarMensaje("Codificando Archivo");
                y=2;
                for(i=0; i<archivos.length; i++ ){
                    y=y+1;
                    barra.current.setValue(y);
                    barra.mostrarMensaje("Firmando Archivo");
                    // The local path depends only on the file name, so the signed result is
                    // written back over the downloaded copy at the same path, and the upload reads
                    // that path.
                    String filePath1 = sftp.obtenerArchivo(archivos[i]);
                    String pdfEncoded = Base64.encodeFromFile(filePath1);
                switch (tipoFirma) {
                        case 1:
                            // passPdf serves as both user and owner password, so the output is
                            // encrypted whenever passPdf is not null.
                            pdfSigned = signPdfOnline(key, cert, pdfEncoded, 
                                        passPdf, passPdf, reason, location, 
                                        contact, rutaImagen, posicionImagen,pagina,proveedor);
                        break;
                        case 2:
                            // Type 2 appends a new revision, so signatures already in the file are
                            // kept.
                            pdfSigned = FirmaPdfSobreFirma(key, cert, pdfEncoded, reason, location, contact, rutaImagen, posicionImagen,pagina,proveedor);
                        break;
                    }
                barra.mostrarMensaje("Decodificando Archivo");
                String filePath2 = sftp.obtenerArchivo(archivos[i]);
                Base64.decodeToFile(pdfSigned,filePath2); 
                }
                y=y+1;
                barra.current.setValue(y);
                barra.mostrarMensaje("Subiendo Archivo");
                // Every file is uploaded in one session, and only after every file has been
                // signed.
                sftp.SubirPorSFTP(userFTP, passwordFTP, serverFTP, puerto, rutServOut, archivos);
                y=y+1;
                barra.current.setValue(y);
                barra.mostrarMensaje("Proceso Ejecutado Correctamente");
                return true;
         } catch (NullPointerException ex) {
            throw new FileNotFoundException(rutaFTPServidor + " (El sistema no puede hallar el archivo especificado)");
        } catch (FileNotFoundException ex) {
            throw new FileNotFoundException("El sistema no puede hallar el archivo especificado");
        } 
        catch (Exception ex){
            throw (new Exception(ex));
        }
       finally{
       // Eliminar los archivos temporales
       for(i=0; i<archivos.length; i++ ){
           // Temporary copies are deleted whether the run succeeded or failed, so signed files
           // remain only at the destination folder.
           if (sftp.obtenerArchivo(archivos[i]) != null) {
                File f = new File(sftp.obtenerArchivo(archivos[i]));
                f.delete();
            }
       }
       }
    }
    
    

    
    
/**
 * Firmar un documento PDF mediante metodo online. <br/><br/>
 * Si la contraseña de usuario no es nula, el PDF firmado se encripta.
 * 
 * @param key  Clave privada con la que se firma
 * @param cert Certificado Autenticado
 * @param pdfEncoded Pdf codificado en Base64 (String)
 * @param userPassword Contraseña del PDF (Contraseña usuario)
 * @param ownerPassword Contraseña del PDF (Contraseña propietario)
 * @param reason Razón de Firma del proceso
 * @param location Ubicación de Firma del proceso
 * @param contact Contacto de Firma del proceso
 * @param rutaImagen Ruta de la imagen de la firma
 * @param posicionImagen Posición de la firma visible
 * @param pagina número de página del PDF donde se ubica la imagen de la firma
 * @param proveedor Proveedor de seguridad
 * @return El PDF ingresado en el parametro, firmado y codificado en Base64 (String).
 * @throws IOException Excepción que captura los errores de archivos durante el proceso
 * @throws DocumentException Excepción que captura los errores de documento durante la firma.
 * @throws FileNotFoundException Excepción que captura el error de ruta de entrada del archivo
 * @throws GeneralSecurityException Excepción que captura los errores durante el proceso de firma
 */
    public static final String signPdfOnline(PrivateKey key, X509Certificate cert,
                                       String pdfEncoded, //Pdf en Base64 y codificado
                                       String userPassword,
                                       String ownerPassword,
                                       String reason, String location, String contact,
                                       String rutaImagen,Rectangle posicionImagen,
                                       int pagina, Provider proveedor) 
            throws IOException, DocumentException, FirmaPDFException, FileNotFoundException, GeneralSecurityException, ClassNotFoundException, NoSuchMethodException, DriverDesconocidoException, SistemaOperativoNoSoportadoException{

        // Empty reason, location or contact becomes null, so the appearance leaves that entry out
        // instead of showing an empty line.
        X509Certificate[] certArray = new X509Certificate[1];
        certArray[0] = cert;
        if (reason != null && reason.equals("")) reason = null;
        if (location != null && location.equals("")) location = null;
        if (contact != null && contact.equals("")) contact = null;
        
        return signPdfOnline(key, certArray, pdfEncoded, userPassword, ownerPassword,
                             reason, location, contact, rutaImagen, posicionImagen,pagina, proveedor);
    }
    
    /**
     * Works on a certificate chain. Without append mode the whole file is rewritten. That rewrite
     * is what lets setEncryption below work, but any earlier signature no longer verifies.
     */
    protected static final String signPdfOnline(PrivateKey key, X509Certificate[] cert,
                                       String pdfEncoded, //Pdf en Base64 y codificado
                                       String userPassword,
                                       String ownerPassword,
                                       String reason, String location, String contact,
                                       String rutaImagen, Rectangle posicionImagen,
                                       int pagina, Provider proveedor)
            throws IOException, DocumentException, FirmaPDFException, FileNotFoundException, GeneralSecurityException, ClassNotFoundException, NoSuchMethodException, DriverDesconocidoException, SistemaOperativoNoSoportadoException {
        //Variables base y string
        CrearTablasDao sqlcrear = new CrearTablasDao();
        SofeBo parametros = new SofeBo();
        PdfReader pdfDecoded = null;
        ByteArrayOutputStream pdfSigned = null;
        Image img = null;
        try {
            //Inicializar objetos
            pdfSigned = new ByteArrayOutputStream();
            //Obtener el PDF decodificado para ajustar la imagen y orientación de la firma.
            pdfDecoded = new PdfReader(Base64.decode(pdfEncoded));
        } catch (IOException ex) {
            // The exact iText message for input without a PDF header is matched. Any other read
            // error is rethrown unchanged.
            if (ex.getLocalizedMessage().equals("PDF header signature not found.")) {
                throw new IOException("El archivo PDF se encuentra dañado.");
            }
            throw ex;
        }
        // '\0' keeps the PDF version of the source file.
        PdfStamper pdfStamper = PdfStamper.createSignature(pdfDecoded, pdfSigned, '\0');
        PdfSignatureAppearance sap = pdfStamper.getSignatureAppearance();
   /*****************************************/     
   /*Bloque Código ingresar datos de firma  */
   /****************************************/
        if (reason != null) sap.setReason(reason);
        // Network details from getInfNetwork go on a second line of the location. That text is
        // empty unless configuration 3 is "1".
        if (location != null) sap.setLocation(location + "\n"+ getInfNetwork());
        if (contact != null) sap.setContact(contact);
        // pagina 0 means the last page. Any other value is passed to iText as a 1-based page
        // number. The reason doubles as the signature field name, so it must not contain a dot.
        // When it is null, iText picks the field name.
        if(pagina == 0){
             //Firma en la última página
            sap.setVisibleSignature(posicionImagen, pdfDecoded.getNumberOfPages(), reason);
        } 
         else{
            sap.setVisibleSignature(posicionImagen, pagina, reason);
        }       
        
        // Configuration 7 chooses the appearance: "0" name and description, "1" description only,
        // "2" image only, "3" image and description. Any other value keeps iText's default.
        // rutaImagen is read only for "2" and "3".
        String aparienciaFirma = parametros.getConfiguracion(7);
        if(aparienciaFirma.equals("0")){
            sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.NAME_AND_DESCRIPTION);
        }else if(aparienciaFirma.equals("1")){
            sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.DESCRIPTION);
        }else if(aparienciaFirma.equals("2")){
            img = Image.getInstance(rutaImagen);
            sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
            sap.setSignatureGraphic(img);
        }else if(aparienciaFirma.equals("3")){
            img = Image.getInstance(rutaImagen);
            sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
            sap.setSignatureGraphic(img);
        }
        
   /*****************************************/     
   /*Bloque Código ingresar Encriptacion    */
   /****************************************/
        //Ingresar contraseña de acceso
        if (userPassword != null) {
            // A reader opening with the user password may only print, copy and use screen readers.
            // The owner password lifts these limits. Encryption must be set before signDetached,
            // because signing writes out the final document.
            pdfStamper.setEncryption(true, userPassword, ownerPassword,
                    PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY | PdfWriter.ALLOW_SCREENREADERS);
            pdfStamper.setFormFlattening(false);
        }
     
   /*****************************************/     
   /*Bloque Código Firma de documento       */
   /****************************************/     
        sqlcrear.crearTablasDao();
        // Configuration 1 "0" signs through the provider passed in. Any other value signs through
        // Bouncy Castle.
        String KStype = parametros.getConfiguracion(1);
        if(KStype.equals("0")){
       // Crear firma
            ExternalDigest digest = new BouncyCastleDigest();
            ExternalSignature signature = new PrivateKeySignature(key, "SHA-256", proveedor.getName());
            // No CRL, OCSP or timestamp is added. An estimated size of 0 lets iText size the
            // signature space itself.
            MakeSignature.signDetached(sap, digest, signature, cert, null, null, null, 0, MakeSignature.CryptoStandard.CMS);
        }else{
           //Inicializador de estructuras de seguridad criptográfica
            BouncyCastleProvider provider = new BouncyCastleProvider();
            // Security.addProvider does nothing when a provider with that name is already
            // installed, so repeated calls do not stack.
            Security.addProvider(provider);
            // Crear firma
            ExternalDigest digest = new BouncyCastleDigest();
            ExternalSignature signature = new PrivateKeySignature(key, "SHA-256", provider.getName());
            MakeSignature.signDetached(sap, digest, signature, cert, null, null, null, 0, MakeSignature.CryptoStandard.CMS);
        }
        pdfStamper.close();
        pdfDecoded.close();
        
        //Retornar PDF firmado
        return Base64.encodeBytes(pdfSigned.toByteArray());
    }
    
/**
 * Función para firmar sobre firma.<br/><br/>
 * 
 * @param key Clave privada con la que se firma
 * @param cert Certificado Autenticado, Certificado con el que se firmará el PDF
 * @param pdfEncoded Pdf codificado en Base64 (String)
 * @param reason Razón de Firma del proceso
 * @param location Ubicación de Firma del proceso
 * @param contact Contacto de Firma del proceso
 * @param rutaImagen Ruta de la imagen de la firma
 * @param posicionImagen Posición de la firma visible
 * @param pagina número de página del PDF donde se ubica la imagen de la firma 
 * @param proveedor Proveedor de seguridad
 * @return El PDF ingresado en el parametro, firmado y codificado en Base64 (String).
 * @throws IOException Excepción que captura los errores de archivos durante el proceso
 * @throws DocumentException Excepción que captura los errores de documento durante la firma.
 * @throws FileNotFoundException Excepción que captura el error de ruta de entrada del archivo
 * @throws GeneralSecurityException Excepción que captura los errores durante el proceso de firma
 */
    public static final String FirmaPdfSobreFirma(PrivateKey key, X509Certificate cert,
                                       String pdfEncoded, //Pdf en Base64  y codificado
                                       String reason, String location, String contact,
                                       String rutaImagen, Rectangle posicionImagen,
                                       int pagina, Provider proveedor)
            throws IOException, DocumentException, FirmaPDFException, FileNotFoundException, GeneralSecurityException, DriverDesconocidoException, ClassNotFoundException, NoSuchMethodException, SistemaOperativoNoSoportadoException{

        X509Certificate[] certArray = new X509Certificate[1];
        certArray[0] = cert;
        if (reason != null && reason.equals("")) reason = null;
        if (location != null && location.equals("")) location = null;
        if (contact != null && contact.equals("")) contact = null;
        // Unlike signPdfOnline, an empty rutaImagen also becomes null here.
        if (rutaImagen != null && rutaImagen.equals("")) rutaImagen = null;
        
        return FirmaPdfSobreFirma(key, certArray, pdfEncoded,
                             reason, location, contact, rutaImagen, posicionImagen,
                             pagina, proveedor);
    }
    
    /**
     * Append mode keeps earlier revisions and their signatures valid. A null temp file keeps the
     * work in memory. No encryption is applied here, since iText cannot change the encryption
     * status in append mode.
     */
    protected static final String FirmaPdfSobreFirma(PrivateKey key, X509Certificate[] cert,
                                       String pdfEncoded, //Pdf en Base64  y codificado
                                       String reason, String location, String contact,
                                       String rutaImagen, Rectangle posicionImagen,
                                       int pagina, Provider proveedor)
            throws IOException, DocumentException, FirmaPDFException, FileNotFoundException, GeneralSecurityException, DriverDesconocidoException, ClassNotFoundException, NoSuchMethodException, SistemaOperativoNoSoportadoException {
        //Variables base y string
        CrearTablasDao sqlcrear = new CrearTablasDao();
        SofeBo parametros = new SofeBo();
        PdfReader pdfDecoded = null;
        ByteArrayOutputStream pdfSigned = null;
        Image img = null;
        try {
            //Inicializar objetos
            pdfSigned = new ByteArrayOutputStream();
            //Obtener el PDF decodificado para ajustar la imagen y orientación de la firma.
            pdfDecoded = new PdfReader(Base64.decode(pdfEncoded));
        } catch (IOException ex) {
            if (ex.getLocalizedMessage().equals("PDF header signature not found.")) {
                throw new IOException("El archivo PDF se encuentra dañado.");
            }
            throw ex;
        }
        // The last argument true selects append mode. Without it, signing a second time would
        // invalidate the first signature.
        PdfStamper pdfStamper = PdfStamper.createSignature(pdfDecoded, pdfSigned, '\0', null, true);
        PdfSignatureAppearance sap = pdfStamper.getSignatureAppearance();
   /*****************************************/     
   /*Bloque Código ingresar datos de firma  */
   /****************************************/
        if (reason != null) sap.setReason(reason);
        if (location != null) sap.setLocation(location + "\n"+ getInfNetwork());
        if (contact != null) sap.setContact(contact);
        if(pagina == 0){
             //Firma en la última página
            sap.setVisibleSignature(posicionImagen, pdfDecoded.getNumberOfPages(), reason);
        } 
         else{
            sap.setVisibleSignature(posicionImagen, pagina, reason);
        }       
        
        String aparienciaFirma = parametros.getConfiguracion(7);
        if(aparienciaFirma.equals("0")){
            sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.NAME_AND_DESCRIPTION);
        }else if(aparienciaFirma.equals("1")){
            sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.DESCRIPTION);
        }else if(aparienciaFirma.equals("2")){
            img = Image.getInstance(rutaImagen);
            sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
            sap.setSignatureGraphic(img);
        }else if(aparienciaFirma.equals("3")){
            img = Image.getInstance(rutaImagen);
            sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
            sap.setSignatureGraphic(img);
        }
        
   /*****************************************/     
   /*Bloque Código Firma de documento       */
   /****************************************/     
        sqlcrear.crearTablasDao();
        String KStype = parametros.getConfiguracion(1);
        //Listas de revocación de los certificados de la firma
            List<CrlClient> crlList = new ArrayList<CrlClient>();
            // CrlClientOnline reads the CRL distribution points from the chain and downloads them
            // while signing. Network access is therefore needed, and the CRLs are embedded in the
            // signature.
            crlList.add(new CrlClientOnline(cert));

    		byte[] certFII;
    		ArrayList certificados = new ArrayList();
    		certificados = parametros.getCertificado();

    		certFII = org.bouncycastle.util.encoders.Base64.decode(((ImportarCertificadoBean)certificados.get(0)).getData());
    				
    		ByteArrayInputStream 
    			bais = new ByteArrayInputStream(certFII);
    		
    		CertificateFactory 
    			factory = CertificateFactory.getInstance("X.509");
        if(KStype.equals("0")){
       // Crear firma
            ExternalDigest digest = new BouncyCastleDigest();
            ExternalSignature signature = new PrivateKeySignature(key, "SHA-256",  proveedor.getName());
            // Same signing as signPdfOnline, except that the CRLs are embedded.
            MakeSignature.signDetached(sap, digest, signature, cert, crlList, null, null, 0, MakeSignature.CryptoStandard.CMS);
        }else{
           //Inicializador de estructuras de seguridad criptográfica
            BouncyCastleProvider provider = new BouncyCastleProvider();
            Security.addProvider(provider);
            // Crear firma
            ExternalDigest digest = new BouncyCastleDigest();
            ExternalSignature signature = new PrivateKeySignature(key, "SHA-256", provider.getName());
            MakeSignature.signDetached(sap, digest, signature, cert, crlList, null, null, 0, MakeSignature.CryptoStandard.CMS);
        }
        pdfStamper.close();
        pdfDecoded.close();
        
        //Retornar PDF firmado
        return Base64.encodeBytes(pdfSigned.toByteArray());
    }
    
    /**
     * Builds the network text appended to the location. Addresses are counted across all
     * interfaces in the order the OS enumerates them. The one at index 1 becomes "Ip" and the one
     * at index 3 becomes "Servidor". For example, addresses a0 to a4 give " Ip: a1 Servidor: a3".
     */
    protected static String getInfNetwork() throws SocketException, SistemaOperativoNoSoportadoException{
        String mostrarIp = null;
        CrearTablasDao sqlcrear = new CrearTablasDao();
        SofeBo parametros = new SofeBo();
        sqlcrear.crearTablasDao();
        // The setting is read again on every call. Any value other than "1" yields an empty
        // string, as do fewer than two addresses.
        mostrarIp = parametros.getConfiguracion(3);
        Enumeration e = NetworkInterface.getNetworkInterfaces();
        String datos = "";
        int cont = 0;
        while (e.hasMoreElements()) {
            NetworkInterface n = (NetworkInterface) e.nextElement();
            Enumeration ee = n.getInetAddresses();
            while (ee.hasMoreElements()) {
                InetAddress i = (InetAddress) ee.nextElement();
                if(mostrarIp.equals("1")){
                   switch(cont){ 
                       case 1:
                           datos += " Ip: "+i.getHostAddress();
                           break;
                       case 3:
                           datos += " Servidor: " + i.getHostAddress();
                           break;
                   } 
                }
                cont++;
            }
            
        }
        return datos;
    }
}
