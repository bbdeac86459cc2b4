package prirono.p.windows.cjava.noobfs;

/**
 * Filled by ProcessApi.GetProcessMemoryInfo, mirroring the psapi struct; the SIZE_T counts are in
 * bytes.
 */
public class PROCESS_MEMORY_COUNTERS {
	/**
	 * PageFaultCount counts faults rather than bytes, unlike the fields after it.
	 */
	public int PageFaultCount;
	public long PeakWorkingSetSize;
	public long WorkingSetSize;
	public long QuotaPeakPagedPoolUsage;
	public long QuotaPagedPoolUsage;
	public long QuotaPeakNonPagedPoolUsage;
	public long QuotaNonPagedPoolUsage;
	public long PagefileUsage;
	public long PeakPagefileUsage;
}
