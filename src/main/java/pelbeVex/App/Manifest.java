/*
 * Holds the app's map-receive permission name as a string constant.
 */
package pelbeVex.App;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="iOrder.App.permission.MAPS_RECEIVE";
    }
}
