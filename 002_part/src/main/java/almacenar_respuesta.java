import java.applet.Applet;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

import netscape.javascript.JSObject;

public class almacenar_respuesta extends Applet {

    String mensaje="";
    String respuesta,contenido,actual,anterior;
    JSObject window;

    DataOutputStream f_anterior;

    File f_ac;
    RandomAccessFile dos;
    String fichero="/tmp/traza.sys";

    public void init() {
        // obtengo objeto window del DOM
        window=JSObject.getWindow(this);
        // llamo a Javascript
        // parametros del respuesta y valor actual
        contenido=(String) window.call("devolver_valor",null);
        respuesta=getParameter("respuesta");
        actual=respuesta+".sys";
        anterior=respuesta+".sy~";
        String base="/tmp/";
                
        // On Windows every file goes under C:\ instead of /tmp/.
        if (System.getProperty("os.name").indexOf("Windows")!=-1) {
            base="C:"+File.separator;
            fichero="C:"+File.separator+"traza.sys";
            actual="C:"+File.separator+actual;
            anterior="C:"+File.separator+anterior;
        }
        else {
            actual="/tmp/"+actual;
            anterior="/tmp/"+anterior;
        }
         
         
        Date d = new Date();
        // Imprimir traza log
        int dia=d.getDate();
        // getMonth is zero-based and getYear counts from 1900, so fecha carries both offsets.
        int mes=d.getMonth();
        int ano=d.getYear();
        int hora=d.getHours();
        int min=d.getMinutes();
        int seg=d.getSeconds();
        String tiempo=hora+":"+min+":"+seg;
        String fecha=dia+"-"+mes+"-"+ano;
        try {
            dos = new RandomAccessFile(fichero,"rw");
            // Seeking to the end makes each entry append to the trace instead of overwriting it.
            dos.seek(dos.length());
            String f="<TRAZA accion=\"responde\" objeto=\""+respuesta+"\" fecha=\""+fecha+"\" hora=\""+tiempo+"\""+">\n";
            dos.writeBytes(f);
            dos.close();
            mensaje="Escribe con exito en: "+fichero;
            System.out.println(mensaje);
            
            // Generar Traza Respuesta
            if (!dentroDe(base, actual) || !dentroDe(base, anterior)) {
                // This lands in the SecurityException catch below, so neither answer file is
                // written.
                throw new SecurityException(actual);
            }
            // si existe lo leo y escribo en .sy~
            f_ac =new File(actual);
            // The old answer is copied to .sy~ first, keeping one previous version; readLine drops
            // line endings, so each line is rewritten with "\n".
            if (f_ac.exists() ){
                DataInputStream f_actual=new DataInputStream(new FileInputStream(f_ac));
                f_anterior= new DataOutputStream(new FileOutputStream(anterior));
                // This local shadows the field, so the path field still names the .sys file when
                // it is rewritten below.
                String actual="";
                while ( (actual = f_actual.readLine()) != null ) {
                    f_anterior.writeBytes(actual+"\n");
                }
                f_anterior.close();
                f_actual.close();
                mensaje="Escribe con exito en: "+anterior;
                System.out.println(mensaje);                
            }
            
            // FileOutputStream truncates, so the .sys file holds only the latest contenido.
            DataOutputStream f_ac = new DataOutputStream(new FileOutputStream(actual));
            f_ac.writeBytes(contenido+"\n");
            f_ac.flush();
            f_ac.close();
            mensaje="Respuesta "+respuesta+" almacenada con éxito";
            System.out.println(mensaje);
        }
        catch(SecurityException e) {
            mensaje="Almacenar respuesta: No tengo permiso de acceso al fichero "+actual;
            System.out.println(mensaje);
        }
        catch(IOException e) {
        	mensaje="Almacenar respuesta: Error de E/S en el fichero"+actual;
        	System.out.println(mensaje);
        }
    }
    
    public void paint(Graphics g) {
        g.drawString(mensaje,10,10);
    }

    /**
     * Canonical paths resolve ".." and links before comparing; the added separator stops "/tmpx"
     * from matching base "/tmp".
     */
    private static boolean dentroDe(String base, String ruta) throws IOException {
        String b = new File(base).getCanonicalPath();
        String r = new File(ruta).getCanonicalPath();
        if (!b.endsWith(File.separator)) {
            b = b + File.separator;
        }
        return r.startsWith(b);
    }
}
