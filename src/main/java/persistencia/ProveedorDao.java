/*
 * Manages the proveedores table, where each row holds an id, a driver, a nombre, a ruta and a
 * showInfo flag. getProveedoresDao returns every row as a ProveedorBean in whatever order the
 * database yields, since its query has no ORDER BY. updateProveedor upserts by driver: an existing
 * driver gets only its ruta changed, and an unknown driver is inserted with the next id and
 * showInfo set to 'true'. Both methods open a new ConexionDao and use the class-wide static stat
 * field.
 */
package persistencia;

import beans.ProveedorBean;

import exception.SistemaOperativoNoSoportadoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class ProveedorDao {
    // sentencia sql
    ConexionDao sqlconexion = null;
    /**
     * Static, so every instance shares this field and each call replaces it.
     */
    private static Statement stat = null;
    
    //lista proveedores
    public ArrayList getProveedoresDao() throws Exception{
        ResultSet rs=null;
        ArrayList lst_prov = new ArrayList();
        try {
            this.sqlconexion = new ConexionDao();
            this.sqlconexion.abrirConexion();
            stat = this.sqlconexion.conn.createStatement();
            rs = stat.executeQuery("select * from proveedores");
            
            
            while(rs.next()){
                ProveedorBean pro_bean= new ProveedorBean(); //creea objeto de bean
                // Columns are read by position 1 to 5, and showInfo arrives as a string rather
                // than a boolean.
                pro_bean.setId(rs.getInt(1));                
                pro_bean.setDriver(rs.getString(2));
                pro_bean.setNombre(rs.getString(3));                
                pro_bean.setRuta(rs.getString(4));              
                pro_bean.setShowInfo(rs.getString(5));                
                lst_prov.add(pro_bean);
            }
        } catch (final Exception ex){throw ex;}
        finally{
            try {
                if(rs!=null) rs.close();
                if(stat!=null) stat.close();
                this.sqlconexion.cerrarConexion();
            }
            catch (final SQLException esql) {throw esql;}
        }
        return lst_prov;
    }
    
    //actualizar ruta proveedor    
    public void updateProveedor(String driver, String Ruta, String nombre) throws SistemaOperativoNoSoportadoException  {
    
        // rs holds the driver lookup; id is set only on the insert branch.
        ResultSet rs = null;
        int id=0;
        
        // Only SQLException is caught here and it is just printed, so a failed update or insert
        // returns to the caller as if it had succeeded.
        try {
            this.sqlconexion = new ConexionDao();
            this.sqlconexion.abrirConexion();
            stat = this.sqlconexion.conn.createStatement();
            
            PreparedStatement psDriver = this.sqlconexion.conn.prepareStatement("select id from proveedores where driver=?");
            psDriver.setString(1, driver);
            rs = psDriver.executeQuery();
            
            //si el proveedor existe se actualiza la ruta
            if(rs.next()){
                // For a known driver, only ruta changes; the nombre argument is not used on this
                // branch.
                PreparedStatement psUpdate = this.sqlconexion.conn.prepareStatement("UPDATE proveedores SET ruta=? where driver=?");
                psUpdate.setString(1, Ruta);
                psUpdate.setString(2, driver);
                psUpdate.executeUpdate();
                psUpdate.close();
            }
            
            else{
                ResultSet rsId = stat.executeQuery("select max(id) as id from proveedores");
                // next() moves onto the single aggregate row; on an empty table max(id) is null
                // and id becomes 1, and with a largest id of 4 the new row gets 5.
                if(rsId.next() && rsId.getString("id") != null){
                    id = Integer.parseInt(rsId.getString("id")) + 1;
                }
                else   
                    id = 1;                
                
                // showInfo is written as the literal text 'true', which matches the string the
                // reader maps into ProveedorBean.
                PreparedStatement psInsert = this.sqlconexion.conn.prepareStatement("INSERT INTO proveedores(id,driver,nombre,ruta,showInfo) VALUES(?,?,?,?,'true');");
                psInsert.setString(1, String.valueOf(id));
                psInsert.setString(2, driver);
                psInsert.setString(3, nombre);
                psInsert.setString(4, Ruta);
                psInsert.executeUpdate();
                psInsert.close();
            }        
            
            
            psDriver.close();
            stat.close();
            this.sqlconexion.cerrarConexion();
            
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
}
