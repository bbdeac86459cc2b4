/*
 * A growable char buffer whose appends return the builder for chaining. Content lives in
 * chars[0..count); ensureCapacity enlarges the array before each write, and toString copies
 * exactly count characters. Besides plain appends it formats longs without temporary strings, pads
 * text to a width, inserts another builder or a string, expands a marker character into inserted
 * text, and rewrites line breaks to a chosen separator. Null text given to the String constructor,
 * padTo or insert(String) becomes the literal (null).
 */
package prirono;

public class CharBuilder implements Marker6 {

  /**
   * Backing array; only the first count slots hold content, and the rest is spare capacity.
   */
  char[] chars;
  int count;

  public CharBuilder(int capacity) {
    this.chars = new char[capacity];
    this.count = 0;
  }

  public CharBuilder() { this(16); }

  public CharBuilder(String text) {
    // A null argument is stored as its literal text, so the initial array is sized to fit it
    // exactly.
    if (text == null) {
      text = "(null)";
    }
    this.chars = new char[text.length()];
    this.append(text);
  }

  private void ensureCapacity(int extra) {
    if (this.chars.length < this.count + extra) {
      // Grows to 1.5 times the current length, or to one past what is needed if that is larger;
      // e.g. length 16, count 16 and extra 10 give max(24, 27) = 27, and an empty array still
      // grows through the second term.
      char[] grown = new char[Math.max(this.chars.length * 3 / 2, this.count + extra + 1)];
      System.arraycopy(this.chars, 0, grown, 0, this.count);
      this.chars = grown;
    }
  }

  public int length() { return this.count; }

  public void setLength(int newLength) {
  int hits = GrowableByteBuffer.hits;
    // Shrinking only lowers count; old chars past it stay in the array but are no longer visible.
    if (newLength <= this.count) {
      this.count = newLength;
      if ((hits) == 0) { return; }
    }
    // Growing pads the new tail with zero chars.
    ensureCapacity(newLength - this.count);
    int check = (hits) != 0 ? 0 : 1;
    for (;;){
    if ((check) != 0) {
      if (this.count >= newLength) break;
      check = 0; }else{
      this.chars[this.count++] = 0; check = 1; }	 }
  }

  public char charAt(int index) {
    // Only the upper bound is checked here; a negative index reaches the array and fails there
    // instead.
    if (index >= this.count) { throw new IndexOutOfBoundsException(); }
    return this.chars[index];
  }

  public void setCharAt(int index, char c) {
    if (index >= this.count) { throw new IndexOutOfBoundsException(); }
    this.chars[index] = c;
  }

  /**
   * Writes a fixed six-character marker for a null string, reserving room for all six first.
   */
  private CharBuilder appendNull() {
    ensureCapacity(6);
    this.chars[this.count++] = 40;
    this.chars[this.count++] = 110;
    this.chars[this.count++] = 117;
    this.chars[this.count++] = 108;
    this.chars[this.count++] = 108;
    this.chars[this.count++] = 41;
    return this;
  }

  public CharBuilder append(char c) {
    if (this.chars.length < this.count + 1) ensureCapacity(1);
    this.chars[this.count++] = c;
    return this;
  }

  public CharBuilder append(String src) {
    if (src == null) { return this.appendNull(); }
    int len = src.length();
    ensureCapacity(len);
    // Copies straight into the backing array at count, so no intermediate string is built.
    src.getChars(0, len, this.chars, this.count);
    this.count += len;
    return this;
  }

  public CharBuilder append(String src, int srcBegin, int srcEnd) {
    // srcEnd is exclusive, so len is the number of chars copied.
    int len = srcEnd - srcBegin;
    ensureCapacity(len);
    src.getChars(srcBegin, srcEnd, this.chars, this.count);
    this.count += len;
    return this;
  }

  /**
   * String.valueOf turns a null object into the text null, so the null path of append(String) is
   * not reached from here.
   */
  public CharBuilder append(Object obj) { return this.append(String.valueOf(obj)); }

  public CharBuilder appendLong(long l) {
    // Reserves room for a sign plus the 19-place digit field that is filled below.
    this.ensureCapacity(21);
    // The extremes are appended as literals; Long.MIN_VALUE in particular has no positive
    // counterpart to negate into.
    if (l == -9223372036854775808L) return this.append("-9223372036854775808");
    if (l == 9223372036854775807L) return this.append("9223372036854775807");
    if (l == 0L) return this.append("0");
    if (l < 0L) {
      l = -l;
      this.chars[this.count++] = 45;
    }
    // digits are written backwards from the end of a 19-char field, five at a time
    int pos = this.count + 18;
    // groupEnd marks where the current five-digit group ends, so the next group starts left of it.
    int groupEnd = pos - 5;
    int group;
    int j;
    for (;;){
    // Splits off the lowest five decimal digits: 1234567 gives group 34567 and leaves l = 12.
    if (l < 100000L) {
      group = (int)l;
      l = 0L; }else{
      long high = l / 100000L;
      group = (int)(l - high * 100000L);
      l = high; }	 int quotient;for (;;){
    if (group != 0) {
      // Computes group / 10 by multiply and shift, valid for the five-digit range used here; e.g.
      // 12345 gives 6172 * 52429 >>> 18 = 1234, so the digit written is 5.
      quotient = (group >>> 1) * 52429 >>> 18; }else{
      break; }	 this.chars[pos--] = (char)(group - quotient * 10 + 48); group = quotient; }
    if (l == 0L) break;
    // When more digits remain, leading zeros inside this group (e.g. group 42 standing for 00042)
    // are written so the next group starts exactly five places further left.
    j = groupEnd;for (;;){
    if (pos > j) {
      this.chars[pos--] = 48; }else{
      break; }	 }
    groupEnd -= 5; }
    // Digits sit at pos+1 through count+18; when they fill fewer than 19 places they are shifted
    // left to start at count. E.g. 1234567 leaves pos = count+11, so 7 digits move.
    if (pos >= this.count) {
      int digits = this.count + 18 - pos;
      j = 0;for (;;){
    if (j < digits) {
      this.chars[this.count++] = this.chars[++pos]; }else{
      break; }	 ++j; }
      return this; }
    // A full 19-digit magnitude already starts at count, so only count has to advance.
    this.count += 19;
    return this;
  }

