import java.applet.Applet;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

public class almacenar_traza extends Applet{
	
	//Nombre del fichero
	String fichero="/tmp/traza.sys";
	
	String mensaje="";
	
	//Gestión de ficheros
	RandomAccessFile dos ;
	
	String nombre_objeto;
	
	public void init(){		
		
		//Comprobar el sistema operativo: Windows o Unix
		if(System.getProperty("os.name").indexOf("Windows")!=-1)
			fichero = "C:"+File.separator+"traza.sys";
		
		//Obtener el nombre del objeto de learning
		nombre_objeto = getParameter("nombre_objeto");
		
		//Crear fecha y hora actuales
		Date date = new Date();
		
		int dia = date.getDate();
		// getMonth() is zero-based, so January is written as 0.
		int mes = date.getMonth();
		// getYear() counts from 1900, so 2024 is written as 124.
		int ann = date.getYear();
		int hora = date.getHours();
		int min = date.getMinutes();
		int seg = date.getSeconds();
		
		// Fields are not zero-padded, e.g. 9:5:3.
		String tiempo = "" + hora + ":" + min + ":" + seg ;
		String fecha = "" + dia + "-" + mes + "-" + ann ;
		
		
		try {
			dos = new RandomAccessFile(fichero,"rw"); 						
			// Seeking to the end appends each trace instead of overwriting earlier entries.
			dos.seek(dos.length());		

			
			//Escribir fecha y hora en fichero
			dos.writeBytes("<TRAZA accion=\"accede\" objeto=\"" + nombre_objeto + 
			"\" fecha=\"" + fecha + "\" hora=\"" + tiempo + "\">\n");
		  	
			dos.close();			
			
			mensaje = "Escribe con exito en: " +fichero ;
			System.out.println(mensaje);
					  
		} catch (SecurityException se){
			mensaje = "almacenar_traza: excepci\u00f3n de seguridad capturada" ;
			System.out.println(mensaje);
		}catch (IOException io){
			mensaje = "almacenar_traza: excepci\u00f3n de i/o capturada" ;
			System.out.println(mensaje);
		}							
	}
}
