/*
 * Single-method callback that receives a URL string.
 */
package prirono.platform.osx;

public interface UrlListener {
    void setUrl(String url);

}
