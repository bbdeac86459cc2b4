/*
 * Plain holder for a thread's id, base priority and owning process id.
 */
package prirono.win32_src.noobfs;

public class THREADENTRY32 {
    public int th32ThreadID;
    public long tpBasePri;
    public int th32OwnerProcessID;
}
