/*
 * Converts between decimal text and Integer values in the inclusive range min to max, rejecting
 * unparsable or out-of-range text with ParseException2.
 */
package prirono;

public class RangeIntParser implements Codec {

	final int min;
	final int max;
	static Class integerClass; 

	public RangeIntParser(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public Object decode(String text) throws ParseException2 {
		
			try {
				int p = Integer.parseInt(text);
				if(min <= p && p<= max){
					return new Integer(p);
				}
			} catch(NumberFormatException e) {
				// not a number: reported like an out-of-range value below
			}

			// Integer.MIN_VALUE or MAX_VALUE marks an open side, and the message names only the
			// finite bounds. When both sides are open, only unparsable text reaches this point,
			// and it yields null.
			if(this.min != Integer.MIN_VALUE && this.max != Integer.MAX_VALUE){
				throw new ParseException2("{%]5ly" + this.min + "{%]SFx" + this.max);
			}
			else if(this.min != Integer.MIN_VALUE){
				throw new ParseException2("{%]1Uc" + this.min);
			}
			else if (this.max != Integer.MAX_VALUE){
				throw new ParseException2("{%]TvM" + this.max);
			}

			return null;
	}

	public String encode(Object value) {
		return ((Integer)value).toString();
	}

	public Class getValueClass() {
		// The Integer class is looked up once and cached in the static field.
		Class result = integerClass;
		if(result == null) {
			try {
				result = Class.forName("java.lang.Integer");
			} catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			integerClass = result;
		}
		return result;
	}
}
