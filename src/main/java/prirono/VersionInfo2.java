/*
 * Extends PlatformInfo with version details read by reflection from
 * com.ms.util.SystemVersionManager. readVmProperties loads that class, calls its getVMVersion, and
 * returns the resulting Properties, or null after logging whichever step failed. getJvmVersion
 * appends major, minor and build numbers to the base version string when they are available.
 * isProblematicJava treats a missing class, a failed lookup, or a build increment below 3800 as
 * problematic.
 */
package prirono;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

public class VersionInfo2 extends PlatformInfo
{
    public static int buildNumber;

    private static Properties readVmProperties()
    {
        Class verClass;
        try
        {
            verClass = Class.forName("com.ms.util.SystemVersionManager");
        }
        catch (ClassNotFoundException e)
        { /* likely not on Java/Microsoft */
            LogFacade.logTagged("{%]HcB", 5, SECTION);
            return null;
        }

        Method getVersion;
        try
        {
            // getMethod finds only public methods; a security refusal and a missing method are
            // logged at different levels before returning null.
            getVersion = verClass.getMethod("getVMVersion");
        }
        catch (SecurityException e)
        {
            LogFacade.logTagged(new StringBuffer(String.valueOf(verClass.getName())).
                                  append("{%]ZAC").append(e).toString(), 15, SECTION);
            return null;
        }
        catch (NoSuchMethodException e)
        {
            LogFacade.logTagged(new StringBuffer("{%]rqI").append(verClass.getName()).
                                  append("{%]ZAC").append(e).toString(), 5, SECTION);
            return null;
        }

        try
        {
            // The null target requires getVMVersion to be static; a result that is not a
            // Properties would throw ClassCastException, which none of these catches handle.
            return (Properties)getVersion.invoke(null);
        }
        catch (IllegalArgumentException e)
        {
            LogFacade.logTagged(new StringBuffer(String.valueOf(verClass.getName())).
                                  append("{%]ZAC").append(e).toString(), 5, SECTION);
        }
        catch (IllegalAccessException e)
        {
            LogFacade.logTagged(new StringBuffer(String.valueOf(verClass.getName())).
                                  append("{%]ZAC").append(e).toString(), 10, SECTION);
        }
        catch (InvocationTargetException e)
        {
            LogFacade.logTagged(new StringBuffer(String.valueOf(verClass.getName())).
                                  append("{%]ZAC").append(e).toString(), 5, SECTION);
        }
        return null;
    }

    public String getJvmVersion()
    {
        Properties vmVersion = readVmProperties();
        if (vmVersion == null)
            return super.getJvmVersion();
        
        // E.g. MajorVersion 5, MinorVersion 0 and BuildIncrement 3810 give "<base>. 5.0.3810"; a
        // missing property appends the text "null".
        return new StringBuffer(String.valueOf(super.getJvmVersion())).append(". ").
          append(vmVersion.getProperty("MajorVersion")).append(".").append(vmVersion.getProperty("MinorVersion")).
          append(".").append(vmVersion.getProperty("BuildIncrement")).toString();
    }

    public boolean isProblematicJava()
    {
        Properties vmVersion = readVmProperties();
        if (vmVersion == null)
            return true;
        // The build increment is parsed leniently, so a missing or non-numeric value counts as 0
        // and is problematic; 3799 is problematic, 3800 is not.
        return AttributeParser.parseIntOr(vmVersion.getProperty("BuildIncrement"), 0) < 3800;
    }

    private static final String SECTION = "{%]H+j";
}