  /**
   * Writes text, then spaces until at least width chars were added; longer text is not cut. E.g.
   * "ab" with width 5 gives "ab" plus three spaces.
   */
  public CharBuilder padTo(String text, int width) {
  int hits = GrowableByteBuffer.hits;
    if (text == null) { text = "(null)"; }
    int len = text.length();
    this.ensureCapacity(Math.max(len, width));
    text.getChars(0, len, this.chars, this.count);
    this.count += len;
    int filled = len;
    int check = (hits) != 0 ? 0 : 1;
    for (;;){
    if ((check) != 0) {
      if (filled >= width) {
      if (Waiter.debugFlag) { hits++;
      GrowableByteBuffer.hits = hits; } return this; }
      check = 0; }else{
      this.chars[this.count++] = 32; ++filled; check = 1; }	 }
  }

  public String toString() { return new String(this.chars, 0, this.count); }

  public CharBuilder insert(int pos, CharBuilder aCharBuilder) {
    int len = aCharBuilder.count;
    if (len == 0) return this;
    this.ensureCapacity(len);
    // Shifts the tail right by len to open a gap at pos, then copies the other builder's content
    // into it.
    System.arraycopy(this.chars, pos, this.chars, pos + len, this.count - pos);
    System.arraycopy(aCharBuilder.chars, 0, this.chars, pos, len);
    this.count += len;
    return this;
  }

  public CharBuilder insert(int pos, String aString) {
  int hits = GrowableByteBuffer.hits;
    if (aString == null) { aString = "(null)"; }
    int len = aString.length();
    this.ensureCapacity(len);
    System.arraycopy(this.chars, pos, this.chars, pos + len, this.count - pos);
    aString.getChars(0, len, this.chars, pos);
    this.count += len;
  if (hits != 0) Waiter.debugFlag = !Waiter.debugFlag; return this; }

  /**
   * Scans for marker and inserts insertion right after each occurrence, keeping the marker; pos
   * then skips the inserted text, so a marker inside insertion is not expanded again. An empty
   * insertion returns at once.
   */
  public CharBuilder replace(char marker, CharBuilder insertion) {
  int hits = GrowableByteBuffer.hits;
    int pos = 0;
    int insertLength = insertion.count;
    if (insertLength == 0) return this;
    int check = ((hits) != 0 ? 0 : 1);
    for (;;){
    if ((check) != 0) {
      if (pos >= this.count) return this;
      check = 0; }else{
    if (this.chars[pos++] == marker || hits != 0) { this.insert(pos, insertion); pos += insertLength; } check = 1; }	 }
  }

  public CharBuilder replaceLineBreaks(String separator) {
  int hits = GrowableByteBuffer.hits;
    int sepLength = separator.length();
    // In the worst case every char is a line break replaced by the whole separator, so count *
    // sepLength bounds the output; Math.max covers an empty separator.
    char[] out = new char[Math.max(this.count, this.count * sepLength)];
    int outPos = 0;
    int pos = 0;
    int check = ((hits) != 0 ? 0 : 1);
    for (;;){
    if ((check) != 0) {
      if (pos >= this.count) {
      // The new array replaces the old one, keeping whatever spare room the bound left.
      this.chars = out;
      this.count = outPos;
      return this; }
      check = 0; continue; }
      char c = this.chars[pos];
      copied: {
        lineBreak: {
          // "\r\n" is treated as a single line break
          if (c == 13 && pos + 1 < this.count && this.chars[pos + 1] == 10) {
            // Steps onto the line feed and writes one separator for the pair; the pos++ below then
            // moves past it.
            pos++;
            if (hits == 0) break lineBreak; }
          // A lone carriage return is copied as is; only line feeds and CR LF pairs become the
          // separator.
          if (c != 10) {
            out[outPos++] = c;
            if (hits == 0) break copied; } }
        int sepPos = 0;
        int sepCheck = ((hits) != 0 ? 0 : 1);
        for (;;){
        if ((sepCheck) != 0) {
          if (sepPos >= sepLength) break;
          sepCheck = 0; }else{
          out[outPos++] = separator.charAt(sepPos); ++sepPos; sepCheck = 1; }	 } }
      pos++;
      check = 1; }
  }

  public int lastIndexOf(char c) {
  int hits = GrowableByteBuffer.hits;
    // Searches backward from the last char, returning -1 when nothing matches or the builder is
    // empty.
    int index = this.count - 1;
    int check = (hits != 0) ? 0 : 1;
    for (;;){
    if (check != 0) {
      if (index < 0) { return -1; }
      check = 0; }else{
    if (this.chars[index] == c) { return index; }  --index; check = 1; }	 }
  }

}
