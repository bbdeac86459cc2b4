/*
 * Starts an update session from the command line by passing the arguments and false to
 * UpdateSession.launch.
 */
package prirono.updater;

public class Updater {

	public static void main(String[] args) {
		UpdateSession.launch(args, false);
	}
}
