/*
 * Shows whether a file named by the "respuesta" applet parameter exists under the user's home
 * "steed" folder. init requests browser privileges and builds both paths; paint checks the file on
 * every repaint, drawing "Almacenada" in black or "Pendiente" in red.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.io.File;
import java.io.IOException;

import netscape.security.PrivilegeManager;

public class comprobar_envio extends Applet {
  
  String mensaje="",respuesta,actual,base;
  File f_ac;
  
  public void init() {
   
    try{
     PrivilegeManager.enablePrivilege("UniversalPropertyRead");
    } 
    catch (SecurityException e){
     mensaje="Comprobar Envio: No tengo permiso para obtener el HOME";
     System.out.println(mensaje); 
    }
    String home=System.getProperty("user.home");
    respuesta=getParameter("respuesta");

    base=home+File.separator+"steed";
    // With respuesta "a1", actual becomes home/steed/a1.sys.
    actual=base+File.separator+respuesta+".sys";

    System.out.println(actual);

    try{
       PrivilegeManager.enablePrivilege("UniversalFileRead");
    } 
    catch (SecurityException e){
       mensaje="Comprobar Envio: No tengo permiso de acceso al fichero "+actual;
       System.out.println(mensaje);
    }
    this.setBackground(Color.white);

  }

  public void paint(Graphics g){
    
    try{
       PrivilegeManager.enablePrivilege("UniversalFileRead");
       f_ac=new File(actual);
       // The containment check runs first, so a path resolving outside base shows as pending and
       // exists is never called.
       if (dentroDe(new File(base),f_ac) && f_ac.exists()){
         g.setColor(Color.black);
         mensaje="Almacenada";
         System.out.println(mensaje); 
       }
       else{
         g.setColor(Color.red);
         mensaje="Pendiente"; 
       }
         
    } 
    catch (SecurityException e){
       mensaje="Comprobar Envio: No tengo permiso de acceso al fichero "+actual;
       System.out.println(mensaje);
    }
    g.drawString(mensaje,10,10);

  }

  private boolean dentroDe(File dir, File f){
    try{
      // The trailing separator stops a sibling such as steed2 from matching; canonical paths
      // resolve ".." first.
      String d=dir.getCanonicalPath()+File.separator;
      return f.getCanonicalPath().startsWith(d);
    }
    catch (IOException e){
      return false;
    }
  }
}
