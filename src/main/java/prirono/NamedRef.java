/*
 * Pairs a name with an Options target; constructed only within the package.
 */
package prirono;

public class NamedRef {
  final String name;
  
  final Options target;
  
  NamedRef(String name,Options target) {
    this.name = name;
    this.target = target;
  }
}
