/*
 * Gives other code access to stored providers, configuration values, imported certificates and
 * images through a DAO for each. Every method creates a new DAO on each call and catches any
 * exception itself, so callers get an empty list or null rather than an error.
 */
package model;

import java.util.ArrayList;

import persistencia.ConfiguracionDao;
import persistencia.ImagenesDao;
import persistencia.ImportarCertificadoDao;
import persistencia.ProveedorDao;

public class SofeBo {

    public SofeBo() {
        
    }
    
    public ArrayList getProveedores()
    {      
      ArrayList lst_prov = new ArrayList() ;
      
      try {
          ProveedorDao pro_dao= new ProveedorDao();
          lst_prov=pro_dao.getProveedoresDao();
      }
      catch(Exception ex)
      { ex.getStackTrace();
      }
      
      return lst_prov ;
    }
    
    /**
     * Returns the empty list created here if the DAO throws.
     */
    public ArrayList getConfiguracion()
    {
      ArrayList lst_Conf = new ArrayList() ;
      
      try {
          ConfiguracionDao conf_dao= new ConfiguracionDao();
          lst_Conf=conf_dao.getconfiguracionDao();
      }
      catch(Exception ex)
      { ex.getStackTrace();
      }
      
      return lst_Conf ;
    }
    
    
    /**
     * Returns null when the lookup throws, so callers should check for null before comparing the
     * value.
     */
    public String getConfiguracion(int id)
    {
      String valor=null;
      try {
          ConfiguracionDao conf_dao= new ConfiguracionDao();
          valor=conf_dao.getconfiguracionDao(id);
      } catch(Exception ex) { ex.getStackTrace();
      }
      return valor;
    }
    
    
    /**
     * Failures are caught here, so the caller cannot tell whether the value was stored.
     */
    public void setConfiguracion(int id,String valor,String desc)
    {
      try {

         ConfiguracionDao conf_dao= new ConfiguracionDao();
              conf_dao.setconfiguracionDao(id, valor, desc);
          
      } catch(Exception ex) { ex.getStackTrace();
      }

    }
    
    
    /**
     * Callers reading the first element must handle the empty list returned on failure.
     */
    public ArrayList getCertificado()
    {
      ArrayList lst_Cert = new ArrayList() ;
      
      try {
          ImportarCertificadoDao cert_dao= new ImportarCertificadoDao();
          lst_Cert=cert_dao.getImportarCertificadoDao();
      }
      catch(Exception ex)
      { ex.getStackTrace();
      }
      
      return lst_Cert ;
    }
    
    /**
     * Differs from getCertificado only in the DAO method it calls.
     */
    public ArrayList getCertificadoDESC()
    {
      ArrayList lst_Cert = new ArrayList() ;
      
      try {
          ImportarCertificadoDao cert_dao= new ImportarCertificadoDao();
          lst_Cert=cert_dao.getImportarCertificadoDaoDESC();
      }
      catch(Exception ex)
      { ex.getStackTrace();
      }
      
      return lst_Cert ;
    }
    
    /**
     * Returns null if the DAO throws.
     */
    public String getImagen(int id)
    {
        String valor=null;
        try
        {
        ImagenesDao conf_ima= new ImagenesDao();
        valor=conf_ima.getimagenesDao(id);
        } catch(Exception ex) { ex.getStackTrace();
        }
        return valor;
    }
    
     /**
      * As with setConfiguracion, a failed write is not reported.
      */
     public void setImagen(int id,String valor)
    {
      try {

         ImagenesDao conf_ima= new ImagenesDao();
                  conf_ima.setimagenesDao(id,valor);
      } catch(Exception ex) { ex.getStackTrace();
      }

    }


}
