/*
 * Reads host information through the Sigar library: CPU details and idle ratio, logged-in users,
 * file systems, and memory and swap. Every method makes its own Sigar through getSigar and closes
 * it in a finally block, so no Sigar instance is shared between calls. outCpuInfo and outMemInfo
 * return maps for callers, while outWhoInfo and outDiskInfo write to standard output through
 * print.
 */
package com.quavavex.run;

import java.util.HashMap;
import java.util.Map;

import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.Swap;
import org.hyperic.sigar.Who;

/**
 * 描述：获取系统信息 提供给外部使用
 * 
 */
public class SysInfo
{

	/**
	 * Each call creates a new Sigar, which holds native resources; the caller closes it.
	 */
	public static Sigar getSigar(){
		return new Sigar();
	}

	/**
	 * Prints the memory map three times in a row, each from a freshly created Sigar.
	 */
	public static void main(String args[]) throws Exception
	{
		System.out.println(outMemInfo());
		System.out.println(outMemInfo());
		System.out.println(outMemInfo());
	}
	
	
	public static Map<String, Object> outCpuInfo() throws SigarException
	{
		Sigar sigar = getSigar();
		try
		{
			Map< String, Object > data = new HashMap<>();
			// "size" holds the CPU count, and each CPU is stored under "cpu" plus its index, so
			// two CPUs give size 2 with keys cpu0 and cpu1.
			data.put("size", sigar.getCpuInfoList().length);
			CpuInfo infos[] = sigar.getCpuInfoList();
			for (int i = 0; i < infos.length; i++) // 不管是单块CPU还是多CPU都适用
			{
				Map< String, Object > cpuInfo = new HashMap< String, Object >();
				CpuInfo info = infos[i];
				cpuInfo.put("mhz", info.getMhz()); // CPU的总量MHz
				cpuInfo.put("vendor", info.getVendor()); // 获得CPU的卖主，如：Intel
				cpuInfo.put("model", info.getModel()); // 获得CPU的类别，如：Celeron
				cpuInfo.put("cacheSize", info.getCacheSize()); // 缓冲存储器数量
				// getCpuIdle() opens and closes a separate Sigar for each entry, so every CPU
				// entry holds the same system-wide idle reading taken at a slightly different
				// moment, not a per-CPU value.
				cpuInfo.put("cpuIdle", getCpuIdle());
				data.put("cpu" + i, cpuInfo);
			}
			return data;
		}
		finally
		{
			sigar.close();
		}
	}

	public static double getCpuIdle()
	{
		return getCpuIdle(null);
	}

	/**
	 * 描述：获取CPU空闲率，用完后关闭 sigar
	 * @param sigar
	 * @return
	 */
	public static double getCpuIdle(Sigar sigar)
	{
		double result = 0f;
		// A null argument gets a fresh Sigar; either way the finally block closes it, so a Sigar
		// passed in cannot be used after this call returns.
		if (sigar == null)
			sigar = getSigar();
		try
		{
			result = sigar.getCpuPerc().getIdle();
		}
		catch (Throwable t)
		{
			t.printStackTrace();

			return 0;
		}
		finally
		{
			if (sigar != null)
				sigar.close();

		}
		return result;
	}

	public static void outWhoInfo() throws SigarException
	{
		Sigar sigar = getSigar();
		try
		{
			Who[] who = sigar.getWhoList();
			// With no logged-in users the method returns without printing anything.
			if (who == null || who.length <= 0)
				return;
			for (int i = 0; i < who.length; i++)
			{
				print("\n~~~~~~~~~" + String.valueOf(i) + "~~~~~~~~~");
				Who _who = who[i];
				print("getDevice() = " + _who.getDevice()); // 终端设备名称
				print("getHost() = " + _who.getHost());
				print("getTime() = " + _who.getTime());
				print("getUser() = " + _who.getUser()); // 当前系统用户的名称
			}
		}
		finally
		{
			sigar.close();
		}
	}

