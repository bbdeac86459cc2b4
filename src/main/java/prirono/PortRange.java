/*
 * Integer range parser bounded to 0 through 65535, the span of port numbers.
 */
package prirono;

public class PortRange extends RangeIntParser {

	public PortRange() {
        super(0, 65535);
    }
}
