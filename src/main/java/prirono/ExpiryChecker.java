/*
 * Background thread that checks once an hour, every 3,600,000 ms, whether the current time is past
 * ClientFactory.expiry, and if so prints a message and fails an assertion.
 */
package prirono;

import java.util.Date;

final class ExpiryChecker extends Launcher
	{
	ExpiryChecker(String name) { super(name); }

	public void run()
		{
		while (true)
			{
			if (new Date().after(ClientFactory.expiry))
				{
				String message = "Program expires on " + ClientFactory.expiry.toLocaleString();
				System.err.println(message);
				Assert.require(false, message);
				}
			Launcher.sleepMillis(60 * 60 * 1000);
			}
		}
	}
