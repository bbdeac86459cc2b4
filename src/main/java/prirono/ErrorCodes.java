/*
 * Sorts numeric protocol error codes into sender (10000–39999), receiver (40000–69999) and system
 * (70000 and up) ranges, and turns a code into message text. describe first tries a fixed table of
 * known codes, then messageMap, and last builds a text from the code's range. isTransient marks
 * the top 10000 codes of the sender and receiver ranges, and every code from 90000 on, as
 * transient, which changes that last step.
 */
package prirono;

/**
 * Describes protocol error codes and tells which range a code belongs to.
 */
public class ErrorCodes implements Marker5 {
	private static IntCounter smallCache  = new IntCounter(20000);
	private static IntCounter mediumCache = new IntCounter(50000);
	private static IntCounter largeCache  = new IntCounter(80000);
  /**
   * Extra code-to-message entries that describe reads for codes outside its fixed table; describe
   * reads it only while holding the map's own lock.
   */
  private static ObjectHashMap messageMap = new  ObjectHashMap();
  
  /** Codes from 10000 up to 40000. */
  public static boolean isSenderRange(int code) {
  	if (code >= 10000 && code < 40000) return(true);
  	return(false);
  }

  /** Codes from 40000 up to 70000. */
  public static boolean isReceiverRange(int code) {
  	if (code >= 40000 && code < 70000) return(true);
  	return(false);
  }
  
  /** Codes from 70000 on. */
  public static boolean isSystemRange(int code) {
  	if (code >= 70000) return(true);
  	return(false);
  }

  /**
   * True for 30000–39999, 60000–69999 and 90000 upward; && binds tighter than ||, so each pair of
   * bounds forms one interval.
   */
  public static boolean isTransient(int code) {
    if (code >= 30000 && code < 40000 || code >= 60000
    && code < 70000 || code >= 90000) return(true);
    return(false);
  }
  
	public static String describe(int errorCode) {
		switch (errorCode) {
			case 10000:
				return("{%]82P");
			case 10001:
				return("{%]XU0");
			case 10002:
				return("{%]i2c");
			case 10003:
				return("{%]8qB");
			case 10004:
				return("{%]jG+");
        case 40001:
          return("{%]ZnE");
        case 40002:
          return("{%]lYh");
        case 40003:
          return("{%]lvt");
        case 40004:
          return("{%]ERf");
        case 40006:
          return("{%]rmU");
        case 40007:
          return("{%]r4L");
        case 40008:
          return("{%]yhs");
        case 40009:
          return("{%]TSb");
        case 40010:
          return("{%]fB2");
        case 40011:
          return("{%]3pk");
        case 40012:
          return("{%]dJf");
        case 40013:
          return("{%]oMm");
        case 40014:
          return("{%]BCq");
        case 40015:
          return("{%]pVx");
        case 40016:
          return("{%]Hod");
        case 40017:
          return("{%]170");
        case 40018:
          return("{%]CuX");
        case 40019:
          return("{%]9t2");
        case 40020:
          return("{%]v2u");
        case 40021:
          return("{%]Eqx");
        case 40022:
          return("{%]aKH");
        case 40023:
          return("{%]0+l");
        case 40024:
          return("{%]VKO");
        case 40025:
          return("{%]ic9");
        case 40026:
          return("{%]G6z");
        case 40027:
          return("{%]g0H");
        case 40028:
          return("{%]+gT");
        case 40100:
          return("{%]cRr");
        case 40101:
          return("{%]xO4");
        case 40102:
          return("{%]nQ6");
        case 40103:
          return("{%]JJj");
        case 40104:
          return("{%]nW2");
        case 40105:
          return("{%]nV5");
        case 40106:
          return("{%]JS9");
        case 40107:
          return("{%]6rn");
        case 40108:
          return("{%]tRu");
        case 40109:
          return("{%]FHJ");
        case 40110:
          return("{%]u9p");
        case 40111:
          return("{%]0Wo");
        case 70000:
          return("{%]B6a");
				default:
          boolean anyway;
          String failMessage;
          // Both lookups run under one lock so the key check and the value agree; a key mapped to
          // null sets anyway but gives no message.
          synchronized (messageMap) {
            anyway = messageMap.containsKey(new Integer(errorCode));
            failMessage = (String) messageMap.get(new Integer(errorCode));          
          }

				  if (failMessage != null) return (failMessage);
          
					// A code that is neither transient nor a key in messageMap is logged at level
					// 5 and gets one generic text; for example 5 or 20000 land here.
					if (!isTransient(errorCode) && !anyway) {
						LogFacade.logSimple("{%]Ghz" + errorCode,5);
						return ("{%]Dxy");
					}
				  // The remaining codes get a range prefix plus the number: 35000 gets sender
				  // text, 95000 system text, and 65000 or a mapped-to-null code below 10000 falls
				  // to the last branch.
				  if (isSenderRange(errorCode)) {
				  	return ("{%]PaA" + errorCode);
				  } else {
				  	if (isSystemRange(errorCode)) {
				  		return ("{%]Wzv" + errorCode);
				  	} else {
						  return ("{%]3n7" + errorCode);
				  	}
					}
		}
	}
}
