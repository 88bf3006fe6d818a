/*
 * Provides the shared signing and checking steps for a key store that holds private-key entries,
 * together with their dialogs. The keyStore and password fields are never assigned in this class,
 * so they must be set before any method that lists keys through obtenerClaves. validarCertificado
 * asks the user to pick a certificate and stores the zero-based choice in certificadoSeleccionado.
 * It then runs the expiry, trust chain, OCSP and CRL checks behind a progress dialog. The later
 * calls (signing, serial, mail, public key and expiry queries, PDF signing) re-list the keys and
 * reuse that index. Verification works the other way, decoding a Base64 certificate and signature
 * and storing the decoded certificate in cert, which mostrarCertificado shows.
 */
package model;

import beans.Certificado;
import beans.Clave;
import beans.ClavePublicaFirma;
import beans.FirmaResponse;

import com.itextpdf.text.Rectangle;
import com.lowagie.text.DocumentException;
import com.sun.org.apache.xerces.internal.util.URI;

import exception.CadenaException;
import exception.CertificadoDesconocidoException;
import exception.CertificadoExpiradoException;
import exception.CertificadoRevocadoException;
import exception.CertificadoaExpirar;
import exception.ClavePublicaException;
import exception.CorreoElectronicoException;
import exception.DispositivoNoEncontradoException;
import exception.DriverDesconocidoException;
import exception.FirmaPDFException;
import exception.OCSPClientException;
import exception.ProcesoCanceladoException;
import exception.SerialException;
import exception.TarjetaNoEncontradaException;

import java.awt.Container;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRLException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.callback.UnsupportedCallbackException;
import javax.smartcardio.CardException;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.ocsp.OCSPException;

import view.BarraProgreso;
import view.CertificadoJDialog;
import view.FirmaJDialog;
import view.ValidacionCertificado;

public abstract class Modelo {

    /**
     * Read by every method that lists keys through obtenerClaves; nothing in this class assigns
     * it, so it must be set before those calls.
     */
    KeyStore keyStore;
    /**
     * Holds the last certificate decoded by verificarFirmaElectronica or
     * verificarFirmaFormatoAnterior; it stays null until one of them succeeds in decoding, and
     * mostrarCertificado displays whatever it currently holds.
     */
    private X509Certificate cert;
    /**
     * One password is passed to getKey for every alias, so every private-key entry must be
     * readable with the same password.
     */
    char[] password;
    SofeBo parametros;
    ArrayList certificados = new ArrayList();
    Clave Clave2;
    /**
     * Zero-based index into the Vector built by obtenerClaves; it is 0 until validarCertificado
     * sets it from the user's choice. Each later call rebuilds the Vector, so the index picks the
     * same key only if the alias enumeration keeps the same order between calls.
     */
    int certificadoSeleccionado;
    /**
     * Progress dialog created by validarCertificado; mostrarMensajesValidacion and
     * incrementoValidacion dereference it, so calling them before validarCertificado throws
     * NullPointerException.
     */
    ValidacionCertificado validar = null;

    {
        // Instance initializer: each Modelo gets its own SofeBo, which validarCertificado reads
        // for configuration entry 6.
        parametros = new SofeBo();
    }

    public abstract Provider inicializarKeyStore() throws DispositivoNoEncontradoException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, DriverDesconocidoException, KeyStoreException, CardException, TarjetaNoEncontradaException, Exception;

    public abstract FirmaResponse cargarKeyStore() throws GeneralSecurityException, IOException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, CardException,
            ClassNotFoundException, UnsupportedCallbackException;

    /**
     * Builds one Clave per alias in enumeration order, pairing the private key with the
     * certificate and its public key. Each key is cast to PrivateKey and each certificate to
     * X509Certificate. An alias holding only a certificate therefore gets a null private key.
     */
    protected Vector<Clave> obtenerClaves(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        Enumeration aliasesEnum = keyStore.aliases();
        Vector<Clave> listaClaves = new Vector<Clave>();

        // An empty store is turned into a KeyStoreException here, so callers always receive a
        // non-empty Vector; mostrarListaDeCertificados relies on this when it reads option 0.
        if (!aliasesEnum.hasMoreElements()) {
            throw new KeyStoreException();
        }

        while (aliasesEnum.hasMoreElements()) {
            String alias = (String) aliasesEnum.nextElement();
            PrivateKey clavePrivada = (PrivateKey) keyStore.getKey(alias, password);

            X509Certificate certificado = (X509Certificate) keyStore.getCertificate(alias);
            PublicKey clavePublica = certificado.getPublicKey();

            Clave clave = new Clave();
            clave.setAlias(alias);
            clave.setPrivada(clavePrivada);
            clave.setPublica(clavePublica);
            clave.setCertificado(certificado);
            listaClaves.add(clave);
        }


        return listaClaves;
    }

