/*
 * Joins a fixed prefix and a caller's suffix into one identifier string.
 */
package app.util2;

public class AdUnitId {
    private String prefix = "ca-app-pub-";
    public String build(String suffix){
        return prefix + suffix;
    }
}
