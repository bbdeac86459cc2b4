/*
 * Declares the JVM-dependent operations the program queries through one object; PlatformSelector
 * loads an implementation class chosen by the java.version prefix during class initialization and
 * returns it from getPlatform.
 */
package prirono;

import java.net.InetAddress;

/**
 * <pre>
 * Contains platform-dependent information.
 * </pre>
 */
public interface JvmPlatform {

    InetAddress toInetAddress(byte[] ipAddress);

    boolean holdsLock(Object obj);

    boolean canCheckHoldsLock();

    Connection getDefaultSink();

    String getJvmVersion();

    String getJvmArguments();

    String getThreadStack(Thread t);

    String dumpAllThreads();

    boolean canDetectDeadlocks();

    String findDeadlocks();

    String getMemoryStatus();

    boolean isProblematicJava();

    boolean isBetaJava();

    boolean hasThreadMXBean();

    boolean isHeapNearlyFull();
}
