/*
 * Checks whether an X.509 certificate chains, through up to two intermediate levels, to a
 * self-signed certificate among the certificates that SofeBo returns as Base64 data.
 * verificarPublic turns a signature check into a boolean, either against an issuer's public key or
 * against the certificate's own key, which is how self-signed certificates are detected.
 * validarCadenaConfianza reloads the stored list into the certificados field and runs nested
 * searches over it, calling verificarPublic at each level. The remaining private helpers test the
 * expiry date and pull the authority key identifier out of a certificate by flattening its DER
 * structure into strings.
 */
package model;

import beans.ImportarCertificadoBean;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.util.encoders.Base64;

public class CadenaConfianza 
{
    /**
     * Source of the stored certificates; validarCadenaConfianza replaces certificados with its
     * list on every call.
     */
    SofeBo parametros = new SofeBo();
    ArrayList certificados=new ArrayList();
     public int cadena;
    
    public boolean verificarPublic(X509Certificate target, X509Certificate issuer) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, CertificateEncodingException, 
            NoSuchProviderException, IOException, CertificateException {
        boolean t=true;;
        try{ 
        // Any exception here, whether an invalid signature or an unusable key, is caught below, so
        // this method returns false instead of throwing.
        target.verify(issuer.getPublicKey());
        
        }
        catch(Exception e)
            
        {
            t=false;
        }
        
          return t;
    
    }
    public boolean verificarPublic(X509Certificate target) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, CertificateEncodingException, 
            NoSuchProviderException, IOException, CertificateException {
        boolean t=true;;
        try{ 
        // Verifying a certificate with its own public key succeeds only for self-signed
        // certificates; any failure is reported as false.
        target.verify(target.getPublicKey());
        
        }
        catch(Exception e)
            
        {
            t=false;
        }
        
          return t;
    
    }
    
     /**
      * Returns true only when the last candidate chain examined ends at a self-signed stored
      * certificate. The loops never break, so a later issuer candidate can overwrite an earlier
      * result. A self-signed micertificado, or one whose direct stored issuer is itself
      * self-signed, yields false.
      */
     public boolean validarCadenaConfianza(X509Certificate micertificado) throws FileNotFoundException, IOException, CertificateException {
         byte[] cert2 = null;
        boolean vPE, vPR, vPR1, vPR2,vPE1,vPE2,cadenaFinal=false;
        vPR2=true;
        certificados=parametros.getCertificado();
       X509Certificate CertificadoCaAux,CertificadoCaRaiz = null;
        CertificateFactory cf;
        try{ 
             // Level 0: the certificate itself must not be self-signed; otherwise the final else
             // sets the result to false.
             vPR=  verificarPublic(micertificado);
            if(vPR==false){
            for(int i=0; i<certificados.size();i++){
               
        // Each stored entry is Base64-decoded and parsed again on every iteration; a malformed
        // entry throws, which ends the search at the outer catch.
        byte[] cert =  Base64.decode(((ImportarCertificadoBean)certificados.get(i)).getData());
        InputStream fis = new ByteArrayInputStream(cert);
        cf = CertificateFactory.getInstance("X.509");
        X509Certificate CertificadoCa = (X509Certificate) cf.generateCertificate(fis);
             // Level 1: finds stored certificates that signed micertificado.
             vPE= verificarPublic(micertificado,CertificadoCa);
             
            if(vPE==true){
                
             vPR1=  verificarPublic(CertificadoCa);
             if(vPR1==false){
               
                 // Level 2: searches the same list again for a certificate that signed the level-1
                 // issuer; a self-signed one there ends the chain successfully.
                 for(int j=0; j<certificados.size();j++){
                   
                    byte[] cert1 =  Base64.decode(((ImportarCertificadoBean)certificados.get(j)).getData());
                    InputStream fis1 = new ByteArrayInputStream(cert1);
                    cf = CertificateFactory.getInstance("X.509");
                    CertificadoCaAux = (X509Certificate) cf.generateCertificate(fis1);
                        vPE1= verificarPublic(CertificadoCa, CertificadoCaAux);
                        if(vPE1==true){
                    vPR2=  verificarPublic(CertificadoCaAux);
                    if(vPR2==false){
                        
                         // Level 3: the intermediate was not self-signed, so the list is searched
                         // once more for its issuer, and the result depends only on whether that
                         // issuer is self-signed.
                         for (int z = 0; z < certificados.size(); z++) {//CA                                                
                        cert2 =  Base64.decode(((ImportarCertificadoBean)certificados.get(z)).getData());
                                InputStream fis2 = new ByteArrayInputStream(cert2);
                                cf = CertificateFactory.getInstance("X.509");
                                CertificadoCaRaiz = (X509Certificate) cf.generateCertificate(fis2);
                                    
                        vPE2= verificarPublic(CertificadoCaAux,CertificadoCaRaiz);
                        if(vPE2==true){
                        vPR2= verificarPublic(CertificadoCaRaiz);
                        if(vPR2==false){
                            cadenaFinal=false;
                            
                        }else{
                        cadenaFinal=true;
                        
                        }   
                        }
                        
                          
               
           }   
                       
                    }else{cadenaFinal=true;}
                            }
                 }
                 
             }else{cadenaFinal=false;}
             
            }
        
        } }else{cadenaFinal=false;}
       
        }catch(Exception ex){
            
         // The exception is only logged; the method still returns whatever cadenaFinal held at the
         // moment of failure.
         Logger.getLogger(CadenaConfianza.class.getName()).log(Level.SEVERE, null, ex);
        }
        
      // Example: user cert signed by stored A, A signed by stored B, B self-signed gives true at
      // level 2; if B were not self-signed but signed by a self-signed stored C, level 3 gives
      // true.
      return cadenaFinal;  
    
    }
    /**
     * Returns true while notAfter lies strictly after the current time, also printing a status
     * line; a certificate expiring at exactly this millisecond counts as expired.
     */
    private boolean validarFechaCaducidad(X509Certificate certificadoCa){
           boolean estatusFecha=false;
           
           Date hoy=new Date();
           long  lnMilisegundos = hoy.getTime();
            java.sql.Date fechaHoy = new java.sql.Date(lnMilisegundos);
            
            long lnMilisegundoscaduca = certificadoCa.getNotAfter().getTime();
            java.sql.Date fechaCaduca = new java.sql.Date(lnMilisegundoscaduca);
            // Both values are java.sql.Date built from raw milliseconds, so the comparison is by
            // full timestamp, not just by day.
            if(fechaCaduca.compareTo(fechaHoy)>0){
            System.out.println("Certificado Vigente");
            estatusFecha=true;
            }else{
            System.out.println("Cerfificado Caducado");
            estatusFecha=false;
            
            }
            
        return estatusFecha;
    }
    