	public static void outDiskInfo() throws SigarException
	{
		Sigar sigar = getSigar();
		try
		{
			FileSystem fslist[] = sigar.getFileSystemList();
			String dir = System.getProperty("user.home"); // 当前用户文件夹

			print(dir + "   " + fslist.length);
			for (int i = 0; i < fslist.length; i++)
			{
				print("\n~~~~~~~~~~" + i + "~~~~~~~~~~");
				FileSystem fs = fslist[i];
				// 分区的盘符名称
				print("fs.getDevName() = " + fs.getDevName());
				print("fs.getDirName() = " + fs.getDirName());
				print("fs.getFlags() = " + fs.getFlags());
				// 文件系统类型，比如 FAT32、NTFS
				print("fs.getSysTypeName() = " + fs.getSysTypeName());
				// 文件系统类型名，比如本地硬盘、光驱、网络文件系统等
				print("fs.getTypeName() = " + fs.getTypeName());
				// 文件系统类型
				print("fs.getType() = " + fs.getType());
				FileSystemUsage usage = null;
				try
				{
					// A usage failure on a local disk propagates to the caller; for any other type
					// that file system is skipped and its usage lines are not printed.
					usage = sigar.getFileSystemUsage(fs.getDirName());
				}
				catch (SigarException e)
				{
					if (fs.getType() == FileSystem.TYPE_LOCAL_DISK)
						throw e;
					continue;
				}
				// Only the local disk case prints sizes; every other type falls through to the
				// read and write counts below.
				switch (fs.getType())
				{
				case FileSystem.TYPE_UNKNOWN: // 未知
					break;
				case FileSystem.TYPE_NONE:
					break;
				case FileSystem.TYPE_LOCAL_DISK: // 本地硬盘
					// 文件系统总大小
					print(" Total = " + usage.getTotal() + "KB");
					// 文件系统剩余大小
					print(" Free = " + usage.getFree() + "KB");
					// 文件系统可用大小
					print(" Avail = " + usage.getAvail() + "KB");
					// 文件系统已经使用量
					print(" Used = " + usage.getUsed() + "KB");
					// getUsePercent is scaled by 100 for display, so 0.25 prints as "Usage =
					// 25.0%".
					double usePercent = usage.getUsePercent() * 100D;
					// 文件系统资源的利用率
					print(" Usage = " + usePercent + "%");
					break;
				case FileSystem.TYPE_NETWORK: // 网络
					break;
				case FileSystem.TYPE_RAM_DISK: // 内存盘
					break;
				case FileSystem.TYPE_CDROM: // 光驱
					break;
				case FileSystem.TYPE_SWAP: // 页面交换
					break;
				}
				// Printed for every file system whose usage could be read, whatever its type.
				print(" DiskReads = " + usage.getDiskReads());
				print(" DiskWrites = " + usage.getDiskWrites());
			}
			return;
		}
		finally
		{
			sigar.close();
		}
	}

	public static Map< String, Object > outMemInfo() throws SigarException
	{
		Map< String, Object > data = new HashMap<>();
		// 内存资源信息
		Sigar sigar = getSigar();
		try
		{
			// Each value is divided by 1024 twice with integer division, so 8589934592 becomes
			// 8192 and anything under 1048576 becomes 0.
			Mem mem = sigar.getMem();
			// 当前内存总量
			data.put("total", mem.getTotal() / 1024L / 1024L);
			// 当前内存使用量
			data.put("used", mem.getUsed() / 1024L / 1024L);
			// 当前内存剩余量
			data.put("free", mem.getFree() / 1024L / 1024L);
			// 交换区信息
			Swap swap = sigar.getSwap();
			// 交换区总量
			data.put("swap_otal", swap.getTotal() / 1024L / 1024L);
			// 当前交换区使用量
			data.put("swap_used", swap.getUsed() / 1024L / 1024L);
			// 当前交换区剩余量
			data.put("swap_free", swap.getFree() / 1024L / 1024L);
			return data;
		}
		finally
		{
			sigar.close();
		}
	}

	public static void print(Object info)
	{
		System.out.println(info);
	}
}
