package prirono.platform.windows;

import prirono.Assert;
import prirono.Launcher;

/**
 * Launcher task whose run calls Assert.ensure with false and a fixed message.
 */
final class AssertTask extends Launcher
{
	AssertTask(String name)
	{
		super(name);
	}

	public void run()
	{
		Assert.ensure(false, "{%]uD+");
	}
}