    /**
     * Signs the UTF-8 bytes of the text with the selected private key and returns the Base64
     * signature with the Base64 DER certificate. The algorithm name comes from the certificate's
     * getSigAlgName. verificarFirmaElectronica derives it the same way, so both sides use the same
     * algorithm when they use the same certificate.
     */
    public ClavePublicaFirma generarFirmaElectronica(String textoAFirmar)
            throws GeneralSecurityException, IOException, ClassNotFoundException, NoSuchAlgorithmException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, CertificadoRevocadoException, CertificadoExpiradoException, OCSPClientException,
            KeyStoreException, CertificateException, InvalidAlgorithmParameterException, NoSuchProviderException, CertPathValidatorException, InvalidKeyException, SignatureException, CertificateEncodingException, FileNotFoundException, CadenaException {
        String firmaString = null;

        Vector<Clave> clavesDelRepositorio = obtenerClaves(keyStore);
        // Uses the index chosen in validarCertificado, or 0 if it has not run; an index past the
        // end throws ArrayIndexOutOfBoundsException.
        Clave clave = clavesDelRepositorio.get(certificadoSeleccionado);

        Signature signature = Signature.getInstance(clave.getCertificado().getSigAlgName());

        signature.initSign(clave.getPrivada());
        signature.update(textoAFirmar.getBytes("UTF-8"));

        byte[] firmaDigitalByte = signature.sign();
        firmaString = new String(Base64Coder.encode(firmaDigitalByte));

        //Se agrega la clave publica para hacer la firma electronica
        String clavePublicaString = new String(Base64Coder.encode(clave.getCertificado().getEncoded()));
        ClavePublicaFirma clavePublicaFirma = new ClavePublicaFirma(firmaString, clavePublicaString);
        return clavePublicaFirma;
    }

    /**
     * Reads the CRL distribution points extension and returns the strings found inside it.
     * getExtensionValue returns a DER OCTET STRING that wraps the extension's own DER encoding,
     * hence the two ASN1InputStream passes. A missing extension gives an empty list, and the
     * subject-equals-issuer test only changes the log line. Any parsing failure becomes
     * CertificateParsingException.
     */
    private List<String> getCrlPuntosDeDistribucion(X509Certificate certificadoX509) throws CertificateParsingException {
        try {
            /*this is the official oid to fetch crldp extension*/
            byte[] extensionValue = certificadoX509.getExtensionValue("2.5.29.31");
            if (extensionValue == null) {
                if (certificadoX509.getSubjectDN().getName().equals(certificadoX509.getIssuerDN().getName())) {
                    System.out.println("El certificado es un certificado raiz: " + certificadoX509.getSubjectDN().getName());
                }
                else{
                    System.out.println("\tEl certificado NO tiene punto de distribución de CRL : " + certificadoX509.getSubjectDN().getName());
                }
                return Collections.emptyList();
            }
            
            ASN1InputStream oAsnInStream = new ASN1InputStream(new ByteArrayInputStream(extensionValue));
            ASN1Primitive derObj = oAsnInStream.readObject();
            // First pass: unwrap the OCTET STRING returned by getExtensionValue to reach the raw
            // extension bytes.
            DEROctetString octetString = (DEROctetString) derObj;
            byte[] octetos = octetString.getOctets();
            // Second pass: parse those bytes as the CRLDistributionPoints sequence that
            // getDERValue walks.
            ASN1InputStream oAsnInStream2 = new ASN1InputStream(new ByteArrayInputStream(octetos));
            ASN1Primitive derObj2 = oAsnInStream2.readObject();

            /*looking for all uris in the primitive returned*/
            List<String> urls = getDERValue(derObj2);
            return urls;
        } catch (Exception e) {
            e.printStackTrace();
            throw new CertificateParsingException(e.toString());
        }
    }

