/*
 * Turns a character stream, supplied by a subclass's readChar, into Java-style tokens, literals
 * and comment nodes. A single lookahead char drives every decision; advance consumes it and
 * appends it to whichever buffer is active, tokenText for the current token or pendingText for
 * whitespace and comment source between tokens. readItem skips whitespace, continues or starts
 * comments and calls readToken, then attaches the collected pendingText to the next token as its
 * tag. Block comments are read one line per call, with inBlockComment carrying the state across
 * calls.
 */
package prirono;

import java.io.FileInputStream;
import java.io.IOException;

public abstract class JavaLexer extends BufferedTokenSource {
   /**
    * Current position; skipWhitespace moves it with atDepth by the number of line breaks it
    * consumes.
    */
   protected CodeLocation location;

   private char current2;
   private CharBuilder tokenText = new CharBuilder();
   /**
    * Raw whitespace and comment text seen since the last token; readItem moves it into the next
    * token's tag.
    */
   private CharBuilder pendingText = new CharBuilder();
   /**
    * Target of advance: skipWhitespace and comment handling point it at pendingText, beginText
    * points it at tokenText.
    */
   private CharBuilder activeBuffer;
   /**
    * True while a block comment spans lines; readItem then calls readComment before anything else.
    */
   private boolean inBlockComment = false;
   private boolean isDocComment;


    /**
     * Reads the whole file into memory, with IoUtil.readFully given a 10 MiB limit, closes the
     * stream even when reading fails, and wraps the bytes in a ByteArrayCharReader located at the
     * file name.
     */
    static public ParserBase load(String filename) throws IOException, ParseException2 {
        int i=LogMessage.mode;
        FileInputStream rp = new FileInputStream(filename);
        byte[] ar;
        try {
            ar = IoUtil.readFully(rp, 10 * 1024 * 1024);
        } finally {
            rp.close();
        }
        Assert.ensure(ar!=null);
        ByteArrayCharReader reader = new ByteArrayCharReader(new CodeLocation(filename), ar);

        if(i!=0) {
            Waiter.debugFlag = !Waiter.debugFlag;
        }
        return reader;
    }

   protected JavaLexer(ConfigSource config) {
       int i=LogMessage.mode;
       this.location = config.getLocation();

       if(Waiter.debugFlag) {
           i++;
           LogMessage.mode = i;
       }
   }

   /**
    * Call before reading tokens: it loads the first lookahead char, which every reader method
    * inspects, then calls readNext.
    */
   protected final JavaLexer begin() throws ParseException2 {
      current2 = readChar();
      readNext();
      return this;
   }

   /**
    * Messages carry the location and, when a token is in progress, its text so far in quotes.
    */
   private void fail(String msg) throws ParseException2 {
      String prefix = location.toString();
      if (tokenText.length() != 0) {
         prefix += " at \"" + tokenText + "\"";
      }
      throw new ParseException2(prefix + "{%]Zce" + msg);
   }

   private boolean atEnd() {
      return (current2 == '\uffff');
   }

   private boolean atLineEnd() {
      return (atEnd() || (current2 == '\n') || (current2 == '\r'));
   }

   protected abstract char readChar() throws ParseException2;

   /**
    * Returns the lookahead, appends it to the active buffer and reads the next char; reaching end
    * of input here fails, so callers test atEnd or atLineEnd first where input may end.
    */
   private char advance() throws IOException, ParseException2 {
      if (atEnd()) {
         fail("File ends in the middle of a token");
      }
      char ch = current2;
      current2 = readChar();
      activeBuffer.append(ch);
      return ch;
   }

   /**
    * Loops until it has a token: a null from readComment or readToken means text was consumed,
    * such as a comment closing or a blank comment line, without a token to return. At end of
    * input, leftover pendingText comes back as a BlockCommentNode with empty text before any
    * EofToken, so trailing comments are not lost.
    */
   protected LogMessage readItem() throws IOException, ParseException2 {
       int i=LogMessage.mode;
       LogMessage token;

       do {
            skipWhitespace();
            if (inBlockComment) {
               token = readComment();
               if (i == 0) continue;
            }
            if (atEnd()) {
               if(pendingText.length()> 0) {
                 LogMessage node = new BlockCommentNode(location, "");
                 node.tag = pendingText.toString();
                 pendingText.setLength(0);
                 return node;
               }
               return new EofToken(location);
            }
            token = readToken();
       } while (token == null);

       // Pending text becomes the tag of the returned token and is cleared, so each stretch of
       // whitespace and comment source is attached once.
       if (pendingText.length() > 0 && (token.message != "")) {
           token.tag = pendingText.toString();
           pendingText.setLength(0);
       }
       return token;
   }

