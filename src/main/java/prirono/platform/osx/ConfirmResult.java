/*
 * Mutable holder that ConfirmTask fills with the user's choice, for poll to read afterwards.
 */
package prirono.platform.osx;

class ConfirmResult {
    public int choice;
	final MacDialogs owner;
    ConfirmResult(MacDialogs owner) {
		this.owner = owner;
	}
}
