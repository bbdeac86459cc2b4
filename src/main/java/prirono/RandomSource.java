/*
 * Draws bounded random ints from one clock-seeded generator, synchronized so that calls take
 * turns.
 */
package prirono;

public class RandomSource {
    public static int nextBounded(int bound) {
        synchronized (random) {
            return random.nextInt(bound);
        }
    }

    static UniformRandom random = new UniformRandom(System.currentTimeMillis());
}
