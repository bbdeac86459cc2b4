/*
 * Formats each record with the configured strategy and prints it: records at level 5 or lower go
 * to standard error, others to standard output. A Translator for host strings is loaded lazily on
 * the first handle call, and only when Translator.isEnabled was true at construction and a strings
 * file name is known.
 */
package prirono;

/**
 * Writes log records to the console; the formatting comes from the configuration passed to this class.
 */
public class LogWriter implements LogRecordSink
	{
	private ChannelConfig config;
	private boolean initialized;
	private Translator hostInfo = new Translator();

	public LogWriter(ChannelConfig config)
		{
		this.config = config;
		initialized = Translator.isEnabled() ? false : true;
		}

	public void initHost()
		{
		if(initialized)
			return;

		String dumpPath =  MapFileInfo.getStringsFileName();
		// "unknown" means no strings file yet; initialized stays false, so the lookup is tried
		// again on the next record.
		if(!dumpPath.equals("unknown"))
			{
			// Set before loading, so a failing load is logged once and never retried.
			initialized = true;
			try
				{
				hostInfo = new Translator(dumpPath);
				} catch (Exception e)
				{
				LogFacade.log(e, "{%]U/V",5,"{%]DiK");
				};
			}
		}

	public void handle(Serializable record)
		{
		int	maderatorLev	= LogSink.level;
		initHost();
		String request = config.getStrategy().resolve(hostInfo,record);
		if (request.length() == 0)
			return; // no string -> no output

		if (record.getLevel() <= 5)
			{
			// Flushing standard output first keeps earlier normal output ahead of the error line.
			System.out.flush();
			System.err.println(request); // error level
			System.err.flush();

			// A nonzero LogSink.level also echoes error records to standard output.
			if(maderatorLev!=0)
				{
				System.out.println(request);
				}
			}
		else
			{
			System.out.println(request);
			}

		if(Waiter.debugFlag)
			{
			maderatorLev++;
			LogSink.level=maderatorLev;
			}
		}


	public void open()
		{
		System.out.flush();
		System.err.flush();
		}

	public void close()
		{
		// Closing only flushes both streams, just as open does.
		open();
		}
	}
