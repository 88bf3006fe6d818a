/*
 * Parses one X.509 certificate from a file path, keeping the opened stream in the public fis field
 * and closing it in finally, even when parsing fails.
 */
package model;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertPathService {
   public FileInputStream fis;
   public X509Certificate obtenerRoot(String ruta) throws FileNotFoundException, IOException, CertificateException{
       fis = new FileInputStream(ruta);
       try {
           CertificateFactory cf= CertificateFactory.getInstance("X.509");
           return  (X509Certificate)cf.generateCertificate(fis);
       } finally {
           fis.close();
       }
   }
}
