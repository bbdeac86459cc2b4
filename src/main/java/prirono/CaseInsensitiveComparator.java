/*
 * Compares objects by the lower-cased text from String.valueOf; the same reference compares equal
 * at once.
 */
package prirono;

final class CaseInsensitiveComparator implements Comparison{
  CaseInsensitiveComparator(){}
  
  public int compare(Object a,Object b){
    if(a==b)
      return 0;
    return String.valueOf(a).toLowerCase().compareTo(String.valueOf(b).toLowerCase());
  }
}
