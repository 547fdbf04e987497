// Stand-in for the web browser and the page that held these applets, and the program's start:
//   java --limit-modules java.se -cp target/classes Navegador <applet> [nombre=valor ...]
// It creates the applet with the nombre=valor pairs as its <param>s and is the page's window for
// LiveConnect. The page's devolver_valor() returns the next line of standard input, its
// obtener_valor(texto) prints texto and returns it; each further line, "metodo argumento", is the
// page's script calling that public method of the applet.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import netscape.javascript.JSObject;

public class Navegador extends JSObject implements AppletStub {

    private final BufferedReader entrada;
    private final Map<String, String> parametros = new HashMap<>();

    public Navegador(BufferedReader entrada, String... pares) {
        this.entrada = entrada;
        for (String par : pares) {
            int igual = par.indexOf('=');
            parametros.put(par.substring(0, igual), par.substring(igual + 1));
        }
    }

    /** Creates the named applet with this page's params; the caller then calls its init. */
    public Applet crear(String nombre) throws ReflectiveOperationException {
        Applet applet = (Applet) Class.forName(nombre).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        return applet;
    }

    public Object call(String funcion, Object[] argumentos) {
        if (funcion.equals("devolver_valor")) {
            try {
                return entrada.readLine();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        if (funcion.equals("obtener_valor")) {
            System.out.println(argumentos[0]);
            return argumentos[0];
        }
        throw new IllegalArgumentException("La pagina no tiene la funcion " + funcion);
    }

    public String getParameter(String nombre) {
        return parametros.get(nombre);
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return null;
    }

    public URL getCodeBase() {
        return null;
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int ancho, int alto) {
    }

    public static void main(String[] args) throws Exception {
        BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in));
        Applet applet = new Navegador(entrada, Arrays.copyOfRange(args, 1, args.length)).crear(args[0]);
        Frame ventana = new Frame(args[0]);
        ventana.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        ventana.add(applet);
        ventana.setSize(400, 100);
        applet.init();
        ventana.setVisible(true);
        applet.start();
        String linea;
        while ((linea = entrada.readLine()) != null) {
            String[] partes = linea.split(" ", 2);
            Object devuelto = applet.getClass().getMethod(partes[0], String.class)
                    .invoke(applet, partes.length > 1 ? partes[1] : "");
            System.out.println(devuelto);
            applet.repaint();
        }
    }
}