   private void skipWhitespace() throws IOException, ParseException2 {
         int lineCount = 0;
         int i=LogMessage.mode;
         activeBuffer = pendingText;
       boolean none = i == 0;
       do {
           if(none) {
               if(!Character.isWhitespace(current2)) break;
               none=false;
               continue;
           }
          char ch = advance();

          if (ch == '\n') {
              lineCount++;
              if(i == 0) {
                  none=true;
                  continue;
              }
          }

          if (ch == '\r') {
              lineCount++;
              if (current2 == '\n') {
                  ch = advance();
              }
          }
           none=true;
      } while(true);

       if (lineCount != 0) {
           location = location.atDepth(lineCount);
       }
   }

   /**
    * Starts a new token: later advance calls append to the cleared tokenText.
    */
   private void beginText() {
      activeBuffer = tokenText;
      tokenText.setLength(0);
   }

   private LogMessage readComment() throws IOException, ParseException2 {
       int tagLength;
       int i=LogMessage.mode;
       if (current2 == '*') {
           activeBuffer = pendingText;
            advance();
            if (current2 == '/') {
                advance();
                inBlockComment = false;
                return null;
            }
         }

         beginText();
         tagLength = 0;
         // a block comment is read one line at a time
         boolean step = i == 0;
       do {
           if(step) {
                 step=false;
                 if (atLineEnd()) {
                     break;
                 }
                 continue;
           }
          if (advance() != '*' || current2 != '/') {
              step=true;
              continue;
          }

          advance();
          tagLength = 2;
          inBlockComment = false;
          if(i == 0) {
              break;
          }
          step=true;
      } while(true);

      // Only an unclosed comment at end of input is an error; at a line end the comment stays open
      // for the next call.
      if(inBlockComment && atEnd()) {
         fail("EOF in C-style comment");
      }

      pendingText.append(tokenText);
      tokenText.setLength(tokenText.length() - tagLength);
      String trimmed = tokenText.toString().trim();
         if(trimmed.length() == 0) {
             return null;
         } else {
             if (isDocComment) {
                 return new DocCommentNode(location, trimmed);
             }

             return new BlockCommentNode(location, trimmed);
         }
   }

