/*
 * Runs collected-log sends as a scheduled job, one send task at a time on a single-thread
 * executor. onStartJob starts a task when sendTask is null and otherwise queues an empty marker.
 * When a task reports completion through sendCallback, one marker is taken and another task
 * starts; with none left, the executor is shut down and the job finished. sendTask, sendWaitQueue,
 * executor and jobParameters are the state those paths share.
 */
package com.navercorp.nng.android.sdk.statics.jackpot;

import logging.Logger;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import galtalin.GaltaLinCollectSendTask;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GaltaLinCollectJobService extends JobService {

	public Logger logger = Logger.getLogger("GaltaLinCollectJobService");

	public ExecutorService executor = null;
	/**
	 * Markers carry no data; only their count matters, and each one leads to exactly one more send
	 * task.
	 */
	public ConcurrentLinkedQueue<PendingJobSend> sendWaitQueue = new ConcurrentLinkedQueue<>();

	public GaltaLinCollectSendTask sendTask = null;
	public JobParameters jobParameters;

	public GaltaLinCollectSendService.SendCallback sendCallback = new GaltaLinCollectSendService.SendCallback() {
		@Override
		public void onSendCompleted(long taskKey) {
			logger.log("GaltaLin Send Completed. Task key=%s,SendWaitQueue Size=%s ", taskKey, sendWaitQueue.size());
			// Example: two starts arrive during a send, so the queue size is 2; the first and
			// second completions each poll a marker and restart, and the third finds the queue
			// empty and stops.
			if(sendWaitQueue.isEmpty() || sendWaitQueue.poll() == null){
				stopSendService(GaltaLinCollectJobService.this);
			}else{
				startSendTask();
			}
		}
	};

	public class PendingJobSend {}


	@Override
	public boolean onStartJob(JobParameters params) {
		// Only the latest parameters are kept, and stopSendService passes these to jobFinished.
		this.jobParameters = params;
		if(sendTask == null){
			startSendTask();
		}else{
			sendWaitQueue.add(new PendingJobSend());
			logger.log("GaltaLin add SendWaitQueue. size=%s", sendWaitQueue.size());
		}
		// The send runs on the executor, so the job stays running until stopSendService calls
		// jobFinished.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		logger.log("GaltaLin stop by system.");
		sendTask = null;
		if(executor != null){
			executor.shutdown();
		}
		//예약된 잡이 취소되면 포기한다.
		return false;
	}

	public static void stopSendService(GaltaLinCollectJobService service){
		service.logger.log("GaltaLin stop SendService.");
		service.sendTask = null;
		service.executor.shutdown();
		service.jobFinished(service.jobParameters, false);
	}

	public final void startSendTask() {
		logger.log("GaltaLin start SendTask.");
		long currentTimeMillis = System.currentTimeMillis();
		GaltaLinCollectSendTask task = new GaltaLinCollectSendTask(getBaseContext(), currentTimeMillis, sendCallback);
		// A new executor is needed after stopSendService or onStopJob has shut the previous one
		// down.
		if(executor == null || executor.isShutdown() || executor.isTerminated()){
			executor = Executors.newSingleThreadExecutor();
		}
		executor.submit(task);
		sendTask = task;
	}

}