    /**
     * Recursively flattens an ASN.1 tree into strings. Sequences and sets concatenate their
     * children's results in order, OIDs yield their dotted form, and printable strings their text.
     * An unrecognised type is logged and returns null, which the parent loops skip. For example,
     * SEQUENCE{SEQUENCE{[0]{[0]{[6] URI}}}} walks down through each tagged layer and yields a
     * one-element list holding the URI.
     */
    private List<String> getDERValue(ASN1Primitive derObj) {

        if (derObj instanceof DERSequence) {
            List<String> list = new LinkedList();
            DERSequence seq = (DERSequence) derObj;
            Enumeration enumeracion = seq.getObjects();
            while (enumeracion.hasMoreElements()) {
                ASN1Primitive nestedObj = (ASN1Primitive) enumeracion.nextElement();
                List<String> appo = getDERValue(nestedObj);
                // Null marks an unrecognised node; skipping it keeps the known values from sibling
                // nodes.
                if ((appo != null)) {
                    list.addAll(appo);
                }
            }

            return list;
        } else if (derObj instanceof DLSequence) {
            List<String> list = new LinkedList();
            DLSequence seq = (DLSequence) derObj;
            Enumeration enumeracion = seq.getObjects();

            while (enumeracion.hasMoreElements()) {
                ASN1Primitive nestedObj = (ASN1Primitive) enumeracion.nextElement();
                List<String> appo = getDERValue(nestedObj);
                if ((appo != null)) {
                    list.addAll(appo);
                }
            }

            return list;
        } else if (derObj instanceof DERTaggedObject) {
            //tagged objects are handled explicitly
            DERTaggedObject derTag = (DERTaggedObject) derObj;
            // Explicit non-empty tags, and any tag wrapping a DERSequence, are unwrapped and
            // walked again; only the innermost tag reaches the octet-string branch below.
            if (derTag.isExplicit() && !derTag.isEmpty()
                    || derTag.getObject() instanceof DERSequence) {
                ASN1Primitive nestedObj = derTag.getObject();
                List<String> ret = getDERValue(nestedObj);
                return ret;
            }

            // The remaining tagged case assumes octet-string content, and its raw bytes become the
            // string using the platform default charset. Any other content raises
            // ClassCastException, which getCrlPuntosDeDistribucion turns into
            // CertificateParsingException.
            DEROctetString derOct = (org.bouncycastle.asn1.DEROctetString) derTag.getObject();
            String val = new String(derOct.getOctets());
            List<String> ret = new LinkedList();
            ret.add(val);
            return ret;
        } else if (derObj instanceof DERSet) {
            Enumeration enumSet = ((DERSet) derObj).getObjects();
            List<String> list = new LinkedList();
            while (enumSet.hasMoreElements()) {
                ASN1Primitive nestedObj = (ASN1Primitive) enumSet.nextElement();
                List<String> appo = getDERValue(nestedObj);
                if ((appo != null)) {
                    list.addAll(appo);
                }
            }
            return list;
        } else if (derObj instanceof DERObjectIdentifier) {

            DERObjectIdentifier derId = (DERObjectIdentifier) derObj;
            List<String> list = new LinkedList();
            list.add(derId.getId());
            return list;
        } else if (derObj instanceof DERPrintableString) {
            String valor = ((DERPrintableString) derObj).getString();
            List<String> list = new LinkedList();
            list.add(valor);
            return list;
        } else {
            System.out.println("tipo de dato en ASN1 al recuperar las crls no es reconocido : " + derObj);
        }
        return null;
    }

