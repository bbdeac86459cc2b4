/*
 * Plain holder for a registry value, passed into and returned from WinApi registry calls.
 */
package prirono.win32_src.noobfs;

public class REGISTRY_ENTRY {
    public int type;
    public String reg_sz;
    public int reg_dword;
    public byte[] reg_binary;
}
