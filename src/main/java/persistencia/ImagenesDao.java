/*
 * Reads and writes rows of the imagenes table, which pairs an integer id with a path string. Each
 * method creates a new ConexionDao, calls abrirConexion, runs one statement through the class-wide
 * stat field, and then closes the result set, the statement and the connection in its finally
 * block. getimagenesDao() maps every row to an ImagenesBean, the overload taking an id returns one
 * path, and setimagenesDao rewrites the path of one row. Exceptions reach the caller unchanged.
 */
package persistencia;

import beans.ImagenesBean;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class ImagenesDao {
    // sentencia sql    
    ConexionDao sqlconexion = null;
    /**
     * Static, so every ImagenesDao instance writes this same field; each method stores its own
     * statement here before closing it in finally.
     */
    private static Statement stat = null;
    
/**
 * Returns an untyped ArrayList of ImagenesBean, one per row in ascending id order; an empty table
 * gives an empty list rather than null.
 */
public ArrayList getimagenesDao() throws Exception{
	ResultSet rs=null;
	ArrayList lst_conf = new ArrayList();
	try {
            this.sqlconexion = new ConexionDao();
            this.sqlconexion.abrirConexion();
            stat = this.sqlconexion.conn.createStatement();  
                rs = stat.executeQuery("SELECT * FROM imagenes ORDER BY id ASC");
                while(rs.next()){                 
                    ImagenesBean imag_bean= new ImagenesBean(); //crea objeto de bean
                    // Columns are read by position from SELECT *, so column 1 must be the id and
                    // column 2 the path.
                    imag_bean.setId(rs.getInt(1));
                    imag_bean.setruta(rs.getString(2));
                    lst_conf.add(imag_bean);
                }
        } catch (final Exception ex){throw ex;}
	finally{                
                // Runs even when the query throws; a SQLException raised while closing replaces
                // any exception already in flight.
                try {
                        if(rs!=null) rs.close();
                        if(stat!=null) stat.close();
                        this.sqlconexion.cerrarConexion();                                                 
		}
		catch (final SQLException esql) {throw esql;}
	}
	return lst_conf;
}

public String getimagenesDao(int id) throws Exception{
	ResultSet rs=null;
	// Stays null unless a non-null path value is read.
	String ruta = null;
	try {
            this.sqlconexion = new ConexionDao();
            this.sqlconexion.abrirConexion();
            stat = this.sqlconexion.conn.createStatement(); 
                rs = stat.executeQuery("select ruta from imagenes where id = '"+id+"'");                
                if (rs.getString("ruta") != null)
                    ruta = rs.getString(1);
            } catch (final Exception ex) {throw ex; }
            finally{
		try {
                        if(rs!=null) rs.close();
                        if(stat!=null) stat.close();
                        this.sqlconexion.cerrarConexion();                                                 
		} 
		catch (final SQLException esql) {throw esql;}
            }
	return ruta;
}

/**
 * If no row has this id, executeUpdate changes nothing and its count is ignored, so no error is
 * raised.
 */
public void setimagenesDao(int id, String ruta) throws Exception{
	ResultSet rs=null;
        
	try {
            this.sqlconexion = new ConexionDao();
            this.sqlconexion.abrirConexion();
            PreparedStatement psUpdate = this.sqlconexion.conn.prepareStatement("UPDATE imagenes SET ruta=? where id=?");
            // Stored in stat so that the shared finally block closes the prepared statement too.
            stat = psUpdate;
            psUpdate.setString(1, ruta);
            psUpdate.setString(2, String.valueOf(id));
            psUpdate.executeUpdate();
        }catch (Exception ex) {throw ex; }
            finally{
		try {
                        if(rs!=null) rs.close();
                        if(stat!=null) stat.close();
                        this.sqlconexion.cerrarConexion();                                                 
		} 
		catch (final SQLException esql) {throw esql;}
            }
	}
}
