/*
 * Single-method callback that receives an integer level.
 */
package prirono.platform.osx;

public interface LevelListener {
    void setLevel(int level);

}
