package pelbeVex.App;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
