/*
 * Splits a URL-like string into a path, a query map and a fragment, and rebuilds the string from
 * them. equals and hashCode both use the path, the fragment and the query rebuilt by HttpUtils, so
 * the two stay consistent.
 */
package prirono;

import java.net.MalformedURLException;

public class UrlPath {

   public static final UrlPath ROOT = new UrlPath();
   private String path;
   private ObjectHashMap query;
   private String fragment;


   public UrlPath() {
      this.path = "/";
      this.query = new ObjectHashMap();
      this.fragment = "";
   }

   /**
    * Builds a separate ObjectHashMap from the other instance's query, so this object does not
    * share the other's map reference.
    */
   public UrlPath(UrlPath other) {
      this.path = "/";
      this.query = new ObjectHashMap();
      this.fragment = "";
      this.path = other.path;
      this.query = new ObjectHashMap(other.query);
      this.fragment = other.fragment;
   }

   public UrlPath(String url) throws MalformedURLException {
      this.path = "/";
      this.query = new ObjectHashMap();
      this.fragment = "";
      this.parse(url);
   }

   protected void parse(String url) throws MalformedURLException {
      // The fragment is removed first, at the first '#'. Any '?' after it stays in the fragment,
      // so "/a#f?g" keeps path "/a" and fragment "f?g".
      int hashIndex = url.indexOf("#");
      if(hashIndex > -1) {
         this.fragment = url.substring(hashIndex + 1);
         url = url.substring(0, hashIndex);
      }

      int queryIndex = url.indexOf("?");
      // A '?' at index 0 is not treated as a query separator, so "?x=1" becomes a path as it
      // stands.
      if(queryIndex > 0) {
         this.path = url.substring(0, queryIndex);
         this.query = HttpUtils.parseQueryString(url.substring(queryIndex + 1));
         if(Ipv4Util.sentinel == 0) {
            return;
         }
      }

      this.path = url;
   }

   public String getQuery() {
      return HttpUtils.buildQueryString(this.query);
   }

   public String getPathWithQuery() {
      // The "?" and query string are left out when the map is empty.
      return this.path + (this.query.size() == 0?"":"?" + this.getQuery());
   }

   public String toFullString() {
      return this.getPathWithQuery() + (this.fragment.length() == 0?"":"#" + this.fragment);
   }

   public String toString() {
      return this.toFullString();
   }

   /**
    * Hashing the rebuilt query string, not the map, matches equals, which also compares query
    * strings.
    */
   public int hashCode() {
      return this.path.hashCode() + this.getQuery().hashCode() + this.fragment.hashCode();
   }

   public boolean equals(Object other) {
      if(other instanceof UrlPath) {
         UrlPath that = (UrlPath)other;
         if(this.path.equals(that.path) && this.fragment.equals(that.fragment) && this.getQuery().equals(that.getQuery())) {
            return true;
         }
         return false;
      }
      return false;
   }
}
