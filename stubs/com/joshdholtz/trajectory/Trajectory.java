/**
 * Stand-in for the Trajectory in-app route library, which no registry serves: routes are set per
 * path ("/save/basic") and called by url ("/showmenu?save=yes"); the query reaches each route as
 * queryParams, pathParams is always empty.
 */
package com.joshdholtz.trajectory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Trajectory {

    public interface Route {
        boolean onRoute(String route, HashMap<String, String> pathParams, HashMap<String, String> queryParams);
    }

    public interface OnRouteFinishedListener {
        void onRouteFinished();
    }

    private static final Map<String, List<Route>> routes = new HashMap<>();

    private Trajectory() {
    }

    /** Adds route to path; the same route object is kept only once per path. */
    public static synchronized void setRoute(String path, Route route) {
        if (path == null || route == null) {
            return;
        }
        List<Route> list = routes.get(path);
        if (list == null) {
            list = new ArrayList<>();
            routes.put(path, list);
        }
        if (!list.contains(route)) {
            list.add(route);
        }
    }

    /** Removes route from every path. */
    public static synchronized void removeRoute(Route route) {
        Iterator<List<Route>> it = routes.values().iterator();
        while (it.hasNext()) {
            List<Route> list = it.next();
            list.remove(route);
            if (list.isEmpty()) {
                it.remove();
            }
        }
    }

    public static void call(String url) {
        call(url, null, null);
    }

    /**
     * Runs every route set for the url's path, then the listener. The listener runs even when
     * no route is set for the path.
     */
    public static void call(String url, HashMap<String, String> values, OnRouteFinishedListener listener) {
        String path = url == null ? "" : url;
        HashMap<String, String> queryParams = new HashMap<>();
        int q = path.indexOf('?');
        if (q >= 0) {
            for (String pair : path.substring(q + 1).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                if (eq >= 0) {
                    queryParams.put(pair.substring(0, eq), pair.substring(eq + 1));
                } else {
                    queryParams.put(pair, "");
                }
            }
            path = path.substring(0, q);
        }
        if (values != null) {
            queryParams.putAll(values);
        }

        // A copy, so a route may set or remove routes while running.
        List<Route> toRun;
        synchronized (Trajectory.class) {
            List<Route> list = routes.get(path);
            toRun = list == null ? new ArrayList<Route>() : new ArrayList<>(list);
        }
        for (Route route : toRun) {
            route.onRoute(path, new HashMap<String, String>(), new HashMap<>(queryParams));
        }

        if (listener != null) {
            listener.onRouteFinished();
        }
    }
}
