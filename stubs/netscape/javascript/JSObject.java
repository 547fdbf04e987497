// Stand-in for the browser's LiveConnect: a JavaScript object of the page, through which an
// applet calls the page's functions. The page stand-in (Navegador) is the window it returns.
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {

    private static JSObject ventana;

    /** A page that is created becomes the window of the applets it holds. */
    protected JSObject() {
        ventana = this;
    }

    public abstract Object call(String funcion, Object[] argumentos);

    public static JSObject getWindow(Applet applet) {
        return ventana;
    }
}
