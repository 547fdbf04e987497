/*
 * Each test builds an applet through Navegador, giving it param pairs and a string that the page's
 * devolver_valor reads line by line, and calls init. It then calls a public method or paint and
 * checks the files written. Before each test, user.home points at a fresh temporary folder, and
 * after it the old value is restored and the /tmp answer files for R are deleted. /tmp/traza.sys
 * is never deleted, so tests read it first and check only what was appended.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs each applet as the page stand-in Navegador does: params, init, then its method or paint. */
public class AppletsTest {

    private static final String R = "applets_test_respuesta";
    /**
     * This file is shared with every earlier run and grows with each one, so assertions compare
     * only the text after its previous length.
     */
    private static final File TRAZA = new File("/tmp/traza.sys");

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    private File home;
    private String homeAnterior;

    @Before
    public void ponerHome() throws IOException {
        // The space checks that a home path with one works, as steed is made in it.
        home = carpeta.newFolder("mi home");
        // setProperty returns the previous value, which quitarFicheros puts back so later tests
        // see the real home.
        homeAnterior = System.setProperty("user.home", home.getPath());
    }

    @After
    public void quitarFicheros() {
        System.setProperty("user.home", homeAnterior);
        // The /tmp paths lie outside the TemporaryFolder, so the rule does not remove them and
        // they are deleted here.
        new File("/tmp/" + R + ".sys").delete();
        new File("/tmp/" + R + ".sy~").delete();
    }

    /**
     * Each line of entrada is one devolver_valor result. Each pair is split at its first '=', so
     * "respuesta=../x" gives the value "../x".
     */
    private static Applet cargar(String applet, String entrada, String... pares) throws Exception {
        Applet creado = new Navegador(new BufferedReader(new StringReader(entrada)), pares).crear(applet);
        creado.init();
        return creado;
    }

    private static String leer(File f) throws IOException {
        // A missing file reads as "", which lets a test assert that nothing was written without a
        // separate exists check.
        return f.exists() ? Files.readString(f.toPath()) : "";
    }

    private static void escribir(File f, String texto) throws IOException {
        // mkdirs creates steed when a test seeds a file in it before any applet has run.
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), texto);
    }

    @Test
    public void almacenarGuardaEnSteedLaRespuestaYLaAnterior() throws Exception {
        // The rejected name goes first, in a home of its own, and makes no steed there.
        File otroHome = carpeta.newFolder("otro");
        System.setProperty("user.home", otroHome.getPath());
        // "../x" resolves to otroHome/x.sys, outside steed, so almacenar returns its rejection
        // before opening the trace or either answer file.
        almacenar_respuesta fuera = (almacenar_respuesta) cargar("almacenar_respuesta", "", "respuesta=../x");
        assertTrue(fuera.almacenar("fuera").contains("Nombre de respuesta no valido"));
        assertFalse(new File(otroHome, "x.sys").exists());
        assertFalse(new File(otroHome, "steed/traza.sys").exists());

        System.setProperty("user.home", home.getPath());
        almacenar_respuesta applet = (almacenar_respuesta) cargar("almacenar_respuesta", "", "respuesta=" + R);
        assertTrue(applet.almacenar("primera").contains(" almacenada con"));
        assertTrue(applet.almacenar("segunda").contains(" almacenada con"));
        File steed = new File(home, "steed");
        assertEquals("segunda\n", leer(new File(steed, R + ".sys")));
        assertEquals("primera\n", leer(new File(steed, R + ".sy~")));
        String traza = leer(new File(steed, "traza.sys"));
        // With limit -1, split keeps trailing empty pieces, so two occurrences give three pieces
        // and the count is the length minus one.
        assertEquals(2, traza.split("<TRAZA accion=\"responde\" objeto=\"" + R + "\"", -1).length - 1);
    }

    @Test
    public void almacenarRespuestaAlCargarGuardaElValorDeLaPaginaEnTmp() throws Exception {
        escribir(new File("/tmp/" + R + ".sys"), "antes\n");
        String trazaAntes = leer(TRAZA);
        cargar("almacenar_respuesta", "de la pagina\n", "respuesta=" + R);
        assertEquals("de la pagina\n", leer(new File("/tmp/" + R + ".sys")));
        // init copied the seeded "antes\n" to .sy~ before truncating .sys.
        assertEquals("antes\n", leer(new File("/tmp/" + R + ".sy~")));
        String nueva = leer(TRAZA).substring(trazaAntes.length());
        assertTrue(nueva.startsWith("<TRAZA accion=\"responde\" objeto=\"" + R + "\" "));
    }

    @Test
    public void almacenarTrazaAnadeUnaLineaAccede() throws Exception {
        String trazaAntes = leer(TRAZA);
        cargar("almacenar_traza", "", "nombre_objeto=" + R);
        String traza = leer(TRAZA);
        assertTrue(traza.startsWith(trazaAntes));
        assertTrue(traza.substring(trazaAntes.length()).matches(
                "<TRAZA accion=\"accede\" objeto=\"" + R + "\" fecha=\"[0-9-]+\" hora=\"[0-9:]+\">\n"));
    }

    @Test
    public void cargarRespuestaPasaElFicheroDeTmpALaPagina() throws Exception {
        cargar_respuesta sinFichero = (cargar_respuesta) cargar("cargar_respuesta", "", "respuesta=" + R);
        // With no .sys file, contenido stays "" and obtener_valor echoes it back.
        assertEquals("", sinFichero.contenido);

        escribir(new File("/tmp/" + R + ".sys"), "uno\ndos\n");
        cargar_respuesta applet = (cargar_respuesta) cargar("cargar_respuesta", "", "respuesta=" + R);
        // Lines are joined with a literal backslash-n, so "uno\ndos\n" on disk becomes the Java
        // literal "uno\\ndos\\n".
        assertEquals("uno\\ndos\\n", applet.contenido);
    }

    @Test
    public void leerRespuestaDevuelveElTextoDeSteed() throws Exception {
        escribir(new File(home, "steed/" + R + ".sys"), "uno\ndos\n");
        escribir(new File(home, "x.sys"), "fuera\n");
        cargar_respuesta applet = (cargar_respuesta) cargar("cargar_respuesta", "", "respuesta=" + R);
        // leer_respuesta joins lines with nothing, giving "unodos". "../x" resolves to home/x.sys,
        // outside steed, so it yields "" even though that file exists.
        assertEquals("unodos", applet.leer_respuesta(R));
        assertEquals("", applet.leer_respuesta("../x"));
    }

    @Test
    public void comprobarEnvioMuestraSiLaRespuestaEstaAlmacenada() throws Exception {
        BufferedImage imagen = new BufferedImage(100, 20, BufferedImage.TYPE_INT_RGB);
        comprobar_envio applet = (comprobar_envio) cargar("comprobar_envio", "", "respuesta=" + R);
        applet.paint(imagen.getGraphics());
        assertEquals("Pendiente", applet.mensaje);

        escribir(new File(home, "steed/" + R + ".sys"), "hecha\n");
        // The same instance is painted again after the file is written, and the expected mensaje
        // changes from Pendiente to Almacenada.
        applet.paint(imagen.getGraphics());
        assertEquals("Almacenada", applet.mensaje);
    }
}
