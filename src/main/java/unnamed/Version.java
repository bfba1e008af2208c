/*
 * Supplies the fixed version string 4.11 from a static method.
 */
package unnamed;

public class Version {
    public static String getVersion() {
        return "4.11";
    }
}
