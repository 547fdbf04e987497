// Stand-in for the browser's privilege manager, which granted a signed applet the right to read
// properties and files and to start programs. Outside the browser every privilege is granted.
package netscape.security;

public class PrivilegeManager {

    public static void enablePrivilege(String privilegio) {
    }
}
