import java.applet.Applet;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import netscape.javascript.JSObject;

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
    actual=base+respuesta+".sys";
    try
     {
      contenido="";
      f_ac=new File(actual);
      // Canonical paths resolve ".." in the parameter, so a name leading outside the base
      // directory is never read.
      if (f_ac.exists() && dentroDeBase(f_ac,base))
       {
        DataInputStream f_ac_d_i;
        f_ac_d_i=new DataInputStream(new FileInputStream(f_ac));
        String linea="";
        while ((linea=f_ac_d_i.readLine())!=null)
         {
          // Lines are joined with a literal backslash and "n", not a line break.
          contenido+=linea+"\\n";
         }
        f_ac_d_i.close();
        mensaje="Lee con exito de: "+actual;
        System.out.println(mensaje);
       }
      //obtengo la respuesta correcta en formato texto.
      window=JSObject.getWindow(this);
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

  private boolean dentroDeBase(File f, String base) throws IOException
   {
    String raiz=new File(base).getCanonicalPath();
    // Appending the separator keeps a sibling such as "/tmpx" from passing the prefix test against
    // "/tmp".
    if (!raiz.endsWith(File.separator))
     raiz+=File.separator;
    return f.getCanonicalPath().startsWith(raiz);
   }
 }
