/**
 * One shared instance holding a sound flag.
 */
public final class Settings {
    public static Settings instance = new Settings();
    public boolean soundEnabled;
}
