/*
 * Plain holder for operating system version fields, returned by WinApi.GetVersionExA.
 */
package prirono.win32_src.noobfs;

public class OSVERSIONINFO {
    public int dwOSVersionInfoSize;
    public int dwMajorVersion;
    public int dwMinorVersion;
    public int dwBuildNumber;
    public int dwPlatformId;
    public String szCSDVersion;
}
