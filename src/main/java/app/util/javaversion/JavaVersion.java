/*
 * Works out the Java major version once, when the class loads, from the java.version system
 * property.
 */
package app.util.javaversion;

public class JavaVersion {
    public static final int majorVersion;

    static {
        // "1.8.0_x" yields 8, "11.0.x" yields 11
        final String[] javaVersionElements = System.getProperty("java.version").split("[._]");
        final int firstPart = Integer.parseInt(javaVersionElements[0]);
        // A leading 1 marks the old naming, where the second element holds the major number.
        majorVersion = firstPart == 1 && javaVersionElements.length > 1 ? Integer.parseInt(javaVersionElements[1]) : firstPart;
    }
}
