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
import netscape.security.PrivilegeManager;

/**
 * Applet that saves text under ~/steed in a file named by the "respuesta" parameter, keeps the
 * previous version and logs each save to traza.sys.
 */
public class almacenar_respuesta extends Applet{
	String	mensaje = "";
	String respuesta;
	String actual;
	String anterior;
	String contenido;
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
                try {
                    String buffer="";
                    while ( (buffer = f_actual.readLine()) != null ) {
                        f_anterior.writeBytes(buffer+"\n");
                    }
                }
                finally {
                    f_anterior.close();
                    f_actual.close();
                }
                mensaje="Escribe con exito en: "+anterior;
                System.out.println(mensaje);                
            }
            
            // FileOutputStream truncates, so the .sys file holds only the latest contenido.
            DataOutputStream f_actual = new DataOutputStream(new FileOutputStream(actual));
            f_actual.writeBytes(contenido+"\n");
            f_actual.flush();
            f_actual.close();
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
    
	public String almacenar(String texto){
		String usrHome;

		try{
			PrivilegeManager.enablePrivilege("UniversalPropertyRead");
		}catch(SecurityException se){
			mensaje="Almacenar Respuesta: No tengo permiso para obtener el HOME";
			System.out.println(mensaje);
			// Without it the HOME cannot be read, so the save stops here with this message.
			return mensaje;
		}
		usrHome = System.getProperty("user.home");

		//Obtenemos el nombre de la respuesta 
		respuesta=getParameter("respuesta");

		/* Pedir permisos para netscape */
		try{
	               //Picheamos los permisos de escribir ejecutar y leer
	               PrivilegeManager.enablePrivilege( "UniversalFileWrite" );
	               PrivilegeManager.enablePrivilege( "UniversalFileRead" );
	               PrivilegeManager.enablePrivilege( "UniversalExecAccess" );
		} catch ( SecurityException e ) {
	               mensaje="Almacenar Respuesta: Error al pedir Privilegios con Netscape: " + e;
	               System.out.println(mensaje);
		}

		/* En primer lugar, hay que crear un subdirectorio llamado steed en el home  del ordenador cliente,
		     si aun no ha sido creado */
		 
		fichero=usrHome + File.separator + "steed";
		File nuevo_directorio = new File(fichero);
		if(nuevo_directorio.exists()==false){
			try {
				// Made here, not by a mkdir command, so it exists before the files below are
				// opened, on Windows too and with spaces in the home path.
				nuevo_directorio.mkdir();
	          	}catch(SecurityException se){
				mensaje="Almacenar Respuesta: No tengo permiso para crear el directorio steed";
				System.out.println(mensaje);
	          	}
		}
		//En este fichero se escribe el objeto respuesta y el momento en el se almacena.
		fichero = fichero + File.separator + "traza.sys";
		actual = usrHome + File.separator + "steed" + File.separator + respuesta + ".sys";
		anterior = usrHome + File.separator + "steed" + File.separator + respuesta + ".sy~";
		String directorio_steed = usrHome + File.separator + "steed";
		// Rejects a respuesta name that resolves outside steed, such as one containing "..",
		// before any file is opened.
		if(!dentroDeDirectorio(directorio_steed, actual) || !dentroDeDirectorio(directorio_steed, anterior)){
			mensaje="Almacenar respuesta: Nombre de respuesta no valido: " + respuesta;
			System.out.println(mensaje);
			return mensaje;
		}

		Date fecha_actual=new Date();
		int dia=fecha_actual.getDate();
		int mes=fecha_actual.getMonth();
		int ano=fecha_actual.getYear();
		int horas=fecha_actual.getHours();
		int minutos=fecha_actual.getMinutes();
		int segundos=fecha_actual.getSeconds();
		String hora=horas + ":" + minutos + ":" + segundos;
		// getMonth is zero-based and getYear counts from 1900, so 5 March 2004 is written as
		// 5-2-104.
		String fecha=dia + "-" + mes + "-" + ano;

		try {
        		//Abrimos un fichero para escribir la traza
			dos=new RandomAccessFile(fichero,"rw");
			//Nos situamos al final y escribimos el texto en una linea
			dos.seek(dos.length());
			// Seeking to the end appends one trace line per save and keeps the earlier entries.
			dos.writeBytes("<TRAZA accion=\"responde\" objeto=\"" + respuesta + "\" fecha=\"" + fecha + "\" hora=\"" + hora + "\">\n");
			dos.close();
                        mensaje="Escribe con exito en: " + fichero;
	        	System.out.println(mensaje);
			/* La idea es que cada vez que se salve una respuesta la regrabacion de la anterior quede en el fichero antiguo*/

			f_ac = new File(actual);
			//Si el fichero existe se copia el contenido
			if( f_ac.exists() ){
				// The old contents are copied to the .sy~ file first, because opening actual for
				// writing below empties it.
				DataInputStream f_actual = new DataInputStream(new FileInputStream(f_ac));
				//Archivo anterior para guardar el mensaje actual
				f_anterior = new DataOutputStream(new FileOutputStream(anterior));
				try{
					String buffer="";
			        	while (( buffer = f_actual.readLine()) != null){
			                	// readLine strips line endings, so each line is written back with
			                	// "\n".
			                	f_anterior.writeBytes(buffer+"\n");
			        	}
				}finally{
			        	f_anterior.close();
			        	f_actual.close();
				}
				mensaje="Escribe con exito en: " + anterior;
				System.out.println(mensaje);
       			}

			//Archivo actual donde se guarda el mensaje
			DataOutputStream f_actual = new DataOutputStream(new FileOutputStream(actual));
			//Vaciamos el buffer y lo remitimos
			f_actual.writeBytes(texto+"\n");
			f_actual.flush();
			//Cerramos el stream
			f_actual.close();
			mensaje="Respuesta "+respuesta+" almacenada con éxito";
			System.out.println(mensaje);
      		}catch(SecurityException se){
			mensaje="Almacenar respuesta: No tengo permiso de acceso al fichero "+actual;
			System.out.println(mensaje);
                }catch(IOException e){
                        mensaje="Almacenar respuesta: Error de E/S en el fichero" +actual;
	        	System.out.println(mensaje);
       		}
		//Devolvemos el mensaje
		return mensaje;
	}

	private boolean dentroDeDirectorio(String base, String ruta){
		try{
			String b = new File(base).getCanonicalPath();
			String r = new File(ruta).getCanonicalPath();
			// The added separator keeps a sibling like "steed2" from matching "steed", and a path
			// equal to the base itself fails.
			return r.startsWith(b + File.separator);
		}catch(IOException e){
			// A path that cannot be resolved counts as outside the directory.
			return false;
		}
	}

     /** Redrawing */
      public void paint(Graphics g) {
            // Shows the status message left by the last save.
            g.drawString(mensaje, 10, 10);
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
