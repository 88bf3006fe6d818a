/*
 * Opens a PKCS#11 key store on a smart card. inicializarKeyStore first connects to a card through
 * PC/SC, then cargarProveedor tries each driver listed by SofeBo with the SunPKCS11 provider until
 * one configures. The chosen provider's name is stored in keystoreCargar and proveedorCargado.
 * cargarKeyStore must run afterwards, because it looks that provider up by name and asks for the
 * PIN through IntroducirPinJDialog.
 */
package model;

import beans.FirmaResponse;
import beans.ProveedorBean;

import exception.DispositivoNoEncontradoException;
import exception.DriverDesconocidoException;
import exception.TarjetaNoEncontradaException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import sun.security.action.GetPropertyAction;
import sun.security.pkcs11.wrapper.CK_SLOT_INFO;

import view.IntroducirPinJDialog;

public class P11 extends Modelo
{
    String PROP_NAME = "javax.smartcardio.TerminalFactory.DefaultType";
    String rutaLib;
    TerminalFactory fact;
    public Card card;
    public String keystoreCargar;
    int slotPresent;
    public CK_SLOT_INFO slotinfo;
    private long[] slots;
    public String proveedorCargado=null;
    

    /**
     * Builds SunPKCS11 configuration text; with name N, library L and showInfo false it produces
     * three lines: "name = N", "library = L", "showInfo = false".
     */
    protected ByteArrayInputStream construirArchivoConfiguracion(String proveedor, String ruta, String showInfo) throws DriverDesconocidoException {
        String configuracion = "name = " + proveedor + "\n" +
                "library = " + ruta + "\n" + "showInfo = " + showInfo;     
        byte[] configuracionBytes = configuracion.getBytes();
        return new ByteArrayInputStream(configuracionBytes);
    }
    
     @Override
     public Provider inicializarKeyStore() throws DispositivoNoEncontradoException, ClassNotFoundException, NoSuchMethodException, 
            InstantiationException, IllegalAccessException, InvocationTargetException, KeyStoreException, DriverDesconocidoException, CardException, TarjetaNoEncontradaException, Exception
    {
        // The card must be connected before the provider is loaded; each failure is rethrown
        // wrapped, keeping its type for the caller.
        try {
                cardConexion();  
            } catch (NoSuchAlgorithmException ex) {                
                throw new NoSuchAlgorithmException(ex);
            } catch (CardException ex) {                
                 throw new CardException(ex);
            }
            catch(TarjetaNoEncontradaException ex){
            throw new TarjetaNoEncontradaException(ex.getMessage());
            }
             catch(Exception ex){
             throw new Exception(ex);
            }
         return cargarProveedor();
    }
    
    @Override
    public FirmaResponse cargarKeyStore() throws GeneralSecurityException, IOException,  NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, CardException, UnsupportedCallbackException
    {
        FirmaResponse respuesta=null;
        try {
            respuesta=new FirmaResponse();
            
            // The dialog receives the driver name without its provider prefix.
            CallbackHandler guiHdlr = new IntroducirPinJDialog(proveedorCargado);

            // CallbackHandlerProtection makes getKeyStore ask the dialog for the PIN when the
            // token is opened; any failure, including a wrong PIN, surfaces as an IOException.
            KeyStore.Builder ksBuilder = KeyStore.Builder.newInstance("PKCS11", Security.getProvider(keystoreCargar), new KeyStore.CallbackHandlerProtection(guiHdlr));
                  
            keyStore = ksBuilder.getKeyStore();
            respuesta.setStatus(FirmaResponse.VALIDO);
            respuesta.setKeystore(keyStore);
        }
         catch (Exception ex){throw new IOException(ex);}
        
        return respuesta;
    }
    
    private void cardConexion()throws NoSuchAlgorithmException, CardException,Exception
    {
         try {
                 Provider sun = Security.getProvider("SunPCSC");
                // The terminal type comes from the system property, falling back to "PC/SC" when
                // it is unset.
                String type =
                   AccessController.doPrivileged(
                       new GetPropertyAction(PROP_NAME, "PC/SC")).trim();
                    

                fact = TerminalFactory.getInstance(type, null, sun);  
                 
                // Connects to every terminal that has a card, so the last one found is the one
                // kept in card and slotPresent.
                for (int i = 0; i < fact.terminals().list().size(); i++) {
                  if (fact.terminals().list().get(i).isCardPresent()) {                   
                      card = fact.terminals().list().get(i).connect("*");
                      slotPresent=i;
                  }
              }
                // If no terminal had a card, slotPresent keeps its earlier value (0 at first) and
                // isConect checks that terminal, which normally raises
                // TarjetaNoEncontradaException.
                if(!isConect())
                {
                throw new TarjetaNoEncontradaException("Tarjeta no encontrada");
                }
                
             }
                
                 catch (CardException ex) {
                     throw new CardException("Conecte la lectora en la computadora",ex);                  
                     
             }
                 // Sin el servicio PC/SC la fabrica de terminales no se puede crear
                 catch (NoSuchAlgorithmException ex) {
                     throw new CardException("Conecte la lectora en la computadora",ex);
             }
        
    }
    
     /**
      * Requires fact to have been set by cardConexion; queries the terminal list anew, so it
      * reflects removal of the card since the connection was made.
      */
     public boolean isConect()throws CardException{
     
     return fact.terminals().list().get(slotPresent).isCardPresent();
    }
 
    /**
     * With an empty driver list this returns null without throwing; otherwise it throws
     * DriverDesconocidoException when no driver configures.
     */
    public Provider cargarProveedor() throws ClassNotFoundException, NoSuchMethodException, DriverDesconocidoException {
        SofeBo proveedores = new SofeBo();
        ArrayList lst_prov = new ArrayList();         
        lst_prov = proveedores.getProveedores();
        Provider pkcs11Provider1=null;
        if(lst_prov.size()>0){  
        
        for (int i = 0; i < lst_prov.size(); i++) {
                /////Se carga las librerias de sun para enlazarse con el pkcs11
               Provider sunPkcs11 = Security.getProvider("SunPKCS11");

                ByteArrayInputStream archivo = construirArchivoConfiguracion(((ProveedorBean)lst_prov.get(i)).getNombre(),((ProveedorBean)lst_prov.get(i)).getRuta(),((ProveedorBean)lst_prov.get(i)).getShowInfo()); 
                try 
                {
                // The "--" prefix makes configure read the argument as inline configuration text
                // instead of a file path.
                pkcs11Provider1 = sunPkcs11.configure("--" + new String(archivo.readAllBytes()));
                
                if(pkcs11Provider1!=null){
                rutaLib=((ProveedorBean)lst_prov.get(i)).getRuta();
               
                Security.addProvider(pkcs11Provider1);             
                
                // SunPKCS11 names its providers "SunPKCS11-" plus the configured name, so a driver
                // named N gives keystoreCargar "SunPKCS11-N" and proveedorCargado "N".
                proveedorCargado=pkcs11Provider1.getName().replace("SunPKCS11-", "");
                keystoreCargar=pkcs11Provider1.getName();
                break;
                }
                
                }catch(Exception ex){
                // A driver whose library fails to load is reported and skipped, and the next one
                // in the list is tried.
                System.out.println("Driver "+((ProveedorBean)lst_prov.get(i)).getNombre()+" no encontrado");
                }
                
        } 
        
        if(proveedorCargado==null)
        {
            
            throw new DriverDesconocidoException();
        }
        
       
        }
        return pkcs11Provider1; 
    }
    
}
