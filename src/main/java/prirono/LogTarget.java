/*
 * Interface with no members, implemented by LogFacade.
 */
package prirono;

public interface LogTarget { 
}
