/*
 * Runs external commands through Runtime.exec and gathers their output into a ProcessInfo. A
 * static initializer picks the shell program and its command flag from os.name and keeps them in
 * the public cmdExec and cmdComand fields, for callers that build a command array. Both runCommand
 * overloads start a process and pass it to getProcessInfo, which reads stdout on the calling
 * thread while a second thread drains stderr, and sends each line to an optional CallBack. All
 * three methods are static synchronized, so only one of them runs at a time across the class.
 */
package com.quavavex.run;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunSystemApp
{
	/**
	 * These defaults suit Windows; the static block replaces them only when os.name matches
	 * Windows or Linux, so any other system keeps them as set here.
	 */
	public static String cmdExec = "cmd";
	public static String cmdComand = "/c ";
	private static final Logger LOGGER = LoggerFactory.getLogger(RunSystemApp.class);
	/**
	 * The checks are case-sensitive substring tests on two spellings each; if os.name were null,
	 * contains would throw and the catch would keep the defaults.
	 */
	static
	{
		try
		{
			Properties props = System.getProperties();
			String osName = props.getProperty("os.name");
			LOGGER.info("操作系统名称:" + osName);
			String osArch = props.getProperty("os.arch");
			LOGGER.info("操作系统构架:" + osArch);
			String osVersion = props.getProperty("os.version");
			LOGGER.info("操作系统版本:" + osVersion);
			if (osName.contains("Windows") || osName.contains("windows"))
			{
				cmdExec = "cmd";
				cmdComand = " /c";
			}

			if (osName.contains("Linux") || osName.contains("linux"))
			{
				cmdExec = "/bin/sh";
				cmdComand = "-c";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
	}

	/**
	 * 描述：执行命令
	 * @param cmdarray  命令数组
	 * @param envp  命令所需环境配置
	 * @param dir   执行目录
	 * @param encode 命令编码（utf-8）
	 * @param callBack  回调
	 * @return
	 */
	public static synchronized ProcessInfo runCommand(String[] cmdarray, String[] envp, File dir, String encode,
                                                      CallBack callBack)
	{
		// cmdarray needs at least three elements because index 2 is logged; a shorter array throws
		// inside the try and produces status 0 with the exception message as errorMsg.
		try
		{
			LOGGER.info("开始执行命令....");
			LOGGER.info("命令----" + cmdarray[2]);
			Process process = Runtime.getRuntime().exec(cmdarray, envp, dir);
			return getProcessInfo(process, encode, callBack);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// When the process cannot be started, status is 0, the same as a normal exit, so only
			// errorMsg tells the two apart.
			return new ProcessInfo(0, "", e.getMessage());
		}
	}

	/**
	 * 描述：执行命令
	 * @param command
	 * @param encode
	 * @param callBack
	 * @return
	 */
	public static synchronized ProcessInfo runCommand(String command, String encode, CallBack callBack)
	{
		try
		{
			LOGGER.info("开始执行命令....");
			LOGGER.info("命令:" + command);
			// The string is split on whitespace, so quoting is not honoured.
			Process process = Runtime.getRuntime().exec(command);
			return getProcessInfo(process, encode, callBack);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new ProcessInfo(0, "", e.getMessage());
		}
	}

	/**
	 * 描述：获取进程信息
	 * @param process
	 * @param encode
	 * @param callBack
	 * @return
	 */
	public static synchronized ProcessInfo getProcessInfo(final Process process, String encode, final CallBack callBack)
	{
		// error_message is final because the anonymous Runnable appends to it from the stderr
		// thread.
		final StringBuilder error_message = new StringBuilder();
		StringBuilder exec_message = new StringBuilder();
		int status = 0;
		try
		{
			// Stdout is decoded with the given encode charset; the stderr reader below uses the
			// platform default charset.
			final BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), encode));
			String line = null;
			Runnable readErrors = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
						String line = null;
						while ((line = error.readLine()) != null)
						{
							error_message.append(line + "\n");
							if (callBack != null)
							{
								callBack.error(line);
							}
							LOGGER.error("错误信息\t" + line);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
			// Stderr is drained on its own thread so that a process writing a lot to stderr does
			// not block while this thread is still reading stdout.
			Thread errorReader = new Thread(readErrors);
			errorReader.start();
			while ((line = output.readLine()) != null)
			{
				exec_message.append(line + "\n");
				if (callBack != null)
				{
					callBack.info(line);
				}
				LOGGER.info("执行信息\t" + line);
			}
			// status is set only here, so an exception before this point leaves it at 0.
			status = process.waitFor();
			// The stderr thread is joined, so errorMsg holds every stderr line before over is called.
			errorReader.join();
			if (callBack != null)
			{
				// The exit code is passed as text, so exit code 1 reaches the callback as "1".
				callBack.over(status + "");
			}
			LOGGER.info("执行命令完成 状态码：" + status);
		}
		catch (Exception e)
		{
			// On this path the stderr thread is not joined and over is never called.
			if (callBack != null)
			{
				callBack.error(e.getMessage());
			}
			error_message.append(e.toString());
		}
		return new ProcessInfo(status, exec_message.toString(), error_message.toString());
	}

	/**
	 * 描述：命令执行 回调类
	 * 
	 */
	public interface CallBack
	{

		/**
		 * Called on the caller's thread once per stdout line, without the trailing newline.
		 */
		void info(String line);

		/**
		 * Called on the stderr thread once per stderr line, and on the caller's thread with an
		 * exception message when reading or waiting fails.
		 */
		void error(String line);

		/**
		 * Called at most once, after the process exits and stderr has been fully read.
		 */
		void over(String status);
	}

	/**
	 * 
	 * 描述：进程执行信息类
	 * 
	 */
	public static class ProcessInfo
	{
		/**
		 * The process exit code, or 0 when the command failed to start or failed before waitFor
		 * returned.
		 */
		private int status;
		/**
		 * Each stdout line followed by "\n", so three lines give a string ending in a newline.
		 */
		private String execMsg;
		private String errorMsg;

		public ProcessInfo(int status, String execMsg, String errorMsg)
		{
			this.status = status;
			this.execMsg = execMsg;
			this.errorMsg = errorMsg;
		}

		public int getStatus()
		{
			return status;
		}

		public void setStatus(int status)
		{
			this.status = status;
		}

		public String getExecMsg()
		{
			return execMsg;
		}

		public void setExecMsg(String execMsg)
		{
			this.execMsg = execMsg;
		}

		public String getErrorMsg()
		{
			return errorMsg;
		}

		public void setErrorMsg(String errorMsg)
		{
			this.errorMsg = errorMsg;
		}

		public String toString()
		{
			StringBuilder builder = new StringBuilder();
			builder.append("status=" + getStatus());
			builder.append("\t info=" + getExecMsg());
			builder.append("\t error=" + getErrorMsg());
			return builder.toString();
		}
	}
}
