/*
 * Empty public class with no members, state or behavior.
 */
package prirono.platform.windows;

public class TrayMarker {}
