/*
 * Stand-in for the platform's database route: names the database a statement goes to. Every route
 * leads to the one database of the DB stand-in.
 */
package kd.bos.db;

public final class DBRoute {
    public static final DBRoute meta = of("meta");
    public static final DBRoute basedata = of("basedata");

    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }
}
