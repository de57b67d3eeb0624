package mbs.falihgas.POJO;

import java.util.List;

/**
 * The reply of RetrofitMaps.getDistanceDuration: routes, each with legs, each leg with its
 * distance and duration.
 */
public class Example {
    public List<Route> routes;

    public static class Route {
        public List<Leg> legs;
    }

    public static class Leg {
        public Value distance;
        public Value duration;
    }

    public static class Value {
        public String text;
        public int value;
    }
}