   /**
    * Reads one token starting at the lookahead, telling identifiers, numbers, literals, operators
    * and comments apart by the first character; returns null for comment text that yields no node
    * or only opens a block comment.
    */
   private LogMessage readToken() throws IOException, ParseException2 {
       String text;
      beginText();

      char ch = advance();
       boolean step=false;
       int i2=LogMessage.mode;
      if (Character.isJavaIdentifierStart(ch)) {
          if(i2 == 0) {
              step=true;
          }
         do {
             if(step) {
                    step=false;
                    if (atEnd() || !Character.isJavaIdentifierPart(current2)) {
                        break;
                    }
             }
             advance();
             step=true;
         } while (true);

         // Interning makes the == comparisons with the literal strings below valid keyword checks.
         text = tokenText.toString().intern();
         if (text == "instanceof") {
            return new OperatorToken(location, text);
         } else {
            // true, false and null are literals and come back as NamedHandle like numbers and
            // chars, while instanceof is an operator.
            if ((text == "true") || (text == "false") || (text == "null")) {
               return new NamedHandle(location, text);
            } else {
               return new InternedToken(location, text);
            }
         }
      } else if (Character.isDigit(ch)) {
         // Hex literal: the x and then every hex digit are taken; d and f count as hex digits
         // here, so afterwards only l or L can act as a suffix, and 0x1fL reads as one token.
         if ((ch == '0') && (current2 == 'x' || current2 == 'X')) {
             step=false;
             if(i2 == 0) {
                 step=true;
             }
             advance();
            do {
                if(step) {
                    step=false;
                    if(!isHexDigit(current2)) {
                        break ;
                    }
                }
                 advance();
                 step=true;
            } while (true);
         } else {
            while (Character.isDigit(current2)) {
               advance();
            }

            // A dot after digits makes a floating literal; 12.5f is finished by readNumber.
            if (current2 == '.') {
               advance();
               return readNumber();
            }

            if (current2 == 'e' || current2 == 'E') {
               return readNumber();
            }
         }

         // At most one type suffix is taken, as in 42L or 3f.
         if (current2 == 'l' || current2 == 'L' || current2 == 'd' || current2 == 'D' || current2 == 'f' || current2 == 'F') {
            advance();
         }

         return new NamedHandle(location, tokenText.toString());
      } else {
          int i3=LogMessage.mode;
          // Case labels are character codes: 61 =, 37 %, 94 ^, 33 ! and 42 * may only be followed
          // by =.
          switch (ch) {
              case 61:
              case 37:
              case 94:
              case 33:
              case 42:
                  return readOperator(1);

              // 43 +, 38 &, 124 | and 45 -: a doubled char (++, &&, ||, --) ends the token,
              // otherwise an optional = follows.
              case 43:
              case 38:
              case 124:
              case 45:
                  if (current2 == ch) {
                      advance();
                      return new OperatorToken(location, tokenText.toString());
                  } else {
                      return readOperator(1);
                  }

              // 62 >: up to three > then an optional =, covering >, >>, >>>, >= and >>>=.
              case 62:
                  return readOperator(3);

              // 47 / starts a line comment, a block comment, or the / and /= operators.
              case 47:
                  // Line comment: the // and the body go to pendingText, and the trimmed body, if
                  // not empty, comes back as a BlockCommentNode; the line end is left for
                  // skipWhitespace.
                  if (current2 == '/') {
                      advance();
                      pendingText.append(tokenText);
                      beginText();
                      boolean lineOk = i3 == 0;
                      do {
                          if(lineOk) {
                                 lineOk=false;
                                 if (atLineEnd()) {
                                     break;
                                 }
                          }
                          advance();
                          lineOk=true;
                      } while (true);

                      pendingText.append(tokenText);
                      text = tokenText.toString().trim();
                      return text.length() > 0 ? new BlockCommentNode(location, text) : null;
                  } else if (current2 == '*') {
                      advance();
                      isDocComment = current2 == '*';
                      if (isDocComment) {
                          advance();
                      }

                      if ((isDocComment && (current2 == '/'))) {
                          advance();
                          pendingText.append(tokenText);
                          if(i3==0) {
                              return null;
                          }
                      }

                      pendingText.append(tokenText);
                      inBlockComment = true;
                      return null;
                  } else {
                      return readOperator(1);
                  }


              // 58 :, 59 ;, 63 ?, 44 ,, 91 [, 93 ], 123 {, 40 (, 125 }, 126 ~ and 41 ) are always
              // single-character tokens.
              case 58:
              case 59:
              case 63:
              case 44:
              case 91:
              case 93:
              case 123:
              case 40:
              case 125:
              case 126:
              case 41:
                  return new OperatorToken(location, String.valueOf(ch));

              // 60 <: up to two < then an optional =, giving <, <<, <= and <<=.
              case 60:
                  return readOperator(2);

              // 34 ": tokenText keeps the raw source with quotes and escapes, sb the decoded
              // chars, and both go into the TaggedHandle; a line end before the closing quote
              // fails in readCharLiteralChar.
              case 34:
                  CharBuilder sb = new CharBuilder();
                  boolean step2=false;
                  if(i3==0) {
                      step2=true;
                  }
                 do {
                     if(step2) {
                         step2=false;
                         if (current2 == '"') {
                             advance();
                             return new TaggedHandle(location, tokenText.toString(), sb.toString());
                         }
                     }
                     char litChar = readCharLiteralChar();
                     sb.append(litChar);
                     step2=true;
                } while (true);

              // 39 ': one char, possibly escaped, then the closing quote is required; the raw text
              // is the token.
              case 39:
                  readCharLiteralChar();
                  if (current2 != '\'') {
                      fail("Character literal lacks last quote");
                  }

                  advance();
                  return new NamedHandle(location, tokenText.toString());
              // 46 .: a following digit makes a number such as .5, otherwise it is the
              // member-access dot.
              case 46:
                  if(Character.isDigit(current2)) {
                      return readNumber();
                  }

                  return new OperatorToken(location, ".");
          }

          // Any other first character, such as # or @, is rejected.
          fail("Illegal character '" + ch + "'");
          return null;
     }
   }

