package beltaBex.Utilities;

import beltaBex.EsslObject;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ProcessPoolExecutor extends EsslObject {
	private int m_nCorePoolSize = 100; //number of threads to keep in pool 
	private int m_nMaximumPoolSize = 100; //maximum number of threads to allow in pool 
	private long m_lKeepAliveTime = 60; //when number of threads is greater than core, this is maximum time that excess idle threads will wait for new task before terminating 
	private int m_nMaxWaitingTasks = 5000; //count of Max Waiting Tasks for Threadpool to work

	public ProcessPoolExecutor(int nCorePoolSize, int nMaximumPoolSize, long lKeepAliveTime, int nMaxWaitingTasks) {
		m_nCorePoolSize = nCorePoolSize;
		m_nMaximumPoolSize = nMaximumPoolSize;
		m_lKeepAliveTime = lKeepAliveTime;
		m_nMaxWaitingTasks = nMaxWaitingTasks;
	}
	
	public ThreadPoolExecutor GetProcessPoolExecutor() {
		// Each call builds a new, separate pool from the stored settings.
		return new ThreadPoolExecutor(m_nCorePoolSize, m_nMaximumPoolSize, m_lKeepAliveTime, TimeUnit.SECONDS, 
                new LinkedBlockingQueue<Runnable>(m_nMaxWaitingTasks), new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
               // A pool that has been shut down runs no more tasks, so the task is refused
               if (executor.isShutdown()) {
                     throw new RejectedExecutionException("Task submitted after shutdown");
               }
               try {
                     // this will block if the queue is full
                     executor.getQueue().put(r);
               } catch (InterruptedException e) {
                     throw new RuntimeException("Interrupted while submitting task", e);
               }
         }
  });
	}
}
