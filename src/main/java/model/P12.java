/*
 * Loads a PKCS#12 key store from a file chosen in P12JDialog. inicializarKeyStore only creates the
 * empty PKCS12 instance and returns no provider, so it must run before cargarKeyStore, which loads
 * into that same keyStore field.
 */
package model;

import beans.FirmaResponse;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;

import view.P12JDialog;

public class P12 extends Modelo{
    
    @Override
    public Provider inicializarKeyStore() throws ClassNotFoundException, NoSuchMethodException, 
            InstantiationException, IllegalAccessException, InvocationTargetException, KeyStoreException
    {
        keyStore = KeyStore.getInstance("PKCS12");
        return null;
    }
     @Override
     public FirmaResponse cargarKeyStore() throws GeneralSecurityException, IOException,  ClassNotFoundException,  
            NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException
    {  
        FirmaResponse respuesta=new FirmaResponse();
    
     
        P12JDialog ventanaP12=new P12JDialog();       
        password=ventanaP12.getPassword().toCharArray();
        if(password!=null)
        {
            // An empty password means an error when the dialog's status is 1, and otherwise a
            // cancellation; in both cases no file is opened.
            if(password.length==0)
            {
                if(ventanaP12.status==1)
                {                   
                    respuesta.setStatus(FirmaResponse.ERROR);
                    respuesta.setMensaje("Por favor ingrese la clave del archivo PKCS#12");                    
                    return respuesta;
                }
                else
                {
                  respuesta.setStatus(FirmaResponse.CANCELAR);
                  return respuesta;
                }
            }
        }
        
        FileInputStream archivo = new FileInputStream(ventanaP12.getArchivoP12());
        // The finally block closes the file even if a wrong password or a damaged file makes load
        // throw.
        try {
            keyStore.load(archivo,password); 
        } finally {
            archivo.close();
        }
         respuesta.setStatus(FirmaResponse.VALIDO);
         respuesta.setKeystore(keyStore);
        return respuesta;
    }
    
            
}
