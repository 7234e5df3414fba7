/*
 * Runs the same one-at-a-time send loop as a started service. onStartCommand begins a send task
 * when sendTask is null and otherwise queues an empty marker. On completion, sendCallback either
 * takes a marker and starts the next task, or shuts the executor down and stops the service.
 * SendCallback is also the completion type the job-scheduler variant hands to its tasks.
 */
package com.navercorp.nng.android.sdk.statics.jackpot;

import logging.Logger;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import galtalin.GaltaLinCollectSendTask;

/**
 * Sends collected Jackpot logs, one send task at a time.
 */

public class GaltaLinCollectSendService extends Service {
	public static final Logger logger = Logger.getLogger("GaltaLinCollectSendService");

	public ExecutorService executor = null;
	public ConcurrentLinkedQueue<PendingServiceSend> sendWaitQueue = new ConcurrentLinkedQueue<>();

	public GaltaLinCollectSendTask sendTask = null;
	public SendCallback sendCallback = new SendCallback() {
		@Override
		public void onSendCompleted(long taskKey) {
			logger.log("GaltaLin Send Completed. Task key=%s,SendWaitQueue Size=%s ", taskKey, sendWaitQueue.size());
			// Each completion consumes at most one marker, so N starts during a send lead to N
			// further sends before the service stops.
			if(sendWaitQueue.isEmpty() || sendWaitQueue.poll() == null){
				stopSendService(GaltaLinCollectSendService.this);
			}else{
				startSendTask();
			}
		}
	};

	public class PendingServiceSend {}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.log("onStartCommand");
		if(sendTask == null){
			startSendTask();
		}else{
			sendWaitQueue.add(new PendingServiceSend());
			logger.log("GaltaLin add SendWaitQueue. size=%s", sendWaitQueue.size());
		}

		// With START_NOT_STICKY, the system does not restart the service if its process is killed,
		// so any queued markers are lost with it.
		return START_NOT_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		logger.log("onStart");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static void stopSendService(GaltaLinCollectSendService service){
		service.logger.log("GaltaLin stop SendService.");
		service.sendTask = null;
		service.executor.shutdown();
		service.stopSelf();
	}

	public final void startSendTask() {
		logger.log("GaltaLin start SendTask.");
		long currentTimeMillis = System.currentTimeMillis();
		GaltaLinCollectSendTask task = new GaltaLinCollectSendTask(
			getBaseContext(),
			currentTimeMillis,
			sendCallback
		);
		// stopSendService shuts the executor down, so a start after that needs a fresh one.
		if(executor == null || executor.isShutdown() || executor.isTerminated()){
			executor = Executors.newSingleThreadExecutor();
		}
		executor.submit(task);
		sendTask = task;
	}

	public interface SendCallback {
		void onSendCompleted(long taskKey);
	}

}
