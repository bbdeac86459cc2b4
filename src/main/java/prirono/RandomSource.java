package prirono;

public class RandomSource {
    /**
     * Returns a value in [0, bound); access is serialized because the shared generator is locked
     * around each draw.
     */
    public static int nextBounded(int bound) {
        Object object = random;
        synchronized (object) {
            int value = random.nextInt(bound);
            return value;
        }
    }

    static UniformRandom random = new UniformRandom(System.currentTimeMillis());
}
