/*
 * Asks an OCSP responder for the revocation status of the certificate held in a Clave. For each
 * stored SofeBo certificate whose key verifies that certificate's signature, it builds a request,
 * finds the responder URL in the certificate's Authority Information Access extension, sends the
 * request over HTTP and checks the signature on the reply. A good status returns true, revoked or
 * unknown status throws a dedicated exception, and any other failure prints a message and returns
 * the current result.
 */
package model;

import beans.Clave;
import beans.ImportarCertificadoBean;

import exception.CertificadoDesconocidoException;
import exception.CertificadoRevocadoException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.CertificateStatus;
import org.bouncycastle.ocsp.OCSPException;
import org.bouncycastle.ocsp.OCSPReq;
import org.bouncycastle.ocsp.OCSPReqGenerator;
import org.bouncycastle.ocsp.OCSPResp;
import org.bouncycastle.ocsp.RevokedStatus;
import org.bouncycastle.ocsp.SingleResp;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

public class OcspClient {
  
   /**
    * validar becomes true only once a matching single response has been read; a matching issuer
    * whose reply does not qualify leaves it unchanged and the search continues.
    */
   public boolean verificarStatusOCSP(Clave clave) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, OCSPException, CertificadoRevocadoException,
           CertificadoDesconocidoException, InvalidKeyException, SignatureException, CertificateEncodingException, NoSuchProviderException
    {
       System.out.println("Inicio de Verificación por Status OCSP");
       boolean validar=false;
         try {
              ArrayList certificados = new ArrayList();
              SofeBo parametros = new SofeBo();
              CadenaConfianza cadenaConfianza=new CadenaConfianza();
                certificados=parametros.getCertificado();
                for(int i=0; i<certificados.size();i++){    
            byte[] cert =  Base64.decode(((ImportarCertificadoBean)certificados.get(i)).getData());
            InputStream fis = new ByteArrayInputStream(cert);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate CertificadoCa = (X509Certificate) cf.generateCertificate(fis);
             // Only a stored certificate that actually signed the user's certificate is used as
             // issuer; the CertificateID hashes that issuer's name and key together with the
             // user's serial number.
             boolean vPE= cadenaConfianza.verificarPublic(clave.getCertificado(),CertificadoCa);
             if(vPE==true){
             // Registers BouncyCastle so the "BC" provider name used below resolves; adding it
             // again on later matches has no effect because a provider with that name is already
             // installed.
             Security.addProvider(new BouncyCastleProvider());
             OCSPReqGenerator ocspReqGen = new OCSPReqGenerator();
             CertificateID idCertificado = new CertificateID(CertificateID.HASH_SHA1, CertificadoCa, clave.getCertificado().getSerialNumber());
             ocspReqGen.addRequest(idCertificado);
             OCSPReq ocspReq = ocspReqGen.generate();
             //obtener url del ocsp: la entrada OCSP de la extension de acceso a la informacion de la autoridad
             AuthorityInformationAccess accesoAutoridad = AuthorityInformationAccess.getInstance(
                     X509ExtensionUtil.fromExtensionValue(clave.getCertificado().getExtensionValue("1.3.6.1.5.5.7.1.1")));
             URL url = null;
             // The first OCSP access entry wins because of the url == null test. With no such
             // entry, url stays null, the call below throws, and the generic catch returns
             // validar.
             for (AccessDescription acceso : accesoAutoridad.getAccessDescriptions()) {
                 if (url == null && acceso.getAccessMethod().equals(AccessDescription.id_ad_ocsp)) {
                     url = new URL(DERIA5String.getInstance(acceso.getAccessLocation().getName()).getString());
                 }
             }

                // Sets doOutput before getting the output stream, so the connection sends the
                // encoded request as a POST body.
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                 con.setRequestProperty("Content-Type", "application/ocsp-request");
                 con.setRequestProperty("Accept", "application/ocsp-response");
                 con.setDoOutput(true);
                 OutputStream out = con.getOutputStream();
                 DataOutputStream dataOut = new DataOutputStream(new BufferedOutputStream(out));
                 
                 dataOut.write(ocspReq.getEncoded());
                 dataOut.flush();
                 dataOut.close();
                 
                 InputStream in = (InputStream) con.getContent();
                 OCSPResp ocspResponse = new OCSPResp(in);
                 Object responseObject = ocspResponse.getResponseObject();
                 BasicOCSPResp basicOCSPResp = (BasicOCSPResp) responseObject; 
                 // La respuesta la firma la CA del certificado o un respondedor que ella autoriza
                 PublicKey claveRespondedor = CertificadoCa.getPublicKey();
                 // Replaces the CA key with that of an embedded responder certificate only if the
                 // CA signed it and its extended key usage includes OCSP signing; the last
                 // qualifying certificate wins.
                 for (X509Certificate respondedor : basicOCSPResp.getCerts("BC")) {
                     if (cadenaConfianza.verificarPublic(respondedor, CertificadoCa) && respondedor.getExtendedKeyUsage() != null
                             && respondedor.getExtendedKeyUsage().contains(KeyPurposeId.id_kp_OCSPSigning.getId())) {
                         claveRespondedor = respondedor.getPublicKey();
                     }
                 }
                 if (!basicOCSPResp.verify(claveRespondedor, "BC")) {
                     throw new OCSPException("La respuesta OCSP no esta firmada por la CA del certificado");
                 }
                 SingleResp[] responses = basicOCSPResp.getResponses(); 
                 // Accepts only a reply with exactly one entry for this same certificate ID;
                 // anything else leaves validar unchanged.
                 if (responses.length == 1 && responses[0].getCertID().equals(idCertificado))
                 {
                         SingleResp resp = responses[0];
                         Object status = resp.getCertStatus(); 
                         // Status objects are compared by reference with GOOD; any other status is
                         // either a RevokedStatus or treated as unknown.
                         if (status != CertificateStatus.GOOD)
                         {
                            if (status instanceof RevokedStatus)
                            {
                                System.out.println("ESTADO DEL CERTIFICADO: REVOCADO");
                                validar=true;  
                                throw new CertificadoRevocadoException();
                            }
                                System.out.println("ESTADO DEL CERTIFICADO: DESCONOCIDO");
                                validar=true;                       
                            throw new CertificadoDesconocidoException();
                         }
                         System.out.println("ESTADO DEL CERTIFICADO: VALIDO");
                         validar=true;
                 }
                               
             }
             } 
       }
        catch(CertificadoRevocadoException ex){
        throw new CertificadoRevocadoException();
        }
        catch(CertificadoDesconocidoException ex){
        throw new CertificadoDesconocidoException();
        }
        catch(Exception ex){
           System.out.println("No se pudo validar contra el OCSP");
           return validar;
       }
       System.out.println("Fin de Verificación por Status OCSP");
         return validar;
    }
    
    
}
