/*
 * Reads a stored answer file and hands its text back to the page. In init, the file named by the
 * respuesta parameter is read from the drive root on Windows or /tmp elsewhere. Its lines are
 * joined with a literal backslash-n and passed to the page's JavaScript function obtener_valor,
 * whose result replaces contenido. leer_respuesta instead reads a .sys file from the steed folder
 * under the user's home, after requesting browser privileges, and joins lines with no separator.
 * Each path checks canonical paths so only files inside the base folder are read, and records its
 * outcome in mensaje.
 */
import java.applet.Applet;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import netscape.javascript.JSObject;
import netscape.security.PrivilegeManager;

public class cargar_respuesta extends Applet
 {
  String mensaje="";
  String respuesta;
  String contenido;
  String actual;
  JSObject window;
  File f_ac;
  
  public void init()
   {
    respuesta=getParameter("respuesta");
    //Ruta del fichero de respuesta segun el sistema operativo.
    String base;
    if (System.getProperty("os.name").indexOf("Windows")!=-1)
     base="C:"+File.separator;
    else
     base="/tmp/";
    // The parameter is used unfiltered, so a value such as ../x is only stopped later by
    // dentroDeBase.
    actual=base+respuesta+".sys";
    try
     {
      contenido="";
      f_ac=new File(actual);
      if (f_ac.exists() && dentroDeBase(f_ac,base))
       {
        DataInputStream f_ac_d_i;
        f_ac_d_i=new DataInputStream(new FileInputStream(f_ac));
        try
         {
          String linea="";
          while ((linea=f_ac_d_i.readLine())!=null)
           {
            // readLine drops line terminators; this appends a backslash and an n, not a real
            // newline.
            contenido+=linea+"\\n";
           }
         }
        finally
         {
          f_ac_d_i.close();
         }
        mensaje="Lee con exito de: "+actual;
        System.out.println(mensaje);
       }
      //obtengo la respuesta correcta en formato texto.
      window=JSObject.getWindow(this);
      // Runs even when the file is absent or outside the base, so obtener_valor then receives an
      // empty string.
      String valor[]=new String[1];
      valor[0]=contenido;
      contenido=(String)window.call("obtener_valor",valor);
     }
    catch (EOFException e)
     {
      mensaje="Cargar respuesta: alcanzado el fin de fichero en "+actual;
      System.out.println(mensaje);
     }catch (SecurityException e_seca)
	  {
	   mensaje="Cargar respuesta: No tengo permiso de acceso al fichero "+actual;
	   System.out.println(mensaje);
	  }
	 catch (IOException e_i)
      {
       mensaje="Cargar respuesta: Error de E/S en el fichero"+actual;
       System.out.println(mensaje);
	  }
   }

	public String leer_respuesta (String nombre_fichero)
		{
		try
			{
			PrivilegeManager.enablePrivilege("UniversalPropertyRead"); 
			}
		catch (SecurityException e)
			{
			mensaje="Almacenar Respuesta: No tengo permiso para obtener el HOME";
			System.out.println(mensaje);
			// Without it the HOME cannot be read, so nothing is read.
			return "";
			}
		String home=System.getProperty("user.home");
		String base = home + File.separator + "steed";
		actual = base + File.separator + nombre_fichero + ".sys";
		try {
			// A refusal here is only logged; reading still proceeds and may fail with
			// SecurityException below.
			PrivilegeManager.enablePrivilege("UniversalFileRead");	
			}		
		catch (SecurityException e)
			{
			mensaje="Almacenar Respuesta: Error al pedir Privilegios con Netscape: " + e;
			System.out.println(mensaje);
			}
		
		try {
			
			contenido = "";
			
			f_ac = new File (actual);
			// The trailing separator stops a sibling such as /home/u/steed2/a.sys from matching
			// /home/u/steed.
			String dir_base = new File (base).getCanonicalPath() + File.separator;
			if (!f_ac.getCanonicalPath().startsWith(dir_base))
				{
				mensaje = "Cargar respuesta: el fichero no esta en la carpeta steed: " + actual;
				System.out.println (mensaje);
				return contenido;
				}
			if (f_ac.exists())
				{
				//Crea el objeto DataInputStream.
				DataInputStream dis=new DataInputStream (new FileInputStream (f_ac));
				try
					{
					String linea = "";

					// Lines are concatenated directly, with nothing between them.
					while ((linea = dis.readLine()) != null)
						contenido += linea;
					}
				finally
					{
					//Cierra el objeto DataInputStream.
					dis.close ();
					}

				mensaje = "Lee con exito de: " + actual;
				System.out.println(mensaje);
				// falta manejar los caracteres NO legibles

				}

			System.out.println (contenido);		}
		catch (EOFException e)
			{ 
			mensaje = "Cargar respuesta: alcanzado el fin de fichero en " + actual;
			System.out.println (mensaje);
			}
		catch (SecurityException e)
			{ 
			mensaje = "Cargar respuesta: No tengo permiso de acceso al fichero " + actual;
			System.out.println (mensaje);
			}
		catch (IOException e)
			{
			mensaje = "Cargar respuesta: Error de E/S en el fichero" + actual;
			System.out.println (mensaje);
			}
		
		// Empty if the file is absent or outside steed; after a failure mid-read, holds whatever
		// was read so far.
		return contenido; 
		} // end leer_respuesta

  private boolean dentroDeBase(File f, String base) throws IOException
   {
    // Canonical paths resolve .. and links; the separator is added only when missing, since a root
    // such as C:\ already ends with one.
    String raiz=new File(base).getCanonicalPath();
    if (!raiz.endsWith(File.separator))
     raiz+=File.separator;
    return f.getCanonicalPath().startsWith(raiz);
   }
 }
