package com.mivevo.utils;

import java.util.Random;

/**
 * Ids for walls and areas made on the phone. They lie in 1000..1000999 (exact as a float, as they travel
 * in float arrays), above the small ids the robot gives its own walls and areas.
 */
public class MapUtils {
    private static final Random RANDOM = new Random();

    public static int getRandomId() {
        return 1000 + RANDOM.nextInt(1000000);
    }
}
