/*
 * Static entry point that returns a fresh Engine.Builder; the private constructor prevents
 * creating a Config.
 */
package lorrebex.h5framework.com;

public class Config {

    public static Engine.Builder Builder() {
        return new Engine.Builder();
    }

    private Config() {

    }
}
