/*
 * Array helpers for three jobs: comparing the leading bytes of two byte arrays, copying an Object
 * array into a new array of a chosen component type, and getting the array class for a component
 * type.
 */
package prirono;

import java.lang.reflect.Array;

public class ArrayUtils {

   public static boolean equalsPrefix(byte[] first, byte[] second, int length) {
      int hits = GrowableByteBuffer.hits;
      if(first == null) {
         if(second == null) {
            return true;
         }
         return false;
      }
      if(second == null) {
         return false;
      }
      // Arrays of different lengths can still match, as long as both have at least length bytes.
      if(first.length != second.length && (first.length < length || second.length < length)) {
         return false;
      }

      int index = 0;
      // alternates between the bound check and the byte comparison
      boolean checkBound;
      if(hits != 0) {
         checkBound = false;
      } else {
         checkBound = true;
      }
      // Each index from 0 to length - 1 is compared in turn, and the method returns true once
      // index reaches length, so a length of 0 matches any two non-null arrays.
      while(true) {
         if(checkBound) {
            if(index >= length) {
               return true;
            }
            checkBound = false;
            continue;
         }
         if(first[index] != second[index]) {
            return false;
         }
         ++index;
         checkBound = true;
      }
   }

   public static Object[] newTypedArray(Class componentType, Object[] source) throws ClassCastException {
      if(componentType == null) {
         Assert.ensure(false, "{%]Mpj");
      }

      if(source == null) {
         return null;
      }
      // Array.newInstance throws for a primitive component type. System.arraycopy throws
      // ArrayStoreException if an element does not fit the new component type.
      Object[] result = (Object[])Array.newInstance(componentType, source.length);
      System.arraycopy(source, 0, result, 0, source.length);
      return result;
   }

   public static Class getArrayClass(Class componentType) {
      // For example, String.class gives the class of String[].
      return Array.newInstance(componentType, 0).getClass();
   }
}
