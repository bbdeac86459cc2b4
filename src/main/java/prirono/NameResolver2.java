package prirono;

public interface NameResolver2
{
    /**
     * Returns every match for the name, not just one.
     */
    LinkedObjectList resolve2(String name);
}
