package com.thread.queue;

/**
 * 线程执行结果
 * 
 */
public class ExecResult {
}