    /**
     * Checks a signature produced by generarFirmaElectronica against the original text. A '!'
     * anywhere in the signature routes to the legacy decimal-byte format. Otherwise the key string
     * is decoded from Base64 as DER certificates and the first one is used. Each catch block
     * rethrows the same exception type carrying only the message.
     */
    public boolean verificarFirmaElectronica(String textoOriginal, String clavePublicaString, String firmaString) 
            throws NoSuchAlgorithmException, InvalidKeySpecException, CertificateException, IOException, ClassNotFoundException, SignatureException, InvalidKeyException {

        boolean verificacion = false;

        try {
            // Base64 output never contains '!', so its presence reliably marks the legacy
            // '!'-separated format.
            if (firmaString.indexOf("!") != -1) {
                return verificarFirmaFormatoAnterior(textoOriginal, clavePublicaString, firmaString);
            }

            ByteArrayInputStream buf = new ByteArrayInputStream(Base64Coder.decode(clavePublicaString));
            CertificateFactory cf1 = CertificateFactory.getInstance("X509");
            Collection certs = cf1.generateCertificates(buf);
            // Only the first certificate is used, and an empty collection makes next() throw
            // NoSuchElementException. Storing it in the field lets mostrarCertificado show the
            // signer afterwards.
            cert = (X509Certificate) certs.iterator().next();

            //Generar objeto segun la clave
            Signature sig = Signature.getInstance(cert.getSigAlgName());

            sig.initVerify(cert);
            sig.update(textoOriginal.getBytes("UTF-8"));

            byte[] firmaArreglo = Base64Coder.decode(firmaString);
            verificacion = sig.verify(firmaArreglo);
            return verificacion;

        } catch (CertificateException ex) {
            throw new CertificateException(ex.getMessage());
        } catch (IOException ex) {
            throw new IOException(ex.getMessage());
        } catch (ClassNotFoundException ex) {
            throw new ClassNotFoundException(ex.getMessage());
        } catch (InvalidKeyException ex) {
            throw new InvalidKeyException(ex.getMessage());
        } catch (NoSuchAlgorithmException ex) {
            throw new NoSuchAlgorithmException(ex.getMessage());
        } catch (SignatureException ex) {
            throw new SignatureException(ex.getMessage());
        }

    }

    /**
     * Compares serialBD with Integer.toString of the selected certificate's serial intValue, so a
     * serial of 1234 must be passed as "1234". A mismatch throws SerialException rather than
     * returning false, so true is the only value returned.
     */
    public boolean verificarSerial(String serialBD)
            throws SerialException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {


        Vector<Clave> clavesDelRepositorio = obtenerClaves(keyStore);
        Clave clave = clavesDelRepositorio.get(certificadoSeleccionado);

        BigInteger Serial = clave.getCertificado().getSerialNumber();
        String Serialf = Integer.toString(Serial.intValue());
        if (!serialBD.equals(Serialf)) {
            throw new SerialException();
        }
        return true;

    }

    /**
     * Exact, case-sensitive comparison with the e-mail address that Certificado extracts from the
     * selected certificate. A mismatch throws CorreoElectronicoException, and a null argument
     * throws NullPointerException.
     */
    public boolean verificarCorreo(String correo)
            throws CorreoElectronicoException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {



        Vector<Clave> clavesDelRepositorio = obtenerClaves(keyStore);
        Clave clave = clavesDelRepositorio.get(certificadoSeleccionado);

        Certificado Cert = new Certificado(clave.getCertificado());
        String correoCert = Cert.getCorreoElectronico();
        if (!correo.equals(correoCert)) {
            throw new CorreoElectronicoException();
        }
        return true;
    }

    /**
     * Despite the name, claveP must be the Base64 of the whole DER certificate, which is the same
     * encoding generarFirmaElectronica returns. The strings must match character for character, so
     * added whitespace or line breaks cause ClavePublicaException.
     */
    public boolean verificarClavePublica(String claveP)
            throws SerialException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateEncodingException, ClavePublicaException {



        Vector<Clave> clavesDelRepositorio = obtenerClaves(keyStore);
        Clave clave = clavesDelRepositorio.get(certificadoSeleccionado);

        String clavePub = new String(Base64Coder.encode(clave.getCertificado().getEncoded()));
        if (!claveP.equals(clavePub)) {
            throw new ClavePublicaException();
        }
        return true;
    }

