package prirono.sysinfo;

import prirono.CodecUtil;
import prirono.Waiter;
import prirono.platform.osx.MacOpener;
import prirono.platform.windows.WindowsPlatform;

public class PlatformSelector
{
    
    /**
     * The first matching platform wins. In test mode a later check can replace host, and in the
     * end DesktopPlatform always does. Each host created is stopped.
     */
    public static void main(final String[] args)
    {
        final boolean testMode = PlatformSelector.testMode;

        final String osname = System.getProperty("os.name");

        if (-1 != osname.toLowerCase().indexOf("win"))
        {
            host = new WindowsPlatform();
            
            if (testMode)
                Waiter.debugFlag = !Waiter.debugFlag;
            else
            {
                host.stop();
                return;
            }
        }

        if (-1 != osname.toLowerCase().indexOf("os x")
                && -1 == CodecUtil.indexOf(args, "-linux", 0))
        {
            host = new MacOpener();
            
            if (!testMode)
            {
                host.stop();
                return;
            }
        }

        host = new DesktopPlatform();

        host.stop();
    }
    
    /**
     * This is the default until main assigns a platform host.
     */
    static Host host = new DefaultHost();
    
    public static Host getHost()
    {
        return host;
    }
    
    public static boolean testMode;
    
}
