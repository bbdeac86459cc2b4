/*
 * A list of strings backed by a LinkedObjectList. It is built by splitting text on spaces and
 * joined back with single spaces; lookups go by position or by prefix.
 */
package prirono;

import java.util.StringTokenizer;

public class StringList {

   LinkedObjectList list;


   /**
    * Used only by clone, which passes its own list so that a new LinkedObjectList is built from
    * it.
    */
   private StringList(LinkedObjectList source) {
      this.list = new LinkedObjectList(source);
   }

   public StringList(String text) {
      boolean debug = FileTokenizer.debugFlag;
      // Only the space character separates tokens, and runs of spaces produce no empty tokens, so
      // "a  b" gives "a" and "b"; a tab stays inside its token.
      StringTokenizer tokenizer = new StringTokenizer(text, " ");
      this.list = new LinkedObjectList();
      // alternates between the end check and adding a token
      boolean checkNext;
      if(debug) {
         checkNext = false;
      } else {
         checkNext = true;
      }
      while(true) {
         if(checkNext) {
            if(!tokenizer.hasMoreTokens()) {
               return;
            }
            checkNext = false;
            continue;
         }
         this.list.add(tokenizer.nextToken());
         checkNext = true;
      }
   }

   public String get(int index) {
      return (String)this.list.get(index);
   }

   public void add(String value) {
      this.list.add(value);
   }

   public void remove(int index) {
      // A negative index is ignored instead of being passed to removeAt.
      if(index >= 0) {
         this.list.removeAt(index);
      }

   }

   public String toString() {
      boolean debug = FileTokenizer.debugFlag;
      StringBuffer buffer = new StringBuffer("");
      int index = 0;
      boolean checkBound;
      if(debug) {
         checkBound = false;
      } else {
         checkBound = true;
      }
      while(true) {
         if(checkBound) {
            if(index >= this.list.size()) {
               return buffer.toString();
            }
            checkBound = false;
            continue;
         }
         buffer.append((String)this.list.get(index));
         // Adding a space only between elements means ["a","b"] becomes "a b" with no trailing
         // space.
         if(index != this.list.size() - 1) {
            buffer.append(" ");
         }
         ++index;
         checkBound = true;
      }
   }

   public int indexOfPrefix(String prefix) {
      boolean debug = FileTokenizer.debugFlag;
      int index = 0;
      boolean checkBound;
      if(debug) {
         checkBound = false;
      } else {
         checkBound = true;
      }
      while(true) {
         if(checkBound) {
            if(index >= this.list.size()) {
               return -1;
            }
            checkBound = false;
            continue;
         }
         // Returns the first match, so an empty prefix matches index 0. The method returns -1 when
         // nothing matches.
         if(((String)this.list.get(index)).startsWith(prefix)) {
            return index;
         }
         ++index;
         checkBound = true;
      }
   }

   public Object clone() {
      return new StringList(this.list);
   }
}
