/*
 * Holds the base priority, owning process id and thread id of one entry returned by Thread32First
 * and Thread32Next.
 */
package prirono.p.windows.cjava.noobfs;

public class THREADENTRY32 {
	public int tpBasePri;
	public int th32OwnerProcessID;
	public int th32ThreadID;
}
