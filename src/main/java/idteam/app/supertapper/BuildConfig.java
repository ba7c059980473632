package idteam.app.supertapper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
