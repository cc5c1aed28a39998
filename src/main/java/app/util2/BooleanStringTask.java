/*
 * Contract for the work TaskLauncher runs off the UI thread; its Boolean becomes the result code.
 */
package app.util2;

public interface BooleanStringTask
{
    //bgtask
    Boolean execute(String... params);
}