    /**
     * Recursively flattens a DER structure into a list of strings, depth first. Sequences and sets
     * concatenate the results of their children, skipping children that return null. Object
     * identifiers yield their dotted form and printable strings their text. Any other type prints
     * a message and returns null.
     */
    private List<String> getDERValue(ASN1Primitive derObj){

        List<String> list;
	if (( derObj instanceof DERSequence)){
            
            list = new LinkedList<String>();
            DERSequence seq = (DERSequence )derObj;
	    Enumeration enumeracion = seq.getObjects();
            
	    while(enumeracion.hasMoreElements()){
                ASN1Primitive nestedObj = (ASN1Primitive)enumeracion.nextElement();
                List<String> appo = getDERValue(nestedObj);

                if(appo!=null)
                    list.addAll(appo);
            }
	    return list;
	}
	else if (( derObj instanceof DERTaggedObject)){
            DERTaggedObject derTag = (DERTaggedObject)derObj;

	    // Explicit non-empty tags and tags wrapping a sequence are unwrapped and flattened like
	    // their content.
	    if ((derTag.isExplicit()&& !derTag.isEmpty()))
            {
                ASN1Primitive nestedObj = derTag.getObject();
	        List<String> ret = getDERValue(nestedObj);
	        return ret;
            }
            else
            if (derTag.getObject() instanceof DERSequence)
            {
                ASN1Primitive nestedObj = derTag.getObject();
	        List<String> ret = getDERValue(nestedObj);
	        return ret;
            }
            else
            {
	        // Any other tagged content is assumed to be an octet string; its bytes become a String
	        // in the platform charset, and any other type throws a ClassCastException.
	        DEROctetString derOct = (DEROctetString)derTag.getObject();
	        String val = new String(derOct.getOctets());
	        List<String> ret = new LinkedList<String>();
                ret.add(val);
	        return ret;
            }
	}
	else if (( derObj instanceof DERSet)){
            Enumeration enumSet = ((DERSet)derObj).getObjects();
	    list = new LinkedList<String>();
	    while(enumSet.hasMoreElements()){
		ASN1Primitive nestedObj = (ASN1Primitive)enumSet.nextElement();
                List<String> appo = getDERValue(nestedObj);
                if(appo!=null)
                    list.addAll(appo);
            }
	    return list;
	}
	else if( derObj instanceof DERObjectIdentifier){
            DERObjectIdentifier derId = (DERObjectIdentifier)derObj;
	    list = new LinkedList<String>();
	    list.add(derId.getId());
	    return list;
	}
	else if( derObj instanceof DERPrintableString){
            String valor = ((DERPrintableString)derObj).getString();
	    list = new LinkedList<String>();
	    list.add(valor);
	    return list;
	}
	else{
	    System.out.println("tipo de dato en ASN1 al recuperar no es reconocido : " + derObj);
	    return null;
        }
     }
       
    /**
     * Requires the certificate to carry the extension: getExtensionValue returns null when it is
     * absent.
     */
    private String getAuthorityKeyIdentifier(X509Certificate certificado)  throws IOException{
        String val = "2.5.29.35";//AUTHORITY KEY IDENTIFIER
        byte[] val1 = certificado.getExtensionValue(val); 
        // getExtensionValue returns the extension wrapped in a DER OCTET STRING, so two reads are
        // needed: one to unwrap the octets, one to parse the extension structure inside them.
        ASN1InputStream oAsnInStream = new ASN1InputStream(new ByteArrayInputStream(val1));
        ASN1Primitive derObj = oAsnInStream.readObject();
        DEROctetString dos = (DEROctetString)derObj;
        byte[] val2 = dos.getOctets();
        ASN1InputStream oAsnInStream2 = new ASN1InputStream(new ByteArrayInputStream(val2));
        ASN1Primitive derObj2 = oAsnInStream2.readObject(); 
        List<String> listAuthorityKeyIdentifier = getDERValue(derObj2);
        
        // Takes the third flattened value, so the structure must yield at least three strings or
        // get throws IndexOutOfBoundsException.
        return listAuthorityKeyIdentifier.get(2).toString().trim();
    }    
    
}
