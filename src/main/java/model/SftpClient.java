/*
 * Maps each file name to a hidden file in the JVM temp directory, downloads named files from a
 * remote folder over SFTP into those paths, and uploads the same paths to another remote folder.
 * Both transfer methods share the local paths from obtenerArchivo, so a file must be downloaded
 * and written locally before it can be uploaded. Each transfer opens its own password session and
 * a single channel, and disconnects in finally.
 */
package model;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Properties;

public class SftpClient {
	/**
	 * Always returns a path, whether or not the file exists; if the directory cannot be created,
	 * this is only printed and the path is still returned.
	 */
	public String obtenerArchivo(String nombreArchivo) throws MalformedURLException, IOException {
		String folder = System.getProperty("java.io.tmpdir");
		File dir = new File(folder);
		 if (!dir.exists()) {
	            if (!dir.mkdir()) {
	                System.out.println("No se creo");
	            }
	        }
		// The dot prefix hides the file, so "a.pdf" becomes "<tmpdir>/.a.pdf".
		return folder + "/" + "." + nombreArchivo;
	}
		
	public void DescargarPorSFTP(String pUser, String pPass, String pHost, int pPort, String rutaOrigenFTP, String[] archivos) throws Exception{
		JSch sftp = new JSch();
		Session session = null;
		ChannelSftp channelSftp = null;
                OutputStream os = null;
		 try {
			 // With StrictHostKeyChecking set to yes, connect fails unless the host key is already
			 // in this known_hosts file.
			 sftp.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
			 session = sftp.getSession(pUser, pHost, pPort);
			 session.setPassword(pPass);
			 Properties prop = new Properties();
			 prop.put("StrictHostKeyChecking", "yes");
			 session.setConfig(prop);
			 session.connect();
			 channelSftp = (ChannelSftp) session.openChannel("sftp");
			 channelSftp.connect();
			 for(int i=0; i<archivos.length; i++){
				// FileOutputStream truncates any local file left from an earlier run.
				os = new BufferedOutputStream(new FileOutputStream(obtenerArchivo(archivos[i])));
				try {
					// The remote path is plain concatenation, so the origin must end with a
					// separator: "/in/" plus "a.pdf" gives "/in/a.pdf".
					channelSftp.get(rutaOrigenFTP+archivos[i],os);
				} finally {
					os.close();
				}
			 }
		 } catch (Exception e) {
			 throw new Exception(e);
	                
		 }finally {
			 // The channel is only closed while the session is still connected.
			 if (session != null && session.isConnected()) {
				 if (channelSftp != null && channelSftp.isConnected()) {
					 channelSftp.disconnect();
				 }
				 session.disconnect();
			 }
		 }
	}

	public void SubirPorSFTP(String pUser, String pPass, String pHost, int pPort, String rutaArchivoDestino, String[] archivos) throws Exception{
		JSch sftp = new JSch();
		Session session = null;
		ChannelSftp channelSftp = null;
		 try {
			 sftp.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
			 session = sftp.getSession(pUser, pHost, pPort);
			 session.setPassword(pPass);
			 Properties prop = new Properties();
			 prop.put("StrictHostKeyChecking", "yes");
			 session.setConfig(prop);
			 session.connect();
			 channelSftp = (ChannelSftp) session.openChannel("sftp");
			 channelSftp.connect();
			 for(int i=0; i<archivos.length; i++){
				// Reads the file written by DescargarPorSFTP or by later local processing under
				// the same name.
				BufferedInputStream is = new BufferedInputStream(new FileInputStream(obtenerArchivo(archivos[i])));
				try {
					channelSftp.put(is, rutaArchivoDestino+archivos[i]);
				} finally {
					is.close();
				}
			 }
		 } catch
		 (Exception ex) {
			throw (new Exception(ex));
		 }finally {
			 if (session != null && session.isConnected()) {
				 if (channelSftp != null && channelSftp.isConnected()) {
					 channelSftp.disconnect();
				 }
				 session.disconnect();
			 }
		 }
	}
}