   /**
    * Extends an operator by repeating its first char up to maxlength chars in total, then takes
    * one trailing =; with maxlength 3, >>>= is one token, and with maxlength 1, == comes from the
    * trailing = rule.
    */
   private LogMessage readOperator(int maxlength) throws IOException, ParseException2 {
       boolean check = LogMessage.mode == 0;

       do {
           if (check) {
               if (maxlength > 1 && current2 == tokenText.charAt(0)) {
                   check = false;
                   continue;
               }
               break;
           }

           maxlength--;
           advance();
           check = true;
       } while(true);

      if (current2 == '=') {
          advance();
      }

      return new OperatorToken(location, tokenText.toString());
   }

   private char readCharLiteralChar() throws IOException, ParseException2 {
       int i= LogMessage.mode;

      if (atLineEnd()) {
         fail("End of line in char/string literal");
      }

      char ch = advance();
      if (ch != '\\') {
         return ch;
      }

      ch = advance();
      switch (ch) {
      case 'b':
         return (char) 0x0008;
      case 't':
         return (char) 0x0009;
      case 'n':
         return (char) 0x000a;
      case 'f':
         return (char) 0x000c;
      case 'r':
         return (char) 0x000d;

      case 'u':
         char unicode = (char) 0;

         int shift = 12;
         boolean check = i == 0;
         do {
             if (check) {
                 if (shift < 0) {
                     return unicode;
                 }
                 check = false;
                 continue;
             }

             char hexDigit = advance();
             int value = Character.digit(hexDigit, 16);
             if (value == -1) {
                 fail("Non-hex-digit '" + hexDigit + "' in \\uXXXX escape");
             }

             unicode += value << shift;

             shift -= 4;
             check = true;
         } while(true);

      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
         // A first digit of 0 to 3 allows up to three digits and 4 to 7 up to two, keeping the
         // value within 255: \101 is 65, and \477 is \47 (39) followed by a plain 7.
         char octal = (char) (ch - '0');
         if (octal <= 3 && isOctalDigit(current2)) {
            octal = (char) (octal << 3);
            octal = (char) (octal + (advance() - '0'));
         }

         if (isOctalDigit(current2)) {
            octal = (char) (octal << 3);
            octal = (char) (octal + (advance() - '0'));
         }

         return octal;

      default:
          return ch;
      }
   }

   /**
    * Finishes a floating literal after any dot is consumed: remaining digits, an optional exponent
    * with sign and digits, then an optional f, F, d or D; for 1.5e-3f it reads the 5e-3f after
    * "1.".
    */
   private LogMessage readNumber() throws IOException, ParseException2 {
       int i = LogMessage.mode;
       boolean check = i == 0;

       do {
           if (!check) {
               advance();
               check = true;
               continue;
           }
           if (!Character.isDigit(current2)) {
               if (current2 == 'e' || current2 == 'E') {

                   advance();
                   boolean checkExponent = true;
                   if (current2 == '+' || current2 == '-') {
                       advance();
                       checkExponent = i == 0;
                   }

                   do {
                       if (!checkExponent) {
                           advance();
                           checkExponent = true;
                           continue;
                       }
                       if (!Character.isDigit(current2)) {
                            break;
                       }
                       checkExponent = false;
                   } while (true);
              }

              if (current2 == 'f' || current2 == 'F' || current2 == 'd' || current2 == 'D') {
                  advance();
              }
             return new NamedHandle(location, tokenText.toString());
          }
          check = false;
      } while (true);
   }

   /**
    * Accepts any char Character.isDigit accepts, plus a to f in either case.
    */
   private static boolean isHexDigit(char ch) {
      if (Character.isDigit(ch)) {
         return true;
      }
      char lcaseChar = Character.toLowerCase(ch);
      if (lcaseChar >= 'a' && lcaseChar <= 'f') {
         return true;
      }
      return false;
   }

   private static boolean isOctalDigit(char ch) {
       return ch >= '0' && ch <= '7';
   }

}
