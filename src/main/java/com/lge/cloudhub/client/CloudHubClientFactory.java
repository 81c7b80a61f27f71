/*
 * Keeps one cached client per account id and one shared Handler scheduler that the clients'
 * response receivers run on. createScheduler and destroyScheduler keep a count of users of the
 * scheduler. When the count reaches zero, every cached client is finished and removed, and a timer
 * starts. When the timer runs out, it destroys the scheduler if the count is still zero.
 * createScheduler should come before getClient so that receivers register on a live handler.
 */
package com.lge.cloudhub.client;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.log.Logger;
import com.lge.cloudhub.util.ThreadUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Factory for CloudHub Client
 */
public class CloudHubClientFactory
{
	private static Handler scheduler = null;
	private static AtomicInteger schedulerCount = new AtomicInteger();
	private static ConcurrentHashMap<Long, ICloudHubClient> clients =
			new ConcurrentHashMap<Long, ICloudHubClient>();
	/**
	 * Runs for 30000 ms and ticks every 10000 ms, so onTick logs at about 30000, 20000 and 10000
	 * ms left.
	 */
	private static CountDownTimer exitTimer = new CountDownTimer(30000, 10000) {
		@Override
		public void onTick(long millisUntilFinished) {
			Logger.D("Until finished: %d", millisUntilFinished);
		}
		@Override
		public void onFinish() {
			synchronized (CloudHubClientFactory.class) {
				// Checks the count again under the class lock, so a scheduler that is back in use
				// is kept.
				if(scheduler != null && schedulerCount.get() == 0) {
					ThreadUtil.destoryScheduler(scheduler);
					Logger.D("Scheduler destroyed");
					scheduler = null;
				}
			}
		}
	};

	private CloudHubClientFactory()
	{
	}

	/**
	 * Create a CloudHub Client with account ID
	 * @param context A context
	 * @param accountId An account ID
	 */
	public static synchronized ICloudHubClient getClient(Context context, long accountId)
	{
		try {
			// Returns the cached client for an account no matter which context is passed. If the
			// constructor throws, nothing is cached and null is returned.
			if(!clients.containsKey(accountId)) {
				clients.put(accountId, new CloudHubClient(context, accountId));
			}
			return clients.get(accountId);
		} catch (Exception e) {
			Logger.E(e);
			return null;
		}
	}

	public static synchronized void createScheduler()
	{
		Logger.V("Created scheduler (count=%d)", schedulerCount.incrementAndGet());
		// Stops a pending exit timer, so an existing scheduler is reused instead of destroyed.
		exitTimer.cancel();

		if(scheduler == null) {
			Logger.D("Create scheduler");
			scheduler = ThreadUtil.createScheduler("CloudHub Client Scheduler");
		}
	}

	public static synchronized void destroyScheduler()
	{
		Logger.V("Destroy scheduler (count=%d)", schedulerCount.decrementAndGet());

		// Extra destroy calls push the count below zero. It is reset to zero and nothing else is
		// done.
		if(schedulerCount.get() < 0) {
			Logger.W("Scheduler not created");
			schedulerCount.set(0);
			return;
		}

		if(schedulerCount.get() == 0) {
			for(ICloudHubClient client : clients.values()) {
				client.finish();
			}
			clients.clear();
			schedulerCount.set(0);
			Logger.D("Start exit timer");
			exitTimer.start();
		}
	}

	public static synchronized Handler getScheduler()
	{
		if(scheduler == null) {
			Logger.W("Scheduler not created");
		}
		return scheduler;
	}
}