    /**
     * Legacy verification: the signature is always a '!'-separated list of decimal bytes and the
     * algorithm is fixed to SHA1WithRSA. A '!' in the key string means Java-serialized certificate
     * bytes in the same decimal form. Without it, the key string is read as Base64 DER like the
     * current format.
     */
    private boolean verificarFirmaFormatoAnterior(String textoOriginal, String clavePublica, String firmaString)
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, InvalidKeySpecException, IOException, ClassNotFoundException, CertificateException {
        System.out.println("Verificando la Firma Electronica con el formato anterior");
        X509EncodedKeySpec x509Spec = null;
        PublicKey pubKey = null;
        byte[] arregloBytes;
        Signature sig = null;

        if (clavePublica.indexOf("!") != -1) {
            System.out.println("Clave Public Vieja");
            arregloBytes = stringABytes(clavePublica);
            ByteArrayInputStream bais = new ByteArrayInputStream(arregloBytes);
            ObjectInputStream read = new ObjectInputStream(bais);
            // Solo se acepta la forma serializada de un certificado
            read.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.security.cert.Certificate$CertificateRep;[B;sun.security.x509.X509CertImpl;!*"));
            Object objeto = read.readObject();
            cert = (X509Certificate) objeto;
            pubKey = cert.getPublicKey();
        }
        else {
            System.out.println("Clave Publica Nueva");
            
            ByteArrayInputStream buf = new ByteArrayInputStream(Base64Coder.decode(clavePublica));
            CertificateFactory cf1 = CertificateFactory.getInstance("X509");
            Collection certs = cf1.generateCertificates(buf);
            cert = (X509Certificate) certs.iterator().next();
            pubKey = cert.getPublicKey();
        }

        sig = Signature.getInstance("SHA1WithRSA");
        sig.initVerify(pubKey);
        sig.update(textoOriginal.getBytes("UTF-8"));
        byte[] nuevoArreglo;
        // Only reached when the signature contains '!', so stringABytes always receives the legacy
        // decimal form here.
        nuevoArreglo = stringABytes(firmaString);
        return sig.verify(nuevoArreglo);
    }

    /**
     * Compares the current time with notAfter only. Expiry throws CertificadoExpiradoException, so
     * the returned value is always false.
     */
    protected boolean verificarFechaCertificado(X509Certificate certificado)
            throws CertificadoExpiradoException {

        boolean vencido = false;
        Date fechaExpiracion = certificado.getNotAfter();

        vencido = new Date(System.currentTimeMillis()).after(fechaExpiracion);
        if (vencido) {
            throw new CertificadoExpiradoException();
        }
        return vencido;
    }

    /**
     * Returns true once the current time is within ten days of notAfter, or past it. Date.setDate
     * rolls negative days into the previous month: a notAfter on the 5th becomes setDate(-5),
     * which is the 25th of a preceding 30-day month, i.e. ten days earlier.
     */
    public boolean verificarFechaRenovacionCertificado()
            throws IOException, CertificateException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificadoaExpirar {

        Vector<Clave> clavesDelRepositorio = obtenerClaves(keyStore);
        Clave clave = clavesDelRepositorio.get(certificadoSeleccionado);



        Date fechaExpiracionset = clave.getCertificado().getNotAfter();
        int dia = fechaExpiracionset.getDate();
        int dias = 10;
        int nuevodia = dia - dias;
        fechaExpiracionset.setDate(nuevodia);
        boolean avencer = (new Date(System.currentTimeMillis()).after(fechaExpiracionset));

        return avencer;
    }

    /**
     * Formats notAfter with the default locale as a two-digit day, the full month name and a
     * four-digit year, separated by hyphens.
     */
    public String obtenerFechaVencimiento()
            throws IOException, CertificateException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {

        Vector<Clave> clavesDelRepositorio = obtenerClaves(keyStore);
        Clave clave = clavesDelRepositorio.get(certificadoSeleccionado);

        Date fechaExpiracionset = clave.getCertificado().getNotAfter();
        SimpleDateFormat formato = new SimpleDateFormat("dd-MMMM-yyyy");
        String cadenaFechaExpiracion = formato.format(fechaExpiracionset);
        return cadenaFechaExpiracion;


    }

    /**
     * Downloads the CRL from the given URL, gathers its revoked serials and throws
     * CertificadoRevocadoException if serialNum is among them. It returns false whenever no
     * exception is raised. Network and read failures become an IOException with a fixed message
     * and the cause attached.
     */
    protected boolean verificarStatusCRL(BigInteger serialNum, String CRLpath)
            throws CertificadoRevocadoException, IOException, CRLException, CertificateException {
        System.out.println("Inicio de Verificación por CRL");
        
        Hashtable listaRevocados = new Hashtable();
        X509CRL x509crl;
        
        try {
            CertificateFactory certificatefactory = null;
            InputStream fileInputStream = null;
            String crl = CRLpath;
            URL url = new URL(crl);
            fileInputStream = url.openStream();
            certificatefactory = CertificateFactory.getInstance("X.509");
            x509crl = (X509CRL) certificatefactory.generateCRL(fileInputStream);

            x509crl.getRevokedCertificate(serialNum);

            Set setEntries = x509crl.getRevokedCertificates();
            X509CRLEntry cre;
            
            // Una CRL sin certificados revocados no tiene entradas
            if (setEntries != null) {
                Iterator it = setEntries.iterator();
                while (it.hasNext()) {
                    cre = (X509CRLEntry) it.next();
                    BigInteger serialNumber = cre.getSerialNumber();

                    listaRevocados.put(serialNumber, serialNumber);
                }
            }
            // Hashtable keys use BigInteger.equals, so serials are matched by numeric value, not
            // by object identity.
            if (listaRevocados.containsKey(serialNum)) {
                throw new CertificadoRevocadoException();
            }
        } catch (CertificateException ex) {
            throw new CertificateException(ex.getMessage());
        } catch (CRLException ex) {
            throw new CRLException(ex.getMessage());
        } catch (URI.MalformedURIException ex) {
            throw new MalformedURLException(ex.getMessage());
        } catch (UnknownHostException ex) {
            throw new UnknownHostException(ex.getMessage());
        } catch (IOException ex) {
            throw new IOException("No se pudo conectar con el archivo que contiene la Lista de Certificados Revocados", ex);
        }
        System.out.println("Fin de Verificación CRL");
        return false;
    }

    /**
     * Delegates to CadenaConfianza and converts a false result into CadenaException; otherwise it
     * returns true, so the caller sees either true or an exception.
     */
    protected boolean verificarCadenaConfianza(X509Certificate certificado)
            throws KeyStoreException, CertificateException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchProviderException, CertPathValidatorException, InvalidKeyException, SignatureException, CertificateEncodingException, IOException, FileNotFoundException, CadenaException {

        boolean validar = false;
        CadenaConfianza cadenaConfianza = new CadenaConfianza();

        if (!cadenaConfianza.validarCadenaConfianza(certificado)) {
            throw new CadenaException("No se pudo validar la Cadena de Confianza");
        }
        validar = true;
        return validar;
    }

    /**
     * Revoked and unknown answers are rethrown as new exceptions so validarCertificado can stop.
     * Any other failure is logged and returns false, just like a false answer from OcspClient.
     * validarCertificado treats false as the signal to fall back to the CRL.
     */
    protected boolean verificarStatusOCSP(Clave clave)
            throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, OCSPException, CertificadoRevocadoException, CertificadoDesconocidoException, InvalidKeyException, SignatureException, CertificateEncodingException, NoSuchProviderException {

        boolean validar = false;
        OcspClient ocsp = null;
        try {
            ocsp = new OcspClient();
            validar = ocsp.verificarStatusOCSP(clave);
            return validar;

        } catch (CertificadoRevocadoException ex) {
            throw new CertificadoRevocadoException();
        } catch (CertificadoDesconocidoException ex) {
            throw new CertificadoDesconocidoException();
        } catch (Exception ex) {
            System.out.println("No se pudo validar contra el OCSP");
            return validar;
        }

    }

    /**
     * Parses a '!'-separated list of signed decimal bytes, e.g. "12!-3!127" becomes {12, -3, 127}.
     * A value outside -128..127 or a non-numeric token throws NumberFormatException, as does an
     * empty string, because split returns one empty token. Trailing separators are dropped by
     * split.
     */
    protected static byte[] stringABytes(String cadena) {
        String tokens[];
        tokens = cadena.split("!");
        byte[] nuevoArreglo;
        nuevoArreglo = new byte[tokens.length];
        Byte dato;
        for (int i = 0; i < tokens.length; i++) {
            dato = new Byte(tokens[i]);
            nuevoArreglo[i] = dato.byteValue();
        }
        return nuevoArreglo;
    }

    public void mostrarCertificado() {
        // Shows the cert field, which is null until a verification call has decoded a certificate.
        CertificadoJDialog certificadoJDialog = new CertificadoJDialog(this.cert);
        certificadoJDialog.setVisible(true);
    }

    public void mostrarFirma(String textoOriginal, String firma, String clavePublica) {
        FirmaJDialog firmaJDialog = new FirmaJDialog(textoOriginal, firma, clavePublica);
        firmaJDialog.setVisible(true);
    }

    private void agregarEstampadoDeTiempo() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Runs the full check on a user-chosen certificate in a fixed order: expiry, trust chain, then
     * OCSP with a CRL fallback. Progress steps 1 to 4 are shown as each check passes. The chain
     * and revocation failure paths close the dialog before rethrowing, and on success it is closed
     * at the end. Cancelling the choice throws ProcesoCanceladoException.
     */
    public void validarCertificado()
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException,
            CertificadoExpiradoException, CertificadoRevocadoException, OCSPClientException, IOException,
            CertificateException, InvalidAlgorithmParameterException, NoSuchProviderException,
            CertPathValidatorException, InvalidKeyException, SignatureException, CertificateEncodingException,
            FileNotFoundException, CadenaException, CRLException, OCSPException, CertificadoDesconocidoException,
            ProcesoCanceladoException {

        boolean status;
        Vector<Clave> clavesDelRepositorio = obtenerClaves(keyStore);
        String seleccion = mostrarListaDeCertificados(clavesDelRepositorio);
        if (seleccion == null) {
            throw new ProcesoCanceladoException("Proceso de Firma cancelado por el usuario.");
        }

        // The option text starts with its one-based position, so "3. Name" yields index 2 into the
        // same Vector used to build the options.
        certificadoSeleccionado = Integer.parseInt(seleccion.substring(0, seleccion.indexOf("."))) - 1;
        Clave clave = clavesDelRepositorio.get(certificadoSeleccionado);
        
        // The 4 passed here matches the four incrementoValidacion steps that follow.
        validar = new ValidacionCertificado(4);
        validar.setVisible(true);

        System.out.println("Verificando Fecha");
        mostrarMensajesValidacion("Verificando Fecha");

        status = verificarFechaCertificado(clave.getCertificado());
        incrementoValidacion(1);


        System.out.println("Verificando Cadena de Confianza");
        mostrarMensajesValidacion("Verificando Cadena de Confianza");

        try {
            status = verificarCadenaConfianza(clave.getCertificado());
            incrementoValidacion(2);
        } catch (CadenaException ex) {
            validar.cerrarVentana();
            throw new CadenaException();

        }


        try {

            System.out.println("Verificando OCSP");
            mostrarMensajesValidacion("Verificando OCSP");

            status = verificarStatusOCSP(clave);
            incrementoValidacion(3);

            // A false OCSP result means no usable OCSP answer was obtained, so the CRL from the
            // certificate's distribution points is checked instead.
            if (!status) {
                System.out.println("Verificando CRL");
                mostrarMensajesValidacion("Verificando CRL");
                // Only the first distribution point is used. A certificate without the extension
                // gives an empty list, and get(0) then throws IndexOutOfBoundsException, which the
                // generic catch below reports as an IOException.
                List lcert = getCrlPuntosDeDistribucion(clave.getCertificado());
                status = verificarStatusCRL(clave.getCertificado().getSerialNumber(), lcert.get(0).toString());
                incrementoValidacion(4);
            }
            else{
                incrementoValidacion(4);
            }

        } catch (CertificadoRevocadoException ex) {
            validar.cerrarVentana();
            throw new CertificadoRevocadoException();

        } catch (CertificadoDesconocidoException ex) {
            validar.cerrarVentana();
            throw new CertificadoDesconocidoException();
        } catch (UnknownHostException ex) {
            validar.cerrarVentana();
            throw new UnknownHostException();

        } catch (Exception ex) {
            validar.cerrarVentana();
            throw new IOException("No se pudo conectar con el archivo que contiene la Lista de Certificados Revocados", ex);

        }

        //Si el parametro del TimeStamp esta en 1 entonces agrega TimeStamp al Certificado
        String setTimeStamp = parametros.getConfiguracion(6);
        if (setTimeStamp.equals("1")) {
            agregarEstampadoDeTiempo();
        }

        validar.cerrarVentana();

    }

    /**
     * Requires the dialog created in validarCertificado; otherwise validar is null.
     */
    public void mostrarMensajesValidacion(String mensaje) {
        validar.mostrarMensaje(mensaje);

    }

    /**
     * Sets the progress bar to the step number and pauses 500 ms so each step stays visible. An
     * interruption during the pause is swallowed, which clears the thread's interrupt flag.
     */
    public void incrementoValidacion(int numValidacion) {
        validar.current.setValue(numValidacion);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

    }

    /**
     * Takes the selected private key and certificate and forwards them, with every argument
     * unchanged, to PdfSign.signPdfLocal, returning its result.
     */
    public boolean generarPDFLocalFirmado(String userFTP, String passwordFTP, String serverFTP, int puertoFTP,
            String rutaOrigenFTP, String rutaDestinoFTP, String passwordPDF, String razon, String ubicacion,
            String mailContacto, String rutaImagen, Rectangle posicionImagen, int pagina, int tipoFirma,
            BarraProgreso barra, Provider proveedor, String[] archivos)
            throws GeneralSecurityException, IOException, ClassNotFoundException, NoSuchAlgorithmException, NoSuchMethodException, InstantiationException, IllegalAccessException,
            InvocationTargetException, CertificadoRevocadoException, CertificadoExpiradoException, OCSPClientException, KeyStoreException, CertificateException, 
            InvalidAlgorithmParameterException, NoSuchProviderException, CertPathValidatorException, InvalidKeyException, SignatureException,
            CertificateEncodingException, FileNotFoundException,CadenaException, DocumentException, FirmaPDFException, Exception {

        boolean resultado_firma = false;
        Vector<Clave> clavesDelRepositorio = obtenerClaves(keyStore);
        Clave clave = clavesDelRepositorio.get(certificadoSeleccionado);
        resultado_firma = PdfSign.signPdfLocal(clave.getPrivada(), clave.getCertificado(), userFTP, passwordFTP,
                serverFTP, puertoFTP, rutaOrigenFTP, rutaDestinoFTP, passwordPDF, razon, ubicacion,
                mailContacto, rutaImagen, posicionImagen, pagina, tipoFirma, barra, proveedor,
                archivos);

        return resultado_firma;
    }

    /**
     * Builds one option per key, "n. alias", cutting the alias before "'s" when that text appears
     * after its first character; for example alias "X's ID" at index 0 becomes "1. X". The first
     * option is preselected. The list is never empty because obtenerClaves throws on an empty
     * store.
     */
    private String mostrarListaDeCertificados(Vector<Clave> clavesDelRepositorio) {
        int posicion;
        Clave clave;

        String[] opcionesCertificado = new String[clavesDelRepositorio.size()];
        for (int i = 0; i < clavesDelRepositorio.size(); i++) {
            clave = clavesDelRepositorio.get(i);
            posicion = clave.getAlias().indexOf("'s");
            if (posicion > 0) {
                opcionesCertificado[i] = (i + 1) + ". " + clave.getAlias().substring(0, posicion);
            } else {
                opcionesCertificado[i] = (i + 1) + ". " + clave.getAlias();
            }
        }

        String path = "/images/logo.gif";
        Class clase = getClass();
        URL url = clase.getResource(path);
        ImageIcon imageIcon = new ImageIcon(url, "");

        JLabel tituloLabel = new JLabel();
        tituloLabel.setText("Entidad Certificadora Ejemplo");
        tituloLabel.setFont(new Font("Arial", Font.BOLD, 12));
        JLabel subtituloLabel = new JLabel();
        subtituloLabel.setText("Proveedor de Servicios de Certificación Electrónica");
        subtituloLabel.setFont(new Font("Arial", Font.BOLD, 10));
        JLabel espacioLabel = new JLabel();
        espacioLabel.setText(" ");
        espacioLabel.setFont(new Font("Arial", Font.BOLD, 6));
        JSeparator jSeparator = new JSeparator();
        jSeparator.setBounds(new java.awt.Rectangle(10, 58, 330, 150));
        JLabel certificadoLabel = new JLabel();
        certificadoLabel.setText("Por favor, Seleccione el Certificado Electrónico con el cual desea firmar:");
        certificadoLabel.setBounds(new java.awt.Rectangle(15, 10, 300, 15));
        certificadoLabel.setFont(new Font("Arial", Font.PLAIN, 10));


        // The dialog stacks each element of this array as a separate message line above the
        // selection list.
        List<Container> messages = new ArrayList<Container>(3);
        messages.add(tituloLabel);
        messages.add(subtituloLabel);
        messages.add(espacioLabel);
        messages.add(jSeparator);
        messages.add(certificadoLabel);

        // Returns the chosen option string, or null when the user cancels or closes the dialog,
        // which validarCertificado turns into ProcesoCanceladoException.
        String seleccion = (String) JOptionPane.showInputDialog(null, messages.toArray(), "Certificado Electrónico",
                JOptionPane.ERROR_MESSAGE, imageIcon, opcionesCertificado,
                opcionesCertificado[0]);
        return seleccion;
    }
}
